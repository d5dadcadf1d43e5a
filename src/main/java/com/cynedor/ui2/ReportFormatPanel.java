package com.cynedor.ui2;

import java.awt.event.ActionEvent;

import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;

/**
 * List format of a report: one of the report layouts, which the list keeps
 * for the next time (see getSelection).
 */
public class ReportFormatPanel extends OptionPanel {
    /** The setting that lists the report layouts. */
    static final String LAYOUTS_KEY = "list.reports";

    protected ValidatedComboBox layoutCombo;

    public ReportFormatPanel() {
        super();
        layoutCombo = new ValidatedComboBox(Settings.getInstance().getStringArray(LAYOUTS_KEY));
        this.fieldComponent = layoutCombo;
        this.gridRow = 0;
        this.addNoneRow();
    }

    /** @return the index of the report layout chosen */
    public int getSelection() {
        return layoutCombo.getSelectedIndex();
    }

    @Override
    public String getSelectedValue() {
        Object layout = layoutCombo.getSelectedItem();
        return layout == null ? null : layout.toString();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        layoutCombo.requestFocus();
    }
}
