/*
 * Builds a settings page with a count spinner and eight checkboxes grouped into titled panels
 * stacked in a GridBagLayout, and writes their values back to the inherited settings store on
 * save. The constructor seeds the spinner from settings. save runs validateInput first and, only
 * if that passes, stores the spinner as an int and each checkbox as a boolean. Every key, title,
 * layout constraint and the help topic comes from the strings table, which the static initializer
 * fills before any instance exists.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;

public class PreferencesPanel2 extends SettingsPage {
	/**
	 * @see com.cynedor.ui.SettingsPage#save()
	 */
	@Override
	public boolean save() {
		// A failed validation returns before anything is written, so a rejected page leaves every
		// stored setting unchanged.
		if (!validateInput()) {
			return false;
		}
		// The spinner's SpinnerNumberModel is built with Integer bounds 0 to 999, so getValue
		// yields an Integer and the cast holds.
		settings.setInt(strings[7], (Integer) countSpinner.getValue());
		settings.setBoolean(strings[39], firstOption.isSelected());
		settings.setBoolean(strings[17], secondOption.isSelected());
		settings.setBoolean(strings[28], thirdOption.isSelected());
		settings.setBoolean(strings[13], fourthOption.isSelected());
		settings.setBoolean(strings[5], fifthOption.isSelected());
		settings.setBoolean(strings[2], sixthOption.isSelected());
		settings.setBoolean(strings[6], seventhOption.isSelected());
		settings.setBoolean(strings[32], eighthOption.isSelected());
		return true;
	}

	/**
	 * constructor
	 */
	public PreferencesPanel2() {
		super(strings[9], strings[33]);
		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		panel.setLayout(layout);
		// y counts rows and each block increments it before placing its panel, so the five titled
		// panels land at gridy 1 to 5 and the filler label at gridy 6.
		int y = 0;
		{ // spinner row
			TitledPanel spinnerPanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT, 15, 4),
					strings[25]);
			spinnerPanel.add(new LocalizedLabel(strings[12]));
			// Range 0 to 999 with step 1; the initial 0 is replaced on the next lines by the
			// stored value.
			countSpinner = new NumberSpinner(new SpinnerNumberModel(0, 0, 999, 1));
			countSpinner.setGap(ThemeMetrics.getGap());
			countSpinner.setValue(settings.getInt(strings[21]));
			spinnerPanel.add(countSpinner);
			firstOption = new LocalizedCheckBox(strings[41], strings[29]);
			spinnerPanel.add(firstOption);
			y += 1;
			// One GridBagConstraints object is reused for every row, so each block resets all the
			// fields it relies on; setConstraints stores a copy, so later changes do not affect
			// rows already placed.
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 0;
			constraints.gridy = y;
			// REMAINDER makes the panel the last cell in its row, so it spans the full width.
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			// weightx 0.1 with HORIZONTAL fill lets the panel stretch with the page width, while
			// weighty 0 keeps its preferred height.
			constraints.weightx = 0.1;
			constraints.weighty = 0.0f;
			constraints.insets = new Insets(5, 10, 5, 10);
			layout.setConstraints(spinnerPanel, constraints);
			panel.add(spinnerPanel);
		}
		{ // second option
			TitledPanel optionPanel = new TitledPanel(new BorderLayout(), strings[31]);
			optionPanel.add(new LocalizedLabel(strings[30]), strings[26]);
			secondOption = new LocalizedCheckBox(strings[38], strings[37]);
			// The checkbox is wrapped in a left-aligned FlowLayout panel so it keeps its preferred
			// size instead of being stretched by the BorderLayout.
			JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 2));
			checkPanel.add(secondOption);
			optionPanel.add(checkPanel, strings[14]);
			y += 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 0;
			constraints.gridy = y;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 0.1;
			constraints.weighty = 0.0f;
			constraints.insets = new Insets(5, 10, 5, 10);
			layout.setConstraints(optionPanel, constraints);
			panel.add(optionPanel);
		}
		{ // third option
			TitledPanel optionPanel = new TitledPanel(new BorderLayout(),
					  strings[35]);
			optionPanel.add(new LocalizedLabel(strings[36]), strings[34]);
			thirdOption = new LocalizedCheckBox(strings[10], strings[18]);
			JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 2));
			checkPanel.add(thirdOption);
			optionPanel.add(checkPanel, strings[15]);
			y += 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 0;
			constraints.gridy = y;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 0.1;
			constraints.weighty = 0.0f;
			constraints.insets = new Insets(5, 10, 5, 10);
			layout.setConstraints(optionPanel, constraints);
			panel.add(optionPanel);
		}
		{ // fourth option
			TitledPanel optionPanel = new TitledPanel(new BorderLayout(), strings[24]);
			optionPanel.add(new LocalizedLabel(strings[19]), strings[34]);
			fourthOption = new LocalizedCheckBox(strings[0], strings[3]);
			JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 2));
			checkPanel.add(fourthOption);
			optionPanel.add(checkPanel, strings[15]);
			y += 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 0;
			constraints.gridy = y;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 0.1;
			constraints.weighty = 0.0f;
			constraints.insets = new Insets(5, 10, 5, 10);
			layout.setConstraints(optionPanel, constraints);
			panel.add(optionPanel);
		}
		{ // grid of four options
			// GridLayout(2, 2) fills row by row: the fifth and sixth options on top, the seventh
			// and eighth below.
			TitledPanel gridPanel = new TitledPanel(new GridLayout(2, 2), strings[16]);

			fifthOption = new LocalizedCheckBox(strings[4], strings[1]);
			gridPanel.add(fifthOption);
			sixthOption = new LocalizedCheckBox(strings[23], strings[8]);
			gridPanel.add(sixthOption);
			seventhOption = new LocalizedCheckBox(strings[22], strings[20]);
			gridPanel.add(seventhOption);

			eighthOption = new LocalizedCheckBox(strings[27], strings[11]);
			gridPanel.add(eighthOption);
			y += 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 0;
			constraints.gridy = y;
			// Unlike the other rows, gridwidth is 1 rather than REMAINDER, so this panel occupies
			// only column 0 of its row.
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 0.1;
			constraints.weighty = 0.0f;
			constraints.insets = new Insets(5, 10, 5, 10);
			layout.setConstraints(gridPanel, constraints);
			panel.add(gridPanel);
		}
		{ // fill to size page
			// An empty label whose weighty is the only nonzero vertical weight absorbs all extra
			// height, pushing the panels above it to the top of the page.
			LocalizedLabel label = new LocalizedLabel();
			y += 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridx = 0;
			constraints.gridy = y;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.gridheight = 1;
			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.weightx = 0.0f;
			constraints.weighty = 0.1;
			constraints.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(label, constraints);
			panel.add(label);
		}
		add(panel, strings[42]);
	}

	/**
	 * @return static tab name
	 */
	@Override
	public String getHelpTopic() {
		// Returns a fixed table entry, the same for every instance.
		return strings[40];
	}

	// static ui elements
	private NumberSpinner countSpinner;
	/**
	 * These fields are created in the constructor and read by save, so save relies on the
	 * constructor having built them.
	 */
	private LocalizedCheckBox firstOption;
	private LocalizedCheckBox secondOption;
	private LocalizedCheckBox thirdOption;
	private LocalizedCheckBox fourthOption;
	private LocalizedCheckBox fifthOption;
	private LocalizedCheckBox sixthOption;
	private LocalizedCheckBox seventhOption;
	private LocalizedCheckBox eighthOption;

	/**
	 * Filled once by the static block below, shared by all instances, and indexed 0 to 42 by the
	 * code above.
	 */
	private static final String[] strings;

	static {
		// two packed parts of length-prefixed chunks, each chunk xor-encoded
		// with a rotating seven-value key; the parts use different bases
		String[] decoded = new String[43];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 16;
		// Each chunk after the first is preceded by one char holding its length: after a chunk,
		// position lands on that char, chunkLength is read from it, and the position++ at the top
		// of the loop steps past it. The first chunk of each part has a fixed length of 16, which
		// is why position starts at -1.
		int position = -1;
		int base = 30;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 69;
					break;
				case 4:
					key = 101;
					break;
				case 5:
					key = 36;
					break;
				default:
					key = 37;
					break;
				}
				// Each char is XORed with base combined with the rotating key for its position, so
				// identical chunk chars yield different text in the two parts.
				chars[index] = (char) (chars[index] ^ (base ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// When the current part is used up, the first time switches to the second part with
			// base 14; the second time ends the loop.
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				lastPart = true;
				packed = "";
				packedLength = packed.length();
				chunkLength = 16;
				position = -1;
				base = 14;
			}
		}
		// The field is assigned only after both parts are processed, so no partly filled table is
		// ever visible through it.
		strings = decoded;
	}
}
