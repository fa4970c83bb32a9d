/*
 * Drives the Manage Scriplets dialog of the main window through the TestSupport helpers. It checks
 * the error shown for an empty name, an empty argument and a duplicate name, then checks that an
 * add, an edit by double-click and a delete each reach the configuration file. Each save is
 * checked by re-reading the file inside waitUntil, because the dialog acts later on the event
 * thread. The steps depend on their order: the edit and the delete work on the scriplet added
 * first, and the closing size check holds only if the dialog started with no scriplets.
 */
package org.sysalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.sysalor.ui.TestSupport.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Scriplets... in the main window: add, edit and delete, and the configuration file after each.
 */
public class ScripletsDialogTest
{
	/**
	 * Reads the file afresh on each call and turns an I/O failure into an unchecked one, so it can
	 * run inside the waitUntil lambdas.
	 */
	private static Properties saved() {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(configFile)) {
			props.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}

	/** Fills the add or edit dialog and presses OK. */
	private static void fill(Window dlg, String name, String type, String arg) throws Exception {
		onEdt(() -> {
			// Fields are taken by position: the first text field is the name, the second the
			// argument, and the second combo box the type.
			List fields = all(dlg, JTextField.class);
			((JTextField)fields.get(0)).setText(name);
			((JTextField)fields.get(1)).setText(arg);
			((JComboBox)all(dlg, JComboBox.class).get(1)).setSelectedItem(type);
		});
		// The fields are set through invokeAndWait first, so they hold the new values before OK is
		// pressed.
		click(dlg, "OK");
	}

	@Test
	public void addEditAndDeleteAreChecksAndSaved() throws Exception {
		start();
		click(browser, "Scriplets...");
		final ScripletsDialog dlg = (ScripletsDialog)waitFor("Manage Scriplets");

		click(dlg, "Add");
		Window add = waitFor("Add Scriplet");
		fill(add, "", "BUSINESS", "Obsolete%");
		assertEquals("Scriplet name must be specified.", answer("Error", "OK"));
		// The same add dialog is filled again, so the error must leave it open.
		fill(add, "Old ones", "BUSINESS", "");
		assertEquals("The inquiry URL must be supplied", answer("Error", "OK"));
		fill(add, "Old ones", "BUSINESS", "Obsolete%");
		// Expected value for type BUSINESS and argument Obsolete%, under the key made from the
		// name "Old ones".
		waitUntil("the scriplet to be saved", () -> "DELETE,BUSINESS,Obsolete%".equals(saved().getProperty("scriplet.Old ones")));

		click(dlg, "Add");
		Window taken = waitFor("Add Scriplet");
		fill(taken, "Old ones", "TMODEL", "x");
		assertEquals("Scriplet name must be unique.", answer("Error", "OK"));
		close(taken, "Cancel");

		// a double-click edits the scriplet under the pointer
		SwingUtilities.invokeLater(() -> {
			dlg.list.setSelectedValue("Old ones", true);
			// The click lands one pixel inside the selected cell, with a click count of 2.
			Rectangle cell = dlg.list.getCellBounds(dlg.list.getSelectedIndex(), dlg.list.getSelectedIndex());
			dlg.list.dispatchEvent(new MouseEvent(dlg.list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 2, false));
		});
		Window edit = waitFor("Edit Scriplet");
		fill(edit, "Old services", "SERVICE", "Obsolete%");
		waitUntil("the edit to be saved", () -> "DELETE,SERVICE,Obsolete%".equals(saved().getProperty("scriplet.Old services")));
		// A rename replaces the old key instead of keeping both.
		assertFalse(saved().containsKey("scriplet.Old ones"));

		onEdt(() -> dlg.list.setSelectedValue("Old services", true));
		click(dlg, "Delete");
		assertEquals("Are you sure you want to remove registry Old services?", answer("Question", "Yes"));
		waitUntil("the deletion to be saved", () -> !saved().containsKey("scriplet.Old services"));
		// The deleted scriplet was the only one, so the list ends empty.
		assertEquals(0, dlg.list.getModel().getSize());
		close(dlg, "Close");
	}
}
