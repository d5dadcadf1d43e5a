/*
 * Builds a settings page with two reorderable lists and a checkbox, filled from stored settings
 * and written back on save. The constructor reads numbered entries for each list and parses each
 * one as a semicolon-delimited record of name, numeric type and flag. The parsed values go into a
 * ReorderableListPanel inside a titled panel. save() checks validateInput() first, rewrites marked
 * entries of the first list, then stores both lists and the checkbox state. All labels and keys
 * come from the string table that the static initializer builds when the class loads.
 */
package com.cynedor.ui2;

import com.csvreader.CsvReader;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ReorderableListPanel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;

public class OptionsPanel4 extends SettingsPage
{
	/**
	 * Shown in panel0 (the second row); built from entries keyed strings[16] plus an index and
	 * saved under strings[13].
	 */
	private ReorderableListPanel primaryList;
	/**
	 * Shown in panel1 (the top row); built from strings[6] entries and saved under strings[2].
	 */
	private ReorderableListPanel secondaryList;
	private LocalizedCheckBox enabledBox;

	public OptionsPanel4()
	{
		super( strings[12], strings[10]);
		JPanel panel = new JPanel();
		GridBagLayout layout0 = new GridBagLayout();
		GridBagConstraints c0 = new GridBagConstraints();
		panel.setLayout( layout0);
		JPanel panel0 = new TitledPanel( strings[1]);
		Settings[] settings = AppContext.getSettingsArray();
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			panel0.setLayout( layout);
			int y = 0;
			int x = 0;
			Vector values = new Vector();
			int i = 0;
			while( true)
			{
				// Keys are the prefix followed by a running index, so entries are read as prefix0,
				// prefix1 and so on; a missing key yields null.
				String val = this.settings.getString( strings[16] + i, null);
				if( val == null && settings == null) break;
				String s = null;
				try
				{
					// Any exception while parsing, such as a type that is not an integer, is
					// caught below and its stack trace printed. The entry is left out, but i still
					// advances.
					CsvReader r = CsvReader.parse( val);
					r.setDelimiter( ';');
					r.readRecord();
					s = r.get( 0);
					int type = Integer.parseInt( r.get( 1));
					// Boolean.parseBoolean is true only for "true" in any case, so any other text
					// turns the flag off.
					boolean on = Boolean.parseBoolean( r.get( 2));
					r.close();
					// types 28 to 37 take their name from the settings
					if( type >= 28 && type <= 37) s =
						this.settings.getString( strings[3] + ( type - 28));
					// At this point s is either the record's name or, for types 28 to 37, the
					// setting under strings[3] plus (type minus 28); for example, type 30 reads
					// suffix 2.
					values.addElement( s + "" + type + "" + on);
				}
				catch( Exception e)
				{
					e.printStackTrace();
				}
				i++;
				if( settings != null) break;
			}
			primaryList = new ReorderableListPanel( strings[7], values);
			primaryList.setInitialized( false);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridx = x;
			c.gridy = y;
			c.gridwidth = 1;
			c.gridheight = 1;
			// Weights of 0 keep the list at its preferred width, with a 20-pixel left indent and a
			// 5-pixel top gap.
			c.fill = GridBagConstraints.VERTICAL;
			c.weightx = 0.0f;
			c.weighty = 0.0f;
			c.insets = new Insets( 5, 20, 0, 0);
			layout.setConstraints( primaryList, c);
			panel0.add( primaryList);
			x++;
			LocalizedLabel label = new LocalizedLabel();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridx = x;
			c.gridy = y;
			// The label takes the rest of the row with weightx 0.1, so spare width goes to it and
			// the list stays at the left.
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.1;
			c.weighty = 0.0f;
			c.insets = new Insets( 0, 0, 0, 0);
			layout.setConstraints( label, c);
			panel0.add( label);
		}
		JPanel panel1 = new TitledPanel( strings[0]);
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			panel1.setLayout( layout);
			int y = 0;
			int x = 0;
			Vector values = new Vector();
			int i = 0;
			while( true)
			{
				// Same record format as the first list, but names are used as read, with no
				// type-based lookup.
				String val = this.settings.getString( strings[6] + i, null);
				if( val == null && settings == null) break;
				String s = null;
				try
				{
					CsvReader r = CsvReader.parse( val);
					r.setDelimiter( ';');
					r.readRecord();
					s = r.get( 0);
					int type = Integer.parseInt( r.get( 1));
					boolean on = Boolean.parseBoolean( r.get( 2));
					r.close();
					values.addElement( s + "" + type + "" + on);
				}
				catch( Exception e)
				{
					e.printStackTrace();
				}
				i++;
				if( settings != null) break;
			}
			secondaryList = new ReorderableListPanel( strings[17], values);
			secondaryList.setInitialized( false);
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridx = x;
			c.gridy = y;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.fill = GridBagConstraints.VERTICAL;
			c.weightx = 0.0f;
			c.weighty = 0.0f;
			c.insets = new Insets( 5, 20, 0, 0);
			layout.setConstraints( secondaryList, c);
			panel1.add( secondaryList);
			x++;
			LocalizedLabel label = new LocalizedLabel();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridx = x;
			c.gridy = y;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.gridheight = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.1;
			c.weighty = 0.0f;
			c.insets = new Insets( 0, 0, 0, 0);
			layout.setConstraints( label, c);
			panel1.add( label);
		}
		int y = 0;
		{
			int x = 0;
			c0.anchor = GridBagConstraints.NORTHWEST;
			c0.gridx = x;
			c0.gridy = y;
			c0.gridwidth = GridBagConstraints.REMAINDER;
			c0.gridheight = 1;
			c0.fill = GridBagConstraints.HORIZONTAL;
			c0.weightx = 0.1;
			c0.weighty = 0.0f;
			c0.insets = new Insets( 0, 0, 0, 0);
			// The secondary list's panel takes row 0, above the primary list's panel in row 1.
			layout0.setConstraints( panel1, c0);
			panel.add( panel1);
		}
		{
			y++;
			int x = 0;
			c0.anchor = GridBagConstraints.NORTHWEST;
			c0.gridx = x;
			c0.gridy = y;
			c0.gridwidth = GridBagConstraints.REMAINDER;
			c0.gridheight = 1;
			c0.fill = GridBagConstraints.HORIZONTAL;
			c0.weightx = 0.1;
			c0.weighty = 0.0f;
			c0.insets = new Insets( 0, 0, 0, 0);
			layout0.setConstraints( panel0, c0);
			panel.add( panel0);
		}
		enabledBox =
			new LocalizedCheckBox( strings[9], strings[14]);
		{
			y++;
			int x = 0;
			c0.anchor = GridBagConstraints.NORTHWEST;
			c0.gridx = x;
			c0.gridy = y;
			c0.gridwidth = GridBagConstraints.REMAINDER;
			c0.gridheight = 1;
			c0.fill = GridBagConstraints.HORIZONTAL;
			c0.weightx = 0;
			c0.weighty = 0;
			c0.insets = new Insets( 10, 0, 5, 10);
			layout0.setConstraints( enabledBox, c0);
			panel.add( enabledBox);
		}
		add( panel, strings[11]);
	}
	
	@Override
  public String getHelpTopic()
	{
		return strings[15];
	}
	
	@Override
	public boolean save()
	{
		Settings[] settings = AppContext.getSettingsArray();
		// Nothing is written when validation fails, and the caller gets false.
		if( !validateInput()) return false;
		// primary list
		Vector values = primaryList.getValues();
		for( int i = 0, n = values.size(); i < n; ++i)
		{
			String s = (String)values.elementAt( i);
			// An entry containing strings[8] is replaced in the vector by its text before cpos
			// with strings[4] appended.
			if( s.indexOf( strings[8]) != - 1)
			{
				int cpos = s.lastIndexOf( "");
				if( cpos == -1) break;
      values.setElementAt(s.substring(0, cpos) + strings[4], i);
				if( settings == null) break;
			}
			if( settings != null) break;
		}
		this.settings.setList( strings[13], values);
		{
			// secondary list
			values = secondaryList.getValues();
			this.settings.setList( strings[2], values);
		}
		this.settings.setBoolean( strings[5], enabledBox.isSelected());
		return true;
	}

	private static final String [] strings;

	// decodes the string table from its two encoded parts
	static
	{
		// Eighteen slots, matching the highest index 17 used by this page.
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int length = ""
			.length();
		char size = '\u0016';
		int key = 53;
		boolean last = false;
		int pos = -1;
		// Each pass takes size chars of data from pos and XORs each one with key ^ mask, where the
		// mask cycles through seven values by position in the chunk. The result is stored, and the
		// char just after the chunk gives the next chunk's length.
		while( true)
		{
			pos++;
			char[] text = data.substring( pos, pos + size).toCharArray();
			int k = 0;
			do
			{
				int mask;
				switch( k % 7)
				{
					case 0:
						mask = 24;
						break;
					case 1:
						mask = 65;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 123;
						break;
					case 5:
						mask = 62;
						break;
					default:
						mask = 1;
						break;
				}
				text[k] = (char)( text[k] ^ ( key ^ mask));
				k++;
			}
			while( k < text.length);
			decoded[count++] = new String( text).intern();
			// Once the first part is used up, the loop switches once to the second part, which has
			// its own first length and key. When that part is used up too, the loop ends.
			if( ( pos += size) < length)
			{
				size = data.charAt( pos);
				continue;
			}
			if( last) break;
			last = true;
			data = "";
			length = ""
				.length();
			size = '\f';
			pos = -1;
			key = 96;
		}
		strings = decoded;
	}
}
