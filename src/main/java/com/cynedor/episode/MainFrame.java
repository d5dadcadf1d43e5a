/*
 * Main window of a video collection application. The constructor reads the command-line arguments,
 * sets translation flags from the language setting, builds the menus and tool bar, and hands a
 * LaunchTask to startController. The window swaps two lazily built views in its content pane, a
 * home panel and a VideoPanel listing, and each switch to a view not already shown first calls
 * closeAll, which asks the shown view through canClose and may be refused. The show methods wait
 * for the startup task unless given the background or noBlock flag, which only builds a view or
 * dialog ahead of time. Commands arrive through actionPerformed or dispatchCommand; the search
 * form, created once in resetSearch, reports typed searches through onStateChanged, and all texts
 * and keys are taken by index from the strings table filled by the static initializer.
 */
package com.cynedor.episode;

import com.cynedor.action.ActionRequest;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ScriptBatchLoader;
import com.cynedor.ui2.BookEditListener;
import com.cynedor.ui2.Controller;
import com.cynedor.ui2.ItemEditDialog;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.SearchForm;
import com.cynedor.ui2.StateEvent;
import com.cynedor.ui2.OptionListPanel;
import com.cynedor.ui2.ProxyOptionsPanel;
import com.cynedor.ui2.PasswordSettingsPanel;
import com.cynedor.ui2.CloseAction;
import com.cynedor.ui2.CopyAction;
import com.cynedor.ui2.CitationAction;
import com.cynedor.ui2.DisplayOptionsPanel;
import com.cynedor.ui2.OptionsPanel5;
import com.cynedor.ui2.LinkAction;
import com.cynedor.ui2.GeneralOptionsPanel2;
import com.cynedor.ui2.DisplayOptionsPanel2;
import com.cynedor.ui2.NumberedFieldsPanel;
import com.cynedor.ui2.FontPrefsPanel;
import com.cynedor.ui2.BackupAction;
import com.cynedor.ui2.EntryEditPanel;
import com.cynedor.ui2.PreferencesPanel3;
import com.cynedor.ui2.MediaFieldsDialog;
import com.cynedor.ui2.ItemListDialog;
import com.cynedor.ui2.PairFieldDialog;
import com.cynedor.ui2.SizePrefsPage;
import com.cynedor.ui2.StartupOptionsPanel2;
import com.cynedor.ui2.CachePrefsPanel;
import com.cynedor.ui2.ExportOptionsPanel;
import com.cynedor.lookup.TagEditDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ItemComboBox;
import com.cynedor.ui.PageTreeDialog;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.SplashScreen;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.StringUtil;
import com.cynedor.util.ViewerBase;
import com.cynedor.help.HelpManager;
import com.cynedor.history.NavigationHistory;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Registers itself on the search form as a BookEditListener in resetSearch, so the form's searches
 * reach onStateChanged.
 */
public class MainFrame extends AppContext implements ActionListener, ItemListener, BookEditListener {

	/**
	 * Default button of the root pane, stored through setDefaultButton2 and put back by closeAll
	 * each time the views are removed.
	 */
	private JButton defaultButton;
	/**
	 * Startup work begun at the end of the constructor; the show methods and dialogs wait for it
	 * to finish unless called with the background or noBlock flag.
	 */
	private CancellableTask startupTask;
	/** the database path given on the command line, or null */
	private String dataPath;
	/**
	 * Created and started only when an argument equals strings[16]; otherwise it stays null.
	 */
	private ViewerBase viewer;
	/**
	 * Built on first use by showBrowsePanel and set to null by resetSearch, so the next show
	 * builds a new one.
	 */
	private HomePanel homePanel;
	/**
	 * Built on first use by showSearchResults; resetSearch releases it and sets it to null.
	 */
	private VideoPanel viewPanel;
	/**
	 * Created by the first showOptionsDialog call and reused afterwards.
	 */
	private VideoToolbarAction optionsDialog;
	/**
	 * Created by showInfoDialog; it stays null when the constructor throws, and the info command
	 * then queues no refresh.
	 */
	private InfoFrame textFileFrame;

	/** the listing type shown last, and whether the search form is shown */
	static final String SEARCH_TYPE_KEY = "video.searchType";
	static final String SEARCH_VIEW_KEY = "video.searchView";
	/** the command that opens the link check of the listed videos */
	static final String CMD_CHECK_LINKS = "video.checkLinks";

	/** the window that checks the videos' links, once opened */
	private VideoListPanel linkCheck;

	public MainFrame(String[] args) {
		super(3, MainFrame.strings[37]);
        AppLog.rootLog.debug(MainFrame.strings[53] + args.length);
		for (int i = 0; i < args.length; ++i) {
			// An argument starting with strings[1] gives the data path as the text after its first
			// three characters; a later such argument replaces an earlier one.
			if (args[i].startsWith(MainFrame.strings[1])) {
				dataPath = args[i].substring(3);
			}
			if (args[i].equals(MainFrame.strings[16])) {
				viewer = new ViewerBase();
				viewer.start();
			}
            AppLog.rootLog.debug(MainFrame.strings[40] + i + MainFrame.strings[52] + args[i]);
		}
		settings.setResources(VideoDefaults.VALUES);
		// Both translation flags start off and are turned on only by a matching language:
		// strings[77] turns on both, strings[17] only the debug flag.
		settings.setTranslation(false);
		settings.setTranslationDebug(false);
		{
			String optionName = settings.getLanguage();
			if (optionName.equals(MainFrame.strings[77])) {
				settings.setTranslation(true);
				settings.setTranslationDebug(true);
			}
			if (optionName.equals(MainFrame.strings[17]))
				settings.setTranslationDebug(true);
		}
		loadPreferences();
		settings.setString(MainFrame.strings[58], MainFrame.strings[18]);
		menuBar.add(fileMenu);
		splashScreen.setProgress(40, MainFrame.strings[78]);
		menuBar.add(editMenu);
		menuBar.add(viewMenu);
		// the listing (VideoPanel) carries these out as a view of the window
		viewMenu.add(createMenuItemWithCommand(VideoPanel.CMD_BACK, VideoPanel.CMD_BACK, this));
		viewMenu.add(createMenuItemWithCommand(VideoPanel.CMD_FORWARD, VideoPanel.CMD_FORWARD, this));
		viewMenu.add(createMenuItemWithCommand(VideoPanel.CMD_TREE, VideoPanel.CMD_TREE, this));
		menuBar.add(toolsMenu);
		// The item uses the literal key, while dispatchCommand compares with CMD_CHECK_LINKS,
		// which holds the same text.
		toolsMenu.add(createMenuItemWithCommand("video.checkLinks", CMD_CHECK_LINKS, this));
		// the list read again and the listings (dispatchCommand); the copies, the information, a
		// copy added, a setting applied and the language; the lookup lists, with Help kept last
		viewMenu.addSeparator();
		// Both arrays have thirteen entries and line up by position: the number in each menu key
		// is the listing type dispatchCommand shows for the command beside it, e.g. menu.show.51
		// carries strings[0], which shows type 51, and menu.show.0 carries strings[22], which
		// shows type 0.
		addCommandItems(viewMenu, new String[] { "menu.reload", "menu.show.51", "menu.show.52", "menu.show.53",
				"menu.show.60", "menu.show.68", "menu.show.0", "menu.show.15", "menu.show.14", "menu.show.9",
				"menu.show.12", "menu.show.38", "menu.show.39" }, new String[] { strings[47], strings[0],
				strings[33], strings[11], strings[51], strings[42], strings[22], strings[56], strings[8],
				strings[31], strings[10], strings[45], strings[6] });
		addCommandItems(toolsMenu, new String[] { "menu.loans", "menu.info", "menu.addCopy", "menu.apply",
				"menu.language" }, new String[] { CMD_LOANS, strings[29], strings[21], strings[59], strings[66] });
		// Ids 2 to 7 are the same ids for which openDialog opens a TagEditDialog.
		menuBar.add(createListMenu(new int[] { 2, 3, 4, 5, 6, 7 }));
		menuBar.add(helpMenu);
		toolBar.add(searchButton);
		toolBar.add(browseButton);
		toolBar.add(optionsButton);
		toolBar.add(helpButton);
		splashScreen.setProgress(50, MainFrame.strings[5]);
		splashScreen.setProgress(60, MainFrame.strings[62]);
        // Started after the menus and tool bar exist; the show methods block on this task.
        startupTask = new LaunchTask(this);
		startController(startupTask);
	}

    public HomePanel getHomePanel() {
        return homePanel;
    }

    /** Sets the listing type of the search form. */
    public void setMode(int type) {
        // Does nothing before resetSearch has created the form.
        if (searchForm != null)
            searchForm.setMode(type);
    }

    /** Shows or hides the search form, and keeps the choice for the next start. */
    public void setSearchViewShown(boolean shown) {
        if (searchForm != null)
            searchForm.setVisible(shown);
        // The choice is stored even when no form exists yet.
        settings.setBoolean(SEARCH_VIEW_KEY, shown);
    }

    /** Shows the registered state in the title once the registration was entered. */
    public void setRegistered(boolean registered) {
        if (registered)
            refreshTitle();
    }

    /** Shows the home panel. */
    public void showBrowseView() {
        showBrowsePanel(false);
    }

    /** Shows the listing of the search form's type and puts the focus in the form. */
    public void showSearchView() {
        // Without a form there is no mode to show, so nothing happens.
        if (searchForm == null)
            return;
        showSearchResults(searchForm.getMode(), false);
        searchForm.requestFocus();
    }
    
	// show home panel
    @Override
	public void showBrowsePanel(boolean background) {
		AppLog.rootLog.debug(MainFrame.strings[32] + background + "");
		// A foreground call waits for the startup task; an interrupted wait is only logged and the
		// panel is shown anyway.
		if (!background && startupTask.isRunning()) {
			try {
				startupTask.awaitCompletion();
			} catch (InterruptedException e) {
				AppLog.rootLog.debug(e);
			}
		}
		if (homePanel == null) {
			homePanel = new HomePanel(this);
		}
		// A background call only builds the panel ahead of time and leaves the content pane alone.
		if (background) {
			return;
		}
		if (!getContentPane().isAncestorOf(homePanel)) {
			// The panel is prepared before closeAll is asked; if the shown view refuses to close,
			// the home panel stays prepared but is not added.
			homePanel.prepare();
			if (!closeAll()) {
				return;
			}
			getContentPane().add(homePanel, MainFrame.strings[35]);
			validate();
			repaint(0, 0, getSize().width, getSize().height);
		}
		// Runs also when the panel was already shown, so every call resets it and restores the
		// profile from settings, 0 when none is stored.
		homePanel.reset();
		homePanel.setProfile(settings.getInt(MainFrame.strings[36], 0));
		homePanel.requestFocus();
	}

	// show listing panel
    @Override
	public boolean showSearchResults(int type, boolean background) {
		if (!background && startupTask.isRunning()) {
			try {
				startupTask.awaitCompletion();
			} catch (InterruptedException e) {
				AppLog.rootLog.debug(e);
			}
		}
		if (viewPanel == null) {
			// The listing gets the search form cast to ResourceStrings, the type resetSearch
			// creates; before resetSearch the form is null.
			viewPanel = new VideoPanel(this, (ResourceStrings) searchForm);
			
		}
		// A background call reports success once the panel exists, without showing it or changing
		// the mode.
		if (background) {
			return true;
		}
		if (!getContentPane().isAncestorOf(viewPanel)) {
			// When the shown view refuses to close, the status bar says so and false tells callers
			// such as openObject to stop.
			if (closeAll()) {
				getContentPane().add(viewPanel, MainFrame.strings[70]);
				validate();
				repaint(0, 0, getSize().width, getSize().height);
			} else {
				statusBar.setStatus(MainFrame.strings[20]);
				return false;
			}
		}
		if (searchForm != null)
			searchForm.setMode(type);
		// Stored even when no form exists; e.g. the command strings[0] in dispatchCommand stores
		// 51.
		settings.setInt(SEARCH_TYPE_KEY, type);
		return true;
	}

    @Override
	public boolean canClose() {
		// Only the view in the content pane is asked; a view never built is null and not an
		// ancestor. A home panel that agrees is closed right here, so callers such as
		// showPreferences and reloadPage close it as a side effect even when they show nothing
		// new.
		if (getContentPane().isAncestorOf(viewPanel)) {
			if (!viewPanel.confirmClose()) {
				return false;
			}
		}
		if (getContentPane().isAncestorOf(homePanel)) {
			if (!homePanel.canClose()) {
				return false;
			}
			homePanel.close();
		}
		return true;
	}

    @Override
	public boolean closeAll() {
		if (!canClose()) {
			return false;
		}
		// canClose has already closed the home panel; here both views are removed and the home
		// panel reset, then resetView and the default button leave the window empty.
		if (getContentPane().isAncestorOf(viewPanel)) {
			getContentPane().remove(viewPanel);
		}
		if (getContentPane().isAncestorOf(homePanel)) {
			homePanel.reset();
			getContentPane().remove(homePanel);
		}
		resetView();
		getRootPane().setDefaultButton(defaultButton);
		repaint(0, 0, getSize().width, getSize().height);
		return true;
	}

    @Override
	public boolean canNavigate() {
		return false; // can edit collection
	}

    @Override
	public ResultSelection getSelectedEntry() {
		// Only a listing in the content pane yields a selection; otherwise null, which
		// showLoanDialog and addCopy treat as nothing to do.
		if (viewPanel != null && getContentPane().isAncestorOf(viewPanel)) {
			return viewPanel.getSelection();
		}
		return null;
	}

    @Override
    public int getRowIndex(int key) {
        // Asks the listing even when it is not shown; -1 means no listing exists.
        if (viewPanel != null)
            return viewPanel.locateRow(key);
        return -1;
    }

    @Override
	public Controller getResultsView() {
		if (getContentPane().isAncestorOf(viewPanel))
			return this.viewPanel;
		return null;
	}

    @Override
	public CancellableTask createHelpContext() {
		if (this.searchForm != null) {
			// GUI mods must be in dispatch thread
			Runnable r = new ListingPreparer(this);
			try {
				if (EventQueue.isDispatchThread()) {
					r.run();
				} else {
					EventQueue.invokeAndWait(r);
				}
			} catch (InvocationTargetException e) {
                AppLog.rootLog.debug(e, e);
			} catch (InterruptedException e) {
                AppLog.rootLog.debug(e, e);
			}
			// Returns the task of a search with the form's current text, started with true where
			// the other searches here pass false.
			return this.viewPanel.search(searchForm.getValue(), true);
		}
		return null; // no search form
	}

    @Override
    protected void showOptionsDialog(boolean noBlock) {
        if (!noBlock && startupTask.isRunning()) {
            try {
                startupTask.awaitCompletion();
            } catch (InterruptedException e) {
                AppLog.rootLog.debug(e);
            }
        }
        // With noBlock the first call only creates the dialog, hidden and without focus; once it
        // exists, every call refreshes, shows and focuses it whatever the flag.
        if (optionsDialog == null) {
            optionsDialog = new VideoToolbarAction(this);
            if (noBlock)
                return;
            optionsDialog.refreshFileList();
            optionsDialog.setVisible(true);
        } else {
            optionsDialog.refreshFileList();
            optionsDialog.setVisible(true);
            optionsDialog.toFront();
        }
        optionsDialog.focusFileList();
    }
    
    private void showInfoDialog(boolean noBlock) {
        if (!noBlock && startupTask.isRunning()) {
            try {
                startupTask.awaitCompletion();
            } catch (InterruptedException e) {
                AppLog.rootLog.debug(e);
            }
        }
        // Same pattern as showOptionsDialog; if the constructor throws, the error is shown and the
        // field stays null, so the next call tries again.
        if (textFileFrame == null) {
            try {
                textFileFrame = new InfoFrame(this);
                if (noBlock)
                    return;
                textFileFrame.setVisible(true);
                textFileFrame.display();
            } catch (Exception e) {
                ErrorDialog.showError(MainFrame.strings[38], e);
            }
        } else {
            textFileFrame.setVisible(true);
            textFileFrame.toFront();
            textFileFrame.display();
        }
    }

    @Override
    public ScriptBatchLoader createEditor(ProgressListener n, Component source) {
        ScriptBatchLoader task = new VideoTask(n);
        // A task that is not ready is still returned when the user answers yes to the
        // confirmation; a no returns null, so callers must handle null.
        if (task.isReady())
            return task;
        if (Dialogs.confirmYesNo(source, settings.getString(MainFrame.strings[30]),
                settings.getString(MainFrame.strings[75])))
            return task;
        return null;
    }
    
    @Override
    public void openDialog(int id) {
        AppLog.rootLog.debug(MainFrame.strings[25] + id);
        setBusy(true);
        TagEditDialog dialog=null;
        // Ids 2 to 7 each open a TagEditDialog on the database lookup of the same id; every id,
        // these included, then goes on to the superclass.
        switch(id) {
            case 2: {
                dialog = new TagEditDialog(this, getDatabase().getLookup(id), null);
                dialog.setVisible(true);
            } break;
            case 3: {
                dialog = new TagEditDialog(this, getDatabase().getLookup(id), null);
                dialog.setVisible(true);
            } break;
            case 4: {
                dialog = new TagEditDialog(this, getDatabase().getLookup(id), null);
                dialog.setVisible(true);
            } break;
            case 5: {
                dialog = new TagEditDialog(this, getDatabase().getLookup(id), null);
                dialog.setVisible(true);
            } break;
            case 6: {
                dialog = new TagEditDialog(this, getDatabase().getLookup(id), null);
                dialog.setVisible(true);
            } break;
            case 7: {
                dialog = new TagEditDialog(this, getDatabase().getLookup(id), null);
                dialog.setVisible(true);
            } break;
            default:
                break;
        }
        super.openDialog(id);
    }
    
	// notify user of copies for currently selected work
    @Override
	public void showLoanDialog() {
		ResultSelection entry = getSelectedEntry();
		if (entry == null) {
			return;
		}
		int row = entry.getSelectedRow();
		// -1 means no row is selected.
		if (row == -1) {
			return;
		}
		// The selected item is taken as a VideoObject; its title fills the message pattern
		// strings[55].
		VideoObject r = (VideoObject) entry.getItem(row);
		String format = settings.formatMessage(MainFrame.strings[55], new Object[]{
				r.getTitle()
		});
        AppLog.rootLog.debug(MainFrame.strings[15] + format);
		ItemEditDialog dialog = new ItemEditDialog(this, settings.getString(MainFrame.strings[26]),
				r.getCopies(), format);
		dialog.showEntry(r.getRowKey());
		dialog.setStatus(r.getUserKey(), r.getRowKeyStr());
		
		dialog.setVisible(true);
		// After setVisible returns, either of two boolean settings, both false by default, posts a
		// flagged request with command strings[71]; the dialog is disposed only after that.
		if (settings.getBoolean(MainFrame.strings[12], false)
				|| settings.getBoolean(MainFrame.strings[28], false)) {
			ActionRequest request = new ActionRequest(this);
			request.setCommand(MainFrame.strings[71]);
			request.setFlagged(true);
			postAction(request);
		}
		dialog.dispose();
	}

	// show tools dialog for specified action command
    @Override
	public void showPreferences(int action) {
		// Refused while the shown view will not close. Each page built on a schema gets its own
		// VideoSchema instance.
		if (!canClose()) {
			return;
		}
		PageTreeDialog dialog = new PageTreeDialog(this,
				settings.getString(MainFrame.strings[48]));
		dialog.addPage(MainFrame.strings[49], new OptionsPanel5());
		dialog.addPage(MainFrame.strings[63], new PreferencesPanel3());
		dialog.addPage(MainFrame.strings[64], new LinkAction(
                MainFrame.strings[4]));
		dialog.addPage(MainFrame.strings[65], new ItemListDialog());
		dialog.addSubPage(MainFrame.strings[2], MainFrame.strings[43], new CitationAction(
				new VideoSchema()));
		dialog.addSubPage(MainFrame.strings[2], MainFrame.strings[34], new CopyAction(
				new VideoSchema()));
		dialog.addSubPage(MainFrame.strings[2], MainFrame.strings[41], new DisplayOptionsPanel2(
				new VideoSchema()));
		dialog.addSubPage(MainFrame.strings[2], MainFrame.strings[61], new CachePrefsPanel(dialog));
		dialog.addPage(MainFrame.strings[67], new CloseAction());
		dialog.addPage(MainFrame.strings[73], new PairFieldDialog());
		dialog.addSubPage(MainFrame.strings[19], MainFrame.strings[23], new DisplayOptionsPanel(
				getDatabase()));
		dialog.addSubPage(MainFrame.strings[27], MainFrame.strings[50], new PasswordSettingsPanel(getDatabase()));
		dialog.addSubPage(MainFrame.strings[27], MainFrame.strings[60], new OptionListPanel());
		dialog.addPage(MainFrame.strings[13], new StartupOptionsPanel2());
		dialog.addPage(MainFrame.strings[79], new SizePrefsPage());
		dialog.addPage(MainFrame.strings[74], new ExportOptionsPanel());
		dialog.addPage(MainFrame.strings[24], new FontPrefsPanel());
		dialog.addPage(MainFrame.strings[69], new BackupAction());
		dialog.addPage(MainFrame.strings[46], new MediaFieldsDialog(new VideoSchema(),
				new VideoObject()));
		dialog.addPage(MainFrame.strings[9], new NumberedFieldsPanel(10));
		dialog.addPage(MainFrame.strings[72], new ProxyOptionsPanel());
		dialog.addPage(MainFrame.strings[14], new EntryEditPanel());
		dialog.addPage(MainFrame.strings[3], new GeneralOptionsPanel2());
		dialog.showFitted(true, action, new int[]{
                14,
                10
		}, new int[]{
                15,
                16,
                0
        });
		// the dialog is hidden (not cancelled) when its pages were saved
		if (dialog.isHidden()) {
			// reloadDocument marks the listing stale and prepares a shown home panel again.
			reloadDocument();
		}
		dialog.dispose();
	}

	// force reload of current browse list
    @Override
	public void reloadPage() {
		// Expects resetSearch to have created the search form, which is used without a null check.
		if (!canClose()) {
			return;
		}
		setBusy(true);
		// The navigation model is reset before the listing is shown, then the row saved under
		// strings[57], default 0, is located.
		model.reset();
		showSearchResults(searchForm.getMode(), false);
		viewPanel.locateRow(settings.getInt(MainFrame.strings[57], 0));
		// The form then switches to type 52 with empty text and searches, so the listing ends as
		// type 52 unfiltered whatever the earlier mode; SEARCH_TYPE_KEY keeps the earlier mode
		// stored by showSearchResults.
		searchForm.setMode(52);
		searchForm.setValue("");
		viewPanel.search(searchForm.getValue(), false);
	}

    @Override
	public void resetSearch() {
		// Runs after a database is opened: the database is told first, the search form is created
		// only once and this window registered on it, then the title is refreshed.
		getDatabase().onOpened();
		if (searchForm == null) {

			searchForm = new ResourceStrings(this);
			searchForm.addListener((BookEditListener) this);
			toolBar.add(searchForm);
		}
		refreshTitle();
		// Both views are dropped, the listing released first, so the next show builds them again
		// for the current database.
		if (viewPanel != null) {
			viewPanel.release();
		}
		homePanel = null;
		viewPanel = null;
	}

    @Override
	public void showHelp() {
		HelpManager.launchTopic(this, MainFrame.strings[4]);
	}

	/** Listen to the action events. */
    @Override
	public void actionPerformed(ActionEvent event) {
		// The superclass handles the event first; the commands below are then matched on its
		// action command, and only the first match runs.
		super.actionPerformed(event);
		Component cmp = (Component) event.getSource();
		if (event.getActionCommand().equals(MainFrame.strings[29])) {
			if (!canClose()) {
				return;
			}
			showInfoDialog(false);
			Runnable r = new RefreshRunnable(this);
			if (textFileFrame != null) {
				// Queued with invokeLater so it runs after this event returns, and only when the
				// info window exists.
				SwingUtilities.invokeLater(r);
			}
			return;
		}
		if (event.getActionCommand().equals(MainFrame.strings[39]) || CMD_EXPORT.equals(event.getActionCommand())) {
			// Busy is set before the views are asked; it is cleared only when closing is refused,
			// otherwise it is left set here while the started task runs.
			setBusy(true);
			if (!canClose()) {
				setBusy(false);
				return;
			}
			new SplashTask(this).start();
			return;
		}
		if (event.getActionCommand().equals(MainFrame.strings[68]) || CMD_IMPORT.equals(event.getActionCommand())) {
			setBusy(true);
			if (!canClose()) {
				setBusy(false);
				return;
			}
			new LoginTask(this).start();
			return;
		}
		if (event.getActionCommand().equals(MainFrame.strings[21])) {
			addCopy();
			return;
		}
		if (event.getActionCommand().equals(MainFrame.strings[59])) {
			setBusy(true);
			// After the setting strings[54] is applied, the listing is marked stale and the
			// options dialog's file list refreshed; busy is cleared at the end.
			applySetting(MainFrame.strings[54], true);
			if (viewPanel != null) {
				viewPanel.setStale(true);
			}
			if (optionsDialog != null) {
				optionsDialog.refreshFileList();
			}
			setBusy(false);
			return;
		}
		if (event.getActionCommand().equals(MainFrame.strings[66])) {
			// Same flag logic as the constructor, with its own pair of language values, strings[7]
			// and strings[44].
			settings.setTranslation(false);
			settings.setTranslationDebug(false);
			String optionName = settings.getLanguage();
			if (optionName.equals(MainFrame.strings[7])) {
				settings.setTranslation(true);
				settings.setTranslationDebug(true);
			}
			if (optionName.equals(MainFrame.strings[44])) {
				settings.setTranslationDebug(true);
			}
			return;
		}
	}

    @Override
	public void dispatchCommand(String target) {
		// the search button of the tool bar runs the search of the form
		if (target.equals(CMD_SEARCH)) {
			if (searchForm != null)
				searchForm.search();
			return;
		}
		if (target.equals(CMD_CHECK_LINKS)) {
			showLinkCheck();
			return;
		}
		// Each listing command shows a fixed listing type with busy set around the switch; a
		// refused switch still clears busy. An unknown command has no effect.
		if (target.equals(MainFrame.strings[47])) {
			reloadPage();
			return;
		}
		if (target.equals(MainFrame.strings[0])) {
			setBusy(true);
			showSearchResults(51, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[33])) {
			setBusy(true);
			showSearchResults(52, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[11])) {
			setBusy(true);
			showSearchResults(53, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[51])) {
			setBusy(true);
			showSearchResults(60, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[42])) {
			setBusy(true);
			showSearchResults(68, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[22])) {
			setBusy(true);
			showSearchResults(0, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[56])) {
			setBusy(true);
			showSearchResults(15, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[8])) {
			setBusy(true);
			showSearchResults(14, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[31])) {
			setBusy(true);
			showSearchResults(9, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[10])) {
			setBusy(true);
			showSearchResults(12, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[45])) {
			setBusy(true);
			showSearchResults(38, false);
			setBusy(false);
			return;
		}
		if (target.equals(MainFrame.strings[6])) {
			setBusy(true);
			showSearchResults(39, false);
			setBusy(false);
			return;
		}
	}

	// Run a new search from the search text field
    @Override
	public void onStateChanged(StateEvent sender) {
		// A view that refuses to close stops the search before the text is read.
		if (!canClose()) {
			return;
		}
		String searchText = searchForm.getValue();
		// Blank text starts no search and leaves the listing as it is.
		if (StringUtil.isBlank(searchText)) {
			return;
		}
		setBusy(true);
		// Like reloadPage, but searches the typed text in the form's own mode and locates the row
		// saved under strings[76].
		model.reset();
		showSearchResults(searchForm.getMode(), false);
		viewPanel.locateRow(settings.getInt(MainFrame.strings[76], 0));
		viewPanel.search(searchText, false);
	}

    /** Reloads the views after the settings changed: the listing is read again, the home panel counted again. */
    @Override
    public void reloadDocument() {
        if (viewPanel != null) {
            viewPanel.setStale(true);
            // A hidden listing is only marked stale; a shown one is also activated.
            if (getContentPane().isAncestorOf(viewPanel)) {
                viewPanel.activate();
            }
        }
        if (homePanel != null && getContentPane().isAncestorOf(homePanel)) {
            homePanel.prepare();
        }
    }

    /** Opens the window that checks the links of the videos, and loads its rows. */
    public void showLinkCheck() {
        // Created once and reused; every call shows it, brings it to the front and calls
        // showDialog.
        if (linkCheck == null) {
            linkCheck = new VideoListPanel(this);
        }
        linkCheck.setVisible(true);
        linkCheck.toFront();
        linkCheck.showDialog();
    }

    /** Shows a video that another window found: the listing of all videos, with the video selected. */
    public void openObject(MediaObject item) {
        // Stops when there is no form or the listing refuses to open; otherwise the listing shows
        // type 52 with an empty search and the item's row key, narrowed to int, is located.
        if (searchForm == null || !showSearchResults(52, false)) {
            return;
        }
        searchForm.setValue("");
        viewPanel.search(searchForm.getValue(), false);
        viewPanel.locateRow((int) item.getRowKey());
        toFront();
    }

    /** Stores a copy of the selected video as a new video and selects it in the listing. */
    public void addCopy() {
        ResultSelection entry = getSelectedEntry();
        if (entry == null || entry.getSelectedRow() == -1) {
            return;
        }
        VideoObject video = (VideoObject) entry.getItem(entry.getSelectedRow());
        try {
            // The database is taken as a SqlHelper; the key of the stored copy goes to
            // getRowIndex, which calls locateRow on the listing that reloadPage rebuilt.
            long key = ((SqlHelper) getDatabase()).saveVideo(-1, video);
            reloadPage();
            getRowIndex((int) key);
        } catch (java.sql.SQLException e) {
            ErrorDialog.showError(settings.getString("video.copy.failed"), e);
        }
    }

    // accessors of the tasks and panels that work for the window, one per field

    static SplashScreen getAudio(MainFrame frame) {
        return frame.splashScreen;
    }

    static String getDataPath(MainFrame frame) {
        return frame.dataPath;
    }

    /**
     * The setters return the value they store so a caller can use the assignment in an expression.
     */
    static String setDataPath(MainFrame frame, String value) {
        frame.dataPath = value;
        return value;
    }

    static JButton setDefaultButton2(MainFrame frame, JButton value) {
        frame.defaultButton = value;
        return value;
    }

    static JButton getDefaultButton(MainFrame frame) {
        return frame.defaultButton;
    }

    static SearchForm getSelection(MainFrame frame) {
        return frame.searchForm;
    }

    static AppContext getParentFrame(MainFrame frame) {
        return frame.getFrame();
    }

    static VideoPanel getResultsPanel(MainFrame frame) {
        return frame.viewPanel;
    }

    static ItemComboBox getRepository(MainFrame frame) {
        return frame.itemCombo;
    }

    static InfoFrame getDetailsPanel(MainFrame frame) {
        return frame.textFileFrame;
    }

    static NavigationHistory getConfig(MainFrame frame) {
        return frame.model;
    }

    /**
     * Filled once by the static initializer; every text and key looked up by index in this class
     * comes from here.
     */
    private static final String[] strings;

    // decodes the string table: two encoded blocks, each entry prefixed by its length
    static {
        // Room for 80 entries; count grows by one per decoded chunk.
        String[] decoded = new String[80];
        int count = 0;
        String data = "";
        int partLength = 13;
        int key = 102;
        // offset starts at -1 and is advanced before each read, which skips the one length
        // character in front of every chunk after the first.
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position in the chunk, and each char is
                // XORed with the block key XORed with that mask; e.g. at position 0 of the first
                // block, key 102 and mask 34 give 68.
                switch (index % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so equal entries share one instance.
            decoded[count++] = new String(chars).intern();
            // While the block has more data, the char at the new offset is the next chunk's
            // length; at the end of the first block, with key still 102, the second block starts
            // with length 19 and key 52, and the end of the second block ends the loop.
            if ((offset += partLength) < data.length()) {
                partLength = data.charAt(offset);
            } else if (key == 102) {
                data = "";
                partLength = 19;
                offset = -1;
                key = 52;
            } else {
                break;
            }
        }
        strings = decoded;
    }
}
