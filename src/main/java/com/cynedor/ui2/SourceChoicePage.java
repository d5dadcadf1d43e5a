/*
 * Builds a settings page of four mutually exclusive radio buttons that choose a source, numbered 1
 * to 4. The constructor stacks the buttons in a GridBag column over a filler and picks the initial
 * selection from stored integers. refresh counts records in the database and in the currently
 * selected SearchHost entry, stores those counts on the owner window, puts them in the button
 * labels, and enables only the buttons whose count is above zero. actionPerformed records the
 * clicked choice as an Integer in the settings store, and apply writes follow-up entries based on
 * a stored choice.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RadioButton;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

class SourceChoicePage extends BasePanel implements ActionListener {
	protected RadioButton optionOne;
	protected RadioButton optionTwo;
	protected RadioButton optionThree;
	protected RadioButton optionFour;
	/**
	 * refresh writes three counts into this window's firstCount, secondCount and thirdCount
	 * fields.
	 */
	final MainWindow owner;
	private static final String[] STRINGS;

	// Decodes the text table used by this page
	static {
		// The table is built the same way as in ProfileInfoPage, but it holds twenty entries, uses
		// its own seven masks, a first chunk length of 3, key 6 for the first block, then key 2
		// with a first chunk of 8.
		String[] decoded= new String[ 20];
		int count= 0;
		String data= "";
		int dataLength= data.length();
		int partLength= 3;
		int pos= -1;
		int key= 6;
		boolean lastData= false;
		while( true) {
			pos++;
			char[] chars= data.substring( pos, pos + partLength).toCharArray();
			int index= 0;
			do {
				int mask;
				switch( index % 7) {
				case 0:
					mask= 43;
					break;
				case 1:
					mask= 31;
					break;
				case 2:
					mask= 20;
					break;
				case 3:
					mask= 21;
					break;
				case 4:
					mask= 125;
					break;
				case 5:
					mask= 127;
					break;
				default:
					mask= 96;
					break;
				}
				chars[ index]= ( char) ( chars[ index] ^ ( key ^ mask));
				index++;
			} while( index < chars.length);
			decoded[ count++]= new String( chars).intern();
			pos+= partLength;
			if( pos < dataLength) {
				// The length of the next chunk is taken from the character value that follows the
				// current chunk.
				partLength= data.charAt( pos);
			} else if( lastData) {
				break;
			} else {
				data= "";
				dataLength= data.length();
				// This switches to the second block. lastData makes the loop stop once that block
				// is used up.
				partLength= 8;
				pos= -1;
				key= 2;
				lastData= true;
			}
		}
		STRINGS= decoded;
	}

	public SourceChoicePage(MainWindow owner) {
		super( Settings.getInstance().getString( STRINGS[17]), Settings.getInstance().getString( STRINGS[4]));
		this.owner= owner;
		GridBagLayout gridBag= new GridBagLayout();
		GridBagConstraints c= new GridBagConstraints();
		JPanel panel= new JPanel( gridBag);

		// grid y coordinate, incremented for each radiobutton
		int n= 0;

		ButtonGroup group= new ButtonGroup();
		// optionOne reads its own key with a default of 1, so it starts selected when no value is
		// stored. The other three buttons compare one shared key with 2, 3 and 4.
		optionOne= new RadioButton( Settings.getInstance().getString( STRINGS[13]),
				Settings.getInstance().getInt( STRINGS[2], 1) == 1);
		optionOne.addActionListener( this);
		group.add( optionOne);
		c.anchor= GridBagConstraints.NORTHWEST;
		c.gridx= 0;
		c.gridy= n;
		c.gridwidth= GridBagConstraints.REMAINDER; // last
		c.gridheight= 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		// Only the first row has a top inset of 10, so the whole group is set off from the top
		// edge and the rows below sit close together.
		c.insets= new Insets( 10, 20, 0, 10); // top, left, bottom, right
		c.weightx= 0.1;
		c.weighty= 0.0;
		gridBag.setConstraints( optionOne, c);
		panel.add( optionOne);
		n++;
		Settings localeSettings= Settings.getInstance();
		optionTwo= new RadioButton( localeSettings.getString( STRINGS[19]), Settings.getInstance().getInt( STRINGS[6]) == 2);
		optionTwo.addActionListener( this);
		group.add( optionTwo);
		c.anchor= GridBagConstraints.NORTHWEST;
		c.gridx= 0;
		c.gridy= n;
		c.gridwidth= GridBagConstraints.REMAINDER; // last
		c.gridheight= 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		c.insets= new Insets( 0, 20, 0, 10); // top, left, bottom, right
		c.weightx= 0.1;
		c.weighty= 0.0;
		gridBag.setConstraints( optionTwo, c);
		panel.add( optionTwo);
		n++;
		Settings archiveSettings= Settings.getInstance();
		optionThree= new RadioButton( archiveSettings.getString( STRINGS[1]),
				Settings.getInstance().getInt( STRINGS[6]) == 3);
		optionThree.addActionListener( this);
		group.add( optionThree);
		c.anchor= GridBagConstraints.NORTHWEST;
		c.gridx= 0;
		c.gridy= n;
		c.gridwidth= GridBagConstraints.REMAINDER; // last
		c.gridheight= 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		c.insets= new Insets( 0, 20, 0, 10); // top, left, bottom, right
		c.weightx= 0.1;
		c.weighty= 0.0;
		gridBag.setConstraints( optionThree, c);
		panel.add( optionThree);
		n++;
		Settings userSettings= Settings.getInstance();
		optionFour= new RadioButton( userSettings.getString( STRINGS[14]), Settings.getInstance().getInt( STRINGS[6]) == 4);
		optionFour.addActionListener( this);
		group.add( optionFour);
		
		c.anchor= GridBagConstraints.NORTHWEST;
		c.gridx= 0;
		c.gridy= n;
		c.gridwidth= GridBagConstraints.REMAINDER; // last
		c.gridheight= 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		c.insets= new Insets( 0, 20, 0, 10); // top, left, bottom, right
		c.weightx= 0.1;
		c.weighty= 0.0;
		gridBag.setConstraints( optionFour, c);
		panel.add( optionFour);
		n++;

		// Add a filler to the bottom
		LocalizedLabel filler= new LocalizedLabel();
		c.anchor= GridBagConstraints.NORTHWEST;
		c.gridx= 0;
		c.gridy= n;
		c.gridwidth= GridBagConstraints.REMAINDER; // last
		// The filler takes the remaining rows and all the spare height (weighty 0.1 against 0 for
		// the buttons), which keeps the buttons packed at the top.
		c.gridheight= GridBagConstraints.REMAINDER; // last
		c.fill= GridBagConstraints.BOTH;
		c.insets= new Insets( 0, 0, 0, 0); // top, left, bottom, right
		c.weightx= 0.1;
		c.weighty= 0.1;
		gridBag.setConstraints( filler, c);
		panel.add( filler);

		add( STRINGS[5], panel);
		
		modified = false;
		ready= true;
		
		getSettings().put( STRINGS[12], STRINGS[3]);
	}

	@Override
	public void refresh() {
		MainWindow.getControls(owner).update();
		// Every button is disabled first and re-enabled only when its count is positive. For
		// example, a record count of 0 leaves optionOne and optionFour disabled and ready false.
		optionOne.setEnabled( false);
		optionTwo.setEnabled( false);
		optionThree.setEnabled( false);
		optionFour.setEnabled( false);
		ready=false;
		Object args[]= new Object[ 1];
		owner.firstCount= AppContext.getDatabase().getRecordCount();
		
		args[0]= new Integer( owner.firstCount);
		// The count is the only message argument, so a count of 12 is passed as args[0] = 12.
		optionOne.setText( Settings.getInstance().formatMessage( STRINGS[8], args));
		
		if( owner.firstCount>0) {
			optionOne.setEnabled( true);
			optionFour.setEnabled( true);
			ready=true;
		}
			
		// Update SearchHost data.
		SearchHost search= AppContext.getCurrent().getSelectedEntry();
		// When no entry is selected, optionTwo and optionThree stay disabled, keep their old
		// labels, and the owner's second and third counts keep their earlier values.
		if( search != null) {
			owner.secondCount= search.getRowCount();
			args[0]= new Integer( owner.secondCount);
			optionTwo.setText( Settings.getInstance().formatMessage( STRINGS[9], args));
			if( owner.secondCount>0) {
				optionTwo.setEnabled( true);
			}
			owner.thirdCount= search.getCount();
			args[0]= new Integer( owner.thirdCount);
			optionThree.setText( Settings.getInstance().formatMessage( STRINGS[16], args));
			if( owner.thirdCount>0) {
				optionThree.setEnabled( true);
			}
		}
	}

	@Override
	public boolean apply( boolean notify) {
		Settings settings[] = AppContext.getSettingsArray();
		PropertyStore rootSettings= this.getSettings();
		Integer setting= ( Integer)rootSettings.get( STRINGS[10]);
		// Choice 4 also writes one extra entry. If the settings array is null, the method returns
		// before the constructor's value at STRINGS[12] is replaced with STRINGS[11].
		if( setting.intValue() == 4) {
			getSettings().put( STRINGS[0], STRINGS[15]);
			if( settings == null) {
				return true;
			}
		}
		PropertyStore ps= getSettings();
		ps.put( STRINGS[12], STRINGS[11]);
		return true;
	}

	@Override
	public String getTitle() {
		return STRINGS[18];
	}

	@Override
	public void actionPerformed( ActionEvent e) {
		Settings settings[] = AppContext.getSettingsArray();
		// Any click marks the page ready, even when refresh had cleared the flag because the
		// record count was 0.
		ready= true;
		// Each branch stores its choice number (1 to 4). A null settings array returns early, but
		// otherwise the later tests cannot match the same source either, so each click writes
		// exactly one value.
		if( e.getSource() == optionOne) {
			getSettings().put( STRINGS[7], new Integer( 1));
			if( settings == null) {
				return;
			}
		}
		if( e.getSource() == optionTwo) {
			getSettings().put( STRINGS[7], new Integer( 2));
			if( settings == null) {
				return;
			}
		}
		if( e.getSource() == optionThree) {
			getSettings().put( STRINGS[7], new Integer( 3));
			if( settings == null) {
				return;
			}
		}
		if( e.getSource() == optionFour) {
			getSettings().put( STRINGS[7], new Integer( 4));
		}
	}
}
