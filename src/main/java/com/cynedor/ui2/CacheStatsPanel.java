/*
 * Shows cache statistics taken from a StatisticsDialog as a two-column grid of caption and value
 * labels, with a button at the bottom. The constructor builds the grid once and keeps the value
 * labels in fields, and refresh copies the dialog's current counters into them as text. apply
 * flushes the dialog's two caches and writes recent files, one panel setting, the current document
 * path and the window size into Settings. All captions and keys come from a static table decoded
 * when the class loads, so the table is filled before any constructor runs.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class CacheStatsPanel extends BasePanel implements ActionListener
{
/**
 * the frame which created this panel
 */
final StatisticsDialog frame;
/**
 * Value labels, one per statistics row, are created empty in the constructor and filled only by
 * refresh; the caption labels are locals and are not kept after construction.
 */
private LocalizedLabel pageCountField;
private LocalizedLabel entryCountField;
private LocalizedLabel hitCountField;
private LocalizedLabel missCountField;
private LocalizedLabel evictionCountField;
private LocalizedLabel sizeField;
private LocalizedLabel limitField;
private LocalizedLabel ageField;
private ActionButton closeButton;
public CacheStatsPanel(StatisticsDialog frame)
{
	super(Settings.getInstance().getString(strings[17]), Settings.getInstance().getString(strings[15]));
	this.frame = frame;
	// maintain a reference to the frame
	// layout the components
	GridBagLayout layout = new GridBagLayout();
	// One constraints object is reused for every component. This works because
	// GridBagLayout.setConstraints stores a copy, so later changes leave components already placed
	// untouched. Every field is reset for each component so that no value carries over from the
	// previous one.
	GridBagConstraints gbc = new GridBagConstraints();
	JPanel p = new JPanel(layout);
	p.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
	int row = 0;
	LocalizedLabel pageCountLabel = new LocalizedLabel(strings[5]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	// In the caption column, a 20 pixel right inset separates captions from values and a 3 pixel
	// bottom inset spaces the rows. Zero weights keep both columns at their preferred width.
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(pageCountLabel, gbc);
	p.add(pageCountLabel);
	pageCountField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	// The value column drops the right inset but keeps the 3 pixel row gap.
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(pageCountField, gbc);
	p.add(pageCountField);
	// Rows 0 to 7 hold the eight statistics, row 8 holds the filler and row 9 holds the button.
	row++;
	LocalizedLabel entryCountLabel = new LocalizedLabel(strings[9]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(entryCountLabel, gbc);
	p.add(entryCountLabel);
	entryCountField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(entryCountField, gbc);
	p.add(entryCountField);
	// next row
	row++;
	LocalizedLabel hitCountLabel = new LocalizedLabel(strings[10]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(hitCountLabel, gbc);
	p.add(hitCountLabel);
	hitCountField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(hitCountField, gbc);
	p.add(hitCountField);
	// next row
	row++;
	LocalizedLabel missCountLabel = new LocalizedLabel(strings[11]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(missCountLabel, gbc);
	p.add(missCountLabel);
	missCountField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(missCountField, gbc);
	p.add(missCountField);
	// next row
	row++;
	LocalizedLabel evictionCountLabel = new LocalizedLabel(strings[0]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(evictionCountLabel, gbc);
	p.add(evictionCountLabel);
	evictionCountField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(evictionCountField, gbc);
	p.add(evictionCountField);
	// next row
	row++;
	LocalizedLabel sizeLabel = new LocalizedLabel(strings[3]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(sizeLabel, gbc);
	p.add(sizeLabel);
	sizeField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(sizeField, gbc);
	p.add(sizeField);
	// next row
	row++;
	LocalizedLabel limitLabel = new LocalizedLabel(strings[16]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(limitLabel, gbc);
	p.add(limitLabel);
	limitField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(limitField, gbc);
	p.add(limitField);
	// next row
	row++;
	LocalizedLabel ageLabel = new LocalizedLabel(strings[7]);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 20);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(ageLabel, gbc);
	p.add(ageLabel);
	ageField = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 1;
	gbc.gridy = row;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(ageField, gbc);
	p.add(ageField);
	// next row
	row++;
	// some filler
	LocalizedLabel filler = new LocalizedLabel();
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = row;
	// REMAINDER width, plus a gridheight of 0 (the value of GridBagConstraints.REMAINDER), make
	// the filler take all remaining cells. It is the only component with nonzero weight and BOTH
	// fill, so it absorbs all spare space and keeps the rows pinned to the top-left when the panel
	// grows.
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.gridheight = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 0, 0);
	gbc.weightx = 0.1;
	gbc.weighty = 0.1;
	layout.setConstraints(filler, gbc);
	p.add(filler);
	// next row
	row++;
	closeButton = new ActionButton(Settings.getInstance().getString(strings[4]));
	closeButton.addActionListener(this);
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.gridx = 0;
	gbc.gridy = row;
	// The button spans both columns at row 9 and is centred, with a 20 pixel gap above it.
	gbc.gridwidth = 2;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(20, 0, 0, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	layout.setConstraints(closeButton, gbc);
	p.add(closeButton);
	// add the panel
	add(p, strings[8]);
	// Stores an empty string in the panel's settings under a table key. This is a different index
	// from the one apply reads.
	getSettings().put(strings[14], "");
}
@Override
public void refresh()
{
	// Concatenating with an empty string gives each value's text form through String.valueOf, so
	// an object value that is null shows as the text null.
	pageCountField.setText("" + frame.pageCount);
	entryCountField.setText("" + frame.entryCount);
	hitCountField.setText("" + frame.hitCount);
	missCountField.setText("" + frame.missCount);
	evictionCountField.setText("" + frame.evictionCount);
	sizeField.setText("" + frame.cacheSize);
	limitField.setText("" + frame.cacheLimit);
	ageField.setText("" + frame.cacheAge);
}
@Override
public String getTitle()
{
	return strings[1];
}
@Override
public boolean apply(boolean forward)
{
	frame.pageCache.flush();
	Settings.getInstance().setList(StatisticsDialog.RECENT_KEY, frame.recentFiles);
	Settings settings = Settings.getInstance();
	// The panel setting under strings[13] must hold an Integer. Another type throws
	// ClassCastException, and a null value throws NullPointerException when it is unboxed for
	// setInt.
	settings.setInt(strings[2], (Integer)getSettings().get(strings[13]));
	frame.recordCache.flush();
	// The path is written only when a document is open; otherwise this call writes nothing for it.
	if(frame.currentDocument != null)
	{
		Settings.getInstance().setString(strings[6], frame.currentDocument.getPath());
	}
	Settings.getInstance().setDimension(strings[12], frame.getWindow().getSize());
	// Returns true on every call whatever forward is; an exception from any earlier step
	// propagates instead of returning.
	return true;
}
@Override
public void actionPerformed(ActionEvent e)
{
	// The comparison is by identity, so only the exact closeButton instance triggers the action
	// and other sources are ignored.
	if((Component)e.getSource() == closeButton)
	{
		// Pressing the button opens the log directory through AppLog and does nothing else here.
		AppLog.openLogDirectory();
	}
}
/**
 * Holds the decoded captions and keys, filled by the static block below. Every index used in this
 * class must stay below its 18 slots.
 */
private static final String[] strings;
static
{
	// decode the string table: two packed blocks of length-prefixed segments, each XOR-ed with its own salt
	String[] result = new String[18];
	int resultIndex = 0;
	String packed = "";
	int packedLength = packed.length();
	// Length of the first segment; each later length is read from the char that precedes its
	// segment.
	char segmentLength = '\u0011';
	// Starts at -1 because the loop increments before reading, so the first segment begins at
	// index 0. For later segments, that same increment steps past the length char.
	int dataIndex = -1;
	int salt = 94;
	// The loop makes two passes: the first block uses salt 94, the second uses salt 33, and the
	// loop ends once the second block is used up.
	boolean lastBlock = false;
	while (true)
	{
		dataIndex++;
		char[] chars = packed.substring(dataIndex, dataIndex + segmentLength).toCharArray();
		int pos = 0;
		do
		{
			int key;
			// The key cycles through seven values by position, and each char is XORed with salt ^
			// key. For example, position 9 gives 9 % 7 = 2 and key 14, so in the first block the
			// mask is 94 ^ 14 = 80.
			switch (pos % 7)
			{
				case 0:
					key = 19;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 104;
					break;
				case 4:
					key = 20;
					break;
				case 5:
					key = 8;
					break;
				default:
					key = 70;
					break;
			}
			chars[pos] = (char)(chars[pos] ^ (salt ^ key));
			pos++;
		}
		while (pos < chars.length);
		// Interning lets equal strings share one instance. resultIndex keeps advancing across both
		// blocks, so the second block fills the slots after the first.
		result[resultIndex++] = new String(chars).intern();
		// After a segment, dataIndex points at the next length char. If it is still inside the
		// block, that char becomes the next segment length.
		if ((dataIndex += segmentLength) < packedLength)
		{
			segmentLength = packed.charAt(dataIndex);
			continue;
		}
		if (lastBlock)
			break;
		// Resets the data, first length, index and salt for the second block.
		packed = "";
		packedLength = packed.length();
		segmentLength = '\u0011';
		dataIndex = -1;
		salt = 33;
		lastBlock = true;
	}
	// The table is published only after both blocks are decoded.
	strings = result;
}
}
