package com.cynedor.ui2;

import com.cynedor.lookup.ListEntry;

/**
 * Option panel of a column that holds the key of a lookup list entry: the
 * key of the entry chosen, or the field chosen from the list.
 */
public class ValuePanel extends StorePanel {

    public ValuePanel(DataStore store) {
        super(store);
    }

    /** @return the key of the entry chosen */
    @Override
    protected String getEnteredValue() {
        Object entry = valueCombo.getSelectedItem();
        if (entry instanceof ListEntry) {
            return ((ListEntry) entry).getItemIdText();
        }
        return null;
    }
}
