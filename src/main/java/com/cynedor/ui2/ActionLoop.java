/*
 * Shows an action-choice dialog over and over until the application database exists and reports
 * itself connected. Each choice is passed to the shared AppContext, with this object as the
 * callback. Once a choice has been handed off, the method returns, and the listener callbacks
 * re-enter the loop when the dialog work fails or stops listening.
 */
package com.cynedor.ui2;

import com.cynedor.event.DialogEvent;
import com.cynedor.event.DialogListener;
import com.cynedor.lookup.ActionChoiceDialog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

public class ActionLoop implements DialogListener {
	final AppContext context;
	public ActionLoop( final AppContext context) {
		this.context=context;
		// The loop starts during construction, so the constructor returns only after the loop
		// exits.
		loop();
	}
	public void loop() {
		Settings[] settings = AppContext.getSettingsArray();
		while ( AppContext.getDatabase() == null || !AppContext.getDatabase().getConnected()) {
			ActionChoiceDialog d = new ActionChoiceDialog( context.getFrame());
			d.setVisible( true);
			// A negative selection means the dialog was cancelled, and the context is told before
			// the next round.
			if ( d.getSelectedOption() < 0) {
				context.handleCancel();
				if ( settings == null)
					continue;
			}
			// Options 0 to 4 map to text input, a chosen path, a document, an alternate source and
			// the manual flow, in that order.
			int action = d.getSelectedOption();
			if (action==0) {
				String text = context.promptForText();
				if (StringUtil.isBlank( text)&&(settings==null))
					continue;
				context.processText(text,false,this);
				// After handing off, the method returns rather than looping, because the listener
				// callbacks below restart it.
				if ( settings == null)
					return;
			}
			if (action==1) {
				String text=context.getChosenPath();
				if (StringUtil.isBlank(text)&&(settings==null))
					continue;
				context.openPath(text,false,this);
				if ( settings == null)
					return;
			}
			if (action==2) {
				if (!context.confirmClose()&&(settings==null))
					continue;
				context.openDocument(false,this);
				if ( settings == null)
					return;
			}
			if (action==3) {
				if (!context.canOpenAlternate()&&(settings==null))
					continue;
				context.openAlternate(false,this);
				if ( settings == null)
					return;
			}
			if (action==4) {
				context.runManual(this);
				if ( settings == null)
					return;
			}
			if ( settings != null)
				break;
		}
	}
	@Override
	public void textReceived(DialogEvent event) {
		// A negative status means the request did not succeed, so the choice dialog is offered
		// again.
		if (event.getStatus()<0)
			loop();
	}
	@Override
	public void listeningStopped() {
		loop();
	}
	@Override
	public void listeningStarted() {
	}
}
