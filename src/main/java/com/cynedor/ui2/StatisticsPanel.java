/*
 * A statistics page that shows four numbers from the owner's model: total, shown count, maximum
 * and minimum. Its GridBagLayout grid is built in refresh(), not in the constructor, so the value
 * labels and button exist only after the first refresh. A report type from the settings map
 * decides whether the second and third rows are shown. The button opens the log directory through
 * AppLog. apply() saves the dialog's size to Settings. As in the sibling page, labels and keys
 * come from a string table filled by the static initializer.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/************************************************************************************************
* Page that shows the values of the owner's model
************************************************************************************************/
class StatisticsPanel extends BasePanel implements ActionListener {

	private LocalizedLabel firstValue;
	private LocalizedLabel secondValue;
	private LocalizedLabel thirdValue;
	private LocalizedLabel fourthValue;
	private ActionButton actionButton;
	
	final OptionsDialog owner;
	private static final String[] strings;
	/**
	 * Only the owner is stored here; every component field stays null until refresh() runs.
	 */
	public StatisticsPanel (OptionsDialog owner) {
		super(Settings.getInstance().getString(strings[2]),Settings.getInstance().getString(strings[4]));
		this.owner = owner;
	}
	
	@Override
	public void refresh () {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		JPanel panel = new JPanel(gridbag);
		// The cast throws if the entry is missing or is not an Integer.
		final int report = ((Integer)getSettings().get(strings[12])).intValue();
		// the second and third rows are only shown for these report types
		boolean underway = report == 8 || report == 10  || report == 7;
		// With an underway report, rows are 0, 1, 2, then the fourth value at 3, the button at 4
		// and the filler at 5; otherwise row stays 0 through the hidden blocks, so those go at 1,
		// 2 and 3.
		int row = 0;
		{
			int col = 0;
			LocalizedLabel cLabel = new LocalizedLabel(strings[7]);
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			// The top inset of 50 pushes the first row down from the panel's edge; later rows use
			// 5.
			gc.insets = new Insets(50,0,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			gridbag.setConstraints(cLabel, gc); panel.add(cLabel);
			col++;
			firstValue = new LocalizedLabel();
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(50, 50,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			gridbag.setConstraints(firstValue, gc);panel.add(firstValue);
		}
		if (underway)
			row++;
		{
			int col = 0;
			LocalizedLabel pLabel = new LocalizedLabel(strings[3]);
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(5,0,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			if (underway)
				{	gridbag.setConstraints(pLabel, gc); panel.add(pLabel); }
			col++;
			// The value label is always created even when it is not added, so the setText calls at
			// the end never hit a null field.
			secondValue = new LocalizedLabel();
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(5,50,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			if (underway)
				{ gridbag.setConstraints(secondValue, gc);panel.add(secondValue);}
		}
		if (underway)
			row++;
		{
			int col = 0;
			LocalizedLabel pTime = new LocalizedLabel(strings[13]);
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(5,0,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			if (underway)
				{ gridbag.setConstraints(pTime, gc);panel.add(pTime); }
			col++;
			thirdValue = new LocalizedLabel();
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(5, 50,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			if (underway)
				{ gridbag.setConstraints(thirdValue, gc);panel.add(thirdValue); }
		}
		{
			row++;
			int col = 0;
			LocalizedLabel tLabel = new LocalizedLabel(strings[8]);
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(5,0,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			gridbag.setConstraints(tLabel, gc); panel.add(tLabel);
			col++;
			fourthValue = new LocalizedLabel();
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			gc.gridwidth = 1; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(5, 50,0,10);
			gc.weightx = 0.0; gc.weighty = 0.0;
			gridbag.setConstraints(fourthValue, gc);panel.add(fourthValue);
		}
		{
			row++;
			int col = 0;
			actionButton = new ActionButton( Settings.getInstance().getString(strings[6]));
			actionButton.addActionListener(this);
			gc.anchor = GridBagConstraints.CENTER; gc.gridx = col; gc.gridy = row;
			// A width of 2 lets the button span both columns, and CENTER places it in the middle
			// of that span.
			gc.gridwidth = 2; gc.gridheight = 1; gc.fill = GridBagConstraints.NONE;
			gc.insets = new Insets(20,0,0,0);
			gc.weightx = 0.0; gc.weighty = 0.0;
			gridbag.setConstraints(actionButton, gc); panel.add(actionButton);
		}
		{
			row++;
			int col = 0;
			LocalizedLabel aLabel = new LocalizedLabel();// filler
			gc.anchor = GridBagConstraints.NORTHWEST; gc.gridx = col; gc.gridy = row;
			// REMAINDER height with vertical fill and the only nonzero weighty gives all extra
			// height to this empty label, which keeps the real rows at the top.
			gc.gridwidth = 1; gc.gridheight = GridBagConstraints.REMAINDER; gc.fill = GridBagConstraints.VERTICAL;
			gc.insets = new Insets(5,0,0,10);
			gc.weightx = 0.0; gc.weighty = 0.1;
			gridbag.setConstraints(aLabel, gc);panel.add(aLabel);
		}
		add(strings[10],panel);
		// Concatenating with "" turns each numeric result into its decimal text.
		firstValue.setText("" + owner.model.getTotal());
		secondValue.setText("" + Controller.countShown(owner.model));
		thirdValue.setText("" + owner.model.getMax());
		fourthValue.setText("" + owner.model.getMin());
		getSettings().put((String)strings[0],"");
	}
    @Override
    public String getTitle()
        { 
            // Modes 1 to 3 each pick their own title, and any other mode falls back to strings[5].
            switch (AppContext.getMode())  {
                case 1 : return strings[14];
                case 2 : return strings[11];
                case 3 : return strings[1]; }
			{  return strings[5]; }
	}
	
    @Override
    public boolean apply(boolean forward) {
        // The key is a fixed table entry, so each apply overwrites the same stored size; returning
        // true never blocks the dialog.
        Settings.getInstance().setDimension((String)strings[9],owner.getSize());
		return true;
    }
	
	@Override
	public void actionPerformed (ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		// Only the page's own button reacts, and any other source is ignored.
		if ((Component)source == actionButton )
			AppLog.openLogDirectory();
	}
	// decodes the length-prefixed string table, the second block with another key
	static {
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 7;
		int pos = -1;
		int key = 96;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				// As in the sibling page, each character is XORed with key ^ mask, with seven
				// masks cycling by position. The first block starts with a piece length of 7 and
				// key 96, and the second block with 16 and key 20.
				switch (n % 7) {
					case 0: mask = 121; break;
					case 1: mask = 11; break;
					case 2: mask = 66; break;
					case 3: mask = 81; break;
					case 4: mask = 79; break;
					case 5: mask = 76; break;
					default: mask = 40; break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			partLength = 16;
			pos = -1;
			key = 20;
			lastBlock = true;
		}
		strings = decoded;
	}
}
