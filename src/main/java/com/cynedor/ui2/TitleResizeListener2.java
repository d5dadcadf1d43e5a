/*
 * Refits the owner's label text when an ancestor component is resized. This happens only while the
 * label is on screen and the owner has a PropertyStore. The string stored under a fixed key is
 * passed with the label to FontUtil.fitText, and the returned text is set on the label. Moves are
 * ignored.
 */
package com.cynedor.ui2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.state.PropertyStore;

class TitleResizeListener2 implements HierarchyBoundsListener {
	final OptionsTab owner;
	final SearchDialog panel;
	private static final String key;

	static {
		// decode the packed lookup key
		char[] chars = "".toCharArray();
		// Builds the lookup key by XORing each character with 70 ^ a mask chosen by its position
		// mod 7.
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 1;
				break;
			case 1:
				mask = 127;
				break;
			case 2:
				mask = 114;
				break;
			case 3:
				mask = 63;
				break;
			case 4:
				mask = 52;
				break;
			case 5:
				mask = 12;
				break;
			default:
				mask = 44;
				break;
			}
			chars[index] = (char) (chars[index] ^ (70 ^ mask));
			index++;
		} while (index < chars.length);
		key = new String(chars).intern();
	}

	TitleResizeListener2(OptionsTab searchOptionsPanel, SearchDialog p) {
		super();
		owner = searchOptionsPanel;
		panel = p;
	}

	@Override
	public void ancestorResized(HierarchyEvent e) {
		// check to see if we are showing
		if (OptionsTab.getLabel(owner).isShowing()) {
			// The store is fetched on each event, and a null store leaves the label text as it
			// was.
			PropertyStore settings = owner.getSettings();
			if (settings != null) {
				String s = (String) settings.get(key);
				OptionsTab.getLabel(owner).setText(FontUtil.fitText(OptionsTab.getLabel(owner), s));
			}
		}
	}

	/**
	 * Position changes do not affect the available width, so nothing is refitted.
	 */
	@Override
	public void ancestorMoved(HierarchyEvent e) {
	}

}
