/*
 * Draws each node of the radial tree as a circle in its style's colour and, unless fast line
 * drawing is on, the node's name centred on it in one of ten sizes of a single font chosen from
 * the circle's pixel size. The font table is static, so setAllFonts changes labels in every
 * renderer.
 */
package com.cynedor.radial;

import com.cynedor.hyperbolic.ChartCanvas;
import com.cynedor.hyperbolic.Geodesics;
import com.cynedor.hyperbolic.HyperbolicCircle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class LabelRenderer implements NodeRenderer {
    /**
     * Index k holds size k+1, so fonts[0] is size 1 and fonts[9] size 10.
     */
    private static Font[] fonts;

    static {
        String fontName = decode("".toCharArray());
        fonts = new Font[10];
        for (int k = 0; k < 10; k++) {
            fonts[k] = new Font(fontName, Font.PLAIN, k + 1);
            }
    }

    @Override
    public void render(ChartCanvas canvas, OutlineNode node, RadialTreePanel panel) {
        HyperbolicCircle style = node.getStyle();
        canvas.setColor(style.color);
        if (Geodesics.fastLines) {
            canvas.drawCircle(style.planeX, style.planeY, style.planeRadius);
        } else if (style.filled) {
            canvas.drawCircle(style.planeX, style.planeY, style.planeRadius);
        } else {
            canvas.drawCircle(style.planeX, style.planeY, style.planeRadius);
            canvas.fillCircle(style.planeX, style.planeY, style.planeRadius);
            // Only unfilled-style nodes get a fill; an expanded one then gets a black outline
            // drawn over it.
            if (node.isExpanded()) {
                canvas.setColor(Color.black);
                canvas.drawCircle(style.planeX, style.planeY, style.planeRadius);
            }
        }
        if (!(Geodesics.fastLines)) {
            Graphics g = canvas.getGraphics();
            g.setColor(Color.black);
            // The radius converted to pixels picks the font: below 3 no label is drawn, 5 uses
            // fonts[5] (size 6), and any value from 9 up uses fonts[9].
            int diameter = canvas.toPixelX(style.planeRadius);
            if (diameter >= 3) {
                g.setFont(fonts[Math.min(fonts.length - 1, diameter)]);
                FontMetrics fm = g.getFontMetrics();
                int dOffset = fm.getHeight() + fm.getMaxDescent();
                int pxSize = fm.stringWidth(node.getName());
                // Subtracting half the text width centres it horizontally; half of height plus
                // descent shifts the baseline down.
                g.drawString(node.getName(), canvas.toPixelX(style.planeX) - pxSize / 2, canvas.toPixelX(style.planeY) + dOffset / 2);
            }
        }
    }

    public static Font getLargestFont() {
        // Returns whatever sits in the last slot, which after setAllFonts is the given font.
        return fonts[9];
    }

    public static void setAllFonts(Font font) {
        for (int rh = 0; rh < 10; rh++) {
            fonts[rh] = font;
        }
    }

    // Decodes one obfuscated string constant.
    private static String decode(char[] a) {
        for (int f = 0; f < a.length; ++f) {
            int key;
            switch (f % 7) {
                case 0: key = '+'; break;
                case 1: key = 21; break;
                case 2: key = 'D'; break;
                case 3: key = '5'; break;
                case 4: key = ':'; break;
                case 5: key = ')'; break;
                default: key = '-';
            }
            a[f] ^= 40 ^ key;
        }
        return new String(a).intern();
    }
}
