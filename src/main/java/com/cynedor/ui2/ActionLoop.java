package com.cynedor.ui2;

import com.cynedor.event.DialogEvent;
import com.cynedor.event.DialogListener;
import com.cynedor.lookup.ActionChoiceDialog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

class ActionLoop implements DialogListener {
	final AppContext context;
	public ActionLoop( final AppContext context) {
		this.context=context;
		loop();
	}
	public void loop() {
		Settings[] settings = AppContext.getSettingsArray();
		while ( !AppContext.status.isDone()) {
			ActionChoiceDialog d = new ActionChoiceDialog( context.getFrame());
			d.setVisible( true);
			if ( d.isCancelled()) {
				context.handleCancel();
				if ( settings == null)
					continue;
			}
			int action = d.getChoice();
			if (action==0) {
				String text = context.promptForText();
				if (StringUtil.isBlank( text)&&(settings==null))
					continue;
				context.processText(text,false,this);
				if ( settings == null)
					return;
			}
			if (action==1) {
				String text=context.promptForFile();
				if (StringUtil.isBlank(text)&&(settings==null))
					continue;
				context.processFile(text,false,this);
				if ( settings == null)
					return;
			}
			if (action==2) {
				if (!context.prepareBatch()&&(settings==null))
					continue;
				context.runBatch(false,this);
				if ( settings == null)
					return;
			}
			if (action==3) {
				if (!context.prepareScan()&&(settings==null))
					continue;
				context.runScan(false,this);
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
