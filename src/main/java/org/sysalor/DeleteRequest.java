package org.sysalor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry entries to delete, by registry. The code says what a key is: 0 a business,
 * 1 a service, 5 a tModel.
 */
public class DeleteRequest
{
	/** registry name -> list of { Integer code, String key }, in the order added */
	Map requests = new LinkedHashMap();

	public void add(int code, String key, String regName) {
		List keys = (List)requests.get(regName);
		if (keys == null) {
			requests.put(regName, keys = new ArrayList());
		}
		keys.add(new Object[] { Integer.valueOf(code), key });
	}
}
