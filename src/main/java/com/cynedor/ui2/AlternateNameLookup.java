package com.cynedor.ui2;

import javax.swing.ComboBoxModel;

import com.cynedor.util.StringUtil;

/**
 * Finds the name typed in a name combo box under its other form: a name
 * typed "First Last" is found by its sort name "Last, First", and the other
 * way round; the name found is selected.
 */
class AlternateNameLookup implements Runnable {
    final SearchComboBox combo;

    AlternateNameLookup(SearchComboBox combo) {
        this.combo = combo;
    }

    public void run() {
        String text = combo.getEditorField().getText();
        if (StringUtil.isBlank(text)) {
            return;
        }
        text = text.trim();
        SortableName probe = new SortableName(text);
        String sortOrder = probe.toSortOrder(text);
        String natural = probe.reorderFirstLast(text);
        ComboBoxModel model = combo.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            if (!(item instanceof SortableName)) {
                continue;
            }
            SortableName name = (SortableName) item;
            if (text.equalsIgnoreCase(name.getSortName())
                    || sortOrder.equalsIgnoreCase(name.getSortName())
                    || natural.equalsIgnoreCase(name.getName())) {
                combo.setSelectedItem(item);
                return;
            }
        }
    }
}
