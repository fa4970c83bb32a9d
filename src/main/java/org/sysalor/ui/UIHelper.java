package org.sysalor.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.PrintStream;

/**
 * Layout helpers and the program's console log.
 */
public class UIHelper
{
	/**
	 * Centers the window on its owner, or on the screen where it has none.
	 */
	public static void center(Window window) {
		window.setLocationRelativeTo(window.getOwner());
	}

	/**
	 * Adds the component to the container at grid cell x, y, spanning width by height cells.
	 */
	public static void add(Container container, Component component, GridBagLayout gbl, GridBagConstraints gbc,
			int x, int y, int width, int height) {
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbl.setConstraints(component, gbc);
		container.add(component);
	}

	public static void logInfo(String message, Throwable cause) {
		log(System.out, "INFO", message, cause);
	}

	public static void logError(String message, Throwable cause) {
		log(System.err, "ERROR", message, cause);
	}

	private static void log(PrintStream out, String level, String message, Throwable cause) {
		out.println(level + ": " + message + (cause == null ? "" : ": " + cause));
	}
}
