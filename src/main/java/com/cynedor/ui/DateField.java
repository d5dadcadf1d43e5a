package com.cynedor.ui;

import java.awt.Color;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.cynedor.util.Settings;
import com.cynedor.util.StrictDateFormat;

/**
 * A field for a date typed in one of the locale's formats: compact (short),
 * default (medium) or extended (long), or for a year or a time of day.
 * Typed text is read strictly: an impossible date (30 February) is invalid,
 * and an invalid entry can be highlighted until it is edited.
 */
public class DateField extends JTextField {

    private static final int COMPACT = 1;
    private static final int DEFAULT = 2;
    private static final int EXTENDED = 3;
    private static final int YEAR = 4;
    private static final int TIME = 5;

    private static final Color INVALID_BACKGROUND = new Color(255, 210, 210);

    private int format;
    private boolean changed;
    /** the background before a highlight, null when not highlighted */
    private Color normalBackground;

    /** @param selectOnFocus whether the text is selected when the field gains the focus */
    public DateField(boolean selectOnFocus) {
        super(12);
        format = DEFAULT;
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { edited(); }
            public void removeUpdate(DocumentEvent e) { edited(); }
            public void changedUpdate(DocumentEvent e) { }
        });
        if (selectOnFocus) {
            addFocusListener(new FocusOwner(this));
        }
    }

    public void setCompactFormat() {
        changeFormat(COMPACT);
    }

    public void setDefaultFormat() {
        changeFormat(DEFAULT);
    }

    public void setExtendedFormat() {
        changeFormat(EXTENDED);
    }

    public void useYearFormat() {
        changeFormat(YEAR);
    }

    public void useTimeFormat() {
        changeFormat(TIME);
    }

    /** The date typed, or null when the field is blank or the text is no valid date. */
    public Date getDate() {
        return parse(getDateText());
    }

    /** Shows the date in the current format; null clears the field. */
    public void setDate(Date date) {
        setText(date == null ? "" : createFormat(format).format(date));
    }

    /** The text as typed, without surrounding blanks. */
    public String getDateText() {
        String text = getText();
        return text == null ? "" : text.trim();
    }

    /**
     * True when the text is a valid date in the current format, or when the
     * field is blank and no date is required.
     */
    public boolean isValid(boolean required) {
        String text = getDateText();
        if (text.length() == 0) {
            return !required;
        }
        return parse(text) != null;
    }

    /** Marks the entry as invalid, selects it and takes the focus; editing clears the mark. */
    public void highlight() {
        if (normalBackground == null) {
            normalBackground = getBackground();
        }
        setBackground(INVALID_BACKGROUND);
        selectAll();
        requestFocus();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Sets the tooltip from a settings key, when the key is not blank and the
     * boolean setting prefsKey is on.
     */
    public void setTooltip(String key, String prefsKey) {
        Settings settings = Settings.getInstance();
        if (key == null || key.trim().length() == 0
                || (settings != null && !settings.getBoolean(prefsKey, true))) {
            setToolTipText(null);
        } else {
            setToolTipText(settings == null ? key : settings.getString(key, key));
        }
    }

    /** Switches the format; a valid date is shown again in the new one. */
    private void changeFormat(int newFormat) {
        if (newFormat == format) {
            return;
        }
        Date date = getDate();
        format = newFormat;
        if (date != null) {
            setDate(date);
        }
    }

    private void edited() {
        changed = true;
        if (normalBackground != null) {
            setBackground(normalBackground);
            normalBackground = null;
        }
    }

    /** Reads the whole text strictly in the current format, null when it is no date. */
    private Date parse(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        Date date = createFormat(format).parse(text, pos);
        if (date == null || pos.getIndex() != text.length()) {
            return null;
        }
        return date;
    }

    private static DateFormat createFormat(int format) {
        String pattern;
        switch (format) {
            case COMPACT:
                pattern = patternOf(DateFormat.getDateInstance(DateFormat.SHORT));
                break;
            case EXTENDED:
                pattern = patternOf(DateFormat.getDateInstance(DateFormat.LONG));
                break;
            case YEAR:
                pattern = "yyyy";
                break;
            case TIME:
                pattern = patternOf(DateFormat.getTimeInstance(DateFormat.SHORT));
                break;
            default:
                pattern = patternOf(DateFormat.getDateInstance(DateFormat.MEDIUM));
                break;
        }
        return new StrictDateFormat(pattern);
    }

    private static String patternOf(DateFormat f) {
        if (f instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) f).toPattern();
        }
        return "yyyy-MM-dd";
    }
}
