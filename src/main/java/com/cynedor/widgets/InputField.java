package com.cynedor.widgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import com.cynedor.ui.ContextTextField;

/**
 * A search criteria field that can select its text when it gains the focus,
 * so a new value types over the old one.
 */
public class InputField extends ContextTextField {

    private boolean selectAllOnFocus;

    public InputField(int columns) {
        super(columns);
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (selectAllOnFocus && !e.isTemporary()) {
                    selectAll();
                }
            }
        });
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.selectAllOnFocus = selectAllOnFocus;
    }
}
