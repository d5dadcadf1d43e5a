package com.cynedor.ui2;

import java.io.IOException;

/**
 * Opens files and addresses with the Mac host's "open" command, and joins the
 * program to the host's application events (built only on a Mac host).
 */
public class FileOpener {
    public FileOpener() {
        new MacAppAdapter(this);
    }

    /**
     * Hands a file path or an address to the host's "open" command.
     * @throws IOException if the command cannot be started
     */
    public static void open(String target) throws IOException {
        Runtime.getRuntime().exec(new String[] { "open", target });
    }
}
