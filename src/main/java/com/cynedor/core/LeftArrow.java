package com.cynedor.core;

import javax.swing.tree.TreePath;

/**
 * A tree model whose rows can be turned into tree paths, so that the
 * previous/next record can be selected from a row index.
 */
public interface LeftArrow {

    TreePath getTreePath(int row);
}
