package org.sysalor;

/**
 * A named action on the registry entries of one type whose name matches the argument, such as
 * DELETE of the BUSINESS entries named "Obsolete%".
 */
public class Scriplet
{
	private String name;
	private String action;
	private String type;
	private String arg;

	public Scriplet(String name, String action, String type, String arg) {
		this.name = name;
		this.action = action;
		this.type = type;
		this.arg = arg;
	}

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getType() {
		return type;
	}

	public String getArg() {
		return arg;
	}
}
