package com.cynedor.ui2;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The one-line status under a wizard page: the last message of the page's
 * task. An empty line keeps its height.
 */
class StatusLine extends JLabel {

    StatusLine() {
        super(" ");
        setBorder(BorderFactory.createEmptyBorder(4, 2, 0, 2));
    }

    /** Shows the text, and the whole text as the tooltip when the line cuts it. */
    @Override
    public void setText(String text) {
        boolean empty = text == null || text.length() == 0;
        super.setText(empty ? " " : text);
        setToolTipText(empty ? null : text);
    }

    /** Empties the line. */
    public void clear() {
        setText(null);
    }
}
