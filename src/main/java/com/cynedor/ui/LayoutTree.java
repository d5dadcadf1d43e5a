package com.cynedor.ui;

import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import com.cynedor.util.Settings;

/**
 * A tree that keeps its layout (the rows the user expanded) in the settings
 * under its layout key, as the table views keep their columns.
 */
public class LayoutTree extends JTree {
    private String layoutKey;

    public LayoutTree() {
        super();
    }

    public LayoutTree(TreeModel model) {
        super(model);
    }

    /** Sets the key the layout is stored under; null stores nothing. */
    public void setLayoutKey(String key) {
        layoutKey = key;
    }

    public String getLayoutKey() {
        return layoutKey;
    }

    /** Stores which rows are expanded. */
    public void saveLayout() {
        if (layoutKey == null) {
            return;
        }
        Vector expanded = new Vector();
        for (int row = 0; row < getRowCount(); row++) {
            if (isExpanded(row)) {
                expanded.addElement(Integer.valueOf(row));
            }
        }
        Settings.getInstance().setList(layoutKey + ".expanded", expanded);
    }

    /** Expands the rows stored by saveLayout, in order, as far as the tree has them. */
    public void restoreLayout() {
        if (layoutKey == null) {
            return;
        }
        Vector expanded = Settings.getInstance().getList(layoutKey + ".expanded");
        for (int i = 0; i < expanded.size(); i++) {
            try {
                int row = Integer.parseInt((String) expanded.elementAt(i));
                if (row >= 0 && row < getRowCount()) {
                    expandRow(row);
                }
            } catch (NumberFormatException e) {
                // a value that is not a row number is skipped
            }
        }
    }
}
