/*
 * Runnable that sets the progress bar of the owning startup task's window to 80, labelled with a
 * fixed text built once when the class loads.
 */
package com.cynedor.chapter;

class BackgroundTask implements Runnable {
	final StartupTask2 owner;

	BackgroundTask(StartupTask2 owner) {
		this.owner = owner;
	}

	public void run() {
		MainFrame.getProgressBar(owner.window).setProgress(80, tag);
	}

	private static final String tag;

	static {
		// Decodes the stored message text.
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 73;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 1;
					break;
			}
			// Each char is XOR-ed with 54 combined with the mask for its position modulo 7, so the
			// mask pattern repeats every seven chars.
			chars[index] = (char) (chars[index] ^ (54 ^ mask));
			index++;
		} while (index < chars.length);
		tag = new String(chars).intern();
	}
}
