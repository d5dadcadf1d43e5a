package com.cynedor.ui2;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.cynedor.ui.state.BasePanel;

/**
 * A tab of the search dialog with a heading label whose text is fitted to the
 * tab's width whenever the dialog is resized.
 */
public class OptionsTab extends BasePanel {
    /** The dialog the tab belongs to. */
    final SearchDialog dialog;
    private final JLabel label = new JLabel("", SwingConstants.LEFT);

    public OptionsTab(SearchDialog dialog, String title, String subtitle) {
        super(title, subtitle);
        this.dialog = dialog;
        label.setText(title);
        add(label, java.awt.BorderLayout.NORTH);
        addHierarchyBoundsListener(new AncestorTextUpdater(this, dialog));
        addHierarchyBoundsListener(new AncestorResizeListener(this, dialog));
        addHierarchyBoundsListener(new TitleResizeListener2(this, dialog));
    }

    /** @return the heading label of the tab */
    static JLabel getLabel(OptionsTab tab) {
        return tab.label;
    }
}
