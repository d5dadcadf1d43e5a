package com.cynedor.ui2;

import com.cynedor.ui.ContextTextField;

/**
 * List format with a title pattern typed by the user, or a field chosen from
 * the list.
 */
public class CustomFormatPanel extends ValueOptionPanel {
    protected ContextTextField patternField;

    public CustomFormatPanel() {
        super();
        patternField = new ContextTextField(20);
        addRows(patternField);
    }

    /** @return the pattern typed */
    @Override
    protected String getEnteredValue() {
        return patternField.getText();
    }
}
