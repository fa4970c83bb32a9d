package org.sysalor;

import java.util.Vector;

import org.uddi4j.datatype.Name;
import org.uddi4j.util.CategoryBag;
import org.uddi4j.util.DiscoveryURL;
import org.uddi4j.util.DiscoveryURLs;
import org.uddi4j.util.IdentifierBag;
import org.uddi4j.util.KeyedReference;
import org.uddi4j.util.TModelBag;
import org.uddi4j.util.TModelKey;

/**
 * The criteria of one registry query. A key set with setId asks for that entry alone; otherwise
 * the criteria that are set go to the find call. Without extended details the results are the
 * find call's summaries, with them the full records.
 */
public class QueryFilter
{
	Vector names = new Vector();
	DiscoveryURLs discoveryURLs;
	IdentifierBag identifierBag;
	CategoryBag categoryBag;
	TModelBag tModelBag;
	String id;
	boolean gatherExtendedDetails = true;

	public void addName(String name, String language) {
		names.add(new Name(name, language));
	}

	public void addDiscoveryURL(String url, String useType) {
		if (discoveryURLs == null) {
			discoveryURLs = new DiscoveryURLs();
		}
		discoveryURLs.add(new DiscoveryURL(url, useType));
	}

	public void setId(String key) {
		id = key;
	}

	public void addTModel(String tModelKey) {
		if (tModelBag == null) {
			tModelBag = new TModelBag();
		}
		tModelBag.add(new TModelKey(tModelKey));
	}

	public void addIdentifier(String value, String tModelKey) {
		if (identifierBag == null) {
			identifierBag = new IdentifierBag();
		}
		identifierBag.add(new KeyedReference(null, value, tModelKey));
	}

	public void addCategory(String name, String value, String tModelKey) {
		if (categoryBag == null) {
			categoryBag = new CategoryBag();
		}
		categoryBag.add(new KeyedReference(name, value, tModelKey));
	}

	public void setGatherExtendedDetails(boolean gather) {
		gatherExtendedDetails = gather;
	}
}
