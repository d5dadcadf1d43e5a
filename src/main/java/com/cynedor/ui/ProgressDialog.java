package com.cynedor.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A dialog showing a progress panel with a label, a progress bar and a button.
 * The button closes the dialog while the dialog is closable.
 */
public class ProgressDialog extends BaseDialog implements ActionListener {
	
	private ProgressPanel panel;
	private WindowCloseAdapter windowListener;
	/** if not closable then clicking Ok button does not close dialog.**/
	private boolean closable;

	/** resource key of the dialog title, stored encrypted */
	private static final String TITLE_KEY = decrypt("");

	/**
	 *Construct a dialog whose progress bar has a minimum and maximum of 0.
	 */
	public ProgressDialog(MainWindow mw) {
		super(mw, false);
		init(0,0);
	}
	
	/**
	 *Construct a dialog whose progress bar has the specified minimum and maximum.
	 */
	public ProgressDialog(MainWindow mw, int min, int max) {
		super(mw, false);
		init(min,max);
	}	

	/**
	 * Decrypts a string by XOR-ing each character with a key depending on its position.
	 */
	private static String decrypt(String value) {
		char[] chars = value.toCharArray();
		int index = 0;
		do {
			chars[index] ^= (34 ^ mask(index));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 46;
			case 1:
				return 59;
			case 2:
				return 8;
			case 3:
				return 41;
			case 4:
				return 76;
			case 5:
				return 75;
			default:
				return 16;
		}
	}

	private void init(int min, int max) {
		
		panel= new ProgressPanel(min,max);
		setTitle(resources.getString(TITLE_KEY));
		setResizable(false);
		setSize(300, 150);
		getContentPane().add(panel);
		getOkButton().addActionListener(this);
		
		windowListener = new WindowCloseAdapter(this);
		addWindowListener(windowListener);
		closable= true;
		
	}


	/**
	 * @return the button at the bottom of the window.
	 */
	public ActionButton getOkButton() {
		return panel.getActionButton();
	}

	/**
	 * Indicate whether this dialog is closable. If not, clicking the Ok button
	 * has no effect, and only programmatic closure by calling close() is
	 * effective.
	 * 
	 * @param value
	 *            if true then dialog can be closed. Otherwise dialog can only
	 *            be closed by calling close() programatically.
	 */
	public void setClosable(boolean value) {
		closable= value;
	}
	

	/**
	 * @param message the new message to display
	 */
	public void setMessage(String message) {
		panel.setMessage(message);
	}


	/**
	 * @param formattedMessage a formatted message.
	 * @param args the arguments to the formatted message
	 */
	public void setMessageArgs(String formattedMessage, Object[] args) {
		panel.setFormattedMessage(formattedMessage,args);
	}

	
	/**
	 * Set the progress value which will update the display of the progress bar.
	 * @param value
	 */
	public void setProgress(int value) {
		panel.setProgressValue(value);
	}

	/* ==================================================================================== */
	/* ======================================== EVENTS ==================================== */
	/* ==================================================================================== */

	/**
	 * Listen for action events from the OK button. Trigger closing of dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if ((Component) ae.getSource() == getOkButton() && closable)
			close();
	}

	/**
	 * Close the dialog. Clients invoke this to close the dialog.
	 * Hides and disposes the dialog and removes the WindowCloseAdapter installed at construction.
	 */
	public void close() {
		setVisible(false);
		removeWindowListener(windowListener);
		dispose();
	}

	}
