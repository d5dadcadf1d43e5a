/*
 * Starts the Swing client. The constructor passes prefixed command-line arguments to Settings,
 * builds the settings object, may switch on logging, and, when settings are ready, sets system
 * properties and a look and feel. It then calls configureLookAndFeel and builds the MainWindow.
 * All literal text comes from the strings table, which the static initializer fills once at class
 * load. configureLookAndFeel reads the settings field, so it must run after the constructor
 * assigns that field.
 */
package com.cynedor;

import com.cynedor.chapter.MainWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class CynedorLoanClient {

	// ======================================
	// Non Static Members
	// ======================================
	private MainWindow mainWindow;
	private Settings settings;

	
	public void initialize() {
		
	}
	
	public void configureLookAndFeel() {

		// decodeKeys only steers control flow here through null checks; when it is non-null, level
		// 5 stops after applying its first look and feel.
		final int[] decodeKeys = CynedorVW.getDecodeKeys();
		
		// In mode 3 the current look-and-feel class name is stored under a key and nothing is
		// changed.
		if (settings.getMode() == 3) {
			this.settings.setString( strings[2], UIManager.getLookAndFeel().getClass().getName());
			return;
		}

		String lookAndFeelName = this.settings.getString( strings[3]);

		boolean foundLookAndFeel = false;

		if (lookAndFeelName != null) {
			try {

				// Names containing the marker are applied only at level 5 or above. Below level 5
				// nothing is set, yet foundLookAndFeel still becomes true, so the fallback is
				// skipped.
				if( lookAndFeelName.indexOf(strings[23])!= -1 ) {
					if( this.settings.getLevel() >= 5) {
						// Version 5 switches to one look and feel, later versions to another
						newerVersion: {
							if(this.settings.getLevel()==5) {
								lookAndFeelName  = strings[13];
								UIManager.setLookAndFeel(lookAndFeelName);
								if (decodeKeys != null) break newerVersion;
							}
							lookAndFeelName	= strings[25];
							UIManager.setLookAndFeel(lookAndFeelName);
							if (decodeKeys == null)
								UIManager.setLookAndFeel(lookAndFeelName);
						}
					}
				} else {
					UIManager.setLookAndFeel(lookAndFeelName);
				}
				foundLookAndFeel = true;
            } catch (UnsupportedLookAndFeelException e){
                System.err.println( strings[0]
                                             + lookAndFeelName);
                             
            } catch (Exception e) {
                System.err.println( strings[20] + lookAndFeelName);
                AppLog.rootLog.debug(e,e);
                
            }
		}
		// The fallback is the cross-platform look and feel, and it is saved back to settings.
		if (!foundLookAndFeel) {
			try {

				lookAndFeelName = UIManager.getCrossPlatformLookAndFeelClassName();
				UIManager.setLookAndFeel(lookAndFeelName);
				this.settings.setString( strings[3], lookAndFeelName);
			} catch (Exception e) {
				AppLog.rootLog.debug(e,e);
			}
		}
	}
	
	
	/**
	 * Constructor for CynedorLoanClient.
	 */
	public CynedorLoanClient(String[] parameters) {
			this.settings = null;
			AppLog.setConsoleLogging(false);
			AppLog.setFileLogging(false);
			final int[] decodeKeys = CynedorVW.getDecodeKeys();

			AppLog.setVerbose(false);
			int i;
			
			
			if (parameters.length > 0) {
				for (i = 0; i < parameters.length; i++) {
					try {
						// Everything after the first three characters goes to
						// Settings.applyArgument. A null decodeKeys stops the loop after the first
						// argument; otherwise every argument is checked.
						if (parameters[i].startsWith( strings[24])) {
							Settings.applyArgument(parameters[i].substring(3));
						}
					} catch (Exception ex) {
						throw ex;
					}
					if (decodeKeys == null) break;
				}
			}
			// The settings object is built only after the prefixed arguments have been passed on.
			this.settings = new Settings( strings[4], strings[17], strings[8],
					strings[10], strings[5]);
			if (parameters.length > 0) {
				for (i = 0; i < parameters.length; i++) {
					try {
						// An exact match re-enables both file and console logging, which were
						// switched off above.
						if (parameters[i].equals( strings[16])) {
							AppLog.setFileLogging(true);
							AppLog.setConsoleLogging(true);
						}
					} catch (Exception ex) {
						throw ex;
					}
					if (decodeKeys == null) break;
				}
			}
			try {
				// Set the look and feel
				if (this.settings.isReady()) {
					try {
						System.setProperty( strings[12],
								strings[18]);
						System.setProperty( strings[21],
								strings[22]);
						System.setProperty( strings[15],
								strings[19]);
						System.setProperty( strings[14],
								strings[7]);
						
						// This property is set only when the boolean setting is present and true,
						// since it defaults to false.
						if (this.settings
								.getBoolean( strings[1], false)) {
							System.setProperty( strings[9],
									strings[7]);
						}
					} catch (Exception ex) {
						throw ex;
					}
					try {
					    // A failure here only prints a stack trace, and construction continues.
					    UIManager.setLookAndFeel( strings[6]);
					    UIManager.put( strings[11], strings[7]);
					}
					catch (Exception e) {
					    e.printStackTrace();
					}

				}
			} catch (Exception ex) {
				throw ex;
			}
			try {
				this.initialize();
				// configureLookAndFeel runs after the look and feel set above, so it may replace
				// it before the window is built.
				configureLookAndFeel();
				this.mainWindow = new MainWindow(parameters);
				// When getInstances returns null, the decode keys become a three-element array of
				// zeros.
				if(Settings.getInstances()==null)
					CynedorVW.setDecodeKeys(new int[3]);
			} catch (Exception ex) {
				throw ex;
			}
	}
	

	public static void main(String[] parameters) {
		new CynedorLoanClient(parameters);
	}

	private static final String[] strings;

	// The strings are stored XOR-encoded in two packed blocks and decoded once at class load
	static {
		// Each decoded chunk from the two blocks fills one of the 26 slots.
		String[] decoded = new String[26];
		int count = 0;
		String packed = "";
		int chunkLength = 25;
		int position = -1;
		int key = 84;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 11;
						break;
					case 1:
						mask = 48;
						break;
					case 2:
						mask = 74;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 75;
						break;
				}
				// The seven masks cycle by index, so index 8 uses mask 48. With key 84, that
				// character is XORed with 84^48 = 100.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			// The character after each chunk holds the next chunk's length, and the position++ at
			// the top of the loop steps past it. At the end of the first block, decoding moves to
			// the second block with key 68; at the end of the second block, the loop exits.
			if (position < packed.length()) {
				chunkLength = packed.charAt(position);
			} else if (!lastBlock) {
				packed = "";
				chunkLength = 3;
				position = -1;
				key = 68;
				lastBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
