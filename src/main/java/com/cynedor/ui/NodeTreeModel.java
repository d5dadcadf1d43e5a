package com.cynedor.ui;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.cynedor.core.LeftArrow;
import com.cynedor.util.Settings;

// a LeftArrow: the radial tree (ui2/MediaTreePanel) selects the previous or next record by its row
public abstract class NodeTreeModel implements TreeModel, LeftArrow
{
    protected static Settings helper;
    
    public NodeTreeModel() {
        helper = Settings.getInstance();
    }
    
public int getNodeDepth(Object node) {
    final TreeNode2 tnode = (TreeNode2)node;
    return tnode.getDepth();
}
    
    public abstract TreePath getTreePath(int row); 
}
