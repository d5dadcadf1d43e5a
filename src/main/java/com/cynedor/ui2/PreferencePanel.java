/*
 * Builds a settings panel holding a single localized check box and stores the box's state into the
 * panel's settings when changes are applied. The owning SettingsFrame is kept so refresh can
 * update that frame's controls. getTitle picks one of several labels according to the application
 * mode. All keys and texts come from the labels table built once in the static block.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.util.Settings;

import javax.swing.JPanel;

class PreferencePanel extends BasePanel {
    protected LocalizedCheckBox checkBox;
    final SettingsFrame owner;

    public PreferencePanel( SettingsFrame owner ) {
        // The two titles come from Settings entries keyed by labels[6] and labels[2], and they are
        // resolved before owner is stored.
        super( Settings.getInstance().getString( labels[ 6 ] ), Settings.getInstance().getString( labels[ 2 ] ) );
        this.owner = owner;
        JPanel panel = new JPanel();
        checkBox = new LocalizedCheckBox( labels[ 7 ], labels[ 9 ] );
        panel.add( checkBox );
        JPanel front = new JPanel();
        front.add( panel );
        add( front, labels[ 10 ] );
        // Marks the panel ready and applicable, then seeds the panel's own settings with labels[1]
        // under labels[11].
        ready = true;
        applicable = true;
        getSettings().put( labels[ 11 ], labels[ 1 ] );
    }

    @Override
    public void refresh() {
        SettingsFrame.getControls(owner).update();
    }

    @Override
    public boolean apply( boolean apply ) {
        // A false argument means discard, so nothing is written and true is still returned.
        if ( !apply ) {
            return true;
        }
        // Stores the check box state as a Boolean under labels[4], so every apply reports success.
        getSettings().put( labels[ 4 ], Boolean.valueOf( checkBox.isSelected() ) );
        return true;
    }

    @Override
    public String getTitle() {
        // Modes 1, 2 and 3 map to labels 0, 5 and 8, and any other mode uses labels[3].
        switch ( AppContext.getMode() ) {
        case 1:
            return labels[ 0 ];
        case 2:
            return labels[ 5 ];
        case 3:
            return labels[ 8 ];
        }
        return labels[ 3 ];
    }

    private static final String[] labels;
    static {
        // decode the obfuscated string table, stored as two length-prefixed blocks
        String[] decoded = new String[ 12 ];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 11;
        int key = 47;
        boolean lastBlock = false;
        // Two blocks are decoded in turn: the first with key 47 starting from an 11-character
        // chunk, the second with key 12 starting from a 6-character chunk. Each character is XORed
        // with the key combined with a mask cycling on its index modulo 7, and a length character
        // follows each chunk.
        int pos = -1;
        while ( true ) {
            pos++;
            char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
            int j = 0;
            do {
                int mask;
                switch ( j % 7 ) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 46;
                    break;
                }
                chars[ j ] = ( char ) ( chars[ j ] ^ ( key ^ mask ) );
                j++;
            } while ( j < chars.length );
            decoded[ count++ ] = new String( chars ).intern();
            pos += chunkLength;
            if ( pos < dataLength ) {
                chunkLength = data.charAt( pos );
                continue;
            }
            // When the first block ends, the state is reset for the second block, and the loop
            // stops once the second block is exhausted.
            if ( lastBlock ) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 6;
            pos = -1;
            key = 12;
            lastBlock = true;
        }
        labels = decoded;
    }
}
