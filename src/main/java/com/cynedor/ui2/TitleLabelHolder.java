package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;

/**
 * The page of the copy wizard that shows, before the copy starts, the file
 * the catalogue is copied to; the name is fitted to the page's width.
 */
class TitleLabelHolder extends BasePanel {
    final OptionsDialog2 owner;
    private final LocalizedLabel titleLabel = new LocalizedLabel();
    private final TitleResizeListener listener;

    public TitleLabelHolder(OptionsDialog2 owner) {
        super("Copy", "The catalogue is copied to this file.");
        this.owner = owner;
        titleLabel.setFont(FontUtil.adjustFont(titleLabel.getFont()));
        JPanel panel = new JPanel(new GridLayout(2, 1, 0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
        panel.add(new LocalizedLabel("The catalogue will be copied to:"));
        panel.add(titleLabel);
        add(panel, BorderLayout.NORTH);
        listener = new TitleResizeListener(owner, this);
        titleLabel.addHierarchyBoundsListener(listener);
        ready = true;
    }

    /** @return the label that shows the file */
    static JLabel getTitleLabel(TitleLabelHolder holder) {
        return holder.titleLabel;
    }

    @Override
    public void refresh() {
        OptionsDialog2.getControls(owner).update();
        listener.ancestorResized(null);
    }
}
