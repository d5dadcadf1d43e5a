/*
 * Builds a wizard page that lists text entries in an ItemListPanel and lets the user set the
 * selected entry to one of two radio-button options. The constructor assembles entries from
 * Settings values, sorts them with EntryComparator, places the list above the two buttons and
 * selects the first row. valueChanged matches the buttons to the selected entry and updates ready,
 * actionPerformed rewrites that entry through updateItem, saveItems writes entries back to
 * Settings, and apply records a flag that valueChanged clears. Many branches also depend on
 * whether AppContext.getSettingsArray returns null.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.cynedor.ui.ItemListPanel;
import com.cynedor.ui.RadioButton;

/**
 * Wizard page listing entries, each switched between two options.
 */

class OptionsPage extends BasePanel implements ActionListener, ListSelectionListener
{
	/**
	 * Owning dialog, used for sorting, for readiness and for the controls updated in refresh.
	 */
	final SearchDialog owner;
	private ItemListPanel list;

	private RadioButton primaryOption;
	private RadioButton secondaryOption;
	/**
	 * The same Vector instance is handed to ItemListPanel and returned by getItems.
	 */
	private Vector items;

	public OptionsPage(SearchDialog owner)
	{
		super(Settings.getInstance().getString(strings[22]),
				Settings.getInstance().getString(strings[7]));
		this.owner = owner;

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gridbag_constraints = new GridBagConstraints();

		// When guards is non-null, both branches of each value/no-value pair below add an entry,
		// and the locale loop stops after one pass.
		Settings guards[] = AppContext.getSettingsArray();

		JPanel panel = new JPanel(gridbag);

		int row = 0, col = 0;
		this.items = new Vector();
		// the program offers the language of its texts (Settings.getLanguage)
		String locales[] = { Settings.getInstance().getLanguage() };
		for (int index=0; index<locales.length; index++)
		{
			String locale = locales[index];

			String lang = Settings.getInstance().getString(strings[19] + locale);
			// A blank language name is only logged, and the entry is still built with it.
			if (StringUtil.isBlank(lang))
			{

				AppLog.rootLog.debug(strings[6] + locale);
			}

			// The strings[23] locale is always skipped, while strings[27] is skipped only when
			// guards is null.
			if (!locale.equals(strings[23]))
			if (!locale.equals(strings[27]) || guards != null)
			{
				String value = Settings.getInstance().getString(strings[10] + locale);
				// An entry ends in strings[25] when a value is stored and in strings[1] when none
				// is.
				if (value != null)
				{
					items.addElement(lang + "" + locale + ""
							+ value + "" + strings[25]);
				}
				if (value == null || guards != null)
					items.addElement(lang + "" + locale + ""
							+ "" + "" + strings[1]);
			}
			if (guards != null)
				break;
		}

		// This block adds at least one entry in every case, so items is never empty.
		String fallback = Settings.getInstance().getString(strings[34]);
		if (fallback != null)
		{
			items.addElement(Settings.getInstance().getString(strings[32])
					+ "" + strings[21] + ""
					+ fallback + "" + strings[5]);
		}
		if (fallback == null || guards != null)
			items.addElement(Settings.getInstance().getString(strings[30])
					+ "" + strings[11] + ""
					+ "" + "" + strings[24]);

		// The extra entry pair is added only when the language equals strings[4], ignoring case.
		if (Settings.getInstance().getLanguage().equalsIgnoreCase(strings[4]))
		{
			String dbversion = Settings.getInstance().getString(strings[12]);
			if (dbversion != null)
			{
				items.addElement(Settings.getInstance().getString(strings[13])
						+ "" + strings[29] + ""
						+ dbversion + "" + strings[5]);
			}
			if (dbversion == null || guards != null)
				items.addElement(Settings.getInstance().getString(strings[17])
						+ "" + strings[16] + ""
						+ "" + "" + strings[24]);
		}

		// Sorting happens before the panel is built, so list indexes match items indexes from here
		// on.
		Collections.sort(items, new EntryComparator(owner));

		list = new ItemListPanel(null, items);
		list.addSelectionListener(this);

		gridbag_constraints.anchor = GridBagConstraints.NORTHWEST;
		gridbag_constraints.gridx = col++;
		gridbag_constraints.gridy = row;
		// The list spans both button columns and takes all extra space through its weights.
		gridbag_constraints.gridwidth = 2;
		gridbag_constraints.gridheight = 1;
		gridbag_constraints.fill = GridBagConstraints.BOTH;
		gridbag_constraints.insets = new Insets(10, 10, 0, 0);
		gridbag_constraints.weightx = 0.1;
		gridbag_constraints.weighty = 0.1;
		gridbag.setConstraints(list, gridbag_constraints);
		panel.add(list);
		row++;

		col = 0;
		// The ButtonGroup keeps at most one of the two options selected.
		ButtonGroup bgroup = new ButtonGroup();

		primaryOption = new RadioButton(strings[14], false);
		primaryOption.addActionListener(this);
		bgroup.add(primaryOption);
		gridbag_constraints.anchor = GridBagConstraints.NORTHWEST;
		gridbag_constraints.gridx = col++;
		gridbag_constraints.gridy = row;
		gridbag_constraints.gridwidth = 1;
		gridbag_constraints.gridheight = 1;
		gridbag_constraints.fill = GridBagConstraints.NONE;
		gridbag_constraints.insets = new Insets(3, 10, 0, 0);
		gridbag_constraints.weightx = 0;
		gridbag_constraints.weighty = 0;
		gridbag.setConstraints(primaryOption, gridbag_constraints);
		panel.add(primaryOption);

		secondaryOption = new RadioButton(strings[18], false);
		secondaryOption.addActionListener(this);
		bgroup.add(secondaryOption);
		gridbag_constraints.anchor = GridBagConstraints.NORTHWEST;
		gridbag_constraints.gridx = col++;
		gridbag_constraints.gridy = row;
		gridbag_constraints.gridwidth = 1;
		gridbag_constraints.gridheight = 1;
		gridbag_constraints.fill = GridBagConstraints.NONE;
		gridbag_constraints.insets = new Insets(3, 10, 0, 0);
		gridbag_constraints.weightx = 0;
		gridbag_constraints.weighty = 0;
		gridbag.setConstraints(secondaryOption, gridbag_constraints);
		panel.add(secondaryOption);

		add(panel, strings[33]);

		getSettings().put(strings[20], strings[0]);

		// Row 0 always exists because of the fallback entry added above.
		list.setSelectedIndex(0);
	}

	@Override
	public void refresh()
	{
		Settings guards[] = AppContext.getSettingsArray();
		// Updates the owner's controls before recomputing ready; with guards non-null, ready ends
		// true even when nothing is marked.
		SearchDialog.getControls(owner).update();
		if (list.countMarked() == 0)
		{
			ready = false;
			if (guards == null)
				return;
		}
		ready = true;
	}

	@Override
	public boolean apply(boolean go)
	{
		Settings guards[] = AppContext.getSettingsArray();
		// The unboxing cast throws NullPointerException when the key is missing and
		// ClassCastException when its value is not an Integer.
		int hasbooks = (Integer)getSettings().get(strings[9]);
		// The value 4 stores strings[2] under strings[3], and any other value stores strings[15];
		// with guards set, 4 ends with strings[15] as well. It always returns true.
		if (hasbooks == 4)
		{
			getSettings().put(strings[3], strings[2]);
			if (guards == null)
				return true;
		}
		getSettings().put(strings[3], strings[15]);
		return true;
	}

	@Override
	public String getTitle()
	{
		return strings[8];
	}

	@Override
	public boolean isReady()
	{
		return owner.isReady();
	}

	public Vector getItems()
	{
		return items;
	}

	public void saveItems()
	{
		Settings guards[] = AppContext.getSettingsArray();
		int count = items.size();
		for (int index = 0; index < count; index++)
		{
			String config = (String)items.elementAt(index);
			config = config.substring(config.indexOf("") + 1);
			int pos = config.indexOf("");
			String path = config.substring(0, pos);
			// Entries ending in strings[31] store the slice that stops 5 characters before the end
			// under strings[26] + path, and others remove that key; with guards set both run, and
			// only the first entry is handled.
			if (config.endsWith(strings[31]))
			{
				String value = config.substring(pos + 1, config.length() - 5);
				Settings.getInstance().setString(strings[26] + path, value);
			}
			if (!config.endsWith(strings[31]) || guards != null)
			{
				Settings.getInstance().remove(strings[26] + path);
			}
			if (guards != null)
				break;
		}
	}

	/**
	 * Rebuilds the entry at index with the segment read as path replaced by value; an invalid
	 * index makes elementAt throw ArrayIndexOutOfBoundsException.
	 */
	public void updateItem(int index, String value)
	{
		String config = (String)items.elementAt(index);
		int pos = config.indexOf("");
		String lang = config.substring(0, pos);
		config = config.substring(pos + 1);
		pos = config.indexOf("");
		String data = config.substring(0, pos);
		config = config.substring(pos + 1);
		pos = config.indexOf("");
		String path = config.substring(0, pos);
		config = config.substring(pos + 1);

		config = lang + "" + data + "" + value + "" + config;
		items.setElementAt(config, index);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		Component component = (Component)event.getSource();
		Settings guards[] = AppContext.getSettingsArray();
		if (component==primaryOption)
		{
			// With no selection the index is -1, which elementAt inside updateItem rejects.
			updateItem(list.getSelectedIndex(), "");
			if (guards == null)
				return;
		}

		// The source is compared by identity, so at most one updateItem call matches a given
		// event.
		if (component == secondaryOption)
			updateItem(list.getSelectedIndex(), "");
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		Settings guards[] = AppContext.getSettingsArray();
		int selection = list.getSelectedIndex();
		if (selection != -1)
		{
			String config = (String)items.elementAt(selection);
			// An entry containing strings[28] selects the primary option and any other entry
			// selects the secondary; with no selection, primary is selected. With guards set, the
			// last setSelected call leaves primary selected.
			if (config.indexOf(strings[28]) != -1)
			{
				primaryOption.setSelected(true);
				if (guards != null)
					secondaryOption.setSelected(true);
			} else
				secondaryOption.setSelected(true);

			if (guards != null)
				primaryOption.setSelected(true);
		} else
			primaryOption.setSelected(true);

		if (list.countMarked() == 0)
		{
			ready = false;
			if (guards != null)
				ready = true;
		} else
		{
			ready = true;
		}
		// Clears the flag that apply stores, so a selection change discards it until apply runs
		// again.
		getSettings().remove(strings[3]);
	}

	private static final String strings[];

	// Decodes the obfuscated string table: two packed parts, each entry prefixed by its length.
	static
	{
		// Thirty-five slots, filled by the same two-part scheme as in DetailsPage but with keys 37
		// and 123 and different masks.
		String decoded[] = new String[35];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 6;
		int position = -1;
		int key = 37;
		boolean lastPart = false;
		for (;;)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
					{
						mask = 86;
						break;
					}
					case 1:
					{
						mask = 106;
						break;
					}
					case 2:
					{
						mask = 10;
						break;
					}
					case 3:
					{
						mask = 113;
						break;
					}
					case 4:
					{
						mask = 9;
						break;
					}
					case 5:
					{
						mask = 18;
						break;
					}
					default:
					{
						mask = 26;
					}
				}
				// Each character is XORed with key ^ mask, where the mask is chosen by index
				// modulo 7.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				// The character after each entry gives the next entry's length, and the
				// pre-increment skips it.
				chunkLength = data.charAt(position);
				continue;
			}
			// The loop ends after the second part; after the first part, it restarts with chunk
			// length 6 and key 123.
			if (lastPart)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 6;
			position = -1;
			key = 123;
			lastPart = true;
		}
		strings = decoded;
	}

}
