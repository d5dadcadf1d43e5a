package com.cynedor.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.cynedor.help.HelpManager;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * OptionDialog is a dialog presenting a message with an icon to the user and letting the user choose one of its
 * buttons. If a setting key is given, the dialog also shows a check box whose selection switches that setting off.
 */

public class OptionDialog extends ButtonDialog implements ActionListener {

    // fields


    private static Settings settings;

    /**
     * title of this dialog
     */
    protected String titleKey;
    /**
     * mode deciding which buttons are shown
     */
    protected int mode;
    /**
     * type of message determining the icon displayed
     */
    protected int iconType;
    /**
     * main message displayed on the dialog
     */
    protected String text;
    /**
     * setting switched off when the check box is selected and the dialog is confirmed.
     */
    protected String fileName;
    /**
     * check box shown when fileName is not blank.
     */
    protected LocalizedCheckBox checkBox ;

    protected int result;

    // additional button created for some modes
    protected ActionButton extraButton;

    /** icon keys, action commands, button texts and the help topic, stored encrypted */
    private static final String[] DIALOG_STRINGS;

    static {
        String[] strings = new String[20];
        int count = unpack("", 4, 45, strings, 0);
        unpack("", 4, 2, strings, count);
        DIALOG_STRINGS = strings;
        settings = Settings.getInstance();
    }


    /**
     * @param parent the main window.
     * @param title the resource key of the title of the dialog.
     * @param fileName the setting switched off by the check box. If blank, no check box is shown.
     * @param mode the mode deciding which buttons are shown.
     * @param iconType the type of icon displayed.
     * @param text the message displayed.
     */
    public OptionDialog(MainWindow parent, String title, String fileName, int mode, int iconType, String text) {
        super(parent, settings.getString(title), true);
        this.mode= mode;
        this.titleKey= title;
        this.iconType= iconType;
        this.text= text;
        this.fileName= fileName;
        result= 4;

        buildLayout();

    }

	/**
	 * Splits a packed string into parts, each part but the first prefixed by its length character, and stores
	 * the decrypted parts into target from start on.
	 * @return the index after the last stored part.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int start) {
		int index = start;
		int length = firstLength;
		int position = 0;
		while (true) {
			target[index++] = decrypt(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Decrypts a string by XOR-ing each character with the key and a value depending on its position.
	 */
	private static String decrypt(String value, int key) {
		char[] chars = value.toCharArray();
		int index = 0;
		do {
			chars[index] ^= (key ^ mask(index));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 39;
			case 1:
				return 122;
			case 2:
				return 53;
			case 3:
				return 67;
			case 4:
				return 89;
			case 5:
				return 39;
			default:
				return 101;
		}
	}
	
	/**
	 * build the dialog and all static components.
	 * 
	 */
	private void buildLayout() {
		GridBagLayout gbag = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();
			
		JPanel panel= new JPanel( gbag);
	
		int row= 0;
		int column= 0;	
	
	
		// get the icon for the icon type from the UIManager defaults
		String iconKey;
		switch (iconType) {
			case 1 :
				iconKey= DIALOG_STRINGS[6];
				break;
			case 2 :
				iconKey= DIALOG_STRINGS[9];
				break;
			case 3 :
				iconKey= DIALOG_STRINGS[5];
				break;
			case 4 :
				iconKey= DIALOG_STRINGS[3];
				break;
			default:
				iconKey= DIALOG_STRINGS[8];
				break;
		}	
		JLabel iconLabel=  new JLabel(UIManager.getDefaults().getIcon(iconKey));
		
		// add iconLabel to layout cell
		con.anchor = GridBagConstraints.NORTHWEST;
		con.gridy = row;
		con.gridx = column;
		con.gridwidth = 1;
		con.gridheight = 1;
		con.fill = GridBagConstraints.NONE;
		con.weighty = 0.0D;
		con.weightx = 0.0D;
		con.insets = new Insets(10, 10, 5, 10);
		gbag.setConstraints(iconLabel, con);
		panel.add(iconLabel,con);

		
		// add text to layout cell
		column++;		
		LocalizedLabel textLabel=  new LocalizedLabel(text);
		con.anchor = GridBagConstraints.NORTHWEST;
		con.gridy = row;
		con.gridx = column;
		con.gridwidth = 0;
		con.gridheight = 1;
		con.fill = GridBagConstraints.BOTH;
		con.weighty = 0.0D;
		con.weightx = 0.1D;
		con.insets = new Insets(10, 10, 5, 10);
		gbag.setConstraints(textLabel, con);
		panel.add(textLabel,con);		

		// checkbox to switch off the setting
		if (!StringUtil.isBlank(fileName)) {
			row++;
			column= 0;		
			checkBox= new LocalizedCheckBox(DIALOG_STRINGS[4]);
			con.anchor = GridBagConstraints.NORTHWEST;
			con.gridy = row;
			con.gridx = column;
			con.gridwidth = 0;	
			con.gridheight = 1;
			con.fill = GridBagConstraints.NONE;
			con.weighty = 0.0D;
			con.weightx = 0.0D;
			con.insets = new Insets(10, 10, 0, 0);
			gbag.setConstraints(checkBox,con);
			panel.add(checkBox, con);
		}
		
		// add layout squasher at bottom to capture extra space
		row++;		
		column= 0;
		LocalizedLabel spaceLabel= new LocalizedLabel();
		con.anchor = GridBagConstraints.NORTHWEST;
		con.gridy = row;
		con.gridx = column;
		con.gridwidth = 0;
		con.gridheight = 0;
		con.fill = GridBagConstraints.VERTICAL;
		con.weighty = 0.2D;
		con.weightx = 0.1D;
		con.insets = new Insets(0, 0, 20, 0);
		gbag.setConstraints(spaceLabel, con);
		panel.add(spaceLabel, con);
		
		
		// add the panel to the dialog
		getContentPane().add(panel,DIALOG_STRINGS[7]);


		okButton.setActionCommand(DIALOG_STRINGS[11]);
		okButton.addActionListener(this);	
		
		helpButton.setActionCommand(DIALOG_STRINGS[13]);
		helpButton.addActionListener(this);		
		
		// adapt buttons to the dialog's mode.
		switch (mode) {
			case 1 :
				okButton.setTextKey(DIALOG_STRINGS[17]);
				helpButton.setTextKey(DIALOG_STRINGS[19]);
				break;
			case 2 :
				okButton.setTextKey(DIALOG_STRINGS[14]);
				extraButton= addButton(DIALOG_STRINGS[10]);
				extraButton.setActionCommand(DIALOG_STRINGS[12]);
				extraButton.addActionListener(this);
				break;
			case 4 :
				helpButton.setVisible(false);
				break;
			default:
				break;
		}
		cancelButton.setActionCommand(DIALOG_STRINGS[16]);
		cancelButton.addActionListener(this);	
		cancelButton.setVisible(false);
			
		this.setMinimumSize(new Dimension (300,100));

	this.pack();
	this.recenter();
	}




	
	/* ==================================================================================== */
	/* ======================================= EVENTS ==================================== */
	/* ==================================================================================== */		
	/**
	 * react to a button click event.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		String actionKey= ae.getActionCommand();
		if (actionKey.equals(DIALOG_STRINGS[15])) {
			result= 3;
			if (!StringUtil.isBlank(fileName)) {
				if (checkBox.isSelected()) {
					settings.setBoolean(fileName,false);
				}
			}
			dispose();
			return;
		}
		if (actionKey.equals(DIALOG_STRINGS[18])) {
			result= 2;
			dispose();
			return;
		}
		if (actionKey.equals(DIALOG_STRINGS[2])) {	
			switch (mode) {
				case 1 :
					result= 2;
					break;
				default:
					result= 4;
					break;
			}
			dispose();
			return;
		}
		if (actionKey.equals(DIALOG_STRINGS[0])) {
			HelpManager.launchViewTopic(this,DIALOG_STRINGS[1]);
		}
	}
	

}
