/*
 * Stand-in for the commercial barcode bean's image encoder, which no registry serves.
 * Written for this project from its callers (print/BarcodeLabelPrinter*): it draws the bars of a
 * BarCode into an image file of the given format. The encoding itself is handed on to ZXing.
 */
package com.idautomation.linear.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.idautomation.linear.BarCode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class barCodeEncoder {
    private static final int BAR_HEIGHT = 40;
    private static final int MODULE_WIDTH = 1;
    private static final double PIXELS_PER_CM = 72 / 2.54;

    /** True when the image was written. */
    public boolean result;

    public barCodeEncoder(BarCode barCode, String format, String file) {
        try {
            BufferedImage image = draw(barCode);
            String type = format == null || format.length() == 0 ? "png" : format.toLowerCase();
            result = ImageIO.write(image, type, new File(file));
            if (!result)
                result = ImageIO.write(image, "png", new File(file));
        } catch (IOException | WriterException | IllegalArgumentException e) {
            result = false;
        }
    }

    static BufferedImage draw(BarCode barCode) throws WriterException {
        String data = barCode.getDataToEncode();
        BitMatrix bars;
        if (barCode.getSymbologyID() == BarCode.CODE128)
            bars = new Code128Writer().encode(data, BarcodeFormat.CODE_128, 0, BAR_HEIGHT);
        else
            bars = new Code39Writer().encode(data.toUpperCase(), BarcodeFormat.CODE_39, 0, BAR_HEIGHT);
        int top = (int) Math.round(barCode.getTopMarginCM() * PIXELS_PER_CM);
        int left = (int) Math.round(barCode.getLeftMarginCM() * PIXELS_PER_CM);
        int textGap = (int) Math.round(barCode.getTextMarginCM() * PIXELS_PER_CM);
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 10);
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        FontMetrics fm = scratch.createGraphics().getFontMetrics(font);
        boolean showText = barCode.getTextMarginCM() > 0;
        int width = left + Math.max(bars.getWidth() * MODULE_WIDTH, showText ? fm.stringWidth(data) : 0);
        int height = top + BAR_HEIGHT + (showText ? textGap + fm.getHeight() : 0);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        for (int x = 0; x < bars.getWidth(); x++)
            if (bars.get(x, 0))
                g.fillRect(left + x * MODULE_WIDTH, top, MODULE_WIDTH, BAR_HEIGHT);
        if (showText) {
            g.setFont(font);
            int textX = left + (bars.getWidth() * MODULE_WIDTH - fm.stringWidth(data)) / 2;
            g.drawString(data, Math.max(left, textX), top + BAR_HEIGHT + textGap + fm.getAscent());
        }
        g.dispose();
        return image;
    }
}
