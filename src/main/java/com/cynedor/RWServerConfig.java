package com.cynedor;

import com.cynedor.util.Settings;
import com.cynedor.util.AppLog;
import com.cynedor.app.lifecycle.MainFrame;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Applies settings and the look and feel before opening the main frame.
 */
public class RWServerConfig {

	private Settings settings = null;
	private MainFrame launcher = null;

	/**
	 * Constructor
	 */
	public RWServerConfig(String[] args) {
		int[] dk = CynedorVW.getDecodeKeys();
		settings = null;

		AppLog.setConsoleLogging(false);
		AppLog.setFileLogging(false);
		AppLog.setVerbose(false);

		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith(strings[8])) {
					Settings.applyArgument(args[i].substring(3));
				}
				if (dk == null) break;
			}
		}

		settings = new Settings(strings[6], strings[4], null);

		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals(strings[16])) {
					AppLog.setFileLogging(true);
					AppLog.setConsoleLogging(true);
				}
				if (dk == null) break;
			}
		}

		// if its enabled
		if (settings.isReady()) {
			System.setProperty(strings[19], strings[0]);
			System.setProperty(strings[18], strings[5]);
			System.setProperty(strings[12], strings[10]);
			System.setProperty(strings[2], strings[17]);
			if (settings.getBoolean(strings[21], false))
				System.setProperty(strings[9], strings[17]);

			try {
				UIManager.setLookAndFeel(strings[22]);
				UIManager.put(strings[1], strings[17]);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		init();
		configureLookAndFeel();

		launcher = new MainFrame(args);
	}

	/**
	 * configureLookAndFeel
	 */
	public void configureLookAndFeel() {
		int[] dk = CynedorVW.getDecodeKeys();

		if (settings.getMode() == 3) {
			// keep the current look and feel and store its class name
			settings.setString(strings[3], UIManager.getLookAndFeel().getClass().getName());
			return;
		}

		// try the look and feel stored in settings
		String s = settings.getString(strings[14]);
		boolean applied = false;
		if (s != null) {
			try {
				if (s.indexOf(strings[13]) == -1) {
					// try to honor it as a preference
					UIManager.setLookAndFeel(s);
				}
				else if (settings.getLevel() >= 5) {
					boolean fallBack = true;
					if (settings.getLevel() == 5) {
						s = strings[7];
						UIManager.setLookAndFeel(s);
						fallBack = dk == null;
					}
					if (fallBack) {
						s = strings[20];
						UIManager.setLookAndFeel(s);
						if (dk == null) {
							UIManager.setLookAndFeel(s);
						}
					}
				}
				applied = true;
			}
			catch (UnsupportedLookAndFeelException ex) {
				System.err.println(strings[11] + s);
			}
			catch (Exception ex) {
				System.err.println(strings[15] + s);
				AppLog.rootLog.debug(ex, ex);
			}
		}

		// fall back to the cross-platform look and feel
		if (!applied) {
			try {
				String crossPlatform = UIManager.getCrossPlatformLookAndFeelClassName();
				UIManager.setLookAndFeel(crossPlatform);
				settings.setString(strings[14], crossPlatform);
			}
			catch (Exception yyx) {
				AppLog.rootLog.debug(yyx, yyx);
			}
		}
	}

	public void init() {
	}

	public static void main(String[] args) {
		RWServerConfig main = new RWServerConfig(args);
	}

	// obfuscated strings
	private static final String[] strings; // RWServerConfig
	static
	{
		String[] decoded = new String[23];
		int count = 0;
		// two encoded blocks of length-prefixed chunks, each with its own key and first chunk length
		String[] blocks = { "", "" };
		char[] firstLengths = { '\u0005', '\r' };
		int[] blockKeys = { 6, 122 };
		int[] mask = { 18, 30, 94, 79, 79, 32, 83 };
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
