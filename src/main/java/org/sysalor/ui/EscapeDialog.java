/*
 * A JDialog that closes when Escape is pressed.
 */
package org.sysalor.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes.
 */
public class EscapeDialog extends JDialog
{
	public EscapeDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		// WHEN_IN_FOCUSED_WINDOW fires the binding whichever component of the dialog has focus;
		// dispose releases the window instead of only hiding it.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
}
