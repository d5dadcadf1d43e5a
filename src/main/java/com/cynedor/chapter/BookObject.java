/*
 * Describes a catalogue book as a MediaObject through the COLUMNS table of column-name and
 * value-type pairs, and builds APA and MLA citations from its author, release year, title, place
 * and publisher. Each citation method returns an in-text part and a full reference. Both share
 * appendPublisher for the "Place: Publisher" part and surname for the in-text author name. When
 * the author is blank, the in-text part uses the short item title instead.
 */
package com.cynedor.chapter;

import com.cynedor.ui2.MediaObject;

/**
 * A book of the book catalogue.
 */
public class BookObject extends MediaObject {
    // in the order of the results grid (SearchState.setMode): the grid's column i is the book's column i
    static final String[][] COLUMNS = {
        { KEY, NUMBER }, { USER_NUMBER, NUMBER }, { TITLE, TEXT },
        // names from the entry store
        { "author", TEXT }, { "author2", TEXT }, { "author3", TEXT }, { "author4", TEXT }, { "author5", TEXT },
        { "author6", TEXT }, { "illustrator", TEXT }, { "translator", TEXT }, { "editor", TEXT },
        { "main_list_id", NUMBER }, { "format_id", NUMBER }, { "added", DATE }, { "date15", DATE },
        { RELEASE_YEAR, NUMBER }, { "series_id", NUMBER }, { "book_list_id", NUMBER }, { "edition_id", NUMBER },
        { "publisher", TEXT }, { "location_id", NUMBER }, { COPIES, NUMBER }, { "place", TEXT },
        { BARCODE, TEXT }, { "notes", MEMO }, { SPINE, TEXT }, { CATEGORY, TEXT },
        { "text28", TEXT }, { "text29", TEXT }, { "image_list_id", NUMBER }, { "note_list_id", NUMBER },
        { "history_list_id", NUMBER }, { "volume_count", NUMBER }, { "rating_id", NUMBER }, { "page_list_id", NUMBER },
        { "page_list2_id", NUMBER }, { "index_list_id", NUMBER }, { "index_list2_id", NUMBER },
        { "index_list3_id", NUMBER }, { "table_list_id", NUMBER }, { "text41", TEXT }, { "number42", NUMBER },
        { "date43", DATE }, { "text44", TEXT }, { "text45", TEXT }, { "date46", DATE }, { "date47", DATE },
        { "chapter_list_id", NUMBER }, { "decimal49", DECIMAL }, { "date50", DATE }, { "archive_list_id", NUMBER },
        { "decimal52", DECIMAL }, { "decimal53", DECIMAL }, { "date54", DATE }, { "flag55", FLAG },
        { "file_path", TEXT }, { "media_list_id", NUMBER }, { "link_list_id", NUMBER }, { "text59", TEXT },
        { "number60", NUMBER }, { "text61", TEXT }, { "text62", TEXT }, { "flag63", FLAG }, { "text64", TEXT },
        { "decimal65", DECIMAL }, { "date66", DATE }, { "decimal67", DECIMAL }, { "number68", NUMBER },
        { "decimal69", DECIMAL }, { "number70", NUMBER }, { "decimal71", DECIMAL }, { "number72", NUMBER },
        { "flag73", FLAG }, { "text74", TEXT }, { "number75", NUMBER },
        // the user's fields
        { "user1", TEXT }, { "user2", TEXT }, { "user3", TEXT }, { "user4", TEXT }, { "user5", TEXT },
        { "user6", TEXT }, { "user7", TEXT }, { "user8", TEXT }, { "user9", TEXT }, { "user10", TEXT },
        { "text86", TEXT }, { "text87", TEXT }, { "text88", TEXT }, { "text89", TEXT }, { "number90", NUMBER },
        { "date91", DATE }, { "loan_count", NUMBER }, { "number93", NUMBER },
        { IMAGE_COLUMNS[0], IMAGE }, { IMAGE_COLUMNS[1], IMAGE }, { IMAGE_COLUMNS[2], IMAGE }, { IMAGE_COLUMNS[3], IMAGE },
    };

    /**
     * The whole COLUMNS table goes to the base class, so a column's position in that table is its
     * index everywhere the base class uses it.
     */
    public BookObject() {
        super(COLUMNS, "author");
    }

    public String getAuthor() {
        return getText("author");
    }

    /** @return the number of volumes of one copy, at least 1 */
    public int getVolumeCount() {
        // A missing, zero or negative count is read as one volume, so a caller dividing by or
        // looping over volumes always gets at least 1.
        int count = getNumber("volume_count");
        return count < 1 ? 1 : count;
    }

    /** @return how often the book was lent */
    public int getLoanCount() {
        // Negative stored values are clamped to 0.
        return Math.max(0, getNumber("loan_count"));
    }

    /** @return {in-text citation, reference} in APA style */
    public String[] getCitationAPA() {
        // The author is trimmed here so that surname never sees trailing spaces and the
        // blank-author test is exact.
        String author = getAuthor() == null ? "" : getAuthor().trim();
        String year = getReleaseYearStr();
        // For author "Smith, John" and year "2001", this gives "(Smith, 2001)"; with no year it
        // gives "(Smith, n.d.)".
        String inline = "(" + (author.length() == 0 ? getShortItemTitle() : surname(author))
            + ", " + (year.length() == 0 ? "n.d." : year) + ")";
        StringBuilder ref = new StringBuilder();
        if (author.length() > 0) {
            ref.append(author).append(". ");
        }
        ref.append("(").append(year.length() == 0 ? "n.d." : year).append("). ");
        ref.append(getTitle() == null ? "" : getTitle()).append(".");
        // With title "T", place "London" and publisher "P", the reference ends as "Smith, John.
        // (2001). T. London: P."
        appendPublisher(ref, " ", ".");
        return new String[] { inline, ref.toString().trim() };
    }

    /** @return {in-text citation, reference} in MLA style */
    public String[] getCitationMLA() {
        String author = getAuthor() == null ? "" : getAuthor().trim();
        String inline = "(" + (author.length() == 0 ? getShortItemTitle() : surname(author)) + ")";
        StringBuilder ref = new StringBuilder();
        if (author.length() > 0) {
            ref.append(author).append(". ");
        }
        ref.append(getTitle() == null ? "" : getTitle()).append(".");
        // An empty after leaves the publisher without a closing period, so the year can follow it
        // after a comma.
        appendPublisher(ref, " ", "");
        String year = getReleaseYearStr();
        if (year.length() > 0) {
            // After a publisher, as in "T. London: P", this gives ", 2001"; with no place or
            // publisher the reference ends in "T.", so the year follows a space instead.
            ref.append(ref.charAt(ref.length() - 1) == '.' ? " " : ", ").append(year);
        }
        ref.append(".");
        // Collapses doubled periods, as when a title already ends in one, as in "T.".
        return new String[] { inline, ref.toString().replace("..", ".").trim() };
    }

    private void appendPublisher(StringBuilder ref, String before, String after) {
        String place = getText("place");
        String publisher = getText("publisher");
        if (place != null && place.trim().length() > 0) {
            ref.append(before).append(place.trim()).append(":");
            // Once a place has been written, the publisher follows it after a single space,
            // whatever before was passed in.
            before = " ";
        }
        if (publisher != null && publisher.trim().length() > 0) {
            ref.append(before).append(publisher.trim()).append(after);
        }
    }

    /** @return the family name of "Last, First" or "First Last" */
    private static String surname(String name) {
        // "Smith, John" gives "Smith"; without a comma, the last word is taken, so "John Smith"
        // gives "Smith" and a single word like "Plato" is returned whole.
        int comma = name.indexOf(',');
        if (comma != -1) {
            return name.substring(0, comma).trim();
        }
        int space = name.lastIndexOf(' ');
        return space == -1 ? name : name.substring(space + 1);
    }
}
