package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.StatusBar;
import com.cynedor.ui.ToggleButton;
import com.cynedor.util.Settings;

/**
 * The wizard that looks up the titles of a set of items (all the catalogue,
 * the selected ones, those shown, or a list of codes), shows them as they
 * come, and sums up what was read: the list page, the choice of items, an
 * option, the progress page and two pages of statistics.
 */
public class StatisticsDialog extends FileListDialog {
    /** The setting that keeps the titles looked up before ("label;code;title;mark" lines). */
    static final String RECENT_KEY = "codes.recent";

    /** The status line under the pages, for the messages of the list page. */
    protected StatusBar statusBar;
    /** The menu of the list of codes. */
    protected JPopupMenu listMenu = new JPopupMenu();
    /** The legend of the list's entries. */
    protected Vector entries = new Vector();
    /** The titles looked up before. */
    protected Vector recentFiles;
    /** The progress of the lookup. */
    protected RangeProgressBar progressBar;
    /** The option of the option page. */
    protected ToggleButton toggle;
    /** The lookups still running. */
    protected int pending;

    /** The items of each kind the choice page offers. */
    protected int bookCount;
    protected int bookmarkCount;
    protected int noteCount;

    /** What the lookup read. */
    protected int itemCount;
    protected long totalSize;
    protected int totalPages;
    protected int totalWords;
    protected File location;
    protected int pageCount;
    protected int entryCount;
    protected int hitCount;
    protected int missCount;
    protected int evictionCount;
    protected int cacheSize;
    protected int cacheLimit;
    protected int cacheAge;
    /** The titles read and the records written, flushed when the wizard is left. */
    protected PrintWriter pageCache;
    protected PrintWriter recordCache;
    /** The list file of the codes read, or null. */
    protected File currentDocument;

    protected WizardButtons controls;

    public StatisticsDialog(MainWindow owner) {
        super(owner, Settings.getInstance().getString("lookup.title", "Look up titles"));
        setSizeCentered(resources.getDimension("lookup.size", new Dimension(550, 450)));
        recentFiles = resources.getList(RECENT_KEY);
        pageCache = openLog("lookup-titles.log");
        recordCache = openLog("lookup-records.log");
        controller = new TabbedPane(this, "lookup");
        controls = new WizardButtons(this, controller);
        statusBar = new StatusBar();
        SourcePanel sourcePage = new SourcePanel(this);
        controller.addTab(sourcePage.getTitle(), sourcePage);
        ViewModePanel viewPage = new ViewModePanel(this);
        controller.addTab(viewPage.getTitle(), viewPage);
        OptionsPanel optionPage = new OptionsPanel(this);
        controller.addTab(optionPage.getTitle(), optionPage);
        FileListPanel progressPage = new FileListPanel(this);
        controller.addTab(progressPage.getTitle(), progressPage);
        CacheStatsPanel cachePage = new CacheStatsPanel(this);
        controller.addTab(cachePage.getTitle(), cachePage);
        StatisticsPanel2 statsPage = new StatisticsPanel2(this);
        controller.addTab(statsPage.getTitle(), statsPage);
        controller.layoutTabs();
        JPanel south = new JPanel(new BorderLayout());
        south.add(statusBar, BorderLayout.NORTH);
        south.add(controls, BorderLayout.SOUTH);
        getContentPane().add(controller, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        controls.update();
    }

    /** A dialog with pages of this owner type of its own (DocumentInfoDialog): it builds them and its buttons. */
    protected StatisticsDialog(MainWindow owner, String title) {
        super(owner, title);
    }

    /** @return the wizard buttons the pages update */
    static WizardButtons getControls(StatisticsDialog dialog) {
        return dialog.controls;
    }

    /** @return the wizard, as the owner of the pages' dialogs */
    StatisticsDialog getWindow() {
        return this;
    }

    /** A log in the work folder; one in memory when the file can't be made. */
    private static PrintWriter openLog(String name) {
        try {
            return new PrintWriter(new FileWriter(new File(Settings.getInstance().getWorkDirectory(), name)));
        } catch (IOException e) {
            return new PrintWriter(new java.io.StringWriter());
        }
    }
}
