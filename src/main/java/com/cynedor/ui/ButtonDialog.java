package com.cynedor.ui;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialog with a button strip containing an OK, a help and a cancel button. A details button is created as well
 * and shown once the buttons are refreshed. Further buttons can be added with addButton.
 */

public class ButtonDialog extends BaseDialog {
	
	/**
	 * panel holding the row of buttons
	 */
	protected JPanel panel;
	
	protected ActionButton okButton;
	protected ActionButton helpButton;
	protected ActionButton detailsButton;
	protected ActionButton cancelButton;	
		
	/** whether the buttons were refreshed (details button shown), and whether the dialog is hidden. **/
	protected boolean ready,hidden;
	protected  ActionListener escapeAction;
	
	private Vector extraButtons;

	/** button texts and the layout position of the button panel, stored encrypted */
	private static final String[] BUTTON_STRINGS;

	static {
		String[] strings = new String[5];
		int count = unpack("", 11, 1, strings, 0);
		unpack("", 5, 89, strings, count);
		BUTTON_STRINGS = strings;
	}

	public ButtonDialog(MainWindow parent, boolean showApply) {
		super(parent,showApply);
		 initComponents();
	}
	
	public ButtonDialog(BaseDialog parent, boolean showApply) {
		super(parent,showApply);
		 initComponents();
	}
	
	public ButtonDialog(MainWindow parent, String title, boolean showApply) {
		super(parent,title,showApply);
		 initComponents();
	}

	public ButtonDialog(BaseDialog parent, String title, boolean showApply) {
		super(parent,title,showApply);
		 initComponents();
	}

	/**
	 * Splits a packed string into parts, each part but the first prefixed by its length character, and stores
	 * the decrypted parts into target from start on.
	 * @return the index after the last stored part.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int start) {
		int index = start;
		int length = firstLength;
		int position = 0;
		while (true) {
			target[index++] = decrypt(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Decrypts a string by XOR-ing each character with the key and a value depending on its position.
	 */
	private static String decrypt(String value, int key) {
		char[] chars = value.toCharArray();
		int index = 0;
		do {
			chars[index] ^= (key ^ mask(index));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 87;
			case 1:
				return 34;
			case 2:
				return 24;
			case 3:
				return 66;
			case 4:
				return 20;
			case 5:
				return 80;
			default:
				return 44;
		}
	}


	/**
	 * creates a button panel with the OK, help and cancel buttons. The details button is created but not added.
	 */
	private void initComponents() {

		panel = new JPanel();
	
		
		// create button panel.
		okButton = new ActionButton(BUTTON_STRINGS[4]);
		getRootPane().setDefaultButton(okButton);
		panel.add(okButton);
	
		helpButton= new ActionButton(BUTTON_STRINGS[1]);
		panel.add(helpButton);
		detailsButton= new ActionButton(BUTTON_STRINGS[2]);
		
		cancelButton= new ActionButton(BUTTON_STRINGS[0]);
		panel.add(cancelButton);

	
		
		// add button panel to dialog
		getContentPane().add(panel,BUTTON_STRINGS[3]);
		
		ready= false;
		hidden= false;
		
		// configure escape key
	 	escapeAction = new EscapeActionListener(this);

		getRootPane().registerKeyboardAction(
			escapeAction,
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);	
	}	
	
	/**
	 * Rebuilds the button panel in the order OK, added buttons, help, details and cancel.
	 */
	public void refreshButtons() {
		// remove buttons so that order is correct when adding again
		panel.removeAll();
		 panel.add(okButton);
		
		for (int i = 0; extraButtons != null && i < extraButtons.size(); i++) {
			panel.add((ActionButton) extraButtons.elementAt(i));
		}
		
		panel.add(helpButton);
		panel.add(detailsButton);
		panel.add(cancelButton);
	
		ready= true;
	}
	
	/**
	 * Add a button to the button panel after the OK button and the buttons added before.
	 * @param text the resource key of the text of the button to add.
	 * @return the new button.
	 */
	public ActionButton addButton(String text) {
		ActionButton button= new ActionButton(resources.getString(text));
       if (extraButtons == null) {
			extraButtons = new Vector();
		}
		
		extraButtons.addElement(button);
		// rebuild the button panel in order
		 panel.removeAll();
		 panel.add(okButton);
		for (int i = 0; i < extraButtons.size(); i++) {
			panel.add((ActionButton) extraButtons.elementAt(i));
		}
		 panel.add(helpButton);
		if (ready) {
			panel.add(detailsButton);
		}
		panel.add(cancelButton);
		return button;
	}



	public boolean isHidden() {
		return hidden;
	}

	public boolean isShown() {
		return !hidden;
	}
}
