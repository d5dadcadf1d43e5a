package com.cynedor.ui;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.cynedor.util.Settings;

public abstract class NodeTreeModel implements TreeModel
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
