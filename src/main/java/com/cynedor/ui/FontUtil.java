package com.cynedor.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

/**
 * Font helpers of the information pages.
 */
public class FontUtil {

    private static final String ELLIPSIS = "...";

    private FontUtil() {
    }

    /** The font of a value label: the label font, not bold. */
    public static Font adjustFont(Font font) {
        if (font == null) {
            return getDefaultFont();
        }
        return font.deriveFont(Font.PLAIN);
    }

    /** The font of the text fields of the look and feel. */
    public static Font getDefaultFont() {
        Font font = UIManager.getFont("TextField.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    /**
     * The text shortened in its middle (with "...") so that it fits the width
     * of the label; the whole text while the label has no width yet.
     */
    public static String fitText(JLabel label, String text) {
        if (text == null || label == null) {
            return text;
        }
        Insets in = label.getInsets();
        int width = label.getWidth() - in.left - in.right;
        if (label.getIcon() != null) {
            width -= label.getIcon().getIconWidth() + label.getIconTextGap();
        }
        if (width <= 0) {
            return text;
        }
        FontMetrics fm = label.getFontMetrics(label.getFont());
        if (fm.stringWidth(text) <= width) {
            return text;
        }
        // drop characters around the middle until the text fits
        int keep = text.length();
        while (keep > 0) {
            keep--;
            int head = (keep + 1) / 2;
            int tail = keep - head;
            String s = text.substring(0, head) + ELLIPSIS + text.substring(text.length() - tail);
            if (fm.stringWidth(s) <= width) {
                return s;
            }
        }
        return ELLIPSIS;
    }

    /** True when the look and feel is the one in use (its radio button is selected). */
    public static boolean iconFor(LookAndFeelInfo info) {
        return info != null && UIManager.getLookAndFeel() != null
                && UIManager.getLookAndFeel().getClass().getName().equals(info.getClassName());
    }
}
