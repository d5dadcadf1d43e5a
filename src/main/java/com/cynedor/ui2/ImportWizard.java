package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JPanel;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.StatusBar;
import com.cynedor.util.Settings;

/**
 * The wizard that takes a list of item codes (typed, scanned or read from a
 * list file), checks them against the open catalogue, and shows what was
 * found: the codes page, a summary and the statistics.
 */
public class ImportWizard extends FileListDialog {
    /** The kinds of list entry, for the list's legend. */
    protected Vector itemList;
    /** The status line under the pages, for the messages of the codes page. */
    protected StatusBar progress;

    /** What the check of the list found. */
    protected int pageCount;
    protected int chapterCount;
    protected int imageCount;
    protected int noteCount;
    protected long size;
    protected int rate;
    protected String path;
    protected File rootFolder;
    /** The log of the codes checked, flushed when the wizard is left. */
    protected PrintWriter writeQueue;
    /** True once the check of the list is over. */
    protected boolean complete;
    /** True when the check was stopped. */
    protected boolean cancelled;

    protected DetailsPage detailsPage;
    protected WizardButtons controls;

    public ImportWizard(MainWindow owner) {
        super(owner, Settings.getInstance().getString("codes.title", "Check a list of codes"));
        setSizeCentered(resources.getDimension("codes.size", new Dimension(550, 450)));
        controller = new TabbedPane(this, "codes");
        controls = new WizardButtons(this, controller);
        progress = new StatusBar();
        ImportSourcePanel sourcePage = new ImportSourcePanel(this);
        controller.addTab(sourcePage.getTitle(), sourcePage);
        detailsPage = new DetailsPage(this);
        controller.addTab(detailsPage.getTitle(), detailsPage);
        StatsPanel statsPage = new StatsPanel(this);
        controller.addTab(statsPage.getTitle(), statsPage);
        controller.layoutTabs();
        JPanel south = new JPanel(new BorderLayout());
        south.add(progress, BorderLayout.NORTH);
        south.add(controls, BorderLayout.SOUTH);
        getContentPane().add(controller, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        controls.update();
    }

    /** @return the wizard buttons the pages update */
    static WizardButtons getControls(ImportWizard wizard) {
        return wizard.controls;
    }

    /** @return true once the check of the list is over */
    public boolean isComplete() {
        return complete;
    }

    /** @return the wizard, as the owner of the pages' dialogs */
    Window getWindow() {
        return this;
    }
}
