/*
 * Keeps one lazily built JavaHelp help set and broker in static fields and exposes entry points
 * that display them. Each launch method marks the owner busy and starts a task subclass, passing
 * the topic as payload where one is given. Those tasks call showHelp and, once the broker exists,
 * reposition it through switchWindow. Help window position and size are stored in settings under
 * keys from the texts table, which the static initializer fills through unpack and decode. Callers
 * check the broker for null before calling switchWindow, which uses it directly.
 */
package com.cynedor.help;

import javax.swing.SwingUtilities;

/** Static entry points for showing and positioning the JavaHelp window. */
public class HelpManager {
  /**
   * Assigned by openUrl and showHelp; switchWindow and SystemReportTask read it and rely on one of
   * those having run first.
   */
  protected static com.cynedor.util.Settings settings;
  protected static javax.help.HelpSet helpSet;
  protected static javax.help.DefaultHelpBroker helpBroker;
  /**
   * The window the broker was last attached to by switchWindow; null until the first switch.
   */
  protected static java.awt.Window activationWindow;

  /**
   * The busy flag is set before the task starts, so the owner stays busy until the task's
   * onFinished resets it, as the tasks in this package do.
   */
  public static void launchTopic( final com.cynedor.ui.MainWindow owner, final String topic ) {
    owner.setBusy( true );
    final com.cynedor.util.CancellableTask task = new ShowHelpAction( owner );
    task.setPayload( topic );
    task.start();
  }

  public static void launchViewTopic( final com.cynedor.ui.BaseDialog owner, final String topic ) {
    owner.setBusy( true );
    final com.cynedor.util.CancellableTask task = new RestoreViewAction( owner );
    task.setPayload( topic );
    task.start();
  }

  public static void launchHelpTask( final com.cynedor.ui.MainWindow owner ) {
    owner.setBusy( true );
    new ShowHomeViewAction( owner ).start();
  }

  public static void launchSettingsTask( final com.cynedor.ui.MainWindow owner ) {
    owner.setBusy( true );
    new ShowMainViewAction( owner ).start();
  }

  public static void launchHome( final com.cynedor.ui.MainWindow owner ) {
    owner.setBusy( true );
    new HomeAction( owner ).start();
  }

  public static void launchReport( final com.cynedor.ui.MainWindow owner, final String topic ) {
    owner.setBusy( true );
    final com.cynedor.util.CancellableTask task = new SystemReportTask( owner );
    task.setPayload( topic );
    task.start();
  }

  /**
   * keyName names a setting that holds the location, not the location itself; any failure,
   * including a missing setting, is only logged at debug level.
   */
  public static void openUrl( final String keyName ) {
    settings = com.cynedor.util.Settings.getInstance();
    try {
      com.cynedor.util.BrowserLauncher.openLocation( settings.getString( keyName ) );
    } catch ( Exception e ) {
      com.cynedor.util.AppLog.rootLog.debug( e, e );
    }
  }

  /**
   * Builds the help set at most once: while helpSet is non-null the call does nothing, so it
   * neither redisplays nor moves an existing window. The help file path is the install directory
   * concatenated directly with the configured file name.
   */
  public static void showHelp() {
    if ( null == helpSet ) {
      settings = com.cynedor.util.Settings.getInstance();
      final String helpFileName = settings.getString( texts[9] );
      try {
        com.cynedor.util.AppLog.rootLog.debug( texts[1] + helpFileName );
        final java.io.File helpFile = new java.io.File( settings.getInstallDirectory() + helpFileName );
        helpSet = new javax.help.HelpSet( null, helpFile.toURI().toURL() );
      } catch ( Exception e ) {
        com.cynedor.util.AppLog.rootLog.debug( texts[6] + helpFileName + texts[2] );
        com.cynedor.util.AppLog.rootLog.debug( e, e );
        return;
      } catch ( ExceptionInInitializerError e ) {
        com.cynedor.util.AppLog.rootLog.debug( texts[0] );
        final Throwable cause = e.getException();
        com.cynedor.util.AppLog.rootLog.debug( cause, cause );
      }
      helpBroker = ( javax.help.DefaultHelpBroker )helpSet.createHelpBroker();
      // Restores the saved location; the size falls back to 500 by 400 when no dimension is
      // stored.
      helpBroker.setLocation( settings.getPoint( texts[3] ) );
      helpBroker.setSize( settings.getDimension( texts[7], new java.awt.Dimension( 500, 400 ) ) );
      helpBroker.setDisplayed( true );
      // Writes the bounds back at once, as the broker reports them after being displayed.
      saveWindowBounds();
      final javax.help.WindowPresentation windowPresentation = helpBroker.getWindowPresentation();
      final WindowGeometrySaver saveWindow = new WindowGeometrySaver();
      final java.awt.Window helpWindow = windowPresentation.getHelpWindow();
      helpWindow.addWindowListener( saveWindow );
      try {
        helpWindow.setIconImage( settings.getIcon( texts[8] ).getImage() );
      } catch ( java.lang.NoSuchMethodError e ) {
        // ignored where the runtime lacks this method
      }
    }
  }

  /**
   * Each guard returns quietly while help has not been built or the presentation has no window
   * yet.
   */
  public static void refreshLookAndFeel() {
    if ( null == helpSet ) return;
    final javax.help.WindowPresentation wp = helpBroker.getWindowPresentation();
    if ( null == wp ) return;
    final java.awt.Window helpView = wp.getHelpWindow();
    if ( null == helpView ) return;
    SwingUtilities.updateComponentTreeUI( helpView );
  }

  /**
   * Uses two key pairs: texts[3] and texts[7] hold the working bounds, texts[4] and texts[5] a
   * second copy. Passing the current activation window again, including null twice in a row, saves
   * the bounds into the second pair and reapplies the first. A different window stores the bounds,
   * hides the broker, reattaches it, shows it and restores the same bounds, so the help window
   * keeps its geometry across the switch.
   */
  public static void switchWindow( final java.awt.Window window ) {
    int lockCode = HelpManager.lockCode();
    if ( window == activationWindow ) {
      settings.setPoint( texts[4], helpBroker.getLocation() );
      settings.setDimension( texts[5], helpBroker.getSize() );
      helpBroker.setLocation( settings.getPoint( texts[3] ) );
      helpBroker.setSize( settings.getDimension( texts[7] ) );
      helpBroker.setDisplayed( true );
      return;
    }
    settings.setPoint( texts[3], helpBroker.getLocation() );
    settings.setDimension( texts[7], helpBroker.getSize() );
    helpBroker.setDisplayed( false );
    activationWindow = window;
    helpBroker.setActivationWindow( activationWindow );
    helpBroker.setDisplayed( true );
    helpBroker.setLocation( settings.getPoint( texts[3] ) );
    helpBroker.setSize( settings.getDimension( texts[7] ) );
    if ( lockCode != 0 ) com.cynedor.util.Settings.setInstances( new com.cynedor.util.Settings[1] );
  }

  /**
   * Stores bounds only while the broker is displayed, so a hidden window never overwrites the
   * saved values; any exception is logged and swallowed.
   */
  public static void saveWindowBounds() {
    try {
      if ( null == helpSet ) return;
      if ( helpBroker.isDisplayed() ) {
        settings.setPoint( texts[3], helpBroker.getLocation() );
        settings.setDimension( texts[7], helpBroker.getSize() );
      }
    } catch ( Exception e ) {
      com.cynedor.util.AppLog.rootLog.debug( e, e );
    }
  }

  public static void setLockState( final int lockState ) {
    HelpManager.lockState = lockState;
  }

  public static int getLockState() {
    return lockState;
  }

  /**
   * Returns 111 only when the lock state is 0, otherwise 0; with the 114 set by the static
   * initializer it returns 0.
   */
  public static int lockCode() {
    if ( getLockState() == 0 ) return 111;
    return 0;
  }

  private static int lockState;

  /**
   * Ten strings used as settings keys and log text, filled once at class load.
   */
  private final static String[] texts;

  static {
    setLockState( 114 );
    texts = new String[10];
    // The second call starts at the index the first returned, so both sources fill one array back
    // to back.
    final int next = unpack( "", '\u001c', 23, texts, 0 );
    unpack( "", '\n', 69, texts, next );
  }

  /**
   * Splits a packed string into chunks, each preceded by its length character
   * (the first length is given), decodes them into the target and returns the next free index.
   */
  private static int unpack( final String packed, char chunkLength, final int key, final String[] target, int index ) {
    // Example: a first length of 3 takes chars 0 to 2; the char at offset 3 gives the next length,
    // say 2, so chars 4 and 5 follow; offset 6 equals a packed length of 6, so the call returns
    // index plus 2.
    int offset = 0;
    while ( true ) {
      target[ index++ ] = decode( packed.substring( offset, offset + chunkLength ), key );
      offset += chunkLength;
      if ( offset >= packed.length() ) return index;
      chunkLength = packed.charAt( offset++ );
    }
  }

  /** XORs each character with the key and a position-dependent mask. */
  private static String decode( final String encoded, final int key ) {
    final char[] chars = encoded.toCharArray();
    for ( int i = 0; i < chars.length; i++ ) {
      // The mask repeats every 7 positions: position 9 uses mask(2), which is 29, so that char is
      // XORed with key ^ 29. Because XOR undoes itself, decoding twice with the same key gives
      // back the input.
      chars[ i ] = ( char )( chars[ i ] ^ ( key ^ mask( i ) ) );
    }
    return new String( chars ).intern();
  }

  private static int mask( final int index ) {
    switch ( index % 7 ) {
      case 0:
        return 7;
      case 1:
        return 120;
      case 2:
        return 29;
      case 3:
        return 79;
      case 4:
        return 39;
      case 5:
        return 55;
      default:
        return 29;
    }
  }
}
