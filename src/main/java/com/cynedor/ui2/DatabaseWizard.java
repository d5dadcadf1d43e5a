package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

/**
 * The wizard that builds a catalogue from an archive of another library:
 * the archive, the options, the new database (a file, or a database reached
 * through a driver), a summary and the progress of the import.
 */
public class DatabaseWizard extends ControlledDialog {
    /** The archive chosen. */
    protected String selectedPath;
    /** Options of the import: replace what the target holds, copy the pictures, reload the lists after. */
    protected boolean primary;
    protected boolean secondary;
    protected boolean dependent;
    /** 0: the archive becomes a new file; 1: a library reached through a driver is merged into the open one. */
    protected int pathMode;
    /** The new database file, or the location of the database reached through a driver. */
    protected String outputPath;
    protected String connectionName;
    protected String connectionType;
    protected String databaseLocation;
    protected String userName;
    protected String password;
    protected String databaseOptions;
    /** The import's progress. */
    protected RangeProgressBar progressBar;
    /** The import, while it runs. */
    protected CancellableTask running;
    protected String appName;
    protected String version;
    /** The database built, once the import is over. */
    protected ReaderDatabase database;

    protected WizardButtons controls;

    public DatabaseWizard(MainWindow owner) {
        super(owner, Settings.getInstance().getString("build.title", "Build a catalogue from an archive"), true);
        Settings settings = Settings.getInstance();
        appName = owner == null ? "" : owner.getTitle();
        version = settings.getVersion();
        setSizeCentered(resources.getDimension("build.size", new Dimension(550, 450)));
        controller = new TabbedPane(this, "build");
        controls = new WizardButtons(this, controller);
        FileChooserDialog archivePage = new FileChooserDialog(this);
        controller.addTab(archivePage.getTitle(), archivePage);
        OptionsPanel3 optionsPage = new OptionsPanel3(this);
        controller.addTab(optionsPage.getTitle(), optionsPage);
        OutputPathPanel2 targetPage = new OutputPathPanel2(this);
        controller.addTab(targetPage.getTitle(), targetPage);
        LocationPanel locationPage = new LocationPanel(this);
        controller.addTab(locationPage.getTitle(), locationPage);
        StorageOptionsPanel summaryPage = new StorageOptionsPanel(this);
        controller.addTab(summaryPage.getTitle(), summaryPage);
        ActionPanel progressPage = new ActionPanel(this);
        controller.addTab(progressPage.getTitle(), progressPage);
        controller.layoutTabs();
        getContentPane().add(controller, BorderLayout.CENTER);
        getContentPane().add(controls, BorderLayout.SOUTH);
        controls.update();
    }

    /** @return the wizard buttons the pages update */
    static WizardButtons getControls(DatabaseWizard wizard) {
        return wizard.controls;
    }

    /** @return true when the target is a new database file */
    boolean isNewDatabase() {
        return pathMode == 0;
    }
}
