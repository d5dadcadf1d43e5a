/*
 * Builds a settings page of four titled sections stacked one per row in a GridBagLayout: a number
 * spinner, a pair of mutually exclusive radio buttons, and two single-checkbox sections, followed
 * by an empty label that takes up leftover height. The constructor seeds the spinner from the
 * inherited settings object, and save validates and then writes the spinner, radio and checkbox
 * states back. Every label, layout constraint, help topic and settings key comes by index from the
 * static string table, which is filled before any instance is built.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;

public class GeneralOptionsPanel2 extends SettingsPage
{
	/**
	 * Limited by its model to 0 through 999 in steps of 1; save reads its value back as an
	 * Integer.
	 */
	private final NumberSpinner countSpinner;
	private final RadioButton enabledRadio;
	private final RadioButton disabledRadio;
	private final LocalizedCheckBox firstCheckBox;
	private final LocalizedCheckBox secondCheckBox;

	/**
	 * Holds 28 entries, filled once by the static block below and only read afterwards.
	 */
	private static final String strings[];
	// decodes the two encoded blocks of the string table
	static
	{
		final String decoded[] = new String[28];
		int count = 0;
		String data = "";
		int length = data.length();
		// Length of the first entry; after each entry the next char of the block gives the length
		// of the entry that follows it.
		char chunk = '\u0010';
		int pos = -1;
		final int key = 89;
		boolean lastBlock = false;
		while( true )
		{
			// Skips the length char just read; e.g. a first entry of 16 chars spans 0..15, its
			// successor's length sits at 16, and that entry starts at 17.
			pos++;
			final char chars[] = data.substring( pos, pos + chunk ).toCharArray();
			int k = 0;
			do
			{
				final int mask;
				// The mask repeats every 7 chars and is XORed with the fixed key, so applying the
				// same XOR again restores the input.
				switch( k % 7 )
				{
				case 0: mask = 125; break;
				case 1: mask = 38; break;
				case 2: mask = 97; break;
				case 3: mask = 30; break;
				case 4: mask = 57; break;
				case 5: mask = 114; break;
				default: mask = 118; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			}
			while( k < chars.length );
			// Interning lets equal entries share one instance.
			decoded[count++] = new String( chars ).intern();
			if( (pos += chunk) < length )
			{
				chunk = data.charAt( pos );
				continue;
			}
			// The first exhausted block loads the second and sets the flag; exhausting the second
			// ends the loop.
			if( lastBlock ) break;
			data = "";
			length = data.length();
			chunk = '\u0010';
			pos = -1;
			lastBlock = true;
		}
		strings = decoded;
	}
	public GeneralOptionsPanel2()
	{
		super( strings[4], strings[3] );
		/*
		 * ############ animals5 ############
		 */
		final JPanel animals5 = new JPanel();
		int c = 0;
		int animals3 = 0;
		final GridBagLayout animals6 = new GridBagLayout();
		// One constraints object serves every child; each block below resets all of its fields
		// before setConstraints, which stores its own copy, so nothing leaks between rows.
		final GridBagConstraints barnyard = new GridBagConstraints();
		animals5.setLayout( animals6 );
		/*
		 * ############ ducks ############
		 */
		TitledPanel ducks = new TitledPanel( new FlowLayout(FlowLayout.LEFT,15,4), strings[21] );
		ducks.add( new LocalizedLabel(strings[22]) );
		this.countSpinner = new NumberSpinner( new SpinnerNumberModel( 0, 0, 999, 1 ) );
		this.countSpinner.setGap(ThemeMetrics.getGap());
		// The spinner starts from the value held in the inherited settings object.
		this.countSpinner.setValue( this.settings.getInt( strings[14] ) );
		ducks.add( this.countSpinner );
		barnyard.anchor = GridBagConstraints.NORTHWEST;
		barnyard.gridx = animals3;
		barnyard.gridy = c;
		// REMAINDER gives each section a full row; the rows run 0 to 3 as c is incremented.
		barnyard.gridwidth = GridBagConstraints.REMAINDER;
		barnyard.gridheight = 1;
		barnyard.fill = GridBagConstraints.HORIZONTAL;
		barnyard.weightx = 0.1;
		barnyard.weighty = 0.0;
		barnyard.insets = new Insets( 5, 10, 5, 10 );
		animals6.setConstraints( ducks, barnyard );
		animals5.add( ducks );
		/*
		 * ############ swans ############
		 */
		final TitledPanel swans = new TitledPanel( new BorderLayout(), strings[18] );
		swans.add( new LocalizedLabel(strings[5]), strings[6] );
		final ButtonGroup geese = new ButtonGroup();
		this.enabledRadio = new RadioButton( strings[8], strings[17]);
		geese.add( this.enabledRadio );
		// Starts as the opposite of the enabled button, and the shared ButtonGroup then keeps at
		// most one of the two selected.
		this.disabledRadio = new RadioButton( strings[16], !this.enabledRadio.isSelected() );
		geese.add( this.disabledRadio );
		final JPanel chickens = new JPanel( new FlowLayout( FlowLayout.LEFT, 15, 2 ) );
		chickens.add( this.enabledRadio );
		chickens.add( this.disabledRadio );
		swans.add( chickens, strings[11] );
		c++;
		animals3 = 0;
		barnyard.anchor = GridBagConstraints.NORTHWEST;
		barnyard.gridx = animals3;
		barnyard.gridy = c;
		barnyard.gridwidth = GridBagConstraints.REMAINDER;
		barnyard.gridheight = 1;
		barnyard.fill = GridBagConstraints.HORIZONTAL;
		barnyard.weightx = 0.1;
		barnyard.weighty = 0.0;
		barnyard.insets = new Insets( 5, 10, 5, 10 );
		animals6.setConstraints( swans, barnyard );
		animals5.add( swans );
		/*
		 * ############ horses ############
		 */
		final TitledPanel horses = new TitledPanel( new BorderLayout(), strings[26] );
		horses.add( new LocalizedLabel(strings[25]), strings[2] );
		this.firstCheckBox = new LocalizedCheckBox( strings[7], strings[15] );
		final JPanel goats = new JPanel( new FlowLayout( FlowLayout.LEFT, 15, 2 ) );
		goats.add( this.firstCheckBox );
		horses.add( goats, strings[1] );
		c++;
		animals3 = 0;
		barnyard.anchor = GridBagConstraints.NORTHWEST;
		barnyard.gridx = animals3;
		barnyard.gridy = c;
		barnyard.gridwidth = GridBagConstraints.REMAINDER;
		barnyard.gridheight = 1;
		barnyard.fill = GridBagConstraints.HORIZONTAL;
		barnyard.weightx = 0.1;
		barnyard.weighty = 0.0;
		barnyard.insets = new Insets( 5, 10, 5, 10 );
		animals6.setConstraints( horses, barnyard );
		animals5.add( horses );
		/*
		 * ############ Goats ############
		 */
		final TitledPanel goatsPanel = new TitledPanel( new BorderLayout(), strings[0] );
		goatsPanel.add( new LocalizedLabel(strings[12]), strings[2] );
		this.secondCheckBox = new LocalizedCheckBox( strings[20], strings[9] );
		final JPanel cows = new JPanel( new FlowLayout( FlowLayout.LEFT, 15, 2 ) );
		cows.add( this.secondCheckBox );
		goatsPanel.add( cows, strings[1] );
		c++;
		animals3 = 0;
		barnyard.anchor = GridBagConstraints.NORTHWEST;
		barnyard.gridx = animals3;
		barnyard.gridy = c;
		barnyard.gridwidth = GridBagConstraints.REMAINDER;
		barnyard.gridheight = 1;
		barnyard.fill = GridBagConstraints.HORIZONTAL;
		barnyard.weightx = 0.1;
		barnyard.weighty = 0.0;
		barnyard.insets = new Insets( 5, 10, 5, 10 );
		animals6.setConstraints( goatsPanel, barnyard );
		animals5.add( goatsPanel );
		/*
		 * ############ animalsfiller ############
		 */
		final LocalizedLabel pigs = new LocalizedLabel();
		// The filler goes in row 4.
		c++;
		animals3 = 0;
		barnyard.anchor = GridBagConstraints.NORTHWEST;
		barnyard.gridx = animals3;
		barnyard.gridy = c;
		barnyard.gridwidth = GridBagConstraints.REMAINDER;
		barnyard.gridheight = 1;
		barnyard.fill = GridBagConstraints.VERTICAL;
		barnyard.weightx = 0.0;
		// This is the only nonzero weighty in the grid, so the filler absorbs spare height and
		// keeps the sections packed at the top.
		barnyard.weighty = 0.1;
		barnyard.insets = new Insets( 0, 0, 0, 0 );
		animals6.setConstraints( pigs, barnyard );
		animals5.add( pigs );
		/*
		 * ############ this ############
		 */
		this.add( animals5, strings[19] );
	}
	@Override
	public String getHelpTopic()
	{
		return GeneralOptionsPanel2.strings[24];
	}
	@Override
	public boolean save()
	{
		// Returns before any write, so a failed check leaves the settings untouched by this call.
		if( !validateInput() ) return (false);
		// A model built from int arguments holds Integer values, so this cast matches what the
		// spinner returns.
		this.settings.setInt( GeneralOptionsPanel2.strings[10], (Integer)this.countSpinner.getValue() );
		// Only the enabled button is stored; the disabled state is its negation.
		this.settings.setBoolean( GeneralOptionsPanel2.strings[23], this.enabledRadio.isSelected() );
		this.settings.setBoolean( GeneralOptionsPanel2.strings[13], this.firstCheckBox.isSelected() );
		this.settings.setBoolean( GeneralOptionsPanel2.strings[27], this.secondCheckBox.isSelected() );
		return (true);
	}
}
