package com.cynedor.ui2;

import com.cynedor.lookup.Database;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.DateField;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.TextArea;
import com.idautomation.linear.BarCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * An item of a catalogue (a book, a video, an album): the values of its row,
 * kept by column name, its loan, and its four pictures (two small, two large).
 * Each catalogue's subclass names its columns and their kinds.
 */
public abstract class MediaObject {
    // kinds of column
    protected static final String TEXT = "text";
    protected static final String MEMO = "memo";
    protected static final String NUMBER = "number";
    protected static final String DECIMAL = "decimal";
    protected static final String FLAG = "flag";
    protected static final String DATE = "date";
    protected static final String IMAGE = "image";

    // columns that every catalogue's item table has
    protected static final String KEY = "id";
    protected static final String USER_NUMBER = "user_number";
    protected static final String TITLE = "title";
    protected static final String CATEGORY = "category1";
    protected static final String COPIES = "copies";
    protected static final String BARCODE = "barcode";
    protected static final String RELEASE_YEAR = "release_year";
    protected static final String SPINE = "spine";
    protected static final String[] IMAGE_COLUMNS = { "image1", "image2", "large_image1", "large_image2" };

    private static ImageIcon smallDefaultImage;
    private static ImageIcon largeDefaultImage;

    protected final String[][] columns;        // {name, kind} of the item table's columns
    protected final String contributorColumn;  // the author, director or artist column
    protected Hashtable values = new Hashtable();

    // the item's current loan
    protected long loanKey = -1;
    protected long loanBorrower = -1;
    protected Date loanOutDate;
    protected Date loanDueDate;
    protected String loanBorrowerEMail;
    protected String loanBorrowerPhone;
    protected String loanBorrowerID;

    protected MediaObject(String[][] columns, String contributorColumn) {
        this.columns = columns;
        this.contributorColumn = contributorColumn;
    }

    /** @return the kind of a column, or null if the item table has no such column */
    protected String getColumnKind(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i][0].equalsIgnoreCase(column)) {
                return columns[i][1];
            }
        }
        return null;
    }

    // ------------------------------------------------------------ values

    /**
     * Reads the item's columns from the current row of a result set; the
     * pictures only when getImages is set. Loan columns of a joined loan
     * table (loan_id, borrower_id, out_date, due_date) fill the loan.
     */
    public void readRow(ResultSet rs, boolean getImages) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            String name = meta.getColumnLabel(i).toLowerCase();
            if (name.equals("loan_id")) {
                loanKey = rs.getLong(i);
                if (rs.wasNull()) {
                    loanKey = -1;
                }
                continue;
            }
            if (name.equals("borrower_id")) {
                loanBorrower = rs.getLong(i);
                if (rs.wasNull()) {
                    loanBorrower = -1;
                }
                continue;
            }
            if (name.equals("out_date")) {
                loanOutDate = rs.getDate(i);
                continue;
            }
            if (name.equals("due_date")) {
                loanDueDate = rs.getDate(i);
                continue;
            }
            if (name.equals(KEY)) {
                values.put(KEY, Long.valueOf(rs.getLong(i)));
                continue;
            }
            String kind = getColumnKind(name);
            if (kind == null) {
                continue;
            }
            Object value;
            if (kind.equals(IMAGE)) {
                value = getImages ? rs.getBytes(i) : null;
            } else if (kind.equals(NUMBER)) {
                value = Integer.valueOf(rs.getInt(i));
            } else if (kind.equals(FLAG)) {
                value = Boolean.valueOf(rs.getBoolean(i));
            } else if (kind.equals(DATE)) {
                value = rs.getDate(i);
            } else {
                value = rs.getString(i);
            }
            if (rs.wasNull() || value == null) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
        }
    }

    /** Sets a column value; null removes it. */
    protected void setValue(String column, Object value) {
        if (value == null) {
            values.remove(column);
        } else {
            values.put(column, value);
        }
    }

    protected String getText(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    protected int getNumber(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * @return the column's value: byte[] for a picture, text for the others
     *         (numbers as digits, dates as yyyy-MM-dd, flags as true/false); null if unset
     */
    public Object getColumnValue(String column) {
        Object value = values.get(column.toLowerCase());
        if (value == null || value instanceof byte[] || value instanceof String) {
            return value;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value.toString();
    }

    /** @return the column's value as shown to the user: dates in the local style, flags as X */
    public String getFormattedColumnValue(String column) {
        Object value = values.get(column.toLowerCase());
        if (value == null || value instanceof byte[]) {
            return "";
        }
        if (value instanceof Date) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format((Date) value);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "X" : "";
        }
        return value.toString();
    }

    /**
     * Fills a template from the item's values: each {column} is replaced by the
     * column's formatted value (empty when unset); other text is kept.
     */
    public String expandTemplate(String template) {
        if (template == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            int open = template.indexOf('{', i);
            int close = open == -1 ? -1 : template.indexOf('}', open);
            if (open == -1 || close == -1) {
                sb.append(template.substring(i));
                break;
            }
            sb.append(template, i, open);
            sb.append(getFormattedColumnValue(template.substring(open + 1, close).trim()));
            i = close + 1;
        }
        return sb.toString().trim();
    }

    /** @return an editor for the column's kind, holding its value; null for pictures and unknown columns */
    public JComponent getColumnComponent(String column) {
        String kind = getColumnKind(column);
        if (kind == null || kind.equals(IMAGE)) {
            return null;
        }
        Object value = values.get(column.toLowerCase());
        if (kind.equals(MEMO)) {
            TextArea area = new TextArea(5, 30);
            area.setText(value == null ? "" : value.toString());
            return area;
        }
        if (kind.equals(NUMBER)) {
            NumberSpinner spinner = new NumberSpinner();
            spinner.setValue(Integer.valueOf(Math.max(0, getNumber(column.toLowerCase()))));
            return spinner;
        }
        if (kind.equals(FLAG)) {
            LocalizedCheckBox box = new LocalizedCheckBox(column);
            box.setSelected(Boolean.TRUE.equals(value));
            return box;
        }
        if (kind.equals(DATE)) {
            DateField field = new DateField(true);
            field.setDate((Date) value);
            return field;
        }
        return new ContextTextField(value == null ? "" : value.toString(), 30);
    }

    // ------------------------------------------------------------ keys and titles

    public long getRowKey() {
        Object key = values.get(KEY);
        return key instanceof Number ? ((Number) key).longValue() : -1;
    }

    public String getRowKeyStr() {
        return "" + getRowKey();
    }

    /** @return the number the user gave the item, -1 if none */
    public int getUserNumber() {
        return getNumber(USER_NUMBER);
    }

    /** @return the user's number as text, or the row key when the user gave none */
    public String getUserKey() {
        int number = getUserNumber();
        return number > 0 ? "" + number : getRowKeyStr();
    }

    public String getTitle() {
        return getText(TITLE);
    }

    public String getCategory1() {
        return getText(CATEGORY);
    }

    public int getCopies() {
        int copies = getNumber(COPIES);
        return copies < 0 ? 1 : copies;
    }

    /** @return the release year as text, empty if unknown */
    public String getReleaseYearStr() {
        int year = getNumber(RELEASE_YEAR);
        return year > 0 ? "" + year : "";
    }

    /** @return the title cut to 40 characters, for loan lists */
    public String getShortItemTitle() {
        String title = getTitle();
        if (title == null) {
            return "";
        }
        return title.length() <= 40 ? title : title.substring(0, 39).trim() + "\u2026";
    }

    /** @return {title, contributor}; the contributor is empty when unknown */
    public String[] getTitleAndContributor() {
        String title = getTitle();
        String contributor = getText(contributorColumn);
        return new String[] { title == null ? "" : title, contributor == null ? "" : contributor };
    }

    /** @return the name a handheld device shows for the item: title and year */
    public String getMobileName() {
        String year = getReleaseYearStr();
        String title = getTitle() == null ? "" : getTitle();
        return year.length() == 0 ? title : title + " (" + year + ")";
    }

    /**
     * @param mode 0: the spine text on one line; 1: the same on several lines
     *             (the call number, then the first letters of the contributor); other: none
     * @return the spine label text; empty when the item has none
     */
    public String getSpineLabelObject(int mode) {
        if (mode != 0 && mode != 1) {
            return "";
        }
        String spine = getText(SPINE);
        if (spine == null || spine.trim().length() == 0) {
            spine = getCategory1() == null ? "" : getCategory1().trim();
            String contributor = getText(contributorColumn);
            if (contributor != null && contributor.trim().length() > 0) {
                String name = contributor.trim();
                int comma = name.indexOf(',');
                int space = name.lastIndexOf(' ');
                if (comma != -1) {
                    name = name.substring(0, comma);
                } else if (space != -1) {
                    name = name.substring(space + 1);
                }
                name = name.length() > 3 ? name.substring(0, 3) : name;
                spine = spine.length() == 0 ? name.toUpperCase() : spine + " " + name.toUpperCase();
            }
        }
        spine = spine.trim();
        return mode == 1 ? spine.replace(' ', '\n') : spine;
    }

    /**
     * @param column 0: the row key; 1: the user's number; 2: the barcode column
     * @return a Code 128 barcode of the chosen value, or null when it is empty
     */
    public BarCode getBarcodeObject(int column) {
        String data;
        switch (column) {
        case 0:
            data = getRowKey() == -1 ? null : getRowKeyStr();
            break;
        case 1:
            data = getUserNumber() > 0 ? "" + getUserNumber() : null;
            break;
        default:
            data = getText(BARCODE);
            break;
        }
        if (data == null || data.trim().length() == 0) {
            return null;
        }
        BarCode barCode = new BarCode();
        barCode.setSymbologyID(BarCode.CODE128);
        barCode.setDataToEncode(data.trim());
        return barCode;
    }

    // ------------------------------------------------------------ loans

    public long getLoanKey() {
        return loanKey;
    }

    public void setLoanKey(long loanKey) {
        this.loanKey = loanKey;
    }

    public void setLoanBorrower(long borrower) {
        this.loanBorrower = borrower;
    }

    public void setLoanBorrowerEMail(String eMail) {
        this.loanBorrowerEMail = eMail;
    }

    public void setLoanBorrowerPhone(String phone) {
        this.loanBorrowerPhone = phone;
    }

    public void setLoanBorrowerID(String id) {
        this.loanBorrowerID = id;
    }

    public Date getLoanDueDate() {
        return loanDueDate;
    }

    public void setLoanDueDate(Date date) {
        this.loanDueDate = date;
    }

    public void setLoanOutDate(Date date) {
        this.loanOutDate = date;
    }

    public String getLoanDueDateStr() {
        return formatLoanDate(loanDueDate);
    }

    public String getLoanOutDateStr() {
        return formatLoanDate(loanOutDate);
    }

    private static String formatLoanDate(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /**
     * @return true if the item is on loan and the day is later than the due day;
     *         on the due day itself it is not overdue
     */
    public boolean isOverdue(Date day) {
        if (loanDueDate == null || day == null) {
            return false;
        }
        return startOfDay(day).after(startOfDay(loanDueDate));
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // ------------------------------------------------------------ pictures

    private byte[] getImageBytes(int index, boolean copy) {
        byte[] data = (byte[]) values.get(IMAGE_COLUMNS[index]);
        return copy && data != null ? (byte[]) data.clone() : data;
    }

    private ImageIcon getImageIcon(int index) {
        byte[] data = getImageBytes(index, false);
        return data == null ? null : new ImageIcon(data);
    }

    private void setImage(int index, Image image) {
        setValue(IMAGE_COLUMNS[index], toJpeg(image));
    }

    /** @param copy true for a copy, false for the item's own array */
    public byte[] getImage1Data(boolean copy) {
        return getImageBytes(0, copy);
    }

    public byte[] getImage2Data(boolean copy) {
        return getImageBytes(1, copy);
    }

    public byte[] getLargeImage1Data(boolean copy) {
        return getImageBytes(2, copy);
    }

    public byte[] getLargeImage2Data(boolean copy) {
        return getImageBytes(3, copy);
    }

    public void setImage1Data(byte[] data) {
        setValue(IMAGE_COLUMNS[0], data);
    }

    public void setImage2Data(byte[] data) {
        setValue(IMAGE_COLUMNS[1], data);
    }

    public void setLargeImage1Data(byte[] data) {
        setValue(IMAGE_COLUMNS[2], data);
    }

    public void setLargeImage2Data(byte[] data) {
        setValue(IMAGE_COLUMNS[3], data);
    }

    public ImageIcon getImage1() {
        return getImageIcon(0);
    }

    public ImageIcon getImage2() {
        return getImageIcon(1);
    }

    public ImageIcon getLargeImage1() {
        return getImageIcon(2);
    }

    public ImageIcon getLargeImage2() {
        return getImageIcon(3);
    }

    public void setImage1(Image image) {
        setImage(0, image);
    }

    public void setImage2(Image image) {
        setImage(1, image);
    }

    public void setLargeImage1(Image image) {
        setImage(2, image);
    }

    public void setLargeImage2(Image image) {
        setImage(3, image);
    }

    /**
     * @param naming 0: the row key; 1: the user's number; 2: the barcode; 3: the title
     * @return a file name (without suffix) for the item's pictures; empty when the value is unset
     */
    public String getImageName(int naming) {
        String name;
        switch (naming) {
        case 1:
            name = getUserNumber() > 0 ? "" + getUserNumber() : null;
            break;
        case 2:
            name = getText(BARCODE);
            break;
        case 3:
            name = getTitle();
            break;
        default:
            name = getRowKey() == -1 ? null : getRowKeyStr();
            break;
        }
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '.' || c == ' ' ? c : '_');
        }
        return sb.toString().trim();
    }

    /** Encodes a picture as JPEG bytes; null for no picture. */
    private static byte[] toJpeg(Image image) {
        if (image == null) {
            return null;
        }
        ImageIcon icon = new ImageIcon(image);   // waits for the image to load
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.drawImage(icon.getImage(), 0, 0, null);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static ImageIcon makeDefaultImage(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0, 0xE0, 0xE0));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, width - 1, height - 1);
        g.drawLine(0, 0, width - 1, height - 1);
        g.drawLine(width - 1, 0, 0, height - 1);
        g.dispose();
        return new ImageIcon(image);
    }

    /** @return the picture shown where an item has no small picture */
    public static synchronized ImageIcon getSmallDefaultImage() {
        if (smallDefaultImage == null) {
            smallDefaultImage = makeDefaultImage(60, 80);
        }
        return smallDefaultImage;
    }

    /** @return the picture shown where an item has no large picture */
    public static synchronized ImageIcon getLargeDefaultImage() {
        if (largeDefaultImage == null) {
            largeDefaultImage = makeDefaultImage(150, 200);
        }
        return largeDefaultImage;
    }

    /** @return true if the icon holds a picture of an item, not nothing or a default picture */
    public static boolean isMediaImage(ImageIcon icon) {
        if (icon == null || icon.getImage() == null || icon.getIconWidth() <= 0) {
            return false;
        }
        return icon.getImage() != getSmallDefaultImage().getImage()
            && icon.getImage() != getLargeDefaultImage().getImage();
    }

    /** Binds a picture to a statement's parameter: its bytes, or SQL NULL when there is none. */
    public static void setImageData(Database db, PreparedStatement statement, int index, byte[] data)
            throws SQLException {
        if (data == null || data.length == 0) {
            statement.setNull(index, Types.VARBINARY);
        } else {
            statement.setBytes(index, data);
        }
    }
}
