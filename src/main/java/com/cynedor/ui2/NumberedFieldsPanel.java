package com.cynedor.ui2;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.ValidatedComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class NumberedFieldsPanel extends SettingsPage
{
	private final LocalizedCheckBox[] checkBoxes;
	private final ContextTextField[] textFields;
	private final ValidatedComboBox[] comboBoxes;
	protected int count;

	private static final String strings[];
	// decodes the two encoded blocks of the string table; the second block uses another key
	static
	{
		final String decoded[] = new String[17];
		int index = 0;
		String data = "";
		int length = data.length();
		char chunk = '\u0010';
		int pos = -1;
		int key = 26;
		boolean lastBlock = false;
		while( true )
		{
			pos++;
			final char chars[] = data.substring( pos, pos + chunk ).toCharArray();
			int k = 0;
			do
			{
				final int mask;
				switch( k % 7 )
				{
				case 0: mask = 112; break;
				case 1: mask = 5; break;
				case 2: mask = 33; break;
				case 3: mask = 127; break;
				case 4: mask = 50; break;
				case 5: mask = 66; break;
				default: mask = 23; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			}
			while( k < chars.length );
			decoded[index++] = new String( chars ).intern();
			if( (pos += chunk) < length )
			{
				chunk = data.charAt( pos );
				continue;
			}
			if( lastBlock ) break;
			data = "";
			length = data.length();
			chunk = '\u000e';
			pos = -1;
			key = 1;
			lastBlock = true;
		}
		strings = decoded;
	}
	public NumberedFieldsPanel( int count )
	{
		super( strings[0], strings[16] );
		this.count = count; // must be initialized for later use by save.
		/*
		 * ############ animals5 ############
		 */
		final JPanel animals5 = new JPanel();
		int barnyard = 0;
		int c = 0;
		final GridBagLayout animals6 = new GridBagLayout();
		final GridBagConstraints animals3 = new GridBagConstraints();
		animals5.setLayout( animals6 );
		/*
		 * ############ namecolumn ############
		 */
		final LocalizedLabel namecolumn = new LocalizedLabel( strings[2], SwingConstants.LEFT );
		animals3.anchor = GridBagConstraints.NORTHWEST;
		animals3.gridx = barnyard;
		animals3.gridy = c;
		animals3.gridwidth = 1;
		animals3.gridheight = 1;
		animals3.fill = GridBagConstraints.NONE;
		animals3.weightx = 0.0;
		animals3.insets = new Insets( 0, 5, 3, 5 );
		animals6.setConstraints( namecolumn, animals3 );
		animals5.add( namecolumn );
		/*
		 * ############ activecolumn ############
		 */
		barnyard++;
		final LocalizedLabel activecolumn = new LocalizedLabel( strings[7], SwingConstants.LEFT );
		animals3.anchor = GridBagConstraints.NORTHWEST;
		animals3.gridx = barnyard;
		animals3.gridy = c;
		animals3.gridwidth = 1;
		animals3.gridheight = 1;
		animals3.fill = GridBagConstraints.NONE;
		animals3.weightx = 0.0;
		animals3.insets = new Insets( 0, 10, 3, 5 );
		animals6.setConstraints( activecolumn, animals3 );
		animals5.add( activecolumn );
		/*
		 * ############ fillercolumn ############
		 */
		barnyard++;
		final LocalizedLabel fillercolumn = new LocalizedLabel( strings[8], SwingConstants.CENTER );
		animals3.anchor = GridBagConstraints.NORTHWEST;
		animals3.gridx = barnyard;
		animals3.gridy = c;
		animals3.gridwidth = 1;
		animals3.gridheight = 1;
		animals3.fill = GridBagConstraints.HORIZONTAL;
		animals3.weightx = 0.1;
		animals3.insets = new Insets( 0, 5, 3, 5 );
		animals6.setConstraints( fillercolumn, animals3 );
		animals5.add( fillercolumn );
		/*
		 * ############ sortcolumn ############
		 */
		barnyard++;
		final LocalizedLabel sortcolumn = new LocalizedLabel( strings[3], SwingConstants.CENTER );
		animals3.anchor = GridBagConstraints.NORTHWEST;
		animals3.gridx = barnyard;
		animals3.gridy = c;
		animals3.gridwidth = GridBagConstraints.REMAINDER;
		animals3.gridheight = 1;
		animals3.fill = GridBagConstraints.HORIZONTAL;
		animals3.weightx = 0.1;
		animals3.insets = new Insets( 0, 5, 3, 10 );
		animals6.setConstraints( sortcolumn, animals3 );
		animals5.add( sortcolumn );
		/*
		 * ############ numbers ############
		 */
		final LocalizedLabel numbers[] = new LocalizedLabel[this.count];
		this.checkBoxes = new LocalizedCheckBox[this.count];
		this.textFields = new ContextTextField[this.count];
		this.comboBoxes = new ValidatedComboBox[this.count];
		for( int i = 0; i < this.count; i++ )
		{
			barnyard = 0;
			c++;
			numbers[i] = new LocalizedLabel( this.settings.getString( NumberedFieldsPanel.strings[6] ) + " " + (i + 1) + "" );
			animals3.anchor = GridBagConstraints.NORTHWEST;
			animals3.gridx = barnyard;
			animals3.gridy = c;
			animals3.gridwidth = 1;
			animals3.gridheight = 1;
			animals3.fill = GridBagConstraints.VERTICAL;
			animals3.weightx = 0.0;
			animals3.insets = new Insets( 0, 5, 0, 5 );
			animals6.setConstraints( numbers[i], animals3 );
			animals5.add( numbers[i] );
			barnyard++;
			this.checkBoxes[i] = new LocalizedCheckBox( "", this.settings.getBoolean(NumberedFieldsPanel.strings[10]+i, false) );
			animals3.anchor = GridBagConstraints.NORTHWEST;
			animals3.gridx = barnyard;
			animals3.gridy = c;
			animals3.gridwidth = 1;
			animals3.gridheight = 1;
			animals3.fill = GridBagConstraints.VERTICAL;
			animals3.weightx = 0.0;
			animals3.insets = new Insets( 0, 10, 0, 5 );
			animals6.setConstraints( this.checkBoxes[i], animals3 );
			animals5.add( this.checkBoxes[i] );
			barnyard++;
			this.textFields[i] = new ContextTextField( this.settings.getString(NumberedFieldsPanel.strings[1]+i,""), 20, 32 );
			animals3.anchor = GridBagConstraints.NORTHWEST;
			animals3.gridx = barnyard;
			animals3.gridy = c;
			animals3.gridwidth = 1;
			animals3.gridheight = 1;
			animals3.fill = GridBagConstraints.HORIZONTAL;
			animals3.weightx = 0.1;
			animals3.insets = new Insets( 0, 5, 0, 5 );
			animals6.setConstraints( this.textFields[i], animals3 );
			animals5.add( this.textFields[i] );
			barnyard++;
			this.comboBoxes[i] = new ValidatedComboBox( this.settings.getStringArray(NumberedFieldsPanel.strings[5]) );
			this.comboBoxes[i].setSelectedIndex(this.settings.getInt(NumberedFieldsPanel.strings[4]+i,0));
			animals3.anchor = GridBagConstraints.NORTHWEST;
			animals3.gridx = barnyard;
			animals3.gridy = c;
			animals3.gridwidth = GridBagConstraints.REMAINDER;
			animals3.gridheight = 1;
			animals3.fill = GridBagConstraints.HORIZONTAL;
			animals3.weightx = 0.1;
			animals3.insets = new Insets( 0, 5, 0, 10 );
			animals6.setConstraints( this.comboBoxes[i], animals3 );
			animals5.add( this.comboBoxes[i] );
		}
		/*
		 * ############ animalsfiller ############
		 */
		final LocalizedLabel pigs = new LocalizedLabel();
		c++;
		barnyard = 0;
		animals3.anchor = GridBagConstraints.NORTHWEST;
		animals3.gridx = barnyard;
		animals3.gridy = c;
		animals3.gridwidth = GridBagConstraints.REMAINDER;
		animals3.gridheight = 1;
		animals3.fill = GridBagConstraints.VERTICAL;
		animals3.weightx = 0.0;
		animals3.weighty = 0.1;
		animals3.insets = new Insets( 0, 0, 0, 0 );
		animals6.setConstraints( pigs, animals3 );
		animals5.add( pigs );
		/*
		 * ############ this ############
		 */
		this.add( animals5, NumberedFieldsPanel.strings[12] );
	}
	@Override
	public String getHelpTopic()
	{
		return NumberedFieldsPanel.strings[13];
	}
	@Override
	public boolean save()
	{
		if( !validateInput() ) return (false);
		for( int i = 0; i < this.count; i++ )
		{
			this.settings.setBoolean( NumberedFieldsPanel.strings[11]+i, this.checkBoxes[i].isSelected() );
			if( this.textFields[i].getText().trim().equals( "" ) )
			{
				this.settings.setString( NumberedFieldsPanel.strings[9] + i, NumberedFieldsPanel.strings[14] + (i + 1) );
			}
			else
			{
				this.settings.setString( NumberedFieldsPanel.strings[9] + i, this.textFields[i].getText() );
			}
			this.settings.setInt( NumberedFieldsPanel.strings[15] + i, this.comboBoxes[i].getSelectedIndex() );
		}
		return (true);
	}
}
