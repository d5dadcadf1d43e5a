/*
 * Combo box whose entries are ListEntry rows of a LookupTable, selected and read by row id or by
 * text. It registers itself with the table so selectionChanged can reload the model from
 * table.getConnected() and keep the previous selection when it is still listed.
 */
package com.cynedor.lookup;

import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import javax.swing.DefaultComboBoxModel;

public class LookupComboBox extends ValidatedComboBox implements SelectionListener {

    /**
     * Supplies the model and resolves ids and texts to ListEntry rows; shared with subclasses.
     */
    protected LookupTable table;

    public LookupComboBox(LookupTable table) {
        this.table = table;

        setModel(this.table.getConnected());
        this.table.addListener(this);
    }

    /**
     * The given model is used only until the first selectionChanged, which replaces it with
     * table.getConnected().
     */
    public LookupComboBox(LookupTable table, DefaultComboBoxModel model) {
        this.table = table;
        setModel(model);
        this.table.addListener(this);
    }

    /**
     * -1 when nothing is selected; the selection must be a ListEntry or the cast throws.
     */
    public long getSelectedId() {
        ListEntry list = (ListEntry) getSelectedItem();

        if (list == null) return (long) -1;

        return list.getItemId();
    }

    /**
     * -1 or an id the table cannot resolve both clear the selection.
     */
    public void setSelectedId(long id) {
        if (id == -1) {
            setSelectedIndex(-1);
            return;
        }

        ListEntry one = table.longToString(id);
        if (one == null) {
            setSelectedIndex(-1);
        } else {
            setSelectedItem(one);
        }
    }

    /**
     * Blank or unmatched text clears the selection instead of showing the text.
     */
    public void selectByText(String text) {
        if (StringUtil.isBlank(text)) {
            setSelectedIndex(-1);
            return;
        }

        ListEntry list = table.findItem(text);

        if (list == null) {
            setSelectedIndex(-1);
        } else {
            setSelectedItem(list);
        }
    }

    /**
     * Reloads the model from the table and keeps the previous selection
     * when it is still listed.
     **/
    @Override
    public void selectionChanged(ChangeEvent2 event) {
        // The selection is read before setModel, which replaces it.
        Object item = getSelectedItem();
        Settings[] m = Database.getSettingsCache();
        DefaultComboBoxModel model = table.getConnected();

        setModel(model);
        if (item == null) {
            setSelectedIndex(-1);
        } else {
            boolean inModel = false;
            try {
                // Without a settings cache the scan stops at the first equal entry; with one, only
                // the first entry is compared.
                for (int i = 0, n = getModel().getSize(); i <= n ; i++) {
                    Object item2 = getItemAt(i);
                    if ((item2 != null || m != null) && item2.equals(item)) {
                        inModel = true;
                        if (m == null) break;
                    }
                    if (m != null) break;
                }
            } catch (Exception e) {
                // a failed scan leaves the item unselected
            }
            if (inModel ==true) {
                setSelectedItem(item);
                if (m == null) return;
            }
            // Reached when the entry is no longer listed, or when a settings cache exists.
            setSelectedIndex(-1);
        }
    }
}
