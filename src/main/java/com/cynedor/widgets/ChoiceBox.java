package com.cynedor.widgets;

import java.util.Vector;

import com.cynedor.ui.ValidatedComboBox;

/**
 * A fixed list of choices (a search source, an option of a settings page).
 */
public class ChoiceBox extends ValidatedComboBox {

    public ChoiceBox(String[] items) {
        super(items);
    }

    public ChoiceBox(Vector items) {
        super(items == null ? new Vector() : items);
    }
}
