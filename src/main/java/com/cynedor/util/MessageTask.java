/*
 * Runs the device download and the temp-file save on the background thread and returns whether the
 * download succeeded as a Boolean. onFinished then shows a message on the progress bar, stops the
 * bar and clears the dialog's listening state. Both messages come from a two-entry string table
 * built in the static initializer.
 */
package com.cynedor.util;

/**
 * Downloads from the device in the background and reports
 * the outcome on the progress bar.
 */
class MessageTask extends CancellableTask {
    final SerialTransferDialog editor;
    private static final String[] K;
    
    MessageTask(SerialTransferDialog editor) {
    	this.editor = editor;
   }

   public Object computeResult() {
       boolean result = editor.downloadFromDevice();
       // The temp file is saved whether or not the download succeeded.
       editor.saveToTempFile();
       return new Boolean(result);
   }

   public void onFinished() {
   	String running = BackgroundTask.getHomeDir();
       // If the worker thread is still alive, getResult waits for it to finish. It then returns
       // the Boolean stored by computeResult.
       boolean success = ((Boolean)getResult()).booleanValue();
       if (success) {
           // The record count is the only argument passed to the message format in table entry 0.
           Object[] args = {
               new Integer(editor.countRecords())
           };
           editor.progressBar.setMessage(SerialTransferDialog.getApp().formatMessage(getString(0), args));
           if (running != null) {
               editor.progressBar.setMessage(getString(1));
           }
       }
       else {
           editor.progressBar.setMessage(getString(1));
       }
       editor.progressBar.stop();
       editor.setListening(false);
   }
   static {
   	/* Build the string table */
   	String[] table = new String[2];
   	// Parts are length-prefixed as in AppLog's table. The first length is 16, and a single fixed
   	// key of 83 is used.
   	int count = 0;
   	String packed = "";
   	int packedLength = "".length();
   	char partLength = '\u0010';
   	int pos = -1;
   	while (true) {
   		pos++;
   		table[count++] = unscramble(packed.substring(pos, pos + partLength));
   		if ((pos += partLength) < packedLength) {
   			partLength = packed.charAt(pos);
   			continue;
   		}
   		break;
   	}
   	K = table;
   	}
   	
   	private static String getString(int index) {
   		return K[index];
   	}
   	
   	private static String unscramble(String part) {
   		char[] chars = part.toCharArray();
   		int index = 0;
   		do {
   			int mask;
   			switch (index % 7) {
   			case 0: mask = 10; break;
   			case 1: mask = 105; break;
   			case 2: mask = 45; break;
   			case 3: mask = 118; break;
   			case 4: mask = 115; break;
   			case 5: mask = 88; break;
   			default: mask = 20; break;
   			}
   			// The same XOR scheme as AppLog, but with its own seven masks and key.
   			chars[index] = (char) (chars[index] ^ (83 ^ mask));
   			index++;
   		} while (index < chars.length);
   		return new String(chars).intern();
   	}
}
