/*
 * Keeps an OptionsTab's label text fitted to the available width whenever an ancestor container is
 * resized. On each resize it checks that the label is showing, fetches the tab's PropertyStore,
 * reads the value stored under a key built once in the static initializer, and replaces the label
 * text with FontUtil.fitText's result for that label. Moves are ignored.
 */
package com.cynedor.ui2;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import com.cynedor.ui.state.PropertyStore;
import com.cynedor.ui.FontUtil;

class AncestorTextUpdater implements HierarchyBoundsListener {
	final SearchDialog labelHolder;
	
	final  OptionsTab sourceRef;
	
    AncestorTextUpdater(OptionsTab sourceRef, SearchDialog labelHolder) {
        this.sourceRef = sourceRef;
        this.labelHolder = labelHolder;
    }

    public void ancestorResized(HierarchyEvent event) {
        // Does nothing while the label is hidden or while the tab has no settings, so the previous
        // text stays in place.
        if(OptionsTab.getLabel(sourceRef).isShowing()) {
            PropertyStore settings = sourceRef.getSettings();
            if(settings != null) {
            	// The stored value is cast to String, so a non-string value under this key would
            	// throw ClassCastException.
            	OptionsTab.getLabel(sourceRef).setText(FontUtil.fitText(OptionsTab.getLabel(sourceRef), (String) settings.get(lookupKey)));
            }
        }
    }

    public void ancestorMoved(HierarchyEvent event) {
    }
    
    /**
     * Set once by the static block below, interned, and shared by every instance.
     */
    private static final String lookupKey;

    static {
        // the key is stored xor-encoded with a rotating seven-value key
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 8;
                    break;
                case 4:
                    key = 5;
                    break;
                case 5:
                    key = 58;
                    break;
                default:
                    key = 108;
                    break;
            }
            // Each char is XORed with 82 combined with the key for its position; the keys cycle
            // every seven positions, so position 7 reuses the key of position 0.
            chars[index] = (char) (chars[index] ^ (82 ^ key));
            index++;
        } while (index < chars.length);
        lookupKey = new String(chars).intern();
    }
}
