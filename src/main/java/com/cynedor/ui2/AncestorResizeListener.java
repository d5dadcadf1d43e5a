/*
 * Keeps the owner tab's label text fitted to its current size. Whenever an ancestor container is
 * resized, the text stored in the owner's settings under a fixed key is run through
 * FontUtil.fitText and set back on the label. Moves of an ancestor are ignored.
 */
package com.cynedor.ui2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.state.PropertyStore;

/**
 * listens for ancestor resizes and refits the owner's label text to the new
 * size
 */
class AncestorResizeListener implements HierarchyBoundsListener {

	final OptionsTab owner;
	final SearchDialog panel;

	AncestorResizeListener(OptionsTab owner, SearchDialog panel) {
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void ancestorResized(HierarchyEvent e) {
		// The text is refitted only while the label is on screen.
		if (OptionsTab.getLabel(owner).isShowing()) {
			PropertyStore settings = owner.getSettings();
			// With no settings store there is no text to fit, so the label keeps whatever text it
			// already has.
			if (settings != null) {
				OptionsTab.getLabel(owner).setText(
						FontUtil.fitText(OptionsTab.getLabel(owner), (String) settings.get(key)));
			}
		}
	}

	@Override
	public void ancestorMoved(HierarchyEvent e) {
	}

	/**
	 * This is the settings key whose stored value is cast to String and used as the label's full
	 * text. It is set once, when the class loads.
	 */
	private static final String key;

	static {
		String s;
		char[] c = ("").toCharArray();
		int i = 0;
		// the first character is unmasked before the length is checked
		do {
			c[i] ^= (
					i % 7 == 0 ? 13 :
							i % 7 == 1 ? 16 :
									i % 7 == 2 ? 98 :
											i % 7 == 3 ? 9 :
													i % 7 == 4 ? '~' :
															i % 7 == 5 ? 19 : 24) ^ 92;
			i++;
		} while (i < c.length);
		s = new String(c).intern();
		key = s;
	}
}
