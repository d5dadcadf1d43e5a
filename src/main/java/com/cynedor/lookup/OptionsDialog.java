package com.cynedor.lookup;

import com.cynedor.ui.FormDialog;
import com.cynedor.ui.MainWindow;

/**
 * Options dialog whose set of buttons depends on whether the advanced mode is selected.
 */
public class OptionsDialog extends FormDialog {

	/**
	 * Is the advanced button set selected?
	 */
	protected boolean advanced = false;
	private static final String[] labels;

	static {
		// Decode the packed label strings
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char c = (char) 10;
		int key = 46;
		boolean lastPart = false;
		int j = -1;

		while (true) {
			String s = packed.substring(++j, c + j);
			char ac[] = s.toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 56;
					break;
				}
				ac[k] = (char) (ac[k] ^ (key ^ mask));
				k++;
			} while (k < ac.length);

			decoded[count++] = (new String(ac)).intern();
			j += c;
			if (j < packedLength) {
				c = packed.charAt(j);
			} else if (!lastPart) {
				packed = "";
				packedLength = packed.length();
				c = (char) 15;
				key = 84;
				j = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		labels = decoded;
	}

	/**
	 * Construct an options dialog.
	 * 
	 * @param owner
	 *            the owning frame.
	 * @param isServer
	 *            true to show the advanced buttons.
	 */
	public OptionsDialog(MainWindow owner, boolean isServer) {
		super(owner, labels[4], labels[9], labels[0], true);
		advanced = isServer;
		buildLayout2();
	}

	/**
	 * Construct an options dialog with the standard buttons.
	 * 
	 * @param owner
	 *            the owning frame.
	 */
	public OptionsDialog(MainWindow owner) {
		super(owner, labels[7], labels[5], labels[1], true);
		buildLayout2();
	}

	/**
	 * Build the layout.
	 */
	private void buildLayout2() {
		if (!advanced) {
			addButton(labels[3]);
			addButton(labels[10]);
			addButton(labels[8]);
			pack();
			recenter();
			return;
		}
		addButton(labels[2]);
		addButton(labels[11]);
		addButton(labels[6]);
		pack();
		recenter();
	}

}
