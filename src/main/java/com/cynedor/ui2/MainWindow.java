package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPopupMenu;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.FileList;
import com.cynedor.util.Settings;

/**
 * The wizard that sets a field of many items at once: which items (all the
 * catalogue, the selected ones, those shown, or those of a list of codes),
 * the list of codes, the field with its new value, and the page that sets
 * it on each item and shows what became of each (FieldUpdatePanel).
 */
public class MainWindow extends FileListDialog {
    /** The items of each kind the first page offers. */
    protected int firstCount;
    protected int secondCount;
    protected int thirdCount;
    /** The panel of the value of the field chosen. */
    protected OptionPanel optionPanel;
    /** The menu of the list of codes. */
    protected JPopupMenu contextMenu = new JPopupMenu();

    protected SourceChoicePage sourcePage;
    /** The page of the field and its value. */
    protected ChoicePanel formatChooser;
    protected WizardButtons controls;

    /** The items the change runs over, with the state of each. */
    protected FileList itemList;
    /** The value panel of the change under way, or of the last one. */
    protected OptionPanel activeFormat;
    /** What the change did: items changed, items that held the value already, items skipped. */
    protected int addedCount;
    protected int duplicateCount;
    protected int skippedCount;
    /** The progress bar of the change page (ListUpdateTask). */
    protected com.cynedor.ui.RangeProgressBar progressBar;
    /** The status line of the change page. */
    protected StatusLine statusLabel;

    public MainWindow(com.cynedor.ui.MainWindow owner) {
        super(owner, Settings.getInstance().getString("update.title", "Change a field"));
        setSizeCentered(resources.getDimension("update.size", new Dimension(550, 450)));
        controller = new TabbedPane(this, "update");
        controls = new WizardButtons(this, controller);
        sourcePage = new SourceChoicePage(this);
        controller.addTab(sourcePage.getTitle(), sourcePage);
        ListEditorPanel listPage = new ListEditorPanel(this);
        controller.addTab(listPage.getTitle(), listPage);
        formatChooser = new ChoicePanel(this);
        controller.addTab(formatChooser.getTitle(), formatChooser);
        FieldUpdatePanel updatePage = new FieldUpdatePanel(this);
        controller.addTab(updatePage.getTitle(), updatePage);
        controller.layoutTabs();
        getContentPane().add(controller, BorderLayout.CENTER);
        getContentPane().add(controls, BorderLayout.SOUTH);
        controls.update();
    }

    /** @return the wizard buttons the pages update */
    static WizardButtons getControls(MainWindow wizard) {
        return wizard.controls;
    }

    /** @return the field chosen, or null */
    public String getField() {
        return formatChooser.getField();
    }
}
