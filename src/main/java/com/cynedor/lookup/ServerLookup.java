/*
 * Sends one text query line over a new TCP socket and returns the one-line reply. The
 * three-argument form is the non-silent call. The four-argument form writes the query plus a
 * newline and, unless the query equals a stored command, reads bytes up to a newline or the end of
 * the stream. I/O failures are logged and, unless silent, shown in a dialog when a display is
 * present; a reply equal to a stored string also raises a dialog unless silent. Log prefixes and
 * message keys come from strings decoded when the class loads.
 */
package com.cynedor.lookup;

import com.cynedor.ui.Dialogs;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

public class ServerLookup
{
    // static data.
    protected static Settings context;

    public static String query(String host, String port, String query)
    {
        return query(host, port, query, false);
    }

    /** Sends the query line to host:port and reads one reply line.
     * @return the reply, or null if no reply was read.
     */
    public static String query(String host, String port, String query, boolean silent)
    {
        // context is static and reset on every call, so the dialogs below use the current Settings
        // instance.
        ServerLookup.context = Settings.getInstance();
        String result = null;
        try
        {
            AppLog.rootLog.debug(strings[0] + host + strings[10] + port);
            // port must be decimal text; a NumberFormatException is not an IOException, so the
            // generic handler below catches it.
            Socket socket = new Socket(InetAddress.getByName(host), Integer.valueOf(port).intValue());
            AppLog.rootLog.debug(strings[2] + query);
            OutputStream out = socket.getOutputStream();
            // getBytes uses the platform default charset.
            out.write((query+"\n").getBytes());
            // For this one command, no reply is awaited: the socket is closed and null returned at
            // once.
            if (query.equals(strings[4]))
            {
                socket.close();
                return null;
            }
            InputStream in = socket.getInputStream();
            // now read reply
            int loc = 0;
            // The buffer starts at 256 bytes and doubles when it is full; for example, a 300-byte
            // reply grows it to 512.
            byte buf[] = new byte[256];
            while (true)
            {
                // read one char at a time.
                int tmp = in.read();
                // The terminating newline is not stored, so the reply never ends with it, though a
                // preceding carriage return is kept.
                if (tmp == '\n')
                {
                    // eol
                    break;
                }
                if (tmp == -1)
                {
                    // eof
                    break;
                }
                // note HERE we aren't trimming whitespace, we leave it all alone.
                if (loc == buf.length)
                    buf = Arrays.copyOf(buf, loc * 2);
                buf[loc++] = (byte)tmp;
            }
            // The bytes are decoded with the platform default charset.
            result = new String(buf, 0, loc);
            AppLog.rootLog.debug(strings[3] + result);
            socket.close();
        }
        catch (IOException e)
        {
            AppLog.rootLog.debug(e, e);
            if (!GraphicsEnvironment.isHeadless())
            {
                // The arguments fill the message pattern with the exception text and the port.
                Object[] args = {e.getMessage(), port};
                // In a headless environment, or when silent, the failure is only logged.
                if (!silent)
                    Dialogs.reportError(null, null, context.formatMessage(strings[6], args), context.getString(strings[1]));
            }
        }
        catch (Exception e)
        {
            // Reached for failures other than IOException, such as a non-numeric port.
            if (!silent)
                ErrorDialog.showError(strings[5]  + host, e);
        }
        // A null or blank reply is returned as it is, before the equals check below could be
        // called on null.
        if (StringUtil.isBlank(result))
        {
            return result;
        }
        // A reply matching this stored string produces a dialog but is still returned to the
        // caller.
        if (result.equals(strings[7])&&!silent)
            Dialogs.reportError(null, null, context.getString(strings[8]), context.getString(strings[9]));
        return result;

    }

    /**
     * Eleven strings decoded at class load: debug prefixes, the command checked after sending, and
     * message keys for Settings.
     */
    private static final String[] strings;
    static
    {
        final String[] x = new String[11];
        int count = 0;
        // encoded string data, stored as length-prefixed chunks in two blocks
        String data = "";
        int dataLength = data.length();
        // The first block starts with chunk length 15 and the second with 17; later lengths are
        // read from the char that follows each chunk.
        int chunkLength = 15;
        int pos = -1;
        int seed = 113;
        boolean secondBlock = false;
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
                    case 0: key = 32; break;
                    case 1: key = 116; break;
                    case 2: key = 87; break;
                    case 3: key = 65; break;
                    case 4: key = 67; break;
                    case 5: key = 41; break;
                    default: key = 103;
                }
                // Each char is XORed with a seven-step cycling key mixed with the current block's
                // seed.
                chars[i] = (char)(chars[i] ^ (seed ^ key));
                i++;
            }
            while (i < chars.length);
            x[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop restarts on the second block with a new
            // seed; reaching the end of the second block ends the loop.
            if (secondBlock)
                break;
            // the remaining strings come from the second block with its own seed
            data = "";
            dataLength = data.length();
            chunkLength = 17;
            pos = -1;
            seed = 114;
            secondBlock = true;
        }

        strings = x;
    }
}
