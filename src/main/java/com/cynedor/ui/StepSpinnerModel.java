package com.cynedor.ui;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;

import com.cynedor.util.Duration;
import com.cynedor.util.Settings;

public class StepSpinnerModel extends AbstractSpinnerModel implements SpinnerModel {

  // private state variables
  private Duration value = new Duration(0);
  private NumberSpinner spinner;

  /** Default constructor */
  public StepSpinnerModel() {
    init();
  }

  /** Initialization code used by constructors */
  private void init() {
    // nothing to do
  }

  /** Set the step spinner for this model so that we may know increment going up/or down */
  public void setSpinner(NumberSpinner spinner) {
    this.spinner = spinner;
  }

  /** Get the next spinner duration value */
  @Override
  public Object getNextValue() {
    // create value based on current
    Duration nextVal = new Duration(this.value);

    Settings[] pkg = MainWindow.getSharedSettings();

    if(spinner == null) {
      // increment by seconds
      nextVal.incrementSeconds();

      if(pkg != null) {
        return nextVal;
      }
    }

    // determine which field the spinner up arrow was clicked
    JTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    int caretPos = textField.getCaretPosition();

    // if clicked on minutes field
    if(caretPos <= 2) {
      // increment minutes
      nextVal.incrementMinutes();

      if(pkg != null) {
        return nextVal;
      }
    }

    // clicked on another field
    nextVal.incrementSeconds();

    return nextVal;
  }

  /** Get the previous spinner duration value */
  @Override
  public Object getPreviousValue() {
    Settings[] pkg = MainWindow.getSharedSettings();

    // create value based on current
    Duration prevVal = new Duration(this.value);

    if(spinner == null) {
      prevVal.decrementSeconds();

      if(pkg != null) {
        return prevVal;
      }
    }

    // determine which field the spinner down arrow was clicked
    JTextField textField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    int caretPos = textField.getCaretPosition();

    // if clicked on minutes field
    if(caretPos <= 2) {
      // decrement minutes
      prevVal.decrementMinutes();

      if(pkg != null) {
        return prevVal;
      }
    }

    // clicked on another field
    prevVal.decrementSeconds();

    return prevVal;
  }

  /** Get current value of spinner */
  @Override
  public Object getValue() {
    return value;
  }

  /** Set value for spinner */
  @Override
  public void setValue(Object value) {
    if(value instanceof Duration) {
      this.value = (Duration) value;

      fireStateChanged();
    }
  }
}
