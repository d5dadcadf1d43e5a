package com.cynedor.ui2;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import com.cynedor.ui.ValidatedComboBox;

/**
 * Option panel of a column whose value is an entry of a lookup list: the
 * entry chosen, or the field chosen from the list.
 */
public class StorePanel extends OptionPanel {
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
        this.fieldComponent = valueCombo;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    /** @return the text of the entry chosen, or the field chosen from the list */
    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            Object entry = valueCombo.getSelectedItem();
            return entry == null ? null : entry.toString();
        }
        return super.getSelectedValue();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean list = e.getSource() == this.listButton;
        this.itemCombo.setEnabled(list);
        this.fieldComponent.setEnabled(!list);
    }
}
