package com.cynedor.print;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * The print task that all printers extend. A printer lays out its pages in
 * run() (the page format, from the printer's defaults and the settings) and
 * in Printable.print(), which the PrinterJob calls for each page, often more
 * than once for the same page. The fields below carry that page loop:
 * lastPage is the page printed last, savedIndex the first row of that page
 * (so that a page asked for again starts from the same row) and
 * currentIndex the next row to print, -1 when all rows are printed.
 * <p>
 * The task reports its progress (getCode() pages of getIndex() 100) and its
 * failure to the ProgressListeners, and stops printing at the next page when
 * cancel() is called.
 */
public abstract class BasePrintJob extends CancellableTask {

    /** Settings keys of the paper and orientation chosen in the print dialogs. */
    public static final String PAPER_KEY = "print.paper";
    public static final String LANDSCAPE_KEY = "print.landscape";

    /** The program's settings: margins, fonts and the printers' options. */
    protected static Settings settings = Settings.getInstance();

    /** The layout debug switch of the printers; off in this build. */
    private static final boolean LAYOUT_DEBUG = false;

    /** The job that prints the pages; its default page follows the settings. */
    protected PrinterJob job;

    /** The ProgressListeners told of the progress and the result. */
    protected Vector listeners = new Vector();

    /** The paper of the page format being printed. */
    protected Paper paper;

    /** The printable area of the page, in points. */
    protected double imageableX;
    protected double imageableY;
    protected double imageableWidth;
    protected double imageableHeight;

    /** The page printed last, -1 before the first one. */
    protected int lastPage = -1;

    /** The first row of the page printed last. */
    protected int savedIndex;

    /** The next row to print, -1 when all rows are printed. */
    protected int currentIndex;

    /**
     * @param job the job that prints the pages (its printer and copies are
     *            chosen by the print dialog); may be null where only the
     *            page loop is used
     */
    public BasePrintJob(PrinterJob job) {
        if (settings == null) {
            settings = Settings.getInstance();
        }
        this.job = job == null || job instanceof SettingsPageJob ? job : new SettingsPageJob(job);
    }

    /** @return true while the printers' layout debug switch is on */
    public static boolean isFlagSet() {
        return LAYOUT_DEBUG;
    }

    /** Sets the one listener told of the progress and the result (null: none). */
    public void setProgressListener(ProgressListener listener) {
        listeners.removeAllElements();
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    /** Tells the listeners how far printing has got. */
    protected void notifyProgress(ResultEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ProgressListener) listeners.elementAt(i)).onProgress(event);
        }
    }

    /** Tells the listeners that printing failed (the event holds the message). */
    protected void notifyListeners(ResultEvent event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ProgressListener) listeners.elementAt(i)).fail(event);
        }
    }

    /** Sets up the page format and prints all pages through the job. */
    public abstract void run();

    /** Runs the printer in the task's thread. */
    @Override
    public Object computeResult() {
        run();
        return null;
    }

    /**
     * The printer's job with a default page that follows the paper and the
     * orientation stored in the settings by the print dialogs; everything else
     * is passed to the printer's job.
     */
    static class SettingsPageJob extends PrinterJob {
        private final PrinterJob target;

        SettingsPageJob(PrinterJob target) {
            this.target = target;
        }

        @Override
        public PageFormat defaultPage(PageFormat page) {
            PageFormat format = target.defaultPage(page);
            if (settings == null) {
                return format;
            }
            MediaSize size = mediaSize(settings.getString(PAPER_KEY, null));
            if (size != null) {
                Paper chosen = new Paper();
                double width = size.getX(MediaSize.INCH) * 72;
                double height = size.getY(MediaSize.INCH) * 72;
                // keep the printer's margins
                Paper old = format.getPaper();
                double left = Math.min(old.getImageableX(), width / 4);
                double top = Math.min(old.getImageableY(), height / 4);
                chosen.setSize(width, height);
                chosen.setImageableArea(left, top, width - 2 * left, height - 2 * top);
                format.setPaper(chosen);
            }
            format.setOrientation(settings.getBoolean(LANDSCAPE_KEY, false) ? PageFormat.LANDSCAPE
                    : PageFormat.PORTRAIT);
            return format;
        }

        /** @return the size of a paper name (MediaSizeName.toString()), or null */
        static MediaSize mediaSize(String name) {
            if (name == null) {
                return null;
            }
            MediaSizeName[] names = PaperNames.ALL;
            for (int i = 0; i < names.length; i++) {
                if (names[i].toString().equals(name)) {
                    return MediaSize.getMediaSizeForName(names[i]);
                }
            }
            return null;
        }

        @Override
        public void setPrintable(Printable painter) {
            target.setPrintable(painter);
        }

        @Override
        public void setPrintable(Printable painter, PageFormat format) {
            target.setPrintable(painter, format);
        }

        @Override
        public void setPageable(Pageable document) {
            target.setPageable(document);
        }

        @Override
        public boolean printDialog() {
            return target.printDialog();
        }

        @Override
        public boolean printDialog(PrintRequestAttributeSet attributes) {
            return target.printDialog(attributes);
        }

        @Override
        public PageFormat pageDialog(PrintRequestAttributeSet attributes) {
            return target.pageDialog(attributes);
        }

        @Override
        public PageFormat pageDialog(PageFormat page) {
            return target.pageDialog(page);
        }

        @Override
        public PageFormat validatePage(PageFormat page) {
            return target.validatePage(page);
        }

        @Override
        public void print() throws PrinterException {
            target.print();
        }

        @Override
        public void print(PrintRequestAttributeSet attributes) throws PrinterException {
            target.print(attributes);
        }

        @Override
        public void setCopies(int copies) {
            target.setCopies(copies);
        }

        @Override
        public int getCopies() {
            return target.getCopies();
        }

        @Override
        public String getUserName() {
            return target.getUserName();
        }

        @Override
        public void setJobName(String jobName) {
            target.setJobName(jobName);
        }

        @Override
        public String getJobName() {
            return target.getJobName();
        }

        @Override
        public void cancel() {
            target.cancel();
        }

        @Override
        public boolean isCancelled() {
            return target.isCancelled();
        }

        @Override
        public PrintService getPrintService() {
            return target.getPrintService();
        }

        @Override
        public void setPrintService(PrintService service) throws PrinterException {
            target.setPrintService(service);
        }
    }

    /** The paper sizes that the print dialogs offer. */
    static class PaperNames extends MediaSizeName {
        private static final long serialVersionUID = 1L;

        /** Every paper name that has a size. */
        static final MediaSizeName[] ALL;

        static {
            Vector sized = new Vector();
            Object[] values = new PaperNames().getEnumValueTable();
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof MediaSizeName
                        && MediaSize.getMediaSizeForName((MediaSizeName) values[i]) != null) {
                    sized.addElement(values[i]);
                }
            }
            ALL = (MediaSizeName[]) sized.toArray(new MediaSizeName[sized.size()]);
        }

        private PaperNames() {
            super(0);
        }
    }
}
