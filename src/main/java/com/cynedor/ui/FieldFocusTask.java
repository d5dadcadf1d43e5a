package com.cynedor.ui;

import javax.swing.JTextField;

class FieldFocusTask implements Runnable {
  
  final JTextField focusField;
  final FocusOwner owner;
  
  FieldFocusTask(FocusOwner parentValidator, JTextField inputField) {
    this.owner = parentValidator;
    this.focusField = inputField;
  }

  /** Put focus on associated field and select its contents */
  @Override
  public void run() {
    this.focusField.requestFocus();
    this.focusField.selectAll();
  }
}
