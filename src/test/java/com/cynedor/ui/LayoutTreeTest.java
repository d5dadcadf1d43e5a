/*
 * Checks that LayoutTree saves which rows are expanded under its layout key. A new tree over a
 * model of the same shape and with the same key restores those rows, while a tree without a key
 * gets nothing back. Settings are built in a temporary folder before each test.
 */
package com.cynedor.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cynedor.util.Settings;

public class LayoutTreeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Settings.applyArgument(temp.newFolder("data").getPath());
        // The Settings object is built for its effect only and not kept; the trees are not handed
        // it.
        new Settings("test", "test.properties", null);
    }

    /** A root with two groups of one item each. */
    private static LayoutTree tree() {
        // Rows count from the root: in a fresh tree, row 0 is the root and rows 1 and 2 are the
        // two groups.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        for (int i = 0; i < 2; i++) {
            DefaultMutableTreeNode group = new DefaultMutableTreeNode("group" + i);
            group.add(new DefaultMutableTreeNode("item" + i));
            root.add(group);
        }
        return new LayoutTree(new DefaultTreeModel(root));
    }

    @Test
    public void theExpandedRowsComeBackUnderTheKey() {
        LayoutTree before = tree();
        before.setLayoutKey("books.tree");
        before.expandRow(2);
        before.saveLayout();

        LayoutTree after = tree();
        after.setLayoutKey("books.tree");
        // A new tree starts with row 2 collapsed, so the expansion seen after restoreLayout()
        // comes from what was saved.
        assertFalse(after.isExpanded(2));
        after.restoreLayout();
        assertTrue(after.isExpanded(0));
        assertTrue(after.isExpanded(2));
        // Only the saved rows come back; group0 at row 1 stays collapsed.
        assertFalse(after.isExpanded(1));
    }

    @Test
    public void withoutAKeyNothingIsKept() {
        LayoutTree before = tree();
        // No layout key is set on either tree.
        before.expandRow(1);
        before.saveLayout();
        LayoutTree after = tree();
        after.restoreLayout();
        assertFalse(after.isExpanded(1));
    }
}
