/*
 * Builds a settings dialog whose six pages sit in a TabbedPane, held in the inherited controller
 * field, with WizardButtons below them. The constructor looks up the title, size and tab names
 * through string keys, adds the pages in a fixed order, seeds the general page and then lays
 * everything out. Package-level static accessors let the pages reach the frame's buttons, a stored
 * button and the active flag, which setActive changes before laying the tabs out again.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.MainWindow;
import com.cynedor.state.TabbedPane;
import com.cynedor.util.Settings;

@SuppressWarnings("serial")
public class SettingsFrame extends ControlledDialog {
	/**
	 * Keeps the Controller passed to the constructor; the inherited controller field is a
	 * different object, the TabbedPane.
	 */
	protected Controller controller2;

	protected GeneralTab generalTab;
	protected PreferencePanel displayTab;
	protected ImportFilePanel searchTab;
	protected DetailsPanel2 printTab;
	protected ProgressPanel readingTab;
	protected CacheStatusPanel bookmarkTab;
	protected com.cynedor.ui.ProgressPanel footer;

	private ActionButton button;

	/** The Back, Next, Finish and Cancel buttons under the pages. */
	protected WizardButtons controls;

	/**
	 * Backs isPending; set to true in the constructor and changed afterwards only through
	 * setActive.
	 */
	private boolean visible;
	private static final String[] strings;
	static {
		// Decodes the obfuscated string table
		String[] result = new String[12];
		int resultIndex = 0;
		String mangledString = "";
		int mangledLength = mangledString.length();
		char partLength = 15;
		int mangledIndex = -1;
		int key = 109;
		boolean lastBlock = false;
		// Each pass XORs one block of characters with key combined with a mask that repeats every
		// seven characters and stores the result. It then reads the next block's length from the
		// character after the block, switches once to a second source and key, and stops after
		// that.
		while (true) {
			mangledIndex++;
			char[] chars = mangledString.substring(mangledIndex, mangledIndex + partLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 3;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 126;
						break;
					case 4:
						mask = 95;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 28;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			result[resultIndex++] = new String(chars).intern();
			if ((mangledIndex += partLength) < mangledLength) {
				partLength = mangledString.charAt(mangledIndex);
				continue;
			}
			if (lastBlock) {
				break;
			}
			mangledString = "";
			mangledLength = mangledString.length();
			partLength = 6;
			mangledIndex = -1;
			key = 18;
			lastBlock = true;
		}
		strings = result;
	}

	public SettingsFrame(MainWindow window, Controller controller) {
		super(window, Settings.getInstance().getString(strings[0]),true);
		this.controller2 = controller;
		// Falls back to 550 by 450 when the resources hold no size under that key.
		setSizeCentered(resources.getDimension(strings[3], new Dimension(550,450)));
		this.controller = new TabbedPane(this,strings[2]);
		// Created after the TabbedPane because the buttons are bound to it.
		controls = new WizardButtons(this, this.controller);

		generalTab = new GeneralTab(this);
		this.controller.addTab(strings[10],generalTab);

		displayTab = new PreferencePanel(this);
		this.controller.addTab(strings[6],displayTab);

		searchTab = new ImportFilePanel(this);
		this.controller.addTab(strings[7],searchTab);

		printTab = new DetailsPanel2(this);
		this.controller.addTab(strings[9],printTab);

		readingTab = new ProgressPanel(this);
		this.controller.addTab(strings[1],readingTab);

		bookmarkTab = new CacheStatusPanel(this);
		this.controller.addTab(strings[4],bookmarkTab);

		// Set before the pages are seeded, so isPending already returns true during setValue and
		// updatePathField.
		visible =true;

		generalTab.setValue(strings[11],new Integer(resources.getInt(strings[8])));
		searchTab.updatePathField();

		this.controller.layoutTabs();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(strings[5],this.controller);
		getContentPane().add(controls, BorderLayout.SOUTH);
		// Run last, so the buttons reflect the pages as they were built.
		controls.update();
	}

	/** @return the wizard buttons the pages update */
	static WizardButtons getControls(SettingsFrame frame) {
		return frame.controls;
	}

	/** Keeps the cancel button of the progress page. */
	static void setSelection(SettingsFrame frame, ActionButton button) {
		frame.button = button;
	}

	/** @return the cancel button of the progress page */
	static ActionButton getSelection(SettingsFrame frame) {
		return frame.button;
	}

	/** @return true while the pages are active (see setActive) */
	static boolean isPending(SettingsFrame frame) {
		return frame.visible;
	}

	private SettingsFrame getSelf() {
		return this;
	}

	public void setActive(boolean active) {
		this.visible = active;
		// Lays the tabs out again so they follow the new flag.
		this.controller.layoutTabs();
	}

}
