package com.cynedor.ui2;

import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;

/**
 * List format that titles each entry after a stored template, or by a field
 * chosen from the list.
 */
public class TemplateFormatPanel extends ValueOptionPanel {
    /** The setting that lists the title templates. */
    static final String TEMPLATES_KEY = "list.templates";

    protected ValidatedComboBox templateCombo;

    public TemplateFormatPanel() {
        super();
        templateCombo = new ValidatedComboBox(Settings.getInstance().getStringArray(TEMPLATES_KEY));
        addRows(templateCombo);
    }

    /** @return the template chosen */
    @Override
    protected String getEnteredValue() {
        Object template = templateCombo.getSelectedItem();
        return template == null ? null : template.toString();
    }
}
