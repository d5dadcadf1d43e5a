/*
 * Builds a settings page of look-and-feel radio buttons, check boxes and two directory fields,
 * loads their starting states from the inherited settings object in the constructor, and writes
 * them back in save once validateInput passes. The constructor stacks titled sub-panels in one
 * GridBagLayout, one per row except the last two option groups, which share a row. The page
 * listens to its own components: actionPerformed fills a directory field from a file chooser, and
 * itemStateChanged enables or disables a field and its browse button as its "use default" box
 * changes. Every label and settings key is an entry of the static strings table, filled once by
 * the static initializer before any instance is built.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

public class OptionsPanel5 extends SettingsPage implements ActionListener,ItemListener{

	//========================================================
	// Instance Variables
	//========================================================
	private UIManager.LookAndFeelInfo[] lookAndFeelInfos;
	/**
	 * Parallel to lookAndFeelInfos: the button at index i stands for the installed look and feel
	 * at the same index, and save uses that index to turn the selected button back into a class
	 * name.
	 */
	private RadioButton[] lookAndFeelButtons;
	private LocalizedCheckBox startupCheckBox;
	private LocalizedCheckBox statusBarCheckBox;
	private LocalizedCheckBox useDefaultDirBox;
	private LocalizedCheckBox systemLookAndFeelBox;
	private ContextTextField defaultDirField;
	private ActionButton defaultDirBrowseButton;
	private LocalizedCheckBox useDefaultCacheDirBox;
	private LocalizedCheckBox secondaryCheckBox;
	private LocalizedCheckBox primaryCheckBox;
	private ContextTextField cacheDirField;
	private ActionButton cacheDirBrowseButton;
	protected LocalizedCheckBox optionOneBox;
	protected LocalizedCheckBox optionTwoBox;
	protected LocalizedCheckBox optionThreeBox;
	/**
	 * Shown inverted: the constructor checks it when the stored boolean is false, and save stores
	 * the negation of its state.
	 */
	protected LocalizedCheckBox optionFourBox;
	private LocalizedCheckBox logLevelBox;
	private LocalizedCheckBox logFileBox;
	
	
	//========================================================
	// Methods
	//========================================================
	
	/**
	 * Create a new OptionsPanel5 instance
	 */
	public OptionsPanel5() {
		// The settings field used throughout this class is inherited from SettingsPage, not
		// declared here.
		super(strings[60],null);
		
		// Local array that shadows nothing but is easily confused with this.settings; every later
		// "settings != null" test in this class checks this local value, not the inherited field.
		Settings[] settings = AppContext.getSettingsArray();
		
		JPanel panel=new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		panel.setLayout(layout);
		int row = 0;
		
		//======= Look and Feel panel ========================================
		TitledPanel panel1 = new TitledPanel(strings[27]);
		panel1.setLayout(new BorderLayout());
		ButtonGroup group = new ButtonGroup();
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		this.lookAndFeelInfos = UIManager.getInstalledLookAndFeels();
		// Sized to the installed look-and-feel count so each info has a matching button slot.
		this.lookAndFeelButtons = new RadioButton[this.lookAndFeelInfos.length];
		AppLog.rootLog.debug(strings[18] + UIManager.getLookAndFeel().getName());
		for (int index=0; index<this.lookAndFeelInfos.length; index++){
		    AppLog.rootLog.debug(strings[22] + this.lookAndFeelInfos[index].getClassName() + strings[28] + this.lookAndFeelInfos[index].getName() + "");
			this.lookAndFeelButtons[index] = new RadioButton(this.lookAndFeelInfos[index].getName(),FontUtil.iconFor(this.lookAndFeelInfos[index]));
			this.lookAndFeelButtons[index].addActionListener(this);
			// Marks the button whose class name equals the class of the active look and feel; the
			// ButtonGroup keeps at most one button selected.
			this.lookAndFeelButtons[index].setSelected(this.lookAndFeelInfos[index].getClassName().equals(UIManager.getLookAndFeel().getClass().getName()));
			group.add(this.lookAndFeelButtons[index]);
			panel2.add(this.lookAndFeelButtons[index]);
			// With a non-null array from AppContext the loop ends after index 0, so only the first
			// slot of lookAndFeelButtons is filled and added.
			if(settings != null){
				break;
			}
		}
		this.systemLookAndFeelBox=new LocalizedCheckBox(strings[56],this.settings.getBoolean(strings[50]));
		// When the settings report ready, only the system look-and-feel box is placed; otherwise
		// the radio row goes in, plus the box when the local array is non-null. save repeats the
		// same isReady split to decide what to store.
		if(true == (this.settings.isReady())){
			panel1.add(this.systemLookAndFeelBox,strings[49]);		
		}else{
			panel1.add(panel2,strings[68]);
			if(settings != null){
				panel1.add(this.systemLookAndFeelBox,strings[49]);
			}
		}
		// Two rows with a column count of zero, so columns grow as check boxes are added.
		JPanel panel3 = new JPanel(new GridLayout(2, 0));
		this.startupCheckBox=new LocalizedCheckBox(strings[9],this.settings.getBoolean(strings[57],true));
		panel3.add(this.startupCheckBox);
		this.statusBarCheckBox=new LocalizedCheckBox(strings[30],this.settings.getBoolean(strings[46]));
		panel3.add(this.statusBarCheckBox);
		panel1.add(panel3,strings[20]);
		//========== This panel fills its row ====================
		constraints.anchor = GridBagConstraints.NORTHWEST;
		// One GridBagConstraints object is shared by all panels, so every field is reset before
		// each setConstraints call; GridBagLayout copies the values, which lets the object be
		// reused safely for the next panel.
		constraints.gridx = 0;
		constraints.gridy = row;
		// REMAINDER makes this panel the last in its row, so it spans the full width.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// A nonzero weightx lets this column take extra horizontal width when the page is wider
		// than its preferred size.
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(10, 10, 5, 10); /* top left bottom right */
		layout.setConstraints(panel1,constraints);
		panel.add(panel1);
		
		//=========== Default directory panel =======================
		TitledPanel panel4 = new TitledPanel(new BorderLayout(),strings[29]);
		this.useDefaultDirBox=new LocalizedCheckBox(strings[13],strings[8]);
		this.useDefaultDirBox.addItemListener(this);
		panel4.add(this.useDefaultDirBox,strings[49]);
		JPanel panel5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.defaultDirField=new ContextTextField(25);
		this.defaultDirField.setText(this.settings.getString(strings[11]));
		panel5.add(this.defaultDirField);
		this.defaultDirBrowseButton=new ActionButton(strings[61]);
		this.defaultDirBrowseButton.addActionListener(this);
		panel5.add(this.defaultDirBrowseButton);
		panel4.add(panel5,strings[5]);
		// Sets the same starting enabled state that itemStateChanged applies later: field and
		// browse button are off while the default is used, and turned back on when the local array
		// is non-null.
		if(this.useDefaultDirBox.isSelected()){
			this.defaultDirField.setEnabled(false);
			this.defaultDirBrowseButton.setEnabled(false);
			if(settings != null){
				this.defaultDirField.setEnabled(true);
				this.defaultDirBrowseButton.setEnabled(true);
			}
		}else{
			this.defaultDirField.setEnabled(true);
			this.defaultDirBrowseButton.setEnabled(true);
		}
		//========== This panel fills its row ====================
		row++;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(10, 10, 5, 10); /* top left bottom right */
		layout.setConstraints(panel4,constraints);
		panel.add(panel4);
		
		//=============cache dir choosing panel=================
		TitledPanel panel6 = new TitledPanel(new BorderLayout(),strings[24]);
		this.useDefaultCacheDirBox=new LocalizedCheckBox(strings[35],strings[42]);
		this.useDefaultCacheDirBox.addItemListener(this);
		panel6.add(this.useDefaultCacheDirBox,strings[49]);
		JPanel panel7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.cacheDirField=new ContextTextField(25);
		this.cacheDirField.setText(this.settings.getString(strings[58]));
		panel7.add(this.cacheDirField);
		this.cacheDirBrowseButton=new ActionButton(strings[25]);
		this.cacheDirBrowseButton.addActionListener(this);
		panel7.add(this.cacheDirBrowseButton);
		panel6.add(panel7,strings[62]);
		// Same enabling rule as the default directory section, applied to the cache field and its
		// browse button.
		if(this.useDefaultCacheDirBox.isSelected()){
			this.cacheDirField.setEnabled(false);
			this.cacheDirBrowseButton.setEnabled(false);
			if(settings != null){
				this.cacheDirField.setEnabled(true);
				this.cacheDirBrowseButton.setEnabled(true);
			}
		}else{
			this.cacheDirField.setEnabled(true);
			this.cacheDirBrowseButton.setEnabled(true);
		}
		//========== This panel fills its row ====================
		row++;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(10, 10, 5, 10); /* top left bottom right */
		layout.setConstraints(panel6,constraints);
		panel.add(panel6);

		
		
		//============= Primary and secondary option panel ===================
		BorderLayout borderlayout=new BorderLayout(0,0);
		TitledPanel titledPanel = new TitledPanel(borderlayout,strings[6]);
		JPanel panel8 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		this.primaryCheckBox = new LocalizedCheckBox(strings[64],this.settings.getBoolean(strings[67],true));
		panel8.add(this.primaryCheckBox);
		this.secondaryCheckBox = new LocalizedCheckBox(strings[10],this.settings.getBoolean(strings[54],false));
		panel8.add(this.secondaryCheckBox);
		titledPanel.add(panel8,strings[38]);
		//========== This panel fills its row ======================
		row++;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		// Top inset is 0 here rather than 10, so this panel sits closer to the one above it.
		constraints.insets = new Insets(0, 10, 5, 10); /* top left bottom right */
		layout.setConstraints(titledPanel,constraints);
		panel.add(titledPanel);
		
		//=====options panel==========================================
		TitledPanel titledPanel1 = new TitledPanel(strings[59]);
		titledPanel1.setLayout(new GridLayout(3, 0));
		this.optionOneBox=new LocalizedCheckBox(strings[37],strings[48]);
		titledPanel1.add(this.optionOneBox);
		this.optionTwoBox=new LocalizedCheckBox(strings[3],this.settings.getBoolean(strings[23],true));
		titledPanel1.add(this.optionTwoBox);
		this.optionThreeBox=new LocalizedCheckBox(strings[34],this.settings.getBoolean(strings[26],false));
		// Inverted load: with no stored value the default true gives an unchecked box.
		this.optionFourBox=new LocalizedCheckBox(strings[7], !this.settings.getBoolean(strings[55],true));
		// With lock mode 0, option three is shown, and option four too when the local array is
		// non-null; any other mode shows only option four. Option three is built either way and
		// save still writes its state.
		if(Settings.getLockMode() == 0){
			titledPanel1.add(this.optionThreeBox);
			if(settings != null){
				titledPanel1.add(this.optionFourBox);
			}
		}else{
			titledPanel1.add(this.optionFourBox);
		}
		//===========This panel in first column of the next row==========================
		row++;
		Insets inset1=new Insets(10, 10, 5, 5); /* top left bottom right */
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Vertical fill with zero weightx keeps this first column at its preferred width, leaving
		// extra width to the panel placed in column 1.
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = inset1;
		layout.setConstraints(titledPanel1,constraints);
		panel.add(titledPanel1);
		
		//=======Second panel of the options row==========================================================
		TitledPanel titledPanel2 = new TitledPanel(strings[43]);
		titledPanel2.setLayout(new GridLayout(2, 0));
		this.logLevelBox=new LocalizedCheckBox(strings[40],strings[15]);
		titledPanel2.add(this.logLevelBox);
		this.logFileBox=new LocalizedCheckBox(strings[14],this.settings.getBoolean(strings[65]));
		titledPanel2.add(this.logFileBox);
		//========== This panel in NEXT column of SAME row==========
		constraints.anchor = GridBagConstraints.NORTHWEST;
		// Column 1 of the same row; with REMAINDER and weightx 0.1 it takes the rest of the row's
		// width.
		constraints.gridx = 1;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(10, 5, 5, 10); /* top left bottom right */
		layout.setConstraints(titledPanel2,constraints);
		panel.add(titledPanel2);
		
		// Empty label used only as filler in the last row.
		LocalizedLabel glue = new LocalizedLabel();
		//========== Filler in the last row==========
		row++;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.weightx = 0.0;
		// The only nonzero weighty on the page, so this filler takes all spare height and the
		// panels above stay packed at the top.
		constraints.weighty = 0.1; /* eat any extra vertical space */
		constraints.insets = new Insets(0,0,0,0);
		layout.setConstraints(glue,constraints);
		panel.add(glue);

		
		add(panel, strings[62]);
		//=====================options panels end=========================

	}
	
	
	//==========================================================================
	/**
	 * Validate the settings associated with this page
	 *
	 * @return <code>true</code> if the settings are valid; <code>false</code> if not
	 */
	@Override
    public boolean validateInput() {
		// A blank path is only an error when the "use default" box is off. The default directory
		// is checked before the cache directory, so only the first problem is reported and
		// focused, and false is returned at once.
		if(!useDefaultDirBox.isSelected() && StringUtil.isBlank(defaultDirField.getText())){
			// The dialog's message and title are read from the settings object using table entries
			// as keys.
			Dialogs.reportError(MainWindow.windowOf(OptionsPanel5.this),null,this.settings.getString(strings[16]),this.settings.getString(strings[12]));
			defaultDirField.requestFocus();
			return false;
		}
		if(!useDefaultCacheDirBox.isSelected() && StringUtil.isBlank(cacheDirField.getText())){
			Dialogs.reportError(MainWindow.windowOf(OptionsPanel5.this),null,this.settings.getString(strings[19]),this.settings.getString(strings[63]));
			cacheDirField.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Return the title of this settings page
	 *
	 * @return The title of this settings page
	 */
	@Override
    public String getHelpTopic() {
		// Returns the fixed table entry 2; no state of the page affects it.
		return strings[2];
	}
	
	/**
	 * Validate the values of this page and store them in the settings
	 * @return true if save succeeded
	 */
	@Override
    public boolean save() {
		// Local array used only by the null test in the not-ready branch below.
		Settings[] settings = AppContext.getSettingsArray();
		String lafName = null;
		
		//Do not save if validation fails
		if(!validateInput()){
			return(false);
		}
		// Mirrors the constructor's isReady split: the radio selection is stored only when the
		// radio row was shown.
		if(!this.settings.isReady()){
			lafName = null;
			for (int index=0; index<this.lookAndFeelInfos.length; index++){
				// The ButtonGroup allows one selected button, so the first match is the only one;
				// if none is selected lafName stays null and null is passed to setString.
				if (this.lookAndFeelButtons[index].isSelected()){
					lafName = this.lookAndFeelInfos[index].getClassName();
					break;
				}
			}
			this.settings.setString(strings[0],lafName);
			if(settings != null){
				this.settings.setBoolean(strings[21], this.systemLookAndFeelBox.isSelected());
			}
		}else{
			this.settings.setBoolean(strings[21], this.systemLookAndFeelBox.isSelected());
		}
		this.settings.setBoolean(strings[66],statusBarCheckBox.isSelected());
		this.settings.setBoolean(strings[51],startupCheckBox.isSelected());
		//save logic for changing default directory
		this.settings.setBoolean(strings[31],this.useDefaultDirBox.isSelected());
		// The field text is stored even when the default box is checked, so a typed path survives
		// switching the default back off.
		this.settings.setString(strings[1],this.defaultDirField.getText());
		//save logic for changing default cache directory
		this.settings.setBoolean(strings[44],this.useDefaultCacheDirBox.isSelected());
		this.settings.setString(strings[39],this.cacheDirField.getText());
		//save logic for primary and secondary options
		this.settings.setBoolean(strings[47],this.secondaryCheckBox.isSelected());
		this.settings.setBoolean(strings[52],this.primaryCheckBox.isSelected());
		//save logic for optionBoxes
		this.settings.setBoolean(strings[4],this.optionOneBox.isSelected());
		this.settings.setBoolean(strings[36],this.optionTwoBox.isSelected());
		this.settings.setBoolean(strings[53],optionThreeBox.isSelected());
		// Negated to undo the inverted display set up in the constructor: a stored true shows
		// unchecked, and saving an unchecked box writes !false = true.
		this.settings.setBoolean(strings[33],!optionFourBox.isSelected());
		//save logic for the remaining option boxes
		this.settings.setBoolean(strings[32],logLevelBox.isSelected());
		this.settings.setBoolean(strings[41],logFileBox.isSelected());

		return true;
	}

	
	/**
	 * Invoked when an action occurs
	 */
	@Override
    public void actionPerformed(ActionEvent ae) {
	    // Both browse buttons and every radio button report here; a radio button matches neither
	    // branch below, so selecting one changes nothing until save.
	    Component c = (Component) ae.getSource();
		Settings[] settings = AppContext.getSettingsArray();
	    if (c == this.defaultDirBrowseButton) {
		    // The chooser opens from the window that contains this page, with its title taken from
		    // settings and its start folder from Settings.getDefaultDirectory().
		    FileChooser chooser=new FileChooser(SwingUtilities.getWindowAncestor(this),this.settings.getString(strings[17]),Settings.getDefaultDirectory());
		    chooser.setDialogKind(5);
		    chooser.setDialogType(1);
		    chooser.showDialog();
		    // The field is changed only on a non-null selection, so it keeps its text otherwise.
		    if (chooser.getSelectedPath() != null) {
		    	this.defaultDirField.setText(chooser.getSelectedPath());
		    }
		    // Returns early when the local array is null; otherwise control falls to the cache
		    // check, which cannot match because the source is the default-directory button.
		    if(settings==null)
		    	return;
		}
	    if (c == this.cacheDirBrowseButton) {
		    FileChooser chooser=new FileChooser(SwingUtilities.getWindowAncestor(this),this.settings.getString(strings[45]),Settings.getDefaultDirectory());
		    chooser.setDialogKind(5);
		    chooser.setDialogType(1);
		    chooser.showDialog();
		    if (chooser.getSelectedPath() != null) {
		    	this.cacheDirField.setText(chooser.getSelectedPath());
		    }
		    
		}
	}
	
	/**
	 * Invoked when item state changes
	 */
	@Override
    public void itemStateChanged(ItemEvent ie) {
		// Local array whose null state decides whether the handler returns right after disabling
		// or goes on to the lines that enable again.
		Settings[] settings=AppContext.getSettingsArray();
		Component c = (Component)ie.getSource();
		if(c==this.useDefaultDirBox){
			// Checking the box disables the field and its button; with a null local array the
			// handler returns here, otherwise it carries on to the enabling lines.
			if(this.useDefaultDirBox.isSelected()){
				this.defaultDirField.setEnabled(false);
				this.defaultDirBrowseButton.setEnabled(false);
				if(settings==null)
						return;
			}
			// Reached when the box is unchecked, or when it is checked and the local array is
			// non-null.
			this.defaultDirField.setEnabled(true);
			this.defaultDirBrowseButton.setEnabled(true);
			if(settings==null)
					return;
		}
		if(c==this.useDefaultCacheDirBox){
			// Same rule as the default directory box, applied to the cache field and its browse
			// button.
			if(this.useDefaultCacheDirBox.isSelected()){
				this.cacheDirField.setEnabled(false);
				this.cacheDirBrowseButton.setEnabled(false);
				if(settings==null)
					return;
			}
			this.cacheDirField.setEnabled(true);
			this.cacheDirBrowseButton.setEnabled(true);
	}
	}

	
	//========================================================
	// Static Variables
	//========================================================
	private static final String[] strings;

	static {
		// Holds 69 entries, filled in order from block 0 and then block 1.
		String[] decoded = new String[69];
		int count = 0;
		// two encoded blocks of length-prefixed entries, each with its own key
		String[] blocks = { "", "" };
		// Length of the first entry of each block; each later entry's length is the char stored
		// just after the previous entry.
		char[] firstLengths = { '\u0013', '\f' };
		// Per-block key that is combined by XOR with the position mask for every char of that
		// block.
		int[] keys = { 81, 122 };
		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			int length = encoded.length();
			char entryLength = firstLengths[block];
			// Starts at -1 so the pos++ at the top of the loop lands on index 0 for the first
			// entry and, on later passes, steps past the length char.
			int pos = -1;
			while (true) {
				pos++;
				// Worked trace for block 0: the first length is 19, so chars 0 to 18 form the
				// entry; pos then becomes 19, the length char is read there, and the next pass
				// starts at 20.
				char[] chars = encoded.substring(pos, pos + entryLength).toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask cycles with the char's position in the entry, every 7 chars; for
					// example index 9 gives 9 % 7 = 2 and so mask 104.
					switch (index % 7) {
					case 0:
						mask = 63;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 104;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 59;
						break;
					}
					chars[index] = (char) (chars[index] ^ (keys[block] ^ mask));
					index++;
				} while (index < chars.length);
				// Interned so that equal entries share one String instance.
				decoded[count++] = new String(chars).intern();
				pos += entryLength;
				// Stops the block once pos reaches or passes the end, so no length char is read
				// beyond the last entry.
				if (pos >= length) {
					break;
				}
				entryLength = encoded.charAt(pos);
			}
		}
		// Assigned only after both blocks are processed, so the final field refers to the fully
		// filled table.
		strings = decoded;
	}
}
