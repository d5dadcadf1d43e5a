/*
 * Builds a system report page in a background task and shows it in the help window. computeResult
 * hides any current broker, clears the help set so showHelp reloads it, and reads a template file
 * named by a setting. It fills the template's MessageFormat placeholders with the topic payload,
 * serial, version, further settings and a memory line, writes the result under the install
 * directory, copies the log file beside it and returns the report's URL. onFinished then shows
 * that URL under a fixed view and clears the owner's busy flag.
 */
package com.cynedor.help;

/** Present system information. */
final class SystemReportTask extends com.cynedor.util.CancellableTask {
  final com.cynedor.ui.MainWindow owner;

  SystemReportTask( final com.cynedor.ui.MainWindow owner ) {
    super();
    this.owner = owner;
  }

  @Override
  public Object computeResult() {
    final int lockState = HelpManager.getLockState();
    if ( null != HelpManager.helpBroker )
      HelpManager.helpBroker.setDisplayed( false );
    // Without clearing helpSet, showHelp would return at once and the broker would not be rebuilt.
    HelpManager.helpSet = null;
    HelpManager.showHelp(); // forces the help set and broker to be rebuilt
    final String fileName = HelpManager.settings.getString( texts[16] );
    String fileString;
    try {
      final java.io.File file = new java.io.File( fileName );
      final java.io.FileInputStream stream = new java.io.FileInputStream( file );
      final byte[] bytes = new byte[ ( int )file.length() ];
      stream.read( bytes );
      stream.close();
      // The bytes become text through the platform default charset.
      fileString = new String( bytes );
    } catch ( Exception e ) {
      com.cynedor.util.AppLog.rootLog.debug( e, e );
      // With no template the task returns null, so onFinished only clears the busy flag.
      return null;
    }
    // Total and free JVM heap in bytes, as decimal strings, are the two arguments of the memory
    // format.
    final Object[] params = new Object[]{
      Long.toString( java.lang.Runtime.getRuntime().totalMemory() ), Long.toString( java.lang.Runtime.getRuntime().freeMemory() )
    };
    String memoryInfo = java.text.MessageFormat.format( texts[6], params );
    // with a non-zero lock state only the first matching prefix is applied
    platformPrefix:
    {
      if ( com.cynedor.util.Settings.getMode() == 0 ) {
        memoryInfo = texts[21] + memoryInfo;
        if ( lockState != 0 ) break platformPrefix;
      }
      if ( com.cynedor.util.Settings.getMode() == 1 ) {
        memoryInfo = texts[23] + memoryInfo;
        if ( lockState != 0 ) break platformPrefix;
      }
      if ( com.cynedor.util.Settings.getMode() == 2 ) {
        memoryInfo = texts[10] + memoryInfo;
        if ( lockState != 0 ) break platformPrefix;
      }
      if ( com.cynedor.util.Settings.getMode() == 3 )
        memoryInfo = texts[1] + memoryInfo;
    }
    // Expired is tested last, so its serial wins over the registered one when both hold.
    String serialNumber = HelpManager.settings.getString( texts[5] );
    if ( HelpManager.settings.isRegistered() )
      serialNumber = HelpManager.settings.getString( texts[24] );
    if ( HelpManager.settings.isExpired() )
      serialNumber = HelpManager.settings.getString( texts[18] );
    // Slots 0 to 9 fill template placeholders {0} to {9}; slot 0 is the topic given to
    // launchReport.
    final Object[] fileParams = new Object[10];
    fileParams[0] = getPayload();
    fileParams[1] = serialNumber;
    fileParams[2] = HelpManager.settings.getVersion();
    fileParams[3] = HelpManager.settings.getString( texts[2], texts[0] );
    fileParams[4] = HelpManager.settings.getString( texts[17] );
    fileParams[5] = HelpManager.settings.getString( texts[22] );
    fileParams[6] = HelpManager.settings.getString( texts[7], texts[19] );
    fileParams[7] = HelpManager.settings.getString( texts[8], texts[20] ) + texts[12] +
        HelpManager.settings.getString( texts[15], texts[4] );
    // Three settings joined with no separator.
    fileParams[8] = HelpManager.settings.getString( texts[25] ) + "" +
        HelpManager.settings.getString( texts[11] ) + "" +
        HelpManager.settings.getString( texts[3] );
    fileParams[9] = memoryInfo;
    // MessageFormat rules apply to the template, so single quotes and braces in the file follow
    // its quoting.
    final String errorReport = java.text.MessageFormat.format( fileString, fileParams );
    String reportName = HelpManager.settings.getString( texts[14] );
    reportName = com.cynedor.util.FileUtils.joinPath( HelpManager.settings.getInstallDirectory(), reportName );
    java.net.URL url = null;
    try {
      final java.io.File file = new java.io.File( reportName );
      final java.io.FileOutputStream stream = new java.io.FileOutputStream( file );
      // Written with the platform default charset.
      stream.write( errorReport.getBytes() );
      stream.close();
      final String logFileName = HelpManager.settings.getString( texts[9] );
      final java.io.File logFile = new java.io.File( logFileName );
      final String copyPath = logFile.getName();
      // The log is copied under its own file name so it sits beside the report.
      com.cynedor.util.FileUtils.copyFile( logFileName, com.cynedor.util.FileUtils.joinPath( HelpManager.settings.getInstallDirectory(), copyPath ) );
      url = com.cynedor.util.BrowserLauncher.toUrl( file );
    } catch ( Exception e ) {
      // url is set only after both the write and the copy succeed, so a failed copy also leaves no
      // report to show.
      com.cynedor.util.AppLog.rootLog.debug( e, e );
    }
    return url;
  }

  @Override
  public void onFinished() {
    // Null when computeResult returned early or failed before building the URL.
    final java.net.URL url = ( java.net.URL )getResult();
    if ( null != url && null != HelpManager.helpBroker ) {
      HelpManager.helpBroker.setCurrentView( texts[13] );
      HelpManager.helpBroker.setCurrentURL( url );
      HelpManager.switchWindow( null );
    }
    // Cleared in every case, pairing with the setBusy(true) in launchReport.
    owner.setBusy( false );
  }

  private final static String[] texts;

  static {
    // Twenty-six strings; the second call continues at the index the first returned.
    texts = new String[26];
    final int next = unpack( "", '\f', 112, texts, 0 );
    unpack( "", '\u0013', 56, texts, next );
  }

  /**
   * Splits a packed string into chunks, each preceded by its length character
   * (the first length is given), decodes them into the target and returns the next free index.
   */
  private static int unpack( final String packed, char chunkLength, final int key, final String[] target, int index ) {
    // Same chunk format as HelpManager.unpack.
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
      chars[ i ] = ( char )( chars[ i ] ^ ( key ^ mask( i ) ) );
    }
    return new String( chars ).intern();
  }

  /**
   * This table differs from HelpManager's, so the same packed text decodes to different strings in
   * each class.
   */
  private static int mask( final int index ) {
    switch ( index % 7 ) {
      case 0:
        return 51;
      case 1:
        return 22;
      case 2:
        return 43;
      case 3:
        return 33;
      case 4:
        return 55;
      case 5:
        return 105;
      default:
        return 40;
    }
  }
}
