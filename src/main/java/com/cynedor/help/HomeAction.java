package com.cynedor.help;

/** Shows the help window with a fixed view selected. */
final class HomeAction extends com.cynedor.util.CancellableTask {
  final com.cynedor.ui.MainWindow owner;

  HomeAction( final com.cynedor.ui.MainWindow owner ) {
    super();
    this.owner = owner;
  }

  @Override
  public Object computeResult() {
    HelpManager.showHelp();
    return null;
  }

  @Override
  public void onFinished() {
    // no broker when the help file could not be read
    if ( null != HelpManager.helpBroker ) {
      HelpManager.helpBroker.setCurrentView( viewName );
      HelpManager.switchWindow( null );
    }
    owner.setBusy( false );
  }

  private final static String viewName = decode( "", 25 );

  /** XORs each character with the key and a position-dependent mask. */
  private static String decode( final String encoded, final int key ) {
    final char[] chars = encoded.toCharArray();
    for ( int i = 0; i < chars.length; i++ ) {
      chars[ i ] = ( char )( chars[ i ] ^ ( key ^ mask( i ) ) );
    }
    return new String( chars ).intern();
  }

  private static int mask( final int index ) {
    switch ( index % 7 ) {
      case 0:
        return 83;
      case 1:
        return 124;
      case 2:
        return 61;
      case 3:
        return 6;
      case 4:
        return 21;
      case 5:
        return 111;
      default:
        return 34;
    }
  }
}
