package com.cynedor.ui;

import java.util.Vector;

/**
 * ItemComboBox is a ValidatedComboBox that renders its entries with a
 * ListItemRenderer and keeps a vector of items.
 */
public class ItemComboBox extends ValidatedComboBox {

  /** items for this combo */
  private Vector items;

  /** empty constructor */
  public ItemComboBox() {
    super();
    init();
  }

  /** Constructor -- create ItemComboBox with specified model Vector */
  public ItemComboBox(Vector modelValues) {
    super(modelValues);
    init();
  }

  /** init method used internally */
  private void init() {
    this.setRenderer(new ListItemRenderer(this));
    items = new Vector();
  }

  /** Set the items */
  public void setItems(Vector items) {
    this.items = items;
  }

  /** Get the items of the passed combo box */
  static Vector getItems(ItemComboBox itemCombo) {
    return itemCombo.items;
  }
}
