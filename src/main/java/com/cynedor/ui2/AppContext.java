package com.cynedor.ui2;

import com.cynedor.action.ActionRequest;
import com.cynedor.albums.ui.DbSession;
import com.cynedor.chapter.BookDatabase;
import com.cynedor.common.GlassPaneListener;
import com.cynedor.episode.SqlHelper;
import com.cynedor.event.DialogEvent;
import com.cynedor.event.DialogListener;
import com.cynedor.lookup.ConnectionDialog;
import com.cynedor.print.BarcodeLabelPrinter;
import com.cynedor.print.BasePrintJob;
import com.cynedor.print.PagePrinter;
import com.cynedor.print.PrintDialog;
import com.cynedor.print.PrintOptionsDialog;
import com.cynedor.print.PrintSetupDialog;
import com.cynedor.print.TablePrinter;
import com.cynedor.state.StateHolder;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.AppToolBar;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ItemComboBox;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.ProgressDialog;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.SplashScreen;
import com.cynedor.ui.StatusBar;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.ShortcutQueue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The frame of a catalogue program (books, albums, videos, loans) and the
 * program's static state: the current window and its type, the open
 * database and the flags the other classes ask. It builds the menus, the
 * tool bar and the status bar, passes commands to the views registered with
 * it, and declares the hooks that each program window fills in.
 */
public abstract class AppContext extends MainWindow
        implements ActionListener, ItemListener, MenuListener, ProgressListener {

    /** Commands of the base menus. */
    public static final String CMD_NEW = "new";
    public static final String CMD_OPEN = "open";
    public static final String CMD_CLOSE = "close";
    public static final String CMD_IMPORT = "import";
    public static final String CMD_SAVE_AS = "saveAs";
    public static final String CMD_EXPORT = "export";
    public static final String CMD_PRINT_SETUP = "printSetup";
    public static final String CMD_PRINT = "print";
    /** Print the labels (from the label template) and the barcodes of the listed items. */
    public static final String CMD_PRINT_LABELS = "printLabels";
    public static final String CMD_PRINT_BARCODES = "printBarcodes";
    public static final String CMD_SUMMARY = "summary";
    public static final String CMD_BACKUP = "backup";
    /** Restore (SearchDialog) and the time-stamped copy (TabbedDialog), beside the backup. */
    public static final String CMD_RESTORE = "restore";
    public static final String CMD_SAVE_COPY = "saveCopy";
    public static final String CMD_EXIT = "exit";
    public static final String CMD_CUT = "cut";
    public static final String CMD_DELETE = "delete";
    public static final String CMD_FIND = "find";
    public static final String CMD_REPLACE = "replace";
    public static final String CMD_SELECT_ALL = "selectAll";
    public static final String CMD_PREFERENCES = "preferences";
    public static final String CMD_REFRESH = "refresh";
    public static final String CMD_SEARCH = "search";
    public static final String CMD_BROWSE = "browse";
    public static final String CMD_OPTIONS = "options";
    public static final String CMD_HELP = "help";
    public static final String CMD_ABOUT = "about";
    /** Shows the copies (loans) of the selected item. */
    public static final String CMD_LOANS = "loans";
    /** The commands CMD_LIST + N open the lookup list N (openDialog). */
    public static final String CMD_LIST = "list.";
    /** Looks the search form's text up on the web site of the settings (ScriptBatchLoader). */
    public static final String CMD_LOOKUP = "lookup";
    /** The wizards over a list of items: check codes (ImportWizard), look up titles (StatisticsDialog), change a field (MainWindow). */
    public static final String CMD_CODES = "codes";
    public static final String CMD_TITLES = "titles";
    public static final String CMD_UPDATE = "update";
    /** Sets the host and port of the database server (ConnectionDialog) and opens a catalogue served there. */
    public static final String CMD_SERVER = "server";

    /** Settings keys of the database paths. */
    private static final String KEY_DATABASE_PATH = "database.path";
    private static final String KEY_PREVIOUS_PATH = "database.previousPath";

    /** The program window now running. */
    private static AppContext current;
    /** The program type: 1 books (and loans), 2 albums, 3 videos. */
    private static int mode;
    /** The open database. */
    protected static ReaderDatabase database;
    /** The shared settings array (null unless set). */
    private static Settings[] settingsArray;
    /** True while a modal dialog of a task is up. */
    private static boolean dialogShowing;

    private final Vector glassPaneListeners = new Vector();
    /** The items of commands that the frame carries out itself: the views do not enable them. */
    private final Vector frameItems = new Vector();
    private DialogListener dialogListener;
    private final DocumentState state = new DocumentState();

    protected JMenuBar menuBar;
    protected JMenu fileMenu;
    protected JMenu fileItemMenu;
    protected JMenu recentFilesMenu;
    protected JMenu editMenu;
    protected JMenu viewMenu;
    protected JMenu toolsMenu;
    protected JMenu helpMenu;
    /** The menu of the lookup lists (createListMenu), or null. */
    protected JMenu listMenu;
    private int[] listIds = new int[0];
    protected JMenuItem saveAsItem;
    protected JMenuItem exportItem;
    protected JMenuItem printSetupItem;
    protected JMenuItem printItem;
    /** File > Summary; a window whose own command shows its summary gives the item that command. */
    protected JMenuItem summaryItem;
    protected JMenuItem editCutItem;
    protected JMenuItem editDeleteItem;
    protected JMenuItem editSearchItem;
    protected JMenuItem editReplaceItem;
    protected JMenuItem selectAllItem;
    protected JMenuItem editBrowseItem;
    protected JMenuItem editDuplicateItem;
    protected JMenuItem editAddItem;
    protected JMenuItem editExitItem;
    protected JMenuItem editOptionsItem;

    protected AppToolBar toolBar;
    protected ActionButton fileMenuButton;
    protected ActionButton refreshAction;
    protected ActionButton helpAction;
    protected ActionButton searchButton;
    protected ActionButton browseButton;
    protected ActionButton optionsButton;
    protected ActionButton helpButton;
    /** Text, a web address or a file pasted or dropped here is looked up on the lookup's site. */
    protected ClipboardButton clipboardButton;

    protected StatusBar statusBar;
    protected SplashScreen splashScreen;
    protected ProgressDialog progressDialog;
    protected ActionButton progressButton;
    protected BasePrintJob printJob;

    /** The search form of the program window. */
    protected SearchForm searchForm;
    /** The task that opens the database as the window starts; an ActionRunner starts it (startController). */
    protected CancellableTask controller;
    /** The window's list of values (ValueItems), shown at the end of the status line. */
    protected ItemComboBox itemCombo;
    /** The window that adds items, enabled while the database is writable. */
    protected StateHolder fileOpener;
    /** The import wizard while it is open. */
    protected java.awt.Window importWizard;

    /**
     * @param type  the program type (1 books and loans, 2 albums, 3 videos)
     * @param title the window title
     */
    public AppContext(int type, String title) {
        super(title);
        mode = type;
        current = this;
        splashScreen = new SplashScreen(this);
        splashScreen.setSplashVisible(true);
        statusBar = getMainPanel();
        // the title bar's close goes through closeWindow (exit), which may keep the window open
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        buildMenus();
        buildToolBar();
        // the window's shortcut, taken from any of the program's windows: F1 opens the help
        ShortcutQueue.getInstance().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), CMD_HELP);
        ShortcutQueue.getInstance().getActionMap().put(CMD_HELP, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });
    }

    /** Starts the window's opening task on the event thread, once the window is built. */
    protected void startController(CancellableTask task) {
        controller = task;
        javax.swing.SwingUtilities.invokeLater(new ActionRunner(this));
    }

    // ---------------------------------------------------------------- static state

    /** @return the program window now running */
    public static AppContext getCurrent() {
        return current;
    }

    /** @return the program type: 1 books and loans, 2 albums, 3 videos */
    public static int getMode() {
        return mode;
    }

    /** @return the open database, or null */
    public static ReaderDatabase getDatabase() {
        return database;
    }

    /** Makes a database the open one (null when it is closed). */
    public static void setDatabase(ReaderDatabase db) {
        database = db;
        AppContext frame = current;
        if (frame != null) {
            frame.state.setPath(db == null ? null : db.getPath());
            // the database's lock mode (0 writable, as PasswordSettingsPanel sets it) is the window's state
            frame.state.setMode(db == null ? 2 : db.getPageNumber());
        }
    }

    public static Settings[] getSettingsArray() {
        return settingsArray;
    }

    public static void setSettingsArray(Settings[] array) {
        settingsArray = array;
    }

    /** Marks that a modal dialog of a task is up; commands wait meanwhile. */
    public static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    // ---------------------------------------------------------------- frame state

    /** @return this frame, as the owner of dialogs */
    public AppContext getFrame() {
        return this;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public DocumentState getDocumentState() {
        return state;
    }

    /** @return true when a database is open */
    public boolean isReady() {
        return database != null;
    }

    /** Locks the frame against input while a long task runs. */
    public void setLocked(boolean locked) {
        menuBar.setEnabled(!locked);
        toolBar.setEnabled(!locked);
        Component glass = getGlassPane();
        glass.setCursor(Cursor.getPredefinedCursor(locked ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        glass.setVisible(locked);
    }

    // ---------------------------------------------------------------- views and commands

    /** Registers a view that enables and carries out the frame's commands. */
    public void addGlassPaneListener(GlassPaneListener listener) {
        if (!glassPaneListeners.contains(listener)) {
            glassPaneListeners.addElement(listener);
        }
    }

    public void removeGlassPaneListener(GlassPaneListener listener) {
        glassPaneListeners.removeElement(listener);
    }

    /**
     * Hands a request to the registered views until one handles it.
     * @return true if a view handled it
     */
    public boolean postAction(ActionRequest request) {
        Vector listeners = (Vector) glassPaneListeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            if (((GlassPaneListener) listeners.elementAt(i)).handleAction(request)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the registered views which commands of the edit and view menus are enabled. */
    public void updateActions() {
        updateItems(editMenu);
        updateItems(viewMenu);
    }

    private void updateItems(JMenu menu) {
        if (menu == null || glassPaneListeners.isEmpty()) {
            return;
        }
        MenuElement[] items = menu.getPopupMenu().getSubElements();
        for (int i = 0; i < items.length; i++) {
            if (!(items[i] instanceof JMenuItem) || items[i] instanceof JMenu) {
                continue;
            }
            JMenuItem item = (JMenuItem) items[i];
            if (frameItems.contains(item)) {
                continue;
            }
            ActionRequest request = new ActionRequest(item);
            request.setCommand(item.getActionCommand());
            for (int j = 0; j < glassPaneListeners.size(); j++) {
                if (((GlassPaneListener) glassPaneListeners.elementAt(j)).updateState(request)) {
                    break;
                }
            }
            item.setEnabled(request.isEnabled());
        }
    }

    /**
     * Installs the dialog that receives the frame's input, or removes it (null).
     * The listener that is replaced is told that listening stopped.
     */
    public void setDialogListener(DialogListener listener) {
        DialogListener old = dialogListener;
        dialogListener = listener;
        if (old != null && old != listener) {
            old.listeningStopped();
        }
        if (listener != null && listener != old) {
            listener.listeningStarted();
        }
    }

    /** Handles the commands of the base menus; the rest go to dispatchCommand. */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (progressButton != null && e.getSource() == progressButton) {
            // the progress dialog's button stops the print job
            if (printJob != null) {
                printJob.cancel();
            }
            return;
        }
        String command = e.getActionCommand();
        if (command == null || dialogShowing) {
            return;
        }
        if (e.getSource() == clipboardButton && ClipboardButton.isPaste(command)) {
            // an address is read as the page, other text is looked up on the site; mode 1 adds a record
            String text = clipboardButton.readClipboardText();
            ScriptBatchLoader loader = text == null || !isReady() ? null : createEditor(this, this);
            if (loader != null) {
                loader.startLoad(this, LinkAction.isAddress(text) ? text : loader.index.getUrl(text), 1);
            }
            return;
        }
        if (command.equals(CMD_EXIT)) {
            exit();
        } else if (command.equals(CMD_NEW)) {
            // create makes the catalogue in the chosen folder under the folder's name, the path chosen
            String path = database == null ? null : getChosenPath();
            if (path != null && confirmClose()) {
                useDatabase(database.create(new File(path).getParent(), database.getTableName()), path, null);
            }
        } else if (command.equals(CMD_OPEN)) {
            openPath(getChosenPath(), true, null);
        } else if (command.equals(CMD_CLOSE)) {
            closeAll();
        } else if (command.equals(CMD_SAVE_AS)) {
            saveDatabaseAs();
        } else if (command.equals(CMD_BACKUP) || command.equals(CMD_RESTORE) || command.equals(CMD_SAVE_COPY)) {
            // the backup wizard copies the database, the settings and the log to a folder, the restore
            // wizard puts such a copy back, the copy wizard saves a time-stamped archive of the catalogue
            if (isReady() && canClose()) {
                ControlledDialog wizard = command.equals(CMD_BACKUP) ? new ToolsDialog(this)
                        : command.equals(CMD_RESTORE) ? (ControlledDialog) new SearchDialog(this) : new TabbedDialog(this);
                wizard.setVisible(true);
                wizard.dispose();
            }
        } else if (command.equals(CMD_CODES) || command.equals(CMD_TITLES) || command.equals(CMD_UPDATE)) {
            if (isReady()) {
                FileListDialog wizard = command.equals(CMD_CODES) ? new ImportWizard(this)
                        : command.equals(CMD_TITLES) ? (FileListDialog) new StatisticsDialog(this) : new com.cynedor.ui2.MainWindow(this);
                wizard.setVisible(true);
                wizard.dispose();
            }
        } else if (command.equals(CMD_PRINT)) {
            if (supportsPrinting() && isReady()) {
                printDocument();
            }
        } else if (command.equals(CMD_PRINT_LABELS) || command.equals(CMD_PRINT_BARCODES)) {
            if (supportsPrinting() && isReady()) {
                printReport(command.equals(CMD_PRINT_LABELS) ? 3 : 2);
            }
        } else if (command.equals(CMD_PRINT_SETUP)) {
            if (supportsPrinting()) {
                showPrintSetup();
            }
        } else if (command.equals(CMD_SUMMARY)) {
            showSummary();
        } else if (command.equals(CMD_PREFERENCES)) {
            showPreferences(0);
        } else if (command.equals(CMD_OPTIONS)) {
            showOptionsDialog(false);
        } else if (command.equals(CMD_LOANS)) {
            showLoanDialog();
        } else if (command.startsWith(CMD_LIST) && isNumber(command.substring(CMD_LIST.length()))) {
            if (isReady()) {
                openDialog(Integer.parseInt(command.substring(CMD_LIST.length())));
            }
        } else if (command.equals(CMD_SERVER)) {
            // after OK, the catalogue that the user names on that host and port opens as the program's kind
            ConnectionDialog dialog = new ConnectionDialog(this, null, null);
            dialog.setVisible(true);
            String name = dialog.isHidden() ? promptForText() : null;
            if (name != null && name.length() > 0 && confirmClose()) {
                String host = dialog.getHost();
                String port = dialog.getPort();
                useDatabase(mode == 2 ? new DbSession(host, name, port) : mode == 3 ? new SqlHelper(host, name, port)
                        : new BookDatabase(host, name, port), name, null);
            }
        } else if (command.equals(CMD_HELP)) {
            showHelp();
        } else if (command.equals(CMD_LOOKUP)) {
            if (isReady() && searchForm != null) {
                new RetrieveTask(searchForm).start();
            }
        } else if (command.equals(CMD_ABOUT)) {
            showAbout();
        } else if (command.equals(CMD_REFRESH)) {
            reloadPage();
        } else if (command.equals(CMD_BROWSE)) {
            showBrowsePanel(false);
        } else if (frameItems.contains(e.getSource()) || command.equals(CMD_SEARCH)) {
            // the window's own commands go past the views, which claim every request while they show
            dispatchCommand(command);
        } else {
            ActionRequest request = new ActionRequest(e.getSource());
            request.setCommand(command);
            if (!postAction(request)) {
                dispatchCommand(command);
            }
        }
    }

    /**
     * Progress of the print job: the event's code is the page printed and its
     * index the end; when the code reaches the index the job is over.
     */
    @Override
    public void onProgress(final ResultEvent event) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (event.getCode() >= event.getIndex() || event.isCancelled()) {
                    endPrinting();
                } else if (progressDialog != null) {
                    progressDialog.setProgress(event.getCode());
                }
            }
        });
    }

    /** The print job failed: the dialog closes and the message is shown. */
    @Override
    public void fail(final ResultEvent event) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                endPrinting();
                Dialogs.reportError(AppContext.this, statusBar, event.getMessage(),
                        settings.getString("print.failed", "Print"));
            }
        });
    }

    @Override
    public Component getComponent() {
        return this;
    }

    private void endPrinting() {
        if (progressDialog != null) {
            progressDialog.close();
            progressDialog = null;
        }
        progressButton = null;
        printJob = null;
        setLocked(false);
    }

    /** A check box menu item sets the flag named by its command. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            if (item.getActionCommand() != null) {
                applySetting(item.getActionCommand(), item.isSelected());
            }
        }
    }

    /**
     * Ends the wait that the window began for a lookup-list dialog and
     * refreshes the commands, whose state may have changed.
     */
    public void openDialog(int id) {
        AppLog.rootLog.debug("dialog closed: " + id);
        setBusy(false);
        updateActions();
    }

    /** Shows the name and the record count of the open database. */
    public void showSummary() {
        if (database == null) {
            return;
        }
        String text = settings.getString("summary.database", "Database") + ": " + database.getDatabaseName()
                + "\n" + settings.getString("summary.records", "Records") + ": " + database.countRecords(database.getTableName());
        JOptionPane.showMessageDialog(this, text, settings.getString("summary.title", "Summary"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows the program name and version. */
    public void showAbout() {
        JOptionPane.showMessageDialog(this, getTitle() + " " + settings.getString("version", ""),
                settings.getString("about.title", "About"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** Closes the window if its panels can be closed, saving its bounds, and closes the database with a backup. */
    public void exit() {
        if (!canClose()) {
            return;
        }
        saveBounds(getClass().getName(), true);
        if (database != null) {
            database.disconnect(true);
        }
        super.closeWindow();
    }

    /** Closing by the title bar closes as File > Exit does: the database is closed, with its backup. */
    @Override
    public void closeWindow() {
        exit();
    }

    /** Restores the window's bounds and menu settings after the window is built. */
    public void loadPreferences() {
        restoreBounds(getClass().getName());
        setIconMenus(settings.getBoolean("iconMenus", false));
    }

    /** Applies the look and feel named in the settings. */
    public void applyLookAndFeel() {
        String name = settings.getString("lookAndFeel", UIManager.getSystemLookAndFeelClassName());
        try {
            UIManager.setLookAndFeel(name);
            javax.swing.SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    /** Shows the database name in the title. */
    public void refreshTitle() {
        String base = settings.getString("title", getClass().getSimpleName());
        setTitle(database == null ? base : base + " - " + database.getDatabaseName());
    }

    /**
     * Asks whether the panels may be closed before another database is opened.
     * @return true if they may
     */
    public boolean confirmClose() {
        return canClose();
    }

    /** Lets the user choose a database folder. @return the catalogue in it (the folder's name inside the folder), or null */
    public String getChosenPath() {
        JFileChooser chooser = new JFileChooser(Settings.getDataDirectory());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        return file == null ? null : new File(file, file.getName()).getAbsolutePath();
    }

    /** Sets a flag of the settings from a menu command and saves the settings. */
    public void applySetting(String key, boolean value) {
        settings.setBoolean(key, value);
        settings.save();
    }

    /**
     * Opens the database last used (or the one in the data folder).
     * @param ask      true to let the panels refuse to close first
     * @param listener told the outcome (see openPath), or null
     * @return true if a database was opened
     */
    public boolean openDocument(boolean ask, DialogListener listener) {
        String path = settings.getString(KEY_DATABASE_PATH, Settings.getDataDirectory());
        return openPath(path, ask, listener);
    }

    /**
     * Opens the database in a folder in place of the open one; the open
     * database makes the new one.
     * @param ask      true to let the panels refuse to close first
     * @param listener told the outcome, or null: listeningStopped when the
     *                 panels refused to close, else textReceived with status 0
     *                 (opened) or -1 (failed) and the path as data
     * @return true if it was opened
     */
    public boolean openPath(String path, boolean ask, DialogListener listener) {
        if (path != null && ask && !confirmClose()) {
            if (listener != null) {
                listener.listeningStopped();
            }
            return false;
        }
        ReaderDatabase opened = path == null || database == null ? null : database.forPath(path);
        return useDatabase(opened, path, listener);
    }

    /**
     * Makes a database just opened the open one, unless it could not connect
     * (then the open one stays), and tells the listener the outcome.
     * @param location the path or name it was opened from; a file path is kept for the next start
     */
    private boolean useDatabase(ReaderDatabase opened, String location, DialogListener listener) {
        boolean connected = opened != null && opened.getConnected();
        if (connected) {
            ReaderDatabase old = database;
            if (old != null && old != opened) {
                settings.setString(KEY_PREVIOUS_PATH, old.getPath());
                old.disconnect(false);
                // closing empties the shared lists: read the new database's again
                opened.onOpened();
            }
            setDatabase(opened);
            if (opened.getMode() == 1) {
                settings.setString(KEY_DATABASE_PATH, location);
            }
            refreshTitle();
            reloadDocument();
        }
        if (listener != null) {
            listener.textReceived(new DialogEvent(this, connected ? 0 : -1, location));
        }
        return connected;
    }

    /**
     * Asks for a catalogue as typed text: its location, or its name on the
     * server when the open catalogue is a server one.
     * @return the text, or null when the user cancelled
     */
    public String promptForText() {
        Object text = JOptionPane.showInputDialog(this,
                settings.getString("open.text", "Location or name of the catalogue:"),
                settings.getString("open.title", "Open a catalogue"), JOptionPane.QUESTION_MESSAGE,
                null, null, settings.getString(KEY_DATABASE_PATH, ""));
        return text == null ? null : text.toString().trim();
    }

    /**
     * Opens the catalogue given as typed text (see promptForText) in place of
     * the open one, in the open one's mode: a file location, or a name on the server.
     * @param ask      true to let the panels refuse to close first
     * @param listener told the outcome as by openPath, or null
     * @return true if it was opened
     */
    public boolean processText(String text, boolean ask, DialogListener listener) {
        if (text != null && ask && !confirmClose()) {
            if (listener != null) {
                listener.listeningStopped();
            }
            return false;
        }
        ReaderDatabase opened = text == null || database == null ? null
                : database.open(text, database.getMode() != 3, true);
        return useDatabase(opened, text, listener);
    }

    /**
     * Goes on without a catalogue: the browse panel shows and the user opens
     * one later from the File menu. The listener is told the choice is over.
     */
    public void runManual(DialogListener listener) {
        showBrowsePanel(false);
        statusBar.setStatus(settings.getString("open.none", "No catalogue is open."));
        if (listener != null) {
            listener.textReceived(new DialogEvent(this, 0, null));
        }
    }

    /**
     * The user closed the choice of a catalogue while none could be opened:
     * the window closes (if its panels let it) and the program ends.
     */
    public void handleCancel() {
        exit();
        if (!isDisplayable()) {
            System.exit(0);
        }
    }

    /**
     * File > Save as: the copy wizard writes the open database to a new file;
     * a database that the wizard hands back in its place becomes the open one.
     */
    public void saveDatabaseAs() {
        if (database == null || !canClose()) {
            return;
        }
        ReaderDatabase old = database;
        ReaderDatabase result = database.showBackupDialog();
        if (result != null && result != old) {
            old.disconnect(false);
            result.onOpened();
            setDatabase(result);
            refreshTitle();
            reloadDocument();
        }
    }

    /** @return true if there is a database opened before the current one to go back to */
    public boolean canOpenAlternate() {
        String previous = settings.getString(KEY_PREVIOUS_PATH, null);
        return previous != null && previous.length() > 0 && new File(previous).exists();
    }

    /** Goes back to the database opened before the current one; the listener as by openPath. */
    public boolean openAlternate(boolean ask, DialogListener listener) {
        String previous = canOpenAlternate() ? settings.getString(KEY_PREVIOUS_PATH, null) : null;
        return openPath(previous, ask, listener);
    }

    // ---------------------------------------------------------------- menus

    private void buildMenus() {
        menuBar = new JMenuBar();
        fileMenu = new JMenu(settings.getString("menu.file", "File"));
        fileMenu.addMenuListener(this);
        recentFilesMenu = new JMenu(settings.getString("menu.recent", "Recent"));
        fileItemMenu = new JMenu(settings.getString("menu.items", "Items"));
        saveAsItem = createMenuItemWithCommand("menu.saveAs", CMD_SAVE_AS, this);
        exportItem = createMenuItemWithCommand("menu.export", CMD_EXPORT, this);
        // the program windows take out the entries they do not use by position
        fileMenu.add(createMenuItemWithCommand("menu.new", CMD_NEW, this));
        fileMenu.add(createMenuItemWithCommand("menu.open", CMD_OPEN, this));
        fileMenu.add(recentFilesMenu);
        fileMenu.add(createMenuItemWithCommand("menu.close", CMD_CLOSE, this));
        fileMenu.addSeparator();
        // position 5, export, is one that the loan desk takes out; it keeps import
        fileMenu.add(exportItem);
        fileMenu.add(createMenuItemWithCommand("menu.import", CMD_IMPORT, this));
        fileMenu.add(fileItemMenu);
        // the catalogues' label and barcode prints; the loan desk fills the submenu with its own
        fileItemMenu.add(createMenuItemWithCommand("menu.printLabels", CMD_PRINT_LABELS, this));
        fileItemMenu.add(createMenuItemWithCommand("menu.printBarcodes", CMD_PRINT_BARCODES, this));
        fileMenu.add(saveAsItem);
        fileMenu.addSeparator();
        printSetupItem = createMenuItemWithCommand("menu.printSetup", CMD_PRINT_SETUP, this);
        printItem = createMenuItemWithCommand("menu.print", CMD_PRINT, this);
        fileMenu.add(printSetupItem);
        fileMenu.add(printItem);
        fileMenu.addSeparator();
        summaryItem = createMenuItemWithCommand("menu.summary", CMD_SUMMARY, this);
        frameItems.addElement(summaryItem);
        fileMenu.add(summaryItem);
        fileMenu.addSeparator();
        fileMenu.add(createMenuItemWithCommand("menu.backup", CMD_BACKUP, this));
        fileMenu.add(createMenuItemWithCommand("menu.restore", CMD_RESTORE, this));
        fileMenu.add(createMenuItemWithCommand("menu.saveCopy", CMD_SAVE_COPY, this));
        fileMenu.add(createMenuItemWithCommand("menu.exit", CMD_EXIT, this));
        menuBar.add(fileMenu);

        editMenu = new JMenu(settings.getString("menu.edit", "Edit"));
        editMenu.addMenuListener(this);
        editCutItem = createMenuItemWithCommand("menu.cut", CMD_CUT, this);
        editDeleteItem = createMenuItemWithCommand("menu.delete", CMD_DELETE, this);
        editSearchItem = createMenuItemWithCommand("menu.find", CMD_FIND, this);
        editReplaceItem = createMenuItemWithCommand("menu.replace", CMD_REPLACE, this);
        selectAllItem = createMenuItemWithCommand("menu.selectAll", CMD_SELECT_ALL, this);
        editExitItem = createMenuItemWithCommand("menu.exit", CMD_EXIT, this);
        editOptionsItem = createMenuItemWithCommand("menu.preferences", CMD_PREFERENCES, this);
        frameItems.addElement(editOptionsItem);
        editMenu.add(editCutItem);
        editMenu.add(editDeleteItem);
        editMenu.add(editSearchItem);
        editMenu.add(editReplaceItem);
        editMenu.addSeparator();
        editMenu.add(selectAllItem);
        editMenu.addSeparator();
        editMenu.add(editOptionsItem);
        menuBar.add(editMenu);

        viewMenu = new JMenu(settings.getString("menu.view", "View"));
        viewMenu.addMenuListener(this);
        frameItems.addElement(viewMenu.add(createMenuItemWithCommand("menu.refresh", CMD_REFRESH, this)));
        menuBar.add(viewMenu);

        toolsMenu = new JMenu(settings.getString("menu.tools", "Tools"));
        toolsMenu.addMenuListener(this);
        toolsMenu.add(createMenuItemWithCommand("menu.options", CMD_OPTIONS, this));
        toolsMenu.add(createMenuItemWithCommand("menu.lookup", CMD_LOOKUP, this));
        toolsMenu.add(createMenuItemWithCommand("menu.codes", CMD_CODES, this));
        toolsMenu.add(createMenuItemWithCommand("menu.titles", CMD_TITLES, this));
        toolsMenu.add(createMenuItemWithCommand("menu.update", CMD_UPDATE, this));
        toolsMenu.add(createMenuItemWithCommand("menu.server", CMD_SERVER, this));
        menuBar.add(toolsMenu);

        helpMenu = new JMenu(settings.getString("menu.help", "Help"));
        helpMenu.add(createMenuItemWithCommand("menu.helpTopics", CMD_HELP, this));
        helpMenu.add(createMenuItemWithCommand("menu.about", CMD_ABOUT, this));
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
    }

    private void buildToolBar() {
        toolBar = new AppToolBar();
        fileMenuButton = toolBar.createButton("open", "menu.open", "menu.open", CMD_OPEN, this);
        refreshAction = toolBar.createButton("refresh", "menu.refresh", "menu.refresh", CMD_REFRESH, this);
        searchButton = toolBar.createButton("search", "menu.find", "menu.find", CMD_SEARCH, this);
        browseButton = toolBar.createButton("browse", "menu.browse", "menu.browse", CMD_BROWSE, this);
        optionsButton = toolBar.createButton("options", "menu.options", "menu.options", CMD_OPTIONS, this);
        helpButton = toolBar.createButton("help", "menu.helpTopics", "menu.helpTopics", CMD_HELP, this);
        helpAction = helpButton;
        // the action that the settings map to a button's command runs beside the button's own
        ToolbarAction mapped = new ToolbarAction(this);
        ActionButton[] buttons = { fileMenuButton, refreshAction, searchButton, browseButton, optionsButton, helpButton };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(mapped);
        }
        toolBar.add(fileMenuButton);
        toolBar.add(refreshAction);
        clipboardButton = new ClipboardButton(this, settings.getIcon("paste"), settings.getIcon("paste.rollover"));
        clipboardButton.addActionListener(this);
        toolBar.add(clipboardButton);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        // the window's list of values (ValueItems with an icon index) at the end of
        // the status line, where the tool bars that the windows rebuild leave it
        itemCombo = new ItemComboBox();
        statusBar.add(itemCombo, BorderLayout.EAST);
    }

    /**
     * The menu of the window's lookup lists: an item per id opens the list
     * (openDialog) and is named after the list of the open database.
     */
    protected JMenu createListMenu(int[] ids) {
        listIds = (int[]) ids.clone();
        listMenu = new JMenu(settings.getString("menu.lists", "Lists"));
        listMenu.addMenuListener(this);
        return listMenu;
    }

    private void fillListMenu() {
        listMenu.removeAll();
        for (int i = 0; i < listIds.length; i++) {
            DataStore list = database == null ? null : database.getLookup(listIds[i]);
            String name = list == null || list.getName() == null
                    ? settings.getString("menu.list", "List") + " " + listIds[i] : list.getName();
            JMenuItem item = new JMenuItem(name);
            item.setActionCommand(CMD_LIST + listIds[i]);
            item.addActionListener(this);
            item.setEnabled(list != null);
            listMenu.add(item);
        }
    }

    /**
     * Adds to the menu an item per command of the window, labelled by the
     * label key of the same place; the views do not enable them.
     */
    protected void addCommandItems(JMenu menu, String[] labels, String[] commands) {
        for (int i = 0; i < commands.length; i++) {
            frameItems.addElement(menu.add(createMenuItemWithCommand(labels[i], commands[i], this)));
        }
    }

    private static boolean isNumber(String text) {
        if (text.length() == 0 || text.length() > 9) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Before a menu opens, asks the views which of its commands are enabled. */
    @Override
    public void menuSelected(MenuEvent e) {
        if (e.getSource() == fileMenu) {
            printSetupItem.setEnabled(supportsPrinting());
            printItem.setEnabled(supportsPrinting() && isReady());
        } else if (e.getSource() == editMenu) {
            updateItems(editMenu);
        } else if (e.getSource() == viewMenu) {
            updateItems(viewMenu);
        } else if (listMenu != null && e.getSource() == listMenu) {
            fillListMenu();
        }
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }

    // ---------------------------------------------------------------- hooks of the program windows

    /** @return true if the window can print its current view */
    public boolean supportsPrinting() {
        return getSelectedEntry() != null;
    }

    /** File > Print: the listed items as a table; the loan desk prints its own lists. */
    public void printDocument() {
        printReport(1);
    }

    /**
     * Prints the items of the view (getSelectedEntry) after the print dialog:
     * 1 as a table, 2 their barcodes on label sheets, 3 labels from the label
     * template. The progress dialog's button stops the job.
     */
    protected void printReport(int kind) {
        SearchHost host = getSelectedEntry();
        if (host == null || !isReady()) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        if (kind == 3) {
            PrintOptionsDialog options = new PrintOptionsDialog(this, job,
                    settings.getString("menu.printLabels", "Print labels"));
            options.setVisible(true);
            if (!options.isConfirmed()) {
                return;
            }
        } else {
            PrintDialog dialog = kind == 2
                    ? new PrintSetupDialog(this, job, settings.getString("menu.printBarcodes", "Print barcodes"))
                    : new PrintDialog(this, 1, job, settings.getString("menu.print", "Print"));
            dialog.setVisible(true);
            if (dialog.isCancelled()) {
                return;
            }
        }
        setLocked(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.recenter();
        progressDialog.setMessage(settings.getString("print.progress", "Printing..."));
        progressDialog.setClosable(false);
        progressButton = progressDialog.getOkButton();
        progressButton.addActionListener(this);
        progressDialog.setVisible(true);
        if (kind == 1) {
            printJob = new TablePrinter(job, host);
        } else if (kind == 2) {
            printJob = new BarcodeLabelPrinter(job, host);
        } else {
            printJob = new PagePrinter(job, host);
        }
        printJob.setProgressListener(this);
        printJob.start();
    }

    /**
     * File > Print setup: the printer, the paper, the orientation and the
     * copies of the lists. The dialog keeps the paper and the orientation in
     * the settings, where the print jobs take their page format from.
     */
    public void showPrintSetup() {
        PrintDialog dialog = new PrintDialog(this, 1, PrinterJob.getPrinterJob(),
                settings.getString("menu.printSetup", "Print setup"));
        dialog.setVisible(true);
    }

    /** Enables the menu entries for the database state (0 writable, 1 read-only, 2 none). */
    public void updateMenus(int state) {
        boolean open = state != 2 && database != null;
        saveAsItem.setEnabled(open);
        exportItem.setEnabled(open);
        recentFilesMenu.setEnabled(open);
    }

    /**
     * Asks for the database password and unlocks the database when it matches:
     * the loan desk's lock; the catalogue windows lock nothing.
     */
    public void renameDocument() {
    }

    /** Reloads the views after the settings changed. */
    public abstract void reloadDocument();

    /** Shows or hides the window, saving its bounds when it is hidden. */
    public void setVisibleState(boolean visible) {
        if (!visible) {
            saveBounds(getClass().getName(), true);
        }
        setVisible(visible);
    }

    /** Takes the panels out of the content and shows the start view. */
    public void resetView() {
        updateMenus(state.getStatus());
        repaint();
    }

    /** Clears the state of the last search and the current view. */
    public void resetState() {
        state.setModified(false);
        updateActions();
    }

    /** Sets the state of the open document and the commands that follow from it. */
    public void setDocumentState(int status, boolean modified) {
        if (status >= 0) {
            state.setMode(status);
        }
        state.setModified(modified);
        updateMenus(state.getStatus());
    }

    /** Called when the database finished loading (true) or failed (false). */
    protected void onLoaded(boolean loaded) {
        splashScreen.finish();
        updateMenus(loaded ? 0 : 2);
    }

    /** @return the task that runs the current query, or null */
    public abstract CancellableTask createHelpContext();

    /** @return the loader that fills records from a lookup script, or null when cancelled */
    public abstract ScriptBatchLoader createEditor(ProgressListener listener, Component parent);

    /** Shows the browse panel (immediately, or only prepares it). */
    public void showBrowsePanel(boolean immediate) {
        showSearchResults(0, immediate);
    }

    /** Shows the results of the given query type. @return false if the panels could not be closed */
    public abstract boolean showSearchResults(int queryType, boolean immediate);

    /** @return false if a panel has unsaved changes the user keeps */
    public abstract boolean canClose();

    /** Closes the panels. @return false if they could not be closed */
    public abstract boolean closeAll();

    /** @return true if the user may move between records */
    public boolean canNavigate() {
        return isReady();
    }

    /** @return the view whose selection the commands act on, or null */
    public SearchHost getSelectedEntry() {
        return null;
    }

    /** @return the row of the model shown at the table row, or -1 */
    public int getRowIndex(int tableRow) {
        return tableRow;
    }

    /** @return the panel that shows the current records, or null */
    public Controller getResultsView() {
        return null;
    }

    /** @return the panel that shows one record at a time (the browse panel), or null */
    public Component getBrowsePanel() {
        return null;
    }

    /** Shows the options window (or only builds it when immediate). */
    protected void showOptionsDialog(boolean immediate) {
        showPreferences(0);
    }

    /** Shows the dialog for the copies of the selected item. */
    public void showLoanDialog() {
    }

    /**
     * Shows an item that another window (the link check) found. The video
     * window selects it in its listing; the others bring themselves forward.
     */
    public void openObject(MediaObject item) {
        AppLog.rootLog.debug("open item " + item.getRowKeyStr());
        toFront();
    }

    /** Shows the preferences at the given page. */
    public abstract void showPreferences(int page);

    /** Loads the current page of records again. */
    public abstract void reloadPage();

    /** Clears the search form and the result panels. */
    public abstract void resetSearch();

    /** Shows the help of the program. */
    public abstract void showHelp();

    /** Carries out a command that no view handled. */
    public void dispatchCommand(String command) {
        AppLog.rootLog.debug("command not handled: " + command);
    }

    /**
     * The state of the open database as the frame shows it: its status
     * (0 writable, 1 read-only, 2 locked or none), its path and whether the
     * current record was changed.
     */
    public static class DocumentState {
        private int status = 2;
        private String path;
        private boolean modified;

        public int getStatus() {
            return status;
        }

        public void setMode(int status) {
            this.status = status;
        }

        public String getPath() {
            return path;
        }

        void setPath(String path) {
            this.path = path;
        }

        public void setModified(boolean modified) {
            this.modified = modified;
        }
    }
}
