/*
 * A spinner editor that right-aligns its formatted text field and screens the characters typed
 * into it. The constructor sets the field's formatter factory and registers this editor as the
 * field's key listener. stateChanged copies the spinner's new value into the field while keeping
 * the caret in range. keyTyped lets digits and editing keys through and consumes other characters
 * with a beep.
 */
package com.cynedor.ui;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import com.cynedor.util.StringUtil;

/**
 * NumericSpinner text field editor.
 *
 * @see NumberSpinner
 */
public class NumericSpinnerEditor extends JSpinner.DefaultEditor implements KeyListener {
	/**
	 * Text put back into the field when backspace or delete leaves it blank. It is set once, when
	 * the class loads.
	 */
	private static final String blankText;
    
	/**
	 * Constructs a NumericSpinnerEditor for the specified spinner.
	 */
	public NumericSpinnerEditor(final NumberSpinner spinner) {
		super(spinner);
		JFormattedTextField textField = getTextField();
		textField.setHorizontalAlignment(JTextField.RIGHT);
		textField.setFormatterFactory(new NonOverwritingFormatterFactory());
		// Registering here routes every typed character through keyTyped below.
		textField.addKeyListener(this);
	}
	
	/**
	 * Process spinner state changes.
	 */
	@Override
	public void stateChanged(final ChangeEvent event) {
		JFormattedTextField textField = getTextField();
		// The caret is saved before setValue replaces the text, then clamped to the new length.
		// For example, caret 5 with new text of 3 characters gives caret 3, which avoids the
		// IllegalArgumentException setCaretPosition throws past the end.
		int cp = textField.getCaretPosition();
		Object value = ((NumberSpinner)event.getSource()).getValue();
		textField.setValue(value);
		textField.setCaretPosition(Math.min(cp, textField.getDocument().getLength()));
	}
	
	/**
	 * Invoked when a key has been pressed.
	 */
	@Override
	public void keyPressed(final KeyEvent event) {
	}
	
	/**
	 * Invoked when a key has been released.
	 */
	@Override
	public void keyReleased(final KeyEvent event) {
	}
	
	/**
	 * Invoked when a key has been typed.
	 */
	@Override
	public void keyTyped(final KeyEvent event) {
		char key = event.getKeyChar();
		// Ctrl and Meta combinations return before any filtering, so shortcuts are never consumed.
		if (event.isControlDown() || event.isMetaDown()) { return; }
		// Backspace and delete are never consumed; they only restore blankText when the field is
		// already blank.
		if (key == KeyEvent.VK_BACK_SPACE || key == KeyEvent.VK_DELETE) {
			JTextField tf = getTextField();
            // reset the text if the field is blank
			if (StringUtil.isBlank(tf.getText()))
				tf.setText(blankText);
			return;
		}
		// Tab and enter pass unfiltered, so they still reach the field's own key handling.
		if (key == KeyEvent.VK_TAB) return;
		if (key == KeyEvent.VK_ENTER) {
			return;
		}
		// A colon first cuts any selected text. Depending on the remaining text, it is then either
		// consumed with a beep or allowed through.
		if (key == ':') {
			getTextField().cut();
			if (getTextField().getText().indexOf("") != -1) {
				event.consume();
				Toolkit.getDefaultToolkit().beep();
			}
			return;
		}
		// Any other non-digit is consumed before it reaches the document.
		if ((key < '0' || key > '9')) {
			event.consume();
			Toolkit.getDefaultToolkit().beep();
		}
	}
    
    // decodes the blank field text
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 49;
                    break;

                case 1:
                    mask = 72;
                    break;

                case 2:
                    mask = 125;
                    break;

                case 3:
                    mask = 69;
                    break;

                case 4:
                    mask = 21;
                    break;

                case 5:
                    mask = 124;
                    break;

                default:
                    mask = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (80 ^ mask));
            index++;
        } while (index < chars.length);
        String s = (new String(chars)).intern();
        blankText = s;
    }
}
