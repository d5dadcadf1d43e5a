package com.cynedor.ui2;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui.state.BasePanel;

/**
 * The first page of the import wizard: the kind of file to import. The
 * dialog gives the key under which the pages share the kind, with the kind
 * used last time; the file page follows the kind chosen here.
 */
class GeneralTab extends BasePanel implements ItemListener {
    final SettingsFrame owner;
    /** The kinds of file: 0 comma separated text, 1 tab separated text, 2 archive. */
    protected ValidatedComboBox selector;
    private String key;

    public GeneralTab(SettingsFrame owner) {
        super("Import", "Choose the kind of file to import.");
        this.owner = owner;
        selector = new ValidatedComboBox(new String[] {
                "Comma separated text", "Tab separated text", "Archive" });
        selector.addItemListener(this);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 20));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(new LocalizedLabel("Kind of file:"));
        panel.add(selector);
        add(panel, java.awt.BorderLayout.NORTH);
        ready = true;
    }

    /** Selects the kind the pages share under the key, as the dialog starts. */
    void setValue(String key, Integer kind) {
        this.key = key;
        int index = kind == null ? 0 : kind.intValue();
        if (index < 0 || index >= selector.getItemCount()) {
            index = 0;
        }
        selector.setSelectedIndex(index);
        getSettings().put(key, new Integer(index));
    }

    @Override
    public void refresh() {
        SettingsFrame.getControls(owner).update();
    }

    @Override
    public boolean apply(boolean forward) {
        if (key != null) {
            getSettings().put(key, new Integer(selector.getSelectedIndex()));
        }
        // the file page offers a path of the kind chosen
        if (forward && owner.searchTab != null) {
            owner.searchTab.updatePathField();
        }
        return true;
    }

    public void itemStateChanged(ItemEvent e) {
        ready = selector.getSelectedIndex() >= 0;
        SettingsFrame.getControls(owner).update();
    }
}
