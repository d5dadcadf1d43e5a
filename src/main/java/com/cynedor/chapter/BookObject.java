package com.cynedor.chapter;

import com.cynedor.ui2.MediaObject;

/**
 * A book of the book catalogue.
 */
public class BookObject extends MediaObject {
    static final String[][] COLUMNS = {
        { KEY, NUMBER }, { USER_NUMBER, NUMBER }, { TITLE, TEXT }, { "author", TEXT },
        { "publisher", TEXT }, { "place", TEXT }, { RELEASE_YEAR, NUMBER }, { BARCODE, TEXT },
        { CATEGORY, TEXT }, { COPIES, NUMBER }, { "volume_count", NUMBER }, { "loan_count", NUMBER },
        { SPINE, TEXT }, { "notes", MEMO }, { "added", DATE }, { "format_id", NUMBER },
        { "series_id", NUMBER }, { "edition_id", NUMBER }, { "location_id", NUMBER }, { "rating_id", NUMBER },
        { IMAGE_COLUMNS[0], IMAGE }, { IMAGE_COLUMNS[1], IMAGE }, { IMAGE_COLUMNS[2], IMAGE }, { IMAGE_COLUMNS[3], IMAGE },
    };

    public BookObject() {
        super(COLUMNS, "author");
    }

    public String getAuthor() {
        return getText("author");
    }

    /** @return the number of volumes of one copy, at least 1 */
    public int getVolumeCount() {
        int count = getNumber("volume_count");
        return count < 1 ? 1 : count;
    }

    /** @return how often the book was lent */
    public int getLoanCount() {
        return Math.max(0, getNumber("loan_count"));
    }

    /** @return {in-text citation, reference} in APA style */
    public String[] getCitationAPA() {
        String author = getAuthor() == null ? "" : getAuthor().trim();
        String year = getReleaseYearStr();
        String inline = "(" + (author.length() == 0 ? getShortItemTitle() : surname(author))
            + ", " + (year.length() == 0 ? "n.d." : year) + ")";
        StringBuilder ref = new StringBuilder();
        if (author.length() > 0) {
            ref.append(author).append(". ");
        }
        ref.append("(").append(year.length() == 0 ? "n.d." : year).append("). ");
        ref.append(getTitle() == null ? "" : getTitle()).append(".");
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
        appendPublisher(ref, " ", "");
        String year = getReleaseYearStr();
        if (year.length() > 0) {
            ref.append(ref.charAt(ref.length() - 1) == '.' ? " " : ", ").append(year);
        }
        ref.append(".");
        return new String[] { inline, ref.toString().replace("..", ".").trim() };
    }

    private void appendPublisher(StringBuilder ref, String before, String after) {
        String place = getText("place");
        String publisher = getText("publisher");
        if (place != null && place.trim().length() > 0) {
            ref.append(before).append(place.trim()).append(":");
            before = " ";
        }
        if (publisher != null && publisher.trim().length() > 0) {
            ref.append(before).append(publisher.trim()).append(after);
        }
    }

    /** @return the family name of "Last, First" or "First Last" */
    private static String surname(String name) {
        int comma = name.indexOf(',');
        if (comma != -1) {
            return name.substring(0, comma).trim();
        }
        int space = name.lastIndexOf(' ');
        return space == -1 ? name : name.substring(space + 1);
    }
}
