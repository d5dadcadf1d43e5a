/*
 * A preferences page that, on construction, presets three exclusive mode radio buttons, one
 * checkbox, three exclusive size radio buttons and five field checkboxes from settings. It stacks
 * them one per row in a GridBagLayout panel. save validates the page, writes the selections back
 * as booleans and an int, then calls super.save. The mode choice is stored as two booleans, which
 * save encodes and the constructor decodes. Keys, labels and titles come from a static string
 * table filled when the class loads.
 */
package com.cynedor.ui2;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.TitledPanel;
import com.cynedor.util.Settings;

public class PreferencesPanel3 extends RecordStore {
	private RadioButton modeFirst, modeSecond, modeThird;
	private LocalizedCheckBox checkOption;
	private RadioButton sizeSmall, sizeMedium, sizeLarge;
	private LocalizedCheckBox fieldFifth, fieldFirst, fieldSecond, fieldThird, fieldFourth;

	@Override
	public String getHelpTopic() {
		// Help topic key taken from the string table.
		return strings[29];
	}

	public PreferencesPanel3() {
		super(strings[7], strings[11]);

		JPanel optionsPanel = new JPanel();
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints gB = new GridBagConstraints();
		optionsPanel.setLayout(layout);

		TitledPanel modePanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT), strings[23]);
		ButtonGroup modeGroup = new ButtonGroup();
		// Preselected when the strings[27] and strings[1] booleans are both true; each defaults to
		// true when absent.
		modeFirst = new RadioButton(strings[16], settings.getBoolean(strings[27], true)
				&& settings.getBoolean(strings[1], true));
		modeGroup.add(modeFirst);
		modePanel.add(modeFirst);
		// Preselected when strings[24] is true and strings[5] is false; with both keys absent the
		// defaults are true and true, so this stays unselected.
		modeSecond = new RadioButton(strings[6], settings.getBoolean(strings[24], true)
				&& !settings.getBoolean(strings[5], true));
		modeGroup.add(modeSecond);
		modePanel.add(modeSecond);
		// The mirror of the second button: strings[24] false and strings[5] true.
		modeThird = new RadioButton(strings[30], !settings.getBoolean(strings[24], true)
				&& settings.getBoolean(strings[5], true));
		modeGroup.add(modeThird);
		modePanel.add(modeThird);

		checkOption = new LocalizedCheckBox(strings[34], strings[18]);
		TitledPanel sizePanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT), strings[32]);

		ButtonGroup group = new ButtonGroup();
		// Defaults to 2, which preselects the medium button. A stored value outside 1 to 3, such
		// as 5, leaves all three size buttons unselected.
		int size = settings.getInt(strings[15], 2);
		sizeSmall = new RadioButton(strings[13], size == 1);
		group.add(sizeSmall);
		sizePanel.add(sizeSmall);
		sizeMedium = new RadioButton(strings[10], size == 2);
		group.add(sizeMedium);
		sizePanel.add(sizeMedium);
		sizeLarge = new RadioButton(strings[8], size == 3);
		group.add(sizeLarge);
		sizePanel.add(sizeLarge);

		fieldFirst = new LocalizedCheckBox(strings[3], strings[14]);
		fieldSecond = new LocalizedCheckBox(strings[28], strings[35]);
		fieldThird = new LocalizedCheckBox(strings[20], strings[4]);
		fieldFourth = new LocalizedCheckBox(strings[9], strings[19]);
		fieldFifth = new LocalizedCheckBox(strings[17], strings[25]);

		// Row counter. Each block below resets every constraint field before use, so no block
		// relies on values left by the previous one except y.
		int y = 0;

		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		// The first three rows get a top inset of 10; the five field checkboxes use 0, so they sit
		// closer together.
		gB.insets = new Insets(10, 10, 5, 10);
		layout.setConstraints(modePanel, gB);
		optionsPanel.add(modePanel);

		y++;
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		gB.insets = new Insets(10, 10, 5, 10);
		layout.setConstraints(checkOption, gB);
		optionsPanel.add(checkOption);

		y++;
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		gB.insets = new Insets(10, 10, 5, 10);
		layout.setConstraints(sizePanel, gB);
		optionsPanel.add(sizePanel);

		y++;
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		gB.insets = new Insets(10, 10, 5, 10);
		layout.setConstraints(fieldFirst, gB);
		optionsPanel.add(fieldFirst);

		y++;
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		gB.insets = new Insets(0, 10, 5, 10);
		layout.setConstraints(fieldSecond, gB);
		optionsPanel.add(fieldSecond);

		y++;
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		gB.insets = new Insets(0, 10, 5, 10);
		layout.setConstraints(fieldThird, gB);
		optionsPanel.add(fieldThird);

		y++;
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		gB.insets = new Insets(0, 10, 5, 10);
		layout.setConstraints(fieldFourth, gB);
		optionsPanel.add(fieldFourth);

		y++;
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.HORIZONTAL;
		gB.weightx = .1;
		gB.weighty = 0;
		gB.insets = new Insets(0, 10, 5, 10);
		layout.setConstraints(fieldFifth, gB);
		optionsPanel.add(fieldFifth);

		y++;
		// An empty label filling the last row. It is the only component with nonzero weighty, so
		// it absorbs the spare height and keeps the rows pinned to the top.
		LocalizedLabel temp = new LocalizedLabel();
		gB.anchor = GridBagConstraints.NORTHWEST;
		gB.gridx = 0;
		gB.gridy = y;
		gB.gridwidth = GridBagConstraints.REMAINDER;
		gB.gridheight = 1;
		gB.fill = GridBagConstraints.BOTH;
		gB.weightx = 0;
		gB.weighty = .1;
		gB.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(temp, gB);
		optionsPanel.add(temp);

		// The assembled panel is added to this page under constraint strings[12].
		add(optionsPanel, strings[12]);

	}

	@Override
	public boolean save() {
		Settings[] s = AppContext.getSettingsArray();
		// If validation fails, nothing is written and the caller gets false.
		if (!validateInput()) {
			return false;
		}
		// Encodes the mode choice. First gives both flags true, second gives strings[24] true and
		// strings[5] false, third gives strings[24] false and strings[5] true; the constructor's
		// tests for the second and third buttons read these back.
		settings.setBoolean(strings[24], modeFirst.isSelected() || modeSecond.isSelected());
		settings.setBoolean(strings[5], modeFirst.isSelected() || modeThird.isSelected());
		settings.setBoolean(strings[21], checkOption.isSelected());
		// With small selected and a non-null settings array, control continues to the large check.
		// Because large is then unselected, the else branch overwrites the stored 1 with 2. With
		// large selected, 3 is written and then replaced by 2 when the array is non-null.
		sizes: {
			if (sizeSmall.isSelected()) {
				settings.setInt(strings[2], 1);
				if (s == null) {
					break sizes;
				}
			}
			if (sizeLarge.isSelected()) {
				settings.setInt(strings[2], 3);
				if (s != null) {
					settings.setInt(strings[2], 2);
				}
			} else {
				settings.setInt(strings[2], 2);
			}
		}
		// Each field checkbox maps to its own boolean key.
		settings.setBoolean(strings[26], fieldFirst.isSelected());
		settings.setBoolean(strings[0], fieldSecond.isSelected());
		settings.setBoolean(strings[33], fieldThird.isSelected());
		settings.setBoolean(strings[22], fieldFourth.isSelected());
		settings.setBoolean(strings[31], fieldFifth.isSelected());
		// The superclass save runs after this page's writes, its result is not used, and the
		// method then reports success.
		super.save();
		return true;
	}

	private static final String[] strings;

	// Decodes the string table; the second part uses another key.
	static {
		String[] decoded = new String[36];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		int key = 116;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 101;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 96;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 103;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0010';
			position = -1;
			key = 72;
			lastPart = true;
		}
		strings = decoded;
	}
}
