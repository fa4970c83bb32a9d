/*
 * A modal Swing dialog that gathers one registry search: the entity type from three radio buttons,
 * a registry name from the configuration, a criterion from findList, and up to three text fields.
 * The fields' labels and visibility follow the chosen criterion. The radio handlers refill
 * findList from static finder lists, and selection changes there reset and re-lay out the fields
 * through setupComponents. On Search the input is checked and turned into a QueryFilter, and the
 * choices are stored in static fields so the next dialog restores them. The query then runs
 * through RegistryActionController, and its results go to the SysaLor browser.
 */
package org.sysalor.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.sysalor.Config;
import org.sysalor.QueryFilter;
import org.sysalor.RegistryActionController;
import org.sysalor.SysaLor;

public class QueryRegistryDialog extends EscapeDialog implements ActionListener
{
	/**
	 * Owner window for every message and confirmation box this dialog shows.
	 */
	private Frame    parent;
	private Properties  myProp;
	
	/**
	 * Lists the registry names from Config; the selected name is both the query target and the
	 * value remembered in lastRegistrySearch.
	 */
	JComboBox        regList;
	JComboBox        findList;
	JComboBox        countryList;
	SysaLor browser;
	private boolean             idSearch;
	
	/**
	 * Entity-type codes. One of these is passed as queryType to performQuery and is also what
	 * lastSearchItem stores.
	 */
	public static final int FIND_BUSINESS = 1;
	public static final int FIND_SERVICE  = 2;
	public static final int FIND_TMODEL   = 4;

	public static int NAME_SEARCH = 8;
	public static int ID_SEARCH = 16;
	public static int ADVANCED_SEARCH = 32;
	
	/**
	 * Static fields shared by every dialog instance in the JVM. They are written only after a
	 * Search passes validation and are read back by loadPrevSettings when the next dialog opens.
	 */
	public static String lastRegistrySearch = "";
	public static int lastSearchItem = FIND_BUSINESS;
	/**
	 * Index into the finder list of the remembered type; -1 means no criterion has been remembered
	 * and stops loadPrevSettings from touching findList.
	 */
	public static int lastSearchSubItem = -1;
	
	/**
	 * Hold the text of whichever fields were visible at the last successful search; hidden fields
	 * keep their older value.
	 */
	public static String lastSearchText1;
	public static String lastSearchText2;
	public static String lastSearchText3;
	
	public static String[] TYPE_NAMES  = { "Business", "Service", "tModel" };

	JRadioButton     businessRadio;
	JRadioButton     serviceRadio;
	JRadioButton     tModelRadio;
	
	JCheckBox        multipleCheck;
	JList            multiList;
	JPanel           multiPane;
	JLabel           multiPaneLabel;
	
	JLabel           singlePaneLabel1;
	JLabel           singlePaneLabel2;
	JLabel           singlePaneLabel3;
		
	private JTextField       nameTextField1;
	private JTextField       nameTextField2;
	private JTextField       nameTextField3;
	private JCheckBox        clearContentsCheck;
	/**
	 * Backing list for multiList. Each change is pushed to the JList by passing a fresh array to
	 * setListData.
	 */
	ArrayList                listContents  = new ArrayList();
	
	/**
	 * Creates a new QueryRegistryDialog dialog
	 */
	public QueryRegistryDialog(Frame parent, SysaLor browser)
	{
		super(parent, "Find", true);
		this.parent = parent;
		this.browser = browser;
		
		JButton findButton = new JButton("Find");
		JButton cancelButton = new JButton("Cancel");
		findButton.addActionListener(this);
		cancelButton.addActionListener(this);
		this.getRootPane().setDefaultButton(findButton);
		new AdvancedOptionLine("Names");
		
		getContentPane().setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    GridBagLayout gridbag = new GridBagLayout();
	    this.getContentPane().setLayout(gridbag);
	    GridBagConstraints c = new GridBagConstraints();
	    // One constraints object is reused for every row. Each component bumps gridy, so rows
	    // stack in the order they are added, and only the insets change between rows.
	    c.fill = GridBagConstraints.HORIZONTAL;
	        
		JLabel label = new JLabel("What do you want to search for?");
		c.ipady = 0;
		c.weightx = 1.0;
		c.gridwidth = 3;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 10, 0, 10);
		gridbag.setConstraints(label, c);
		getContentPane().add(label);
		// The 400-pixel preferred width sets the dialog's width when pack runs.
		label.setPreferredSize(new Dimension(400, 20));
			
		businessRadio = new JRadioButton("Business");
		c.gridy++;
		c.insets = new Insets(5, 15, 0, 10);
		gridbag.setConstraints(businessRadio, c);
		getContentPane().add(businessRadio);
		// Starts on Business so that it matches the businessChanged(null) call that fills findList
		// near the end of the constructor.
		businessRadio.setSelected(true);
		businessRadio.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				businessChanged(e); 
			} 
		});
		
		serviceRadio = new JRadioButton("Service");
		c.gridy++;
		c.insets = new Insets(0, 15, 0, 10);
		gridbag.setConstraints(serviceRadio, c);
		getContentPane().add(serviceRadio);
		serviceRadio.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				serviceChanged(e); 
			} 
		});
		
		tModelRadio = new JRadioButton("tModel");
		c.gridy++;
		c.insets = new Insets(0, 15, 0, 10);
		gridbag.setConstraints(tModelRadio, c);
		getContentPane().add(tModelRadio);
		tModelRadio.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				tModelChanged(e);
			}
		});
		
	    // Grouping makes the radios mutually exclusive, so the Search handler always finds exactly
	    // one of them selected.
	    ButtonGroup group = new ButtonGroup();
	    group.add(businessRadio);
	    group.add(serviceRadio);
	    group.add(tModelRadio);

		label = new JLabel("Where to you want to search? ");
		c.gridy++;
		c.insets = new Insets(10, 10, 0, 0);
		gridbag.setConstraints(label, c);
		getContentPane().add(label);

		
		regList = new JComboBox(Config.theConfig().getRegNames().toArray());
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(regList, c);
		getContentPane().add(regList);
		regList.setBackground(Color.white);

		label = new JLabel("Do you want to clear the contents of previous searches? ");
		c.gridy++;
		c.insets = new Insets(10, 10, 0, 0);
		gridbag.setConstraints(label, c);
		getContentPane().add(label);
		
		clearContentsCheck = new JCheckBox("Clear contents from previous searches");
		// Checked by default, so each search replaces earlier results unless the user unchecks it.
		clearContentsCheck.setSelected(true);
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(clearContentsCheck, c);
		getContentPane().add(clearContentsCheck);
		
		//now find criteria.
		label = new JLabel("Specify find criteria:");
		c.ipady = 0;
		c.weightx = 0.0;
		c.gridwidth = 3;
		c.gridx = 0;
		c.gridy++;
		c.insets = new Insets(15, 10, 0, 10);
		gridbag.setConstraints(label, c);
		getContentPane().add(label);
		
	    findList = new JComboBox();
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(findList, c);
		getContentPane().add(findList);
		findList.setBackground(Color.white);
		// JComboBox also fires this listener on programmatic selection, such as the
		// setSelectedIndex calls in the radio handlers and loadPrevSettings, so findListChanged
		// runs during repopulation too.
		findList.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				findListChanged(e); 
			} 
		});
		
		multipleCheck = new JCheckBox("Define multiple instances");
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(multipleCheck, c);
		getContentPane().add(multipleCheck);
		multipleCheck.setSelected(false);
		multipleCheck.setEnabled(false);
		multipleCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
			    multipleCheckChange(e);
			}
		});
		
		multipleCheck.setVisible(false);
		
		// Three label/field pairs are created hidden. setupComponents later shows and labels them;
		// their order matters because actionPerformed reads them by position.
		singlePaneLabel1 = new JLabel();
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(singlePaneLabel1, c);
		getContentPane().add(singlePaneLabel1);
		
		nameTextField1= new JTextField(15);
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(nameTextField1, c);
		getContentPane().add(nameTextField1);
		
		singlePaneLabel1.setVisible(false);
		nameTextField1.setVisible(false);
		
		singlePaneLabel2 = new JLabel();
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(singlePaneLabel2, c);
		getContentPane().add(singlePaneLabel2);
		
		nameTextField2= new JTextField(15);
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(nameTextField2, c);
		getContentPane().add(nameTextField2);
		
		singlePaneLabel2.setVisible(false);
		nameTextField2.setVisible(false);
		
		singlePaneLabel3 = new JLabel();
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(singlePaneLabel3, c);
		getContentPane().add(singlePaneLabel3);
		
		nameTextField3= new JTextField(15);
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(nameTextField3, c);
		getContentPane().add(nameTextField3);
		
		singlePaneLabel3.setVisible(false);
		nameTextField3.setVisible(false);
		
		JButton multiDelButton = new JButton("Delete");
		JButton multiAddButton = new JButton("Add");
		
		JPanel multiPaneButtonPane = new JPanel();
		multiPaneButtonPane.setLayout(new BoxLayout(multiPaneButtonPane, BoxLayout.X_AXIS));
		multiPaneButtonPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		multiPaneButtonPane.add(Box.createHorizontalGlue());
		multiPaneButtonPane.add(multiAddButton);
		multiPaneButtonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		multiPaneButtonPane.add(multiDelButton);
	  
		// This initial entry is replaced with an empty list when businessChanged calls resetList
		// later in the constructor.
		multiList = new JList(new String[]{"iteam1"});
		JScrollPane listScrollPane = new JScrollPane(multiList);
	  
	    multiPane = new JPanel();
	    multiPane.setLayout(new BoxLayout(multiPane, BoxLayout.Y_AXIS));
	    multiPaneLabel = new JLabel();
	    multiPane.add(multiPaneLabel);
	    multiPane.add(Box.createRigidArea(new Dimension(0, 5)));
	    multiPane.add(listScrollPane);
	    multiPane.add(Box.createRigidArea(new Dimension(0, 5)));
	    multiPane.add(multiPaneButtonPane);

		multiDelButton.addActionListener(this);
		multiAddButton.addActionListener(this);
		c.gridy++;
		c.insets = new Insets(5, 10, 0, 10);
		gridbag.setConstraints(multiPane, c);
		getContentPane().add(multiPane);
		
		listScrollPane.setPreferredSize(new Dimension(200,80));
		multiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		multiPane.setVisible(false);

		// Buttons at the bottom
		JButton closeButton = new JButton("Cancel");
		// Buttons dispatch on their action command, which defaults to the label, so "Search",
		// "Cancel", "Add" and "Delete" double as command keys in actionPerformed; renaming a
		// button breaks its handling.
		JButton addButton = new JButton("Search");
	  
		closeButton.addActionListener(this);
		addButton.addActionListener(this);
	  
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(addButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(closeButton);

		c.gridy++;
		c.insets = new Insets(20, 15, 0, 10);
		gridbag.setConstraints(buttonPane, c);
		getContentPane().add(buttonPane);
		
		// Fills findList and sets the field layout before pack, so the first size fits the default
		// Business criterion.
		businessChanged(null);
				 
	    pack();
	    UIHelper.center(this);	  
	    // Runs after pack and centring; any criterion it restores makes setupComponents pack again
	    // for the restored fields.
	    loadPrevSettings();
	    // Enter now triggers Search.
	    this.getRootPane().setDefaultButton(addButton);
	}
	
	/**
	 * Restores the last successful search, but only if its registry is still among the configured
	 * names. The radio handlers are called directly because setSelected does not fire an
	 * ActionEvent. The order matters: the type handler refills findList, then the saved index is
	 * selected, then findListChanged shows the fields, and only then is the text written. Writing
	 * the text earlier would let the field reset erase it. The saved index always came from the
	 * same finder list as the saved type, since both are stored together.
	 */
	protected void loadPrevSettings() {
		Collection registries = Config.theConfig().getRegNames();
		if (registries.contains(lastRegistrySearch)) {
			regList.setSelectedItem(lastRegistrySearch);
			switch (lastSearchItem) {
			case QueryRegistryDialog.FIND_BUSINESS :
				businessRadio.setSelected(true);
				businessChanged(null);
				break;
			case QueryRegistryDialog.FIND_SERVICE :
				serviceRadio.setSelected(true);
				serviceChanged(null);
				break;
			case QueryRegistryDialog.FIND_TMODEL :
				tModelRadio.setSelected(true);
				tModelChanged(null);
				break;					
			}
			
			if (lastSearchSubItem != -1) {
				findList.setSelectedIndex(lastSearchSubItem);
				findListChanged(null);
				
				// Only visible fields are filled, so text saved for one criterion's layout does
				// not leak into hidden fields.
				if (nameTextField1.isVisible()) {
					nameTextField1.setText(lastSearchText1);
				}
				if (nameTextField2.isVisible()) {
					nameTextField2.setText(lastSearchText2);
				}
				if (nameTextField3.isVisible()) {
					nameTextField3.setText(lastSearchText3);
				}
			}
		}
	}

	protected void resizeWindow() {
	}
	
	private boolean show = false;
	
	/**
	 * These strings are both what findList displays and the keys that actionPerformed and
	 * setupComponents compare with equals, so editing one changes both display and behaviour.
	 */
	public static final String all = "None (retrieve all instances)";
	public static final String name = "Name";
	public static final String tModel = "tModel";
	public static final String discoveryURL = "Discovery URL";
	public static final String identifier = "Identifier";
	public static final String category = "Category";
	public static final String businessKey = "Business Key";
	public static final String serviceKey = "Service Key";
	public static final String tModelKey = "tModel Key";
	
	
	 /**
	  * Handles every button in the dialog. For Search it checks required fields per criterion: the
	  * single-field criteria need field 1, Identifier needs fields 1 and 2, and Category needs
	  * fields 2 and 3 while its name field is optional. The retrieve-all entry needs nothing. A
	  * failed check shows an error and leaves the dialog open with its input intact.
	  */
	 public void actionPerformed(ActionEvent e) {
	    String cmd = e.getActionCommand();
	    if (cmd.equals("Search")) {
	    	String findItem = (String)findList.getSelectedItem();
	    	boolean error = false ;
	    	String errMsg = null;
	    	if (findItem != null){
	    	    if (findItem.equals(name) || 
	    	    	findItem.equals(discoveryURL) ||
	    	    	findItem.equals(serviceKey) ||
	    	    	findItem.equals(tModelKey) ||
	    	    	findItem.equals(businessKey) ||
	    	    	findItem.equals(tModel)) {
	    	    	
	    	    	if (nameTextField1.getText() == null || nameTextField1.getText().length() == 0) {
	    	    		error = true;
	    	    		errMsg = findItem + " must be supplied" ;
	    	    	}
	    	    } else if (findItem.equals(identifier)) {
	    	    	if (nameTextField1.getText() == null || nameTextField1.getText().length() == 0 ||
	    	    	    nameTextField2.getText() == null || nameTextField2.getText().length() == 0) {
	    	    		error = true;
	    	    		errMsg = "Both the tModelKey and the value must be supplied";
	    	    	}
	    	    } else if (findItem.equals(category)) {
	    	    	if (nameTextField2.getText() == null || nameTextField2.getText().length() == 0 ||
	    	    	    nameTextField3.getText() == null || nameTextField3.getText().length() == 0) {
	    	    		error = true;
	    	    		errMsg = "Both the tModelKey and the value must be supplied";
	    	    	}
	    	    }
	    	}
	    	if (error) {
	    		JOptionPane.showMessageDialog(parent, errMsg,
	    				"Error", JOptionPane.ERROR_MESSAGE);
	    		return;
	    	}
	    	// The dialog is closed before the filter is built and the query runs.
	    	dispose();
	    	
	    	QueryFilter filter = new QueryFilter();
	    	int queryType ;
	    	if (businessRadio.isSelected()) {
	    		queryType = FIND_BUSINESS;
	    	} else if  (serviceRadio.isSelected()) { 
	    		queryType = FIND_SERVICE;
	    	} else if (tModelRadio.isSelected()) {
	    		queryType = FIND_TMODEL;
	    	} else {
	    		JOptionPane.showMessageDialog(parent, "unsupported query",
	    				"Error", JOptionPane.ERROR_MESSAGE);
	    		return;
	    	}
	    	// The retrieve-all choice becomes a name filter of "%" with no language.
	    	if (findItem.equals(all)) {
	    		filter.addName("%",null);
	    	} else if (findItem.equals(name)) {
	    		// Optional values shorter than two characters are passed as null. For example, "e"
	    		// in the Language field is sent as null, while "en" is sent as is. The same length
	    		// rule applies to the Identifier and Category branches below.
	    		filter.addName(nameTextField1.getText(),nameTextField2.getText().length() > 1 ? nameTextField2.getText() : null);
	    	} else if (findItem.equals(discoveryURL)) {
	    		// Unlike the other optional fields, the use type is passed exactly as typed, even
	    		// when it is empty.
	    		filter.addDiscoveryURL(nameTextField1.getText(), nameTextField2.getText());
	    	} else if (findItem.equals(businessKey) ||
	    			   findItem.equals(serviceKey) ||
	    			   findItem.equals(tModelKey)) {
	    		// All three key criteria set the same id; which entity the key belongs to comes
	    		// from queryType.
	    		filter.setId(nameTextField1.getText());
	    	} else if (findItem.equals(tModel)) {
	    		filter.addTModel(nameTextField1.getText());
	    	} else if (findItem.equals(identifier)) {
	    		filter.addIdentifier(nameTextField1.getText(), nameTextField2.getText().length() > 1 ? nameTextField2.getText() : null);
	    	} else if (findItem.equals(category)) {
	    		filter.addCategory(nameTextField1.getText().length() > 1 ? nameTextField1.getText() : null, 
	    				           nameTextField2.getText().length() > 1 ? nameTextField2.getText() : null, 
	    				           nameTextField3.getText().length() > 1 ? nameTextField3.getText() : null);
	    	}
	    	
	    	// Remembered only after validation, so a rejected search keeps the previous memory
	    	// intact.
	    	lastSearchItem = queryType;
	    	lastRegistrySearch = (String) this.regList.getSelectedItem();
	    	lastSearchSubItem = this.findList.getSelectedIndex();
	    	if (nameTextField1.isVisible())
	    		lastSearchText1 = nameTextField1.getText();
	    	if (nameTextField2.isVisible())
	    		lastSearchText2 = nameTextField2.getText();
	    	if (nameTextField3.isVisible())
	    		lastSearchText3 = nameTextField3.getText();
	    	
	    	// Clearing happens before the query, so new results are not removed with the old ones.
	    	if (clearContentsCheck.isSelected())
	    		browser.clearResults();	    	
	    	// The results are read right after performQuery returns and handed to the browser.
	    	RegistryActionController controller = new RegistryActionController();
	    	controller.performQuery(filter, queryType, (String)regList.getSelectedItem());
	    	browser.queryComplete(controller.getResults());
	    	
	    } else if (cmd.equals("Cancel")) {
	    	this.dispose();
	    }
	    else if (cmd.equals("Add")) {
	      processAddListItem();
	    }
	    else if (cmd.equals("Delete")) {
	      processDeleteListItem();
	    }
	  }
	 
	/**
	 * Finder lists per entity type. Their order sets the findList indices stored in
	 * lastSearchSubItem, so reordering them changes what a remembered index restores.
	 */
	private static ArrayList businessFinders = new ArrayList();
	private static ArrayList serviceFinders = new ArrayList();
	private static ArrayList tModelFinders = new ArrayList();
	private static Collection multipleBusinessItems;
	private static Collection multipleServiceItems;
	private static Collection multipleTModelItems;
	/**
	 * Starts at a value getSelectedIndex never returns, so the first findListChanged always clears
	 * the fields.
	 */
	private int lastIndex = -5;
	static {
		businessFinders.add(all);
		businessFinders.add(businessKey);
		businessFinders.add(name);
		businessFinders.add(discoveryURL);
		businessFinders.add(identifier);
		businessFinders.add(category);
		businessFinders.add(tModel);
		
		serviceFinders.add(all);
	    serviceFinders.add(serviceKey);
	    serviceFinders.add(businessKey);
	    serviceFinders.add(name);
	    serviceFinders.add(category);
	    serviceFinders.add(tModel);
	
	    tModelFinders.add(all);
	    tModelFinders.add(tModelKey);
	    tModelFinders.add(name);
	    tModelFinders.add(identifier);
	    tModelFinders.add(category);
	}
	
	/**
	 * Clears the fields only when the selected index differs from the previous call. The extra
	 * explicit call in loadPrevSettings, made with the same index, therefore keeps the fields and
	 * just refreshes the layout.
	 */
	private void findListChanged(ActionEvent e) {
		int idx = findList.getSelectedIndex();
		if (idx != lastIndex) {
			nameTextField1.setText("");
			nameTextField2.setText("");
			nameTextField3.setText("");		
		}
		lastIndex = idx;
		setupComponents();
	}
	
	/**
	 * Maps each criterion to a field layout. Name gives Name and Language; Discovery URL gives URL
	 * and Use Type; the key criteria give one field labelled with the key name; tModel gives
	 * tModelKey; Identifier gives Value and tModelKey; Category gives Name, Value and tModelKey.
	 * Anything else, including no selection, hides all three fields. The positions must match how
	 * actionPerformed reads fields 1 to 3; for Identifier, field 1 goes to addIdentifier as the
	 * value.
	 */
	private void setupComponents() {
		String findItem = (String)findList.getSelectedItem();
		if (findItem != null) {
			if (findItem.equals(name)) {
				singlePaneLabel1.setVisible(true);
				nameTextField1.setVisible(true);
				singlePaneLabel1.setText("Name");
				singlePaneLabel2.setVisible(true);
				nameTextField2.setVisible(true);
				singlePaneLabel2.setText("Language");
				singlePaneLabel3.setVisible(false);
				nameTextField3.setVisible(false);
			} else if (findItem.equals(discoveryURL)) {
				singlePaneLabel1.setVisible(true);
				nameTextField1.setVisible(true);
				singlePaneLabel1.setText("Discovery URL");
				singlePaneLabel2.setVisible(true);
				nameTextField2.setVisible(true);
				singlePaneLabel2.setText("Use Type");
				singlePaneLabel3.setVisible(false);
				nameTextField3.setVisible(false);
			} else		if (findItem.equals(serviceKey) ||
				findItem.equals(tModelKey) ||
				findItem.equals(businessKey)) {
					
				singlePaneLabel1.setVisible(true);
				nameTextField1.setVisible(true);
				singlePaneLabel1.setText(findItem);
				singlePaneLabel2.setVisible(false);
				nameTextField2.setVisible(false);
				singlePaneLabel3.setVisible(false);
				nameTextField3.setVisible(false);
			} else if (findItem.equals(tModel)) {
				singlePaneLabel1.setVisible(true);
				nameTextField1.setVisible(true);
				singlePaneLabel1.setText("tModelKey");
				singlePaneLabel2.setVisible(false);
				nameTextField2.setVisible(false);
				singlePaneLabel3.setVisible(false);
				nameTextField3.setVisible(false);
			} else if (findItem.equals(identifier)) {
				singlePaneLabel1.setVisible(true);
				nameTextField1.setVisible(true);
				singlePaneLabel1.setText("Value");
				singlePaneLabel2.setVisible(true);
				nameTextField2.setVisible(true);
				singlePaneLabel2.setText("tModelKey");
				singlePaneLabel3.setVisible(false);
				nameTextField3.setVisible(false);
			} else if (findItem.equals(category)) {
				singlePaneLabel1.setVisible(true);
				nameTextField1.setVisible(true);
				singlePaneLabel1.setText("Name");
				singlePaneLabel2.setVisible(true);
				nameTextField2.setVisible(true);
				singlePaneLabel2.setText("Value");
				singlePaneLabel3.setVisible(true);
				nameTextField3.setVisible(true);
				singlePaneLabel3.setText("tModelKey");
			} else {
				singlePaneLabel1.setVisible(false);
				nameTextField1.setVisible(false);
				singlePaneLabel2.setVisible(false);
				nameTextField2.setVisible(false);
				singlePaneLabel3.setVisible(false);
				nameTextField3.setVisible(false);
			}
		} else {
			singlePaneLabel1.setVisible(false);
			nameTextField1.setVisible(false);
			singlePaneLabel2.setVisible(false);
			nameTextField2.setVisible(false);
			singlePaneLabel3.setVisible(false);
			nameTextField3.setVisible(false);			
		}
		// Repacks so the dialog grows or shrinks to the rows now visible.
		pack();
	}
	
  	/**
  	 * Refills findList with this type's finders, selects the first entry (retrieve all), empties
  	 * the multi-value list and re-lays out the fields. The event argument is never read, so
  	 * callers pass null. serviceChanged and tModelChanged follow the same steps with their own
  	 * lists.
  	 */
  	private void businessChanged(ActionEvent e) {
    	findList.removeAllItems();
    	
    	for (int i=0; i<businessFinders.size(); i++)
    		findList.addItem(businessFinders.get(i));
    		
    	findList.setSelectedIndex(0);
    	this.resetList();
        setupComponents();
	}
  	
  	private void serviceChanged(ActionEvent e) {
    	findList.removeAllItems();
    	
    	for (int i=0; i<serviceFinders.size(); i++)
    		findList.addItem(serviceFinders.get(i));
    		
    	findList.setSelectedIndex(0);
    	this.resetList();
    	setupComponents();
  	}

  	private void tModelChanged(ActionEvent e) {
    	findList.removeAllItems();
    	
    	for (int i=0; i<tModelFinders.size(); i++)
    		findList.addItem(tModelFinders.get(i));
    		
    	findList.setSelectedIndex(0);
    	this.resetList();
    	setupComponents();
  	}
  	
	private void multipleCheckChange(ItemEvent e) {
		setupComponents();
	}
	
	/**
	 * Empties the backing list and the JList together, so a new entity type starts with no values.
	 */
	private void resetList() {
		listContents.clear();
		multiList.setListData(listContents.toArray());		
	}
	
	/**
	 * Opens a modal entry dialog in add mode, giving it a snapshot of the current values for the
	 * duplicate check. Because the dialog is modal, show blocks until it closes, and an accepted
	 * value comes back through addListItem.
	 */
	private void processAddListItem() {
		String findItem = (String)findList.getSelectedItem();
		AddSingleItemDialog dlg = new AddSingleItemDialog(this, parent, true, 
				 "Add " + findItem, findItem, "", new HashSet(listContents));
		dlg.show();
	}
	
	private void addListItem(String item) {
		listContents.add(item);
		multiList.setListData(listContents.toArray());					
	}
	
	private void removeListItem(String item) {
		listContents.remove(item);
		multiList.setListData(listContents.toArray());					
	}
	  
	/**
	 * Acts only on a non-null, non-empty selection and only after the user answers Yes. Removal is
	 * by value; duplicates cannot occur because the add dialog rejects values already present.
	 */
	private void processDeleteListItem() {
		if ((multiList.getSelectedValue() != null) && 
			(! multiList.getSelectedValue().equals(""))) {
				if (JOptionPane.showOptionDialog
				  (parent, 
				   "Are you sure you want to remove item \"" + multiList.getSelectedValue() + "\" ?", 
				   "Question",
				   JOptionPane.YES_NO_OPTION, 
				   JOptionPane.QUESTION_MESSAGE, 
				   null, null, null) == JOptionPane.YES_OPTION) {
				     removeListItem((String)multiList.getSelectedValue());
				}
		}
	}

	/**
	 * A static nested class, so it gets its enclosing dialog through the explicit owner reference
	 * and uses it to report accepted values.
	 */
	static class AddSingleItemDialog extends JDialog implements ActionListener 
	{
	  private Frame parent;
	  private JTextField textField;
	  private String oldName;
	  /**
	   * True for add mode, where a value must not already be in values. False for edit mode, where
	   * the unchanged oldName is also accepted.
	   */
	  private boolean add;
	  private JButton ok;
	  private JButton cancel;
	  private Set values;
	  private String ADD_TEXT;
	  private String CANCEL_TEXT;
	  private final QueryRegistryDialog owner;

	  public AddSingleItemDialog(QueryRegistryDialog owner, Frame parent, boolean add,
		String title, String label, String entry, Set values) 
	  {
	    super(parent, title, true);
	    this.owner = owner;
	    ADD_TEXT = "OK";
	    CANCEL_TEXT = "Cancel";
		this.parent = parent;
	    this.add = add;
	    this.oldName = entry;
	    this.values = values;
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();
	    getContentPane().setLayout(gbl);


	    gbc.weightx = 1.0;
	  
	    JPanel detailsPane = new JPanel();
	    detailsPane.setLayout(gbl);

	    gbc.insets = new Insets(10, 10, 0, 10);
	    gbc.anchor = GridBagConstraints.EAST;
	    UIHelper.add(detailsPane, new JLabel(label + ":  "), gbl, gbc, 0, 0, 1, 1);
	    gbc.anchor = GridBagConstraints.WEST;
	    UIHelper.add(detailsPane, textField = new JTextField(40), gbl, gbc, 1, 0, 1, 1); 
	    // In edit mode the field starts with the existing entry, which is also kept as oldName for
	    // the uniqueness test.
	    if (! add) textField.setText(entry); 

	    // The size set here is later replaced by the pack call at the end of the constructor.
	    setSize(600, 400);
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    JPanel buttonPane = new JPanel();
	    buttonPane.add(ok = new JButton(ADD_TEXT));
	    buttonPane.add(cancel = new JButton (CANCEL_TEXT));
	    gbc.insets = new Insets(10, 10, 10, 10);
	    UIHelper.add(getContentPane(), detailsPane, gbl, gbc, 0, 1, 4, 1); 
	    UIHelper.add(getContentPane(), buttonPane, gbl, gbc, 0, 3, 4, 1);

	    ok.addActionListener(this);
	    cancel.addActionListener(this);
		getRootPane().setDefaultButton(ok);
	    pack();
	    UIHelper.center(this);
	  }

	  /**
	   * Returns "" instead of null when the key is missing from the properties.
	   */
	  public String getProperty (Properties prop, String key) {
	    String tmp = prop.getProperty(key);
	    if (tmp == null) 
          return "";
        else
	      return tmp;
	  }

	  /**
	   * Dispatches on the OK and Cancel labels stored in ADD_TEXT and CANCEL_TEXT. OK rejects an
	   * empty value and a duplicate; each rejection shows an error and returns, leaving this
	   * dialog open. In add mode an accepted value is passed to the owner's addListItem before the
	   * dialog closes.
	   */
	  public void actionPerformed(ActionEvent e) {
	    String cmd = e.getActionCommand();
	    if (cmd.equals(ADD_TEXT)) {
	      if (textField.getText().equals("")) {
	    	JOptionPane.showMessageDialog(parent, "A value must be supplied.",
	    	   "Error", JOptionPane.ERROR_MESSAGE);
	        return;
	      }
	      if (add && values.contains(textField.getText())) {
	      	JOptionPane.showMessageDialog(parent, "Value must be unique.",
	      			"Error", JOptionPane.ERROR_MESSAGE);
	      	return;
	      }
	      // In edit mode, keeping the original value is allowed even though it is in values; only
	      // a changed value that matches another entry is rejected.
	      if ((! add) && (! oldName.equals(textField.getText())) &&
	    	  (values.contains(textField.getText()))) {
	        JOptionPane.showMessageDialog(parent, "Vame must be unique.",
		        "Error", JOptionPane.ERROR_MESSAGE);
	    	return;
	      }
	      if (add)
	        owner.addListItem(textField.getText());
	      else 
	    	owner.removeListItem(textField.getText());

	      this.dispose();
	    } else if (cmd.equals(CANCEL_TEXT)) {
	      this.dispose();
	    }
	  }
	} 
}
