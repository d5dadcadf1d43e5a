package com.cynedor.chapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.CitationAction;
import com.cynedor.ui2.CopyAction;
import com.cynedor.ui2.FormPanel;
import com.cynedor.ui2.MediaImagePanel;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.MediaObjectEditor;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;

/**
 * The browse view of the book catalogue: one book at a time, with buttons to
 * go to the first, previous, next and last book, the book's summary and
 * images, an editor for each of its fields, and its contents: a tab for each
 * volume, with a table of its chapters. Changes are saved to the
 * database with the save button, or when the view is left and the user
 * agrees. It browses the books of the results list it was opened from, or
 * every book of the catalogue.
 */
public class BrowsePanel extends MediaObjectEditor implements ActionListener {
    /** View mode: fields and images. */
    public static final int MODE_COVER = 0;
    /** View mode: fields (and contents) only. */
    public static final int MODE_FIELDS = 1;

    private final AppContext frame;
    private final Settings settings = Settings.getInstance();
    private Vector items;
    private int index = -1;
    private int viewMode = MODE_COVER;
    /** The editors of the book shown, one per field of DefaultResponse.FIELDS (null for none). */
    private JComponent[] editors;
    /** The values the editors started with, to find what was changed. */
    private Object[] shownValues;

    private final LocalizedLabel positionLabel = new LocalizedLabel();
    private final JLabel summaryLabel = new JLabel();
    private final JPanel fieldPanel = new JPanel(new GridBagLayout());
    /** The fields, then the volumes of the book's contents. */
    private final JTabbedPane tabs = new JTabbedPane();
    /** The book's images and its contents, made with the first book shown (they need an open catalogue). */
    private MediaImagePanel imagePanel;
    private ChapterTablePanel chapterPanel;
    private final ActionButton firstButton = new ActionButton("browse.first");
    private final ActionButton previousButton = new ActionButton("browse.previous");
    private final ActionButton nextButton = new ActionButton("browse.next");
    private final ActionButton lastButton = new ActionButton("browse.last");
    private final ActionButton saveButton = new ActionButton("browse.save");
    private final ActionButton revertButton = new ActionButton("browse.revert");

    public BrowsePanel(AppContext frame) {
        // the browse view lays out its own parts instead of the base editor's
        removeAll();
        this.frame = frame;
        JPanel navigation = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ActionButton[] buttons = { firstButton, previousButton, nextButton, lastButton, saveButton, revertButton };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(this);
            navigation.add(buttons[i]);
            if (i == 3) {
                navigation.add(positionLabel);
            }
        }
        summaryLabel.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel top = new JPanel(new BorderLayout());
        top.add(navigation, BorderLayout.NORTH);
        top.add(summaryLabel, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        tabs.addTab(settings.getString("browse.fields"), new JScrollPane(fieldPanel));
        add(tabs, BorderLayout.CENTER);
        // a volume's tab shows the contents table with that volume's chapters
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int volume = tabs.getSelectedIndex() - 1;
                if (volume >= 0 && chapterPanel.getParent() != tabs.getSelectedComponent()) {
                    ((JPanel) tabs.getSelectedComponent()).add(chapterPanel, BorderLayout.CENTER);
                    chapterPanel.selectEditor(volume);
                }
            }
        });
    }

    /**
     * Reads the books to browse: those of the results list now shown, else
     * every book of the catalogue.
     */
    public void prepare() {
        SearchHost host = frame.getSelectedEntry();
        // the loan desk's table lists its books' user keys: it browses the catalogue
        items = host == null || host.isEmpty() ? null : new Vector(host.getItems());
        if (items == null || !items.isEmpty() && !(items.firstElement() instanceof MediaObject)) {
            ReaderDatabase db = AppContext.getDatabase();
            items = db == null ? null : db.getRecords();
        }
        if (items == null) {
            items = new Vector();
        }
        // the selected book, as both hosts (the book window's list, the loan desk's table) answer it
        int[] selected = host == null ? new int[0] : host.getSelectedIds();
        index = selected.length == 0 ? 0 : Math.max(0, placeOf(host.getItemAt(selected[0])));
    }

    // the place of a book in the list: itself, else the book with its key (the catalogue's copy); -1 if none
    private int placeOf(MediaObject book) {
        int place = items.indexOf(book);
        for (int i = 0; place == -1 && book != null && i < items.size(); i++) {
            if (((MediaObject) items.elementAt(i)).getRowKey() == book.getRowKey()) {
                place = i;
            }
        }
        return place;
    }

    /** Shows a book of the list it is in (the first one when it is not), as the results list asks. */
    @Override
    public void setItem(MediaObject book) {
        if (items == null || book == null) {
            prepare();
        }
        int position = book == null ? -1 : placeOf(book);
        setIndex(position < 0 ? 0 : position);
    }

    @Override
    public void refresh() {
        showItem();
    }

    @Override
    public boolean isSaveable() {
        return canClose();
    }

    /** Deletes the book shown, through the base editor. */
    @Override
    public void deleteItem() {
        item = current();
        super.deleteItem();
    }

    /** Shows the current book again, dropping changes not saved. */
    public void reset() {
        showItem();
    }

    /** Shows the book at a place of the list (kept within the list). */
    public void setIndex(int position) {
        if (items == null) {
            prepare();
        }
        index = items.isEmpty() ? -1 : Math.max(0, Math.min(position, items.size() - 1));
        showItem();
    }

    /** Shows the fields with the images (MODE_COVER) or without them (MODE_FIELDS). */
    public void setViewMode(int mode) {
        viewMode = mode;
        if (imagePanel != null) {
            imagePanel.setVisible(mode == MODE_COVER && current() != null);
        }
    }

    /**
     * Asks what to do with changes not saved: save them, drop them, or stay.
     * @return false if the user stays, or the changes could not be saved
     */
    public boolean canClose() {
        if (!isChanged()) {
            return true;
        }
        int answer = Dialogs.confirmYesNoCancel(this, settings.getString("browse.changed"),
                settings.getString("browse.title"));
        if (answer == 0) {
            return save();
        }
        return answer == 1;
    }

    /** Lets go of the books read; they are read again when the view is next prepared. */
    public void release() {
        items = null;
        editors = null;
        shownValues = null;
        fieldPanel.removeAll();
    }

    @Override
    public void requestFocus() {
        if (editors != null) {
            for (int i = 0; i < editors.length; i++) {
                if (editors[i] != null && editors[i].isEnabled()) {
                    editors[i].requestFocusInWindow();
                    return;
                }
            }
        }
        super.requestFocus();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == saveButton) {
            save();
            return;
        }
        if (source == revertButton) {
            showItem();
            return;
        }
        if (items == null || items.isEmpty() || !canClose()) {
            return;
        }
        if (source == firstButton) {
            setIndex(0);
        } else if (source == previousButton) {
            setIndex(index - 1);
        } else if (source == nextButton) {
            setIndex(index + 1);
        } else if (source == lastButton) {
            setIndex(items.size() - 1);
        }
    }

    // shows the current book in the editors
    private void showItem() {
        fieldPanel.removeAll();
        editors = new JComponent[DefaultResponse.FIELDS.length];
        shownValues = new Object[DefaultResponse.FIELDS.length];
        MediaObject item = current();
        if (item == null) {
            positionLabel.setText(settings.getString("browse.empty"));
            summaryLabel.setText("");
        } else {
            DefaultResponse columns = new DefaultResponse();
            for (int i = 0; i < DefaultResponse.FIELDS.length; i++) {
                String field = DefaultResponse.FIELDS[i];
                editors[i] = item.getColumnComponent(field);
                if (editors[i] == null) {
                    continue;
                }
                // the record key is shown but not edited
                editors[i].setEnabled(!field.equals("id"));
                shownValues[i] = valueOf(editors[i]);
                addField(i, columns.getColumnName(i), editors[i]);
            }
            positionLabel.setText(settings.formatMessage("browse.position",
                    new Object[] { Integer.valueOf(index + 1), Integer.valueOf(items.size()) }));
            summaryLabel.setText(CitationAction.summarize(item,
                    CopyAction.splitFields(settings.getString(CitationAction.KEY_SUMMARY_FIELDS, null)),
                    CitationAction.getSeparator(settings.getString(CitationAction.KEY_SUMMARY_SEPARATOR, null))));
            if (imagePanel == null) {
                imagePanel = new MediaImagePanel(frame, true);
                add(imagePanel, BorderLayout.EAST);
                chapterPanel = new ChapterTablePanel(frame, tabs, 1);
                tabs.addTab(settings.getString("browse.contents"), new JPanel(new BorderLayout()));
            }
            imagePanel.loadFrom(item);
            // the volume tabs of the book shown before go; the first holds the contents table
            while (tabs.getTabCount() > 2) {
                tabs.removeTabAt(2);
            }
            ((JPanel) tabs.getComponentAt(1)).add(chapterPanel, BorderLayout.CENTER);
            chapterPanel.loadBook((BookObject) item, 0);
        }
        boolean any = item != null;
        firstButton.setEnabled(any && index > 0);
        previousButton.setEnabled(any && index > 0);
        nextButton.setEnabled(any && index < items.size() - 1);
        lastButton.setEnabled(any && index < items.size() - 1);
        saveButton.setEnabled(any && isWritable());
        revertButton.setEnabled(any);
        setViewMode(viewMode);
        revalidate();
        repaint();
    }

    // a row of the fields: the heading and the editor, the editor taking the width
    private void addField(int row, String heading, JComponent editor) {
        FormPanel pair = new FormPanel(this);
        pair.setMode(4);
        pair.addPair(new JLabel(heading), editor);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridy = row;
        c.insets = new Insets(5, 10, 0, 10);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fieldPanel.add(pair, c);
    }

    // the book shown, or null
    private MediaObject current() {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return (MediaObject) items.elementAt(index);
    }

    private static boolean isWritable() {
        ReaderDatabase db = AppContext.getDatabase();
        return db != null && db.getAccessMode() == 0;
    }

    /** @return true if an editor, an image or the contents hold a value other than the one shown */
    boolean isChanged() {
        if (editors == null || current() == null) {
            return false;
        }
        if (imagePanel != null) {
            // a chapter cell still being edited is taken first
            chapterPanel.stopEditing();
            if (imagePanel.hasChanges() || chapterPanel.isModified()) {
                return true;
            }
        }
        for (int i = 0; i < editors.length; i++) {
            if (editors[i] != null && !same(shownValues[i], valueOf(editors[i]))) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** @return the value an editor holds: text, number, date text or flag */
    static Object valueOf(JComponent editor) {
        if (editor instanceof DateField) {
            Date date = ((DateField) editor).getDate();
            return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        if (editor instanceof JTextComponent) {
            return ((JTextComponent) editor).getText();
        }
        if (editor instanceof JSpinner) {
            return ((JSpinner) editor).getValue();
        }
        if (editor instanceof JCheckBox) {
            return Boolean.valueOf(((JCheckBox) editor).isSelected());
        }
        return null;
    }

    /**
     * Saves the changed fields of the book shown to the database.
     * @return true if saved (or nothing was changed)
     */
    public boolean save() {
        MediaObject item = current();
        if (item == null || !isChanged()) {
            return true;
        }
        EditedBook book = EditedBook.copyOf(item);
        for (int i = 0; i < editors.length; i++) {
            if (editors[i] == null) {
                continue;
            }
            Object value = valueOf(editors[i]);
            if (!same(shownValues[i], value)) {
                book.put(DefaultResponse.FIELDS[i], value);
            }
        }
        imagePanel.applyChanges(book);
        try {
            BookDatabase db = (BookDatabase) AppContext.getDatabase();
            if (!db.saveBook(book)) {
                return false;
            }
            if (chapterPanel.isModified()) {
                db.saveContents(book.getRowKey(), chapterPanel.getEditors());
            }
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            ErrorDialog.showError(settings.getString("browse.saveError"), e);
            return false;
        }
        items.setElementAt(book, index);
        showItem();
        return true;
    }
}
