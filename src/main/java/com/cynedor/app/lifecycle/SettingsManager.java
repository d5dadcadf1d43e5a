/*
 * Fills the shared `Settings` instance in two layers: first from a properties resource bundled
 * with this class, then from a file in a folder chosen by the environment mode. Values read later
 * replace earlier ones with the same key. `load` sets the static `fileName` and `folder`, and
 * `save` reuses them, so `load` must run before `save`. In mode 3 a missing regular file triggers
 * a read from an alternative path, and whatever is found there is then written back to the regular
 * location. Two helpers read typed values with defaults from a `Properties`.
 */
package com.cynedor.app.lifecycle;

import com.jniwrapper.win32.shell.ShellFolder;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SettingsManager {
  /**
   * Built once at class initialisation; the code below refers to its entries only by index.
   */
  private static final String[] strings = loadStrings();
  
  /**
   * Shared target: `load` writes values into it and `save` writes out its properties.
   */
  protected static Settings environment = Settings.getInstance() ;

  /*
   * The name of the preferences data file.
   */
  protected static String fileName ;
  /*
   * Folder where the preferences data file is located.
   */
  protected static String folder ;
   
  public static void load() {
    Logger log = AppLog.rootLog ;
    fileName = strings[8] ;
    Properties props = new Properties() ;
    String userHome = System.getProperty( "user.home" ) ; 
    // first try with the embedded resource 
    InputStream is = SettingsManager.class.getResourceAsStream( fileName ) ;
    if ( is != null ) {  
      try {
        props.load( is ); // load resource stream
        is.close();
      } catch ( FileNotFoundException e ) {
        log.debug( e ) ;
      } catch ( IOException e ) {
        log.debug( e, e ) ;
      }
    }
    // Reset so that any mode other than 1, 2 or 3 leaves `folder` empty. The settings file is then
    // resolved against the working directory.
    folder = "" ;
    // When `user.home` is unset, mode 1 falls through to 3 and then 2. Each case overwrites
    // `folder`, so the default directory is the value that remains.
    switch( environment.getMode() ) {
      case 1:
        folder = ShellFolder.COMMON_APPDATA.getAbsolutePath() 
          + environment.getString( strings[13] )
          + strings[15]
        + environment.getString( strings[3] ) ;
        if ( userHome != null ) {
          break ;
        }
        // without userHome, continue with the next location
      case 3:
        folder = strings[4]
          + environment.getString( strings[3] ) 
          + strings[6]
        + environment.getString( strings[3] ) ;
        if ( userHome != null ) {
          break ;
        }
        // without userHome, continue with the next location
      case 2:
        folder = environment.getDefaultDirectory() ;
        break ;
    }
    File fdir = new File( folder ) ;
    if ( !fdir.exists() ) 
      fdir.mkdirs() ; // make the directory for application settings
    String fileName1 = folder + fileName ;
    boolean copy = false ;
    try {
      log.debug( strings[10] + fileName1 ) ;
      // Loading into the same `props` lets file values override bundled resource values with the
      // same key.
      props.load( new BufferedInputStream( new FileInputStream( fileName1 ) ) ) ; // load last saved settings
      log.debug( fileName1 + strings[2] ) ;
    } catch ( FileNotFoundException e ) {
      // Only mode 3 has a second place to look; the other modes just log that the file is absent.
      if ( environment.getMode() == 3 ) {
        // fall back to the alternative location; settings found there are saved to the regular file
        fileName1 = strings[11] + environment.getString( strings[3] ) + strings[6] + environment.getString( strings[3] ) + fileName ; 
        try {
          log.debug( strings[5] + fileName1 ) ;
          props.load( new BufferedInputStream( new FileInputStream( fileName1 ) ) ) ; // load last saved settings
          log.debug( fileName1 + strings[9] ) ;
          // Marks that settings came from the alternative path, so `load` saves them to `folder +
          // fileName` at the end.
          copy = true ;
        } catch ( FileNotFoundException e1 ) {
          log.debug( fileName + strings[0] + fileName1 ) ;
        } catch ( IOException e1 ) {
          log.debug( e1, e1 ) ;
          if ( userHome == null ) {
            log.debug( fileName + strings[7] + fileName1 ) ;
          }
        }
      } else { 
        log.debug( fileName + strings[7] + fileName1 ) ;
      }
    } catch ( IOException e ) {
      log.debug( e, e ) ;
    }
    // Property names cover both the resource entries and the file entries; each value is stored as
    // a string.
    Enumeration<?> keys = props.propertyNames() ;
    while ( keys.hasMoreElements() ) {
      String key = (String)keys.nextElement() ;
      String val = (String)(props.get( key )) ;
      environment.setString( key, val ) ;
      if ( userHome == null ) {
        break ;
      }
    } 
    if ( copy == true ) {
      // Runs after all values reach `environment`, so the regular file receives the merged set.
      save() ;
    }
  }

  /**
   * Writes every property `environment` holds, not only those loaded. If `load` never ran,
   * `folder` and `fileName` are null and the path becomes `"nullnull"`.
   */
  public static void save() {
    try {
      File fileOut = new File( folder + fileName ) ;
      FileOutputStream fos;
      fos = new FileOutputStream( fileOut );
      Properties props = environment.getProperties() ;
      props.store( fos, strings[14] ) ;
      fos.close();
      AppLog.rootLog.debug( strings[1] + fileOut.getCanonicalPath() ) ;
    } catch ( Exception e ) {
      // Any failure, including a missing folder or an I/O error, is logged and then shown to the
      // user instead of propagating.
      AppLog.rootLog.debug( e, e ) ;
      ErrorDialog.showError( strings[12] + folder + fileName, e ) ;
    }
  }

  /**
   * A missing key yields `defaultValue`. A present value must parse, so `"42"` gives 42 while
   * `"abc"` throws `NumberFormatException`.
   */
  public static int getInt( Properties props, String name, int defaultValue ) {
    String sval = props.getProperty( name ) ;
    if ( sval == null ) return defaultValue ;
    return Integer.parseInt( sval ) ;
  }

  /**
   * A present value is true only for `"true"` in any case, so `"yes"` yields false rather than
   * `defaultValue`.
   */
  public static boolean getBoolean( Properties props, String name, boolean defaultValue ) {
    String sval = props.getProperty( name ) ;
    if ( sval == null ) return defaultValue ;
    return Boolean.parseBoolean( sval ) ;
  }


  // The table is stored in two blocks, each decoded with its own key. In a block the first entry
  // has a fixed length; every later entry is preceded by a char holding its length.
  private static String[] loadStrings() {
    String[] parts = new String[16];
    int count = 0;
    // Both blocks use these seven masks by position modulo 7, each combined with its own block
    // constant.
    int[] masks = { 89, 96, 115, 35, 50, 21, 73 };
    
    String currentString = "";
    int max = currentString.length();
    // The first block's leading entry is 12 chars long.
    String currentPART = currentString.substring(0, 12);
    int pos = 0;
    while (true) { 
      char[] c = currentPART.toCharArray();
      int j = 0;
      do {
        c[j] = (char)(c[j] ^ (29 ^ masks[j % 7]));
        j++;
      } while (j < c.length);
      String str = new String(c).intern();
      parts[(count++)] = str;
      if ((pos += currentPART.length()) >= max)
        break;
      // Reads the length char and skips it, so `pos` lands on the entry's first char.
      int len = currentString.charAt(pos++);
      currentPART = currentString.substring(pos, pos + len);
    }
    // The second block's entries follow the first block's in `parts`, and its leading entry is 52
    // chars long.
    currentString = "";
    max = currentString.length();
    currentPART = currentString.substring(0, 52);
    pos = 0;
    while (true) { 
      char[] c = currentPART.toCharArray();
      int j = 0;
      do {
        // Same position-based XOR as the first block, but combined with 13 instead of 29.
        c[j] = (char)(c[j] ^ (13 ^ masks[j % 7]));
        j++;
      } while (j < c.length);
      String str = new String(c).intern();
      parts[(count++)] = str;
      if ((pos += currentPART.length()) >= max) break;
      int len = currentString.charAt(pos++);
      currentPART = currentString.substring(pos, pos + len);
    }
    // The indexes used in `load` and `save` refer to this combined order.
    return parts;
  }
}
