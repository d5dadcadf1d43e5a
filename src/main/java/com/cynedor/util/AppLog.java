/*
 * Sets up two log4j loggers and attaches or detaches a console appender, a rolling file appender
 * and a plain file appender according to three static flags. Each setter records its flag, creates
 * its appender on first use, adds or removes it, then calls applyLevels, which turns the flags
 * into logger levels: FATAL mutes a logger and DEBUG opens it fully. Logger names, layout
 * patterns, the file size limit and setting names all come from a private string table built in
 * the static initializer, before the loggers are fetched. The loggers, appenders and flags are
 * shared static state with no synchronization.
 */
package com.cynedor.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class AppLog {
   public static Logger rootLog; // the main application log
   /**
    * Both loggers receive the console and rolling file appenders, and only this one receives the
    * verbose file appender.
    */
   public static Logger appLog; // the secondary (verbose) log
   public static boolean consoleEnabled;   // true if logging to the console
   public static boolean fileEnabled;      // true if logging to the log file
   public static boolean verbose;          // true if we are in "verbose" logging mode
   public static ConsoleAppender consoleAppender; // the console appender (shared)
   public static RollingFileAppender rollingFileAppender; // the rolling file appender
   public static FileAppender fileAppender; // the optional non-rolling file appender
   /**
    * Decoded strings, filled once in the static initializer and read by fixed position through
    * getString.
    */
   private static final String[] K;


   /**
    * Only the console and file flags count here; verbose mode alone does not make this true.
    */
   public static boolean isLogging() {
      return consoleEnabled || fileEnabled;
   }
   /**
    * The flag is stored first because applyLevels reads it. The appender is built once and then
    * reused on every later enable.
    */
   public static void setConsoleLogging(boolean consoleEnabled) {
      AppLog.consoleEnabled = consoleEnabled;
      String running = BackgroundTask.getHomeDir();
      if (consoleEnabled) {
         // set up appender
         if (consoleAppender == null) {
            consoleAppender = new ConsoleAppender(
               new PatternLayout(getString(13)));
         }
         // add to root and appLog loggers
         rootLog.addAppender(consoleAppender);
         appLog.addAppender(consoleAppender);
         // With a null home directory the enable path stops here. Otherwise control falls through
         // to the block below, which detaches the appender again.
         if (running == null) {
            applyLevels();
            return;
         }
      }
      if (consoleAppender != null) {
         // remove from root and appLog loggers
         rootLog.removeAppender(consoleAppender);
         appLog.removeAppender(consoleAppender);
      }
      applyLevels();
   }
   public static void setFileLogging(boolean fileEnabled) {
      String running = BackgroundTask.getHomeDir();
      AppLog.fileEnabled = fileEnabled;
      if (fileEnabled) {
         // The log file path joins the data directory with a name read from Settings.
         String path = FileUtils.joinPath
             (Settings.getDataDirectory(), Settings.getInstance().getString(
            getString(11), getString(9)));
         // The appender is built only once, so later calls keep the path used at creation even if
         // the setting has changed since.
         if (rollingFileAppender == null) {
            // create the rolling file appender
            try {
               rollingFileAppender = new RollingFileAppender
                  (new PatternLayout(getString(2)), path);
               // Rollover happens at the size given by the table, with up to 9 backup files kept.
               rollingFileAppender.setMaxFileSize(getString(8));
               rollingFileAppender.setMaxBackupIndex(9);
            } catch (IOException e) {
               // On failure the field stays null, so the next call that enables file logging tries
               // to create the appender again.
               rootLog.debug(e,e);
            }
         }
         // add rolling log file appender to root and appLog
         rootLog.addAppender(rollingFileAppender);
         appLog.addAppender(rollingFileAppender);
         rootLog.debug(getString(0)+path);
      }
      if (!fileEnabled || running != null) {
         // if we have a rolling log file appender, remove it
         if (rollingFileAppender != null) {
            rootLog.removeAppender(rollingFileAppender);
            appLog.removeAppender(rollingFileAppender);
         }
      }
      applyLevels();
      // This runs whenever the appender exists, even right after file logging is disabled. It
      // swaps in another layout for one line and then restores the normal one.
      if (rollingFileAppender != null) {
         // log one line with the alternate layout, then restore the normal one
         rollingFileAppender.setLayout(new PatternLayout(getString(7)));
         rootLog.debug(getString(3));
         rollingFileAppender.setLayout(new PatternLayout(getString(2)));
      }
   }
   public static boolean isVerbose() {
      return verbose;
   }
   /**
    * The FileAppender is opened with append set to false, so the file is truncated when it is
    * created. Because it is created only once, this happens on the first enable in a run.
    */
   public static void setVerbose(boolean verbose) {
      AppLog.verbose = verbose;
      String running = BackgroundTask.getHomeDir();
      if (verbose) {
         if (fileAppender == null) {
            try {
               fileAppender = new FileAppender(
                  new PatternLayout(getString(5)),
                  FileUtils.joinPath(Settings.getDataDirectory(),
                  Settings.getInstance().getString(getString(15),
                  getString(10))), false);
            } catch (IOException e) {
               rootLog.debug(e,e);
            }
         }
         // Only appLog gets this appender, so messages sent to rootLog do not reach the verbose
         // file.
         appLog.addAppender(fileAppender);
         if (running == null) {
            applyLevels();
            return;
         }
      }
      if (fileAppender != null) {
         appLog.removeAppender(fileAppender);
      }
      applyLevels();
   }


   /**
    * appLog is FATAL when verbose is off and the home directory is null, and DEBUG otherwise.
    * rootLog is FATAL when both console and file are off and the home directory is null, and DEBUG
    * otherwise. Example: console on, verbose off, null home directory gives appLog FATAL and
    * rootLog DEBUG.
    */
   public static void applyLevels() {
      String running = BackgroundTask.getHomeDir();
      if (!verbose) {
         appLog.setLevel(Level.FATAL);
         if (running != null) {
            appLog.setLevel(Level.DEBUG);
         }
      }
      else {
            appLog.setLevel(Level.DEBUG);
      }
      if (!consoleEnabled && !fileEnabled) {
          rootLog.setLevel(Level.FATAL);
          if (running == null) {
            return;
          }
       }
       rootLog.setLevel(Level.DEBUG);
   }
   public static void openLogDirectory() {
      try {
         // The path is built by plain concatenation, unlike the joinPath call used for the log
         // files.
         String directory = Settings.getDataDirectory() +
            Settings.getInstance().getString(getString(1), getString(6));
         URL location = BrowserLauncher.toUrl(
            new File(directory));
         String path = location.toExternalForm();
         // The first six characters of the URL's external form are dropped before the prefix from
         // the table is added.
         path = path.substring(6);
         BrowserLauncher.openLocation(getString(14) + path);
      } catch (Exception e) {
         // failures are ignored
      }
   }
   static {
   	/* Build the string table */
   	String[] table = new String[16];
   	// Each packed string is a series of parts, and the char just before each part gives its
   	// length. The first part's length is the initial partLength. After the first packed string
   	// runs out, a second one is read with key 49 and a first length of 8, and the lastPart flag
   	// ends the loop after it.
   	int count = 0;
   	String packed = "";
   	int packedLength = "".length();
   	char partLength = '\f';
   	int pos = -1;
   	int key = 69;
   	boolean lastPart = false;
   	while (true) {
   		// Advancing pos steps over the length char. For the first part it moves from -1 to 0.
   		pos++;
   		table[count++] = unscramble(packed.substring(pos, pos + partLength), key);
   		if ((pos += partLength) < packedLength) {
   			partLength = packed.charAt(pos);
   			continue;
   		}
   		if (lastPart) {
   			break;
   		}
   		// the second part is decoded with another key
   		packed = "";
   		packedLength = "".length();
   		partLength = '\b';
   		pos = -1;
   		key = 49;
   		lastPart = true;
   	}
   	K = table;
   	// The logger names come from the table, so these lookups must follow the assignment to K.
   	rootLog = Logger.getLogger(K[12]);
   	appLog = Logger.getLogger(K[4]);
   	AppLog.consoleEnabled = AppLog.fileEnabled = AppLog.verbose = false;
   	}
   	
   	private static String getString(int index) {
   		return K[index];
   	}
   	
   	/**
   	 * Each char is XORed with key ^ mask, where the mask cycles through seven values by index mod
   	 * 7. The result is interned, so equal strings share one instance.
   	 */
   	private static String unscramble(String part, int key) {
   		char[] chars = part.toCharArray();
   		int index = 0;
   		do {
   			int mask;
   			switch (index % 7) {
   			case 0: mask = 15; break;
   			case 1: mask = 53; break;
   			case 2: mask = 3; break;
   			case 3: mask = 106; break;
   			case 4: mask = 58; break;
   			case 5: mask = 96; break;
   			default: mask = 87; break;
   			}
   			chars[index] = (char) (chars[index] ^ (key ^ mask));
   			index++;
   		} while (index < chars.length);
   		return new String(chars).intern();
   	}
}
