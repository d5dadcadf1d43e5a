/*
 * Starts the application: main builds one instance, and its constructor does the whole startup in
 * a fixed order. Command-line arguments are applied to Settings, then a Settings object is
 * created, then logging is enabled on request, and system properties plus a first look and feel
 * are set when the settings are ready. After that, configureLookAndFeel picks the look and feel
 * from the stored preferences, and a MainFrame is opened with the original arguments. Every
 * property name, key and message comes from the static strings table, which the static initializer
 * fills through decodeBlock.
 */
package com.cynedor;

import com.cynedor.episode.MainFrame;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class CynedorVW
{
    private MainFrame viewer;
    /**
     * Created in the constructor and read by configureLookAndFeel, so configureLookAndFeel must
     * not run before the constructor has assigned it.
     */
    private Settings prefs;

    public CynedorVW(String[] args)
    {
        prefs = null;
        AppLog.setConsoleLogging(false);
        AppLog.setFileLogging(false);
        AppLog.setVerbose(false);
        if(args.length > 0)
        {
            // Arguments that start with the table prefix go to Settings with their first three
            // characters cut off, and this happens before the Settings object below is built.
            for(int i = 0; i < args.length; i++)
                if(args[i].startsWith(strings[12]))
                    Settings.applyArgument(args[i].substring(3));

        }
        prefs = new Settings(strings[7], strings[20], strings[17]);
        if(args.length > 0)
        {
            // Logging stays off unless some argument equals this table entry, which turns on both
            // file and console logging.
            for(int i = 0; i < args.length; i++)
                if(args[i].equals(strings[4]))
                {
                    AppLog.setFileLogging(true);
                    AppLog.setConsoleLogging(true);
                }

        }
        // The properties and first look and feel are applied only when the settings report ready;
        // if setting the look and feel fails, the stack trace is printed and startup goes on.
        if(prefs.isReady())
        {
            System.setProperty(strings[13], strings[22]);
            System.setProperty(strings[18], strings[11]);
            System.setProperty(strings[14], strings[0]);
            System.setProperty(strings[10], strings[19]);
            // This extra property depends on a boolean preference that defaults to false when
            // absent.
            if(prefs.getBoolean(strings[3], false))
                System.setProperty(strings[6], strings[19]);
            try
            {
                UIManager.setLookAndFeel(strings[15]);
                UIManager.put(strings[9], strings[19]);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // The look and feel is chosen before MainFrame is built, because Swing components take
        // their UI delegates from the look and feel current when they are created.
        init();
        configureLookAndFeel();
        viewer = new MainFrame(args);
    }

    public void configureLookAndFeel()
    {
        // Mode 3 records the class name of the active look and feel instead of changing it.
        if(prefs.getMode() == 3)
            prefs.setString(strings[2], UIManager.getLookAndFeel().getClass().getName());
        else
        {
            String laf = prefs.getString(strings[23]);
            boolean succeeded = false;
            if(laf != null)
                try
                {
                    // A name containing this marker is swapped for a fixed class name: level 5
                    // selects one and any higher level selects the other.
                    if(laf.indexOf(strings[1]) != -1)
                    {
                        // Older platform versions keep the current look and feel
                        if(prefs.getLevel() >= 5)
                        {
                            if(prefs.getLevel() == 5)
                                laf = strings[5];
                            else
                                laf = strings[16];
                            UIManager.setLookAndFeel(laf);
                        }
                    } else
                    {
                        UIManager.setLookAndFeel(laf);
                    }
                    // This is reached even when the level is below 5 and nothing was set, so the
                    // fallback below does not run in that case.
                    succeeded = true;
                }
                catch(UnsupportedLookAndFeelException e)
                {
                    System.err.println(strings[8] + laf);
                }
                catch(Exception e)
                {
                    System.err.println(strings[21] + laf);
                    AppLog.rootLog.debug(e, e);
                }
            // A null name or any exception leads here: the cross-platform look and feel is
            // installed and saved under the same key that was read.
            if(!succeeded)
                try
                {
                    laf = UIManager.getCrossPlatformLookAndFeelClassName();
                    UIManager.setLookAndFeel(laf);
                    prefs.setString(strings[23], laf);
                }
                catch(Exception e)
                {
                    AppLog.rootLog.debug(e, e);
                }
        }
    }

    /**
     * Does nothing; the constructor calls it after the property setup and before
     * configureLookAndFeel.
     */
    public void init() { }

 public static void main(String args[])
  
 {

    new CynedorVW(args);
  }

    /**
     * Only stored and returned here; the static initializer sets it to a five-element array.
     */
    private static int[] decodeKeys;
    private static final String strings[];

    static
    {
        // Two decodeBlock calls fill the 24 slots, and the second call starts writing at the index
        // the first one returns.
        String decoded[] = new String[24];
        setDecodeKeys(new int[5]);
        int count = decodeBlock("", '\004', 54, decoded, 0);
        decodeBlock("", '\005', 27, decoded, count);
        strings = decoded;
    }

    public static void setDecodeKeys(int keys[])
    {
        decodeKeys = keys;
    }

    public static int[] getDecodeKeys()
    {
        return decodeKeys;
    }

    // Splits the data into length-prefixed chunks and XORs every chunk with the key and a rotating mask
    private static int decodeBlock(String data, char firstLength, int key, String out[], int count)
    {
        char chunkSize = firstLength;
        // Starting at -1 makes the first increment read from index 0; the first chunk has no
        // length character, so its length is firstLength. For example, with a first length of 4,
        // characters 0 to 3 form chunk one, character 4 gives the next length, and the next chunk
        // starts at 5.
        int start = -1;
        while(true)
        {
            start++;
            char charArray[] = data.substring(start, start + chunkSize).toCharArray();
            int i = 0;
            // The body touches charArray[0] before the length check, so a chunk length of zero
            // would throw ArrayIndexOutOfBoundsException.
            do
            {
                int mask;
                // The mask depends only on i % 7, so positions 0, 7 and 14 of a chunk share the
                // same mask.
                switch(i % 7)
                {
                case 0:
                    mask = 125;
                    break;

                case 1:
                    mask = 44;
                    break;

                case 2:
                    mask = 60;
                    break;

                case 3:
                    mask = 103;
                    break;

                case 4:
                    mask = 16;
                    break;

                case 5:
                    mask = 122;
                    break;

                default:
                    mask = 40;
                    break;
                }
                charArray[i] = (char)(charArray[i] ^ (key ^ mask));
                i++;
            } while(i < charArray.length);

            out[count++] = (new String(charArray)).intern();
            start += chunkSize;
            // Returns the number of filled slots, which is the next free index in out.
            if(start >= data.length())
                return count;
            chunkSize = data.charAt(start);
        }
    }
}
