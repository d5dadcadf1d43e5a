package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;

/**
 * Runnable class used to update progress
 */
class ProgressUpdater implements Runnable {
	final ProgressPanel owner;	
	/** the copy page of the database wizard, when it is the one updated */
	final WorkerDialog worker;
	final ResultEvent counter;
	Object[]           values;
	private static final String key;

	static {
		// single string, xor-masked by position and salt
		char[] chars = "".toCharArray();
		int j = 0;
		do {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 54;
					break;
			}
			chars[j] = (char) (chars[j] ^ (10 ^ mask));
			j++;
		} while (j < chars.length);
		key = new String(chars).intern();
	}

	ProgressUpdater(ProgressPanel owner,ResultEvent counter){
		this.owner=owner;
		this.worker=null;
		this.counter=counter;
		values=new Object[2];
	}

	ProgressUpdater(WorkerDialog worker,ResultEvent counter){
		this.owner=null;
		this.worker=worker;
		this.counter=counter;
		values=new Object[2];
	}
	@Override
	public void run() {
		if (worker!=null) {
			// the copy page shows the progress on its bar
			if (worker.owner.shortcutsTab==null) return;
			worker.owner.shortcutsTab.setMaximum(counter.getIndex());
			worker.owner.shortcutsTab.setValue(counter.getCode()-1);
			return;
		}
		if (owner.owner.footer==null) return;
		values[0]=new Integer(counter.getCode());
		values[1]=new Integer(counter.getIndex());
		owner.owner.footer.setFormattedMessage(key,values);
		owner.owner.footer.setProgressMaximum(counter.getIndex());
		owner.owner.footer.setProgressValue(counter.getCode()-1);
	}
}
