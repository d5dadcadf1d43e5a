/*
 * Keeps the details panel's name label sized to its space. When an ancestor component is resized
 * and the label is showing, the listener reads the title stored in the panel's settings under
 * titleKey. It passes that title through FontUtil.fitText for the label and sets the result as the
 * label's text. Moves of an ancestor change nothing.
 */
package com.cynedor.ui2;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.state.PropertyStore;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

class TitleUpdateListener implements HierarchyBoundsListener {
    final ToolsDialog toolbar;
    
    /**
     * The panel whose settings store and name label are read on each resize.
     */
    final DetailsPanel view;
    
    /**
     * Create a new title updater
     * 
     * @param view the details view panel
     * @param toolbar the tools dialog
     */
    TitleUpdateListener(DetailsPanel view,  ToolsDialog toolbar) {
        this.view= view;
        this.toolbar= toolbar;
        }

    /**
     * Does nothing while the label is hidden or the panel has no settings. Each fit starts from
     * the stored title, not from the label's current text.
     */
    @Override
    public void ancestorResized(HierarchyEvent e) {
        // if title showing
        if (DetailsPanel.getNameValue(view).isShowing()) {
            // get properties
            PropertyStore properties= view.getSettings();
            // make sure we have properties
            if (properties != null) {
               // fetch our name value
                String labeltext= (String)properties.get(titleKey);
                // update our name value 
                DetailsPanel.getNameValue(view).setText(FontUtil.fitText(DetailsPanel.getNameValue(view), labeltext));
                } // if
            } // if
        } // ancestorResized
    
    @Override
    public void ancestorMoved(HierarchyEvent e) {
        // do nothing
        }
    
    /**
     * Settings key for the full title, built once when the class loads.
     */
    private static final String titleKey;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 35;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 30;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (19 ^ mask));
            i++;
        } while (i < chars.length);
        titleKey = new String(chars).intern();
    }
}
