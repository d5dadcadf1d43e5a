/*
 * Builds the main settings window. It extends the base frame's menus with file, edit and tools
 * items, replaces the base content with a seven-tab JTabbedPane of settings pages plus a
 * two-button panel, and sends menu and button commands through actionPerformed. stateChanged
 * guards tab switching: it validates and saves the page being left, then loads the next one, and
 * selectedTab holds the index of the page whose settings are loaded. Labels, setting keys and
 * command strings come from the strings table, which the static initializer fills before any
 * instance exists.
 */
package com.cynedor.app.lifecycle;

import com.cynedor.ui2.ProcessDialog;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.albums.ui.DbSession;
import com.cynedor.chapter.BookDatabase;
import com.cynedor.episode.SqlHelper;
import com.cynedor.help.HelpManager;
import com.cynedor.lookup.ServerLookup;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.SettingsPage;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;

public class MainFrame extends com.cynedor.ui.MainFrame
    implements ActionListener, ChangeListener {

    /**
     * Key that selects the first of the three page/database groups. The static initializer assigns
     * it from the strings table, so it is set before the constructor passes it to the tab pages.
     */
    public static String primaryTabKey;

    public static String secondaryTabKey;

    public static String tertiaryTabKey;

    protected JMenuItem renameItem;

    protected JMenuItem undoItem2;

    protected ActionButton applyButton;

    protected ActionButton cancelButton;

    protected JMenu toolsMenu;

    protected JMenuItem printItem2;

    protected JMenuItem exportItem;

    protected JMenuItem importItem;

    protected JMenuItem indexItem;

    protected JMenuItem updateItem;

    protected JMenu editMenu2;

    protected JMenuItem copyItem2;

    protected JMenuItem pasteItem2;

    protected JMenuItem moveItem;

    protected JTabbedPane tabs;

    /**
     * Index of the tab whose settings are loaded; -1 means no page has been loaded yet. While it
     * is -1, checkCurrentTab returns false and validateCurrentTab does nothing.
     */
    private int selectedTab = -1;

    protected JPanel buttonPanel;

    /**
     * Table filled once by the static initializer. All other code reads it only by fixed index, so
     * the table must hold at least 124 entries.
     */
    private static final String[] strings;

    public MainFrame(final String[] args) {
        super();
        // The title is a settings lookup followed by two literal suffixes.
        setTitle(settings.getString(strings[35])+strings[23]+strings[111]);
        ErrorDialog.setAppName(settings.getString(strings[44])+strings[73]+strings[58]);
        this.saveItem = createMenuItemWithCommand(strings[68],strings[115],this);
        this.saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK,true));
        saveItem.setMnemonic(KeyEvent.VK_L);
        this.fileMenu.add(saveItem);
        // The marker is read once here. The constructor consults it again below to choose the
        // window size and whether to return early.
        String test = AppUtils.getMarker();
        this.exitItem = createMenuItemWithCommand(strings[83],strings[106],this);
        this.exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK,true));
        this.exitItem.setMnemonic(KeyEvent.VK_S);
        this.fileMenu.add(exitItem);
        fileMenu.addSeparator();
        this.renameItem = createMenuItemWithCommand(strings[48],strings[86],this);
        this.renameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.CTRL_MASK,true));
        this.renameItem.setMnemonic(KeyEvent.VK_R);
        this.fileMenu.add(renameItem);
        this.undoItem2 = createMenuItemWithCommand(strings[74],strings[69],this);
        this.undoItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,InputEvent.CTRL_MASK,true));
        this.undoItem2.setMnemonic(KeyEvent.VK_U);
        this.fileMenu.add(undoItem2);
        fileMenu.addSeparator();
        // closeItem gets no action command, so actionPerformed recognises it by comparing the
        // event source rather than the command string.
        this.closeItem = createMenuItem(strings[85],this);
        this.closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,InputEvent.CTRL_MASK,true));
        closeItem.setMnemonic(KeyEvent.VK_X) ;
        this.fileMenu.add(closeItem);
        this.editMenu2 = new JMenu(settings.getString(strings[103]));
        this.editMenu2.setMnemonic(KeyEvent.VK_D);
        this.editMenu2.addMenuListener(this);
        this.copyItem2 = createMenuItemWithCommand(strings[59],strings[33],this);
        this.copyItem2.setMnemonic(KeyEvent.VK_B);
        this.editMenu2.add(copyItem2);
        this.pasteItem2 = createMenuItemWithCommand(strings[7],strings[117],this);
        this.pasteItem2.setMnemonic(KeyEvent.VK_M);
        this.editMenu2.add(pasteItem2);
        this.moveItem = createMenuItemWithCommand(strings[78],strings[60],this);
        this.moveItem.setMnemonic(KeyEvent.VK_V);
        this.editMenu2.add(moveItem);
        menuBar.add(editMenu2);
        this.toolsMenu = new JMenu(settings.getString(strings[87]));
        this.toolsMenu.setMnemonic(KeyEvent.VK_S);
        this.printItem2 = createMenuItemWithCommand(strings[57],strings[50],this);
        this.printItem2.setMnemonic(KeyEvent.VK_T);
        this.toolsMenu.add(printItem2);
        this.exportItem = createMenuItemWithCommand(strings[114],strings[43],this);
        this.exportItem.setMnemonic(KeyEvent.VK_S);
        this.toolsMenu.add(exportItem);
        this.importItem = createMenuItemWithCommand(strings[0],strings[92],this);
        this.importItem.setMnemonic(KeyEvent.VK_P);
        this.toolsMenu.add(importItem);
        this.indexItem = createMenuItemWithCommand(strings[66],strings[112],this);
        this.indexItem.setMnemonic(KeyEvent.VK_I);
        this.toolsMenu.add(indexItem);
        this.updateItem = createMenuItemWithCommand(strings[107],strings[88],this);
        this.updateItem.setMnemonic(KeyEvent.VK_U);
        this.toolsMenu.add(updateItem);
        // The extra tools menu is added to the bar only in mode 1. Its items are still created in
        // every mode.
        if (settings.getMode()==1) {
            menuBar.add(toolsMenu);
        }
        // The two item removals must come before remove(8). Each removal shifts later items up, so
        // index 8 refers to the position after both items are gone.
        toolMenu.remove(this.resetItem);
        toolMenu.remove(this.zoomItem);
        toolMenu.remove(8);
        menuBar.add(toolMenu);
        getRootPane().setJMenuBar(menuBar);

        // The base frame's mainBox is taken out so that the tabs and button panel below replace
        // it.
        getContentPane().remove(mainBox);
        // Settings are loaded before any page is built. Adding the first tab makes JTabbedPane
        // select index 0 and fire stateChanged, which calls loadSettings on that page during
        // construction.
        SettingsManager.load();
        this.tabs = new JTabbedPane();
        this.tabs.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
        tabs.addChangeListener(this);
        // Each tab component is cast to SettingsPage in checkCurrentTab, validateCurrentTab and
        // stateChanged. Any tab added here must therefore be a SettingsPage, or those casts throw
        // ClassCastException.
        tabs.addTab(settings.getString(strings[34]),new ApplicationPage(this,primaryTabKey));
        tabs.addTab(settings.getString(strings[95]),new LicensePage(this,primaryTabKey));
        tabs.addTab(settings.getString(strings[1]),new LicensePage(this,secondaryTabKey));
        tabs.addTab(settings.getString(strings[27]),new LicensePage(this,tertiaryTabKey));
        // The last three tabs pair each tab key with the lookup services of its own database
        // class, in the same order that createTabContent uses.
        tabs.addTab(settings.getString(strings[94]),new EntryEditDialog(this,BookDatabase.getLookupServices(),primaryTabKey));
        tabs.addTab(settings.getString(strings[13]),new EntryEditDialog(this,DbSession.getLookupServices(),secondaryTabKey));
        tabs.addTab(settings.getString(strings[24]),new EntryEditDialog(this,SqlHelper.getLookupServices(),tertiaryTabKey));
        getContentPane().add(tabs,strings[3]);
        this.buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
        // The command set on this button selects the save branch of actionPerformed.
        this.applyButton = new ActionButton(strings[4]);
        applyButton.setActionCommand(strings[123]);
        applyButton.addActionListener(this);
        buttonPanel.add(applyButton);
        this.cancelButton = new ActionButton(strings[120]);
        // This button's command selects the branch that checks the current tab and then runs
        // resetData.
        cancelButton.setActionCommand(strings[93]);
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel,strings[118]);
        mainPanel.setStatus(strings[98]);
        // Size selection: mode 2 with a non-null marker gives 700x750 and returns early. Mode 2
        // with a null marker falls through to the else branch and gets 500x600. Mode 3 gives
        // 550x650, or 500x600 when the marker is null. Every other mode gives 500x600.
        // restoreBounds runs afterwards, so saved bounds can override any of these sizes.
        if (settings.getMode() == 2) {
            setSize(700,750);
            if (!(null==test)) {
                this.restoreBounds(strings[2]);
                this.setVisible(true);
                return;
            }
        }
        if (settings.getMode() == 3) {
            setSize(550,650);
            if (null==test) setSize(500,600);
        } else {
            setSize(500,600);
        }
        this.restoreBounds(strings[2]);
        this.setVisible(true);
    }

    /** @return the setting of the control port that this window sends its commands to */
    static String getControlPortKey() {
        return strings[70];
    }

    /** @return the control port; until the Application tab is saved, the one the server reads */
    private String controlPort() {
        // Example: if neither the window's own port setting nor the server's port setting exists,
        // the default port number is returned as decimal text. Each call re-reads the settings, so
        // a port saved in between takes effect on the next query.
        return "" + settings.getInt(strings[70], settings.getInt(RemoteControlThread.getPortKey(), ApplicationPage.DEFAULT_CONTROL_PORT));
    }

    /**
     * Only validates the page and does not save it. On failure it reselects the page, so the user
     * stays on the tab that holds the bad input.
     */
    public boolean checkCurrentTab() {
        if (selectedTab == -1) return false;
        SettingsPage page = (SettingsPage) tabs.getComponentAt(selectedTab);
        if (!page.validateInput()) {
            // invalid so reselect tab
            tabs.setSelectedComponent(page);
            return false;
        }
        return true;
    }

    /**
     * Saves the current page. The result of a failed save is not returned; the only effect is that
     * the page is reselected.
     */
    public void validateCurrentTab() {
        if (selectedTab == -1) return;
        SettingsPage page = (SettingsPage) tabs.getComponentAt(selectedTab);
        if (!page.save()) {
            // invalid so reselect tab
            tabs.setSelectedComponent(page);
            return;
        }
    }

    public void resetData() {
        // First step checks the server's state. A blank reply returns silently with no dialog, and
        // any reply other than the two accepted values shows an error.
        String query = ServerLookup.query(strings[19], controlPort(),
                strings[20], true);
        if (StringUtil.isBlank(query)) return;
        if (!(query.equals(strings[28]) || query.equals(strings[45]))) {
            Dialogs.reportError(this,null,settings.getString(strings[63]),settings.getString(strings[39]));
            return;
        }
        // Second step sends the action itself. Only the exact success reply shows the information
        // dialog; a blank or different reply falls through to the error at the end.
        query = ServerLookup.query(strings[19],controlPort(),strings[109]);
        if (! StringUtil.isBlank(query)) {
            if (query.equals(strings[28])) {
                Dialogs.showInformation(this,null,settings.getString(strings[104]),settings.getString(strings[91]));
                return;
            }
        }
        Dialogs.reportError(this,null,settings.getString(strings[40]),settings.getString(strings[39]));
    }

    public void purgeData() {
        // Unlike the other queries, this one's second argument comes from a plain string setting
        // rather than controlPort(). A blank reply again returns silently.
        String query = ServerLookup.query(strings[5], settings.getString(strings[65]),
                strings[64]);
        if (StringUtil.isBlank(query)) return;
        if (!query.equals(strings[14])) {
            Dialogs.reportError(this,null,settings.getString(strings[113]),settings.getString(strings[99]));
            return;
        }
        // The purge only counts as done when the control port then answers with the same success
        // value that resetData expects.
        query = ServerLookup.query(strings[19],controlPort(),strings[8]);
        // the control port's reply, as resetData reads it
        if (StringUtil.isBlank(query) || !query.equals(strings[28])) {
            Dialogs.reportError(this,null,settings.getString(strings[113]),settings.getString(strings[99]));
            return;
        }
        Dialogs.showInformation(this,null,settings.getString(strings[79]),settings.getString(strings[36]));
    }

    public void openPrimaryDialog() {
        // The dialog opens only when the server gives a non-blank reply that differs from the
        // excluded value. The secondary dialog checks against a different excluded value than the
        // primary and tertiary ones.
        String query = ServerLookup.query(strings[19], controlPort(),
                strings[20]);
        if (StringUtil.isBlank(query) || query.equals(strings[45])) return;
        ServerDialog dialog = new ServerDialog(this,controlPort(),primaryTabKey);
        dialog.setVisible(true);
        AppLog.rootLog.debug(strings[110]);
        // The dialog is disposed as soon as setVisible returns, so a new ServerDialog is built on
        // every call.
        dialog.dispose();
    }

    public void openSecondaryDialog() {
        String query = ServerLookup.query(strings[19],controlPort(),
                strings[20]);
        if (StringUtil.isBlank(query) || query.equals(strings[29])) return;
        ServerDialog dialog = new ServerDialog(this,controlPort(),secondaryTabKey);
        dialog.setVisible(true);
        AppLog.rootLog.debug(strings[100]);
        dialog.dispose();
    }

    public void openTertiaryDialog() {
        String query = ServerLookup.query(strings[19],controlPort(),
                strings[20]);
        if (StringUtil.isBlank(query) || query.equals(strings[45])) return;
        ServerDialog dialog = new ServerDialog(this,controlPort(),tertiaryTabKey);
        dialog.setVisible(true);
        AppLog.rootLog.debug(strings[110]);
        dialog.dispose();
    }

    public void showAbout() {
        (new ProcessDialog(this,strings[102],new String[]{strings[9],strings[16]},3)).setVisible(true);
    }

    public void showLicense() {
        (new ProcessDialog(this,strings[37],new String[]{strings[9],strings[12]})).setVisible(true);
    }

    public void showContact() {
        (new ProcessDialog(this,strings[46],new String[]{strings[61],strings[81]})).setVisible(true);
    }

    public void showChangelog() {
        (new ProcessDialog(this,strings[10],new String[]{strings[9],strings[71]})).setVisible(true);
    }

    public void showFaq() {
        (new ProcessDialog(this,strings[119],new String[]{strings[9],strings[31]})).setVisible(true);
    }

    /**
     * Chooses the database class from the tab key, using the same key order as the tabs. A key
     * that matches none of the three returns null, and a null key throws NullPointerException at
     * the first equals.
     */
    public ReaderDatabase createTabContent(final String key, String control) {
        if (key.equals(primaryTabKey)) {
            return new BookDatabase(strings[19],key,control);
        } else if (key.equals(secondaryTabKey)) {
            return new DbSession(strings[19],key,control);
        } else if (key.equals(tertiaryTabKey)) {
            return new SqlHelper(strings[19],key,control);
        }
        return null;
    }

    public JFrame getFrame() {
        return this;
    }

    @Override
    public void closeWindow() {
        // Any exception from removeAll is ignored so that super.closeWindow always runs.
        try {
            this.removeAll();
        } catch (Exception e) {}
        super.closeWindow();
    }

    // ActionListener Methods
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The source must be a Component, or this cast throws ClassCastException before any
        // command is checked.
        Component source = (Component) event.getSource();
        // When the marker is non-null, each matched branch returns after its work. When it is
        // null, a matched branch falls through and the later command comparisons still run.
        String test = AppUtils.getMarker();
        String cmd = event.getActionCommand();
        if (source==this.closeItem) {
            closeWindow();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[47])) {
            mainPanel.setStatus(strings[121]);
            SettingsManager.load();
            mainPanel.setStatus(strings[116]);
            if (null!=test) {
                return;
            }
        }
        // Order matters for this branch: validate the page, save it into the settings, store the
        // window bounds, then write all settings through SettingsManager.save. A page that fails
        // validation stops the branch before anything is written.
        if (cmd.equals(strings[123])) {
            if (!checkCurrentTab()) {
                return;
            }
            validateCurrentTab();
            // save settings
            mainPanel.setStatus(strings[84]);
            this.saveBounds(strings[67],true);
            SettingsManager.save();
            mainPanel.setStatus(strings[116]);
            if (null!=test) {
                return;
            }
        }
        // The page must pass validation before resetData talks to the server; otherwise nothing is
        // sent.
        if (cmd.equals(strings[93])) {
            if (!checkCurrentTab()) {
                return;
            }
            mainPanel.setStatus(strings[122]);
            resetData();
            mainPanel.setStatus(strings[116]);
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[105])) {
            // purge Data
            purgeData();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[77])) {
            // primary group dialog
            openPrimaryDialog();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[38])) {
            openSecondaryDialog();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[15])) {
            openTertiaryDialog();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[89])) {
            showAbout();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[21])) {
            showLicense();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[52])) {
            showContact();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[41])) {
            showChangelog();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[62])) {
            showFaq();
            if (null!=test) {
                return;
            }
        }
        if (cmd.equals(strings[90])) {
            HelpManager.launchTopic(this,strings[75]);
            if (null!=test) {
                return;
            }
        }
        // From here on, the command is read again from the event; the value matches cmd.
        if (event.getActionCommand().equals(strings[54])) {
            HelpManager.launchHelpTask(this);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[30])) {
            HelpManager.launchHome(this);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[26])) {
            HelpManager.launchSettingsTask(this);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[76])) {
            HelpManager.openUrl(strings[55]);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[11])) {
            HelpManager.openUrl(strings[101]);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[22])) {
            HelpManager.openUrl(strings[72]);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[82])) {
            HelpManager.openUrl(strings[6]);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[53])) {
            HelpManager.openUrl(strings[17]);
            if (null!=test) {
                return;
            }
        }
        if (event.getActionCommand().equals(strings[108])) {
            // A successful browser launch always returns here, whatever the marker is. On an
            // exception the stack trace is printed, and the method returns only when the marker is
            // non-null.
            try {
                BrowserLauncher.openLocation(settings.getString(strings[49]));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null!=test) {
                return;
            }
        }
        // This is the last branch and always returns, so no command falls beyond it.
        if (event.getActionCommand().equals(strings[96])) {
            HelpManager.launchReport(this,strings[58]);
            return;
        }
    }

    @Override
    public void menuSelected(final MenuEvent event) {
        String test = AppUtils.getMarker();
        super.menuSelected(event);
        // Each edit item is enabled only when its boolean setting is true (default false) and the
        // marker is non-null. In every other case the item ends up disabled.
        if (event.getSource()==editMenu2) {
            if (settings.getBoolean(strings[18],false)) {
                this.copyItem2.setEnabled(true);
                if (null==test) this.copyItem2.setEnabled(false);
            } else {
                this.copyItem2.setEnabled(false);
            }
            if (settings.getBoolean(strings[42],false)) {
                this.pasteItem2.setEnabled(true);
                if (null==test) this.pasteItem2.setEnabled(false);
            } else {
                this.pasteItem2.setEnabled(false);
            }
            if (settings.getBoolean(strings[25],false)) {
                this.moveItem.setEnabled(true);
                // With the setting true and the marker non-null, this early return keeps the item
                // enabled. Every other path reaches the line below, which disables it.
                if (null!=test) return;
            }
            this.moveItem.setEnabled(false);
        }
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        int curTab = tabs.getSelectedIndex();
        // Reselecting the old page after a failed validation fires this listener again. That call
        // sees curTab equal to selectedTab and stops here, so it does not loop.
        if (selectedTab == curTab) return;
        if (selectedTab != -1) {
            SettingsPage page = (SettingsPage) tabs.getComponentAt(selectedTab);
            // Leaving a page that fails validation cancels the switch. selectedTab keeps its old
            // value, so the page that was left stays the loaded one.
            if (!page.validateInput()) {
                tabs.setSelectedComponent(page);
                return;
            }
            // we're changing tabs save changes.
            page.save();
        }
        // Settings are loaded into the new page before selectedTab is updated. Later checks and
        // saves then work on the page the user actually sees.
        SettingsPage page = (SettingsPage) tabs.getComponentAt(curTab);
        page.loadSettings();
        selectedTab = curTab;
    }

    static {
        // decode the XOR-encoded string table, stored as two blocks of length-prefixed chunks
        String[] decoded = new String[124];
        // The table is built from two packed blocks. Each block is a run of chunks, where a
        // chunk's length sits in the single character just before it, except for the first chunk,
        // whose length is set in code.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\f';
        int pos = -1;
        int key = 96;
        boolean lastBlock = false;
        while (true) {
            // pos steps past the length character. The first pass begins at -1, so it starts
            // reading at 0.
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 116; break;
                    case 1: mask = 2; break;
                    case 2: mask = 5; break;
                    case 3: mask = 121; break;
                    case 4: mask = 126; break;
                    case 5: mask = 122; break;
                    default: mask = 90; break;
                }
                // Each character is XORed with the block key combined with a mask from a
                // seven-step cycle chosen by the character's position in the chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Strings are interned and stored in the order they are read, so a string's index is
            // its position across both blocks combined.
            decoded[count++] = new String(chars).intern();
            // If text remains after this chunk, the character at the new position gives the next
            // chunk's length.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // After the first block ends, the state is reset for the second block with its own
            // first-chunk length and key. The lastBlock flag makes the loop stop after this second
            // block.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            pos = -1;
            key = 82;
            lastBlock = true;
        }
        strings = decoded;
        // The tab keys are read only after strings is assigned, because they are entries of the
        // finished table.
        primaryTabKey = strings[80];
        secondaryTabKey = strings[97];
        tertiaryTabKey = strings[32];
    }

}
