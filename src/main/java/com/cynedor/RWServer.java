package com.cynedor;

import com.cynedor.util.Settings;
import com.cynedor.util.AppLog;
import com.cynedor.app.lifecycle.ReaderApp;

/**
 * @discussion Standalone server.
 */
public class RWServer {

	private Settings settings = null;

	/**
	 * Constructor
	 *
	 */
	public RWServer(String[] args) {
		int[] dk = CynedorVW.getDecodeKeys();
		System.setProperty(strings[4], strings[3]);
		settings = new Settings(strings[1], strings[2], null);
		AppLog.setConsoleLogging(true);
		AppLog.setFileLogging(true);
		AppLog.setVerbose(false);

		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals(strings[0])) {
					AppLog.setFileLogging(true);
					AppLog.setConsoleLogging(true);
				}
				if (dk == null) {
					Settings.setInstances(new Settings[2]);
					break;
				}
			}
		}

		ReaderApp app = new ReaderApp(args);
	}

	public static void main(String[] args) {
		RWServer main = new RWServer(args);
	}


	// obfuscated strings
	private static final String[] strings; // RWServer
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		// two encoded blocks of length-prefixed chunks, each with its own key and first chunk length
		String[] blocks = { "", "" };
		char[] firstLengths = { '\u0006', '\u0004' };
		int[] blockKeys = { 60, 63 };
		int[] mask = { 67, 82, 21, 75, 8, 96, 31 };
		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			int length = encoded.length();
			char chunkLength = firstLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (blockKeys[block] ^ mask[j % 7]));
					j++;
				} while (j < chars.length);
				decoded[count++] = new String(chars).intern();
				if ((pos += chunkLength) >= length) {
					break;
				}
				chunkLength = encoded.charAt(pos);
			}
		}
		strings = decoded;
	}

}
