/*
 * Checks the book catalogue rules that the book jobs rely on. EditedBook gives APA and MLA
 * citations and keeps typed column values, LibraryContext turns search text into LIKE patterns,
 * FieldHandlerImpl merges looked-up values into a book, and each grid column of BookObject must
 * have a heading in ChapterResources. Most tests build an EditedBook through the book helper and
 * then read it back through getters, citations or getColumnValue.
 */
package com.cynedor.chapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Rules of the book catalogue's own classes that the book jobs rest on:
 * citations of a book (APA and MLA), the search terms, the values an edited
 * or looked-up book keeps, and the texts of the list columns.
 */
public class BookCatalogueTest {

    /**
     * Every value is put as text under its column name, the way an editor form would set it; a
     * null value stands for a field that was never filled.
     */
    private static EditedBook book(String author, String title, String place, String publisher, String year) {
        EditedBook book = new EditedBook();
        book.put("author", author);
        book.put("title", title);
        book.put("place", place);
        book.put("publisher", publisher);
        book.put("release_year", year);
        return book;
    }

    @Test
    public void theApaCitationHasTheSurnameAndYearInlineAndTheFullReference() {
        // The inline citation takes only the part of the author before the comma ("Herbert"), and
        // the place and publisher are joined as "Philadelphia: Chilton Books".
        String[] apa = book("Herbert, Frank", "Dune", "Philadelphia", "Chilton Books", "1965").getCitationAPA();
        assertArrayEquals(new String[] { "(Herbert, 1965)",
                "Herbert, Frank. (1965). Dune. Philadelphia: Chilton Books." }, apa);
    }

    @Test
    public void theMlaCitationEndsTheReferenceWithTheYear() {
        // The place is null here, and the MLA reference shows only the publisher followed by the
        // year.
        String[] mla = book("Ursula Heise", "Sense of Place", null, "Oxford University Press", "2008").getCitationMLA();
        assertArrayEquals(new String[] { "(Heise)", "Ursula Heise. Sense of Place. Oxford University Press, 2008." }, mla);
    }

    @Test
    public void aBookWithoutYearIsCitedAsUndated() {
        // The year is empty, so both citations use "n.d."; the null place and publisher are left
        // out, and the reference ends after the title.
        String[] apa = book("Anonymous", "Beowulf", null, null, "").getCitationAPA();
        assertEquals("(Anonymous, n.d.)", apa[0]);
        assertEquals("Anonymous. (n.d.). Beowulf.", apa[1]);
    }

    @Test
    public void searchTermsTurnWildcardsIntoLikePatternsAndDoubleQuotes() {
        // Surrounding blanks are trimmed and * becomes %, so " Tol* " gives "Tol%"; ? becomes _
        // and a single quote is doubled, so "O'Brien?" gives "O''Brien_".
        assertEquals("Tol%", LibraryContext.resolveKey(" Tol* "));
        assertEquals("O''Brien_", LibraryContext.resolveKey("O'Brien?"));
        assertEquals("", LibraryContext.resolveKey(null));
        assertTrue(LibraryContext.isPattern(LibraryContext.resolveKey("Tol*")));
        // Text without a wildcard resolves to no pattern, so it is searched as it stands.
        assertFalse(LibraryContext.isPattern(LibraryContext.resolveKey("Tolkien")));
        assertFalse(LibraryContext.isPattern(null));
    }

    @Test
    public void anEditedBookKeepsEachValueInTheTypeOfItsColumn() {
        EditedBook book = new EditedBook();
        book.put("id", "42");
        book.put("copies", "3");
        book.put("added", "2024-02-29");
        book.put("title", " Dune ");
        // "id" is read as the row key and "copies" as a number, so the text "42" comes back as 42L
        // and "3" as 3.
        assertEquals(42L, book.getRowKey());
        assertEquals(3, book.getCopies());
        // Text columns keep their blanks: " Dune " is not trimmed.
        assertEquals(" Dune ", book.getTitle());
        Calendar added = Calendar.getInstance();
        // toColumnType turns a "date" column into a Date; the leap day still reads as day 29, so
        // the date was not rolled over into the next month.
        added.setTime((Date) EditedBook.toColumnType("date", "added", "2024-02-29"));
        assertEquals(29, added.get(Calendar.DAY_OF_MONTH));
        // getColumnValue writes the stored date back in the same year-month-day form it was read
        // in.
        assertEquals("2024-02-29", book.getColumnValue("added"));
    }

    @Test
    public void blankOrUnreadableTextClearsANumberOrDate() {
        // A blank or unparsable number gives null rather than 0, so the column is cleared.
        assertNull(EditedBook.toColumnType("number", "copies", "  "));
        assertNull(EditedBook.toColumnType("number", "copies", "three"));
        // Only the year-month-day form is read; a day.month.year text gives null.
        assertNull(EditedBook.toColumnType("date", "added", "29.02.2024"));
        // A number column comes back as a Long, even when its name is an id of another table.
        assertEquals(Long.valueOf(7), EditedBook.toColumnType("number", "series_id", "7"));
        assertEquals("text stays", EditedBook.toColumnType("text", "title", "text stays"));
    }

    @Test
    public void aCopyOfABookKeepsItsKeyAndValues() {
        EditedBook original = book("Herbert, Frank", "Dune", null, null, "1965");
        original.put("id", "5");
        // The copy is checked for the key, the title, the year and the whole APA citation, so a
        // field that copyOf skipped would show up in the citation.
        EditedBook copy = EditedBook.copyOf(original);
        assertEquals(5L, copy.getRowKey());
        assertEquals("Dune", copy.getTitle());
        assertEquals("1965", copy.getReleaseYearStr());
        assertArrayEquals(original.getCitationAPA(), copy.getCitationAPA());
    }

    @Test
    public void aLookupReplacesValuesOrOnlyFillsTheEmptyOnes() {
        Hashtable found = new Hashtable();
        found.put("title", "Dune Messiah");
        found.put("publisher", "Putnam");
        EditedBook merged = book("Herbert, Frank", "Dune", null, "", "1969");
        // With false only empty fields are filled: the title "Dune" stays, while the empty
        // publisher takes "Putnam".
        FieldHandlerImpl.fill(merged, found, false);
        assertEquals("Dune", merged.getTitle());
        assertEquals("Putnam", merged.getColumnValue("publisher"));
        EditedBook replaced = book("Herbert, Frank", "Dune", null, "Chilton", "1969");
        // With true every value that was found overwrites the book's value, and the title becomes
        // "Dune Messiah".
        FieldHandlerImpl.fill(replaced, found, true);
        assertEquals("Dune Messiah", replaced.getTitle());
        assertEquals("Putnam", replaced.getColumnValue("publisher"));
        // A field the lookup did not find, here the author, is kept even when values are replaced.
        assertEquals("Herbert, Frank", replaced.getAuthor());
    }

    @Test
    public void everyListedColumnOfABookHasAHeadingText() {
        assertNotNull(ChapterResources.bundle);
        for (int i = 0; i < BookObject.COLUMNS.length; i++) {
            // Image columns are left out of this check; every other column must have a
            // "column.<name>" key in the bundle.
            if (!"image".equals(BookObject.COLUMNS[i][1])) {
                assertNotNull(BookObject.COLUMNS[i][0],
                        ChapterResources.bundle.getString("column." + BookObject.COLUMNS[i][0]));
            }
        }
    }
}
