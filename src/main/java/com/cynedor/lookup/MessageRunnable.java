/*
 * Runnable that reports an error: it formats the first stored string with the arguments given at
 * construction and passes the result, together with the text Database.settings returns for the
 * second stored key, to Dialogs.reportError. Both strings are rebuilt from encoded text when the
 * class loads.
 */
package com.cynedor.lookup;

import com.cynedor.ui.Dialogs;
import com.cynedor.util.Settings;

/**
 * MessageRunnable: shows a formatted message dialog.
 *
 */
class MessageRunnable implements Runnable
{
    final Database owner;

    /**
     * Values that fill the placeholders of the message pattern.
     */
    final Object[] args;

    MessageRunnable(final Database owner, final Object[] args)
    {
        super();
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void run()
    {
        // Settings are read when run executes, not when the runnable is built.
        Settings settings = Database.settings;
        Dialogs.reportError(null, null, settings.formatMessage(strings[0], args), Database.settings.getString(strings[1]));
    }

    /**
     * Two strings decoded at class load: index 0 is the message pattern passed to formatMessage,
     * and index 1 is the key passed to getString.
     */
    private static final String[] strings;
    static
    {
        final String[] x = new String[2];
        int count = 0;
        // encoded string data, stored as length-prefixed chunks
        final String data = "";
        final int dataLength = data.length();
        // The first chunk is 14 chars long; each later chunk's length is the char value stored
        // just before it in data.
        int chunkLength = 14;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do
            {
                int key;
                switch (i % 7)
                {
                    case 0: key = 76; break;
                    case 1: key = 12; break;
                    case 2: key = 43; break;
                    case 3: key = 41; break;
                    case 4: key = 15; break;
                    case 5: key = 45; break;
                    default: key = 41;
                }
                // Each char is XORed with a key that cycles over seven values, mixed with 25.
                chars[i] = (char)(chars[i] ^ (25 ^ key));
                i++;
            }
            while (i < chars.length);
            x[count++] = new String(chars).intern();
            // Decoding stops once pos reaches the end of data; x has room for two strings, so a
            // third chunk would throw ArrayIndexOutOfBoundsException.
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }

        strings = x;
    }
}
