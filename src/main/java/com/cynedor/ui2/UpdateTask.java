package com.cynedor.ui2;

import com.cynedor.ui.ProgressListener;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

class UpdateTask extends CancellableTask {
	final ActionPanel owner;
	private static final String[] strings;
	UpdateTask(ActionPanel p) {
		super();
		owner = p;
	}

	@Override
	public Object computeResult() {
		ReaderDatabase database = null;
		try
		{
			if(owner.importDialog.importMode)
			{
				if(owner.importDialog.sourceKind == 0)
				{
					database = AppContext.getDatabase().importArchive(owner.importDialog.path,owner.importDialog.name,owner.importDialog.keepExisting,(ProgressListener)getPayload());
				}
				else
				{
					database = AppContext.getDatabase().importSource(owner.importDialog.path,owner.importDialog.fileName,owner.importDialog.copyImages,owner.importDialog.password,owner.importDialog.tableName,owner.importDialog.sourceId,owner.importDialog.rowLimit,(ProgressListener)getPayload());
				}
			}
			if(owner.importDialog.reloadAfter)
			{
				ImportDialog.getInstance().refreshIndex(owner.importDialog.path,(ProgressListener)getPayload());
			}
		}
		catch(Exception u)
		{
			AppLog.rootLog.debug(u,u);
		}
		return database;
	}

	@Override
	public void onFinished() {
		owner.importDialog.database = (ReaderDatabase)getResult();
		Settings[] settingsList = AppContext.getSettingsArray();
		owner.importDialog.progressBar.reset();
		if(owner.importDialog.importMode)
		{
			if(owner.importDialog.database != null)
			{
				owner.importDialog.progressBar.setText(strings[4]);
				ImportDialog.prefsOf(owner.importDialog).getStore().put(strings[3],strings[0]);
				ActionPanel.setDone(owner,true);
				ImportDialog.fieldPrefsOf(owner.importDialog).getField().setText(strings[1]);
				if(settingsList == null)
					return;
			}
			owner.importDialog.progressBar.setText(strings[5]);
			ImportDialog.textPrefsOf(owner.importDialog).getStore().put(strings[1],"");
			ImportDialog.boolPrefsOf(owner.importDialog).getField().setEnabled(true);
			if(settingsList == null)
				return;
		}
		ImportDialog.namePrefsOf(owner.importDialog).getStore().put(strings[1],strings[2]);
		ActionPanel.setBusy(owner,true);
		ImportDialog.pathPrefsOf(owner.importDialog).getField().setText(strings[1]);
	}

	@Override
	public void cancel() {
		super.cancel();
	}


	static {
		// decode the packed string table
		String[] temp = new String[6];
		int temppos = 0;
		String tempstr = "";
		int templength = "".length();
		int chunkLength = 7;
		int offset = -1;
		int base = 22;
		boolean secondPart = false;
		while(true)
		{
			offset++;
			char[] cstr = tempstr.substring(offset, offset + chunkLength).toCharArray();
			int stroff = 0;
			do
			{
				int mask;
				switch(stroff % 7)
				{
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 86;
					break;
				}
				cstr[stroff] = (char)(cstr[stroff] ^ (base ^ mask));
				stroff++;
			}
			while(stroff < cstr.length);
			temp[temppos++] = new String(cstr).intern();
			offset += chunkLength;
			if(offset < templength)
			{
				chunkLength = tempstr.charAt(offset);
				continue;
			}
			if(secondPart)
				break;
			tempstr = "";
			templength = "".length();
			chunkLength = 14;
			offset = -1;
			base = 81;
			secondPart = true;
		}
		strings = temp;
	} 

}
