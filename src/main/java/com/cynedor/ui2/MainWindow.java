package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPopupMenu;

import com.cynedor.state.TabbedPane;
import com.cynedor.util.Settings;

/**
 * The wizard that sets a field of many items at once: which items (all the
 * catalogue, the selected ones, those shown, or those of a list of codes),
 * the list of codes, and the field with its new value. The window that
 * opens it applies the change once the wizard is finished.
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
    protected ListEditorPanel listPage;
    protected ChoicePanel choicePage;
    protected WizardButtons controls;

    public MainWindow(com.cynedor.ui.MainWindow owner) {
        super(owner, Settings.getInstance().getString("update.title", "Change a field"));
        setSizeCentered(resources.getDimension("update.size", new Dimension(550, 450)));
        controller = new TabbedPane(this, "update");
        controls = new WizardButtons(this, controller);
        sourcePage = new SourceChoicePage(this);
        controller.addTab(sourcePage.getTitle(), sourcePage);
        listPage = new ListEditorPanel(this);
        controller.addTab(listPage.getTitle(), listPage);
        choicePage = new ChoicePanel(this);
        controller.addTab(choicePage.getTitle(), choicePage);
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
        return choicePage.getField();
    }

    /** @return the value chosen for the field, or null */
    public String getValue() {
        return optionPanel == null ? null : optionPanel.getSelectedValue();
    }
}
