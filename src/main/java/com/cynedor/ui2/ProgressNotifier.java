package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;

/**
 * <code>ProgressNotifier</code> is a <code>Runnable</code> that forwards
 * progress notifications to the owner's listener.
 */
 
class ProgressNotifier implements Runnable {

		final FileOpenPanel owner;
		final ResultEvent progress;
		Object[] args;
		private static final String eventName;
		
		static {
			char[] chars = "".toCharArray();
			int key = 61;
			int j = 0;
			// each character is masked with the key and a seven-entry table
			do { char c = chars[j]; int mask;
				switch (j % 7) {
				case 0:
					mask = '~' ^ key;
					break;
				case 1:
					mask = '%' ^ key;
					break;
				case 2:
					mask = 'Y' ^ key;
					break;
				case 3:
					mask = '\017' ^ key;
					break;
				case 4:
					mask = '\030' ^ key;
					break;
				case 5:
					mask = ':' ^ key;
					break;
				default:
					mask = '_' ^ key;
				break;
				}
				chars[j] = (char) (c ^ mask);
				j++;
			} while (j < chars.length);
			
			eventName = new String(chars).intern();
		}  
		
     /**
     * Constructor for <code>ProgressNotifier</code>
     * 
     * @param owner
     *            the owning <code>FileOpenPanel</code>
     * @param progress
     *            the progress event being processed
     */
     ProgressNotifier ( FileOpenPanel owner, ResultEvent progress ) {
  
	 	this.owner = owner;
	 	this.progress = progress;
	 	
	 	args = new Object[2];
     } 
     
     @Override
     public void run () {
  
   		if ( owner.owner.buttonPanel != null ) {
   			
   			args[0] = new Integer(progress.getCode());
   			args[1] = new Integer(progress.getIndex());
   			owner.owner.buttonPanel.setFormattedMessage( eventName, args );
   			owner.owner.buttonPanel.setProgressMaximum(progress.getIndex());
   			owner.owner.buttonPanel.setProgressValue(progress.getCode() - 1);
   		}
     }
}
