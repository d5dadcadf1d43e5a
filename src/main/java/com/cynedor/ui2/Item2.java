package com.cynedor.ui2;

import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Item DAO wrapper
 */
public class Item2 extends DatabaseObject implements Comparable {
    private static final String[] strings;

    static {
        // decodes the string table
        String[] decoded = new String[56];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\t';
        int position = -1;
        boolean secondPart = false;
        while (true) {
            int key = secondPart ? 120 : 90;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 23;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = '\u000b';
            position = -1;
            secondPart = true;
        }
        strings = decoded;
        resources = Settings.getInstance();
    }

    /**
     * unique id
     */
    protected long id;

    /**
     * primary title
     */
    protected String title;

    /**
     * title subtitle
     */
    protected String subtitle;

    /**
     * barcode
     */
    protected String barcode;

    /**
     * item type
     */
    protected int type;

    /**
     * author
     */
    protected String author;

    /**
     * publisher
     */
    protected String publisher;

    /**
     * edition
     */
    protected String edition;

    /**
     * series
     */
    protected String series;

    /**
     * genre
     */
    protected String genre;

    /**
     * isbn
     */
    protected String isbn;

    /**
     * language
     */
    protected String language;

    /**
     * category
     */
    protected String category;

    /**
     * notes
     */
    protected String notes;

    /**
     * location
     */
    protected String location;

    /**
     * resource strings
     */
    protected static Settings resources;

    /**
     * default constructor
     */
    public Item2() {
        id = -1;
        title = "";
        subtitle = "";
        barcode = "";
        type = 0;
        author = "";
        publisher = "";
        edition = "";
        series = "";
        genre = "";
        isbn = "";
        language = "";
        category = "";
        notes = "";
        location = "";
        initialize();
    }// Item2

    /**
     * constructs the Item2 from parameters
     * 
     * @param id unique id
     * @param title primary title
     * @param subtitle title subtitle
     * @param barcode barcode
     * @param type item type
     * @param author author
     * @param publisher publisher
     * @param edition edition
     * @param series series
     * @param genre genre
     * @param isbn isbn
     * @param language language
     * @param category category
     * @param notes notes
     * @param location location
     */
    public Item2(long id, String title, String subtitle, String barcode, int type, String author, String publisher,
            String edition, String series, String genre, String isbn, String language, String category, String notes,
            String location) {
        setId(id);
        setTitle(title);
        setSubtitle(subtitle);
        setBarcode(barcode);
        setType(type);
        setAuthor(author);
        setPublisher(publisher);
        setEdition(edition);
        setSeries(series);
        setGenre(genre);
        setIsbn(isbn);
        setLanguage(language);
        setCategory(category);
        setNotes(notes);
        setLocation(location);
        initialize();
    }// Item2

    /**
     * called by all constructors
     */
    private void initialize() {}

    /**
     * Returns the unique identifier.
     * 
     * @return the unique identifier
     */
    public long getId() {
        return id;
    }// getId

    /**
     * Returns the unique identifier as a string.
     * 
     * @return the unique identifier as a string
     */
    public String getKey() {
        return "" + id;
    }// getKey

    /**
     * Sets the unique identifier.
     * 
     * @param id the identifier to set
     */
    public void setId(long id) {
        this.id = id;
    }// setId

    /**
     * Returns the primary title.
     * 
     * @return the primary title
     */
    public String getTitle() {
        return title;
    }// getTitle

    /**
     * Sets the primary title.
     * 
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = setValue(title, 100);
    }// setTitle

    /**
     * Returns the subtitle.
     * 
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }// getSubtitle

    /**
     * Sets the subtitle.
     * 
     * @param subtitle the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = setValue(subtitle, 100);
    }// setSubtitle

    /**
     * get full title
     */
    public String getFullTitle() {
        String title = null;
        if (!StringUtil.isBlank(this.title) && !StringUtil.isBlank(this.subtitle))
            title = this.subtitle + strings[48] + this.title;
        else if (!StringUtil.isBlank(this.subtitle))
            title = this.subtitle;
        else
            title = this.title;
        return title;
    }// getFullTitle

    /**
     * Returns the display name built from title, subtitle and barcode.
     * 
     * @return the display name
     */
    public String getDisplayName() {
        String title = null;
        if (!StringUtil.isBlank(this.title) && !StringUtil.isBlank(this.subtitle))
            title = this.title + " " + this.subtitle;
        else if (!StringUtil.isBlank(this.subtitle))
            title = this.subtitle;
        else
            title = this.title;
        if (!StringUtil.isBlank(this.barcode))
            title += strings[41] + this.barcode + "";
        return title;
    }// getDisplayName

    /**
     * Returns the barcode.
     * 
     * @return the barcode
     */
    public String getBarcode() {
        return barcode;
    }// getBarcode

    /**
     * Sets the barcode.
     * 
     * @param barcode the barcode to set
     */
    public void setBarcode(String barcode) {
        this.barcode = setValue(barcode, 32);
    }// setBarcode

    /**
     * Returns the item type.
     * 
     * @see #getTypeName()
     * @return the item type
     */
    public int getType() {
        return type;
    }// getType

    /**
     * Returns the item type name.
     * 
     * @see #getType()
     * @return the item type name
     */
    public String getTypeName() {
        return resources.getString(strings[29] + (type + 1));
    }// getTypeName

    /**
     * Sets the item type.
     * 
     * @see #getType()
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }// setType

    /**
     * Sets the item type by name.
     * 
     * @param typeName item type name
     */
    public void setTypeByName(String typeName) {
        Settings[] settingsArray = AppContext.getSettingsArray();
        type = 0;
        if (typeName.equals(resources.getString(strings[52]))) {
            type = 0;
            if (settingsArray == null)
                return;
        }
        if (typeName.equals(resources.getString(strings[31]))) {
            type = 1;
            if (settingsArray == null)
                return;
        }
        if (typeName.equals(resources.getString(strings[47])))
            type = 2;
    }// setTypeByName

    /**
     * Returns the author.
     * 
     * @return the author
     */
    public String getAuthor() {
        return author;
    }// getAuthor

    /**
     * Sets the author.
     * 
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = setValue(author, 100);
    }// setAuthor

    /**
     * Returns the publisher.
     * 
     * @return the publisher
     */
    public String getPublisher() {
        return publisher;
    }// getPublisher

    /**
     * Sets the publisher.
     * 
     * @param publisher the publisher to set
     */
    public void setPublisher(String publisher) {
        this.publisher = setValue(publisher, 32);
    }// setPublisher

    /**
     * Returns the edition.
     * 
     * @return the edition
     */
    public String getEdition() {
        return edition;
    }// getEdition

    /**
     * Sets the edition.
     * 
     * @param edition the edition to set
     */
    public void setEdition(String edition) {
        this.edition = setValue(edition, 32);
    }// setEdition

    /**
     * Returns the series.
     * 
     * @return the series
     */
    public String getSeries() {
        return series;
    }// getSeries

    /**
     * Sets the series.
     * 
     * @param series the series to set
     */
    public void setSeries(String series) {
        this.series = setValue(series, 32);
    }// setSeries

    /**
     * Returns the genre.
     * 
     * @return the genre
     */
    public String getGenre() {
        return genre;
    }// getGenre

    /**
     * Sets the genre.
     * 
     * @param genre the genre to set
     */
    public void setGenre(String genre) {
        this.genre = setValue(genre, 100);
    }// setGenre

    /**
     * Returns the isbn.
     * 
     * @return the isbn
     */
    public String getIsbn() {
        return isbn;
    }// getIsbn

    /**
     * Sets the isbn.
     * 
     * @param isbn the isbn to set
     */
    public void setIsbn(String isbn) {
        this.isbn = setValue(isbn, 100);
    }// setIsbn

    /**
     * Returns the language.
     * 
     * @return the language
     */
    public String getLanguage() {
        return language;
    }// getLanguage

    /**
     * Sets the language.
     * 
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = setValue(language, 100);
    }// setLanguage

    /**
     * Returns the category.
     * 
     * @return the category
     */
    public String getCategory() {
        return category;
    }// getCategory

    /**
     * Sets the category.
     * 
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = setValue(category, 100);
    }// setCategory

    /**
     * Returns the notes.
     * 
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }// getNotes

    /**
     * Sets the notes.
     * 
     * @param notes the notes to set
     */
    public void setNotes(String notes) {
        this.notes = setValue(notes, 32);
    }// setNotes

    /**
     * Returns the location.
     * 
     * @return the location
     */
    public String getLocation() {
        return location;
    }// getLocation

    /**
     * Sets the location.
     * 
     * @param location the location to set
     */
    public void setLocation(String location) {
        this.location = setValue(location, 32);
    }// setLocation

    /**
     * get category, notes and location joined by spaces
     */
    public String getSummary() {
        Settings[] settingsArray = AppContext.getSettingsArray();
        String r = "";
        if (!StringUtil.isBlank(category))
            r = category;
        if (!StringUtil.isBlank(notes))
            if (!StringUtil.isBlank(r)) {
                r += " " + notes;
                if (settingsArray != null)
                    r = notes;
            } else
                r = notes;
        if (!StringUtil.isBlank(location)) {
            if (!StringUtil.isBlank(r)) {
                r += " " + location;
                if (settingsArray == null)
                    return r;
            }
            r = location;
        }
        return r;
    }// getSummary

    /**
     * Returns the specified property.
     * 
     * @see #getProperty(String)
     * @param key property key
     * @return the property value, or null for an unknown key
     */
    public Object findProperty(String key) {
        if (key.equalsIgnoreCase(strings[36])) return getKey();
        if (key.equalsIgnoreCase(strings[40])) return getTitle();
        if (key.equalsIgnoreCase(strings[44]))
            return getSubtitle();
        else if (key.equalsIgnoreCase(strings[46]))
            return getBarcode();
        else if (key.equalsIgnoreCase(strings[24]))
            return getTypeName();
        else if (key.equalsIgnoreCase(strings[15]))
            return getAuthor();
        else if (key.equalsIgnoreCase(strings[20]))
            return getPublisher();
        else if (key.equalsIgnoreCase(strings[8]))
            return getEdition();
        else if (key.equalsIgnoreCase(strings[50]))
            return getSeries();
        else if (key.equalsIgnoreCase(strings[51]))
            return getGenre();
        else if (key.equalsIgnoreCase(strings[49]))
            return getIsbn();
        else if (key.equalsIgnoreCase(strings[14]))
            return getLanguage();
        else if (key.equalsIgnoreCase(strings[27]))
            return getCategory();
        else if (key.equalsIgnoreCase(strings[25]))
            return getNotes();
        else if (key.equalsIgnoreCase(strings[5]))
            return getLocation();
        return null;
    }// findProperty

    /**
     * Sets the specified property.
     * 
     * @param key property key
     * @param val property value
     */
    public void setProperty(String key, Object val) {
        Settings[] settingsArray = AppContext.getSettingsArray();
        if (key.equalsIgnoreCase(strings[40])) {
            setTitle((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[44])) {
            setSubtitle((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[46])) {
            setBarcode((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[24])) {
            setTypeByName((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[15])) {
            setAuthor((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[20])) {
            setPublisher((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[8])) {
            setEdition((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[50])) {
            setSeries((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[51])) {
            setGenre((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[49])) {
            setIsbn((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[14])) {
            setLanguage((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[27])) {
            setCategory((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[25])) {
            setNotes((String) val);
            if (settingsArray == null)
                return;
        }
        if (key.equalsIgnoreCase(strings[5])) setLocation((String) val);
    }// setProperty

    public Object getProperty(String key) {
        return this.findProperty(key);
    }// getProperty

    /**
     * Creates, initializes, and returns a bar code instance using this object.
     * 
     * @return the bar code instance, or null if there is no barcode
     */
    public com.idautomation.linear.BarCode getBarCode() {
        com.idautomation.linear.BarCode barCode = new com.idautomation.linear.BarCode();
        barCode.setSymbologyID(13);
        String data = null;
        data = getBarcode();
        barCode.setDataToEncode(data);
        if (StringUtil.isBlank(barCode.getDataToEncode()))
            return null;
        else
            return barCode;
    }// getBarCode

    /**
     * Loads the item with the specified id.
     * 
     * @param connection
     *            database connection wrapper
     * @param id
     *            unique identifier
     * @return Item2, or null if not found or on error
     */
    public static Item2 findById(Database connection, long id) {
        String sql = strings[17] + id + "";
        Item2 object = null;
        try {
            ResultSet resultSet = connection.executeQuery(connection.createStatement(), sql);
            if (resultSet.next())
                object = new Item2(resultSet.getLong(strings[36]), resultSet.getString(strings[40]),
                        resultSet.getString(strings[44]), resultSet.getString(strings[46]),
                        resultSet.getInt(strings[24]), resultSet.getString(strings[15]),
                        resultSet.getString(strings[20]), resultSet.getString(strings[8]),
                        resultSet.getString(strings[50]), resultSet.getString(strings[51]),
                        resultSet.getString(strings[49]), resultSet.getString(strings[14]),
                        resultSet.getString(strings[27]), resultSet.getString(strings[25]),
                        resultSet.getString(strings[5]));
            resultSet.close();
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            object = null;
        }
        return object;
    }// findById

    /**
     * Loads the item with the specified key.
     * 
     * @param connection
     *            database connection wrapper
     * @param key
     *            the key to look up
     * @return Item2, or null if not found or on error
     */
    public static Item2 findByKey(Database connection, String key) {
        // single quotes are doubled so the key stays a literal
        String sql = strings[37] + (key == null ? null : key.replace("'", "''")) + strings[53];
        Item2 object = null;
        try {
            ResultSet resultSet = connection.executeQuery(connection.createStatement(), sql);
            if (resultSet.next())
                object = new Item2(resultSet.getLong(strings[36]), resultSet.getString(strings[3]),
                        resultSet.getString(strings[44]), resultSet.getString(strings[46]),
                        resultSet.getInt(strings[24]), resultSet.getString(strings[15]),
                        resultSet.getString(strings[20]), resultSet.getString(strings[8]),
                        resultSet.getString(strings[50]), resultSet.getString(strings[51]),
                        resultSet.getString(strings[49]), resultSet.getString(strings[14]),
                        resultSet.getString(strings[27]), resultSet.getString(strings[25]),
                        resultSet.getString(strings[5]));
            resultSet.close();
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            object = null;
        }
        return object;
    }// findByKey

    /**
     * convenience method for {@link #findByKey(Database,String)}
     * 
     * @param connection
     * @param title
     */
    public static Item2 findByTitle(Database connection, String title) {
        return findByKey(connection, title);
    }// findByTitle

    /**
     * Loads an item by the specified key and id.
     * 
     * @param connection
     *            database connection wrapper
     * @param key
     *            the key to look up
     * @param id
     *            item id
     * @return Item2, or null if not found or on error
     */
    public static Item2 findByKeyAndId(Database connection, String key, long id) {
        String sql = strings[42] + Database.quoteForSql(key) + strings[19] + strings[36] + strings[4]
                + Database.longToString(id) + "";
        Item2 object = null;
        try {
            ResultSet resultSet = connection.executeQuery(connection.createStatement(), sql);
            if (resultSet.next())
                object = new Item2(resultSet.getLong(strings[36]), resultSet.getString(strings[40]),
                        resultSet.getString(strings[44]), resultSet.getString(strings[46]),
                        resultSet.getInt(strings[24]), resultSet.getString(strings[15]),
                        resultSet.getString(strings[20]), resultSet.getString(strings[8]),
                        resultSet.getString(strings[50]), resultSet.getString(strings[51]),
                        resultSet.getString(strings[49]), resultSet.getString(strings[14]),
                        resultSet.getString(strings[27]), resultSet.getString(strings[25]),
                        resultSet.getString(strings[5]));
            resultSet.close();
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            object = null;
        }
        return object;
    }// findByKeyAndId

    /**
     * Prepares the insert statement for this object; the id is included only when set.
     * 
     * @exception SQLException
     *                if any error occured
     * @return the prepared statement
     */
    public PreparedStatement prepareInsert() throws SQLException {
        Database connection = AppContext.getDatabase();
        String sql = strings[28];
        if (id != -1) sql += strings[35];
        sql += strings[38];
        sql += strings[21] + Database.quoteForSql(title) + strings[48] + Database.quoteForSql(subtitle) + strings[48] + Database.quoteForSql(barcode) + strings[48] + Database.intToString(type) + strings[48] + Database.quoteForSql(author) + strings[48] + Database.quoteForSql(publisher) + strings[48] + Database.quoteForSql(edition) + strings[48] + Database.quoteForSql(series) + strings[48] + Database.quoteForSql(genre) + strings[48] + Database.quoteForSql(isbn) + strings[48] + Database.quoteForSql(language) + strings[48] + Database.quoteForSql(category) + strings[48] + Database.quoteForSql(notes) + strings[48] + Database.quoteForSql(location);
        if (id != -1) sql += strings[48] + Database.longToString(id);
        sql += "";
        ReaderDatabase.setSuppressed(true);
        AppLog.rootLog.debug(strings[26] + sql);
        return connection.prepareStatement(sql);
    }// prepareInsert

    /**
     * Prepares the update statement for this object.
     */
    public PreparedStatement prepareUpdate() throws SQLException {
        Database connection = AppContext.getDatabase();
        String sql = strings[55] + Database.quoteForSql(title) + strings[12] + strings[45] + strings[2] + Database.quoteForSql(subtitle) + strings[48] + strings[33] + strings[32] + Database.quoteForSql(barcode) + strings[48] + strings[54] + strings[32] + Database.intToString(type) + strings[48] + strings[10] + strings[32] + Database.quoteForSql(author) + strings[48] + strings[30] + strings[32] + Database.quoteForSql(publisher) + strings[48] + strings[13] + strings[32] + Database.quoteForSql(edition) + strings[48] + strings[6] + strings[32] + Database.quoteForSql(series) + strings[48] + strings[34] + strings[32] + Database.quoteForSql(genre) + strings[48] + strings[7] + strings[32] + Database.quoteForSql(isbn) + strings[48] + strings[43] + strings[32] + Database.quoteForSql(language) + strings[48] + strings[0] + strings[32] + Database.quoteForSql(category) + strings[48] + strings[23] + strings[32] + Database.quoteForSql(notes) + strings[48] + strings[39] + strings[32] + Database.quoteForSql(location) + strings[9] + strings[18] + strings[32] + Database.longToString(id) + "";
        ReaderDatabase.setSuppressed(true);
        AppLog.rootLog.debug(strings[1] + sql);
        return connection.prepareStatement(sql);
    }// prepareUpdate

    @Override
    public int compareTo(Object o) {
        int i = 0;
        Item2 vo = (Item2) o;
        i = this.getSubtitle().compareToIgnoreCase(vo.getSubtitle());
        if (i != 0) return i;
        i = this.getTitle().compareToIgnoreCase(vo.getTitle());
        if (i != 0) return i;
        return i;
    }// compareTo

    @Override
    public String toString() {
        return strings[16] + id + strings[11] + title + strings[22] + subtitle;
    }// toString
}// Item2
