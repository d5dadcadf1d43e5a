package com.cynedor.chapter;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.PageTreeDialog;
import com.cynedor.ui2.StateEvent;
import com.cynedor.ui2.CriteriaPanel;
import com.cynedor.ui2.BookEditListener;
import com.cynedor.ui2.BookEditPanel;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.MainFrame;
import com.cynedor.ui2.SearchHost;
import com.cynedor.ui2.DocumentView;
import com.cynedor.ui2.ItemEditDialog;
import com.cynedor.ui2.MediaObject;
import com.cynedor.ui.SplashScreen;
import com.cynedor.ui2.Controller;
import com.cynedor.ui2.ProxyOptionsPanel;
import com.cynedor.ui2.PreferencesPanel3;
import com.cynedor.ui2.PreferencesPanel2;
import com.cynedor.ui2.ExportOptionsPanel;
import com.cynedor.ui2.OptionsPanel4;
import com.cynedor.ui2.PasswordSettingsPanel;
import com.cynedor.ui2.CitationAction;
import com.cynedor.ui2.DisplayOptionsPanel;
import com.cynedor.ui2.OptionsPanel5;
import com.cynedor.ui2.LinkAction;
import com.cynedor.ui2.NumberedFieldsPanel;
import com.cynedor.ui2.FontPrefsPanel;
import com.cynedor.ui2.BackupAction;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;
import com.cynedor.util.ViewerBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class MainWindow extends MainFrame implements ActionListener, BookEditListener {
	private JButton 	defaultButton;
    private CancellableTask loader;
	/** the loan database named on the command line, or null */
	private String startupFile;
	private ViewerBase viewerThread;
	/** the record panel shown in the window, or null */
	private BrowsePanel activeEditor;
	/** the query type of the search form, and whether the form is shown */
	static final String SEARCH_TYPE_KEY = "loan.searchType";
	static final String SEARCH_VIEW_KEY = "loan.searchView";
	private static final String[] strings;

	// decode the string table: two packed parts, each segment prefixed by its length
	static {
		String[] decoded = new String[57];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 4;
		int offset = -1;
		int xorBase = 19;
		boolean lastPart = false;
		while(true){
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch(pos % 7){
				case 0:
					key = 26;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 49;
					break;
				case 4:
					key = 79;
					break;
				case 5:
					key = 17;
					break;
				default:
					key = 20;
					break;
				}
				chars[pos] = (char)(chars[pos] ^ (xorBase ^ key));
				pos++;
			} while(pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			if(offset < packedLength){
				segmentLength = packed.charAt(offset);
				continue;
			}
			if(lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 19;
			offset = -1;
			xorBase = 62;
			lastPart = true;
		}
		strings = decoded;
	}

	public MainWindow(String args[]){
		super(1,strings[43]);
		loadPreferences();

		AppLog.rootLog.debug(strings[52]+ args.length);
		for(int i=0;i < args.length;i++){
			if(args[i].startsWith(strings[4]))
				startupFile=args[i].substring(3);
			if(args[i].equals(strings[30])){
		   		viewerThread = new ViewerBase();
		   		viewerThread.start();
			}
			AppLog.rootLog.debug(strings[24]+i+strings[23]+args[i]);
		}
		settings.setResources(ChapterResources.bundle);
		// disable modes by default
		settings.setTranslation(false);
		settings.setTranslationDebug(false);

		if(settings.getLanguage().equals(strings[45])){
			settings.setTranslation(true); // enable both modes
			settings.setTranslationDebug(true);
		}

		if(settings.getLanguage().equals(strings[36])){
			settings.setTranslationDebug(true);
		}

		settings.setString(strings[26],strings[32]);

		settings.setBoolean(strings[31],false);


		splashScreen.setProgress(40,strings[38]); 

		toolBar.add(browseButton);
		toolBar.add(optionsButton);
		toolBar.add(helpButton);
		splashScreen.setProgress(50,strings[27]);

		splashScreen.setProgress(60,strings[12]);  	
        loader = new StartupTask(this);
        startController(loader);

	}
	@Override
	public boolean showSearchResults(final int page, boolean force){
		// because the view initialization is running in a separate thread we need to make
		// sure that its finished initializing before showing the document
        if(!force && loader.isRunning()){
            try {
                loader.awaitCompletion(); // wait until finished
            } catch (InterruptedException e) {
            	AppLog.rootLog.debug(e);
            }
        }

		if(currentDocument == null){
			currentDocument = new SearchState(this,(SearchFormImpl)searchForm,documentController);
			// the borrower list and form beside the records
			if(borrowerPanel != null)
				currentDocument.add(borrowerPanel,BorderLayout.WEST);
		}
		if(force || getContentPane().isAncestorOf(currentDocument)) return true;
		if(!closeAll()){
			statusBar.setStatus(strings[8]);
			return false; // cannot close the content
		}
		getContentPane().add(currentDocument,strings[46]);
		validate();
		repaint(0,0,getSize().width,getSize().height);
		return true;
	}

	@Override
	public boolean canClose(){

		if(getContentPane().isAncestorOf(currentDocument) && !(currentDocument).confirmLeave()){
			return false;
		}
		if(getContentPane().isAncestorOf(activeEditor)){
			if(!activeEditor.canClose()){
				return false;
			}
			activeEditor.release();
		}
		return true;
	}

	@Override
	public boolean closeAll(){
		if(!canClose())
			return false;
		if(getContentPane().isAncestorOf(currentDocument))
			getContentPane().remove(currentDocument);
		resetView();
		getRootPane().setDefaultButton(defaultButton);
		repaint(0,0,getSize().width,getSize().height);
		return true;
	}


	@Override
	public boolean canNavigate(){
		return true;
	}

	@Override
	public SearchHost getSelectedEntry(){
	   if( currentDocument != null && getContentPane().isAncestorOf(currentDocument))
		return currentDocument.getHost();
	   return null;
	}

	@Override
	public int getRowIndex(int page){
		return currentDocument != null? currentDocument.selectPage(page) :-1;
	}
	@Override
	public Controller getResultsView(){
		if(getContentPane().isAncestorOf(currentDocument))
			return (SearchState)currentDocument;
		return null;
	}

	@Override
	public void reloadPage(){
		currentDocument.refresh();
	}
	@Override
	public void showPreferences(final int initialPage){
		if(!canClose())
			return;
		PageTreeDialog dialog = new PageTreeDialog(this,settings.getString(strings[11]));
		// add some panels to the page dialog
		dialog.addPage(strings[28],new OptionsPanel5());
		dialog.addPage(strings[56],new PreferencesPanel3());
		dialog.addPage(strings[17],new LinkAction(strings[54]));
		dialog.addPage(strings[48],new CitationAction(new DefaultResponse()));
		dialog.addPage(strings[55],new OptionsPanel4());
		dialog.addSubPage(strings[16],strings[1],new DisplayOptionsPanel(database));
		dialog.addSubPage(strings[40],strings[2],new PasswordSettingsPanel(database));
		dialog.addPage(strings[22],new ExportOptionsPanel());
		dialog.addPage(strings[21],new FontPrefsPanel());
		dialog.addPage(strings[44],new BackupAction());
		dialog.addPage(strings[37],new NumberedFieldsPanel(10));
		dialog.addPage(strings[3],new ProxyOptionsPanel());
		dialog.addPage(strings[39],new PreferencesPanel2());
		dialog.addPage(strings[5],new BookEntryPanel());
		
		dialog.showFitted(true,initialPage,new int[]{0},new int[]{0,11});
		if(dialog.isHidden())
			reloadDocument();
		dialog.dispose();
		settings.setBoolean(strings[18],false);
	}
	/** Builds the search form (in the tool bar), the criteria bar and the borrower panel once, and resets the views (start-up). */
	public void resetViews(){
		resetState();
		if(searchForm == null){
			searchForm = new SearchFormImpl(this);
			searchForm.setName(strings[33]);
			searchForm.reset();
			searchForm.addListener(this);
			toolBar.add(searchForm);
		}
		if(documentController == null){
			documentController = new CriteriaPanel(this);
			documentController.setKey(strings[34]);
			// the borrower panel searches through the criteria bar (one per bar, one listener)
			borrowerPanel = new BookEditPanel(this,documentController);
		}

		updateMenus(database.getPageNumber());
		activeEditor = null;
		currentDocument = null;
	}
	/** The loan dialog of the selected item: its loans (borrower, dates, note), a new one, or one returned. */
	@Override
	public void showLoanDialog(){
		SearchHost host = getSelectedEntry();
		if(host == null || host.getSelectedRow() == -1)
			return;
		MediaObject item = host.getItemAt(host.getSelectedRow());
		ItemEditDialog dialog = new ItemEditDialog(this, settings.getString("loan.title", "Loans"), item.getCopies(), item.getTitle());
		dialog.showEntry(item.getRowKey());
		dialog.setStatus(item.getUserKey(), item.getRowKeyStr());
		dialog.setVisible(true);
		dialog.dispose();
		updateActions();
	}
	/** The loan actions follow the selected item: none selected (-1), not on loan (1) or on loan (2). */
	@Override
	public void updateActions(){
		super.updateActions();
		SearchHost host = getSelectedEntry();
		if(host == null || host.getSelectedRow() == -1){
			updateToolbar(-1);
			return;
		}
		updateToolbar(database.countByKey(host.getItemAt(host.getSelectedRow()).getRowKey()) == 0 ? 1 : 2);
	}
	@Override
	public void showHelp(){
		HelpManager.launchReport(this,strings[43]);
	}
	/** Browse: lists every record (query type 51) from the page kept in the settings. */
	@Override
	public void showBrowsePanel(boolean immediate){
		if(immediate){
			showSearchResults(-1,true); // only build the document
			return;
		}
		if(!isReady() || !canClose() || !showSearchResults(-1,false))
			return;
		setBusy(true); 
		model.reset();
		currentDocument.selectPage(settings.getInt(strings[6],0));
		setMode(51);
		searchForm.setValue("");
		currentDocument.search(getSearchText(), false);
	}
	/** The criteria of the search form (none for a blank text: every record), as the book window's list searches. */
	private String getSearchText(){
		return StringUtil.isBlank(searchForm.getValue()) ? "" : searchForm.buildQuery();
	}
	@Override
	public void actionPerformed(ActionEvent e){
		Component source = (Component)e.getSource();
		super.actionPerformed(e); 
		String sourceCommand = e.getActionCommand();
		
		if(sourceCommand.equals(strings[25])){
			settings.setTranslation(false);
			// disable modes by default
			settings.setTranslationDebug(false);
			if(settings.getLanguage().equals(strings[53])){
				settings.setTranslation(true); // enable both modes
				settings.setTranslationDebug(true);
			}

			if(settings.getLanguage().equals(strings[41])){
				settings.setTranslationDebug(true);
			}

			if(!confirmLogin(strings[45])){
				setVisibleState(true);
			}				
		}
	}
	@Override
	public void dispatchCommand(String command){

		if(command.equals(strings[42])){
			toggleMode();
			return;
		}

		if(command.equals(strings[9])){
			if(primaryAction.getActionCommand().equals(strings[0])){
				currentDocument.refresh();
				return;
			}
			currentDocument.runPrimaryAction();
			return;
		}		

		if(command.equals(strings[29])){
			documentController.setMode(0);
			return;
		}

		if(command.equals(strings[49])){
			documentController.setMode(1);
			return;
		}

		if(command.equals(strings[14])){
			documentController.setMode(2);
			return;
		}

		if(command.equals(strings[35])){
			setMode(49);
			return;
		}

		if(command.equals(strings[15])){
			setMode(0);
			return;
		}

		if(command.equals(strings[10])){
			setMode(43);
			return;
		}

		if(command.equals(strings[50])){
			setMode(51);
			return;
		}

		if(command.equals(strings[7])){
			setMode(52);
			return;
		}

		if(command.equals(strings[51])){
			if(!secondaryAction.isEnabled())
				return;
			currentDocument.runSecondaryAction();
			return;
		}

		if(command.equals(strings[19])){
			if(!tertiaryAction.isEnabled())
				return;
			currentDocument.runTertiaryAction();
			return;
		}
	}
	@Override
	public void onStateChanged(StateEvent action){
		if(!canClose())
			return;
		if(searchForm.getMode() == 43 && !StringUtil2.isDigits(searchForm.getValue())){
			Dialogs.reportError(this,null, settings.getString(strings[20]), settings.getString(strings[13]));
			return;
		}
		String searchFor=getSearchText();
        if (StringUtil.isBlank(searchFor))
			return;
		setBusy(true); 

		model.reset();
		showSearchResults(-1,false);
		currentDocument.selectPage(settings.getInt(strings[47],0));
		currentDocument.search(searchFor,false);

	}	

	/** Selects the query type of the search form and keeps it for the next start. */
	public void setMode(int type){
		searchForm.setMode(type);
		settings.setInt(SEARCH_TYPE_KEY, type);
	}

	/** Shows or hides the search form, and keeps the choice for the next start. */
	public void setSearchViewShown(boolean shown){
		searchForm.setVisible(shown);
		settings.setBoolean(SEARCH_VIEW_KEY, shown);
	}

	/** Shows the loan desk's start view. */
	public void showBrowseView(){
		showBrowsePanel(false);
	}

	/** Shows the results of the search form's query type and puts the focus in the form. */
	public void showSearchView(){
		showSearchResults(searchForm.getMode(), false);
		searchForm.requestFocus();
	}

	// accessors of the start-up task, one per field

	static String getStartupFile(MainWindow window){
		return window.startupFile;
	}

	static void setStartupFile(MainWindow window, String value){
		window.startupFile = value;
	}

	static SplashScreen getProgressBar(MainWindow window){
		return window.splashScreen;
	}

	static JButton getDefaultButton(MainWindow window){
		return window.defaultButton;
	}

	static void setDefaultButton(MainWindow window, JButton button){
		window.defaultButton = button;
	}

	static DocumentView getResultsPanel(MainWindow window){
		return window.currentDocument;
	}

	/** Asks for the registration code until it matches the expected language (see confirmLogin). */
	static boolean checkFlag(MainWindow window, String expected){
		return window.confirmLogin(expected);
	}
}
