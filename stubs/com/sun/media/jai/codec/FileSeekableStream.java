/*
 * Stand-in for the image codec library's seekable file stream, which no registry serves.
 * Written for this project from its one caller (ui/ClipboardImageLabel): a stream over a file
 * that javax.media.jai.JAI decodes.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileSeekableStream extends FileInputStream {
    public FileSeekableStream(File file) throws IOException {
        super(file);
    }
}
