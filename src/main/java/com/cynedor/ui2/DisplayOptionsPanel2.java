/*
 * Builds a settings page for header and footer flags, up to three sort columns each with an order,
 * six numeric page values and an editable note text. The constructor reads each control's starting
 * value from the inherited settings object, and save() writes the values back. Layout uses one
 * GridBagLayout instance for both the outer panel and a nested grid of spinners, with a single
 * GridBagConstraints that is fully reassigned before each component is placed. actionPerformed
 * handles the two reset buttons and the checkbox that decides whether the note area and its reset
 * button can be edited. Every label text and settings key is an index into the strings table,
 * which is filled once when the class loads.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.TextArea;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class DisplayOptionsPanel2 extends RecordStore implements ActionListener {
	/**
	 * Supplies the column names shown in the sort boxes, and in save() maps a chosen name back to
	 * a column index.
	 */
	private BookCollection model;
	private LocalizedCheckBox headerCheck;
	private LocalizedCheckBox footerCheck;
	private ValidatedComboBox sortColumnBox;
	private ValidatedComboBox sortOrderBox;
	/**
	 * The second and third column boxes list every model column plus one extra entry, all sorted;
	 * save() treats selected index 0 as "no column at this level", so whichever entry sorts first
	 * alphabetically takes that role.
	 */
	private ValidatedComboBox secondColumnBox;
	private ValidatedComboBox secondOrderBox;
	private ValidatedComboBox thirdColumnBox;
	private ValidatedComboBox thirdOrderBox;
	/**
	 * Margin, gutter and spacing spinners, each limited to 0..999 in steps of 1 and seeded from
	 * settings.
	 */
	private NumberSpinner topMarginSpinner;
	private NumberSpinner bottomMarginSpinner;
	private NumberSpinner leftMarginSpinner;
	private NumberSpinner rightMarginSpinner;
	private NumberSpinner gutterSpinner;
	private NumberSpinner lineSpacingSpinner;
	protected ActionButton resetButton;
	private LocalizedCheckBox enableCheck;
	private TextArea noteArea;
	protected ActionButton resetTextButton;

	
	/**
	 * Table of 61 entries that holds every label text and settings key used below, addressed by
	 * index.
	 */
	private static final String[] strings;
	static{
		// Decodes the string table from two packed sections, each a run of length-prefixed chunks.
		final int job[] = new int[]{117,72,16,105,31,76,109};
		final String[] decoded = new String[61];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk of a section has a fixed length of 20; each later chunk's length is the
		// character that follows the chunk before it.
		char chunkLength = '\u0014';
		int pos = -1;
		int key = 18;
		boolean lastSection = false;
		while (true) {
			// pos starts at -1, so the first increment lands on index 0, and later increments step
			// past the length character.
			pos++;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				// Each character is XORed with key ^ job[i % 7]; because XOR undoes itself, the
				// same formula also produces the packed form.
				chars[i] = (char) (chars[i] ^ (key ^ job[i % 7]));
				i++;
			} while (i < chars.length);
			// intern() makes equal entries share one String instance.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// Characters remain in this section, so the next chunk's length is read and the loop
			// goes on.
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// Both sections are done, so the loop ends and the table is published.
			if (lastSection) {
				break;
			}
			// Switches to the second section, which uses key 86, and resets the position and first
			// chunk length as for the first section.
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0014';
			pos = -1;
			key = 86;
			lastSection = true;
		}
		strings = decoded;
	}
		

	/**
	 * Builds every control, sets its starting value from settings, and places it in a grid that
	 * grows row by row; row and col give the current outer cell.
	 */
	public DisplayOptionsPanel2(BookCollection model){
		super(strings[46],null);
		this.model = model;
		Settings oldSettings[] = AppContext.getSettingsArray();
		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		panel.setLayout(layout);
		int row = 0;
		int col = 0;

		headerCheck = new LocalizedCheckBox(strings[36], strings[52]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// A top inset of 5 spaces this row from the component above it; the left insets of 5 used
		// later indent the sort rows.
		constraints.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(headerCheck, constraints);
		panel.add(headerCheck);
		col++;

		footerCheck = new LocalizedCheckBox(strings[47], strings[12]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5, 0, 0, 0);

		layout.setConstraints(footerCheck, constraints);
		panel.add(footerCheck);
		row++;
		col = 0;

		LocalizedLabel label = new LocalizedLabel(strings[55]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		// REMAINDER lets the label span the rest of the row, so later rows start fresh at column
		// 0.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5, 5, 0, 0);

		layout.setConstraints(label, constraints);
		panel.add(label);
		row++;
		col = 0;

		// Names are sorted alphabetically, so box order does not follow model column order;
		// selection below is therefore done by name, not by index.
		String columns[] = this.model.getColumnNames();
		Arrays.sort(columns);
		sortColumnBox = new ValidatedComboBox(columns);
		// The stored value is a column index; getColumnName turns it into the name that appears in
		// the sorted box.
		int columnIndex = settings.getInt(strings[25]);
		String column = this.model.getColumnName(columnIndex);
		sortColumnBox.setSelectedItem(column);

		// The two order choices come from settings, and only the chosen position (0 or 1) is
		// stored.
		String orders[] = new String[]{settings.getString(strings[4]), settings.getString(strings[28])};
		sortOrderBox = new ValidatedComboBox(orders);
		sortOrderBox.setSelectedIndex(settings.getInt(strings[38]));

		// A left-aligned FlowLayout puts the column box and its order box side by side inside one
		// grid cell.
		JPanel subpanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		subpanel.add(sortColumnBox);
		subpanel.add(sortOrderBox);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5, 5, 0, 0);

		layout.setConstraints(subpanel, constraints);
		panel.add(subpanel);
		row++;
		col = 0;

		// Copies the sorted names into an array one slot longer; with 5 columns it has 6 slots,
		// and the spare last slot gets the extra entry before the array is sorted again.
		String columns2[] = StringUtil.copyFirst(columns, columns.length + 1);
		columns2[columns2.length - 1] = strings[29];
		Arrays.sort(columns2);
		secondColumnBox = new ValidatedComboBox(columns2);
		// A default of -1 means no stored secondary column, in which case index 0 is selected.
		int columnIndex2 = settings.getInt(strings[21], -1);
		if (columnIndex2 != -1) {
			String column2 = this.model.getColumnName(columnIndex2);
			secondColumnBox.setSelectedItem(column2);
			if (oldSettings != null) {
				Settings.setInstances(new Settings[4]);
				secondColumnBox.setSelectedIndex(0);
			}
		} else {
			secondColumnBox.setSelectedIndex(0);
		}

		// Order boxes at every level use the same two-entry orders array, so order indices mean
		// the same thing at each level.
		secondOrderBox = new ValidatedComboBox(orders);
		secondOrderBox.setSelectedIndex(settings.getInt(strings[18]));

		subpanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		subpanel.add(secondColumnBox);
		subpanel.add(secondOrderBox);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5, 5, 0, 0);

		layout.setConstraints(subpanel, constraints);
		panel.add(subpanel);
		row++;
		col = 0;

		// The third level draws from the same extended, sorted list as the second and follows the
		// same -1 default rule.
		thirdColumnBox = new ValidatedComboBox(columns2);
		int columnIndex3 = settings.getInt(strings[34], -1);
		if (columnIndex3 != -1) {
			String column3 = this.model.getColumnName(columnIndex3);
			thirdColumnBox.setSelectedItem(column3);
			if (oldSettings != null) {
				thirdColumnBox.setSelectedIndex(0);
			}
		} else {
			thirdColumnBox.setSelectedIndex(0);
		}

		thirdOrderBox = new ValidatedComboBox(orders);
		thirdOrderBox.setSelectedIndex(settings.getInt(strings[0]));

		subpanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		subpanel.add(thirdColumnBox);
		subpanel.add(thirdOrderBox);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5, 5, 0, 0);
		layout.setConstraints(subpanel, constraints);
		panel.add(subpanel);
		row++;
		col = 0;

		label = new LocalizedLabel(strings[16]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(10, 5, 0, 0);
		layout.setConstraints(label, constraints);
		panel.add(label);

		col++;
		// The reset button sits on the same row as the label at column 1, anchored EAST with a
		// 15-pixel right inset; it is not default-capable, so Enter does not trigger it.
		resetButton = new ActionButton(strings[45]);
		resetButton.setDefaultCapable(false);
		resetButton.addActionListener(this);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridy = row;
		constraints.gridx = col;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 0, 0, 15);
		layout.setConstraints(resetButton, constraints);
		panel.add(resetButton);
		// Shares the outer layout object; setConstraints stores constraints per component, so one
		// GridBagLayout can arrange the children of both containers.
		JPanel subpanel2 = new JPanel(layout);

		// Separate cell coordinates for the nested spinner grid.
		int r = 0;
		int c = 0;
		// Three header labels, each two columns wide, head the three spinner pairs below them.
		label = new LocalizedLabel(strings[30],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c += 2;

		label = new LocalizedLabel(strings[3],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c += 2;

		label = new LocalizedLabel(strings[22],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c += 2;

		// An empty label with weightx 0.1 spanning the rest of the row absorbs spare width, which
		// keeps the spinner grid packed to the left.
		label = new LocalizedLabel();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		r++;

		c = 0;
		// The second row holds one caption per spinner; the second and third pairs reuse captions
		// 58 and 24.
		label = new LocalizedLabel(strings[6],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c++;

		label = new LocalizedLabel(strings[56],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c++;

		label = new LocalizedLabel(strings[58],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c++;

		label = new LocalizedLabel(strings[24], SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c++;

		label = new LocalizedLabel(strings[58],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		c++;

		label = new LocalizedLabel(strings[24],SwingConstants.CENTER);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(label, constraints);
		subpanel2.add(label);
		r++;

		c = 0;
		// The model starts at 0 and the stored value then replaces it; the same pattern repeats
		// for all six spinners.
		topMarginSpinner = new NumberSpinner(new SpinnerNumberModel(0, 0,	999, 1));
		topMarginSpinner.setGap(ThemeMetrics.getGap());
		topMarginSpinner.setValue(settings.getInt(strings[57]));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(topMarginSpinner, constraints);
		subpanel2.add(topMarginSpinner);
		c++;

		bottomMarginSpinner = new NumberSpinner(new SpinnerNumberModel(0, 0, 999, 1));
		bottomMarginSpinner.setGap(ThemeMetrics.getGap());
		bottomMarginSpinner.setValue(settings.getInt(strings[14]));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(bottomMarginSpinner, constraints);
		subpanel2.add(bottomMarginSpinner);
		c++;

		leftMarginSpinner = new NumberSpinner(new SpinnerNumberModel(0, 0, 999, 1));
		leftMarginSpinner.setGap(ThemeMetrics.getGap());
		leftMarginSpinner.setValue(settings.getInt(strings[17]));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(leftMarginSpinner, constraints);
		subpanel2.add(leftMarginSpinner);
		c++;
		// Insets alternate 0/5 within a pair and 10 before a new pair, which visually groups the
		// six spinners into three pairs.
		rightMarginSpinner = new NumberSpinner(new SpinnerNumberModel(0, 0, 999, 1));
		rightMarginSpinner.setGap(ThemeMetrics.getGap());
		rightMarginSpinner.setValue(settings.getInt(strings[1]));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(rightMarginSpinner, constraints);
		subpanel2.add(rightMarginSpinner);
		c++;
		gutterSpinner = new NumberSpinner(new SpinnerNumberModel(0, 0, 999, 1));
		gutterSpinner.setGap(ThemeMetrics.getGap());
		gutterSpinner.setValue(settings.getInt(strings[31]));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(gutterSpinner, constraints);
		subpanel2.add(gutterSpinner);
		c++;

		lineSpacingSpinner = new NumberSpinner(new SpinnerNumberModel(0, 0, 999, 1));
		lineSpacingSpinner.setGap(ThemeMetrics.getGap());
		lineSpacingSpinner.setValue(settings.getInt(strings[35]));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = c;
		constraints.gridy = r;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(lineSpacingSpinner, constraints);
		subpanel2.add(lineSpacingSpinner);

		// The whole spinner grid goes into one full-width outer row, indented 10 pixels.
		row++;
		col = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(5, 10, 0, 0);
		layout.setConstraints(subpanel2, constraints);
		panel.add(subpanel2);

		row++;
		col = 0;

		// Registers this panel as listener, so each toggle runs the enable logic in
		// actionPerformed.
		enableCheck = new LocalizedCheckBox(strings[32], strings[37]);
		enableCheck.addActionListener(this);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(enableCheck, constraints);
		panel.add(enableCheck);
		row++;
		col = 0;

		label = new LocalizedLabel(strings[33]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(label, constraints);
		panel.add(label);
		col++;

		// Mirrors resetButton: placed on the label's row at column 1, right-anchored and not
		// default-capable.
		resetTextButton = new ActionButton(strings[42]);
		resetTextButton.setDefaultCapable(false);
		resetTextButton.addActionListener(this);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridy = row;
		constraints.gridx = col;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(0, 0, 0, 15);
		layout.setConstraints(resetTextButton, constraints);
		panel.add(resetTextButton);
		row++;
		col = 0;

		noteArea = new TextArea();
		// Wrapping is off and both scrollbars always show, so long lines scroll sideways instead
		// of reflowing.
		noteArea.setLineWrap(false);
		JScrollPane pane = new JScrollPane(noteArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// A missing or blank stored note falls back to the text under key 19, which save() later
		// compares against.
		String text = settings.getString(strings[5], null);
		if (StringUtil.isBlank(text)) text = settings.getString(strings[19]);
		noteArea.setText(text);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = col;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// fill BOTH with weights of 0.1 in both directions lets the note area take up the extra
		// space when the page is resized.
		constraints.gridheight = 3;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		constraints.insets = new Insets(5, 10, 10, 15);
		layout.setConstraints(pane, constraints);
		panel.add(pane);

		add(panel, strings[23]);
		// Matches the note area and its reset button to the checkbox's starting state, just as
		// actionPerformed does on each toggle.
		if (enableCheck.isSelected()) {
			resetTextButton.setEnabled(true);
			noteArea.setEnabled(true);
			if (oldSettings == null) return;
		}
		resetTextButton.setEnabled(false);
		noteArea.setEnabled(false);
	}

	@Override
	public String getHelpTopic() {
		return strings[27];
	}
	
	/**
	 * Returns false and writes nothing if validateInput() rejects the input; otherwise it stores
	 * each control's value in settings and returns true.
	 */
	@Override
	public boolean save() {
		Settings oldSettings[] = AppContext.getSettingsArray();
		if (!validateInput()) return false;
		settings.setBoolean(strings[20], headerCheck.isSelected());
		settings.setBoolean(strings[2], footerCheck.isSelected());
		// columnFor turns the displayed name back into a column index, the reverse of
		// getColumnName in the constructor.
		settings.setInt(strings[11], this.model.columnFor((String)sortColumnBox.getSelectedItem()));
		// Stores the position in the two-entry orders list, 0 or 1.
		settings.setInt(strings[51], sortOrderBox.getSelectedIndex());

		// The labelled block lets a "none" choice (index 0) break out before the column and order
		// are stored.
		secondColumn: {
			if (secondColumnBox.getSelectedIndex() == 0) {
				settings.remove(strings[50]);
				settings.remove(strings[9]);
				if (oldSettings == null) break secondColumn;
			}
			settings.setInt(strings[21], this.model.columnFor((String)secondColumnBox.getSelectedItem()));
			settings.setInt(strings[18], secondOrderBox.getSelectedIndex());
		}

		thirdColumn: {
			if (thirdColumnBox.getSelectedIndex() == 0) {
				settings.remove(strings[39]);
				settings.remove(strings[26]);
				if (oldSettings == null) break thirdColumn;
			}
			settings.setInt(strings[34], this.model.columnFor((String)thirdColumnBox.getSelectedItem()));
			settings.setInt(strings[0], thirdOrderBox.getSelectedIndex());
		}
		// The casts hold because every spinner model was created with int arguments, so its values
		// are Integer.
		settings.setInt(strings[53], (Integer) topMarginSpinner.getValue());
		settings.setInt(strings[48], (Integer) bottomMarginSpinner.getValue());
		settings.setInt(strings[59], (Integer) leftMarginSpinner.getValue());
		settings.setInt(strings[41], (Integer) rightMarginSpinner.getValue());
		settings.setInt(strings[10], (Integer) gutterSpinner.getValue());
		settings.setInt(strings[43], (Integer) lineSpacingSpinner.getValue());
		settings.setBoolean(strings[44], enableCheck.isSelected());

		// Blank note text is never written, so clearing the area leaves the stored note as it was.
		String text = noteArea.getText();
		if (!StringUtil.isBlank(text)) {
			text = text.trim();
			// Trimmed text equal to the fallback loaded in the constructor counts as the default
			// and is handled by removing a key.
			if (text.equals(settings.getString(strings[19]))) {
				settings.remove(strings[8]);
				if (oldSettings == null) return true;
			}
			settings.setString(strings[5], text);
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Settings oldSettings[] = AppContext.getSettingsArray();
		Component component = (Component) event.getSource();
		if (component == resetButton) {
			// Fills the spinners from a separate set of default keys; nothing is stored until
			// save() runs.
			topMarginSpinner.setValue(settings.getInt(strings[13]));
			bottomMarginSpinner.setValue(settings.getInt(strings[60]));
			leftMarginSpinner.setValue(settings.getInt(strings[15]));
			rightMarginSpinner.setValue(settings.getInt(strings[7]));
			gutterSpinner.setValue(settings.getInt(strings[54]));
			lineSpacingSpinner.setValue(settings.getInt(strings[40]));
			topMarginSpinner.requestFocus();
			if (oldSettings == null) return;
		}
		if (component == resetTextButton) {
			// Restores the default note text; caret position 0 scrolls the view back to the top.
			noteArea.setText(settings.getString(strings[49]));
			noteArea.setCaretPosition(0);
			noteArea.requestFocus();
			if (oldSettings == null) return;
		}
		if (component == enableCheck) {
			// Enables or disables the note area and its reset button together, following the
			// checkbox.
			if (enableCheck.isSelected()) {
				resetTextButton.setEnabled(true);
				noteArea.setEnabled(true);
				if (oldSettings == null) return;
			}
			resetTextButton.setEnabled(false);
			noteArea.setEnabled(false);
		}
	}
}
