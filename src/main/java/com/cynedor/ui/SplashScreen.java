package com.cynedor.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

/**
 * Splash screen for the Cynedor application main.
 */
public class SplashScreen {

    protected static Settings      resources;              // Shared settings

    private JWindow                splashWindow;           // Skeletal window
                                                            // that defines a
                                                            // popup

    private MainWindow             mainFrame;              // The main window we
                                                            // are here to cover

    // Layoutable fields go here...
    private JLabel                 backgroundLabel;        // the backdrop

    private int                    progressX;              // boundary of the
                                                            // progress bar

    private int                    progressY;
    private int                    progressWidth;
    private int                    progressHeight;
    private JProgressBar           progressBar;

    private int                    messageX;
    private int                    messageY;
    private int                    messageWidth;
    private int                    messageHeight;
    private JLabel                 messageLabel;

    private int                    statusX;
    private int                    statusY;
    private int                    statusWidth;
    private int                    statusHeight;
    private JLabel                 statusLabel;

    private int                    versionX;
    private int                    versionY;
    private int                    versionWidth;
    private int                    versionHeight;
    private JLabel                 versionLabel;

    /**
     * Create the splash window.
     * 
     * @param mainFrame
     *            the main window of the application
     */
    public SplashScreen( MainWindow mainFrame ) {

        Settings[] settings = MainWindow.getSharedSettings();
        this.mainFrame = mainFrame;

        resources = Settings.getInstance();
        splashWindow = new JWindow();

        // Left aligned
        JPanel splashPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );

        // Create the background label from an image
        ImageIcon backgroundImage = resources.getIcon( strings[ 1 ] );
        backgroundLabel = new JLabel( backgroundImage );
        backgroundLabel.setLayout( null );
        // Add the background to the splash panel
        splashPanel.add( backgroundLabel );

        // Add this splash panel to the window and locate the window
        splashWindow.getContentPane().setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
        splashWindow.getContentPane().add( splashPanel );

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        Dimension backgroundImageSize = backgroundLabel.getPreferredSize();
        splashWindow.setBounds( ( screenSize.width - backgroundImageSize.width ) / 2, ( screenSize.height - backgroundImageSize.height ) / 2,
                backgroundImageSize.width, backgroundImageSize.height );

        // The progress bar indicates more concretely how far we have come
        progressBar = new JProgressBar( 0, 100 );
        progressBar.setBorderPainted( false );
        progressBar.setOpaque( false );
        backgroundLabel.add( progressBar );

        // A progress message tells the end user what is happening under the
        // covers.
        messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment( SwingConstants.CENTER );
        messageLabel.setOpaque( false );
        messageLabel.setForeground( Color.darkGray );
        messageLabel.setFont( new Font( strings[ 0 ], Font.PLAIN, 12 ) );
        backgroundLabel.add( messageLabel );

        // Progress status describes the progress step the end user should be
        // concerned about
        statusLabel = new JLabel();
        statusLabel.setHorizontalAlignment( SwingConstants.CENTER );
        statusLabel.setOpaque( false );
        statusLabel.setForeground( Color.black );
        statusLabel.setFont( new Font( strings[ 7 ], Font.PLAIN, 14 ) );
        backgroundLabel.add( statusLabel );

        // Right justified
        versionLabel = new JLabel();
        versionLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        versionLabel.setOpaque( false );
        versionLabel.setForeground( Color.black );
        versionLabel.setFont( new Font( strings[ 7 ], Font.PLAIN, 14 ) );
        backgroundLabel.add( versionLabel );

        // Initialize the shared settings if there are no current ones
        if ( Settings.getInstance() == null ) {
            MainWindow.setSharedSettings( new Settings[ 5 ] );
        }

    }

    /**
     * Make the window visible or invisible according to platform.
     */
    public void setSplashVisible( boolean visible ) {
        if ( resources.getMode() == 2 ) {
            splashWindow.setVisible( false );
        } else {
            splashWindow.setVisible( visible );
            if ( visible ) {
                backgroundLabel.paint( backgroundLabel.getGraphics() );
                splashWindow.toFront();
            }
        }
    }

    /**
     * Report progress on both bar and status text.
     * 
     * @param value
     *            the value of the completed status to set
     * @param message
     *            the status text message to show
     */
    public void setProgress( int value, String message ) {
        statusLabel.setText( resources.getString( message ) );
        progressBar.setValue( value );
    }

    /**
     * Hide the splash screen and bring the main window to the front
     */
    public void finish() {
        setProgress( 100, strings[ 8 ] );
        splashWindow.setVisible( false );
        mainFrame.toFront();
        mainFrame.requestFocus();
    }
    // **************************
    // LAYOUT
    // **************************

    /**
     * Repaint the Splash window
     */
    public void repaintSplash() {
        backgroundLabel.update( backgroundLabel.getGraphics() );
    }

    /**
     * Move the progress bar to the new location using absolute pixel
     * coordinates.
     * 
     * @param x
     *            the new x location of the upper left corner.
     */
    public void layoutProgressBar( int x, int y, int width, int height ) {

        Settings[] settings = MainWindow.getSharedSettings();

        // configured location
        progressX = x;
        progressY = y;
        progressWidth = width;
        progressHeight = height;
        adjust: {
            if ( resources.getMode() == 3 ) {
                // account for layout style differences
                switch ( resources.getLevel() ) {
                case 2:
                    progressY += 3;
                    if ( settings != null ) {
                        break adjust;
                    }
                case 4:
                    if ( settings != null ) {
                        break adjust;
                    }
                case 5:
                    progressY--;
                    if ( settings != null ) {
                        break adjust;
                    }
                case 6:
                    progressY--;
                    if ( settings != null ) {
                        break adjust;
                    }
                case 7:
                    progressY--;
                    if ( settings != null ) {
                        break adjust;
                    }
                default:
                    progressY++;
                    if ( settings != null ) {
                        break adjust;
                    }
                }
            }
            // track the actual look and feel involved
            String lafName = UIManager.getLookAndFeel().getClass().getName();
            AppLog.rootLog.debug( strings[ 2 ] + lafName );
            if ( lafName.equals( strings[ 4 ] ) ) {
                progressY--;
                progressX--;
                if ( settings != null ) {
                    break adjust;
                }
            }
            if ( lafName.equals( strings[ 9 ] ) ) {
                progressY--;
                progressX--;
                if ( settings != null ) {
                    break adjust;
                }
            }
            if ( lafName.equals( strings[ 5 ] ) ) {
                progressY--;
                progressX--;
                if ( settings != null ) {
                    break adjust;
                }
            }
            if ( lafName.equals( strings[ 6 ] ) ) {
                progressY--;
                progressX--;
                if ( settings != null ) {
                    break adjust;
                }
            }
            if ( lafName.equals( strings[ 10 ] ) ) {
                progressY--;
                progressX--;
                if ( settings != null ) {
                    break adjust;
                }
            }
            if ( lafName.equals( strings[ 3 ] ) ) {
                progressX--;
            }
        }
        progressBar.setBounds( progressX, progressY, progressWidth, progressHeight );
    }

    /**
     * Move the message to the new location using absolute pixel coordinates.
     * 
     * @param x
     *            the new x location of the upper left corner.
     */
    public void layoutMessage( int x, int y, int width, int height ) {
        messageX = x;
        messageY = y;
        messageWidth = width;
        messageHeight = height;
        messageLabel.setBounds( messageX, messageY, messageWidth, messageHeight );
    }

    /**
     * Set the message label to the specified string.
     * 
     * @param text
     *            the new text to set
     */
    public void setMessage( String text ) {
        messageLabel.setText( text );
    }

    /**
     * Move the status to the new location using absolute pixel coordinates.
     * 
     * @param x
     *            the new x location of the upper left corner.
     */
    public void layoutStatus( int x, int y, int width, int height ) {
        statusX = x;
        statusY = y;
        statusWidth = width;
        statusHeight = height;
        statusLabel.setBounds( statusX, statusY, statusWidth, statusHeight );
    }

    /**
     * Move the version to the new location using absolute pixel coordinates.
     * 
     * @param x
     *            the new x location of the upper left corner.
     */
    public void layoutVersion( int x, int y, int width, int height ) {
        versionX = x;
        versionY = y;
        versionWidth = width;
        versionHeight = height;
        versionLabel.setBounds( versionX, versionY, versionWidth, versionHeight );
    }

    /**
     * Set the version text.
     * 
     * @param text
     *            the version string
     */
    public void setVersion( String text ) {
        versionLabel.setText( text );
        repaintSplash();
    }

    private static final String[] strings;

    // Decode the string table: two blocks of length-prefixed segments
    static {
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        char segmentLength = '\u0005';
        int position = -1;
        int mask = 106;
        boolean lastBlock = false;
        while ( true ) {
            position++;
            char[] chars = encoded.substring( position, position + segmentLength ).toCharArray();
            int index = 0;
            do {
                int key;
                switch ( index % 7 ) {
                case 0: key = 70; break;
                case 1: key = 78; break;
                case 2: key = 57; break;
                case 3: key = 40; break;
                case 4: key = 53; break;
                case 5: key = 116; break;
                default: key = 12;
                }
                chars[ index ] = (char) ( chars[ index ] ^ ( mask ^ key ) );
                index++;
            } while ( index < chars.length );
            decoded[ count++ ] = new String( chars ).intern();
            position += segmentLength;
            if ( position < encoded.length() ) {
                segmentLength = encoded.charAt( position );
                continue;
            }
            if ( lastBlock ) {
                break;
            }
            encoded = "";
            segmentLength = '\'';
            position = -1;
            mask = 27;
            lastBlock = true;
        }
        strings = decoded;
    }
}
