package org.sysalor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.sysalor.ui.UIHelper;

/**
 * The configuration: the registries and the scriplets, kept in one properties file. The system
 * property sysalor.config names the file (default: .sysalor.properties in the home directory);
 * until that file exists the default configuration shipped with the program is used.
 * A registry NAME has the keys registry.NAME.inquiryURL, .publishURL, .user and .password;
 * a scriplet NAME has the key scriplet.NAME with the value ACTION,TYPE,ARGUMENT.
 */
public class Config
{
	private static final String REGISTRY = "registry.";
	private static final String INQUIRY = ".inquiryURL";
	private static final String SCRIPLET = "scriplet.";

	private static Config config;

	private File file;
	private Properties props = new Properties();

	private Config() {
		file = new File(System.getProperty("sysalor.config",
				System.getProperty("user.home") + File.separator + ".sysalor.properties"));
		try {
			InputStream in = file.exists() ? new FileInputStream(file) : Config.class.getResourceAsStream("default-config.properties");
			props.load(in);
			in.close();
		} catch (IOException e) {
			UIHelper.logError("Cannot read the configuration " + file, e);
		}
	}

	public static synchronized Config theConfig() {
		if (config == null) {
			config = new Config();
		}
		return config;
	}

	public Collection getRegNames() {
		TreeSet names = new TreeSet();
		for (Iterator iter = props.keySet().iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			if (key.startsWith(REGISTRY) && key.endsWith(INQUIRY)) {
				names.add(key.substring(REGISTRY.length(), key.length() - INQUIRY.length()));
			}
		}
		return names;
	}

	/**
	 * One setting of a registry: "inquiryURL", "publishURL", "user" or "password".
	 */
	public String getRegistryValue(String regName, String item) {
		return props.getProperty(REGISTRY + regName + "." + item);
	}

	public Collection getAllScriplets() {
		ArrayList scriplets = new ArrayList();
		for (Iterator iter = props.keySet().iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			if (key.startsWith(SCRIPLET)) {
				scriplets.add(getScriplet(key.substring(SCRIPLET.length())));
			}
		}
		return scriplets;
	}

	public Scriplet getScriplet(String name) {
		String value = props.getProperty(SCRIPLET + name);
		if (value == null) {
			return null;
		}
		// the argument comes last, so it may hold commas of its own
		String[] parts = value.split(",", 3);
		return new Scriplet(name, parts[0], parts[1], parts[2]);
	}

	public void addScriplet(Scriplet sc) {
		props.setProperty(SCRIPLET + sc.getName(), sc.getAction() + "," + sc.getType() + "," + sc.getArg());
	}

	public void updateScriplet(String oldName, Scriplet sc) {
		removeScriplet(oldName);
		addScriplet(sc);
	}

	public void removeScriplet(String name) {
		props.remove(SCRIPLET + name);
	}

	public void save() {
		try {
			OutputStream out = new FileOutputStream(file);
			props.store(out, "UDDI registry browser configuration");
			out.close();
		} catch (IOException e) {
			UIHelper.logError("Cannot save the configuration " + file, e);
		}
	}
}
