package com.cynedor.ui2;

import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

class ViewModePanel extends BasePanel implements ActionListener {

	final StatisticsDialog owner;
	public ViewModePanel(final StatisticsDialog frame) {
		super(Settings.getInstance().getString(strings[16]), Settings.getInstance().getString(strings[10]));
		this.owner = frame;

		final String[] texts = strings;
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints bag = new GridBagConstraints();
		final JPanel scroll = new JPanel(layout);
		int y = 0;

		// Radio buttons
		final ButtonGroup group = new ButtonGroup();
		this.firstButton = new RadioButton(Settings.getInstance().getString(texts[0]), Settings.getInstance().getInt(texts[2],
			1) == 1);
		this.firstButton.addActionListener(this);
		group.add(this.firstButton);
		bag.anchor = 18;
		bag.gridx = 0;
		bag.gridy = y;
		bag.gridwidth = 0;
		bag.gridheight = 1;
		bag.fill = 2;
		bag.insets = new Insets(10, 10, 0, 10);
		bag.weightx = 0.1D;
		bag.weighty = 0.0D;
		layout.setConstraints(this.firstButton, bag);
		scroll.add(this.firstButton);
		y += 1;

		this.secondButton = new RadioButton(Settings.getInstance().getString(texts[14]), Settings.getInstance().getInt(texts[12]) == 2);
		this.secondButton.addActionListener(this);
		group.add(this.secondButton);
		bag.anchor = 18;
		bag.gridx = 0;
		bag.gridy = y;
		bag.gridwidth = 0;
		bag.gridheight = 1;
		bag.fill = 2;
		bag.insets = new Insets(3, 10, 0, 10);
		bag.weightx = 0.1D;
		bag.weighty = 0.0D;
		layout.setConstraints(this.secondButton, bag);
		scroll.add(this.secondButton);
		y += 1;

		this.thirdButton = new RadioButton(Settings.getInstance().getString(texts[8]), Settings.getInstance().getInt(texts[12]) == 3);
		this.thirdButton.addActionListener(this);
		group.add(this.thirdButton);
		bag.anchor = 18;
		bag.gridx = 0;
		bag.gridy = y;
		bag.gridwidth = 0;
		bag.gridheight = 1;
		bag.fill = 2;
		bag.insets = new Insets(3, 10, 0, 10);
		bag.weightx = 0.1D;
		bag.weighty = 0.0D;
		layout.setConstraints(this.thirdButton, bag);
		scroll.add(this.thirdButton);
		y += 1;

		this.fourthButton = new RadioButton(Settings.getInstance().getString(texts[15]), Settings.getInstance().getInt(texts[12]) == 4);
		this.fourthButton.addActionListener(this);
		group.add(this.fourthButton);
		bag.anchor = 18;
		bag.gridx = 0;
		bag.gridy = y;
		bag.gridwidth = 0;
		bag.gridheight = 1;
		bag.fill = 2;
		bag.insets = new Insets(3, 10, 0, 10);
		bag.weightx = 0.1D;
		bag.weighty = 0.0D;
		layout.setConstraints(this.fourthButton, bag);
		scroll.add(this.fourthButton);
		y += 1;

		// Spacer
		LocalizedLabel spacer = new LocalizedLabel();
		bag.anchor = 18;
		bag.gridx = 0;
		bag.gridy = y;
		bag.gridwidth = 0;
		bag.gridheight = 0;
		bag.fill = 1;
		bag.insets = new Insets(0, 0, 0, 0);
		bag.weightx = 0.1D;
		bag.weighty = 0.1D;
		layout.setConstraints(spacer, bag);
		scroll.add(spacer);

		add(scroll, texts[17]);
		modified = true;
		getSettings().put(texts[18], new Integer(Settings.getInstance().getInt(texts[12], 1)));
	}

	@Override
	public void refresh() {
		StatisticsDialog.getControls(owner).update();
		this.firstButton.setEnabled(false);
		this.secondButton.setEnabled(false);
		this.thirdButton.setEnabled(false);
		this.fourthButton.setEnabled(false);
		modified = false;

		final String[] texts = strings;
		Object[] args = new Object[1];
		owner.bookCount = AppContext.getDatabase().getRecordCount();
		args[0] = new Integer(owner.bookCount);
		this.firstButton.setText(Settings.getInstance().formatMessage(texts[13], args));
		if (owner.bookCount > 0) {
			this.firstButton.setEnabled(true);
			this.fourthButton.setEnabled(true);
			modified = true;
		}

		SearchHost service = AppContext.getCurrent().getSelectedEntry();
		if (service != null) {
			owner.bookmarkCount = service.getRowCount();
			args[0] = new Integer(owner.bookmarkCount);
			this.secondButton.setText(Settings.getInstance().formatMessage(texts[7], args));
			if (owner.bookmarkCount > 0) {
				this.secondButton.setEnabled(true);
			}

			owner.noteCount = service.getCount();
			args[0] = new Integer(owner.noteCount);
			this.thirdButton.setText(Settings.getInstance().formatMessage(texts[11], args));
			if (owner.noteCount > 0) {
				this.thirdButton.setEnabled(true);
			}
		}
	}

	@Override
	public boolean apply(boolean grab) {
		final Settings[] all = AppContext.getSettingsArray();

		final PropertyStore settings = getSettings();
		String[] texts = strings;
		if (((Integer) settings.get(texts[1])).intValue() == 4) {
			getSettings().put(texts[4], texts[6]);
			if (all == null) {
				return true;
			}
		}
		getSettings().put(texts[5], texts[3]);
		return true;
	}

	@Override
	public String getTitle() {
		return strings[9];
	}

	@Override
	public boolean canClose() {
		return this.owner.confirmExit();
	}

	protected com.cynedor.ui.RadioButton firstButton;

	protected com.cynedor.ui.RadioButton secondButton;

	protected com.cynedor.ui.RadioButton thirdButton;

	protected com.cynedor.ui.RadioButton fourthButton;

	@Override
	public void actionPerformed(ActionEvent e) {
		modified = true;
		Object x = e.getSource();

		final Settings[] all = AppContext.getSettingsArray();

		if (x == this.firstButton) {
			getSettings().put(strings[1], new Integer(1));
			if (all == null) {
				return;
			}
		}

		if (x == this.secondButton) {
			getSettings().put(strings[1], new Integer(2));
			if (all == null) {
				return;
			}
		}

		if (x == this.thirdButton) {
			getSettings().put(strings[1], new Integer(3));
			if (all == null) {
				return;
			}
		}

		if (x == this.fourthButton) {
			getSettings().put(strings[1], new Integer(4));
		}
	}

	private static final String[] strings;
	// Decodes the string table: each part is split into XOR-masked segments,
	// every segment after the first being preceded by its length.
	static {
		final int[] mask = { 108, 68, 118, 41, 89, 16, 103 };
		final String[] parts = { "", "" };
		final char[] firstLengths = { '\u0011', '\u0006' };
		final int[] keys = { 15, 122 };
		final String[] words = new String[19];
		int idx = 0;
		for (int part = 0; part < parts.length; part++) {
			final String data = parts[part];
			final int len = data.length();
			int n = 0;
			char ch = firstLengths[part];
			for (;;) {
				final String seg = data.substring(n, n + ch);
				char[] buf = seg.toCharArray();
				int i = 0;
				do {
					buf[i] ^= keys[part] ^ mask[i % 7];
					i++;
				} while (i < buf.length);
				words[idx] = new String(buf).intern();
				idx++;
				n += ch;
				if (n >= len) {
					break;
				}
				ch = data.charAt(n);
				n++;
			}
		}
		strings = words;
	}
}
