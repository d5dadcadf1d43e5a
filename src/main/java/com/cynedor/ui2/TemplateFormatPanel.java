package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;

/**
 * List format that titles each entry after a stored template, or by a field
 * chosen from the list.
 */
public class TemplateFormatPanel extends OptionPanel {
    /** The setting that lists the title templates. */
    static final String TEMPLATES_KEY = "list.templates";

    protected ValidatedComboBox templateCombo;

    public TemplateFormatPanel() {
        super();
        templateCombo = new ValidatedComboBox(Settings.getInstance().getStringArray(TEMPLATES_KEY));
        this.fieldComponent = templateCombo;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
    }

    /** @return the template chosen, or the field chosen from the list */
    @Override
    public String getSelectedValue() {
        if (this.noneButton.isSelected()) {
            Object template = templateCombo.getSelectedItem();
            return template == null ? null : template.toString();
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
