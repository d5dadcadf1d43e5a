/*
 * Launches the Swing library window after setting up logging, settings, JVM properties and the
 * look-and-feel, all inside the CynedorAW constructor. Every literal it uses comes from STRINGS,
 * which the static block fills by running each chunk through decode. The constructor applies
 * command-line arguments to Settings, builds Settings, then calls prepare and applyLookAndFeel
 * before creating LibraryWindow.
 */
package com.cynedor;

import com.cynedor.albums.ui.LibraryWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class CynedorAW {
	private LibraryWindow app;
	private Settings settings;
	private static final String[] STRINGS;

	// Builds the string table from two encoded blocks, each split into length-prefixed chunks
	static {
		String[] strings = new String[24];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 24;
		int pos = -1;
		do {
			pos++;
			// After a chunk is read, the character right after it gives the next chunk's length,
			// and the pre-increment skips that length character.
			strings[count++] = decode(data.substring(pos, pos + chunkLength), 125);
			pos += chunkLength;
			if (pos < dataLength)
				chunkLength = data.charAt(pos);
		} while (pos < dataLength);
		data = "";
		dataLength = data.length();
		chunkLength = 3;
		pos = -1;
		do {
			pos++;
			strings[count++] = decode(data.substring(pos, pos + chunkLength), 45);
			pos += chunkLength;
			if (pos < dataLength)
				chunkLength = data.charAt(pos);
		} while (pos < dataLength);
		STRINGS = strings;
	}

	public CynedorAW(String args[]) {
		CynedorVW.getDecodeKeys();
		settings = null;
		AppLog.setConsoleLogging(false);
		AppLog.setFileLogging(false);
		AppLog.setVerbose(false);
		// Matching arguments go to Settings.applyArgument with their first three characters
		// dropped, before the Settings instance is created.
		if (args.length > 0)
			for (int i = 0; i < args.length; i++)
				if (args[i].startsWith(STRINGS[22]))
					Settings.applyArgument(args[i].substring(3));
		settings = new Settings(STRINGS[12], STRINGS[4], STRINGS[3]);
		if (args.length > 0)
			for (int i = 0; i < args.length; i++)
				if (args[i].equals(STRINGS[17]))
				{
					AppLog.setFileLogging(true);
					AppLog.setConsoleLogging(true);
				}

		// Properties and the first look-and-feel are set only when settings report ready; a
		// failure there is printed and startup still continues.
		if (settings.isReady())
		{
			System.setProperty(STRINGS[19], STRINGS[7]);
			System.setProperty(STRINGS[1], STRINGS[5]);
			System.setProperty(STRINGS[21], STRINGS[11]);
			System.setProperty(STRINGS[6], STRINGS[20]);
			if (settings.getBoolean(STRINGS[9], false))
				System.setProperty(STRINGS[0], STRINGS[20]);
			try
			{
				UIManager.setLookAndFeel(STRINGS[15]);
				UIManager.put(STRINGS[8], STRINGS[20]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Runs after the property setup and before applyLookAndFeel.
		prepare();
		applyLookAndFeel();
		app = new LibraryWindow(args);
	}

	public void applyLookAndFeel()
	{
		// In mode 3 nothing is installed; the class name of the current look-and-feel is saved
		// under STRINGS[23] instead.
		if (settings.getMode() == 3)
		{
			settings.setString(STRINGS[23], UIManager.getLookAndFeel().getClass().getName());
			return;
		}
		else
			{
				boolean success = false;
				String lookAndFeel = settings.getString(STRINGS[10]);
				if (lookAndFeel != null)
				{
					try
					{
						// A name containing the STRINGS[18] marker is swapped by level: 5 gives
						// STRINGS[16], above 5 gives STRINGS[2], and below 5 installs nothing yet
						// still sets success, so no fallback runs.
						if (lookAndFeel.indexOf(STRINGS[18]) != -1)
						{
							if (settings.getLevel() >= 5)
							{
								if (settings.getLevel() == 5)
								{
									lookAndFeel = STRINGS[16];
									UIManager.setLookAndFeel(lookAndFeel);
								}
								else
								{
									lookAndFeel = STRINGS[2];
									UIManager.setLookAndFeel(lookAndFeel);
								}
							}
						}
						else
							UIManager.setLookAndFeel(lookAndFeel);
						success = true;
					}
					catch (UnsupportedLookAndFeelException e)
					{
						System.err.println(STRINGS[13] + lookAndFeel);
					}
					catch (Exception e)
					{
						System.err.println(STRINGS[14] + lookAndFeel);
						AppLog.rootLog.debug(e, e);
					}
				}
				// Reached on a null setting or a failed install; the cross-platform look-and-feel
				// is installed and stored back under STRINGS[10].
				if (!success)
				{
					try
					{
						String crossPlatformLookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
						UIManager.setLookAndFeel(crossPlatformLookAndFeel);
						settings.setString(STRINGS[10], crossPlatformLookAndFeel);
					}
					catch (Exception e)
					{
						AppLog.rootLog.debug(e, e);
					}
				}
			}
	}
	public void prepare() {
	}
	public static void main(String[] args) {
		new CynedorAW(args);
	}
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			// The mask cycles with period seven, so index 9 uses case 2 because 9 % 7 is 2.
			switch (i % 7) {
				case 0:
					mask = 49;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 70;
					break;
			}
			// XOR with the same key and mask reverses itself, so one routine serves both ways.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		} while (++i < chars.length);
		return new String(chars).intern();
	}
}
