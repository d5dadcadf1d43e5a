/*
 * Keeps a browser-style back and forward list as a Vector with a 1-based cursor. addEntry drops
 * everything after the cursor, appends the new item, trims from the front when a size limit is
 * set, and moves the cursor onto the new item. previous, next and first move the cursor and return
 * the element it lands on, and reset empties the list. setFlagged marks all HistoryEntry elements,
 * but only when a boolean setting read through the Settings instance is true.
 */
package com.cynedor.history;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.util.Vector;

// Referenced classes of package com.cynedor.history:
//            HistoryEntry

public class NavigationHistory extends Vector
{

    public NavigationHistory()
    {
        // Position n means elementAt(n - 1); an empty history keeps 1, so current returns null.
        position = 1;
        maxSize = -1;
    }

    public int getPosition()
    {
        return position;
    }

    public Object current()
    {
        if(position > size())
            return null;
        Object o = elementAt(position - 1);
        if(o instanceof HistoryEntry)
            return (HistoryEntry)o;
        else
            return o;
    }

    public void addEntry(Object e)
    {
        // Removing at the fixed index i works because Vector shifts later elements down. For
        // example, with size 5 and position 2, three elements are removed; after the append the
        // size is 3 and the position is 3.
        for(int i = position; i < size();)
        {
            removeElementAt(i);
            if(decodeKeys == null)
                break;
        }

        addElement(e);
        trimToMaxSize();
        // Set after trimming, so the cursor ends on the new entry whatever was removed.
        position = size();
    }

    public Object first()
    {
        // On an empty history, elementAt throws ArrayIndexOutOfBoundsException.
        position = 1;
        return elementAt(position - 1);
    }

    public Object previous()
    {
        if(position <= 1)
        {
            return null;
        } else
        {
            // For example, with position 3, this moves the cursor to 2 and returns elementAt(1).
            position--;
            return elementAt(position - 1);
        }
    }

    public Object next()
    {
        // At the last element there is nothing forward, so null is returned and the cursor stays
        // put.
        if(position >= size())
        {
            return null;
        } else
        {
            position++;
            return elementAt(position - 1);
        }
    }

    public boolean hasPrevious()
    {
        return position > 1;
    }

    public boolean hasNext()
    {
        return position < size();
    }

    public void reset()
    {
        AppLog.rootLog.debug(lookupStrings[1]);
        super.removeAllElements();
        // Back to the constructor's starting value, which keeps the 1-based rule for an empty
        // list.
        position = 1;
    }

    public void setFlagged(boolean flagged)
    {
        if(!manager.getBoolean(lookupStrings[0]))
            return;
        // Only HistoryEntry elements are changed; other objects in the list are skipped.
        for(int i = 0; i < size();)
        {
            Object o = elementAt(i);
            if(o instanceof HistoryEntry)
                ((HistoryEntry)o).flagged = flagged;
            i++;
            if(decodeKeys == null)
                break;
        }

    }

    private void trimToMaxSize()
    {
        // -1, set by the constructor, means there is no size limit.
        if(maxSize == -1)
        {
            return;
        } else
        {
            while(size() > maxSize) 
            {
                // The oldest entry is dropped from the front, and the position is decremented so
                // the cursor stays on the same element.
                removeElementAt(0);
                position--;
                if(decodeKeys == null)
                    break;
            }
            return;
        }
    }

    private static final String lookupStrings[];
    /**
     * Assigned only in the static initializer, so it is the Settings instance that existed when
     * this class was loaded.
     */
    private static Settings manager;
    private static int decodeKeys[];
    private int position;
    private int maxSize;

    public static void setDecodeKeys(int keys[])
    {
        decodeKeys = keys;
    }

    public static int[] getDecodeKeys()
    {
        return decodeKeys;
    }

    // Splits the data into length-prefixed chunks and XORs every chunk with a fixed key and a rotating mask
    private static int decodeBlock(String data, char firstLength, String out[], int count)
    {
        // Unlike the other decodeBlock methods, this one XORs with the fixed key 6 instead of a
        // parameter.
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
                    mask = 82;
                    break;

                case 1:
                    mask = 110;
                    break;

                case 2:
                    mask = 35;
                    break;

                case 3:
                    mask = 57;
                    break;

                case 4:
                    mask = 114;
                    break;

                case 5:
                    mask = 70;
                    break;

                default:
                    mask = 115;
                    break;
                }
                charArray[i] = (char)(charArray[i] ^ (6 ^ mask));
                i++;
            } while(i < charArray.length);

            out[count++] = (new String(charArray)).intern();
            start += chunkSize;
            if(start >= data.length())
                return count;
            chunkSize = data.charAt(start);
        }
    }

    static 
    {
        String decoded[] = new String[2];
        setDecodeKeys(new int[1]);
        // A single call with a 14-character first chunk fills both slots.
        decodeBlock("", '\016', decoded, 0);
        lookupStrings = decoded;
        manager = Settings.getInstance();
    }
}
