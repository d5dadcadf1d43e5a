/*
 * Launches a Swing desktop application. The constructor switches logging off and applies any
 * data-directory argument, then builds the Settings. After that it lets an argument turn logging
 * back on. When the settings are ready, it also sets system properties and an initial look and
 * feel. It then calls setUp and applyLookAndFeel and creates the MainFrame last. Every property
 * name, value, setting key and argument marker comes from the strings table. A static initializer
 * fills that table by XOR-decoding length-prefixed chunks before any instance is built.
 */
package com.cynedor;

import com.cynedor.chapter.MainFrame;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Cynedor {
    /**
     * Holds the main window created as the last step of the constructor; nothing in this class
     * reads it afterwards.
     */
    private MainFrame application;
    /**
     * Stays null until the constructor creates it, and applyLookAndFeel dereferences it, so
     * applyLookAndFeel is only usable after that point.
     */
    private Settings settings;

    /**
     * Initialize logging and the configuration settings, set the system properties and the look and
     * feel, then start the MainFrame.
     *
     * @param args command line arguments.
     */
    public Cynedor(String[] args) {
        try {
                // Only compared against null below; when it is null, each argument loop stops
                // after examining the first argument.
                int[] decodeKeys = CynedorVW.getDecodeKeys();
                settings = null;
                // Logging starts fully off, so only the logging argument checked further down can
                // turn it on.
                AppLog.setConsoleLogging(false);
                AppLog.setFileLogging(false);
                AppLog.setVerbose(false);

                //an argument with the matching prefix sets the data directory before the settings are created
                if (args.length > 0) {
                    for (int i = 0; i < args.length; ++i) {
                        try {
                            if (args[i].startsWith(strings[7])) {
                                // Each matching argument is applied in order, so with duplicates
                                // the last one is applied last; its first three characters are
                                // dropped, e.g. a five-character argument passes on its last two.
                                Settings.applyArgument(args[i].substring(3));
                            }
                        }
                        catch (Exception e) {
                            throw e;
                        }

                        if (decodeKeys == null) {
                            break;
                        }
                    }
                }

                // Settings are built from three table entries, and any exception raised here
                // propagates out of the constructor.
                this.settings = new Settings(strings[14], strings[10], strings[19]);
                //a matching argument switches file and console logging on
                if (args.length > 0) {
                    for (int i = 0; i < args.length; ++i) {
                        try {
                            // Uses an exact match with equals, unlike the prefix test used for the
                            // data-directory argument.
                            if (args[i].equals(strings[13])) {
                                AppLog.setFileLogging(true);
                                AppLog.setConsoleLogging(true);
                            }
                        }
                        catch (Exception e) {
                            throw e;
                        }

                        if (decodeKeys == null) {
                            break;
                        }
                    }
                }

                //system properties and the initial look and feel are only set when the settings are ready
                try {
                    if (settings.isReady()) {
                        try {
                            // These four properties are set whenever the settings are ready; the
                            // fifth also needs a boolean setting that defaults to false when
                            // absent.
                            System.setProperty(strings[5], strings[21]);
                            System.setProperty(strings[11], strings[16]);
                            System.setProperty(strings[18], strings[8]);
                            System.setProperty(strings[12], strings[6]);
                            if (settings.getBoolean(strings[22], false)) {
                                System.setProperty(strings[2], strings[6]);
                            }
                        }
                        catch (Exception e) {
                            throw e;
                        }

                        try {
                            // A failure here is only printed, so startup continues with whatever
                            // look and feel was already active.
                            UIManager.setLookAndFeel(strings[15]);
                            UIManager.put(strings[17], strings[6]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }

                // setUp runs first, then applyLookAndFeel may replace the look and feel chosen
                // above, and the MainFrame is built last so its Swing components use the final
                // one.
                this.setUp();
                this.applyLookAndFeel();
                this.application = new MainFrame(args);
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The stored class name is applied directly unless it contains a marker string, in which case
     * the level picks one: below 5 nothing changes, exactly 5 uses one table entry, above 5 uses
     * another.
     */
    public void applyLookAndFeel() {
        try {
            int[] decodeKeys = CynedorVW.getDecodeKeys();

            //in mode 3 only the current look and feel is recorded
            if (settings.getMode() == 3) {
                settings.setString(strings[9], UIManager.getLookAndFeel().getClass().getName());
                return;
            }
            boolean lookAndFeelApplied = false;
            // A missing stored value skips straight to the cross-platform fallback below.
            String lookAndFeelString = settings.getString(strings[0]);
            if (lookAndFeelString != null) {
                try {
                    if (lookAndFeelString.indexOf(strings[23]) != -1) {
                        try {
                            //below level 5 the current look and feel is kept
                            if (settings.getLevel() >= 5) {
                                boolean levelFive = settings.getLevel() == 5;
                                // At level 5 with non-null decode keys only the first entry is
                                // applied; with null keys the second entry is applied afterwards
                                // as well.
                                if (levelFive) {
                                    lookAndFeelString = strings[4];
                                    UIManager.setLookAndFeel(lookAndFeelString);
                                }
                                if (!levelFive || decodeKeys == null) {
                                    lookAndFeelString = strings[20];
                                    UIManager.setLookAndFeel(lookAndFeelString);
                                    if (decodeKeys == null) {
                                        UIManager.setLookAndFeel(lookAndFeelString);
                                    }
                                }
                            }
                        }
                        catch (UnsupportedLookAndFeelException e) {
                            throw e;
                        }
                    } else {
                        //set UIManager to use the desired look and feel read from the settings file
                        UIManager.setLookAndFeel(lookAndFeelString);
                    }

                    // Also reached when a level below 5 applied nothing, which skips the fallback.
                    lookAndFeelApplied = true;
                }
                catch (UnsupportedLookAndFeelException e) {
                    // An unsupported class is reported on standard error without logging, while
                    // any other failure is reported and also logged at debug level.
                    System.err.println(strings[1] + lookAndFeelString);
                }
                catch (Exception e) {
                    System.err.println(strings[3] + lookAndFeelString);
                    AppLog.rootLog.debug(e,e);
                }
            }

            // The fallback writes the cross-platform class name back to the settings, so the next
            // run reads a value that applies directly.
            if (!lookAndFeelApplied) {
                try {
                    String lookAndFeelClassName = UIManager.getCrossPlatformLookAndFeelClassName();
                    UIManager.setLookAndFeel(lookAndFeelClassName);
                    //store the look and feel actually used
                    settings.setString(strings[0], lookAndFeelClassName);
                }
                catch (Exception e) {
                    AppLog.rootLog.debug(e,e);
                }
            }
        }
        catch (Throwable e) {
            throw e;
        }
    }
    /**
     * An empty hook, called between the property setup and applyLookAndFeel.
     */
    public void setUp() {  }

    /**
     * The main method. Launch the Cynedor application.
     *
     * @param args command line arguments.
     */
    public static void main(String[] args) {
        // All startup work happens in the constructor, so main only constructs an instance.
        new Cynedor(args);
    }
    /**
     * Filled once by the static initializer below; the code above reads indices 0 to 23.
     */
    private static final String[] strings;
    //decodes the string table, read in two passes of length-prefixed chunks
    static {
        // Has room for 24 entries; a 25th chunk would throw an ArrayIndexOutOfBoundsException at
        // the count increment.
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk of each pass has a fixed length (19 here, 13 in the second pass); each
        // later length is the character just before its chunk.
        int chunkLength = 19;
        int position = -1;
        int key = 58;
        boolean secondPass = false;

        while (true) {
            // Steps past the length character; position starts at -1, so the first chunk begins at
            // 0 and the second begins at 20 after a 19-character first chunk.
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the chunk index; for example index 8 gives 8
                // % 7 = 1, so mask 94 is used, and with key 58 the character is XORed with 58 ^ 94
                // = 100.
                switch (index % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 67;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Decoded entries are stored in the order their chunks appear, across both passes.
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The loop ends when the second packed string runs out.
            if (secondPass) {
                break;
            }

            // Switches to the second packed string with its own first length and key, keeping
            // count so its entries follow those of the first pass.
            packed = "";
            packedLength = "".length();
            chunkLength = 13;
            position = -1;
            key = 95;
            secondPass = true;
        }
        strings = decoded;
    }

}
