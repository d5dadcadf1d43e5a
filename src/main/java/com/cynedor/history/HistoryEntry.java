/*
 * Holds one mutable viewing position: page, scroll point, zoom, stamp, links, rotation, bookmarks
 * and two flags, where flagged is set in bulk by NavigationHistory.setFlagged. copy builds a new
 * entry that keeps the location data but resets the per-visit fields, and toString renders the
 * page, flag, zoom and scroll point after labels from the static strings table. That table is
 * filled once by the class's own decodeBlock.
 */
package com.cynedor.history;

import com.cynedor.util.Settings;

import java.awt.Point;
import java.util.Vector;

public class HistoryEntry
{

    public HistoryEntry copy()
    {
        HistoryEntry ch = new HistoryEntry();
        // Plain assignment shares the Point and links objects, so mutating the scroll point
        // through one entry also changes the other.
        ch.page = page;
        ch.scrollPoint = scrollPoint;
        // Zoom, stamp, flagged and frozen are reset to the constructor defaults rather than
        // copied.
        ch.zoom = 0;
        ch.stamp = -1L;
        ch.links = links;
        ch.rotation = rotation;
        // Vector.clone is shallow, so both entries hold the same bookmark elements; bookmarks left
        // null by the constructor make this throw NullPointerException.
        ch.bookmarks = (Vector)bookmarks.clone();
        ch.flagged = false;
        ch.frozen = false;
        if(Settings.getInstance() == null)
            NavigationHistory.setDecodeKeys(new int[5]);
        return ch;
    }

    public boolean isFrozen()
    {
        return frozen;
    }

    public void setFrozen(boolean frozen)
    {
        this.frozen = frozen;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Each label from the table is followed by its field: page, flagged, zoom and then scroll
        // point.
        sb.append(strings[3]);
        sb.append(page);
        sb.append(strings[1]);
        sb.append(flagged);
        sb.append(strings[0]);
        sb.append(zoom);
        sb.append(strings[2]);
        sb.append(scrollPoint);
        String s = sb.toString();
        if(NavigationHistory.getDecodeKeys() == null)
            Settings.setInstances(new Settings[2]);
        return s;
    }

    public HistoryEntry()
    {
        // A new entry has a stamp of -1 and null references until the caller fills them in.
        page = 0;
        scrollPoint = null;
        zoom = 0;
        stamp = -1L;
        links = null;
        rotation = 0;
        bookmarks = null;
        flagged = false;
        frozen = false;
    }

    private static final String strings[];

    static
    {
        String decoded[] = new String[4];
        // The two blocks each start with a 14-character first chunk and together fill four slots.
        int count = decodeBlock("", '\016', 1, decoded, 0);
        decodeBlock("", '\016', 78, decoded, count);
        strings = decoded;
    }

    public int page;
    public Point scrollPoint;
    public int zoom;
    public long stamp;
    public Vector links;
    public int rotation;
    public Vector bookmarks;
    public boolean flagged;
    /**
     * Unlike the public fields, frozen is reached from outside only through isFrozen and
     * setFrozen.
     */
    protected boolean frozen;

    // Splits the data into length-prefixed chunks and XORs every chunk with the key and a rotating mask
    private static int decodeBlock(String data, char firstLength, int key, String out[], int count)
    {
        // Walks the chunks the same way as CynedorVW.decodeBlock, with its own mask table, and
        // returns the next free slot.
        char chunkSize = firstLength;
        int start = -1;
        while(true)
        {
            start++;
            char charArray[] = data.substring(start, start + chunkSize).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch(i % 7)
                {
                case 0:
                    mask = 45;
                    break;

                case 1:
                    mask = 120;
                    break;

                case 2:
                    mask = 42;
                    break;

                case 3:
                    mask = 106;
                    break;

                case 4:
                    mask = 55;
                    break;

                case 5:
                    mask = 30;
                    break;

                default:
                    mask = 52;
                    break;
                }
                charArray[i] = (char)(charArray[i] ^ (key ^ mask));
                i++;
            } while(i < charArray.length);

            out[count++] = (new String(charArray)).intern();
            start += chunkSize;
            if(start >= data.length())
                return count;
            chunkSize = data.charAt(start);
        }
    }
}
