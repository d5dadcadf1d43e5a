package com.cynedor.ui2;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import com.cynedor.ui.ValidatedComboBox;

/**
 * Option panel of a column whose value is an entry of a lookup list: the
 * entry chosen, or the field chosen from the list.
 */
public class StorePanel extends ValueOptionPanel {
    protected ValidatedComboBox valueCombo;

    public StorePanel(DataStore store) {
        super();
        Vector entries = new Vector();
        if (store != null) {
            DefaultComboBoxModel model = store.getConnected();
            for (int i = 0; i < model.getSize(); i++) {
                entries.addElement(model.getElementAt(i));
            }
        }
        valueCombo = new ValidatedComboBox(entries);
        addRows(valueCombo);
    }

    /** @return the text of the entry chosen */
    @Override
    protected String getEnteredValue() {
        Object entry = valueCombo.getSelectedItem();
        return entry == null ? null : entry.toString();
    }
}
