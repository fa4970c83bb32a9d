/*
 * Builds the main window and lists the registry entries that queries return. The constructor
 * records itself in a static field, so other code reaches the window through theBrowser. Find...
 * opens the query dialog and Scriplets... the scriplet dialog, and queryComplete adds one text
 * line per entry to the list model behind the JList.
 */
package org.sysalor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.sysalor.ui.QueryRegistryDialog;
import org.sysalor.ui.ScripletsDialog;
import org.sysalor.ui.UIHelper;
import org.uddi4j.datatype.business.BusinessEntity;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;

/**
 * The main window: Find... and Scriplets... above the list of registry entries found.
 */
public class SysaLor extends JFrame implements ActionListener
{
	/**
	 * Set by the constructor to the most recently built window; null until one is built.
	 */
	private static SysaLor browser;

	private DefaultListModel results = new DefaultListModel();

	public SysaLor() {
		super("UDDI Registry Browser");
		browser = this;
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		JButton find = new JButton("Find...");
		JButton scriplets = new JButton("Scriplets...");
		find.addActionListener(this);
		scriplets.addActionListener(this);
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPane.add(find);
		buttonPane.add(scriplets);

		JScrollPane listScroller = new JScrollPane(new JList(results));
		listScroller.setPreferredSize(new Dimension(600, 400));
		getContentPane().add(buttonPane, BorderLayout.NORTH);
		getContentPane().add(listScroller, BorderLayout.CENTER);
		pack();
		UIHelper.center(this);
	}

	public static SysaLor theBrowser() {
		return browser;
	}

	public void clearResults() {
		results.clear();
	}

	/**
	 * Lists the businesses, services and tModels found, each by its name and key.
	 */
	public void queryComplete(Collection found) {
		// Appends without clearing, so callers that want only the new results call clearResults
		// first. Each line reads "Type: name  [key]", with two spaces before the bracket, the
		// format the tests cut names back out of.
		for (Iterator iter = found.iterator(); iter.hasNext();) {
			Object entry = iter.next();
			if (entry instanceof BusinessEntity) {
				BusinessEntity be = (BusinessEntity)entry;
				results.addElement("Business: " + be.getDefaultNameString() + "  [" + be.getBusinessKey() + "]");
			} else if (entry instanceof BusinessService) {
				BusinessService bs = (BusinessService)entry;
				results.addElement("Service: " + bs.getDefaultNameString() + "  [" + bs.getServiceKey() + "]");
			} else {
				// Any entry that is neither a business nor a service is cast to TModel.
				TModel tm = (TModel)entry;
				results.addElement("tModel: " + tm.getNameString() + "  [" + tm.getTModelKey() + "]");
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Every command other than Find... opens the scriplet dialog.
		if (e.getActionCommand().equals("Find...")) {
			new QueryRegistryDialog(this, this).setVisible(true);
		} else {
			new ScripletsDialog(this).setVisible(true);
		}
	}

	public static void main(String[] args) {
		// The window is built and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new SysaLor().setVisible(true);
			}
		});
	}
}
