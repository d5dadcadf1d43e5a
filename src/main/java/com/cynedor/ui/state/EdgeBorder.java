/*
 * Paints an etched line along one side of a component: a shadow line and a highlight line beside
 * it, in look-and-feel colours with gray and white as fallbacks. The insets reserve two pixels on
 * that side only, so the component's content does not cover the lines.
 */
package com.cynedor.ui.state;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * An etched line along one edge of a component, as between the title, the
 * form and the buttons of a dialog. The edge is a SwingConstants compass
 * value: NORTH (1), EAST (3), SOUTH (5) or WEST (7).
 */
public class EdgeBorder extends AbstractBorder {
    /**
     * Any value other than the four compass constants paints nothing and gives zero insets.
     */
    private final int edge;

    public EdgeBorder(int edge) {
        this.edge = edge;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color shadow = UIManager.getColor("controlShadow");
        Color highlight = UIManager.getColor("controlLtHighlight");
        if (shadow == null) shadow = Color.gray;
        if (highlight == null) highlight = Color.white;
        switch (edge) {
            case SwingConstants.NORTH:
                line(g, shadow, x, y, x + width - 1, y);
                line(g, highlight, x, y + 1, x + width - 1, y + 1);
                break;
            case SwingConstants.SOUTH:
                // The shadow goes on the second-to-last row and the highlight on the last; for
                // example, a height of 20 at y 0 draws rows 18 and 19, inside the two-pixel bottom
                // inset.
                line(g, shadow, x, y + height - 2, x + width - 1, y + height - 2);
                line(g, highlight, x, y + height - 1, x + width - 1, y + height - 1);
                break;
            case SwingConstants.WEST:
                line(g, shadow, x, y, x, y + height - 1);
                line(g, highlight, x + 1, y, x + 1, y + height - 1);
                break;
            case SwingConstants.EAST:
                // The east edge mirrors the south one: the shadow is at x + width - 2 and the
                // highlight is in the last column.
                line(g, shadow, x + width - 2, y, x + width - 2, y + height - 1);
                line(g, highlight, x + width - 1, y, x + width - 1, y + height - 1);
                break;
            default:
                break;
        }
    }

    private static void line(Graphics g, Color color, int x1, int y1, int x2, int y2) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // A side gets 2 only when it is the edge, matching the two one-pixel lines painted there.
        insets.top = edge == SwingConstants.NORTH ? 2 : 0;
        insets.bottom = edge == SwingConstants.SOUTH ? 2 : 0;
        insets.left = edge == SwingConstants.WEST ? 2 : 0;
        insets.right = edge == SwingConstants.EAST ? 2 : 0;
        return insets;
    }
}
