/*
 * A thread that hands its stored string to FileOpener.open, logging debug messages around the
 * call. The string is kept in threadName and is not passed to the Thread constructor. An
 * IOException from opening is printed rather than rethrown, so the thread simply ends. The message
 * texts come from the static block, which runs when the class loads.
 */
package com.cynedor.util;

import com.cynedor.ui2.FileOpener;

import java.io.IOException;

final class WorkerThread extends Thread {
    final String threadName;

    WorkerThread(final String s) {
        threadName = s;
    }

    @Override
    public void run() {
        try {
            AppLog.rootLog.debug(WorkerThread.messages[1] + threadName);
            AppLog.rootLog.debug(WorkerThread.messages[0]);
            // An IOException from open jumps to the catch below, so the completion message after
            // this line is logged only when opening succeeds.
            FileOpener.open(threadName);
            AppLog.rootLog.debug(WorkerThread.messages[2]);
        }
        catch (IOException t) {
            t.printStackTrace();
        }
    }

    private static final String[] messages;

    // decodes the message strings, stored as length-prefixed XOR-masked chunks
    static {
        final String[] array = new String[3];
        int count = 0;
        final String cipherText = "";
        final int cipherLength = cipherText.length();
        int chunkLength = 20;
        // pos starts at -1 because each pass first steps over a length character; for the first
        // chunk this lands on index 0.
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = cipherText.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 5;
                        break;
                    }
                    case 1: {
                        mask = 34;
                        break;
                    }
                    case 2: {
                        mask = 41;
                        break;
                    }
                    case 3: {
                        mask = 101;
                        break;
                    }
                    case 4: {
                        mask = 86;
                        break;
                    }
                    case 5: {
                        mask = 63;
                        break;
                    }
                    default: {
                        mask = 13;
                        break;
                    }
                }
                // Each character is XORed with 21 ^ mask, and mask repeats every 7 positions, so
                // characters 0 and 7 of a chunk use the same value.
                chars[index] = (char)(chars[index] ^ (21 ^ mask));
            } while (++index < chars.length);
            array[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= cipherLength) {
                break;
            }
            // The character right after a chunk gives the next chunk's length. With 20, chars
            // 0..19 form the first chunk, char 20 holds the next length, and that chunk starts at
            // 21.
            chunkLength = cipherText.charAt(pos);
        }
        messages = array;
    }
}
