/*
 * Base for lookup lists loaded from a database: readRows turns a result set into a vector of
 * ListEntry id/label pairs, optionally sorted and headed by a blank entry with id -1, and
 * buildIndex maps each id to its position in that vector. getItemById uses that map to find
 * entries by id, while findItem and filterNames search the vector by text. The three flags set in
 * the constructor shape how readRows and findItem behave, so change them before loading or
 * searching.
 */
package com.cynedor.lookup;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public abstract class SqlHelper {

    /**
     * Static, so each construction of any subclass reassigns the one shared instance.
     */
    protected static Settings context;
    protected static Database registry;
    /**
     * When true, readRows puts a blank entry with id -1 first; set by closeWithBackup.
     */
    protected boolean addBlank;
    /**
     * When true, readRows sorts the rows; set by selectProperty.
     */
    protected boolean sorted;
    /**
     * When true, findItem falls back to a substring search over labels; set by setConnected.
     */
    protected boolean partialMatch;

    /**
     * Filled by the static initializer; readRows reads index 2 as the id column and index 0 as the
     * label column, and getSuppressed returns index 1.
     */
    private static final String[] names;

    // Decodes one obfuscated string constant.
    private static String decode(char[] data) {
        // Each character is XORed in place with 124 and a key chosen by position modulo 7, so
        // positions 0 and 7 share a key.
        for (int kk = 0; kk < data.length; kk++) {
            int key;
            switch (kk % 7) {
                case 0: key = '-'; break;
                case 1: key = 'G'; break;
                case 2: key = 'W'; break;
                case 3: key = 2; break;
                case 4: key = 'b'; break;
                case 5: key = 'd'; break;
                default: key = 27;
            }
            data[kk] ^= 124 ^ key;
        }
        return new String(data).intern();
    }

    public SqlHelper() {
        context = Settings.getInstance();
        addBlank = true;
        sorted = true;
        partialMatch = false;
    }

    public void closeWithBackup(boolean ok) {
        this.addBlank = ok;
    }

    public void selectProperty(boolean ok){
        this.sorted = ok;
    }
    public void setConnected(boolean  ok){
        this.partialMatch = ok;
    }
    public abstract void rotateHistory();
    public abstract String [] findValues(final String p);

    /**
     * Returns the id text of entries whose lowercased label matches the lowercased pattern, or
     * null if property is null or nothing matches.
     */
    public static String[] filterNames(String namePattern, Vector property) {
        if (property == null) {
            return null;
        }
        namePattern = namePattern.toLowerCase();
        boolean matchContains = true;
        boolean matchStart = false;
        boolean matchEnd = false;
        if (namePattern.equals("")) {
            namePattern = "";
        }
        if (namePattern.equals("")) {
            namePattern = "";
        }
        if (namePattern.startsWith("") && namePattern.endsWith("")) {
            namePattern = namePattern.substring(1, namePattern.length() - 1);
        }
        if (namePattern.startsWith("") && namePattern.endsWith("")) {
            namePattern = namePattern.substring(1, namePattern.length() - 1);
        }
        // A leading marker means the label has to end with the pattern
        if (namePattern.startsWith("")) {
            namePattern = namePattern.substring(1);
            matchEnd = true;
            matchContains = false;
        }
        if (namePattern.startsWith("")) {
            namePattern = namePattern.substring(1);
            matchEnd = true;
            matchContains = false;
        }
        // A trailing marker means the label has to start with the pattern
        if (namePattern.endsWith("")) {
            namePattern = namePattern.substring(0, namePattern.length() - 1);
            matchStart = true;
            matchContains = false;
        }
        if (namePattern.endsWith("")) {
            namePattern = namePattern.substring(0, namePattern.length() - 1);
            matchStart = true;
            matchContains = false;
        }
        Vector folded = new Vector();

        // Contains is the default; once a marker turns it off, a start marker wins over an end
        // marker if both were seen.
        for (int ii = 0, xx = property.size(); ii < xx; ii++){
            ListEntry entry = (ListEntry) property.elementAt(ii);
            if (matchContains) {
                if (entry.getLabel().toLowerCase().indexOf(namePattern) != -1) {
                    folded.addElement(entry.getItemIdText());
                }
            } else if (matchStart) {
                if (entry.getLabel().toLowerCase().startsWith(namePattern)) {
                    folded.addElement(entry.getItemIdText());
                }
            } else if (matchEnd && entry.getLabel().toLowerCase().endsWith(namePattern)) {
                folded.addElement(entry.getItemIdText());
            }
        }
        // No match gives null, not an empty array, so callers must check.
        int rtVal = folded.size();
        if (rtVal > 0) {
            String[] temp = new String[rtVal];
            temp = (String[]) folded.toArray(temp);
            return temp;
        }
        return null;
    }

    /**
     * Reads the position stored for itemId in the map from buildIndex and returns the entry there,
     * so both must come from the same vector; id -1, the blank entry's id, gives null.
     */
    public static ListEntry getItemById(long itemId, java.util.Hashtable zoo, java.util.Vector manifest) {
        if (manifest == null) {
            return null;
        }
        if (itemId == -1) {
            return null;
        }
        Integer index = (Integer) zoo.get(itemId);
        if (index == null) {
            return null;
        }
        int idx = index.intValue();

        return (ListEntry) manifest.elementAt(idx);
    }

    public abstract ListEntry findItem(final String s);
    public abstract ListEntry longToString(long s);
    public ListEntry findItem(String itemId, Vector property) {
        if (property == null) {
            return null;
        }
        if (StringUtil.isUnset(itemId)) {
            return null;
        }
        // The probe has id -1, so an exact hit depends on how ListEntry equality compares the
        // text.
        int uuid = property.indexOf(new ListEntry(-1L, itemId));

        if (uuid != -1) {
            int indx = uuid;
            return (ListEntry) property.elementAt(indx);
        }
        // With partial matching on, the first entry in vector order whose label contains the text,
        // ignoring case, is returned.
        if (!partialMatch) {
            return null;
        }
        String lowerItemId = itemId.toLowerCase();
        int demand = 0;
        for (int uid = property.size(); demand < uid; demand++){
            ListEntry entry = (ListEntry) property.elementAt(demand);
            if (entry.getLabel().toLowerCase().indexOf(lowerItemId) != -1) {
                return entry;
            }
        }
        return null;
    }
    public abstract long insert(String s);
    public abstract long getOrCreateId(String s);
    public abstract boolean canRemove(ListEntry s);
    public abstract boolean updateName(long id,String text);
   public abstract int createStatement();
   public abstract void refresh();
    public abstract void replaceId(long fromId,long newId);
   public abstract int indexOfId(long id);
   public abstract void close();
   public abstract DefaultComboBoxModel getConnected();
    /**
     * The blank entry is inserted after sorting, so it stays at index 0 whatever the sort order.
     */
    public Vector readRows(ResultSet rs) {
        Vector collection = new Vector();
        try {
            // No rows gives null at once, without the blank entry.
            if (rs.next() == false) {
                return null;
            }
            while (rs.isAfterLast() == false) {
                long num = rs.getLong(SqlHelper.names[2]);
                String labels = rs.getString(SqlHelper.names[0]);
                collection.addElement(new ListEntry(num, labels));
                rs.next();
            }
            if (sorted) {
                Collections.sort(collection);
            }
            if (addBlank) {
                collection.insertElementAt(new ListEntry(-1L, ""), 0);
            }
        } catch (SQLException sqle) {
            AppLog.rootLog.debug(sqle, sqle);
        } catch (Exception ex) {
            AppLog.rootLog.debug(ex, ex);
        }
        return (collection.size() == 0) ? null : collection;
    }

    /**
     * Maps each entry's id to its index, e.g. ids 7, 3, 9 give 7→0, 3→1, 9→2; a duplicate id keeps
     * the later index. Rebuild it after the vector changes, since indexes shift.
     */
    public Hashtable buildIndex(Vector property) {
        if (property == null) {
            return null;
        }
        Hashtable zoo = new Hashtable(property.size());
        ListEntry itemId = null;
        int ndx = 0;
        Enumeration scan = property.elements();
        while (scan.hasMoreElements()) {
            itemId = (ListEntry) scan.nextElement();
            zoo.put(itemId.getItemId(), ndx++);
        }
        return zoo;
    }

    public static Database getDirectory() {
        return registry;
    }
    public String getSuppressed(){
        return SqlHelper.names[1];
    }
    public abstract  String getTableName();
    public abstract void addListener(SelectionListener listener);
    public abstract String getName();

    static {
        String[] decoded = new String[3];
        int count = 0;
        // Each encoded entry is preceded by its length; the first one has length 8
        String toDecode = "";
        int len = toDecode.length();
        char seqRange = (char) 8;
        // kk starts at -1 because each pass first steps over one character: the first entry takes
        // positions 0–7, the length character sits at 8 and the next entry starts at 9. The loop
        // ends once an entry reaches the end of the text.
        int kk = -1;
        while (true) {
            kk++;
            decoded[count++] = decode(toDecode.substring(kk, kk + seqRange).toCharArray());
            if ((kk += seqRange) < len) {
                seqRange = toDecode.charAt(kk);
            } else {
                break;
            }
        }
        names = decoded;
    }
}
