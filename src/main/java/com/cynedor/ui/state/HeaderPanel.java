package com.cynedor.ui.state;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.cynedor.util.Settings;

/**
 * The banner at the top of a form dialog: the header's image if the key
 * names one, else its text in bold, on a white ground with a line below.
 */
public class HeaderPanel extends JPanel {

    /**
     * @param header resource key of the header image or text
     */
    public HeaderPanel(String header) {
        super(new BorderLayout());
        Settings settings = Settings.getInstance();
        setBackground(Color.white);
        setBorder(BorderFactory.createCompoundBorder(new EdgeBorder(SwingConstants.SOUTH),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        JLabel label;
        Icon icon = settings.getIcon(header);
        if (icon != null && icon.getIconWidth() > 0) {
            label = new JLabel(icon);
        } else {
            label = new JLabel(settings.getString(header, header));
            label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 4));
        }
        label.setHorizontalAlignment(SwingConstants.LEFT);
        add(label, BorderLayout.CENTER);
    }
}
