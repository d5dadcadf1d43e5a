/*
 * This is the application's main window. It reads the command-line arguments and language
 * settings, builds the window's own menu, extra View and Tools entries and the tool bar, and then
 * starts a startup task that loads the database in the background. The content pane shows a browse
 * panel or a search-results panel; each is created on first use. Both show methods add their panel
 * only after closeAll has asked the shown view to close and has removed both. Most show methods
 * first wait for the startup loader unless called with imm true, in which case they only build the
 * component. Menu and button commands arrive through actionPerformed and dispatchCommand and are
 * matched against entries of the string table. Static accessors let the helper task classes read
 * and set the window's private fields.
 */
package com.cynedor.chapter;

import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.PageTreeDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.SplashScreen;
import com.cynedor.ui2.StateEvent;
import com.cynedor.ui2.ItemEditDialog;
import com.cynedor.ui2.BookEditListener;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ScriptBatchLoader;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.SearchForm;
import com.cynedor.ui2.ResultsPanelInterface;
import com.cynedor.ui2.OptionListPanel;
import com.cynedor.ui2.ProxyOptionsPanel;
import com.cynedor.ui2.ItemListDialog;
import com.cynedor.ui2.PairFieldDialog;
import com.cynedor.ui2.SizePrefsPage;
import com.cynedor.ui2.StartupOptionsPanel2;
import com.cynedor.ui2.CachePrefsPanel;
import com.cynedor.ui2.ExportOptionsPanel;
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
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;
import com.cynedor.util.AppLog;
import com.cynedor.util.ViewerBase;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.lookup.TagEditDialog;
import com.cynedor.help.HelpManager;
import com.cynedor.action.ActionRequest;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

/**
 * The top-level window of the application.
 */
public class MainFrame extends AppContext implements ActionListener, ItemListener, BookEditListener {

	/**
	 * Shadows the inherited field of the same name, which is reached as super.toolsMenu. It holds
	 * the two commands and the loans entry and stays disabled until updateCitationMenu finds a
	 * selection in the shown results.
	 */
	private JMenu toolsMenu;
	private JMenuItem secondMenuItem;
	private JMenuItem firstMenuItem;
	private javax.swing.JButton defaultButton;
	/**
	 * Startup task started by the constructor; the show methods block on it with awaitCompletion
	 * unless called with imm true.
	 */
	private CancellableTask loader;
	/** the catalogue file named on the command line, or null */
	private String commandLineValue;
	/**
	 * Created and started only when an argument equals strings[93].
	 */
	private ViewerBase backgroundWorker;
	/**
	 * Built by the first showBrowsePanel call and cleared by resetSearch, so the next call builds
	 * a fresh panel.
	 */
	private BrowsePanel editPanel;
	/**
	 * Built by the first showSearchResults call; resetSearch closes it and clears it.
	 */
	private ResultsPanelImpl resultsPanel;
	/**
	 * Built once by showOptionsDialog and reused, being reloaded before each showing.
	 */
	private OptionsWindow optionsWindow;
	/**
	 * Stays null if InfoDialog construction throws, so the next request tries again.
	 */
	private InfoDialog infoDialog;
	/** the query type shown last, and whether the search form is shown */
	static final String SEARCH_TYPE_KEY = "book.searchType";
	static final String SEARCH_VIEW_KEY = "book.searchView";
	/**
	 * Table of 98 entries filled once by the static initializer; commands, setting keys, messages
	 * and labels throughout the class are taken from it by index.
	 */
	private static final String[] strings;

	// decodes the string table
	static {
		// count is the next free slot; each decoded chunk fills one slot in order.
		String[] decoded = new String[98];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 20;
		// Starts at -1 because the loop increments position before each read, so the first chunk
		// begins at index 0.
		int position = -1;
		int salt = 79;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				// The key cycles through seven values by character index; index 8, for example,
				// takes the case-1 key because 8 mod 7 is 1.
				switch (index % 7) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 24;
					break;
				case 4:
					key = 52;
					break;
				case 5:
					key = 48;
					break;
				default:
					key = 41;
					break;
				}
				// Each character is XORed with the block's salt combined with the positional key.
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			// Interned so that equal entries share one instance.
			decoded[count++] = new String(chars).intern();
			// After a chunk, position points at the character that holds the next chunk's length;
			// the loop's position++ then steps past it. For example, a chunk at 0 to 19 leaves
			// position at 20, charAt(20) gives the next length, and the next read starts at 21.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// Ends once the second block is used up; after the first block the loop restarts on
			// the second block with salt 113 and a first chunk length of 3.
			if (lastPart) {
				break;
			}
			// the table continues in a second block with its own salt
			lastPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = 3;
			position = -1;
			salt = 113;
		}
		// Assigned after the loop so that the final field is set exactly once.
		strings = decoded;
	}

	/**
	 * Construct the main application window.
	 */
	public MainFrame(String[] args) {
		// strings[72] is the same entry that the preferences dialog passes to LinkAction.
		super(1, strings[72]);
		AppLog.rootLog.debug(strings[31] + args.length);
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				// An argument with this prefix supplies the startup file as the text after its
				// first three characters; if several arguments match, the last one wins.
				if (args[i].startsWith(strings[43])) {
					commandLineValue = args[i].substring(3);
				}
				// Each matching argument creates and starts a new ViewerBase and stores it in the
				// field.
				if (args[i].equals(strings[93])) {
					backgroundWorker = new ViewerBase();
					backgroundWorker.start();
				}
				AppLog.rootLog.debug(strings[85] + i + strings[77] + args[i]);
			}
		}
		settings.setResources(ChapterResources.bundle);
		// Both translation flags are cleared before the language check: language strings[78] turns
		// both on, and strings[55] turns on only debug.
		settings.setTranslation(false);
		settings.setTranslationDebug(false);
		if (settings.getLanguage().equals(strings[78])) {
			settings.setTranslation(true);
			settings.setTranslationDebug(true);
		}
		if (settings.getLanguage().equals(strings[55])) {
			settings.setTranslationDebug(true);
		}
		loadPreferences();
		settings.setString(strings[46], strings[56]);
		toolsMenu = new JMenu(settings.getString(strings[37]));
		toolsMenu.setMnemonic('o');
		// Stays disabled until updateCitationMenu sees a selection.
		toolsMenu.setEnabled(false);
		firstMenuItem = createMenuItemWithCommand(strings[50],
				strings[58], this);
		firstMenuItem.setMnemonic('A');
		toolsMenu.add(firstMenuItem);
		secondMenuItem = createMenuItemWithCommand(strings[22],
				strings[84], this);
		secondMenuItem.setMnemonic('M');
		toolsMenu.add(secondMenuItem);
		// the copies (loans) of the selected book, and the book's lookup lists (openDialog)
		toolsMenu.addSeparator();
		toolsMenu.add(createMenuItemWithCommand("menu.loans", CMD_LOANS, this));
		// Uses the same ids, 1 to 4, that openDialog answers with a TagEditDialog.
		menuBar.add(createListMenu(new int[] { 1, 2, 3, 4 }), 4);
		menuBar.add(toolsMenu, 5);
		// actionPerformed maps strings[15] to showSummary.
		summaryItem.setActionCommand(strings[15]);
		// the list read again and the predefined lists (dispatchCommand) in the View menu; the
		// database information, a setting applied and the language in the window's Tools menu
		viewMenu.addSeparator();
		addCommandItems(viewMenu, new String[] { "menu.reload", "menu.show.51", "menu.show.52", "menu.show.0",
				"menu.show.15", "menu.show.14", "menu.show.9", "menu.show.12", "menu.show.39" }, new String[] {
				strings[64], strings[79], strings[76], strings[54], strings[0], strings[42], strings[51], strings[65],
				strings[95] });
		addCommandItems(super.toolsMenu, new String[] { "menu.info", "menu.apply", "menu.language" },
				new String[] { strings[38], strings[47], strings[23] });
		// the results list's views: back and forward through the searches, table or tree, radial tree
		viewMenu.add(createMenuItemWithCommand("menu.back", ResultsPanelImpl.CMD_BACK, this));
		viewMenu.add(createMenuItemWithCommand("menu.forward", ResultsPanelImpl.CMD_FORWARD, this));
		viewMenu.add(createMenuItemWithCommand("menu.viewMode", ResultsPanelImpl.CMD_ROTATE, this));
		viewMenu.add(createMenuItemWithCommand("menu.radialTree", ResultsPanelImpl.CMD_RADIAL, this));

		toolBar.add(searchButton);
		// The splash progress is raised to 40, 50 and 60 percent while the tool bar is filled; the
		// startup task continues from there.
		splashScreen.setProgress(40, strings[14]);
		toolBar.add(browseButton);
		toolBar.add(optionsButton);
		toolBar.add(helpButton);
		splashScreen.setProgress(50, strings[1]);
		splashScreen.setProgress(60, strings[73]);

		// start loading the database using a thread task.
		loader = new StartupTask2(this);
		// Started last, after every menu and the tool bar exist, because the show methods wait on
		// it.
		startController(loader);
	}

	public BrowsePanel getBrowsePanel() {
		return (BrowsePanel) this.editPanel;
	}

	@Override
	public void showBrowsePanel(boolean imm) {
		AppLog.rootLog.debug(strings[53] + imm + "");
		// if loading ...
		if (!imm && loader.isRunning()) {
			try {
				loader.awaitCompletion();
			} catch (InterruptedException e) {
				AppLog.rootLog.debug(e);
			}
		}
		if (this.editPanel == null) {
			this.editPanel = new BrowsePanel(this);
		}
		// With imm the panel is only built, for example to prepare it while loading continues.
		if (imm) {
			return;
		}
		// The panel is added only when it is not already shown. It is prepared before closeAll; if
		// the current view refuses to close, the method returns and leaves that view in place.
		if (!this.getContentPane().isAncestorOf(this.editPanel)) {
			this.editPanel.prepare();
			if (!this.closeAll()) {
				return;
			}
			this.getContentPane().add(this.editPanel, strings[57]);
			// update the window
			this.validate();
			this.repaint(0, 0, this.getSize().width, this.getSize().height);
		}
		// Runs each time, including when the panel was already shown; the index comes from setting
		// strings[2], 0 when unset.
		this.editPanel.reset();
		this.editPanel.setIndex(settings.getInt(strings[2], 0));
		this.editPanel.requestFocus();
	}

	@Override
	public boolean showSearchResults(int queryKey, boolean imm) {
		// if loading ...
		if (!imm && loader.isRunning()) {
			try {
				loader.awaitCompletion();
			} catch (InterruptedException e) {
				AppLog.rootLog.debug(e);
			}
		}
		// searchForm is cast to SearchFormImpl, so it must have been created by resetSearch.
		if (this.resultsPanel == null) {
			this.resultsPanel = new ResultsPanelImpl(this, (SearchFormImpl) searchForm);
		}
		if (imm) {
			return true;
		}
		if (!this.getContentPane().isAncestorOf(this.resultsPanel)) {
			if (!this.closeAll()) {
				// When the current view refuses to close, the status bar shows strings[40] and
				// false tells the caller that nothing changed.
				statusBar.setStatus(strings[40]);
				return false;
			}
			this.getContentPane().add(this.resultsPanel, strings[66]);
			// update the window
			this.validate();
			this.repaint(0, 0, this.getSize().width, this.getSize().height);
		}
		if (this.searchForm != null) {
			this.searchForm.setMode(queryKey);
		}
		// Remembers the query type so that it can be shown again next time.
		settings.setInt(SEARCH_TYPE_KEY, queryKey);
		return true;
	}

	@Override
	public boolean canClose() {
		// if the search results panel is active ...
		if (this.getContentPane().isAncestorOf(this.resultsPanel)) {
			if (!this.resultsPanel.canClose()) {
				return false;
			}
		}
		if (this.getContentPane().isAncestorOf(this.editPanel)) {
			if (!this.editPanel.canClose()) {
				return false;
			}
			// A shown browse panel is released as soon as it agrees to close, even when the caller
			// then does not remove it.
			this.editPanel.release();
		}
		return true;
	}

	@Override
	public boolean closeAll() {
		if (!this.canClose()) {
			return false;
		}
		if (this.getContentPane().isAncestorOf(this.resultsPanel)) {
			this.getContentPane().remove(this.resultsPanel);
		}
		if (this.getContentPane().isAncestorOf(this.editPanel)) {
			this.editPanel.reset();
			this.getContentPane().remove(this.editPanel);
		}
		// The default button is restored and the citation menu is turned off because neither view
		// is shown any longer.
		resetView();
		this.getRootPane().setDefaultButton(this.defaultButton);
		updateCitationMenu();
		// update the window
		this.repaint(0, 0, this.getSize().width, this.getSize().height);
		return true;
	}

	@Override
	public boolean canNavigate() {
		return true;
	}

	@Override
	public ResultSelection getSelectedEntry() {
		if (this.resultsPanel != null && this.getContentPane().isAncestorOf(this.resultsPanel)) {
			return this.resultsPanel.getSelection();
		}
		return null;
	}

	@Override
	public int getRowIndex(int tableRowIndex) {
		// -1 means that no results panel exists yet.
		if (this.resultsPanel != null) {
			return this.resultsPanel.convertIndex(tableRowIndex);
		}
		return -1;
	}

	@Override
	public ResultsPanelInterface getResultsView() {
		if (this.getContentPane().isAncestorOf(this.resultsPanel)) {
			return this.resultsPanel;
		}
		return null;
	}

	@Override
	public CancellableTask createHelpContext() {
		// Without a search form there is nothing to search, and null is returned.
		if (searchForm != null) {
			// run on the event dispatch thread
			Runnable search = new ResultsTask(this);
			// ResultsTask must run on the event dispatch thread; invokeAndWait blocks until it has
			// finished, so the search below starts only afterwards. Its failures are only logged.
			if (EventQueue.isDispatchThread()) {
				search.run();
			} else {
				try {
					EventQueue.invokeAndWait(search);
				} catch (Exception e) {
					AppLog.rootLog.debug(e, e);
				}
			}
			return resultsPanel.search(searchForm.getValue(), true);
		}
		return null;
	}

	@Override
	protected void showOptionsDialog(boolean imm) {
		if (!imm && loader.isRunning()) {
			try {
				loader.awaitCompletion();
			} catch (InterruptedException e) {
				AppLog.rootLog.debug(e);
			}
		}
		// The first call builds the window, and with imm stops there; later calls reload and show
		// it whatever imm is.
		if (this.optionsWindow == null) {
			this.optionsWindow = new OptionsWindow(this);
			if (imm) {
				return;
			}
			((OptionsWindow) optionsWindow).reload();
			optionsWindow.setVisible(true);
			optionsWindow.focusFileList();
		} else {
			((OptionsWindow) this.optionsWindow).reload();
			this.optionsWindow.setVisible(true);
			this.optionsWindow.toFront();
			this.optionsWindow.focusFileList();
		}
	}

	private void showInfoDialog(boolean imm) {
		if (!imm && loader.isRunning()) {
			try {
				loader.awaitCompletion();
			} catch (InterruptedException e) {
				AppLog.rootLog.debug(e);
			}
		}
		if (this.infoDialog == null) {
			// A failure while building or showing the dialog is reported in an error dialog and
			// leaves infoDialog null.
			try {
				this.infoDialog = new InfoDialog(this);
				if (imm) {
					return;
				}
				this.infoDialog.setVisible(true);
				this.infoDialog.refresh();
			} catch (Exception e) {
				ErrorDialog.showError(strings[81], e);
			}
		} else {
			this.infoDialog.setVisible(true);
			this.infoDialog.toFront();
			this.infoDialog.refresh();
		}
	}

	// ----------------------------------------------------------------------------------------
	@Override
	public ScriptBatchLoader createEditor(ProgressListener npl, Component parent) {
		ScriptBatchLoader br = new FieldHandlerImpl(npl);
		// If the handler is not ready, the user is asked yes or no; answering no returns null.
		if (!br.isReady() && !Dialogs.confirmYesNo(parent, settings.getString(strings[3]), settings.getString(strings[91]))) {
			return null;
		}
		return br;
	}

	// ----------------------------------------------------------------------------------------
	@Override
	public void openDialog(int id) {
		AppLog.rootLog.debug(strings[13] + id);
		this.setBusy(true);
		// Ids 1 to 4 each open a TagEditDialog on the database lookup of the same id; every id
		// then also goes to the superclass.
		switch (id) {
		case 1:
			new TagEditDialog(this, database.getLookup(id), null).setVisible(true);
			break;
		case 2:
			new TagEditDialog(this, database.getLookup(id), null).setVisible(true);
			break;
		case 3:
			new TagEditDialog(this, database.getLookup(id), null).setVisible(true);
			break;
		case 4:
			new TagEditDialog(this, database.getLookup(id), null).setVisible(true);
			break;
		default:
			break;
		}
		super.openDialog(id);
	}

	@Override
	public void showLoanDialog() {
		ResultSelection selection = this.getSelectedEntry();
		// Needs shown results with a selected row; otherwise it does nothing.
		if (selection == null) {
			return;
		}
		int index = selection.getSelectedRow();
		if (index == -1) {
			return;
		}
		BookObject item = (BookObject) selection.getItem(index);
		// The dialog title comes from the message pattern strings[8], filled with the book's title
		// and author.
		String title = settings.formatMessage(strings[8], new Object[] { item.getTitle(),
				item.getAuthor() });
		AppLog.rootLog.debug(strings[69] + title);
		ItemEditDialog dialog = new ItemEditDialog(this, settings.getString(strings[29]),
				item.getCopies(), title);
		dialog.showEntry(item.getRowKey());
		dialog.setStatus(item.getUserKey(), item.getRowKeyStr());
		dialog.setVisible(true);
		// If either setting is on, a flagged request with command strings[82] is posted once the
		// dialog's setVisible call has returned.
		if (settings.getBoolean(strings[97], false)
				|| settings.getBoolean(strings[33], false)) {
			ActionRequest action = new ActionRequest(this);
			action.setCommand(strings[82]);
			action.setFlagged(true);
			postAction(action);
		}
		dialog.dispose();
	}

	// ----------------------------------------------------------------------------------------
	@Override
	public void showPreferences(int tabIndex) {
		// Does nothing when the shown view refuses to close.
		if (!this.canClose()) {
			return;
		}
		PageTreeDialog ptd = new PageTreeDialog(this, settings.getString(strings[49]));
		ptd.addPage(strings[74],
				new OptionsPanel5());
		ptd.addPage(strings[19],
				new PreferencesPanel3());
		ptd.addPage(strings[10], new LinkAction(
				strings[72]));
		ptd.addPage(strings[17], new ItemListDialog());
		ptd.addSubPage(strings[16], strings[48],
				new CitationAction(new DefaultResponse()));
		ptd.addSubPage(strings[16], strings[52], new CopyAction(
				new DefaultResponse()));
		ptd.addSubPage(strings[16], strings[92],
				new DisplayOptionsPanel2(new DefaultResponse()));
		ptd.addSubPage(strings[16], strings[11], new CachePrefsPanel(ptd));
		ptd.addPage(strings[87], new CloseAction());
		ptd.addPage(strings[28], new PairFieldDialog());
		ptd.addSubPage(strings[62], strings[20],
				new DisplayOptionsPanel(database));
		ptd.addSubPage(strings[30], strings[7],
				new PasswordSettingsPanel(database));
		ptd.addSubPage(strings[30], strings[36], new OptionListPanel());
		ptd.addPage(strings[94], new StartupOptionsPanel2());
		ptd.addPage(strings[25], new SizePrefsPage());
		ptd.addPage(strings[34], new ExportOptionsPanel());
		ptd.addPage(strings[9], new FontPrefsPanel());
		ptd.addPage(strings[21], new BackupAction());
		ptd.addPage(strings[71], new MediaFieldsDialog(new DefaultResponse(), new BookObject()));
		ptd.addPage(strings[39], new NumberedFieldsPanel(10));
		ptd.addPage(strings[60], new ProxyOptionsPanel());
		ptd.addPage(strings[12], new EntryEditPanel());
		ptd.addPage(strings[41], new GeneralOptionsPanel2());
		ptd.addPage(strings[6], new BookEntryPanel());
		// The page is chosen by tabIndex; the two arrays are passed on to
		// PageTreeDialog.showFitted.
		ptd.showFitted(true, tabIndex, new int[] { 14, 10 }, new int[] {
				15, 16, 0 });
		// the dialog is hidden (not cancelled) when its pages were saved
		boolean saved = ptd.isHidden();
		if (saved) {
			// Saved settings are shown at once: the title, the results columns and a shown browse
			// panel are refreshed.
			this.reloadDocument();
		}
		ptd.dispose();
	}

	/**
	 * Clears the cache and runs the current search again.
	 */
	@Override
	public void reloadPage() {
		if (!this.canClose()) {
			return;
		}
		setBusy(true);
		// Clearing the model first makes the search below read the data again.
		model.reset();
		showSearchResults(this.searchForm.getMode(), false);
		this.resultsPanel.convertIndex(settings.getInt(strings[68], 0));
		// The form is switched to query type 51 with an empty value, and that search is run.
		this.searchForm.setMode(51);
		this.searchForm.setValue("");
		this.resultsPanel.search(this.searchForm.getValue(), false);
	}

	@Override
	public void resetSearch() {
		// Called after a database opens. The search form is built and added to the tool bar only
		// once, with this window as its listener.
		database.onOpened();
		if (this.searchForm == null) {
			this.searchForm = new SearchFormImpl(this);
			this.searchForm.addListener((BookEditListener) this);
			toolBar.add(this.searchForm);
		}
		refreshTitle();
		if (this.resultsPanel != null) {
			this.resultsPanel.close();
		}
		// Both views are dropped so that the next show builds panels for the newly opened
		// database.
		this.editPanel = null;
		this.resultsPanel = null;
	}

	/** Shows the totals of the books listed (File > Summary and the summary command). */
	@Override
	public void showSummary() {
		// With no results panel, null is passed to BookStatsDialog.
		BookStatsDialog dialog = new BookStatsDialog(this, this.resultsPanel == null ? null : this.resultsPanel.getItems());
		dialog.setVisible(true);
	}

	@Override
	public void showHelp() {
		HelpManager.launchTopic(this, strings[45]);
	}

	public void showCitationApa() {
		ResultSelection rs = this.getSelectedEntry();
		if (rs == null) {
			return;
		}
		// Works on every selected row in order; with no results or no selection it does nothing.
		int[] rows = rs.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		String inlineText = null;
		String refText = null;
		for (int i = 0; i < rows.length; i++) {
			BookObject item = (BookObject) rs.getItem(rows[i]);
			String[] citations = item.getCitationAPA();
			AppLog.rootLog.debug(strings[32]
					+ citations[0] + "");
			if (inlineText == null) {
				inlineText = citations[0];
			} else {
				// In-text citations are joined by strings[18].
				inlineText += strings[18] + citations[0];
			}
			if (refText == null) {
				refText = citations[1];
			} else if (refText.indexOf(strings[63]) == -1) {
				refText += strings[5] + citations[1];
			} else {
				refText += strings[35] + citations[1];
			}
		}
		// The clipboard receives the references wrapped by strings[89] and strings[27], together
		// with the joined in-text citations.
		StringUtil2.copyToClipboard(
				strings[89] + refText
						+ strings[27], inlineText);
	}

	public void showCitationMla() {
		ResultSelection rs = this.getSelectedEntry();
		if (rs == null) {
			return;
		}
		int[] rows = rs.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		String inlineText = null;
		String refText = null;
		for (int i = 0; i < rows.length; i++) {
			BookObject item = (BookObject) rs.getItem(rows[i]);
			String[] citations = item.getCitationMLA();
			AppLog.rootLog.debug(strings[90]
					+ citations[0] + "");
			if (inlineText == null) {
				inlineText = citations[0];
			} else {
				// Unlike the APA version, every reference and every in-text citation is joined by
				// a single fixed separator.
				inlineText += strings[24] + citations[0];
			}
			if (refText == null) {
				refText = citations[1];
			} else {
				refText += strings[44] + citations[1];
			}
		}
		StringUtil2.copyToClipboard(
				strings[80] + refText
						+ strings[83], inlineText);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The superclass sees every command first, so commands it also handles are answered by
		// both.
		super.actionPerformed(e);
		Component source = (Component) e.getSource();
		// The information command from the Tools entries: once the view agrees to close, the
		// dialog is shown and RefreshTask is queued to run after the current event.
		if (e.getActionCommand().equals(strings[38])) {
			if (!this.canClose()) {
				return;
			}
			this.showInfoDialog(false);
			Runnable updateInfo = new RefreshTask(this);
			if (this.infoDialog != null) {
				SwingUtilities.invokeLater(updateInfo);
			}
			return;
		}
		// Export and import set the busy state before asking the view to close and clear it again
		// on refusal; once started, the task takes over the window.
		if (e.getActionCommand().equals(strings[75]) || CMD_EXPORT.equals(e.getActionCommand())) {
			setBusy(true);
			if (!this.canClose()) {
				setBusy(false);
				return;
			}
			new SplashTask(this).start();
			return;
		}
		if (e.getActionCommand().equals(strings[26]) || CMD_IMPORT.equals(e.getActionCommand())) {
			setBusy(true);
			if (!this.canClose()) {
				setBusy(false);
				return;
			}
			new LoginTask(this).start();
			return;
		}
		if (e.getActionCommand().equals(strings[15])) {
			this.showSummary();
			return;
		}
		if (e.getActionCommand().equals(strings[67])) {
			this.showCitationApa();
			return;
		}
		if (e.getActionCommand().equals(strings[86])) {
			this.showCitationMla();
			return;
		}
		// Applies setting strings[4], redraws any results and marks the options window as changed.
		if (e.getActionCommand().equals(strings[47])) {
			setBusy(true);
			this.applySetting(strings[4], true);
			if (this.resultsPanel != null) {
				this.resultsPanel.refresh(true);
			}
			if (this.optionsWindow != null) {
				((OptionsWindow) this.optionsWindow).setDirty(true);
			}
			setBusy(false);
			return;
		}
		// Recomputes the translation flags from the current language, the same way the constructor
		// does but with entries strings[70] and strings[96].
		if (e.getActionCommand().equals(strings[23])) {
			settings.setTranslation(false);
			settings.setTranslationDebug(false);
			if (settings.getLanguage().equals(strings[70])) {
				settings.setTranslation(true);
				settings.setTranslationDebug(true);
			}
			if (settings.getLanguage().equals(strings[96])) {
				settings.setTranslationDebug(true);
			}
		}
	}

	/**
	 * Handles the View entries added in the constructor: each command shows the results of one
	 * query type. For example, the item labelled menu.show.51 carries strings[79], which shows
	 * query type 51; menu.reload carries strings[64], which runs reloadPage.
	 */
	@Override
	public void dispatchCommand(String cmd) {
		// the search button of the tool bar runs the search of the form
		if (cmd.equals(CMD_SEARCH)) {
			if (this.searchForm != null) {
				this.searchForm.search();
			}
			return;
		}
		if (cmd.equals(strings[59])) {
			this.showCitationApa();
			return;
		}
		if (cmd.equals(strings[61])) {
			this.showCitationMla();
			return;
		}
		if (cmd.equals(strings[64])) {
			this.reloadPage();
			return;
		}
		if (cmd.equals(strings[79])) {
			setBusy(true);
			this.showSearchResults(51, false);
			setBusy(false);
			return;
		}
		if (cmd.equals(strings[76])) {
			setBusy(true);
			this.showSearchResults(52, false);
			setBusy(false);
			return;
		}
		if (cmd.equals(strings[54])) {
			setBusy(true);
			this.showSearchResults(0, false);
			setBusy(false);
			return;
		}
		if (cmd.equals(strings[0])) {
			setBusy(true);
			this.showSearchResults(15, false);
			setBusy(false);
			return;
		}
		if (cmd.equals(strings[42])) {
			setBusy(true);
			this.showSearchResults(14, false);
			setBusy(false);
			return;
		}
		if (cmd.equals(strings[51])) {
			setBusy(true);
			this.showSearchResults(9, false);
			setBusy(false);
			return;
		}
		if (cmd.equals(strings[65])) {
			setBusy(true);
			this.showSearchResults(12, false);
			setBusy(false);
			return;
		}
		if (cmd.equals(strings[95])) {
			setBusy(true);
			this.showSearchResults(39, false);
			setBusy(false);
		}
	}

	@Override
	public void onStateChanged(StateEvent me) {
		// Runs a search when the form reports a change, but only if the view agrees to close and
		// the form's text is not blank.
		if (!this.canClose()) {
			return;
		}
		String search = this.searchForm.getValue();
		if (StringUtil.isBlank(search)) {
			return;
		}
		setBusy(true);
		// As in reloadPage, the model is cleared and the results view is shown before the search
		// runs with the form's own text and mode.
		model.reset();
		showSearchResults(this.searchForm.getMode(), false);
		this.resultsPanel.convertIndex(settings.getInt(strings[88], 0));
		this.resultsPanel.search(search, false);
	}

	@Override
	public void menuSelected(MenuEvent e) {
		// The citation menu state is worked out again each time a menu opens, so it follows the
		// current selection.
		super.menuSelected(e);
		updateCitationMenu();
	}

	/** Enables the citation menu only while search results with a selection are shown. */
	void updateCitationMenu() {
		// Disabled first so that each early return leaves the menu off.
		this.toolsMenu.setEnabled(false);
		if (this.resultsPanel == null) {
			return;
		}
		if (!this.getContentPane().isAncestorOf(this.resultsPanel)) {
			return;
		}
		ResultSelection selr = this.resultsPanel.getSelection();
		if (selr != null && selr.hasSelection()) {
			this.toolsMenu.setEnabled(true);
		}
	}

	/** Shows the new settings: the title, and the results list with its columns read again. */
	@Override
	public void reloadDocument() {
		refreshTitle();
		if (this.resultsPanel != null) {
			this.resultsPanel.refresh(true);
		}
		// The browse panel is reset only while it is shown.
		if (this.getContentPane().isAncestorOf(this.editPanel)) {
			this.editPanel.reset();
		}
	}

	/** Selects the query type of the search form. */
	public void setMode(int type) {
		if (this.searchForm != null) {
			this.searchForm.setMode(type);
		}
	}

	/** Shows or hides the search form, and keeps the choice for the next start. */
	public void setSearchViewShown(boolean shown) {
		if (this.searchForm != null) {
			// The choice is stored even while the form does not exist yet.
			this.searchForm.setVisible(shown);
		}
		settings.setBoolean(SEARCH_VIEW_KEY, shown);
	}

	/** Shows the registered state in the title once the registration was entered. */
	public void setRegistered(boolean registered) {
		if (registered) {
			refreshTitle();
		}
	}

	/** Shows the browse view. */
	public void showBrowseView() {
		showBrowsePanel(false);
	}

	/** Shows the results of the search form's query type and puts the focus in the form. */
	public void showSearchView() {
		if (this.searchForm == null) {
			return;
		}
		showSearchResults(this.searchForm.getMode(), false);
		this.searchForm.requestFocus();
	}

	// accessors of the tasks that work for the window, one per field

	static String getStartupFile(MainFrame frame) {
		return frame.commandLineValue;
	}

	static void setStartupFile(MainFrame frame, String value) {
		frame.commandLineValue = value;
	}

	static SplashScreen getProgressBar(MainFrame frame) {
		return frame.splashScreen;
	}

	static JComponent getCatalogOption(MainFrame frame) {
		// itemCombo is inherited from the superclass.
		return frame.itemCombo;
	}

	static ResultsPanelImpl getResultsPanel(MainFrame frame) {
		return frame.resultsPanel;
	}

	static SearchForm getSearchForm(MainFrame frame) {
		return frame.searchForm;
	}

	static InfoDialog getInfoDialog(MainFrame frame) {
		return frame.infoDialog;
	}

	static JButton getDefaultButton(MainFrame frame) {
		return frame.defaultButton;
	}

	static void setDefaultButton(MainFrame frame, JButton button) {
		frame.defaultButton = button;
	}
}
