/*
 * Lets the user keep named scriplets in the shared configuration and run them as bulk deletes
 * against a chosen registry. The main list shows the names that refreshList gathers into the names
 * set. AddScripletDialog checks new or edited entries against that set, writes them to the
 * configuration and calls refreshList on its owner. Execute opens SelectTargetRegistryDialog
 * modally and runs the selected scriplets only if it was confirmed. Each scriplet becomes a name
 * query of its type, and the keys it returns go into a DeleteRequest that is deleted after an
 * optional prompt. Add, Edit and Delete each save the configuration once their dialogs return.
 */
package org.sysalor.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.TModelInfo;
import org.sysalor.Config;
import org.sysalor.DeleteRequest;
import org.sysalor.QueryFilter;
import org.sysalor.RegistryActionController;
import org.sysalor.Scriplet;

/**
 * Dialog for displaying and manipulating scriplets.
 */
public class ScripletsDialog 
	extends EscapeDialog
	implements ActionListener
{
	private Frame parent;
	private JButton ok, cancel;
	/**
	 * Rebuilt by refreshList from the configuration. AddScripletDialog reads this set directly to
	 * reject duplicate names, so it must be refreshed after any change to the stored scriplets.
	 */
	private Set names = new HashSet(); // names already in use
	JList list;
	JCheckBox promptOnDeleteCheck;
	
	/**
	 * Constructor
	 */
	public ScripletsDialog(final Frame parent) {
		// Modal and owned by parent; parent is also kept as the owner of the error and
		// confirmation messages shown below.
		super(parent, "Manage Scriplets", true);
		this.parent = parent;

		// Select the panel and add buttons
		JButton close = new JButton("Close");
		JButton execute = new JButton("Execute");
		JButton add = new JButton("Add"); 
		// Final so the double-click listener below can press it, which makes a double click on a
		// list row act like the Edit button.
		final JButton edit = new JButton("Edit");
		JButton remove = new JButton("Delete");			
		close.addActionListener(this);
		add.addActionListener(this);
		execute.addActionListener(this);
		edit.addActionListener(this);
		remove.addActionListener(this);
		// Pressing Enter in this dialog triggers Close.
		getRootPane().setDefaultButton(close);
		
		// the list
		list = new JList();
		// The list must already exist here, because refreshList writes its data model.
		refreshList();
		// Allows one contiguous range: Execute runs every selected scriplet, while Edit and Delete
		// use getSelectedValue and so act only on the first selected row.
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		        if (e.getClickCount() == 2) {
					edit.doClick();
				}
			}
		});
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(250, 180));
		listScroller.setMinimumSize(new Dimension(250, 180));
		listScroller.setAlignmentX(LEFT_ALIGNMENT);

		//Lay out the label and scroll pane from top to bottom.
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
		JLabel label = new JLabel("Scriplets");
		label.setLabelFor(list);
		listPane.add(label);
		listPane.add(Box.createRigidArea(new Dimension(0,5)));
		listPane.add(listScroller);
		listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		promptOnDeleteCheck = new JCheckBox("Prompt before deletion");
		// Deletion prompts are on by default; executeScriptlet reads this box once, before the
		// first selected scriplet runs.
		promptOnDeleteCheck.setSelected(true);
		listPane.add(promptOnDeleteCheck);
		
		// buttons
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(add);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(execute);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(edit);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(remove);		
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(close);
		
		// layout
		Container contentPane = getContentPane();
		contentPane.add(listPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		
		// pack
		pack();
		
		// center on the parent		
		UIHelper.center(this);
	}

	/**
	 * Helper to safely handle null values from property lists
	 */
	public String getProperty(Properties prop, String key) {
		// Properties.getProperty returns null for an absent key; this maps that to an empty
		// string, so a missing key yields "".
		String tmp = prop.getProperty(key);
		if (tmp==null) {
			return "";
		}
		return tmp;
	}
	
	/**
	 * Execute the selected scriplets
	 */
	private void executeScriptlet(String regName) {

		// Returns the selected names in list order, or an empty array when nothing is selected, in
		// which case the loop below never runs.
		Object[] scripletNames = list.getSelectedValues();
		boolean prompt = promptOnDeleteCheck.isSelected();
		
		for (int i=0; scripletNames != null && i < scripletNames.length; i++) {
			String scripletName = (String)scripletNames[i];
			System.out.println("regname = " + regName);
			System.out.println("scripletName = " + scripletName);
			
			// get the scriplet
			Scriplet scriplet = Config.theConfig().getScriplet(scripletName);					
			// The scriplet's type string picks the query kind, and the same constant later decides
			// how each result is cast and which entity code goes into the DeleteRequest.
			int queryType;
			// determine entity type
			if (scriplet.getType().equals("BUSINESS")) {
				queryType = QueryRegistryDialog.FIND_BUSINESS;
			} else if (scriplet.getType().equals("SERVICE")) {
				queryType = QueryRegistryDialog.FIND_SERVICE;
			} else if (scriplet.getType().equals("TMODEL")) {
				queryType = QueryRegistryDialog.FIND_TMODEL;
			} else {
				// unsupported
				JOptionPane.showMessageDialog(parent, "unsupported query", "Error", JOptionPane.ERROR_MESSAGE);
				// Returns from the whole method, so any selected scriplets after this one are not
				// run either.
				return;
			}
			
			// create a query filter
			QueryFilter filter = new QueryFilter();
			// Searches by the scriplet's argument as the name; extended details are turned off
			// because only the keys of the results are read below.
			filter.addName(scriplet.getArg(), null);
			filter.setGatherExtendedDetails(false);
			
			// execute the query
			RegistryActionController controller = new RegistryActionController();
			controller.performQuery(filter, queryType, regName);			
			Collection results = controller.getResults();				
			
			// create a delete request based on the results				
			DeleteRequest dr = new DeleteRequest();
			// Per-kind match counts. Because queryType is fixed for one scriplet, only one counter
			// can become nonzero: a BUSINESS scriplet that matches 3 entries gives orgs=3, svcs=0
			// and tmods=0.
			int orgs = 0, svcs = 0, tmods = 0;
			for (Iterator iter = results.iterator(); iter.hasNext();) {
				Object result = iter.next();
				switch (queryType) {
				case QueryRegistryDialog.FIND_BUSINESS:
					BusinessInfo bi = (BusinessInfo)result;
					orgs++;
					System.out.println("businesskey=" + bi.getBusinessKey());
					// The first argument is the entity code that DeleteRequest receives for this
					// kind: 0 here, 1 for services and 5 for tModels.
					dr.add( 0, bi.getBusinessKey(), regName );
					break;
					
				case QueryRegistryDialog.FIND_SERVICE:
					ServiceInfo si = (ServiceInfo)result;
					svcs++;
					System.out.println("servicekey=" + si.getServiceKey());
					dr.add( 1, si.getServiceKey(), regName );
					break;
					
				case QueryRegistryDialog.FIND_TMODEL:
					TModelInfo ti = (TModelInfo)result;
					tmods++;
					System.out.println("tmodelkey=" + ti.getTModelKey());
					dr.add( 5, ti.getTModelKey(), regName );
					break;
				}
			}
			
			// prompt the user if necessary; a failed or cancelled query leaves nothing to delete
			boolean proceed = controller.isSuccess();
			// When prompting, proceed is reset to false and set back only by a Yes answer, so zero
			// matches means no prompt and no delete. Without prompting, proceed keeps the query's
			// success flag.
			if (prompt) {
					
				String msgText = null;
				// Takes the first nonzero counter for the message; orgs=3 produces "3 businesses".
				if (orgs > 0) {
					msgText = orgs + " businesses";
				} else if (svcs > 0) {
					msgText = svcs + " services";
				} else  if (tmods > 0) {
					msgText = tmods + " tModels";
				} 
					
				// prompt
				proceed = false;
				if (orgs > 0 || svcs > 0 || tmods > 0) {
					int n = JOptionPane.showOptionDialog(this,
							"Are you sure you want to delete " + msgText + "?",
							"Question",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
					null);
								
					// No or closing the prompt returns another value and skips this scriplet only.
					if (n == JOptionPane.YES_OPTION) {
						proceed = true;							
					}
				}
			}
				
			// The same controller performs the delete and then reports both success and user
			// cancellation, so each scriplet that proceeds logs exactly one result line.
			if (proceed) {
				// perform the delete
				controller.performDelete(dr);
				
	            if (controller.isSuccess() && !controller.isUserCancelled()) {
	                UIHelper.logInfo("Operation was successful", null);                    
	            } else {
	                UIHelper.logError("Operation was not successful", null);
	            }
				
			}
				

		}

	}
	
	/**
	 * Wire actions
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// The commands match the button labels, because a JButton's action command defaults to its
		// text when none is set.
		if (cmd.equals("Execute")) {
				
			// prompt for the registry to run the scriplet against
			SelectTargetRegistryDialog dlg = new SelectTargetRegistryDialog(this, parent);
			// Modal, so this blocks until the registry dialog is closed; only its OK button clears
			// cancelled.
			dlg.show();
			// cancelled starts out true and is cleared only by that dialog's OK button.
			if (!dlg.cancelled) {
				// This is null if no registries are configured, because an empty combo box has no
				// selected item.
				String regName = (String)dlg.registryCombo.getSelectedItem();
				executeScriptlet(regName);
			}	
		}
		else if (cmd.equals("Add")) {
			// Modal, so this blocks until the dialog closes; the save below then runs whether OK
			// or Cancel was pressed.
			AddScripletDialog dlg = new AddScripletDialog(this, parent, true, null);
			dlg.show();			
			
			// save the changes to disk
			Config.theConfig().save();
			
		} else if (cmd.equals("Edit")) {
			
			// Edit acts on the first selected name and opens the editor preloaded with the stored
			// scriplet of that name.
			if (list.getSelectedValue() != null && !list.getSelectedValue().equals("")) {
				AddScripletDialog dlg = new AddScripletDialog(this, parent, false, Config.theConfig().getScriplet((String)list.getSelectedValue()));
				dlg.show();			

				// save the changes to disk
				Config.theConfig().save();				
			}
			
		} else if (cmd.equals("Delete")) {
			
			// delete the specified scriplet
			if (list.getSelectedValue() != null && !list.getSelectedValue().equals("")) {
					
				// After Yes, the scriplet is removed and refreshList drops its name from names, so
				// the name can be used again.
				int n = JOptionPane.showOptionDialog(parent,
						"Are you sure you want to remove registry " + list.getSelectedValue() + "?",
						"Question",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						null,
				null);
				
				if (n == JOptionPane.YES_OPTION) {
					Config.theConfig().removeScriplet((String)list.getSelectedValue());
					refreshList();
				}
			}
			
			// save the changes to disk
			Config.theConfig().save();

		} else if (cmd.equals("Close")) {
			// Closing only disposes; each action has already saved its own changes.
			dispose();
		}
	}

	/**
	 * resets the list model to reflect the scriplets in the configuration
	 */
	public void refreshList() {
		// Cleared first so removed scriplets disappear. Because names is a HashSet, the list order
		// may differ from the configuration order, and equal names show once.
		names.clear();
		Collection scriplets = Config.theConfig().getAllScriplets();	
		for (Iterator iter = scriplets.iterator(); iter.hasNext();) {
			Scriplet sc = (Scriplet)iter.next(); 
			names.add(sc.getName());
		}	
		list.setListData(names.toArray());
	}
	
	/**
	 * Dialog for adding or editing a scriplet
	 */
	public static class AddScripletDialog
		extends JDialog
		implements ActionListener
	{
		private Frame parent;
		private JComboBox actionCombo;
		private JComboBox typeCombo;
		private JTextField nameTextField;
		private JTextField argTextField;
		/**
		 * The name before editing. It identifies the entry that updateScriplet replaces and lets
		 * an edit keep its own name without failing the uniqueness check.
		 */
		private String oldName; // used for updates
		private boolean add;
		private JButton ok, cancel;
		private String ADD_TEXT = "OK";
		private String CANCEL_TEXT = "Cancel";

		/**
		 * Gives access to the owner's names set for validation and to refreshList after saving.
		 */
		private final ScripletsDialog owner;
		
		/**
		 * Constructor
		 */
		public AddScripletDialog(final ScripletsDialog owner, Frame parent, boolean add, Scriplet scriplet) {
			super(parent, (add ? "Add Scriplet" : "Edit Scriplet"), true);
			this.owner = owner;
			this.parent = parent;
			this.add = add;
			// oldName is set only in edit mode; in add mode it stays null.
			if (!add && scriplet != null) {
				oldName = scriplet.getName();
			}
			
			// layout the dialog
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints(); 
			getContentPane().setLayout(gbl);

			// details panel
			JPanel detailsPane = new JPanel();
			detailsPane.setBorder(BorderFactory.createTitledBorder("Scriplet Details"));
			detailsPane.setLayout(gbl);

			gbc.insets = new Insets(1,1,1,1);
			gbc.anchor = GridBagConstraints.EAST;
			
			UIHelper.add(detailsPane, new JLabel("Scriplet Name:  "), gbl, gbc, 0, 0, 1, 1);	
			UIHelper.add(detailsPane, new JLabel("Action:  "), gbl, gbc, 0, 1, 1, 1);	
			UIHelper.add(detailsPane, new JLabel("Type:  "), gbl, gbc, 0, 2, 1, 1);	
			UIHelper.add(detailsPane, new JLabel("Name For Action:  "), gbl, gbc, 0, 3, 1, 1);	
			gbc.anchor = GridBagConstraints.WEST;
			UIHelper.add(detailsPane, nameTextField = new JTextField(40), gbl, gbc, 1, 0, 1, 1);
			UIHelper.add(detailsPane, actionCombo = new JComboBox(), gbl, gbc, 1, 1, 1, 1);
			UIHelper.add(detailsPane, typeCombo = new JComboBox(), gbl, gbc, 1, 2, 1, 1);
			UIHelper.add(detailsPane, argTextField = new JTextField(40), gbl, gbc, 1, 3, 1, 1);			
			actionCombo.setBackground(Color.white);
			typeCombo.setBackground(Color.white);
			
			// DELETE is the only action offered.
			actionCombo.addItem("DELETE");

			typeCombo.addItem("BUSINESS");
			typeCombo.addItem("SERVICE");
			typeCombo.addItem("TMODEL");

			// In edit mode the fields are prefilled. For these non-editable combo boxes, a stored
			// value that is not in the list leaves the default first item selected.
			if (!add) {
				nameTextField.setText(scriplet.getName());
				argTextField.setText(scriplet.getArg());					
				
				actionCombo.setSelectedItem(scriplet.getAction());
				typeCombo.setSelectedItem(scriplet.getType());					
			}
			
			setSize(600, 400);
			
			gbc.fill = GridBagConstraints.HORIZONTAL;	
			JPanel buttonPane = new JPanel();
			buttonPane.add(ok = new JButton(ADD_TEXT));	
			buttonPane.add(cancel = new JButton(CANCEL_TEXT));
			
			UIHelper.add(getContentPane(), detailsPane, gbl, gbc, 0, 1, 4, 1);
			UIHelper.add(getContentPane(), buttonPane, gbl, gbc, 0, 3, 4, 1);
	
			ok.addActionListener(this);
			cancel.addActionListener(this);			
			
			getRootPane().setDefaultButton(ok);
			
			pack();
			
			// center on the parent		
			UIHelper.center(this);
		
		}

		/**
		 * Helper to safely handle null values from property lists
		 */
		public String getProperty(Properties prop, String key) {
			String tmp = prop.getProperty(key);
			if (tmp==null) {
				return "";
			}
			return tmp;
		}
		
		/**
		 * Wire actions
		 */
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			// The checks run in order. The first one that fails shows an error and returns, which
			// leaves the dialog open with its input intact.
			if (cmd.equals(ADD_TEXT)) {
				
				if (nameTextField.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "Scriplet name must be specified.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// When adding, any name that already exists is rejected.
				if (add && owner.names.contains(nameTextField.getText())) {
					JOptionPane.showMessageDialog(parent, "Scriplet name must be unique.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// When editing, a clash counts only if the name was changed to another existing
				// name; keeping oldName passes.
				if (!add && !oldName.equals(nameTextField.getText()) && owner.names.contains(nameTextField.getText())) {
					JOptionPane.showMessageDialog(parent, "Scriplet name must be unique.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}		
				
				// The argument becomes the name searched for when the scriplet runs, so it cannot
				// be empty.
				if (argTextField.getText().equals("")) {
					JOptionPane.showMessageDialog(parent, "The inquiry URL must be supplied", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// save the changes
				Scriplet sc = new Scriplet(
					nameTextField.getText(),
					(String)actionCombo.getSelectedItem(),	
					(String)typeCombo.getSelectedItem(),
					argTextField.getText()
				);	
				// Add appends a new entry; edit replaces the entry stored under oldName, which
				// also covers a rename.
				if (add) {
					Config.theConfig().addScriplet(sc);					
				} else {
					Config.theConfig().updateScriplet(oldName, sc);					
				}
		
				// update the owner list	
				owner.refreshList();
				
				// dispose of the dialog
				dispose();
			}
			else if (cmd.equals(CANCEL_TEXT)) {
				dispose();
			}
		}
		
	}
	
	/**
	 * Dialog for choosing the registry a scriplet runs against
	 */
	public static class SelectTargetRegistryDialog
		extends JDialog
		implements ActionListener
	{
		private Frame parent;
		public JComboBox registryCombo;
		private JButton ok, cancel;
		/**
		 * Cleared only by the OK button, so Cancel and closing the window both cancel; read by
		 * the owner after the modal dialog returns.
		 */
		public boolean cancelled;
		private String OK_TEXT = "OK";
		private String CANCEL_TEXT = "Cancel";

		private final ScripletsDialog owner;
		
		/**
		 * Constructor
		 */
		public SelectTargetRegistryDialog(final ScripletsDialog owner, Frame parent) {
			super(parent, "Select Target Registry", true);
			this.owner = owner;			
			// Starting true means any exit other than OK, including closing the window, reads as
			// cancelled.
			cancelled = true;
			this.parent = parent;
			
			// layout the dialog
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints(); 
			getContentPane().setLayout(gbl);

			// details panel
			JPanel detailsPane = new JPanel();
			detailsPane.setBorder(BorderFactory.createTitledBorder("Scriplet Details"));
			detailsPane.setLayout(gbl);

			gbc.insets = new Insets(1,1,1,1);
			gbc.anchor = GridBagConstraints.EAST;
			
			UIHelper.add(detailsPane, new JLabel("Select the registry to run the scriplet against:  "), gbl, gbc, 0, 0, 1, 1);	
			gbc.anchor = GridBagConstraints.WEST;
			// Filled from the configured registry names when the dialog is built; if there are
			// none, the combo box has no selection.
			UIHelper.add(detailsPane, registryCombo = new JComboBox(Config.theConfig().getRegNames().toArray()), gbl, gbc, 1, 0, 1, 1);
			registryCombo.setBackground(Color.white);
			
			setSize(600, 400);
			
			gbc.fill = GridBagConstraints.HORIZONTAL;	
			JPanel buttonPane = new JPanel();
			buttonPane.add(ok = new JButton(OK_TEXT));	
			buttonPane.add(cancel = new JButton(CANCEL_TEXT));
			
			UIHelper.add(getContentPane(), detailsPane, gbl, gbc, 0, 1, 4, 1);
			UIHelper.add(getContentPane(), buttonPane, gbl, gbc, 0, 3, 4, 1);
	
			ok.addActionListener(this);
			cancel.addActionListener(this);			
			
			getRootPane().setDefaultButton(ok);
			
			pack();
			
			// center on the parent		
			UIHelper.center(this);
		
		}

		/**
		 * Helper to safely handle null values from property lists
		 */
		public String getProperty(Properties prop, String key) {
			// Returns "" in place of the null that Properties.getProperty gives for an absent key.
			String tmp = prop.getProperty(key);
			if (tmp==null) {
				return "";
			}
			return tmp;
		}
		
		/**
		 * Wire actions
		 */
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			// OK clears cancelled and closes; the owner reads the chosen registry from registryCombo
			// afterwards.
			if (cmd.equals(OK_TEXT)) {
				// dispose of the dialog
				cancelled = false;
				dispose();
			}
			else if (cmd.equals(CANCEL_TEXT)) {
				// cancelled is already true from the constructor; setting it again keeps Cancel
				// cancelled even after an earlier OK.
				cancelled = true;
				dispose();
			}
		}
		
	}
	
	

}
