package com.cynedor.chapter;

import com.cynedor.util.Settings;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.AppLog;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

class ChapterTableModel extends SelectableTableModel {
    private boolean modified = false;
    final ChapterTablePanel owner;

    @Override
    public int getColumnCount() {
        return 13;
    }

    @Override
    public String getColumnHeader(int column) {
        try {
            if (!settings.getBoolean(strings[2], true)) {
                return null;
            }
            return getColumnName(column);
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
    }

    @Override
    public int getColumnType(int col) {
        try {
            switch (col) {
                case 0:
                    return 0;
                case 1:
                    return 255;
                case 2:
                    return 128;
                case 3:
                    return 128;
                case 4:
                    return 128;
                case 5:
                    return 128;
                case 6:
                    return 32;
                case 7:
                    return 5;
                case 8:
                    return 9;
                case 9:
                    return 255;
                case 10:
                    return 255;
                case 11:
                    return 255;
                case 12:
                    return 255;
            }
            return -1;
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
    }

    @Override
    public String getColumnName(int col) {
        return Settings.getInstance().getString(strings[3] + col, "");
    }

    public ChapterObject getChapter(int row) {
        AppLog.rootLog.debug(strings[16] + row + "");
        return owner.editors[owner.editorIndex].getChapter(row);
    }

    @Override
    public int getRowCount() {
        try {
            return owner.editors != null && owner.editors.length != 0 ? owner.editors[owner.editorIndex].getChapterCount() : 0;
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
    }

    //   return value in specified location
    @Override
    public Object getValueAt(int row, int col) {
        String result = "";
        try {
            final ChapterObject chapter = owner.editors[owner.editorIndex].getChapter(row);
            switch (col) {
                case 0:
                    result = settings.formatMessage(strings[9], new Object[]{new Integer(chapter.getChapterNumber())});
                    break;
                case 1:
                    result = chapter.getTitle();
                    break;
                case 2:
                    result = chapter.getAuthor();
                    break;
                case 3:
                    result = chapter.getIllustrator();
                    break;
                case 4:
                    result = chapter.getTranslator();
                    break;
                case 5:
                    result = chapter.getEditor();
                    break;
                case 6:
                    result = chapter.getMyRating();
                    break;
                case 7:
                    result = chapter.getFavoriteStr();
                    break;
                case 8:
                    result = chapter.getReadCountStr();
                    break;
                case 9:
                    result = chapter.getMyComments();
                    break;
                case 10:
                    result = chapter.getMediaURLStr();
                    break;
                case 11:
                    result = chapter.getUser1();
                    break;
                case 12:
                    result = chapter.getUser2();
                    break;
                default:
                    // ntd
                    break;
            }
        } catch (Exception nfe) {
            AppLog.rootLog.debug(nfe, nfe);
        }
        return result;
    }

    public ChapterTableModel(ChapterTablePanel owner) {
        super();
        this.owner = owner;
        owner.editorIndex = 0;

    }

    public void addChapter() {
        AppLog.rootLog.debug(strings[19]);
        final BookRecord[] records = new BookRecord[owner.editors.length + 1];
        int j = 0;
        for (int i = 0; i <= owner.editorIndex; i++, j++) {
            records[j] = owner.editors[i];
        }
        records[j] = new BookRecord();
        records[j].setBookId(owner.editors[0].getBookId());
        records[j].setNumber(owner.editors.length + 1);
        j++;
        for (int i = j - 1; i < owner.editors.length; i++, j++) {
            records[j] = owner.editors[i];
        }
        owner.editors = records;
        final JTabbedPane tabs = ChapterTablePanel.getTabPane(owner);
        tabs.add(Settings.getInstance().getString(strings[11]) + " " + owner.editors.length, new JPanel(new BorderLayout()));
        ChapterTablePanel.getTabPane(owner).setSelectedIndex(ChapterTablePanel.getTabOffset(owner) + owner.editorIndex + 1);
        modified = true;
    }

    public void removeChapter(int index) {
        AppLog.rootLog.debug(strings[5] + index);
        final JTabbedPane tabs = ChapterTablePanel.getTabPane(owner);
        tabs.removeTabAt(index + ChapterTablePanel.getTabOffset(owner));
//    instantiate holding array
        final BookRecord[] records = new BookRecord[owner.editors.length - 1];
        for (int i = 0; i < index; i++) {
            records[i] = owner.editors[i];
        }
//    move records below deleted row up by one
        for (int i = index; i < records.length; i++) {
            records[i] = owner.editors[i + 1];
        }
        owner.editors = records;
//    reset all following chapter tabs
        for (int i = index; i < records.length; i++) {
            ChapterTablePanel.getTabPane(owner).setTitleAt(i + ChapterTablePanel.getTabOffset(owner), Settings.getInstance().getString(strings[11]) + (i + 1));
        }

//    set editor index to row 0
        owner.editorIndex = 0;
//    display selection
        ChapterTablePanel.getTabPane(owner).setSelectedIndex(ChapterTablePanel.getTabOffset(owner));
        selectPage(0);
        modified = true;
    }

    public void splitChapter(int row, int page) {
        AppLog.rootLog.debug(strings[10] + row + strings[18] + page);
        final long bookId = owner.editors[0].getBookId();
        final int numRows = owner.editors.length;
        final BookRecord[] records = new BookRecord[numRows + 1];
        int j = 0;
        try {
            for (int i = 0; i < records.length; i++, j++) {
                records[i] = owner.editors[j];
                records[i].setNumber(i + 1);
                if (i == row) {
                    records[i + 1] = new BookRecord();
                    records[i + 1].setBookId(bookId);
                    records[i + 1].setNumber(i + 1 + 1);
                    i++;
                }
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        owner.editors = records;

//    get page, copy chapter rows/data from page to page+1
        final BookRecord page0 = owner.editors[row];
        final BookRecord page1 = owner.editors[row + 1];
        final int rowCount = page0.getChapterCount();
        for (int i = page - 1, k = 0; i < rowCount; i++, k++) {
            final ChapterObject chapter = page0.getChapter(i);
            page1.setChapter(chapter, k);
        }
//    remove the copied chapter rows from page
        for (int i = page - 1; i < rowCount; i++) {
            page0.removeChapter(page - 1, false);
        }
//    reinitialize the page when no rows are left
        final int tmp = page0.getChapterCount();
        try {
            if (tmp == 0) {
                page0.initChapters();
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        final JTabbedPane tabs = ChapterTablePanel.getTabPane(owner);
        tabs.add(Settings.getInstance().getString(strings[8]) + " " + owner.editors.length, new JPanel(new BorderLayout()));
        ChapterTablePanel.getCutButton(owner).setEnabled(ChapterTablePanel.isEditable(owner));
        fireTableDataChanged();
        modified = true;
    }

    public void removePage(int page) {
        AppLog.rootLog.debug(strings[13] + page);
        owner.editors[owner.editorIndex].addChapter(page);
        fireTableDataChanged();
        modified = true;
    }

    public void clearPage(int page) {
        AppLog.rootLog.debug(strings[15] + page);
        owner.editors[owner.editorIndex].removeChapter(page, true);
        fireTableDataChanged();
        modified = true;
    }


    @Override
    public boolean isCellEditable(int row, int col) {
        try {
            if (col == 10) {
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        try {
            if (!ChapterTablePanel.isEditable(owner)) {
                return false;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        try {
            if (col == 0) {
                return false;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        return true;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void selectPage(int index) {
        owner.editorIndex = index;
        if (owner.editors != null) {
            final BookRecord selected = owner.editors[owner.editorIndex];
            try {
                ChapterTablePanel.getSearchField(owner).setText(selected.getTitle());
                ChapterTablePanel.getCutButton(owner).setEnabled(ChapterTablePanel.isEditable(owner));
                ChapterTablePanel.getNewButton(owner).setEnabled(ChapterTablePanel.isEditable(owner));
                if (owner.editors.length <= 1) {
                    ChapterTablePanel.getCutButton(owner).setEnabled(false);
                }
            } catch (ArrayIndexOutOfBoundsException npe) {
                throw npe;
            }
        }
    }

    public void loadBook(BookObject bookObject) {
        try {
            if (bookObject == null) {
                owner.editors = new BookRecord[]{new BookRecord()};
                owner.editorIndex = 0;
                return;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        final long rowKey = bookObject.getRowKey();
        try {
            AppLog.rootLog.debug(strings[14] + rowKey + "");
            modified = false;
            if (rowKey == -1L) {
                owner.editors = new BookRecord[]{new BookRecord()};
                owner.editorIndex = 0;
                return;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        final BookDatabase context = (BookDatabase) com.cynedor.ui2.AppContext.getDatabase();
        int chapterCount = context.countChapters(rowKey);
        final Logger rootLog = AppLog.rootLog;
        final StringBuilder sb = new StringBuilder();
        final String[] strings2 = strings;
        sb.append(strings2[4]);
        sb.append(chapterCount);
        sb.append(strings2[6]).append(rowKey);
        rootLog.debug(sb.toString());
        try {
            if (chapterCount == 0) {
                owner.editors = new BookRecord[]{new BookRecord()};
                owner.editorIndex = 0;
                return;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
//    the normal code, chapters shown as tabs
        owner.editors = new BookRecord[chapterCount];
        for (int i = 0; i < owner.editors.length; i++) {
            try {
                owner.editors[i] = new BookRecord();
                owner.editors[i].setBookId(rowKey);
                owner.editors[i].load(context, i + 1);
                if (i > 0) {
                    final JTabbedPane tabs = ChapterTablePanel.getTabPane(owner);
                    tabs.add(Settings.getInstance().getString(strings[11]) + " " + (i + 1), new JPanel(new BorderLayout()));
                }
            } catch (ArrayIndexOutOfBoundsException npe) {
                throw npe;
            }
        }
//    select first page
        owner.editorIndex = 0;
        fireTableDataChanged();
    }

    public void populateRow(ChapterObject chapterObject, int row) {
        try {
            if (chapterObject == null) {
                setValueAt("", row, 1);
                setValueAt("", row, 2);
                setValueAt("", row, 3);
                setValueAt("", row, 4);
                setValueAt("", row, 5);
                setValueAt(strings[12], row, 6);
                setValueAt(strings[7], row, 7);
                setValueAt("", row, 8);
                setValueAt("", row, 9);
                setValueAt("", row, 10);
                setValueAt("", row, 11);
                setValueAt("", row, 12);
                return;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        int col = 1;
        setValueAt(chapterObject.getTitle(), row, col);
        col = 2;
        setValueAt(chapterObject.getAuthor(), row, col);
        col = 3;
        setValueAt(chapterObject.getIllustrator(), row, col);
        col = 4;
        setValueAt(chapterObject.getTranslator(), row, col);
        col = 5;
        setValueAt(chapterObject.getEditor(), row, col);
        col = 6;
        setValueAt(chapterObject.getMyRating(), row, col);
        col = 7;
        setValueAt(chapterObject.getFavoriteStr(), row, col);
        col = 8;
        setValueAt(chapterObject.getReadCountStr(), row, col);
        col = 9;
        setValueAt(chapterObject.getMyComments(), row, col);
        col = 10;
        setValueAt(chapterObject.getMediaURLStr(), row, col);
        col = 11;
        setValueAt(chapterObject.getUser1(), row, col);
        col = 12;
        setValueAt(chapterObject.getUser2(), row, col);
    }

    //   update value in specified location
    @Override
    public void setValueAt(final Object value, int row, int col) {
        AppLog.rootLog.debug(strings[17] + value + "" + row + "" + col + "");
        String valueStr = "";
        try {
            if (col == 0) {
                return;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            throw npe;
        }
        try {
            final ChapterObject chapter = owner.editors[owner.editorIndex].getChapter(row);
            switch (col) {
                case 1:
                    valueStr = chapter.getTitle();
                    break;
                case 2:
                    valueStr = chapter.getAuthor();
                    break;
                case 3:
                    valueStr = chapter.getIllustrator();
                    break;
                case 4:
                    valueStr = chapter.getTranslator();
                    break;
                case 5:
                    valueStr = chapter.getEditor();
                    break;
                case 6:
                    valueStr = chapter.getMyRating();
                    break;
                case 7:
                    valueStr = chapter.getFavoriteStr();
                    break;
                case 8:
                    valueStr = chapter.getReadCountStr();
                    break;
                case 9:
                    valueStr = chapter.getMyComments();
                    break;
                case 10:
                    valueStr = chapter.getMediaURLStr();
                    break;
                case 11:
                    valueStr = chapter.getUser1();
                    break;
                case 12:
                    valueStr = chapter.getUser2();
                    break;
                case 0:
                default:
                    // ntd
                    break;
            }
//        check for no changes
            if (valueStr.equals(value)) {
                return;
            }
            modified = true;
            switch (col) {
                case 1:
                    chapter.setTitle((String) value);
                    break;
                case 2:
                    chapter.setAuthor((String) value);
                    break;
                case 3:
                    chapter.setIllustrator((String) value);
                    break;
                case 4:
                    chapter.setTranslator((String) value);
                    break;
                case 5:
                    chapter.setEditor((String) value);
                    break;
                case 6:
                    chapter.setMyRating((String) value);
                    break;
                case 7:
                    chapter.setFavorite((String) value);
                    break;
                case 8:
                    chapter.setReadCount((String) value);
                    break;
                case 9:
                    chapter.setMyComments((String) value);
                    break;
                case 10:
                    chapter.setMediaURL((String) value);
                    break;
                case 11:
                    chapter.setUser1((String) value);
                    break;
                case 12:
                    chapter.setUser2((String) value);
                    break;
                case 0:
                default:
                    // ntd
                    break;
            }
        } catch (ArrayIndexOutOfBoundsException npe) {
            AppLog.rootLog.debug(npe, npe);
            AppLog.rootLog.debug(strings[0] + row + strings[1] + col);
        }
    }

    static private final String[] strings;

    static {
        // decode the string table
        String[] tmp = new String[20];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0004';
        int pos = -1;
        int key = 40;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            tmp[count++] = new String(chars).intern();

            if ((pos += partLength) < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0004';
            pos = -1;
            key = 20;
            lastBlock = true;
        }
        strings = tmp;
    }
}
