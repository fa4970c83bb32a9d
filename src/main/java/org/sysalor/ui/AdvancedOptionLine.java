package org.sysalor.ui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One line of advanced search options: a label and the field it names.
 */
public class AdvancedOptionLine extends JPanel
{
	public AdvancedOptionLine(String label) {
		super(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(label));
		add(new JTextField(15));
	}
}
