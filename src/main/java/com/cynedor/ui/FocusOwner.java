package com.cynedor.ui;

import java.awt.event.FocusAdapter;

/**
 * The focus listener that FieldFocusTask belongs to. Nothing in the tree
 * makes one, so it holds no rule of its own.
 */
public class FocusOwner extends FocusAdapter {
}
