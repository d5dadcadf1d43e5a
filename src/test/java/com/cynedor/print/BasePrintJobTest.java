/*
 * Runs a small Printable subclass of BasePrintJob through the page loop a printer job uses and
 * checks that the settings-driven page and the listener routing behave as the printers expect.
 * RowPrinter keeps its place in lastPage, savedIndex and currentIndex, so asking for the same page
 * twice lays out the same rows and a new page starts where the last one stopped. The cancel test
 * calls print() directly. The settings tests point Settings at a temporary folder and place the
 * new object in the static BasePrintJob.settings, which each such test replaces.
 */
package com.cynedor.print;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.Settings;

/**
 * The rules of BasePrintJob that the printers rest on, with a small printer
 * that lays out its rows the way the printers do, printed to an image.
 */
public class BasePrintJobTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so settings written by
     * useSettings do not carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Prints rows 0..rowCount-1, rowsPerPage to a page, keeping its place in
     * lastPage / savedIndex / currentIndex like the printers. run() asks for
     * each page twice, as a PrinterJob does, drawing on an image.
     */
    static class RowPrinter extends BasePrintJob implements Printable {
        final int rowCount;
        final int rowsPerPage;
        /** The rows laid out by each call of print(), one Vector per call. */
        final Vector calls = new Vector();
        /**
         * Counts only the pages for which both calls of print() returned PAGE_EXISTS.
         */
        int pagesPrinted;

        RowPrinter(int rowCount, int rowsPerPage) {
            // No PrinterJob is given, which is enough for the tests that only call print(), run()
            // or the listener methods.
            this(null, rowCount, rowsPerPage);
        }

        RowPrinter(PrinterJob job, int rowCount, int rowsPerPage) {
            super(job);
            this.rowCount = rowCount;
            this.rowsPerPage = rowsPerPage;
        }

        @Override
        public void run() {
            // Starts both positions at row 0, so the first call lays out row 0 whether or not it
            // finds lastPage already equal to the page.
            savedIndex = currentIndex = 0;
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            PageFormat format = new PageFormat();
            // The loop has no bound and ends only on NO_SUCH_PAGE. With 10 rows and 4 to a page,
            // pages 0, 1 and 2 hold rows 0-3, 4-7 and 8-9. Page 2 leaves currentIndex at -1, so
            // page 3 returns NO_SUCH_PAGE and pagesPrinted stays 3.
            for (int page = 0; ; page++) {
                Graphics2D g = image.createGraphics();
                int first = print(g, format, page);
                // The repeat call finds lastPage equal to page and rewinds to savedIndex.
                int again = print(g, format, page);
                g.dispose();
                if (first == NO_SUCH_PAGE || again == NO_SUCH_PAGE) {
                    return;
                }
                pagesPrinted++;
            }
        }

        public int print(Graphics g, PageFormat format, int page) {
            if (isCancelled()) {
                return NO_SUCH_PAGE;
            }
            // A repeated request restores the start row saved when the page was first asked for. A
            // new page is refused once the previous one has taken the last row.
            if (lastPage == page) {
                currentIndex = savedIndex;
            } else {
                if (currentIndex == -1) {
                    return NO_SUCH_PAGE;
                }
                lastPage = page;
                savedIndex = currentIndex;
            }
            Vector laidOut = new Vector();
            int row = currentIndex;
            // Lays out at most rowsPerPage rows, and fewer on the last page.
            for (int n = 0; n < rowsPerPage && row < rowCount; n++, row++) {
                g.drawString("row " + row, 10, 20 + 12 * n);
                laidOut.addElement(Integer.valueOf(row));
            }
            calls.addElement(laidOut);
            // Sets -1 once every row is laid out. With rowCount 0 the first page is still reported
            // as existing but is empty, and the next page is refused.
            currentIndex = row >= rowCount ? -1 : row;
            return PAGE_EXISTS;
        }
    }

    /** Counts what a print job tells it. */
    static class Listener implements ProgressListener {
        int progress;
        int failures;

        public void onProgress(ResultEvent event) {
            progress++;
        }

        public void fail(ResultEvent event) {
            failures++;
        }

        public Component getComponent() {
            return null;
        }
    }

    @Test
    public void taskRunsThePageLoopAndLaysOutEveryRowOnce() {
        // Ten rows at four to a page give three pages and six calls of print().
        RowPrinter printer = new RowPrinter(10, 4);
        printer.start();
        printer.getResult();

        assertEquals(3, printer.pagesPrinted);
        Vector rows = new Vector();
        // The calls come in pairs, first and repeat for each page, so stepping by 2 visits the
        // first call of each page.
        for (int i = 0; i < printer.calls.size(); i += 2) {
            // a page asked for again lays out the same rows
            assertEquals(printer.calls.elementAt(i), printer.calls.elementAt(i + 1));
            rows.addAll((Vector) printer.calls.elementAt(i));
        }
        // Joined in page order, the first calls must hold rows 0 to 9 exactly once and in order.
        assertEquals(10, rows.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(Integer.valueOf(i), rows.elementAt(i));
        }
    }

    @Test
    public void stopRequestEndsPrintingAtTheNextPage() {
        RowPrinter printer = new RowPrinter(10, 4);
        Graphics2D g = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB).createGraphics();
        PageFormat format = new PageFormat();
        // Page 0 is laid out before the cancel, so calls holds one entry.
        assertEquals(Printable.PAGE_EXISTS, printer.print(g, format, 0));

        // print() checks isCancelled() before anything else, so page 1 returns NO_SUCH_PAGE
        // without adding to calls.
        printer.cancel();

        assertEquals(Printable.NO_SUCH_PAGE, printer.print(g, format, 1));
        assertEquals(1, printer.calls.size());
    }

    @Test
    public void progressAndFailureGoToTheListenerSetLast() {
        RowPrinter printer = new RowPrinter(1, 1);
        Listener replaced = new Listener();
        Listener current = new Listener();
        printer.setProgressListener(replaced);
        printer.setProgressListener(current);

        // Listener ignores the event, so null is enough. notifyProgress counts as progress and
        // notifyListeners counts as a failure, and only on the listener set last.
        printer.notifyProgress(null);
        printer.notifyProgress(null);
        printer.notifyListeners(null);

        assertEquals(2, current.progress);
        assertEquals(1, current.failures);
        assertEquals(0, replaced.progress + replaced.failures);
    }

    /** Settings in a folder of the test, holding a paper and an orientation. */
    private void useSettings(String paper, boolean landscape) throws Exception {
        // Settings is pointed at the new "data" folder before the Settings object is built.
        Settings.applyArgument(temp.newFolder("data").getPath());
        Settings settings = new Settings("test", "test.properties", null);
        settings.setString(BasePrintJob.PAPER_KEY, paper);
        settings.setBoolean(BasePrintJob.LANDSCAPE_KEY, landscape);
        BasePrintJob.settings = settings;
    }

    @Test
    public void defaultPageTakesPaperAndOrientationFromTheSettings() throws Exception {
        useSettings("iso-a5", true);

        // A5 is 148 by 210 mm. At 72 points per inch that is about 419.5 by 595.3 points, checked
        // within 0.5. The paper keeps its portrait size, and landscape shows only in the
        // orientation.
        PageFormat page = new RowPrinter(PrinterJob.getPrinterJob(), 1, 1).job.defaultPage();

        assertEquals(PageFormat.LANDSCAPE, page.getOrientation());
        assertEquals(148 * 72 / 25.4, page.getPaper().getWidth(), 0.5);
        assertEquals(210 * 72 / 25.4, page.getPaper().getHeight(), 0.5);
    }

    @Test
    public void unknownPaperKeepsThePrintersPaper() throws Exception {
        useSettings("no-such-paper", false);
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        // An unknown paper name leaves the printer job's own paper, and false gives portrait.
        PageFormat page = new RowPrinter(printerJob, 1, 1).job.defaultPage();

        assertEquals(PageFormat.PORTRAIT, page.getOrientation());
        assertEquals(printerJob.defaultPage().getPaper().getWidth(), page.getPaper().getWidth(), 0.01);
    }
}
