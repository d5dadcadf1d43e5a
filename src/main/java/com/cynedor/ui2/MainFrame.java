package com.cynedor.ui2;

import com.cynedor.action.ActionRequest;
import com.cynedor.event.DialogListener;
import com.cynedor.help.HelpManager;
import com.cynedor.lookup.OptionsDialog;
import com.cynedor.print.BarcodeLabelPrinter2;
import com.cynedor.print.LoanListPrinter;
import com.cynedor.print.LoanSlipPrinter;
import com.cynedor.print.PrintDialog;
import com.cynedor.print.PrintSetupDialog;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ProgressDialog;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.StatusBar;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui.ValueItem;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuEvent;

public abstract class MainFrame extends AppContext {
    protected int viewMode;
    protected boolean actionsEnabled;
    protected boolean menuActionsEnabled;
    protected JPanel comboPanel;
    protected LocalizedLabel titleLabel;
    protected ValidatedComboBox pageCombo;
    protected ActionButton primaryAction;
    protected ActionButton secondaryAction;
    protected ActionButton tertiaryAction;
    protected ActionButton zoomAction;
    protected ActionButton rotateAction;
    protected ActionButton fitAction;
    protected ActionButton searchAction;
    protected JMenuItem fileNewItem;
    protected JMenuItem fileOpenItem;
    protected JMenuItem fileCloseItem;
    protected JMenuItem fileSaveItem;
    protected JMenuItem filePrintItem;
    protected JMenuItem editModeItem;
    protected JMenuItem editUndoItem;
    protected JMenuItem editRedoItem;
    protected JMenuItem editCopyItem;
    protected JMenuItem editPasteItem;
    protected JMenuItem viewZoomInItem;
    protected JMenuItem viewZoomOutItem;
    protected JMenuItem viewFitWidthItem;
    protected JMenuItem viewFitPageItem;
    protected JMenuItem toolsFindItem;
    protected JMenuItem toolsFindNextItem;
    protected JMenuItem toolsReplaceItem;
    protected JMenuItem toolsOptionsItem;
    protected JMenuItem toolsSettingsItem;
    protected JMenuItem toolsPluginsItem;
    protected JMenuItem toolsLogItem;
    protected DocumentView currentDocument;
    protected CriteriaPanel documentController;
    /** The borrower list and form, searched through documentController; the printers print its list. */
    protected BookEditPanel borrowerPanel;
    private static final String[] labels;

    public MainFrame(int type, String title) {
        super(type, title);
        this.buildMenus();
    }

    private void buildMenus() {
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        this.fileMenu.remove(0);
        this.fileMenu.remove(2);
        this.fileMenu.remove(2);
        this.fileMenu.remove(2);
        this.fileMenu.remove(5);
        this.fileMenu.remove(9);
        this.fileMenu.remove(9);
        this.fileMenu.remove(9); // restore and the time-stamped copy go with the backup
        this.fileMenu.remove(9);
        if (this.settings.getMode() != 3) {
            this.fileMenu.remove(9);
        }
        this.fileItemMenu.removeAll();
        this.fileNewItem = this.createMenuItemWithIcon(labels[199], labels[185], labels[65], this);
        this.fileItemMenu.add(this.fileNewItem);
        this.fileOpenItem = this.createMenuItemWithIcon(labels[184], labels[92], labels[165], this);
        this.fileItemMenu.add(this.fileOpenItem);
        this.fileCloseItem = this.createMenuItemWithIcon(labels[192], labels[201], labels[181], this);
        this.fileItemMenu.add(this.fileCloseItem);
        this.fileSaveItem = this.createMenuItemWithIcon(labels[51], labels[34], labels[188], this);
        this.fileSaveItem.setMnemonic('B');
        this.fileItemMenu.add(this.fileSaveItem);
        this.filePrintItem = this.createMenuItemWithIcon(labels[103], labels[138], labels[135], this);
        this.fileItemMenu.add(this.filePrintItem);
        this.fileItemMenu.setEnabled(true);
        this.fileMenuButton.setEnabled(true);
        this.editMenu.removeAll();
        this.editMenu.add(this.editCutItem);
        this.editMenu.add(this.editDeleteItem);
        this.editMenu.add(this.editSearchItem);
        this.editMenu.add(this.editReplaceItem);
        this.editMenu.addSeparator();
        this.editMenu.add(this.selectAllItem);
        this.editMenu.addSeparator();
        this.editBrowseItem = this.createMenuItemWithIcon(labels[168], labels[166], labels[96], this);
        this.editBrowseItem.setMnemonic('B');
        this.editMenu.add(this.editBrowseItem);
        this.editDuplicateItem = this.createMenuItemWithIcon(labels[11], labels[200], labels[10], this);
        this.editDuplicateItem.setAccelerator(KeyStroke.getKeyStroke(68, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 8));
        this.editDuplicateItem.setMnemonic('L');
        this.editMenu.add(this.editDuplicateItem);
        this.editMenu.addSeparator();
        this.editModeItem = this.createCheckBoxItemWithCommand(labels[104], labels[206], this);
        this.editModeItem.setMnemonic('E');
        this.editModeItem.setAccelerator(KeyStroke.getKeyStroke(69, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | 8));
        this.editMenu.add(this.editModeItem);
        this.editUndoItem = this.createMenuItemWithIcon(labels[49], labels[15], labels[18], this);
        this.editUndoItem.setMnemonic('Q');
        this.editMenu.add(this.editUndoItem);
        this.editRedoItem = this.createMenuItemWithIcon(labels[175], labels[26], labels[202], this);
        this.editRedoItem.setMnemonic('Q');
        this.editMenu.add(this.editRedoItem);
        this.editCopyItem = this.createMenuItemWithIcon(labels[79], labels[214], labels[93], this);
        this.editCopyItem.setMnemonic('Q');
        this.editMenu.add(this.editCopyItem);
        this.editPasteItem = this.createMenuItemWithCommand(labels[124], labels[28], this);
        this.editPasteItem.setMnemonic('Q');
        this.editMenu.add(this.editPasteItem);
        if (this.settings.getMode() != 3) {
            this.editMenu.addSeparator();
            this.editAddItem = this.createMenuItemWithIcon(labels[187], labels[23], labels[115], this);
            this.editMenu.add(this.editAddItem);
        }
        this.editExitItem = this.createMenuItemWithCommand(labels[29], labels[132], this);
        this.editExitItem.setMnemonic('Q');
        if (AppContext.getMode() != 2) {
            this.editMenu.add(this.editExitItem);
        }
        this.editMenu.addSeparator();
        this.editOptionsItem = this.createMenuItemWithIcon(labels[120], labels[182], labels[203], this);
        this.editOptionsItem.setMnemonic('W');
        this.editMenu.add(this.editOptionsItem);
        this.viewMenu.removeAll();
        this.viewZoomInItem = this.createMenuItemWithIcon(labels[177], labels[45], labels[151], this);
        this.viewZoomInItem.setAccelerator(KeyStroke.getKeyStroke(66, 3));
        this.viewZoomInItem.setMnemonic('B');
        this.viewMenu.add(this.viewZoomInItem);
        this.viewZoomOutItem = this.createMenuItemWithIcon(labels[20], labels[209], labels[137], this);
        this.viewZoomOutItem.setAccelerator(KeyStroke.getKeyStroke(65, 3));
        this.viewZoomOutItem.setMnemonic('A');
        this.viewMenu.add(this.viewZoomOutItem);
        this.viewMenu.addSeparator();
        this.viewFitWidthItem = this.createMenuItemWithIcon(labels[191], labels[17], labels[3], this);
        this.viewMenu.add(this.viewFitWidthItem);
        this.viewFitPageItem = this.createMenuItemWithIcon(labels[5], labels[196], labels[154], this);
        this.viewMenu.add(this.viewFitPageItem);
        this.toolsMenu.removeAll();
        this.toolsFindItem = this.createMenuItemWithIcon(labels[12], labels[80], labels[179], this);
        this.toolsFindItem.setAccelerator(KeyStroke.getKeyStroke(72, 3));
        this.toolsFindItem.setMnemonic('H');
        this.toolsMenu.add(this.toolsFindItem);
        this.toolsFindNextItem = this.createMenuItemWithIcon(labels[146], labels[60], labels[56], this);
        this.toolsFindNextItem.setAccelerator(KeyStroke.getKeyStroke(68, 3));
        this.toolsFindNextItem.setMnemonic('D');
        this.toolsMenu.add(this.toolsFindNextItem);
        this.toolsReplaceItem = this.createMenuItemWithIcon(labels[106], labels[41], labels[174], this);
        this.toolsReplaceItem.setAccelerator(KeyStroke.getKeyStroke(82, 3));
        this.toolsReplaceItem.setMnemonic('R');
        this.toolsMenu.add(this.toolsReplaceItem);
        this.toolsMenu.addSeparator();
        this.toolsOptionsItem = this.createMenuItemWithCommand(labels[19], labels[111], this);
        this.toolsMenu.add(this.toolsOptionsItem);
        this.toolsSettingsItem = this.createMenuItemWithCommand(labels[7], labels[72], this);
        this.toolsMenu.add(this.toolsSettingsItem);
        this.toolsPluginsItem = this.createMenuItemWithCommand(labels[100], labels[16], this);
        this.toolsMenu.add(this.toolsPluginsItem);
        this.toolsMenu.addSeparator();
        this.toolsLogItem = this.createMenuItemWithIcon(labels[172], labels[112], labels[164], this);
        this.toolsLogItem.setAccelerator(KeyStroke.getKeyStroke(83, 3));
        this.toolsLogItem.setMnemonic('S');
        this.toolsMenu.add(this.toolsLogItem);
        this.toolBar.removeAll();
        this.comboPanel = new JPanel();
        this.comboPanel.setLayout(new BorderLayout(0, 0));
        this.titleLabel = this.toolBar.addLabel(labels[197], labels[98]);
        this.titleLabel.setHorizontalTextPosition(2);
        this.titleLabel.setHorizontalAlignment(0);
        this.comboPanel.add(labels[4], this.titleLabel);
        this.pageCombo = new ValidatedComboBox(this.settings.getList(labels[207]));
        this.pageCombo.setSelectedIndex(0);
        this.pageCombo.setActionCommand(labels[186]);
        this.pageCombo.addActionListener(this);
        JPanel comboHolder = new JPanel(new GridLayout(1, 0));
        comboHolder.setBorder(new EmptyBorder(0, 3, 3, 3));
        comboHolder.add(this.pageCombo);
        this.comboPanel.add(labels[121], comboHolder);
        this.toolBar.add(this.comboPanel);
        this.toolBar.addSeparator();
        this.primaryAction = this.toolBar.addButton(labels[42], labels[208], labels[63], labels[89], this);
        this.primaryAction.setEnabled(false);
        if (this.settings.getBoolean(labels[204], true)) {
            this.viewMode = 2;
            this.primaryAction.setActionCommand(labels[211]);
            if (hasSharedSettings) {
                this.viewMode = 1;
                this.primaryAction.setActionCommand(labels[89]);
            }
        } else {
            this.viewMode = 1;
            this.primaryAction.setActionCommand(labels[89]);
        }
        this.secondaryAction = this.toolBar.addButton(labels[90], labels[47], labels[94], labels[129], this);
        this.secondaryAction.setEnabled(false);
        this.tertiaryAction = this.toolBar.addButton(labels[156], labels[217], labels[95], labels[141], this);
        this.tertiaryAction.setEnabled(false);
        this.toolBar.addSeparator();
        this.toolBar.add(this.refreshAction);
        this.zoomAction = this.toolBar.addButton(labels[153], labels[1], labels[143], labels[61], this);
        this.rotateAction = this.toolBar.addButton(labels[127], labels[91], labels[180], labels[178], this);
        this.rotateAction.setEnabled(false);
        this.fitAction = this.toolBar.addButton(labels[118], labels[158], labels[163], labels[73], this);
        this.toolBar.addSeparator();
        this.searchAction = this.toolBar.addButton(labels[113], labels[194], labels[86], labels[212], this);
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel jPanel = new JPanel(gridBagLayout);
        JLabel jLabel = new JLabel();
        gridBagConstraints.anchor = 17;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = 2;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagLayout.setConstraints(jLabel, gridBagConstraints);
        jPanel.add(jLabel);
        this.toolBar.add(jPanel);
        this.toolBar.addSeparator();
        this.helpAction = this.toolBar.addButton(labels[117], labels[102], labels[190], labels[176], this);
        this.helpAction.setMnemonic('/');
        this.toggleMode();
    }

    @Override
    public boolean supportsPrinting() {
        return true;
    }

    public void updateToolbar(int state) {
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        switch (this.getDocumentState().getStatus()) {
            case 2: {
                this.menuActionsEnabled = false;
                this.actionsEnabled = false;
                if (!hasSharedSettings) break;
            }
            case 1: {
                this.menuActionsEnabled = false;
                this.actionsEnabled = true;
                if (!hasSharedSettings) break;
            }
            case 0: {
                this.menuActionsEnabled = true;
                this.actionsEnabled = true;
            }
        }
        switch (state) {
            case -1: {
                this.primaryAction.setEnabled(false);
                this.secondaryAction.setEnabled(false);
                this.tertiaryAction.setEnabled(false);
                if (!hasSharedSettings) break;
            }
            case 1: {
                this.primaryAction.setEnabled(this.actionsEnabled);
                this.tertiaryAction.setEnabled(false);
                if (!hasSharedSettings) break;
            }
            case 2: {
                this.primaryAction.setEnabled(this.actionsEnabled);
                this.secondaryAction.setEnabled(false);
                this.tertiaryAction.setEnabled(this.actionsEnabled);
            }
        }
    }

    public void setPrintEnabled(boolean enabled) {
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        if (this.getDocumentState().getStatus() == 2) {
            enabled = false;
        }
        this.rotateAction.setEnabled(enabled);
        if (this.isSingleMode() && this.currentDocument.getModel().getMode() == 1) {
            this.secondaryAction.setEnabled(enabled);
            if (!hasSharedSettings) return;
        }
        this.secondaryAction.setEnabled(false);
    }

    public boolean isSingleMode() {
        return this.viewMode == 1;
    }

    @Override
    public void updateMenus(int state) {
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        int status = state;
        switch (status) {
            case 2: {
                this.menuActionsEnabled = false;
                this.actionsEnabled = false;
                if (!hasSharedSettings) break;
            }
            case 1: {
                this.menuActionsEnabled = false;
                this.actionsEnabled = true;
                if (!hasSharedSettings) break;
            }
            case 0: {
                this.menuActionsEnabled = true;
                this.actionsEnabled = true;
            }
        }
        this.zoomAction.setEnabled(this.menuActionsEnabled);
        this.editBrowseItem.setEnabled(this.menuActionsEnabled);
        this.rotateAction.setEnabled(false);
        this.saveAsItem.setEnabled(this.menuActionsEnabled);
        this.recentFilesMenu.setEnabled(this.menuActionsEnabled);
        this.exportItem.setEnabled(this.menuActionsEnabled);
        editItems: {
            if (status == 0) {
                this.editExitItem.setEnabled(false);
                if (!this.settings.getBoolean(labels[101], false)) {
                    break editItems;
                }
                if (this.settings.getMode() != 3) {
                    this.editAddItem.setEnabled(true);
                    if (hasSharedSettings) {
                        if (this.fileOpener != null) this.fileOpener.setActive(true);
                    }
                } else {
                    if (this.fileOpener != null) this.fileOpener.setActive(true);
                }
                this.editOptionsItem.setEnabled(true);
                if (!hasSharedSettings) break editItems;
            }
            this.editExitItem.setEnabled(true);
            if (this.settings.getBoolean(labels[0], false)) {
                if (this.settings.getMode() != 3) {
                    this.editAddItem.setEnabled(false);
                    if (hasSharedSettings) {
                        if (this.fileOpener != null) this.fileOpener.setActive(false);
                    }
                } else {
                    if (this.fileOpener != null) this.fileOpener.setActive(false);
                }
                this.editOptionsItem.setEnabled(false);
            }
        }
        this.recentFilesMenu.removeAll();
        int recentCount = this.settings.getInt(labels[109]);
        int index = 0;
        while (index < recentCount && (!StringUtil.isBlank(this.settings.getString(labels[81] + index + labels[140])) || hasSharedSettings)) {
            this.recentFilesMenu.add(this.createMenuItemWithCommand(labels[216] + index + labels[85], labels[40], this));
            ++index;
            if (hasSharedSettings) break;
        }
    }

    @Override
    public void renameDocument() {
        PasswordDialog passwordDialog = new PasswordDialog(this);
        passwordDialog.setVisible(true);
        String password = passwordDialog.getPassword();
        boolean matches = false;
        if (!StringUtil.isBlank(password)) {
            password = Settings.encodePassword(password);
        }
        if (!StringUtil.isBlank(password) && password.equals(PasswordSettingsPanel.getStoredPassword(this.settings))) {
            matches = true;
        }
        if (!matches) {
            Dialogs.reportError(this, null, this.settings.getString(labels[46]), this.settings.getString(labels[145]));
            return;
        }
        this.getDocumentState().setMode(0);
        this.model.reset();
        this.resetView();
        this.resetState();
        this.importWizard = null;
        this.currentDocument = null;
        this.refreshTitle();
        this.setDocumentState(-1, false);
    }

    @Override
    public void reloadDocument() {
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        AppLog.rootLog.debug(labels[58]);
        if (this.currentDocument != null) {
            this.currentDocument.onDetach();
            this.currentDocument.dispose();
        }
        this.model.reset();
        this.resetView();
        this.resetState();
        this.importWizard = null;
        this.currentDocument = null;
        String command = this.primaryAction.getActionCommand();
        primaryStyle: {
            if (command.equals(labels[89])) {
                this.toolBar.styleLabel(this.titleLabel, labels[67], labels[71]);
                this.toolBar.styleButton(this.primaryAction, labels[76], labels[8], labels[77]);
                if (!hasSharedSettings) break primaryStyle;
            }
            this.toolBar.styleLabel(this.titleLabel, labels[2], labels[30]);
            this.toolBar.styleButton(this.primaryAction, labels[144], labels[210], labels[82]);
        }
        this.toolBar.styleButton(this.tertiaryAction, labels[126], labels[173], labels[147]);
        this.toolBar.styleButton(this.secondaryAction, labels[155], labels[50], labels[161]);
        this.toolBar.styleButton(this.zoomAction, labels[183], labels[9], labels[88]);
        this.toolBar.styleButton(this.refreshAction, labels[123], labels[78], labels[21]);
        this.toolBar.styleButton(this.rotateAction, labels[70], labels[57], labels[39]);
        this.toolBar.styleButton(this.fitAction, labels[107], labels[215], labels[69]);
        this.toolBar.styleButton(this.searchAction, labels[35], labels[128], labels[13]);
        this.toolBar.styleButton(this.helpAction, labels[108], labels[97], labels[193]);
        this.itemCombo.updateTooltip(labels[198], labels[27]);
        this.itemCombo.setVisible(this.settings.getBoolean(labels[131]));
        this.documentController.applyTooltips();
        this.searchForm.reset();
        if (!this.settings.getString(labels[33]).equals(UIManager.getLookAndFeel().getClass().getName())) {
            this.applyLookAndFeel();
            HelpManager.refreshLookAndFeel();
        }
        this.refreshTitle();
        Vector vector = this.settings.getList(labels[160]);
        Vector items = new Vector<>();
        int size = vector.size();
        int i = 0;
        while (i < size) {
            Object value = vector.elementAt(i);
            items.addElement(new ValueItem(value, this.settings.getInt(labels[38] + i + labels[213])));
            ++i;
            if (hasSharedSettings) break;
        }
        this.itemCombo.setModel(new DefaultComboBoxModel<>(items));
        if (this.itemCombo.getItemCount() > 0) {
            this.itemCombo.setSelectedIndex(0);
        }
        this.setDocumentState(-1, false);
        AppLog.rootLog.debug(labels[218]);
    }

    protected boolean confirmLogin(String expected) {
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        while (!this.settings.isTranslation()) {
            if (!Dialogs.confirmYesNo(this.getFrame(), this.settings.getString(labels[157]), this.settings.getString(labels[44]))) {
                return false;
            }
            RegistrationDialog registrationDialog = new RegistrationDialog(this.getFrame());
            registrationDialog.setCodeEntryMode(true);
            registrationDialog.setVisible(true);
            this.settings.setTranslation(false);
            this.settings.setTranslationDebug(false);
            if (!this.settings.getLanguage().equals(expected)) continue;
            this.settings.setTranslation(true);
            this.settings.setTranslationDebug(true);
            if (hasSharedSettings) break;
        }
        return true;
    }

    @Override
    public void setVisibleState(boolean visible) {
        if (this.currentDocument != null) {
            this.currentDocument.saveState();
        }
        super.setVisibleState(visible);
    }

    @Override
    public void resetView() {
        super.resetView();
        this.fileItemMenu.setEnabled(true);
        this.fileMenuButton.setEnabled(true);
    }

    @Override
    public void printDocument() {
        if (!this.isReady()) {
            return;
        }
        ItemListPanel itemListPanel = this.currentDocument.getModel().getItemList();
        if (itemListPanel == null) {
            return;
        }
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        this.statusBar.setStatus(labels[219]);
        PrintDialog printDialog = new PrintDialog(this, 1, printerJob, labels[55]);
        this.statusBar.setStatus(labels[125]);
        printDialog.setVisible(true);
        if (printDialog.isCancelled()) {
            return;
        }
        if (this.settings.getMode() != 3) {
            this.setLocked(true);
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.recenter();
            this.progressDialog.setMessage(labels[24]);
            this.progressDialog.setClosable(false);
            this.progressButton = this.progressDialog.getOkButton();
            this.progressButton.addActionListener(this);
            this.progressDialog.setVisible(true);
        }
        this.printJob = new LoanListPrinter(printerJob, itemListPanel);
        if (this.settings.getMode() != 3) {
            this.printJob.setProgressListener(this);
        }
        this.printJob.start();
    }

    public void printAllPages() {
        if (!this.isReady()) {
            return;
        }
        ItemListPanel itemListPanel = this.currentDocument.getModel().getItemList();
        if (itemListPanel == null) {
            return;
        }
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        this.statusBar.setStatus(labels[219]);
        PrintDialog printDialog = new PrintDialog(this, 3, printerJob, labels[84]);
        this.statusBar.setStatus(labels[125]);
        printDialog.setVisible(true);
        if (printDialog.isCancelled()) {
            return;
        }
        if (this.settings.getMode() != 3) {
            this.setLocked(true);
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.recenter();
            this.progressDialog.setMessage(labels[24]);
            this.progressDialog.setClosable(false);
            this.progressButton = this.progressDialog.getOkButton();
            this.progressButton.addActionListener(this);
            this.progressDialog.setVisible(true);
        }
        this.printJob = new LoanSlipPrinter(printerJob, itemListPanel);
        if (this.settings.getMode() != 3) {
            this.printJob.setProgressListener(this);
        }
        this.printJob.start();
    }

    public void showDocumentInfo() {
        if (!this.isReady()) {
            return;
        }
        DocumentInfoDialog documentInfoDialog = new DocumentInfoDialog(this);
        documentInfoDialog.run();
    }

    public void printWithOptions() {
        if (!this.isReady()) {
            return;
        }
        ItemListPanel itemListPanel = this.currentDocument.getModel().getItemList();
        if (itemListPanel == null) {
            return;
        }
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        this.statusBar.setStatus(labels[53]);
        PrintSetupDialog printSetupDialog = new PrintSetupDialog(this, printerJob, labels[54]);
        this.statusBar.setStatus(labels[133]);
        printSetupDialog.setVisible(true);
        if (printSetupDialog.isCancelled()) {
            return;
        }
        this.progressDialog = null;
        if (this.settings.getMode() != 3) {
            this.setLocked(true);
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.recenter();
            this.progressDialog.setMessage(labels[14]);
            this.progressDialog.setClosable(false);
            this.progressButton = this.progressDialog.getOkButton();
            this.progressButton.addActionListener(this);
            this.progressDialog.setVisible(true);
        }
        this.printJob = new BarcodeLabelPrinter2(printerJob, itemListPanel);
        if (this.settings.getMode() != 3) {
            this.printJob.setProgressListener(this);
        }
        this.printJob.start();
    }

    public void printFitWidth() {
        if (!this.isReady()) {
            return;
        }
        ItemListPanel itemListPanel = this.currentDocument.getModel().getItemList();
        if (itemListPanel == null) {
            return;
        }
        try {
            itemListPanel.getTable().print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(this.settings.getString(labels[25])), null);
        }
        catch (PrinterException printerException) {
            AppLog.rootLog.debug(printerException, printerException);
        }
    }

    @Override
    public void setBusy(boolean busy) {
    }

    public void toggleMode() {
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        modeSwitch: {
            if (this.viewMode == 1) {
                this.viewMode = 2;
                this.toolBar.styleLabel(this.titleLabel, labels[83], labels[59]);
                this.toolBar.styleButton(this.primaryAction, labels[171], labels[167], labels[62]);
                this.primaryAction.setActionCommand(labels[43]);
                this.editUndoItem.setIcon(this.settings.getIcon(labels[189]));
                this.editUndoItem.setDisabledIcon(this.settings.getIcon(labels[150]));
                this.editUndoItem.setText(this.settings.getString(labels[122]));
                this.editUndoItem.setActionCommand(labels[43]);
                this.secondaryAction.setEnabled(false);
                if (!hasSharedSettings) break modeSwitch;
            }
            this.viewMode = 1;
            this.toolBar.styleLabel(this.titleLabel, labels[67], labels[71]);
            this.toolBar.styleButton(this.primaryAction, labels[76], labels[8], labels[77]);
            this.primaryAction.setActionCommand(labels[89]);
            this.editUndoItem.setIcon(this.settings.getIcon(labels[134]));
            this.editUndoItem.setDisabledIcon(this.settings.getIcon(labels[22]));
            this.editUndoItem.setText(this.settings.getString(labels[152]));
            this.editUndoItem.setActionCommand(labels[89]);
            if (this.currentDocument != null && this.currentDocument.getModel().getMode() == 1) {
                if (this.getDocumentState().getStatus() == 2) {
                    this.secondaryAction.setEnabled(false);
                    if (!hasSharedSettings) break modeSwitch;
                }
                this.secondaryAction.setEnabled(true);
                if (hasSharedSettings) {
                    this.secondaryAction.setEnabled(false);
                }
            } else {
                this.secondaryAction.setEnabled(false);
            }
        }
        if (this.currentDocument == null) return;
        if (this.currentDocument.getModel().getMode() > 0) {
            this.currentDocument.activate();
        }
        this.currentDocument.requestFocus();
    }

    public void reloadPage() {
        if (!this.isReady()) {
            return;
        }
        this.currentDocument.getModel().reloadCurrent();
    }

    public void resetSearch() {
        if (!this.isReady()) {
            return;
        }
        this.documentController.setMode(0);
        this.documentController.setFieldText("");
        this.documentController.refreshAll();
    }

    public void clearFilter() {
        this.currentDocument.getModel().setFilter(null);
        this.currentDocument.getModel().refreshFilter();
    }

    public void closeEntry() {
        this.currentDocument.getModel().getItemList().deleteSelected();
    }

    /** @return the window's borrower list, or null while no borrower panel is built */
    public ItemListPanel getItemList() {
        return this.borrowerPanel == null ? null : this.borrowerPanel.getBookList();
    }

    /** Opens the database in a folder and puts its path first in the recent-files list of the File menu. */
    @Override
    public boolean openPath(String path, boolean ask, DialogListener listener) {
        if (!super.openPath(path, ask, listener)) {
            return false;
        }
        // each entry moves down one place; the old entry of the same path, or an empty one, ends the move
        String entry = path;
        for (int index = 0; entry != null && index < this.settings.getInt(labels[109]); ++index) {
            String previous = this.settings.getString(labels[81] + index + labels[140], null);
            this.settings.setString(labels[81] + index + labels[140], entry);
            this.settings.setString(labels[216] + index + labels[85], entry);
            entry = StringUtil.isBlank(previous) || previous.equals(path) ? null : previous;
        }
        this.updateMenus(this.getDocumentState().getStatus());
        return true;
    }

    @Override
    protected void onLoaded(boolean loaded) {
    }

    @Override
    public CancellableTask createHelpContext() {
        return null;
    }

    @Override
    public ScriptBatchLoader createEditor(ProgressListener progressListener, Component component) {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Component source = (Component)actionEvent.getSource();
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        if (actionEvent.getActionCommand().equals(labels[6]) || actionEvent.getActionCommand().equals(CMD_OPEN)) {
            if (!this.isReady()) return;
            int openMode = this.settings.getInt(labels[110], 0);
            switch (openMode) {
                case 0: {
                    if (!this.confirmClose()) return;
                    this.openDocument(true, null);
                    return;
                }
                case 1: {
                    OptionsDialog optionsDialog = new OptionsDialog(this.getFrame(), true);
                    optionsDialog.setVisible(true);
                    if (optionsDialog.getSelectedOption() < 0) {
                        return;
                    }
                    switch (optionsDialog.getSelectedOption()) {
                        case 0: {
                            if (!this.confirmClose()) return;
                            this.openDocument(true, null);
                            return;
                        }
                        case 1: {
                            if (!this.canOpenAlternate()) return;
                            this.openAlternate(true, null);
                            return;
                        }
                        case 2: {
                            String path = this.getChosenPath();
                            if (StringUtil.isBlank(path)) return;
                            this.openPath(path, true, null);
                            return;
                        }
                    }
                    return;
                }
            }
            return;
        }
        int recentIndex = this.recentFilesMenu.getPopupMenu().getComponentIndex(source);
        if (recentIndex >= 0) {
            // a recent-files item: opens the database kept at its place in the list
            this.openPath(this.settings.getString(labels[81] + recentIndex + labels[140], null), true, null);
            return;
        }
        if (actionEvent.getActionCommand().equals(labels[66]) || actionEvent.getActionCommand().equals(CMD_IMPORT)) {
            this.setLocked(true);
            if (!this.isReady()) {
                this.setLocked(false);
                return;
            }
            DatabaseWizard importDialog = new DatabaseWizard(this);
            importDialog.setVisible(true);
            importDialog.dispose();
            this.setLocked(false);
            return;
        }
        if (source == this.editBrowseItem || actionEvent.getActionCommand().equals(labels[195])) {
            this.setLocked(true);
            if (!this.isReady()) {
                this.setLocked(false);
                return;
            }
            new CleanupDialog(this).run();
            return;
        }
        if (source == this.toolsLogItem || actionEvent.getActionCommand().equals(labels[148])) {
            SystemInfoDialog systemInfoDialog = new SystemInfoDialog(this, settings);
            systemInfoDialog.setVisible(true);
            if (!hasSharedSettings) return;
        }
        if (source == this.fileNewItem || actionEvent.getActionCommand().equals(labels[205])) {
            this.printDocument();
            if (!hasSharedSettings) return;
        }
        if (source == this.fileOpenItem || actionEvent.getActionCommand().equals(labels[68])) {
            this.printAllPages();
            if (!hasSharedSettings) return;
        }
        if (source == this.fileCloseItem || actionEvent.getActionCommand().equals(labels[119])) {
            this.showDocumentInfo();
            if (!hasSharedSettings) return;
        }
        if (source == this.fileSaveItem || actionEvent.getActionCommand().equals(labels[159])) {
            this.printWithOptions();
            if (!hasSharedSettings) return;
        }
        if (source == this.filePrintItem || actionEvent.getActionCommand().equals(labels[105])) {
            this.printFitWidth();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[114])) {
            this.showHelp();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[162])) {
            this.currentDocument.getModel().resetModel();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[87])) {
            this.setLocked(true);
            this.applySetting(labels[169], true);
            if (this.currentDocument != null) {
                this.currentDocument.reload(true);
            }
            this.setLocked(false);
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[89])) {
            this.currentDocument.nextPage();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[43])) {
            this.currentDocument.previousPage();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[129])) {
            this.currentDocument.zoomIn();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[141])) {
            this.currentDocument.zoomOut();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[220])) {
            this.currentDocument.rotate();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[48])) {
            this.toggleMode();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[99])) {
            int selectedIndex = this.pageCombo.getSelectedIndex();
            if (selectedIndex <= 0) {
                return;
            }
            if (selectedIndex == 1 && this.viewMode == 1) {
                this.pageCombo.setSelectedIndex(0);
                return;
            }
            if (selectedIndex == 2 && this.viewMode == 2) {
                this.pageCombo.setSelectedIndex(0);
                return;
            }
            this.toggleMode();
            this.pageCombo.setSelectedIndex(0);
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[61])) {
            this.clearFilter();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[178])) {
            this.closeEntry();
            if (!hasSharedSettings) return;
        }
        if (source == this.editExitItem || actionEvent.getActionCommand().equals(labels[31])) {
            this.renameDocument();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[64])) {
            this.documentController.selectDefault();
            this.documentController.showEditor();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[73])) {
            this.resetSearch();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[74])) {
            this.searchForm.setValue("");
            this.searchForm.refresh();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[116])) {
            this.showAbout();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[52])) {
            this.reloadPage();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[139])) {
            this.reloadPage();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[32])) {
            this.currentDocument.getModel().getItemList().openSelected();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[149])) {
            this.documentController.refreshAll();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[75])) {
            ActionRequest actionRequest = new ActionRequest(source);
            actionRequest.setCommand(labels[37]);
            this.postAction(actionRequest);
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[136])) {
            this.currentDocument.getHost().loadDefaults();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[170])) {
            ActionRequest actionRequest = new ActionRequest(source);
            actionRequest.setCommand(labels[36]);
            this.postAction(actionRequest);
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[130])) {
            this.currentDocument.fitWidth();
            if (!hasSharedSettings) return;
        }
        if (actionEvent.getActionCommand().equals(labels[142])) {
            this.currentDocument.fitPage();
            if (!hasSharedSettings) return;
        }
        super.actionPerformed(actionEvent);
    }

    @Override
    public void menuSelected(MenuEvent menuEvent) {
        super.menuSelected(menuEvent);
        boolean hasSharedSettings = com.cynedor.ui2.AppContext.getSettingsArray() != null;
        if (menuEvent.getSource() == this.fileMenu) {
            this.fileNewItem.setEnabled(false);
            this.fileOpenItem.setEnabled(false);
            this.fileSaveItem.setEnabled(false);
            this.filePrintItem.setEnabled(false);
            if (!this.getContentPane().isAncestorOf(this.currentDocument)) {
                return;
            }
            if (!this.currentDocument.getModel().isNotEmpty()) {
                return;
            }
            this.fileNewItem.setEnabled(true);
            this.fileOpenItem.setEnabled(true);
            this.fileSaveItem.setEnabled(true);
            this.filePrintItem.setEnabled(true);
            if (!hasSharedSettings) return;
        }
        if (menuEvent.getSource() == this.editMenu) {
            this.selectAllItem.setEnabled(false);
            this.editDuplicateItem.setEnabled(false);
            this.editPasteItem.setEnabled(false);
            if (!this.getContentPane().isAncestorOf(this.currentDocument)) {
                return;
            }
            if (this.currentDocument.getModel().isNotEmpty()) {
                this.selectAllItem.setEnabled(true);
            }
            if (this.currentDocument.getModel().canCopy()) {
                this.editDuplicateItem.setEnabled(true);
            }
            if (this.currentDocument.getItemCount() != 0) {
                this.editPasteItem.setEnabled(true);
            }
            this.editModeItem.setSelected(this.viewMode == 1);
            this.editUndoItem.setEnabled(this.primaryAction.isEnabled());
            this.editRedoItem.setEnabled(this.secondaryAction.isEnabled());
            this.editCopyItem.setEnabled(this.tertiaryAction.isEnabled());
            if (!hasSharedSettings) return;
        }
        if (menuEvent.getSource() != this.toolsMenu) return;
        this.toolsFindItem.setEnabled(false);
        this.toolsFindNextItem.setEnabled(false);
        this.toolsReplaceItem.setEnabled(false);
        if (!this.getContentPane().isAncestorOf(this.currentDocument)) {
            return;
        }
        if (this.currentDocument.getModel().isNotEmpty()) {
            this.toolsFindItem.setEnabled(true);
            this.toolsReplaceItem.setEnabled(true);
        }
        if (this.currentDocument.getModel().canCopy()) {
            this.toolsFindNextItem.setEnabled(true);
        }
        this.toolsOptionsItem.setEnabled(false);
        this.toolsSettingsItem.setEnabled(false);
        this.toolsPluginsItem.setEnabled(false);
        SearchHost searchHost = this.currentDocument.getHost();
        if (searchHost == null) return;
        if (searchHost.isContentValid()) {
            this.toolsOptionsItem.setEnabled(true);
            this.toolsPluginsItem.setEnabled(true);
        }
        if (!searchHost.isSearchable()) return;
        this.toolsSettingsItem.setEnabled(true);
    }

    static StatusBar getHost(MainFrame mainFrame) {
        return mainFrame.statusBar;
    }

    static StatusBar getOwnerFrame(MainFrame mainFrame) {
        return mainFrame.statusBar;
    }

    static {
        // Decodes the packed label table: two segments of length-prefixed chunks, each XORed with its own key.
        String[] decoded = new String[221];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000e';
        int index = -1;
        int key = 122;
        boolean lastSegment = false;
        while (true) {
            char[] chars = packed.substring(++index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                char mask;
                switch (position % 7) {
                    case 0: {
                        mask = '\u001f';
                        break;
                    }
                    case 1: {
                        mask = '*';
                        break;
                    }
                    case 2: {
                        mask = '\t';
                        break;
                    }
                    case 3: {
                        mask = '^';
                        break;
                    }
                    case 4: {
                        mask = 'p';
                        break;
                    }
                    case 5: {
                        mask = 'q';
                        break;
                    }
                    default: {
                        mask = '_';
                    }
                }
                chars[position] = (char)(chars[position] ^ (key ^ mask));
                ++position;
            } while (position < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastSegment) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0012';
            index = -1;
            key = 3;
            lastSegment = true;
        }
        labels = decoded;
    }
}
