package com.cynedor.ui2;

import com.cynedor.ui.TextArea;

/**
 * Option panel of a long text column: the text typed (cut to the column's
 * length), or the field chosen from the list.
 */
public class BufferedPanel extends ValueOptionPanel {
    protected TextArea valueArea;
    protected final int maxLength;

    /**
     * @param rows      the lines of text shown
     * @param maxLength the most characters the column holds
     */
    public BufferedPanel(int rows, int maxLength) {
        super();
        this.maxLength = maxLength;
        valueArea = new TextArea(rows, 20);
        valueArea.setLineWrap(true);
        valueArea.setWrapStyleWord(true);
        addRows(valueArea);
    }

    @Override
    protected String getEnteredValue() {
        String text = valueArea.getText();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
