/*
 * Stand-in for the advanced imaging library's rendered operation, which no registry serves.
 * Written for this project from its one caller (ui/ClipboardImageLabel): the decoded image of JAI.create.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp {
    private final BufferedImage image;

    RenderedOp(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getAsBufferedImage() {
        return image;
    }
}
