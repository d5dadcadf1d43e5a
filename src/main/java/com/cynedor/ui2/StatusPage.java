/*
 * Builds a status page that shows an icon and a short message taken from the page settings, with
 * an empty label below them as vertical filler. refresh picks the icon from a numeric status and
 * formats the message, or shows a plain localized message when the status flag is false. apply
 * stores the owning dialog's size. Keys and texts come from the table s, built once by the static
 * initializer.
 */
package com.cynedor.ui2;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A page that shows a status icon together with a status message.
 */

class StatusPage extends BasePanel {

	/**
	 * Shows both the status icon and its text, with the text drawn below the icon.
	 */
	private LocalizedLabel iconLabel;
	
	// containing dialog
	final ToolsDialog owner;


	/**
	 * Constructs the status page with its icon label.
	 * 
	 * @param owner the dialog in which this is contained
	 */
	public StatusPage( final ToolsDialog owner) {
		// This reads the static table s, because the local copy is declared after the super call.
		super( Settings.getInstance().getString( s[9]),
				Settings.getInstance().getString( s[13]));

		this.owner = owner;
		final String[] s = StatusPage.s;
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();

		final JPanel panel = new JPanel( layout);
		panel.setBorder( BorderFactory.createEmptyBorder( 25, 10, 10, 5));

		iconLabel = new LocalizedLabel();

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The icon label spans the whole first row with horizontal fill and centered content.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets( 10, 0, 0, 0);
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		layout.setConstraints( iconLabel, constraints);
		panel.add( iconLabel);

		iconLabel.setHorizontalAlignment( SwingConstants.CENTER);
		iconLabel.setVerticalTextPosition( SwingConstants.BOTTOM);
		iconLabel.setHorizontalTextPosition( SwingConstants.CENTER);

		// This empty label takes row 1 with weighty 0.1 and vertical fill, so it absorbs extra
		// height and keeps the icon label at the top.
		final LocalizedLabel label = new LocalizedLabel();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.insets = new Insets( 0, 0, 0, 0);
		constraints.weightx = 0.0;
		constraints.weighty = 0.1;
		layout.setConstraints( label, constraints);
		panel.add( label);

		add( panel, s[1]);

		// Starts this settings entry as an empty string.
		getSettings().put( s[11], ""); //$NON-NLS-1$
	}


	/**
	 * Updates the icon and the text of the status label from the page data.
	 */
	@Override
	public void refresh() {

		AppContext.getCurrent();
		// Precondition: the settings hold a Boolean under s[3] and, when that is true, an Integer
		// under s[7]; a missing entry makes the cast or the unboxing fail.
		if( !((Boolean)getSettings().get( s[3])).booleanValue()) {
			setMessage( s[5]);
			return;
		}
		// Statuses 0, 1 and 2 each select an icon; any other value leaves the label's current icon
		// in place.
		switch( ((Integer)getSettings().get( s[7])).intValue()) {
		case 0:
			iconLabel.setIcon( Settings.getInstance().getIcon( s[2]));
			break;
		case 1:
			iconLabel.setIcon( Settings.getInstance().getIcon( s[6]));
			break;
		case 2:
			iconLabel.setIcon( Settings.getInstance().getIcon( s[8]));
			break;
		default:
			break;
		}
		// The message is formatted with the settings value under s[4] and passed through
		// FontUtil.fitText together with the label.
		iconLabel.setText( FontUtil.fitText( iconLabel, Settings.getInstance().formatMessage( s[12],
				new Object[]{getSettings().get( s[4])})));
	}


	/**
	 * Shows a message in place of the status.
	 */
	private void setMessage( String key) {
		// Clearing the icon leaves only the localized text showing.
		iconLabel.setIcon( null);
		iconLabel.setLocalizedText( key);
	}


	@Override
	public String getTitle() {
		return s[10];

	}


	/**
	 * Saves the size of the dialog.
	 * 
	 * @return true
	 */
	@Override
	public boolean apply(boolean forward) {
		// save width and height
		Settings.getInstance().setDimension( s[0], owner.getSize());

		// The size is saved whether forward is true or false, and the page always reports success.
		return true;
	}

	/**
	 * Positional table of keys and texts, built by the static initializer with the same chunk
	 * scheme as PathPage but with its own keys and masks.
	 */
	private static final String[] s;

	static {
		final String[] decoded = new String[14];
		int count = 0;
		// two encoded blocks; every chunk is followed by the length of the next one
		final String[] blocks = { "", "" };
		final char[] firstLengths = { '\017', '\r' };
		final int[] keys = { 61, 42 };
		for( int block = 0; block < blocks.length; block++) {
			final String data = blocks[ block];
			char length = firstLengths[ block];
			int pos = 0;
			while( true) {
				final char[] chars = data.substring( pos, pos + length).toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask repeats every seven positions; block 1 at index 0 XORs with 42 ^ 81
					// = 123.
					switch( index % 7) {
					case 0:
						mask = 81;
						break;

					case 1:
						mask = 73;
						break;

					case 2:
						mask = 21;
						break;

					case 3:
						mask = 50;
						break;

					case 4:
						mask = 106;
						break;

					case 5:
						mask = 116;
						break;

					default:
						mask = 39;
						break;
					}
					chars[ index] = (char)(chars[ index] ^ (keys[ block] ^ mask));
					index++;
				} while( index < chars.length);
				decoded[ count++] = new String( chars).intern();
				pos += length;
				if( pos >= data.length())
					break;
				length = data.charAt( pos);
				pos++;
			}
		}
		s = decoded;
	}
}
