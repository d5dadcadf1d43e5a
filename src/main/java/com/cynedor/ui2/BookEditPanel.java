/*
 * Builds and drives a book editing screen whose center area switches between a result list and a
 * scrollable form of fourteen inputs. The search bar notifies onStateChanged, which first asks
 * confirmDiscard whether unsaved edits block the search and then starts a SearchWorker. showBook
 * loads a chosen Item2 into the form, and the save, update, delete and clear buttons route through
 * actionPerformed to saveNewBook, updateBook, deleteBook and clearFields. lockFields records the
 * current field contents as the baseline that confirmDiscard compares against, and the dirty flag
 * tells showBookList to rerun the search after an insert or delete.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.StatusBar;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the action listener for its own four buttons and as the BookEditListener that the search
 * bar notifies.
 */
public class BookEditPanel
        extends JPanel
        implements ActionListener,
        BookEditListener {
    /**
     * Settings singleton shared by all instances. It is reassigned on each construction in
     * buildLayout and read for message text, flags and the field font.
     */
    protected static com.cynedor.util.Settings messages;
    protected MainFrame mainWindow;
    /**
     * Book shown in the form, or null when the form holds a new record. confirmDiscard uses null
     * to choose an insert over an update, and deleteBook does nothing while it is null.
     */
    protected Item2 currentBook;
    /**
     * Whichever of bookList or cardPanel is currently added to the center. showBookList and
     * showForm remove it before adding the other, so it must always reference the child actually
     * in the panel.
     */
    protected JComponent activeView;
    protected ItemListPanel bookList;
    protected JPanel cardPanel;
    protected JPanel formPanel;
    /**
     * False when the database access mode is anything but 0. Every input, and the save, update and
     * delete buttons, take their enabled state from it.
     */
    protected boolean editable;
    private ContextTextField titleField, authorField, isbnField;
    private ValidatedComboBox statusBox;
    private ContextTextField editionField, formatField, locationField, languageField;
    private ContextTextField seriesField, tagField, keywordField, sortKeyField, pagesField, priceField;
    protected JPanel buttonPanel;
    private ActionButton saveButton, updateButton, clearButton, deleteButton;
    private CriteriaPanel searchBar;
    protected StatusBar statusBar;
    /**
     * Set after a successful insert or delete so the next showBookList reruns the search.
     * lockFields clears it, so any code that sets it must do so after calling lockFields.
     */
    private boolean dirty;
    /**
     * Decoded text table read by fixed index for labels, message keys, layout constraints and log
     * text. The indices must stay in step with the decoded order.
     */
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[50];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each chunk is preceded by one character giving its length; the first chunk's length is
        // supplied here rather than read from the packed text.
        char chunkLength = '\r';
        int position = -1;
        outer:
        while (true) {
            // Key for the first packed source; the second source is decoded with a different key
            // set further down.
            int key = 120;
            // Skips the length character, or the -1 start position, so the chunk begins on its
            // first payload character.
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            // Stage -1 marks the first source and 0 the second; it decides what happens once a
            // source runs out.
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // Cycles through seven masks by character position, so the XOR applied repeats
                    // every seven characters. With key 120, position 0 uses 120 ^ 24 = 96.
                    switch (index % 7) {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 2;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 6;
                            break;
                        case 5:
                            mask = 80;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    // XOR is its own inverse, so applying key ^ mask to each stored character
                    // restores the text.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interning lets equal decoded strings share one instance.
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        // Advances past the decoded chunk; if text remains, the character at the
                        // new position is the next chunk's length.
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        // The second source is exhausted, so decoding is complete.
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            // More chunks remain in the first source, so the outer loop restarts;
                            // that resets the key to 120 and skips the length character.
                            continue outer;
                        }
                        // The first source is exhausted, so decoding switches to the second packed
                        // source with position back at -1 and its own initial chunk length.
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\n';
                        position = -1;
                        break;
                }
                // Chunks of the second source use key 25, so position 1 there is XORed with 25 ^
                // 102 = 127.
                key = 25;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        // Published only after all chunks are decoded; slots of the 50-entry array that no chunk
        // filled stay null.
        strings = decoded;
    }

    /**
     * Stores the main window and search bar before calling buildLayout, which needs both. The
     * status bar is taken from the window, and the search bar is added to this panel and
     * registered with it as a listener.
     */
    public BookEditPanel(MainFrame mainWindow, CriteriaPanel searchBar) {
        super();
        this.mainWindow = mainWindow;
        this.statusBar = this.mainWindow.getStatusBar();
        this.searchBar = searchBar;
        this.buildLayout();
    }

    /**
     * Builds the form grid, the button row and the list, then shows the list first. The form card
     * is assembled here but is only placed in the panel by showForm.
     */
    private void buildLayout() {
        messages = com.cynedor.util.Settings.getInstance();
        editable = true;
        // Any access mode other than 0 makes the whole form read-only and disables the save,
        // update and delete actions through editable.
        if (AppContext.getDatabase().getAccessMode() != 0) {
            editable = false;
        }
        this.setLayout(new BorderLayout());
        this.cardPanel = new JPanel();
        this.cardPanel.setLayout(new BorderLayout());
        this.formPanel = new JPanel();
        this.formPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 5));
        // One GridBagConstraints object is reused for every component. Each block resets all nine
        // properties before setConstraints, which stores its own copy, so no value leaks in from
        // the previous component.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.formPanel.setLayout(layout);
        // x is the grid column and y the row. Each row starts with x = 0 for its label and
        // increments x for each input, then resets x and increments y.
        int y = 0, x = 0;
        // status
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 10, 5);
        LocalizedLabel statusLabel = new LocalizedLabel(BookEditPanel.strings[30]);
        this.applyFont(statusLabel);
        layout.setConstraints(statusLabel, constraints);
        this.formPanel.add(statusLabel);
        // The combo box index is what gets stored as the book type, so these three entries define
        // types 0, 1 and 2 in this order.
        Vector vector = new Vector();
        vector.addElement(BookEditPanel.messages.getString(BookEditPanel.strings[47]));
        vector.addElement(BookEditPanel.messages.getString(BookEditPanel.strings[14]));
        vector.addElement(BookEditPanel.messages.getString(BookEditPanel.strings[12]));
        this.statusBox = new ValidatedComboBox(vector);
        this.statusBox.setEditable(false);
        this.statusBox.setEnabled(this.editable);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        // REMAINDER makes the combo box the last cell of row 0, so the next component starts a new
        // row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 10, 5);
        layout.setConstraints(this.statusBox, constraints);
        this.formPanel.add(this.statusBox);
        x = 0;
        y++;
        // title
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        LocalizedLabel titleLabel = new LocalizedLabel(BookEditPanel.strings[28]);
        this.applyFont(titleLabel);
        layout.setConstraints(titleLabel, constraints);
        this.formPanel.add(titleLabel);
        this.titleField = new ContextTextField(20, 100);
        this.titleField.setEditable(this.editable);
        this.applyFont(this.titleField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.titleField, constraints);
        this.formPanel.add(this.titleField);
        this.authorField = new ContextTextField(20, 100);
        this.authorField.setEditable(this.editable);
        this.applyFont(this.authorField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.authorField, constraints);
        this.formPanel.add(this.authorField);
        x = 0;
        y++;
        // isbn
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        LocalizedLabel isbnLabel = new LocalizedLabel(BookEditPanel.strings[2]);
        this.applyFont(isbnLabel);
        layout.setConstraints(isbnLabel, constraints);
        this.formPanel.add(isbnLabel);
        this.isbnField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
        this.isbnField.setEditable(this.editable);
        this.applyFont(this.isbnField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.isbnField, constraints);
        this.formPanel.add(this.isbnField);
        x = 0;
        y++;
        // edition
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        // A top inset of 7 instead of 2 adds extra space above this group of rows.
        constraints.insets = new Insets(7, 5, 0, 5);
        LocalizedLabel editionLabel = new LocalizedLabel(BookEditPanel.strings[16]);
        this.applyFont(editionLabel);
        layout.setConstraints(editionLabel, constraints);
        this.formPanel.add(editionLabel);
        this.editionField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
        this.editionField.setEditable(this.editable);
        this.applyFont(this.editionField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(7, 5, 0, 5);
        layout.setConstraints(this.editionField, constraints);
        this.formPanel.add(this.editionField);
        x = 0;
        y++;
        // tags
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        // The tag label spans three rows (4 to 6) and so occupies column 0 there; the keyword
        // field and the sort key row below therefore start at column 1.
        constraints.gridheight = 3;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(7, 5, 0, 5);
        LocalizedLabel tagLabel = new LocalizedLabel(BookEditPanel.strings[18]);
        this.applyFont(tagLabel);
        layout.setConstraints(tagLabel, constraints);
        this.formPanel.add(tagLabel);
        this.tagField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
        this.tagField.setEditable(this.editable);
        this.applyFont(this.tagField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(7, 5, 0, 5);
        layout.setConstraints(this.tagField, constraints);
        this.formPanel.add(this.tagField);
        // Column 0 of the next row is still taken by the tag label above, so this row starts at
        // column 1.
        x = 1;
        y++;
        // keyword field
        this.keywordField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
        this.keywordField.setEditable(this.editable);
        this.applyFont(this.keywordField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.keywordField, constraints);
        this.formPanel.add(this.keywordField);
        x = 1;
        y++;
        // sort key
        this.sortKeyField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
        this.sortKeyField.setEditable(this.editable);
        this.applyFont(this.sortKeyField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.sortKeyField, constraints);
        this.formPanel.add(this.sortKeyField);
        // pages
        this.pagesField = new ContextTextField(3, 32);
        this.pagesField.setEditable(this.editable);
        this.applyFont(this.pagesField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.pagesField, constraints);
        this.formPanel.add(this.pagesField);
        // price
        this.priceField = new ContextTextField(10, 32);
        this.priceField.setEditable(this.editable);
        this.applyFont(this.priceField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.priceField, constraints);
        this.formPanel.add(this.priceField);
        x = 0;
        y++;
        // format
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(7, 5, 0, 5);
        LocalizedLabel formatLabel = new LocalizedLabel(BookEditPanel.strings[49]);
        this.applyFont(formatLabel);
        layout.setConstraints(formatLabel, constraints);
        this.formPanel.add(formatLabel);
        this.formatField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
        this.formatField.setEditable(this.editable);
        this.applyFont(this.formatField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(7, 5, 0, 5);
        layout.setConstraints(this.formatField, constraints);
        this.formPanel.add(this.formatField);
        // location
        this.locationField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
        this.locationField.setEditable(this.editable);
        this.applyFont(this.locationField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(7, 5, 0, 5);
        layout.setConstraints(this.locationField, constraints);
        this.formPanel.add(this.locationField);
        x = 0;
        y++;
        // series
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        LocalizedLabel seriesLabel = new LocalizedLabel(BookEditPanel.strings[8]);
        this.applyFont(seriesLabel);
        layout.setConstraints(seriesLabel, constraints);
        this.formPanel.add(seriesLabel);
        this.seriesField = new ContextTextField(ThemeMetrics.getRowHeight(), 100);
        this.seriesField.setEditable(this.editable);
        this.applyFont(this.seriesField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.seriesField, constraints);
        this.formPanel.add(this.seriesField);
        // language
        this.languageField = new ContextTextField(ThemeMetrics.getRowHeight(), 32);
        this.languageField.setEditable(this.editable);
        this.applyFont(this.languageField);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = ++x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 5, 0, 5);
        layout.setConstraints(this.languageField, constraints);
        this.formPanel.add(this.languageField);
        x = 0;
        y++;
        // filler
        LocalizedLabel fillerLabel = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        // The empty filler is the only component with vertical weight, so it takes all extra
        // height and keeps the rows packed at the top.
        constraints.weighty = 0.1;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(fillerLabel, constraints);
        this.formPanel.add(fillerLabel);
        final JScrollPane scrollPane = new JScrollPane(this.formPanel);
        // Sets a ten-pixel unit increment on both scroll bars.
        scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // The scroll pane and the button panel are added to the card with decoded BorderLayout
        // constraints.
        this.cardPanel.add(scrollPane, BookEditPanel.strings[40]);
        this.buttonPanel = new JPanel();
        this.saveButton = new ActionButton(BookEditPanel.messages.getString(BookEditPanel.strings[48]));
        this.saveButton.setDefaultCapable(true);
        this.saveButton.addActionListener(this);
        this.saveButton.setMnemonic('A');
        this.saveButton.setTooltipKey(BookEditPanel.strings[35], BookEditPanel.strings[0]);
        this.buttonPanel.add(this.saveButton);
        this.updateButton = new ActionButton(BookEditPanel.messages.getString(BookEditPanel.strings[42]));
        this.updateButton.setDefaultCapable(true);
        this.updateButton.addActionListener(this);
        // Update and delete start disabled because no book is loaded yet; showBook and a
        // successful save enable them.
        this.updateButton.setEnabled(false);
        this.updateButton.setMnemonic('U');
        this.updateButton.setTooltipKey(BookEditPanel.strings[23], BookEditPanel.strings[1]);
        this.buttonPanel.add(this.updateButton);
        this.deleteButton = new ActionButton(BookEditPanel.messages.getString(BookEditPanel.strings[17]));
        this.deleteButton.addActionListener(this);
        this.deleteButton.setEnabled(false);
        this.deleteButton.setMnemonic('D');
        this.deleteButton.setTooltipKey(BookEditPanel.strings[45], BookEditPanel.strings[1]);
        this.buttonPanel.add(this.deleteButton);
        this.clearButton = new ActionButton(BookEditPanel.messages.getString(BookEditPanel.strings[25]));
        this.clearButton.addActionListener(this);
        this.clearButton.setMnemonic('C');
        this.clearButton.setTooltipKey(BookEditPanel.strings[46], BookEditPanel.strings[1]);
        this.buttonPanel.add(this.clearButton);
        this.cardPanel.add(this.buttonPanel, BookEditPanel.strings[5]);
        // Registers this panel so that search bar changes arrive in onStateChanged.
        this.searchBar.addListener(this);
        this.add(this.searchBar, BookEditPanel.strings[13]);
        this.searchBar.selectDefault();
        this.bookList = new ItemListPanel(this.mainWindow, this);
        this.add(this.bookList, BookEditPanel.strings[40]);
        // The list is the first visible view, and activeView must match the child added to the
        // center.
        this.activeView = this.bookList;
        // Records the empty fields as the baseline, so confirmDiscard sees no changes at start-up.
        this.lockFields();
    }

    public ItemListPanel getBookList() {
        return this.bookList;
    }

    /**
     * Returns the center area to the result list. It first reruns the search through the search
     * bar if an insert or delete happened since the last refresh.
     */
    public void showBookList() {
        if (this.dirty) {
            this.searchBar.refreshAll();
            this.dirty = false;
        }
        if (this.activeView != this.bookList) {
            this.remove(this.activeView);
            this.add(this.bookList, BookEditPanel.strings[43]);
            this.activeView = this.bookList;
            // Revalidating the main window and repainting its full area makes the swapped child
            // appear at once.
            this.mainWindow.validate();
            this.mainWindow.repaint(0, 0, this.mainWindow.getSize().width, this.mainWindow.getSize().height);
        }
    }

    /**
     * Swaps the form card into the center. Nothing happens when the form is already shown, so
     * repeated calls cause no relayout.
     */
    public void showForm() {
        if (this.activeView != this.cardPanel) {
            this.remove(this.activeView);
            this.add(this.cardPanel, BookEditPanel.strings[40]);
            this.activeView = this.cardPanel;
            this.mainWindow.validate();
            this.mainWindow.repaint(0, 0, this.mainWindow.getSize().width, this.mainWindow.getSize().height);
        }
    }

    /**
     * Reports the book the user is working with. When the list is visible it takes the selected
     * view row; otherwise it returns the form's currentBook. An empty list or no selection gives
     * null, and so does a null currentBook while the form is shown.
     */
    public Item2 getSelectedBook() {
        if (this.activeView == this.bookList) {
            if (this.bookList.getRowCount() == 0) {
                return null;
            }
            final int viewIndex = this.bookList.getSelectedRow();
            // getSelectedRow gives -1 when no row is selected, and that case is mapped to null.
            if (viewIndex == -1) {
                return null;
            }
            return this.bookList.getItem(viewIndex);
        } else {
            return this.currentBook;
        }
    }

    /**
     * Loads a book into the form. The field-to-property pairing here matches the one in
     * saveNewBook and updateBook, so a change to it must be made in all three places or values
     * will shift between properties on a round trip.
     */
    public void showBook(final Item2 book) {
        this.clearFields();
        if (book == null) {
            // With no book, only saving a new record is possible, and only when the form is
            // editable.
            this.saveButton.setEnabled(this.editable);
            this.updateButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            return;
        }
        this.currentBook = book;
        com.cynedor.util.AppLog.rootLog.debug(String.valueOf(BookEditPanel.strings[26]) + this.currentBook.getSubtitle() + BookEditPanel.strings[3] + this.currentBook.getTitle());
        this.titleField.setText(this.currentBook.getTitle());
        this.authorField.setText(this.currentBook.getSubtitle());
        this.isbnField.setText(this.currentBook.getBarcode());
        // The stored type is used directly as the combo box index, so it must lie within the three
        // entries added in buildLayout.
        this.statusBox.setSelectedIndex(this.currentBook.getType());
        this.seriesField.setText(this.currentBook.getAuthor());
        this.formatField.setText(this.currentBook.getPublisher());
        this.locationField.setText(this.currentBook.getEdition());
        this.languageField.setText(this.currentBook.getSeries());
        this.editionField.setText(this.currentBook.getGenre());
        this.tagField.setText(this.currentBook.getIsbn());
        this.keywordField.setText(this.currentBook.getLanguage());
        this.sortKeyField.setText(this.currentBook.getCategory());
        this.pagesField.setText(this.currentBook.getNotes());
        this.priceField.setText(this.currentBook.getLocation());
        // Runs after the fields are filled, so the loaded values become the baseline and
        // confirmDiscard reports no change until the user edits.
        this.lockFields();
        this.saveButton.setEnabled(this.editable);
        this.updateButton.setEnabled(this.editable);
        this.deleteButton.setEnabled(this.editable);
    }

    /**
     * Empties every input, resets the type to index 0 and forgets currentBook, so the next save
     * inserts rather than updates. lockFields then makes the empty state the baseline.
     */
    public void clearFields() {
        this.titleField.setText(null);
        this.authorField.setText(null);
        this.isbnField.setText(null);
        this.statusBox.setSelectedIndex(0);
        this.editionField.setText(null);
        this.formatField.setText(null);
        this.locationField.setText(null);
        this.seriesField.setText(null);
        this.languageField.setText(null);
        this.tagField.setText(null);
        this.keywordField.setText(null);
        this.sortKeyField.setText(null);
        this.pagesField.setText(null);
        this.priceField.setText(null);
        this.currentBook = null;
        this.lockFields();
    }

    /**
     * Calls syncStoredText(false) or saveSelection(false) on the same fourteen components that
     * confirmDiscard tests with isChanged, then clears dirty. A new input must be added both here
     * and in confirmDiscard, or its edits will not be noticed.
     */
    public void lockFields() {
        this.titleField.syncStoredText(false);
        this.authorField.syncStoredText(false);
        this.isbnField.syncStoredText(false);
        this.statusBox.saveSelection(false);
        this.editionField.syncStoredText(false);
        this.formatField.syncStoredText(false);
        this.locationField.syncStoredText(false);
        this.seriesField.syncStoredText(false);
        this.languageField.syncStoredText(false);
        this.tagField.syncStoredText(false);
        this.keywordField.syncStoredText(false);
        this.sortKeyField.syncStoredText(false);
        this.pagesField.syncStoredText(false);
        this.priceField.syncStoredText(false);
        this.dirty = false;
    }

    /**
     * Fills the author and title fields from one combined string instead of naming the component,
     * and super.setName is not called. Blank input changes nothing.
     */
    @Override
    public void setName(String authorTitle) {
        if (com.cynedor.util.StringUtil.isBlank(authorTitle)) {
            return;
        }
        // Everything before the returned index goes to the author field and everything after it to
        // the title field, each trimmed. A result of -1 puts the whole trimmed text into the
        // title.
        final int i = authorTitle.lastIndexOf("");
        if (i == -1) {
            this.titleField.setText(authorTitle.trim());
            return;
        }
        this.authorField.setText(authorTitle.substring(0, i).trim());
        this.titleField.setText(authorTitle.substring(i + 1).trim());
    }

    /**
     * Inserts the form contents as a new book and returns true on success. It shows an error and
     * returns false when title and author are both blank, when Item2.findByTitle finds an existing
     * record for the ISBN field text, or when the insert throws SQLException.
     */
    public boolean saveNewBook() {
        // The two parts are concatenated, so one non-blank part is enough: title "Dune" with an
        // empty author gives the key "Dune", which passes.
        final String key = String.valueOf(this.titleField.getText()) + this.authorField.getText();
        if (com.cynedor.util.StringUtil.isBlank(key)) {
            Dialogs.reportError(this.mainWindow, null, BookEditPanel.messages.getString(BookEditPanel.strings[9]), BookEditPanel.messages.getString(BookEditPanel.strings[44]));
            this.titleField.requestFocus();
            return false;
        }
        final com.cynedor.lookup.Database db = AppContext.getDatabase();
        PreparedStatement statement = null;
        // The lookup uses the ISBN field text. A match is reported with that text and the existing
        // book's full title, and focus moves to the ISBN field.
        final Item2 oldBook = Item2.findByTitle(db, this.isbnField.getText());
        if (oldBook != null) {
            final Object[] argv =
                    {this.isbnField.getText(),
                            oldBook.getFullTitle()};
            Dialogs.reportError(this.mainWindow, null, BookEditPanel.messages.formatMessage(BookEditPanel.strings[4], argv), BookEditPanel.messages.getString(BookEditPanel.strings[44]));
            this.isbnField.requestFocus();
            return false;
        }
        // A fresh Item2 replaces currentBook before the insert, so the later id assignment lands
        // on the object the form now represents.
        this.currentBook = new Item2();
        this.currentBook.setTitle(this.titleField.getText());
        this.currentBook.setSubtitle(this.authorField.getText());
        this.currentBook.setBarcode(this.isbnField.getText());
        this.currentBook.setType(this.statusBox.getSelectedIndex());
        this.currentBook.setAuthor(this.seriesField.getText());
        this.currentBook.setPublisher(this.formatField.getText());
        this.currentBook.setEdition(this.locationField.getText());
        this.currentBook.setSeries(this.languageField.getText());
        this.currentBook.setGenre(this.editionField.getText());
        this.currentBook.setIsbn(this.tagField.getText());
        this.currentBook.setLanguage(this.keywordField.getText());
        this.currentBook.setCategory(this.sortKeyField.getText());
        this.currentBook.setNotes(this.pagesField.getText());
        this.currentBook.setLocation(this.priceField.getText());
        try {
            statement = this.currentBook.prepareInsert();
            statement.executeUpdate();
            // Stores the database-generated key so that later updates and deletes address this
            // row.
            this.currentBook.setId(db.getGeneratedKey(statement));
            AppContext.getDatabase().getLookup(24).rotateHistory();
            // lockFields clears dirty, so dirty is set after it to make the next showBookList
            // rerun the search.
            this.lockFields();
            this.dirty = true;
        } catch (SQLException exception) {
            ErrorDialog.showError(BookEditPanel.strings[20], exception);
            return false;
        }
        // A settings flag chooses between a confirmation dialog and a status message shown for
        // 5000 ms, which is five seconds.
        if (BookEditPanel.messages.getBoolean(BookEditPanel.strings[11])) {
            Dialogs.showFormDialog(this.mainWindow, this.statusBar, BookEditPanel.strings[36], BookEditPanel.messages.getString(BookEditPanel.strings[34]), BookEditPanel.messages.getString(BookEditPanel.strings[10]));
            this.statusBar.setStatus(BookEditPanel.strings[21]);
        } else {
            this.statusBar.showTimedMessage(BookEditPanel.strings[38], 5000L, true);
        }
        return true;
    }

    /**
     * Writes the form contents back to currentBook and the database. currentBook must be non-null
     * because its id is read. It returns false for a blank title and author, for a clashing
     * record, or when the update throws, and true otherwise.
     */
    public boolean updateBook() {
        final String key = String.valueOf(this.titleField.getText()) + this.authorField.getText();
        if (com.cynedor.util.StringUtil.isBlank(key)) {
            Dialogs.reportError(this.mainWindow, null, BookEditPanel.messages.getString(BookEditPanel.strings[33]), BookEditPanel.messages.getString(BookEditPanel.strings[27]));
            this.titleField.requestFocus();
            return false;
        }
        final ReaderDatabase db = AppContext.getDatabase();
        PreparedStatement statement = null;
        // The current book's id is passed along with the ISBN text; any record returned is treated
        // as a clash and reported with its full title.
        final Item2 oldBook = Item2.findByKeyAndId(db, this.isbnField.getText(), this.currentBook.getId());
        if(oldBook != null){
            Object[] argv = {this.isbnField.getText(), oldBook.getFullTitle()};
            Dialogs.reportError(this.mainWindow, null, BookEditPanel.messages.formatMessage(BookEditPanel.strings[41], argv), BookEditPanel.messages.getString(BookEditPanel.strings[44]));
            this.isbnField.requestFocus();
            return false;

        }
        this.currentBook.setTitle(this.titleField.getText());
        this.currentBook.setSubtitle(this.authorField.getText());
        this.currentBook.setBarcode(this.isbnField.getText());
        this.currentBook.setType(this.statusBox.getSelectedIndex());
        this.currentBook.setAuthor(this.seriesField.getText());
        this.currentBook.setPublisher(this.formatField.getText());
        this.currentBook.setEdition(this.locationField.getText());
        this.currentBook.setSeries(this.languageField.getText());
        this.currentBook.setGenre(this.editionField.getText());
        this.currentBook.setIsbn(this.tagField.getText());
        this.currentBook.setLanguage(this.keywordField.getText());
        this.currentBook.setCategory(this.sortKeyField.getText());
        this.currentBook.setNotes(this.pagesField.getText());
        this.currentBook.setLocation(this.priceField.getText());
        try {
            statement = this.currentBook.prepareUpdate();
            statement.executeUpdate();
            db.getLookup(24).rotateHistory();
            // A successful update marks the main window's document as modified. Unlike
            // saveNewBook, this path does not set dirty, and the lockFields call below clears it.
            if (this.mainWindow != null) {
                this.mainWindow.getDocumentState().setModified(true);
            }
        } catch (SQLException exception) {
            // A failed update returns before lockFields, so the edits stay marked as changed.
            exception.printStackTrace();
            return false;
        }
        this.lockFields();
        if (BookEditPanel.messages.getBoolean(BookEditPanel.strings[37])) {
            com.cynedor.ui.Dialogs.showFormDialog(this.mainWindow, this.statusBar, BookEditPanel.strings[22], BookEditPanel.messages.getString(BookEditPanel.strings[39]), BookEditPanel.messages.getString(BookEditPanel.strings[32]));
            this.statusBar.setStatus(BookEditPanel.strings[24]);
        } else {
            this.statusBar.showTimedMessage(BookEditPanel.strings[7], 5000L, true);
        }
        return true;
    }

    /**
     * Deletes currentBook after a yes/no confirmation that names it. Nothing happens when there is
     * no current book or the user declines.
     */
    public void deleteBook() {
        if (this.currentBook == null) {
            return;
        }
        final Object[] argv = {this.currentBook.getDisplayName()};
        boolean choice;
        choice = Dialogs.confirmYesNo(this.mainWindow, BookEditPanel.messages.formatMessage(BookEditPanel.strings[29], argv), BookEditPanel.messages.getString(BookEditPanel.strings[19]));
        if (!choice) {
            return;
        }
        Statement statement = null;
        try {
            final com.cynedor.lookup.Database db = AppContext.getDatabase();
            statement = db.createStatement();
            // The SQL is the decoded prefix with the book id appended.
            final String sql = String.valueOf(BookEditPanel.strings[15]) + this.currentBook.getId() + "";
            db.executeUpdate2(statement, sql);
            // Reached only when the update did not throw. On SQLException currentBook stays set,
            // and actionPerformed relies on that to keep update and delete enabled.
            this.currentBook = null;
            AppContext.getDatabase().getLookup(24).rotateHistory();
            this.dirty = true;
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        // The statement is closed in a separate step, so it is released whether or not the delete
        // failed; a failure to close is only logged.
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException sqle) {
            com.cynedor.util.AppLog.rootLog.debug(sqle, sqle);
        }
        // Runs after every confirmed delete attempt, whether it succeeded or not.
        ReaderDatabase.setSuppressed(true);
    }

    /**
     * Returns true when the caller should abandon its action and false when it may proceed. With
     * nothing changed it returns false without asking. Choice 1 discards the edits by relocking
     * the fields. Choice 0 saves through saveNewBook when currentBook is null, or through
     * updateBook otherwise, and returns false only if that save succeeds. Any other choice, or a
     * failed save, returns true.
     */
    public boolean confirmDiscard() {
        if (!this.titleField.isChanged() && !this.authorField.isChanged() && !this.isbnField.isChanged() && !this.statusBox.isChanged() && !this.editionField.isChanged() && !this.formatField.isChanged() && !this.locationField.isChanged() && !this.languageField.isChanged() && !this.seriesField.isChanged() && !this.tagField.isChanged() && !this.keywordField.isChanged() && !this.sortKeyField.isChanged() && !this.pagesField.isChanged() && !this.priceField.isChanged()) {
            return false;
        }
        switch (Dialogs.askThreeWayChoice(this.mainWindow)) {
            case 1: {
                this.lockFields();
                return false;
            }
            case 0: {
                if (this.currentBook == null) {
                    if (this.saveNewBook()) {
                        return false;
                    }
                } else if (this.updateBook()) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void requestFocus() {
        this.searchBar.showEditor();
    }

    /**
     * Returns the number of selected rows, not of all rows, and 0 before the list exists.
     */
    public int getBookCount() {
        if (this.bookList != null) {
            return this.bookList.getSelectedCount();
        }
        return 0;
    }

    public boolean hasBooks() {
        return this.bookList != null && this.bookList.getRowCount() > 0;
    }

    /**
     * Selects every row when the list has any rows; an empty or missing list is left alone.
     */
    public void removeSelected() {
        if (this.bookList != null && this.bookList.getRowCount() > 0) {
            this.bookList.selectAll();
        }
    }

    public boolean hasSelection() {
        // True only when the list exists, has rows and has at least one row selected.
        return this.bookList != null && this.bookList.getRowCount() > 0 && this.bookList.getSelectedCount() > 0;
    }

    /**
     * Requires bookList to exist, which holds once the constructor has finished.
     */
    public void addSelectionListener(final ListSelectionListener listener) {
        this.bookList.addSelectionListener(listener);
    }

    /**
     * Ends any edit in progress in the list, provided the list exists.
     */
    public void refreshList() {
        if (this.bookList != null) {
            this.bookList.cancelEdit();
        }
    }

    /**
     * Applies the font configured in settings if there is one; a null font leaves the component's
     * default.
     */
    protected void applyFont(final Component component) {
        final Font font = BookEditPanel.messages.getFont(BookEditPanel.strings[6]);
        if (font != null) {
            component.setFont(font);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final Component source = (Component) event.getSource();
        if (source == this.saveButton) {
            if (!this.saveNewBook()) {
                return;
            }
            this.updateButton.setEnabled(true);
            this.deleteButton.setEnabled(true);
        }
        if (source == this.updateButton) {
            this.updateBook();
        }
        // Clearing returns the form to new-record mode: save follows editable, while update and
        // delete are switched off.
        if (source == this.clearButton) {
            this.clearFields();
            this.saveButton.setEnabled(this.editable);
            this.updateButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
        }
        if (source == this.deleteButton) {
            this.deleteBook();
            this.saveButton.setEnabled(this.editable);
            // deleteBook leaves currentBook set when the user declines or the delete fails, so the
            // buttons for that book stay enabled.
            if (this.currentBook != null) {
                this.updateButton.setEnabled(this.editable);
                this.deleteButton.setEnabled(this.editable);
            } else {
                this.updateButton.setEnabled(false);
                this.deleteButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onStateChanged(final StateEvent event) {
        if (this.confirmDiscard()) {
            return;
        }
        final String criteria = this.searchBar.getCriteria();
        if (com.cynedor.util.StringUtil.isBlank(criteria)) {
            return;
        }
        this.mainWindow.setBusy(true);
        this.mainWindow.getStatusBar().setStatus(BookEditPanel.strings[31]);
        (new SearchWorker(this, criteria)).start();
    }

    /**
     * Gives package-level access to the private search bar to code that holds a BookEditPanel
     * reference.
     */
    static CriteriaPanel getSearchBar(final BookEditPanel bookEditPanel) {
        return bookEditPanel.searchBar;
    }
}
