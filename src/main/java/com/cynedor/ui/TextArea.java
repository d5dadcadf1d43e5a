package com.cynedor.ui;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.undo.UndoManager;

/**
 * A text area that knows whether its text was changed since the last save,
 * can limit its length, keeps an undo history, and has a script mode
 * (fixed-width font, no wrapping) for code and device data.
 */
public class TextArea extends JTextArea {

    private boolean changed;
    private int maxSize = -1;
    private final UndoManager undo = new UndoManager();
    private Font normalFont;
    private boolean normalWrap;

    public TextArea() {
        super();
        init();
    }

    public TextArea(int rows, int columns) {
        super(rows, columns);
        init();
    }

    private void init() {
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changed = true; }
            public void removeUpdate(DocumentEvent e) { changed = true; }
            public void changedUpdate(DocumentEvent e) { }
        });
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                undo.addEdit(e.getEdit());
            }
        });
        if (getDocument() instanceof AbstractDocument) {
            ((AbstractDocument) getDocument()).setDocumentFilter(new SizeFilter());
        }
    }

    /** Replaces the text; a new text starts a new undo history. */
    @Override
    public void setText(String text) {
        super.setText(text);
        undo.discardAllEdits();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** Limits the text to this many characters, -1 for no limit. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean hasSelection() {
        return getSelectionStart() != getSelectionEnd();
    }

    public boolean canUndo() {
        return isEditable() && undo.canUndo();
    }

    /** True when the area is editable and the clipboard holds text. */
    public boolean canPaste() {
        if (!isEditable() || !isEnabled()) {
            return false;
        }
        try {
            Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            return t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return false;
        }
    }

    /** Script mode shows the text in a fixed-width font without wrapping. */
    public void setScriptMode(boolean on) {
        if (on) {
            if (normalFont == null) {
                normalFont = getFont();
                normalWrap = getLineWrap();
            }
            Font f = getFont();
            setFont(new Font(Font.MONOSPACED, Font.PLAIN, f == null ? 12 : f.getSize()));
            setLineWrap(false);
        } else if (normalFont != null) {
            setFont(normalFont);
            setLineWrap(normalWrap);
            normalFont = null;
        }
    }

    /** Cuts inserted text at the size limit. */
    private class SizeFilter extends DocumentFilter {
        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
                throws BadLocationException {
            super.insertString(fb, offset, fit(fb, text, 0), attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
            super.replace(fb, offset, length, fit(fb, text, length), attrs);
        }

        private String fit(FilterBypass fb, String text, int removed) {
            if (text == null || maxSize < 0) {
                return text;
            }
            int room = maxSize - (fb.getDocument().getLength() - removed);
            if (room <= 0) {
                Toolkit.getDefaultToolkit().beep();
                return "";
            }
            if (text.length() > room) {
                Toolkit.getDefaultToolkit().beep();
                return text.substring(0, room);
            }
            return text;
        }
    }
}
