/*
 * Builds a display-only settings page: a label beside a non-editable text field that shows the
 * current database name followed by a suffix from the string table. The constructor passes two
 * looked-up strings to BasePanel, lays the pair out in a GridBag row, and marks the page
 * unmodified and ready. refresh only asks the owner's controls to update, and apply copies the
 * field text into the shared settings store when notify is true.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

class ProfileInfoPage extends BasePanel {
	protected ContextTextField valueField;
	final OptionsDialog2 owner;
	/**
	 * Filled once by the static initializer; every key and text this page uses is an index into
	 * this table.
	 */
	private static final String[] STRINGS;

	// Decodes the text table used by this page
	static {
		// The table has room for ten entries; each loop pass turns one chunk of characters into
		// one interned entry.
		String[] decoded= new String[ 10];
		int count= 0;
		String data= "";
		int dataLength= data.length();
		int partLength= 6;
		int pos= -1;
		int key= 31;
		boolean lastData= false;
		while( true) {
			pos++;
			// A chunk begins one past pos, so the length character that precedes it is skipped.
			char[] chars= data.substring( pos, pos + partLength).toCharArray();
			int index= 0;
			do {
				int mask;
				switch( index % 7) {
				case 0:
					mask= 116;
					break;
				case 1:
					mask= 97;
					break;
				case 2:
					mask= 104;
					break;
				case 3:
					mask= 17;
					break;
				case 4:
					mask= 9;
					break;
				case 5:
					mask= 63;
					break;
				default:
					mask= 42;
					break;
				}
				// The character is XORed with key ^ mask, where the mask cycles through seven
				// values by position, so index 7 reuses the mask of index 0.
				chars[ index]= ( char) ( chars[ index] ^ ( key ^ mask));
				index++;
			} while( index < chars.length);
			decoded[ count++]= new String( chars).intern();
			pos+= partLength;
			if( pos < dataLength) {
				// The character right after a chunk is read as a number and gives the next chunk's
				// length.
				partLength= data.charAt( pos);
			} else if( lastData) {
				break;
			} else {
				// When the first block is used up, a second block is read with key 29 and a first
				// chunk length of 6; after that block the loop ends.
				data= "";
				dataLength= data.length();
				partLength= 6;
				pos= -1;
				key= 29;
				lastData= true;
			}
		}
		STRINGS= decoded;
	}

	public ProfileInfoPage(OptionsDialog2 owner) {
		// Both BasePanel arguments are looked up in Settings by keys from the table.
		super( Settings.getInstance().getString( STRINGS[5]), Settings.getInstance().getString( STRINGS[7]));
this.owner= owner;
		GridBagLayout gridBag= new GridBagLayout();
	    GridBagConstraints c= new GridBagConstraints();
	    
	    JPanel propertiesPanel= new JPanel( gridBag);
	    
	    LocalizedLabel label= new LocalizedLabel( STRINGS[2]);
		c.anchor= GridBagConstraints.WEST;
		c.gridx= 0;
		c.gridy= 0;
		c.fill= GridBagConstraints.NONE;
		c.gridwidth= 1;
		c.gridheight= 1;
		c.insets= new Insets( 0, 10, 0, 10);  // top, left, bottom, right
		c.weightx= 0.0;
		c.weighty= 0.0;
		gridBag.setConstraints( label, c);
		propertiesPanel.add( label);
		
		valueField= new ContextTextField( 20);
		

		valueField.setEditable(false);
		// The text is fixed here; refresh does not reload it, so a later database change is not
		// shown.
		valueField.setText(AppContext.getDatabase().getName() +  STRINGS[3]);
		
		
		c.anchor= GridBagConstraints.WEST;
		c.gridx= 1;
		c.gridy= 0;
		c.fill= GridBagConstraints.HORIZONTAL;
		c.gridwidth= 1;
		c.gridheight= 1;
		c.insets= new Insets( 0, 10, 0, 0);  // top, left, bottom, right
		c.weightx= 0.1;
		c.weighty= 0.0;
		gridBag.setConstraints( valueField, c);
		propertiesPanel.add( valueField);

		// Wrap this panel in an outer panel
		JPanel panel= new JPanel( new BorderLayout());
		panel.add( propertiesPanel, STRINGS[8]); 
		add(panel, STRINGS[0]);
		// The flags are set after all components exist, so the page starts unmodified and ready.
		modified=false;
		ready= true;
		getSettings().put( STRINGS[1], STRINGS[9]);
	}
	
	@Override
	public void refresh() {
	
		OptionsDialog2.getControls(owner).update();
	}

	@Override
	public String getTitle() {
		return STRINGS[4];
	}

	@Override
	public boolean apply(boolean notify) {
		// With notify false nothing is stored, but true is still returned, so the caller sees
		// success either way.
		if (notify == false) {
			return true;
		}
		getSettings().put(STRINGS[6],valueField.getText());
		return true;
	}
}
