/*
 * Shows a progress footer with a cancel button and runs a CancellableTask started from refresh.
 * The constructor creates the footer and stores it on the owning SettingsFrame, whose selection is
 * set to the footer's button. actionPerformed recognizes a cancel by comparing the event source
 * with that selection. Progress events go through ProgressUpdater on the event dispatch thread,
 * and setDone stores a flag that stops refresh from starting the task again.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
    The panel that shows the progress of the background task
    and lets the user cancel it.
    
*/

class ProgressPanel extends BasePanel implements ActionListener, ProgressListener {

	public ProgressPanel( SettingsFrame owner ) {
	
		super(
			Settings.getInstance().getString(strings[5]),
			Settings.getInstance().getString(strings[10])
		);
		
		this.owner = owner;
		
		JPanel panel = new JPanel();
		panel.setLayout( new BorderLayout() );

		owner.footer = new com.cynedor.ui.ProgressPanel();
		SettingsFrame.setSelection( owner, owner.footer.getActionButton() );
		SettingsFrame.getSelection( owner ).addActionListener( this );
		panel.add( owner.footer, strings[4] );
		
		add( panel, strings[1] );
		
		// backEnabled and ready both start false, so the page blocks moving on until
		// setNextEnabled sets ready.
		backEnabled =
		this.ready = false;

		getSettings().put(
			strings[3],
			strings[2]
		);
	}
	
	@Override
	public void refresh() {
	
		SettingsFrame.getControls(this.owner).update();
		
		// Once setDone has stored its flag, refresh only updates controls. Otherwise each call
		// starts a new BackgroundTask.
		if ( getSettings().get(strings[9]) != null ) {

			return;
		}
		
		this.worker = new BackgroundTask( this );
		this.worker.start();
	}
	
	@Override
	public String getTitle() {
	
		// Modes 1, 2 and 3 each pick their own title; any other mode gets the default.
		switch ( AppContext.getMode() ) {
		
			case 1: return strings[12];
			case 2: return strings[0];
			case 3: return strings[6];
		}
		
		return strings[8];
	}
	
	/**
		Runs the update for the given event on the event dispatch
		thread and waits for it.
		
	*/

	@Override
	public void onProgress( ResultEvent ev ) {
	
		ProgressUpdater updater = new ProgressUpdater( this, ev );
		
		try {
		
			// invokeAndWait blocks the calling thread until the update has run, so updates apply
			// one at a time and in order. Any exception from the wait, including interruption, is
			// ignored.
			SwingUtilities.invokeAndWait( updater );
		}
		catch ( Exception ex ) {
		}
	}

	/**
		Cancels the running task when the footer's button is pressed.
		
	*/

	@Override
	public void actionPerformed( ActionEvent ev ) {
	
		if ( (Component)ev.getSource() == SettingsFrame.getSelection( this.owner ) ) {

			// Shows a message and fills the bar to its maximum before cancelling the worker, if
			// one was started.
			this.owner.footer.setMessage( strings[7] );

			this.owner.footer.setProgressValue(
				this.owner.footer.getProgressMaximum()
			);

			if ( this.worker != null ) {

				this.worker.cancel();
			}
		}
	}
	
	@Override
	public void fail( ResultEvent ev ) {
	
		// The error dialog is owned by the SettingsFrame.
		Dialogs.reportError(
			this.owner,
			null,
			ev.getMessage(),
			Settings.getInstance().getString(strings[11])
		);
	}

	@Override
	public Component getComponent() {
	
		return this.owner;
	}

	/**
		Sets whether the next step is enabled and returns the new value.
		
	*/

	/**
		Marks the import done, so that the page doesn't run it again.
		
	*/

	static void setDone( ProgressPanel panel ) {
	
		panel.getSettings().put( strings[9], Boolean.TRUE );
	}

	static boolean setNextEnabled( ProgressPanel panel, boolean nextEnabled ) {
	
		panel.ready = nextEnabled;
		
		return nextEnabled;
	}

	protected CancellableTask worker = null;
	final SettingsFrame owner;

	private final static String [] strings;

	/**
		Decodes the XOR-encoded strings, which are stored in two
		segments of length-prefixed parts.
	*/

	static {

		// Same length-prefixed scheme as above with different keys and masks. The first segment's
		// first part has 11 characters, the second segment's first part has 17, and the result is
		// a 13-entry table.
		String [] value = new String [13];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 11;
		int position = -1;
		int mask = 97;
		boolean lastSegment = false;
		
		while ( true ) {

			position++;
			char [] chars = data.substring( position, position + partLength ).toCharArray();
			int pos = 0;

			do {

				int key;

				switch ( pos % 7 ) {

					case 0: key = 114; break;
					case 1: key = 80; break;
					case 2: key = 96; break;
					case 3: key = 5; break;
					case 4: key = 120; break;
					case 5: key = 41; break;
					default: key = 30; break;
				}

				chars[pos] = (char) ( chars[pos] ^ ( mask ^ key ) );
				pos++;
			}
			while ( pos < chars.length );
			
			value[index++] = new String( chars ).intern();
			position += partLength;

			if ( position < dataLength ) {

				partLength = data.charAt( position );
			}
			else if ( !lastSegment ) {

				data = "";
				dataLength = data.length();
				partLength = 17;
				position = -1;
				mask = 80;
				lastSegment = true;
			}
			else {
				
				break;
			}
		}
		
		strings = value;
	}
}
