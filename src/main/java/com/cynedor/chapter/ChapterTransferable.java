package com.cynedor.chapter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

import com.csvreader.CsvWriter;

/**
 * The chapters copied or cut from a book's contents table. Pasted into a
 * contents table they come back as chapters; other programs get them as
 * text, one chapter a line in the comma-separated columns that the table's
 * paste reads back (title, author, illustrator, translator, editor, rating,
 * favourite, read count, comments, media address, two user fields).
 */
class ChapterTransferable implements Transferable {
    /** The flavor of chapters: equal to the contents table's own. */
    static final DataFlavor CHAPTER_FLAVOR = new DataFlavor(ChapterObject.class, "Chapter");

    private final Vector chapters = new Vector();

    ChapterTransferable(ChapterTablePanel owner) {
    }

    public void addChapter(ChapterObject chapter) {
        chapters.addElement(chapter);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { CHAPTER_FLAVOR, DataFlavor.stringFlavor };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return CHAPTER_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    /**
     * @return the chapters (an Enumeration) for the chapter flavor, their
     *         comma-separated lines for the string flavor
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (CHAPTER_FLAVOR.equals(flavor)) {
            return chapters.elements();
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            return toText();
        }
        throw new UnsupportedFlavorException(flavor);
    }

    // one comma-separated line per chapter
    String toText() throws IOException {
        StringWriter text = new StringWriter();
        CsvWriter writer = new CsvWriter(text, ',');
        for (int i = 0; i < chapters.size(); i++) {
            ChapterObject c = (ChapterObject) chapters.elementAt(i);
            writer.writeRecord(new String[] { c.getTitle(), c.getAuthor(), c.getIllustrator(),
                    c.getTranslator(), c.getEditor(), c.getMyRating(), c.getFavoriteStr(),
                    c.getReadCountStr(), c.getMyComments(), c.getMediaURLStr(), c.getUser1(),
                    c.getUser2() });
        }
        writer.close();
        return text.toString();
    }
}
