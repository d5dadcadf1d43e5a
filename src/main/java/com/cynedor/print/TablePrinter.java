/*
 * Prints the rows of a SearchHost as a paginated table through the java.awt.print API. run() turns
 * margin settings into a page format, fixes orientation, validates it with the PrinterJob, sizes
 * the columns with layoutColumns and then hands this Printable to the job. The job calls print
 * once or more per page index, and print restores or advances the row position (savedIndex,
 * currentIndex, lastPage) before delegating to printPage. printPage draws an optional header, grid
 * and the rows, filling side-by-side bands of columns down the page. Progress listeners get one
 * event per page call and a final event when the job ends.
 */
package com.cynedor.print;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.SearchHost;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TablePrinter extends BasePrintJob implements Printable {

    protected SearchHost host;
    private int currentY;                // y-pixel position
    /**
     * Row and column cursors shared by print and printPage; print resets them on every call.
     */
    private int rowIndex, columnIndex;   // current row and column
    private int pageStart, bodyTop;
    private int columnX, bandX;
    private Font font;
    private FontMetrics metrics;
    private int lineHeight, ascent;
    private String[] columnKeys;
    private int[] columnWidths;
    private String[] headers;
    /**
     * bandCount is how many copies of the column set sit side by side across the page; bandWidth
     * is each copy's width in points.
     */
    private int bandCount, bandWidth;
    /**
     * Rows whose value in groupColumn changes get a heading line; that column itself is given zero
     * width and not printed as a cell.
     */
    private String groupColumn, lastGroupValue;
    /**
     * Height of the page header line; bodyTop is where row text starts, both zero when no header
     * is printed.
     */
    private int headerBottom;
    private String title;
    private boolean duplex;
    /**
     * Holds the settings keys, log prefixes and message formats the class uses, filled once at
     * class load.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[42];
        // The second pass appends after the slots the first pass filled, using the count it
        // returned.
        int count = decode("", 6, 36, decoded, 0);
        decode("", 15, 54, decoded, count);
        STRINGS = decoded;
    }

    // unpacks length-prefixed, XOR-masked strings into out, starting at count
    private static int decode(String packed, int length, int mask, String[] out, int count) {
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                // Each character is XORed with the mask combined with a key that repeats every
                // seven positions.
                chars[i] = (char) (chars[i] ^ (mask ^ keyAt(i)));
                i++;
            } while (i < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length())
                return count;
            // The character after a chunk gives the next chunk's length; the return value is the
            // next free slot in out.
            length = packed.charAt(pos++);
        }
    }

    /**
     * Position key for decode, cycling through seven fixed values by index modulo 7.
     */
    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 54;
            case 1:
                return 31;
            case 2:
                return 118;
            case 3:
                return 62;
            case 4:
                return 61;
            case 5:
                return 19;
            default:
                return 33;
        }
    }

    public TablePrinter(PrinterJob job, SearchHost host) {
        super(job);
        this.host=host;
        this.groupColumn="";
        this.lastGroupValue="";
        // Column headings are taken once here, so they must match the column order later returned
        // by host.getNames.
        this.headers=host.getLabels();
    }

    public void setGroupColumn(String groupColumn) {
        this.groupColumn = groupColumn;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void run() {
        PageFormat pf=job.defaultPage();
        this.paper=pf.getPaper();
        // Margins are read in inches and multiplied by 72 because Paper and PageFormat measure in
        // points (1/72 inch).
        double marginTop=settings.getDouble(STRINGS[2], 0) * 72;
        double marginBottom=settings.getDouble(STRINGS[9], 0) * 72;
        double marginLeft=settings.getDouble(STRINGS[6], 0) * 72;
        double marginRight=settings.getDouble(STRINGS[39], 0) * 72;
        this.imageableWidth = paper.getWidth()-  (marginLeft+marginRight);
        this.imageableHeight = paper.getHeight()-  (marginTop+marginBottom);

        paper.setImageableArea(marginLeft, marginTop,imageableWidth,  imageableHeight);
        pf.setPaper(paper);

        if (settings.getBoolean(STRINGS[8])) //portrait
            pf.setOrientation(PageFormat.PORTRAIT);
        else
            pf.setOrientation(PageFormat.LANDSCAPE);
        // The validated format may adjust the imageable area to what the printer supports, so all
        // later geometry is read from it.
        PageFormat validatedPage = job.validatePage(pf);

        // either keep the page axes or swap them
        this.paper=validatedPage.getPaper();
        if(settings.getBoolean(STRINGS[28])) {
           this.imageableX =validatedPage.getPaper().getImageableX();
           this.imageableY = validatedPage.getPaper().getImageableY();
           this.imageableWidth = validatedPage.getPaper().getImageableWidth();
           this.imageableHeight = validatedPage.getPaper().getImageableHeight();
        // Enforces minimum offsets from settings: a validated origin smaller than the configured
        // one is raised to it.
        if(validatedPage.getPaper().getImageableX() < settings.getDouble(STRINGS[29], 0)*72) {
            imageableX=settings.getDouble(STRINGS[29], 0)*72;
        }
        if(validatedPage.getPaper().getImageableY() < settings.getDouble(STRINGS[32], 0)*72) {
            imageableY=settings.getDouble(STRINGS[32], 0)*72;
        }
        } else {

        // Swapped branch: X and Y, and width and height, are exchanged, and the two minimum
        // offsets are applied crosswise to match.
        this.imageableX =validatedPage.getPaper().getImageableY();
        this.imageableY = validatedPage.getPaper().getImageableX();
        this.imageableWidth = validatedPage.getPaper().getImageableHeight();
        this.imageableHeight = validatedPage.getPaper().getImageableWidth();
            if(validatedPage.getPaper().getImageableY() < settings.getDouble(STRINGS[32], 0)*72) {
            imageableX=settings.getDouble(STRINGS[32], 0)*72;
        }
        if(validatedPage.getPaper().getImageableX() < settings.getDouble(STRINGS[29], 0)*72) {
            imageableY=settings.getDouble(STRINGS[29], 0)*72;
        }

        }
        AppLog.rootLog.debug(STRINGS[1] + imageableX);
        AppLog.rootLog.debug(STRINGS[20] + imageableY);
        AppLog.rootLog.debug(STRINGS[15] + imageableWidth);
        AppLog.rootLog.debug(STRINGS[27] + imageableHeight);
        // Column widths depend on imageableWidth, so layout must run after the page geometry above
        // is final.
        layoutColumns();
        if (isCancelled())
            return;
        // Starting both indices at zero makes the first print call begin at the first row.
        savedIndex=0;
        currentIndex=0;
        if (isCancelled())
            return;
        try { // fire print job

            job.setPrintable(this, validatedPage);
            this.job.print();

        } catch (PrinterAbortException pe) {
            //aborted already
        } catch (PrinterException e) {
            AppLog.rootLog.debug(e, e);
            // A failed job is reported as a cancelled event carrying the printer's message before
            // the job is cancelled.
            ResultEvent result = new ResultEvent(this);
            result.setCancelled(true);
            result.setCode(0);
            result.setIndex(100);
            result.setMessage(e.getMessage());
            notifyListeners(result);
            //stop printing
            this.job.cancel();
        }
        // notify listeners of completion
        if (listeners.size() > 0) {
            // The final event reports code 100 and whether the job ended cancelled.
            ResultEvent event = new ResultEvent(this);
            event.setCancelled(
                this.job.isCancelled());
            event.setCode(100);
            event.setIndex(100);
            for (int i=0; i<listeners.size(); i++)
                ((ProgressListener) listeners.elementAt(i)).onProgress(event);

        } 

    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {

        // All cursors start from zero because the job may call print several times for the same
        // page and each call redraws from scratch.
        currentY = 0;
        columnX = 0;
        rowIndex = columnIndex = 0;
        headerBottom = pageStart = bodyTop = bandX = 0;

        if (isCancelled()) {
            return Printable.NO_SUCH_PAGE;
        }
        if (listeners.size() > 0) {
            ResultEvent event = new ResultEvent(this);
            // Per-page progress: code is the 1-based page number, and index is offset by 10 so a
            // page sits between the start and the final 100.
            event.setCode(pageIndex + 1);
            event.setIndex(pageIndex + 10);
            for (int i=0; i<listeners.size(); i++)
                ((ProgressListener) listeners.elementAt(i)).onProgress(event);
        }

        // if printing same page, set the row index to the page offset
        if (lastPage == pageIndex) {
            // A repeated call for the same page restarts from the row that page began at, so it
            // draws the same rows again.
            rowIndex = savedIndex;
            currentIndex=0;
        } else {
            // if ending, return end-of-job
            if (currentIndex == -1)
                return Printable.NO_SUCH_PAGE;
            // new page, set rowindex to old page ending position
            rowIndex  = currentIndex;
            // Records where this page starts so repeat calls can return to it; currentIndex is -1
            // once every row has been printed.
            savedIndex  = currentIndex;
            lastPage = pageIndex;
        }

        // one logical page per sheet
        if (!settings.getBoolean(STRINGS[25])) {

            // With reset true the page is both laid out and drawn.
            return printPage(g, pageFormat, pageIndex, true);

            // else two logical pages per sheet
        } else {
            if (duplex) {

                // Two logical pages per sheet: sheet p covers logical pages 2p and 2p+1, e.g.
                // sheet 3 covers 6 and 7. A printPage call with reset false still advances the
                // rows but draws no header, grid or text, so here page 2p is drawn and 2p+1 only
                // skipped.
                int result = printPage(g, pageFormat, pageIndex * 2, true);
                if (result == Printable.NO_SUCH_PAGE) {
                    return result;
                } else {
                    printPage(g, pageFormat, (pageIndex * 2) + 1, false);
                    return result;
                }
            } else {
                // Without duplex the order is reversed: page 2p is skipped and 2p+1 is drawn,
                // using its own 1-based number in the header.
                int result = printPage(g, pageFormat, (pageIndex * 2), false);
                if (result != Printable.NO_SUCH_PAGE) {
                    return printPage(g, pageFormat, (pageIndex * 2) + 1, true);
                } else {
                    return result;
                }
            }
        }
    }

    public int printPage(Graphics g, PageFormat pageFormat, int pageIndex, boolean reset) {
        if (isCancelled()) {
            return Printable.NO_SUCH_PAGE;
        }
        if (currentIndex == -1) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2d=(Graphics2D)g;
        // debug level 3: draw a small white mark
        if (settings.getMode() == 3) {
            g2d.setColor(Color.white);
            g2d.draw(new Ellipse2D.Double(100d, 100d, 1, 1));
        }
        // Cleared per page so the first row on every page gets a group heading.
        lastGroupValue="";

        font = settings.getFont(STRINGS[34]);
        g2d.setFont(font);

        metrics = g2d.getFontMetrics();
        // Line height uses the font's maximum ascent plus maximum descent so no glyph overlaps the
        // next line.
        lineHeight = metrics.getMaxAscent() + metrics.getMaxDescent();

        ascent = metrics.getMaxAscent();
        AppLog.rootLog.debug(STRINGS[12]+lineHeight+"");
        AppLog.rootLog.debug(STRINGS[17]+ascent+"");
        // print header & footer
        if (settings.getBoolean(STRINGS[41])) {
            try {
                if (reset) {
                    // print page frame header
                    g2d.setColor(Color.black);
                    if (title != null) {
                        // Title is centred across the imageable width on the first header line.
                        columnX=(int)(this.imageableWidth - metrics.stringWidth(title)) / 2;
                        g2d.drawString(title, columnX, (int)(imageableY + ascent));
                    }
                    Object args[]= {""};
                    if (settings.getBoolean(STRINGS[16])) {
                        args[0]= new SimpleDateFormat(STRINGS[18])
                        .format(new Date());
                        g2d.drawString(settings.formatMessage(STRINGS[21],args),
                                (int) imageableX, (int) (imageableY + ascent));
                    }

                    if (settings.getBoolean(STRINGS[26])) {
                        args[0]=(new Integer(pageIndex + 1));
                        String message= settings.formatMessage(STRINGS[11],args);
                        // Right-aligns the page label, 7 points in from the right edge.
                        int x = (int) (this.imageableWidth - metrics.stringWidth(message));
                        x=x - 7;
                        g2d.drawString(message, (int) (imageableX + x), (int) (imageableY + ascent));
                    }
                    // print column headings
                    columnX=(int)(imageableX + 3);
                    for (int bandi = 0; bandi < bandCount; bandi++) {
                    int savedX=columnX;
                    for (int j = 0; j < this.headers.length; j++) {

                        // Zero-width columns (the group column) get no heading box at all.
                        if (this.columnWidths[j] == 0)
                            continue;
                        g2d.setColor(Color.lightGray);
                        g2d.fill3DRect(columnX - 3, (int) (imageableY + lineHeight), this.columnWidths[j], lineHeight, true);
                        g2d.setColor(Color.black);
                        String value = this.headers[j];
                        if (value.equals("")) {
                            columnX += this.columnWidths[j];
                            continue;
                        }

                        value = truncateToWidth(value, this.columnWidths[j]);
                        int vw = metrics.stringWidth(value);
                        int bleft = columnX;
                        // A heading narrower than its cell is centred; otherwise it starts at the
                        // cell edge after truncation.
                        if (vw < this.columnWidths[j]) {
                            bleft = columnX - 3;
                            bleft += (this.columnWidths[j] - vw) / 2;
                        }
                        g2d.drawString(value, bleft, (int) (imageableY + lineHeight + ascent));
                        columnX += this.columnWidths[j];
                    }
                    columnX=savedX + bandWidth;
                    }
                }
                headerBottom=lineHeight;
                // Rows begin below the title line and the heading line, even on pages where reset
                // is false.
                bodyTop = lineHeight * 2;
            } catch (Exception e) {
                ErrorDialog.showError(STRINGS[14], e);
                this.job.cancel();
                this.currentIndex=-1;
                return Printable.NO_SUCH_PAGE;
            }

        } else {
            headerBottom = 0;
            bodyTop = 0;
        }
        if (isCancelled()) {
            return Printable.NO_SUCH_PAGE;
        }
        // print grid lines
        if (settings.getBoolean(STRINGS[10]) && reset) {
            try {
                g2d.setColor(Color.lightGray);
                int width = 0;
                // calc width
                columnX=0;
                for (int bandi = 0; bandi < bandCount; bandi++) {
                int savedX=columnX;
                for (int x = 0; x < this.columnWidths.length; x++) {

                    columnX += this.columnWidths[x];
                }
                width=columnX;
                columnX=savedX + bandWidth;
                }
                // Horizontal rules every line from below the header until the next line would pass
                // the page bottom.
                for (currentY = headerBottom; currentY < this.imageableHeight - 1; currentY += lineHeight) {
                    AppLog.rootLog.debug(STRINGS[22]+imageableX+"");
                    AppLog.rootLog.debug(STRINGS[33]+(imageableY + currentY)+"");
                    AppLog.rootLog.debug(STRINGS[3]+(imageableX + width)+"");
                    AppLog.rootLog.debug(STRINGS[31]+(imageableY + currentY)+"");
                    g2d.draw(new Line2D.Double(imageableX, imageableY + currentY, imageableX + width, imageableY + currentY));
                }
                // Steps back to the last rule actually drawn, so vertical lines end on it.
                currentY -= lineHeight;
                // draw the left edge
                g2d.draw(new Line2D.Double(imageableX, imageableY + headerBottom, imageableX, imageableY + currentY));

                // print vertical lines after each column
                columnX=0;
                for (int bandi = 0; bandi < bandCount; bandi++) {
                int savedX=columnX;
                // A vertical line at the right edge of every column in every band.
                for (int xx = 0; xx < this.columnWidths.length; xx++) {
                    columnX += this.columnWidths[xx];
                    AppLog.rootLog.debug(STRINGS[13]+columnX+"");
                    AppLog.rootLog.debug(STRINGS[23]+(imageableY + headerBottom)+"");
                    AppLog.rootLog.debug(STRINGS[0]+(imageableX + columnX)+"");
                    AppLog.rootLog.debug(STRINGS[37]+(imageableY + currentY)+"");
                    g2d.draw(new Line2D.Double(imageableX + columnX, imageableY + headerBottom, imageableX + columnX, imageableY + currentY));
                }
                columnX=savedX + bandWidth;
                }
            } catch (Exception ex) {
                ErrorDialog.showError(STRINGS[19], ex);
                this.job.cancel();
                this.currentIndex=-1;
                return Printable.NO_SUCH_PAGE;
            }
        }

        if (isCancelled()) {
            return Printable.NO_SUCH_PAGE;
        }
        // print rows and columns
        int rowLimit;
        try {
            bandX=3;
            int bandi=0;
            // Prints all rows of the host unless the setting at STRINGS[40] is false, in which
            // case only the selected ids are printed.
            rowLimit = host.getRowCount();
            int[] ids = null;
            if (! settings.getBoolean(STRINGS[40])) {
                rowLimit = host.getCount();
                ids = host.getSelectedIds();
            }
            currentY = bodyTop;
            rows:
            while (rowIndex < rowLimit) {

                // enough room on page?
                if (currentY + lineHeight > this.imageableHeight - 1) {
                    bandi++;
                    if (bandi >= bandCount)
                        break;
                    bandX += bandWidth;
                    currentY= bodyTop;

                }
                // get current row
                MediaObject item = null;
                // Rows are fetched by position or, otherwise, through the selected-id array, which
                // is only filled when the setting at STRINGS[40] is false.
                if (settings.getBoolean(STRINGS[36]))
                    item = this.host.getItemAt(rowIndex);
                else
                    item = this.host.getItemAt(ids[rowIndex]);

                AppLog.rootLog.debug(STRINGS[5]+ item.getRowKeyStr() +STRINGS[35]+(imageableY + currentY + ascent));
                // print group column if there is one
                if (groupColumn != "") {
                    g2d.setColor(Color.black);
                    for (int m = 0; m < this.columnWidths.length; m++) {
                        if (columnKeys[m].equals(groupColumn)) {
                            String groupName = (String) item.getColumnValue(columnKeys[m]);
                            // The same group value as the previous row needs no heading.
                            if (lastGroupValue.equals(groupName))
                                break;

                            // A new group needs room for a blank line, its heading and one row
                            // (three lines); otherwise it starts in the next band or page.
                            if (currentY + (lineHeight * 3) > this.imageableHeight - 1) {
                                bandi++;
                                if (bandi >= bandCount)
                                    break rows;
                                bandX += bandWidth;
                                currentY= bodyTop;

                            }
                            // if there is a group change, add a blank line
                            if (currentY != bodyTop)
                                currentY += lineHeight;

                            lastGroupValue=groupName;

                            if (reset)
                                g2d.drawString(truncateToWidth(groupName, bandWidth), (int)
                                            (imageableX + bandX), (int) (imageableY + currentY + ascent));

                            currentY += lineHeight;
                            break;
                        }
                    }
                }
                columnX=bandX;
                if (groupColumn != "") {
                    g2d.setColor(Color.darkGray);
                } else {
                    g2d.setColor(Color.black);
                }
                for (int k = 0; k < columnKeys.length; k++) {
                    if (this.columnWidths[k] == 0)
                        continue;
                    Object tmpValue = item.getFormattedColumnValue(columnKeys[k]);
                    String columnValue=null;
                        columnValue=(String)tmpValue;
                        // This column key prints the 1-based row position instead of the item's
                        // value.
                        if (columnKeys[k].equals(STRINGS[38]))
                            columnValue= rowIndex + 1 + "";
                    if (StringUtil.isBlank(columnValue)) {
                        // column is blank
                    } else {
                        if (reset)
                            g2d.drawString(truncateToWidth(columnValue, this.columnWidths[k]), (int)
                                           (imageableX + columnX), (int) (imageableY + currentY + ascent));

                    }
                    columnX += this.columnWidths[k];
                }
                // increment position
                currentY += lineHeight;
                rowIndex++;
            }
        } catch (Exception e) {
            ErrorDialog.showError(STRINGS[24],e);
            this.job.cancel();
            this.currentIndex=-1;
            return Printable.NO_SUCH_PAGE;
        }
        // are we at the end?
        if (isCancelled()) {
            return Printable.NO_SUCH_PAGE;
        }
        // The last rows still form a page, so PAGE_EXISTS is returned while currentIndex is set to
        // -1 to end the job on the next call.
        if (rowIndex >= rowLimit) {
            currentIndex=-1;
            return Printable.PAGE_EXISTS;
        }

        // The next page starts at the first row that did not fit.
        currentIndex=rowIndex;
        return Printable.PAGE_EXISTS;
    }

    // scale column widths to fit one band
    public void layoutColumns() {
        // Widths come from host.getIds in the same order as the keys from getNames.
        columnKeys = host.getNames();
        columnWidths = host.getIds();
        int totalWidth = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            // The group column is given zero width and left out of the total, so the other columns
            // share the band.
            if (columnKeys[i].equals(groupColumn)) {
                columnWidths[i] = 0;
                continue;
            }
            totalWidth += columnWidths[i];
        }

        bandCount = (int)settings.getInt(STRINGS[7]);
        bandWidth =(int)(imageableWidth / bandCount);
        // Example: widths 100, 200, 100 with a band of 250 give scale 0.625 and widths 62, 125,
        // 62, totalling 249.
        double scale = bandWidth / (double) totalWidth;
        int b = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            columnWidths[i] = (int) (columnWidths[i] * scale);
            b += columnWidths[i];
        }
        // Truncation can leave the sum short (or long), so single points are added or removed from
        // the first columns until the sum equals bandWidth exactly; in the example the first
        // column becomes 63. The group column is skipped and stays zero.
        for (int i = 0; b != bandWidth; i++) {
            if (columnKeys[i].equals(groupColumn))
                continue;
            if (b < bandWidth) {
                columnWidths[i]++;
                b++;
            } else {
            columnWidths[i]--;
            b--;
            }
        }
    }

    /**
     * Returns message unchanged if it fits in the cell, else drops characters from the end and
     * appends the suffix at STRINGS[30] until the result fits. For a 50-point cell the text must
     * fit in 44 points.
     */
    public String truncateToWidth(String message, int width) {

        // leave a 3 pixel border on each side of the cell
        int padding = width - 6;
        String original = message;
        String result = message;
        try {
            while (metrics.stringWidth(result) > padding) {
                message = message.substring(0, message.length() - 1);
                result = message + STRINGS[30];
            }
        } catch (StringIndexOutOfBoundsException e) {
            // Shrinking to nothing throws, and the first character of the original is used
            // instead.
            result = original.substring(0, 1);
        }
        // A result equal to the string at STRINGS[4] is also replaced by the first character.
        if (result.equals(STRINGS[4]))
            result = original.substring(0, 1);
        return result;
    }
}
