package com.cynedor.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.cynedor.util.Settings;

/**
 * Shows a sample text in the font being chosen. Its height is kept for the
 * largest font seen, so the chooser does not jump while the user picks sizes.
 */
public class FontPreview extends JLabel {

    private int height;

    /** @param text the sample text, or a settings key of it */
    public FontPreview(String text) {
        super(lookup(text), SwingConstants.CENTER);
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        height = Math.max(height, d.height);
        return new Dimension(d.width, height);
    }

    private static String lookup(String key) {
        Settings settings = Settings.getInstance();
        if (key == null || settings == null) {
            return key;
        }
        return settings.getString(key, key);
    }
}
