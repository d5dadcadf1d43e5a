/*
 * Stand-in for the advanced imaging library's operator registry, which no registry serves.
 * Written for this project from its one caller (ui/ClipboardImageLabel): create(op, block) decodes
 * the stream that is the block's first source with javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class JAI {
    private JAI() {
    }

    public static RenderedOp create(String operation, ParameterBlock block) {
        Object source = block.getNumSources() > 0 ? block.getSource(0) : block.getObjectParameter(0);
        if (!(source instanceof InputStream))
            throw new IllegalArgumentException("no stream to decode for " + operation);
        try (InputStream in = (InputStream) source) {
            BufferedImage image = ImageIO.read(in);
            if (image == null)
                throw new IllegalArgumentException("no reader for the image of " + operation);
            return new RenderedOp(image);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
