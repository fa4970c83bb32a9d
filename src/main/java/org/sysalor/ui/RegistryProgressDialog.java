package org.sysalor.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.sysalor.SysaLor;

/**
 * A dialog that does progress update in a network operation.
 * The dialog itself does not do anything. It gives "Cancel"
 * capability and shows status as an animation.
 */
public class RegistryProgressDialog 
extends JDialog implements ActionListener 
{
	// button text
   	private static final String CANCEL_TEXT = "Cancel";
    
    /**
     * Set only by userClose; close() leaves it false, so callers can tell a cancel from a normal
     * finish.
     */
    private boolean actionCancelledByUser = false;
    JLabel actionLabel;
    JLabel statusLabel;
    StatusPanel progressPanel;
    
    public RegistryProgressDialog() {
        // Modal and owned by the browser frame, so showing it blocks the caller until the dialog
        // is disposed.
        super(SysaLor.theBrowser(), "Progress", true);

        GridBagLayout gridbag = new GridBagLayout();
        getContentPane().setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        
        // activity label
        JLabel label = new JLabel("Activity:");
        c.ipady = 0;
        c.weightx = 1;
        c.gridwidth = 3;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10,10,0,10);
        gridbag.setConstraints(label, c);
        getContentPane().add(label);
        label.setPreferredSize(new Dimension(300, 20));

        // action label
        actionLabel = new JLabel("Communicating with UDDI registry");
        actionLabel.setFont(label.getFont().deriveFont(Font.PLAIN));
        c.gridy++;
        c.insets = new Insets(0,10,0,10);
        gridbag.setConstraints(actionLabel, c);
        getContentPane().add(actionLabel);
        
        // the animated progress panel
        progressPanel = new StatusPanel();
        progressPanel.setBackground(Color.white);
        progressPanel.setPreferredSize(new Dimension(300, 20));
        c.gridy++;
        c.insets = new Insets(10,10,0,10);
        gridbag.setConstraints(progressPanel, c);
        getContentPane().add(progressPanel);
        // The panel listens to its own resize events, and its animation starts before the dialog
        // is shown.
        progressPanel.addComponentListener(progressPanel);
        progressPanel.start();
        
        // cancel button
        JButton closeButton = new JButton(CANCEL_TEXT);
        closeButton.addActionListener(this);
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(closeButton);
        
		// closing the window counts as a cancel by the user
        this.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					userClose();
				}
			}
        );
        
        // layout
        c.gridy++;
        c.insets = new Insets(20,15,0,10);
        gridbag.setConstraints(buttonPane, c);
        getContentPane().add(buttonPane);
        
        setResizable(false);
        // Packed after every component is added so the preferred sizes set above decide the fixed
        // dialog size.
        pack();
        UIHelper.center(this);
    }

	/**
	 * Wire actions
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The button uses its label as the action command, so matching on CANCEL_TEXT keeps both
		// in step.
		if (cmd.equals(CANCEL_TEXT)) {
			userClose();
		}
	}
	
	/**
	 * User closed the window
	 */
	public void userClose() {
		// The flag is set before dispose so a caller resuming after the modal show already sees
		// it.
		actionCancelledByUser = true;
    	progressPanel.stop();
		dispose();
	}
	
	/**
	 * Called by it's container indication execution is over.
	 */
	public void close() {
    	// Stops the animation and closes the dialog, which ends a modal show; the cancel flag keeps
    	// its value.
    	progressPanel.stop();
		dispose();
	}
    
    /**
     * Whether the operation was cancelled prematurely 
     */
    public boolean isActionCancelledByUser() {
    	return actionCancelledByUser;
    }
    
    
}
