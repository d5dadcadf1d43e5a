/*
 * Keeps a static list of record strings shared by every subclass, one per numbered slot, and moves
 * them between that list and the page's settings. loadEntries reads each slot's values and joins
 * them with a separator into one string; readField and readInt pull the first and second fields
 * back out; save removes the slot keys already stored and then splits each entry to write its
 * fields back. Settings keys are built from a decoded string table, a slot number and a suffix, so
 * the static initializer must run before any of these methods.
 */
package com.cynedor.ui2;

import com.cynedor.ui.SettingsPage;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import java.util.Vector;

/**
 * Common stuff for storing/reading/persisting records
 */
abstract public class RecordStore extends SettingsPage
{
    /**
     * Static, so loadEntries on one page replaces the entries seen by every RecordStore; null
     * until loadEntries runs.
     */
    protected static Vector        entries;
    /**
     * Key prefixes and suffixes, looked up by index throughout the class.
     */
    private static final String[] strings;

    static {
        // packed data holds length-prefixed chunks, each one xor-masked by position and salt
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk has a fixed length of 14; each later chunk's length is read from the
        // character just before it.
        int chunkLength = 14;
        int pos = -1;
        // Each of the two packed parts has its own salt and its own first chunk length.
        int salt = 30;
        boolean lastPart = false;
        while (true) {
            pos++;
            // pos was advanced past the length character, so with pos at 14, the next chunk starts
            // at 15.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                // The mask cycles through seven values by position, e.g. j = 8 gives 8 % 7 = 1,
                // mask 126, xored with the salt.
                chars[j] = (char) (chars[j] ^ (salt ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // If data remains, the character at pos gives the next chunk's length, and the next
            // pass starts one character later.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first part is used up, the second part is decoded with new settings; the
            // loop ends when the second part is used up.
            if (lastPart) break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 10;
            pos = -1;
            salt = 60;
            lastPart = true;
        }
        strings = decoded;
    }

    public RecordStore(String group,String section){super(group,section);}
    /**
     * Returns the text before the first separator of the entry at index, or an empty string when
     * there are no entries or no separator.
     */
    protected String readField(int index) {
        if (entries == null) return "";
        String s=(String)entries.elementAt(index);
        int i = s.indexOf("");
        if (i == -1) return "";
        String f = s.substring(0, i);
        return f;
    }
    /**
     * Skips the first field and parses the second, returning -1 when there are no entries, a
     * separator is missing or the text is not a number, so -1 also covers a stored -1.
     */
    protected int readInt(int index) {
        if (entries == null) return -1;
        String s=(String)entries.elementAt(index);
        int i = s.indexOf("");
        if (i == -1) return -1;
        s = s.substring(i + 1);
        i = s.indexOf("");
        if (i == -1) return -1;
        String f = s.substring(0, i);
        int v = -1;
        try {
            v = Integer.parseInt(f);
        } catch (NumberFormatException e) {
            AppLog.rootLog.debug(e, e);
        }
        return v;
    }
    /**
     * Rebuilds entries from settings, one string per slot, with the fields in the same order that
     * save splits them.
     */
    protected void loadEntries() {
        entries = new Vector();
        Settings[] all = AppContext.getSettingsArray();
        int i = 0;
        do {
            // -1 is the default, so it marks a slot with no stored value.
            int rackId=settings.getInt(strings[7] + i + strings[4],-1);
            // With no settings array, an absent slot ends the load; with an array, the body runs
            // once, since the loop repeats only while all is null.
            if (rackId==-1 && all==null) return;
            String s = settings.getString(strings[14] + i, "");
            AppLog.rootLog.debug(strings[0]+s);
            // The slot's name comes first and the numeric value second, which matches what
            // readField and readInt expect.
            s += "" + rackId + "" + settings.getString(strings[14] + i + strings[5], "") + "" +
                    settings.getString(strings[14] + i + strings[2], "") + "" +
                    settings.getString(strings[14] + i + strings[3], "") + "" +
                    settings.getString(strings[14] + i + strings[9], "") + "" +
                    settings.getString(strings[14] + i + strings[13], "") + "" +
                    settings.getString(strings[14] + i + strings[17], "") + "" +
                    settings.getString(strings[14] + i + strings[11], "");
            entries.addElement(s);
            i++;
        } while (all == null);
    }
    @Override
    public boolean save()
    {// clear out all old settings
        // The same null check on the settings array bounds both loops in save.
        Settings[] all = AppContext.getSettingsArray();
        int slot = 0;
        do{
            // Clearing stops at the first slot with no stored value under this key.
            if (settings.getInt(strings[14] + slot + strings[12],-1)==-1) break;
            settings.remove(strings[14] + slot);
            settings.remove(strings[14] + slot + strings[12]);
            settings.remove(strings[14] + slot + strings[10]);
            settings.remove(strings[14] + slot + strings[16]);
            settings.remove(strings[14] + slot + strings[6]);
            settings.remove(strings[14] + slot + strings[1]);
            settings.remove(strings[14] + slot + strings[18]);
            settings.remove(strings[14] + slot + strings[8]);
            settings.remove(strings[14] + slot + strings[15]);
            slot++;
        }while (all == null);
        int n = 0;
        if (entries != null) n = entries.size();
        for (int i = 0; i < n; i++) {
            String s= (String) entries.elementAt(i);
            String f;
            // Each block takes the next field and moves on; once a separator is missing, k stays
            // -1 and all later blocks are skipped.
            int k = s.indexOf("");
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                // Empty fields are not written, so after the clearing above those keys stay
                // absent.
                if (!f.equals("")) settings.setString(strings[14] + i, f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[12], f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[10], f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[16], f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[6], f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[1], f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[18], f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[8], f);
            }
            if (k != -1) {
                f = s.substring(0, k);
                s = s.substring(k + 1);
                k = s.indexOf("");
                if (!f.equals("")) settings.setString(strings[14] + i + strings[15], f);
            }
            // When a settings array exists, only the first entry is written.
            if (all != null) break;
        }
        return true;
    }
}
