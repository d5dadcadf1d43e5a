/*
 * Holds one tree node's label, depth, expanded flag and a fixed array of child slots for a
 * NodeTreeModel; toString returns the label.
 */
package com.cynedor.ui;

public class TreeNode2
{
    final NodeTreeModel model;
    private String label;
    private int childCount;
    private TreeNode2[] children;
    private boolean expanded;
    private int depth;
    
    public TreeNode2(NodeTreeModel model, String label) {
        this.model = model;
        this.label = label;
        childCount = 0;
        expanded = false;
        depth = 0;
        children = null;
    }
    
    public int getChildCount() {
      return childCount;
    }
    
    public void setChildCount(int childCount){
       this.childCount = childCount;
       // Replaces any existing children with that many empty slots. Before the first call,
       // children is null, so getChild and setChild throw NullPointerException. Indices outside 0
       // to childCount - 1 throw ArrayIndexOutOfBoundsException.
       children = new TreeNode2[this.childCount];
    }
    
    public TreeNode2 getChild(int idx){
      return children[idx];
    }
    
    public void setChild(TreeNode2 child,int idx){
      children[idx] = child;
    }
    
    public boolean isExpanded() {
      return expanded;
    }
    
    public void setExpanded(boolean expanded){
      this.expanded = expanded;
    }
    
    /**
     * NodeTreeModel.getNodeDepth returns this value.
     */
    public int getDepth(){
      return depth;
    }
    
    public void setDepth(int depth){
      this.depth = depth;
    }
    
    @Override
    public String toString() {
        return this.label;
    }
}
