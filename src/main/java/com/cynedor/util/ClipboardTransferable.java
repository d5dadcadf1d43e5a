/*
 * Puts one item on the clipboard in two forms: customData under a DataFlavor built from a MIME
 * string in messages, and plainText under the standard string flavor. Both isDataFlavorSupported
 * and getTransferData test the custom flavor first, then stringFlavor. A request for either gets
 * its matching string, while any other flavor is logged and rejected with
 * UnsupportedFlavorException. The static block fills messages when the class loads, before the
 * constructor reads messages[0].
 */
package com.cynedor.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

class ClipboardTransferable implements Transferable {
    private DataFlavor flavor;
    private String customData;
    private String plainText;

    public ClipboardTransferable(final String customData, final String plainText) {
        this.customData = customData;
        this.plainText = plainText;
        try {
            // If this throws ClassNotFoundException, the trace is printed and flavor stays null,
            // but the object is still created.
            flavor = new DataFlavor(ClipboardTransferable.messages[0]);
        }
        catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { flavor, DataFlavor.stringFlavor };
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        if (flavor.equals(this.flavor)) {
            return true;
        }
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(this.flavor)) {
            // Each branch logs a different debug message before returning, so the log shows which
            // form was asked for.
            AppLog.rootLog.debug(ClipboardTransferable.messages[2]);
            return customData;
        }
        if (flavor.equals(DataFlavor.stringFlavor)) {
            AppLog.rootLog.debug(ClipboardTransferable.messages[1]);
            return plainText;
        }
        AppLog.rootLog.debug(ClipboardTransferable.messages[3]);
        throw new UnsupportedFlavorException(flavor);
    }

    private static final String[] messages;

    // decodes the message strings, stored as length-prefixed XOR-masked chunks in two blocks
    static {
        final String[] array = new String[4];
        int count = 0;
        String cipherText = "";
        int cipherLength = cipherText.length();
        int chunkLength = 32;
        // The first block is read with key 98 and an opening chunk length of 32. The second block
        // switches to 19 for both.
        int key = 98;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = cipherText.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 65;
                        break;
                    }
                    case 1: {
                        mask = 65;
                        break;
                    }
                    case 2: {
                        mask = 3;
                        break;
                    }
                    case 3: {
                        mask = 65;
                        break;
                    }
                    case 4: {
                        mask = 119;
                        break;
                    }
                    case 5: {
                        mask = 68;
                        break;
                    }
                    default: {
                        mask = 41;
                        break;
                    }
                }
                // Each character is XORed with key ^ mask, and mask repeats every 7 positions, so
                // characters 0 and 7 of a chunk use the same value.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            } while (++index < chars.length);
            array[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < cipherLength) {
                // The character right after a chunk gives the next chunk's length. With 32, chars
                // 0..31 form the chunk, char 32 holds the next length, and that chunk starts at
                // 33.
                chunkLength = cipherText.charAt(pos);
                continue;
            }
            // lastBlock is false during the first block, so running out of it falls through to
            // load the second block. It is true during the second, so running out ends the loop.
            if (lastBlock) {
                break;
            }
            cipherText = "";
            cipherLength = cipherText.length();
            chunkLength = 19;
            key = 19;
            lastBlock = true;
            // Resetting pos to -1 lets the pos++ at the top of the loop start the new block at
            // index 0.
            pos = -1;
        }
        messages = array;
    }
}
