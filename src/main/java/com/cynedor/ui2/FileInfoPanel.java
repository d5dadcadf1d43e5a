package com.cynedor.ui2;

import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class FileInfoPanel extends BasePanel {
	private LocalizedLabel infoLabel;
	public FileInfoPanel(TabbedDialog owner) {
		super(Settings.getInstance().getString(strings[5]), Settings.getInstance().getString(strings[9]));
		this.owner = owner;
		// Create a panel of ui components that correspond to settings
		// laid out with a GridBag layout manager
		GridBagLayout layout;
		GridBagConstraints constraints;
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		JPanel formPanel = new JPanel(layout);
		formPanel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
		//
		// INFO LINE
		//
		int row = 0;
		infoLabel = new LocalizedLabel();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(0, 0, 3, 0);
		constraints.weightx = 0;
		constraints.weighty = 0;
		layout.setConstraints(infoLabel, constraints);
		formPanel.add(infoLabel);
		//
		// SUMMARY LABEL
		//
		row++;
		LocalizedLabel summaryLabel = new LocalizedLabel();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		layout.setConstraints(summaryLabel, constraints);
		formPanel.add(summaryLabel);
		add(formPanel, strings[1]);
		getSettings().put(strings[7], "");
	}
	@Override
	public void refresh() {
		ReaderDatabase database = AppContext.getDatabase();
		int selectedRows = 2;
		String message;
		Object[] arguments = new Object[]{
			database.getRecordCount(), database.getCurrentRowIndex(),
			new Integer(selectedRows)
		};
		message = Settings.getInstance().formatMessage(strings[0], arguments);
		infoLabel.setText(message);
	}
	@Override
	public String getTitle() {
		return strings[10];
	}
	@Override
	public boolean apply(boolean forward) {
		String menuUrl = (String) getSettings().get(strings[2]);
		File menuLocation = new File(menuUrl);
		Settings.getInstance().setString(strings[8], menuLocation.getParent());
		Settings.getInstance().setString(strings[3], menuLocation.getName());
		Settings.getInstance().setString(strings[6], menuLocation.getParent());
		Settings.getInstance().setDimension(strings[4], owner.getSize());
		// on Finish the copy, an archive of the catalogue, is written to the place chosen
		return !forward || AppContext.getDatabase().exportArchive(menuLocation.getPath(), null);
	}
	final TabbedDialog owner;
	private static final String[] strings;
	// Decode the packed string table
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\f';
		int position = -1;
		outer: while (true) {
			int key = 22;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 82;
							break;
						case 1:
							mask = 124;
							break;
						case 2:
							mask = 58;
							break;
						case 3:
							mask = 28;
							break;
						case 4:
							mask = 61;
							break;
						case 5:
							mask = 33;
							break;
						default:
							mask = 76;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += chunkLength;
				if (stage == 0) {
					if (position >= packedLength) {
						strings = decoded;
						break outer;
					}
					chunkLength = packed.charAt(position);
				} else {
					if (position < packedLength) {
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u000e';
					position = -1;
				}
				key = 108;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
