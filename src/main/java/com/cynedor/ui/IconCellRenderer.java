/*
 * Draws ImageIcon cell values in a JTable using one centred, opaque JLabel that is reused for
 * every cell. It reconfigures the label only when a different icon object arrives, and optionally
 * shows the icon's description as text below the image. The background is chosen in order from the
 * selection state, the alternate flag and the stripe colour. The setters change these colours and
 * flags for every cell drawn afterwards.
 */
package com.cynedor.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.cynedor.util.Settings;

public class IconCellRenderer extends DefaultTableCellRenderer {

    private static Settings resources = Settings.getInstance();

    protected JLabel label;
    protected ImageIcon icon;
    protected Color defaultBackground;
    protected Color stripeColor;
    protected boolean alternate;
    protected Color selectedBackground;
    protected boolean showText;

    public IconCellRenderer( boolean showText) {
        super();
        this.showText = showText;
        label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setToolTipText(null);
        label.setOpaque(true);
        alternate =true;
        // Both colours start as the fresh label's own background, so selected cells look
        // unselected until setSelectedBackground is called.
        defaultBackground = label.getBackground();
        stripeColor = null;
        selectedBackground = defaultBackground;
        icon=null;
    }

    public Component getTableCellRendererComponent( JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {

        Settings[] settings = MainWindow.getSharedSettings();

        // This compares references, so the label's icon and text positions are reset only when a
        // different ImageIcon instance arrives. A non-ImageIcon cell value makes the cast throw
        // ClassCastException.
        if (icon!=(ImageIcon)object) {
            icon=(ImageIcon)object;
            label.setIcon(icon);
            if (showText) {
                label.setVerticalTextPosition(JLabel.BOTTOM);
                label.setHorizontalTextPosition(JLabel.CENTER);
                label.setVerticalAlignment(SwingConstants.BOTTOM);
            }
        }
        // Because one label serves every cell, text is set on every call; a null icon clears it so
        // the previous cell's description is not carried over.
        if (showText) {
            if (icon != null) {
                label.setText(icon.getDescription());

                if (settings==null) label.setText( "");

            } else {
                label.setText( "");
            }
        }

        // For a selected cell the selected colour is applied and, when shared settings exist,
        // returned at once, so stripes never override selection.
        if (isSelected) {
            label.setBackground(selectedBackground);

            if (settings!=null) return label;

        }

        // With alternate off, the base colour is plain white instead of defaultBackground.
        if (alternate) {
            label.setBackground(defaultBackground);

            if (settings==null) label.setBackground(Color.white);
        }
        else {
            label.setBackground(Color.white);
        }

        if (stripeColor!=null) {
            if (row==0) {
                label.setBackground(stripeColor);

                if (settings!=null) return label;

            }
            // Even rows get the stripe colour and odd rows keep the base colour set above; for
            // example row 4 is striped and row 3 is not. Row 0 is handled just before this and
            // returns early.
            if ((row%2)==0) {
                label.setBackground(stripeColor);
            }

        }

        return label;
    }

    public void setAlternate(boolean alternate) {
        this.alternate=alternate;
    }

    public void setDefaultBackground(Color defaultBackground) {
        this.defaultBackground=defaultBackground;
    }

    public void setStripeColor(Color stripeColor) {
        this.stripeColor=stripeColor;
    }

    public void setSelectedBackground(Color selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

}
