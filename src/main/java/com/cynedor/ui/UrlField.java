package com.cynedor.ui;

/**
 * Text field of a web address. It remembers the address last loaded or saved
 * so that the editor can tell whether the user changed it.
 */
public class UrlField extends ContextTextField {

    /** the text last loaded or saved, null when marked as changed */
    private String savedText = "";

    public UrlField(int columns, int maxLength) {
        super(columns, maxLength);
    }

    /** The address typed, null when the field is blank. */
    public String getUrl() {
        String text = getText();
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return text.trim();
    }

    /** Shows an address (null clears the field) and takes it as the saved one. */
    public void setUrl(String url) {
        setText(url == null ? "" : url.trim());
        savedText = getText();
    }

    @Override
    public boolean isChanged() {
        return savedText == null || !savedText.equals(getText());
    }

    /** false takes the current text as the saved one, true marks the field as changed. */
    public void setChanged(boolean changed) {
        savedText = changed ? null : getText();
    }
}
