/*
 * Number editor for a NumberSpinner that right-aligns its field, installs a
 * NonOverwritingFormatterFactory and filters typed keys itself. Digits, tab, Enter, backspace and
 * delete pass; any other character is consumed with a beep, and keys typed with Ctrl or Meta held
 * are not filtered.
 */
package com.cynedor.ui;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import com.cynedor.util.StringUtil;

/**
 * Number spinner editor that accepts only digits and keeps the field from
 * becoming empty on backspace/delete.
 * */
public class DigitSpinnerEditor extends JSpinner.NumberEditor implements KeyListener
// ===========================================================
{
  public DigitSpinnerEditor(NumberSpinner jSpinner)
  // -----------------------------------------------------------------
  {
    super(jSpinner);
    JFormattedTextField field = getTextField();
    field.setHorizontalAlignment(JTextField.RIGHT);
    // Replaces the formatter factory that NumberEditor installed on the field.
    JFormattedTextField.AbstractFormatterFactory factory = new NonOverwritingFormatterFactory();
    field.setFormatterFactory(factory);
    // The editor listens to its own text field, so keyTyped sees every character typed into the
    // spinner.
    field.addKeyListener(this);
  }

  public void keyTyped(KeyEvent e)
  // -----------------------------------------------------------------
  {
    char kc = e.getKeyChar();
    if (!e.isControlDown() && !e.isMetaDown())
    {
      // Char 127 is Delete; if the field's text is blank when the key arrives, it is reset to "0".
      if (kc == '\b' || kc == 127)
      { // Backspace or Delete -- make sure field doesn't get empty.
        JTextField field = getTextField();
        if (StringUtil.isBlank(field.getText()))
        {
          field.setText("0");
        }
        return;
      }
      if (kc == '\t')
        return;
      if (kc == '\n') // let Enter through
        return;
      // A minus sign or decimal point is rejected too, so only non-negative whole numbers can be
      // typed.
      if (kc < '0' || kc > '9')
      {
        e.consume();
        Toolkit.getDefaultToolkit().beep();
      }
    }
  }

  /**
   * Required by KeyListener; only keyTyped does any work.
   */
  public void keyPressed(java.awt.event.KeyEvent e)
  // -----------------------------------------------------------------
  {
  }

  public void keyReleased(java.awt.event.KeyEvent e)
  // -----------------------------------------------------------------
  {
  }
}
