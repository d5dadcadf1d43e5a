/*
 * Runs the album library's main window. The constructor reads the command-line arguments, sets the
 * translation flags from the language, fills the tool bar and menus, and starts a FrameBuilder
 * task held in loader. The content pane shows either the browse panel or the image panel with the
 * album table to its east. closeAll removes whichever is shown, after canClose lets each one veto.
 * The show methods wait for loader unless called with async set, in which case they only create
 * their panel for later reuse. dispatchCommand turns menu commands into display modes,
 * actionPerformed handles the remaining commands, and static accessors give helper tasks the
 * private fields.
 */
package com.cynedor.albums.ui;

import com.cynedor.ui2.PairFieldDialog;
import com.cynedor.ui2.CloseAction;
import com.cynedor.ui2.StartupOptionsPanel2;
import com.cynedor.ui2.DisplayOptionsPanel2;
import com.cynedor.ui2.ItemEditDialog;
import com.cynedor.ui2.DisplayOptionsPanel;
import com.cynedor.ui2.FontPrefsPanel;
import com.cynedor.ui2.ResultsPanelInterface;
import com.cynedor.ui2.BackupAction;
import com.cynedor.ui2.ItemListDialog;
import com.cynedor.ui2.OptionsPanel5;
import com.cynedor.ui2.ProxyOptionsPanel;
import com.cynedor.ui2.OptionListPanel;
import com.cynedor.ui2.ScriptBatchLoader;
import com.cynedor.ui2.EntryEditPanel;
import com.cynedor.ui2.PreferencesPanel3;
import com.cynedor.ui2.CopyAction;
import com.cynedor.ui2.SizePrefsPage;
import com.cynedor.ui2.MediaFieldsDialog;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.ExportOptionsPanel;
import com.cynedor.ui2.CitationAction;
import com.cynedor.ui2.ResultSelection;
import com.cynedor.ui2.StateEvent;
import com.cynedor.ui2.BookEditListener;
import com.cynedor.ui2.CachePrefsPanel;
import com.cynedor.ui2.NumberedFieldsPanel;
import com.cynedor.ui2.GeneralOptionsPanel2;
import com.cynedor.ui2.LinkAction;
import com.cynedor.ui2.PasswordSettingsPanel;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.PageTreeDialog;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.SplashScreen;
import com.cynedor.ui2.SearchForm;
import com.cynedor.help.HelpManager;
import com.cynedor.lookup.TagEditDialog;
import com.cynedor.action.ActionRequest;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.ViewerBase;
import com.cynedor.util.StringUtil;
import com.cynedor.util.CancellableTask;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 *
 * LibraryWindow encapsulates the main frame of the album library.
 *
 */
public class LibraryWindow extends AppContext implements ActionListener, ItemListener, BookEditListener
{
  /**
   * Set by helper tasks through setDefaultButton; closeAll puts it back as the root pane's default
   * button.
   */
  private JButton defaultButton;
  /**
   * The FrameBuilder started by the constructor; every non-async show method blocks on it while it
   * is still running.
   */
  private CancellableTask loader;
  // the database path given on the command line, or null
  private String filePath;
  /**
   * Created and started only when the matching command-line argument is present; otherwise it
   * stays null.
   */
  private ViewerBase viewer;
  /**
   * Created on first use by showBrowsePanel and set back to null by resetSearch, so getBrowsePanel
   * may return null.
   */
  private BrowsePanel browsePanel;
  /**
   * Created by showSearchResults and released and nulled by resetSearch. reloadPage,
   * onStateChanged and createHelpContext dereference it, so it must exist when they run.
   */
  private AlbumImagePanel imagePanel;
  // the grid of the albums listed, shown beside their covers
  private final AlbumTablePanel albumTablePanel = new AlbumTablePanel();
  /**
   * Built once by the private showPreferences(boolean) and reused after that; it stays null if
   * building it threw.
   */
  private LibraryPreferencesDialog preferencesDialog;
  /**
   * Built on the first call to showOptionsDialog and reused by later calls and by the apply
   * command.
   */
  private TextFileFrame textFileFrame;
  /**
   * Filled once by the static block; every use below reads it by a fixed index.
   */
  private static final String[] STRINGS;

  // unpacks the string table: two packed blocks of length-prefixed segments, each char masked by a seed and its position
  static
  {
    // Its length of 77 caps the number of segments, since count indexes it once per segment.
    String[] decoded = new String[77];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // Length of the first segment only; each later length is read from the char that follows the
    // previous segment.
    char segmentLength = '\u001f';
    // Starts at -1 so that the increment at the top of the loop lands on 0. After each segment it
    // rests on the length char, and the increment steps past it.
    int position = -1;
    int seed = 62;
    boolean secondBlock = false;
    while (true)
    {
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask depends on the char's index within its segment modulo 7. It is XORed with the
        // block's seed, and the result is XORed into the char in place.
        switch (index % 7)
        {
          case 0:
            mask = 17;
            break;
          case 1:
            mask = 30;
            break;
          case 2:
            mask = 54;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 42;
            break;
          case 5:
            mask = 16;
            break;
          default:
            mask = 105;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      }
      while (index < chars.length);
      // Each decoded segment takes the next slot in order, and interning makes equal segments
      // share one String instance.
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      // More chars remain in this block, so the char here gives the next segment's length.
      if (position < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }
      // The loop ends only after the second block is used up; finishing the first block resets the
      // packed text, the first length, the position and the seed.
      if (secondBlock) break;
      packed = "";
      packedLength = packed.length();
      segmentLength = '\r';
      position = -1;
      seed = 97;
      secondBlock = true;
    }
    STRINGS = decoded;
  }

  public LibraryWindow(String[] args)
  {
    super(2, STRINGS[64]);
    // Decides whether the argument loop below repeats: the do-while condition tests only this
    // flag.
    int flag = DbSession.initialFlag();
    AppLog.rootLog.debug(STRINGS[41]+args.length);

    if (args.length > 0)
    {
      int i = 0;
      do
      {
        // Only this break stops the loop once every argument is seen. If flag is 0, the while test
        // ends the loop after args[0] alone.
        if (i >= args.length) break;
        // Keeps everything after the first three characters as the database path.
        if (args[i].startsWith(STRINGS[36])) filePath=args[i].substring(3);
        if (args[i].equals(STRINGS[10])) { viewer = new ViewerBase();  viewer.start();}
        AppLog.rootLog.debug(STRINGS[13]+i+STRINGS[74]+args[i]);
        i++;
      }
      while (flag != 0);
    }

    // Both translation switches start off, so only a matching language turns them on. One language
    // value enables both switches, and another enables only the debug switch.
    settings.setResources(AlbumApp.PROFILE);
    settings.setTranslation(false);
    settings.setTranslationDebug(false);
    if (settings.getLanguage().equals(STRINGS[6]))
    {
      settings.setTranslation(true);
      settings.setTranslationDebug(true);
    }
    if (settings.getLanguage().equals(STRINGS[50]))
    {
      settings.setTranslationDebug(true);
    }

    this.loadPreferences();
    settings.setString(STRINGS[15],STRINGS[7]);

    toolBar.add(searchButton);
    toolBar.add(browseButton);
    toolBar.add(optionsButton);
    toolBar.add(helpButton);
    // the list read again and the display modes (dispatchCommand) in the View menu; the copies, the
    // information, a setting applied and the layout in the Tools menu; the lookup lists (openDialog)
    viewMenu.addSeparator();
    // Each label key pairs with the command at the same position, so both arrays must keep equal
    // length and order. For example "menu.show.51" goes with STRINGS[14].
    addCommandItems(viewMenu, new String[] {"menu.reload", "menu.show.51", "menu.show.52", "menu.show.53",
        "menu.show.0", "menu.show.15", "menu.show.14", "menu.show.9", "menu.show.12", "menu.show.38",
        "menu.show.39"}, new String[] {STRINGS[58], STRINGS[14], STRINGS[32], STRINGS[54], STRINGS[33],
        STRINGS[57], STRINGS[34], STRINGS[65], STRINGS[52], STRINGS[49], STRINGS[39]});
    addCommandItems(toolsMenu, new String[] {"menu.loans", "menu.info", "menu.apply", "menu.language"},
        new String[] {CMD_LOANS, STRINGS[21], STRINGS[69], STRINGS[61]});
    // Lookup ids 1 and 2 are the two ids openDialog opens itself; the menu goes in at menu bar
    // index 4.
    menuBar.add(createListMenu(new int[] {1, 2}), 4);
    // Routes the summary item to the showSummary branch of actionPerformed.
    summaryItem.setActionCommand(STRINGS[43]);
    splashScreen.setProgress(50,STRINGS[38]);
    splashScreen.setProgress(60,STRINGS[72]);

    // Built only after the menus and tool bar exist; the show methods wait on it when they run
    // synchronously.
    loader = new FrameBuilder(this);
    startController(loader);
  }

  public BrowsePanel getBrowsePanel()
  {
    return (BrowsePanel)browsePanel;
  }

  // accessors of the tasks that work for the window, one per field

  static String getFilePath(LibraryWindow window)
  {
    return window.filePath;
  }

  static void setFilePath(LibraryWindow window, String path)
  {
    window.filePath = path;
  }

  static SearchForm getSearchForm(LibraryWindow window)
  {
    return window.searchForm;
  }

  static AlbumImagePanel getImagePanel(LibraryWindow window)
  {
    return window.imagePanel;
  }

  static AlbumTablePanel getAlbumTable(LibraryWindow window)
  {
    return window.albumTablePanel;
  }

  static LibraryPreferencesDialog getPreferencesDialog(LibraryWindow window)
  {
    return window.preferencesDialog;
  }

  static SplashScreen getSplashScreen(LibraryWindow window)
  {
    return window.splashScreen;
  }

  static void setDefaultButton(LibraryWindow window, JButton button)
  {
    window.defaultButton = button;
  }
/**
 * put up image-based album browse panel for navigation within the library
 */
  @Override
  public void showBrowsePanel(boolean async)
  {
    AppLog.rootLog.debug(STRINGS[55]+async+"");
    // An interruption is only logged, and the method then goes on without the builder having
    // finished.
    if (!async && loader.isRunning())
    {
      try
      {
        loader.awaitCompletion();
      }
      catch (InterruptedException ex) { AppLog.rootLog.debug(ex);       }
    }

    // The panel is created even in async mode, so a later synchronous call reuses it instead of
    // building another.
    if (browsePanel == null)
    {
      browsePanel = new BrowsePanel(this);
    }

    if (async) return;

    // The attach steps run only when the panel is not yet shown. If closeAll is refused because a
    // shown panel vetoes, the browse panel is not added.
    if (!getContentPane().isAncestorOf(browsePanel))
    {
      browsePanel.prepare();
      if (!closeAll()) return;
      getContentPane().add(browsePanel,STRINGS[28]);
      this.validate();
      this.repaint(0,0,getSize().width,getSize().height);
    }
    // Reset and mode run on every synchronous call, even when the panel was already shown; the
    // mode setting defaults to 0.
    browsePanel.reset();
    browsePanel.setMode(settings.getInt(STRINGS[25],0));
    browsePanel.requestFocus();
  }
/**
 * put up album images
 */
  @Override
  public boolean showSearchResults(final int mode, boolean async)
  {
    if (!async && loader.isRunning())
    {
      try
      {
        loader.awaitCompletion();
      }
      catch (InterruptedException ex) { AppLog.rootLog.debug(ex,ex);      }
    }
    // The image panel is tied to searchForm cast to SearchCriteriaPanel, so searchForm must be of
    // that type here.
    if (imagePanel == null)
    {
      imagePanel = new AlbumImagePanel(this, (SearchCriteriaPanel)searchForm);
    }
    if (async) return true;

    if (!getContentPane().isAncestorOf(imagePanel))
    {
      // A veto from a shown panel leaves the view as it was, puts a status message up, and reports
      // false.
      if (!closeAll())
      {
        statusBar.setStatus(STRINGS[19]);
        return false;
      }

      // The image panel and the album table are always added and removed as a pair.
      getContentPane().add(imagePanel,STRINGS[35]);
      getContentPane().add(albumTablePanel,java.awt.BorderLayout.EAST);
      this.validate();
      this.repaint(0,0,getSize().width,getSize().height);
    }
    // The requested mode reaches the form even when the panel was already shown; for example,
    // dispatchCommand passes 51, 52 or 53.
    if (searchForm != null) searchForm.setMode(mode);
    return true;
  }
/**
 * return true if the image and browse panels can be deactivated
 */
  @Override
  public boolean canClose()
  {
    // Container.isAncestorOf returns false for null, so this works before either panel is created.
    if (getContentPane().isAncestorOf(imagePanel))
    {
      if (!imagePanel.canClose()) return false;
    }
    if (getContentPane().isAncestorOf(browsePanel))
    {
      // commit runs inside the check once canLeave agrees, so a true result already includes the
      // browse panel's commit.
      if (!browsePanel.canLeave()) return false;
      browsePanel.commit();
    }
    return true;
  }
/**
 * deactivate album content panels
 */
  @Override
  public boolean closeAll()
  {
    // Nothing is removed unless both panels agree to close.
    if (!canClose()) return false;
    if (getContentPane().isAncestorOf(imagePanel))
    {
      getContentPane().remove(imagePanel);
      getContentPane().remove(albumTablePanel);
    }
    if (getContentPane().isAncestorOf(browsePanel))
    {
      // The browse panel is prepared and reset before removal, so the next showBrowsePanel finds
      // it in a fresh state.
      browsePanel.prepare();
      browsePanel.reset();
      getContentPane().remove(browsePanel);
    }
    refreshTitle();
    getRootPane().setDefaultButton(defaultButton);
    this.repaint(0,0,getSize().width,getSize().height);
    return true;
  }

  @Override
  public boolean canNavigate()
  {
    return false;
  }
/**
 * return the image selection, if any
 */
  @Override
  public ResultSelection getSelectedEntry()
  {
    // Returns null whenever the image panel is not on screen, even if it exists; showLoanDialog
    // relies on this.
    if (imagePanel != null && getContentPane().isAncestorOf(imagePanel))
    {
      return imagePanel.getSelection();
    }
    return null;
  }
/**
 * get the album's current rowIndex
 */
  @Override
  public int getRowIndex(int recordKey)
  {
    if (imagePanel != null)
    {
      // Asks the panel even when it is not shown; -1 means no image panel exists.
      return imagePanel.locate(recordKey);
    }
    return -1;
  }
/**
 * return editor panel
 */
  @Override
  public ResultsPanelInterface getResultsView()
  {
    if (getContentPane().isAncestorOf(imagePanel)) return imagePanel;
    return null;
  }
/**
 * fetch album views from current result set
 */
  @Override
  public CancellableTask createHelpContext()
  {
    int flag = DbSession.initialFlag();
    if (searchForm == null) return null;
    Runnable r = new ViewSync(this);
    // On the event thread, ViewSync runs directly. Off it, invokeAndWait runs ViewSync on that
    // thread and blocks until it is done.
    boolean onEventThread = EventQueue.isDispatchThread();
    if (onEventThread) r.run();
    if (!onEventThread || flag == 0)
    {
      try
      {
        EventQueue.invokeAndWait(r);
      }
      catch (Exception ex)      {  AppLog.rootLog.debug(ex,ex);    }
    }
    // Starts the query with the form's current text; imagePanel must already exist at this point.
    return imagePanel.loadQuery(searchForm.getValue(),true);
  }
/**
 * put up text file window
 */
  @Override
  protected void showOptionsDialog(boolean async)
  {
    int flag = DbSession.initialFlag();
    if (!async && loader.isRunning())
    {
      try
      {
        loader.awaitCompletion();
      }
      catch (InterruptedException ex) { AppLog.rootLog.debug(ex,ex);      }
    }
    // The first call creates the frame, and an async call stops after creating it. With flag
    // nonzero, a first call returns after showing the frame. Otherwise it goes on to the refresh,
    // toFront and focus steps used by later calls.
    if (this.textFileFrame == null)
    {
      this.textFileFrame = new TextFileFrame(this);
      if (async) return;
      ((TextFileFrame)textFileFrame).refreshFileList();
      textFileFrame.setVisible(true);
      textFileFrame.focusFileList();
      if (flag != 0) return;
    }
    ((TextFileFrame)textFileFrame).refreshFileList();
    textFileFrame.setVisible(true);
    textFileFrame.toFront();
    textFileFrame.focusFileList();
  }
/**
 * put up user preferences dialog
 */
  private void showPreferences(boolean async)
  {
    int flag = DbSession.getState();
    if (!async && loader.isRunning())
    {
      try
      {
        loader.awaitCompletion();
      }
      catch (InterruptedException ex) { AppLog.rootLog.debug(ex,ex);      }
    }
    // On first use the dialog is created and, unless async, shown; the method then returns. If
    // construction throws, an error dialog appears, and with flag 0 the method stops there.
    if (preferencesDialog == null)
    {
      try
      {
        preferencesDialog = new LibraryPreferencesDialog(this);
        if (!async)
        {
          preferencesDialog.setVisible(true);
          preferencesDialog.showCurrentPage();
        }
        return;
      }
      catch (Exception ex)
      {
        ErrorDialog.showError(STRINGS[0], ex);
        if (flag == 0) return;
      }
    }
    // Later calls reuse the dialog and bring it to the front.
    preferencesDialog.setVisible(true);
    preferencesDialog.toFront();
    preferencesDialog.showCurrentPage();
  }
/**
 * validate an imported record, asking for confirmation when it is incomplete
 */
  @Override
  public ScriptBatchLoader createEditor(ProgressListener source, Component owner)
  {
    ScriptBatchLoader record = new AlbumImportRecord(source);
    // An incomplete record is kept only when the user answers yes. Otherwise null is returned, and
    // callers must accept null.
    if (!record.isReady())
    {
      if (!Dialogs.confirmYesNo(owner, settings.getString(STRINGS[70]),settings.getString(STRINGS[16])))
      {
        return null;
      }
    }
    return record;
  }
/**
 * show the dialog for the given id
 */
  @Override
  public void openDialog(int dialog)
  {
    AppLog.rootLog.debug(STRINGS[3]+dialog);
    this.setBusy(true);
    // Ids 1 and 2 open the tag editor for that lookup. Every id, these two included, is then
    // passed to the superclass.
    switch (dialog)
    {
      case 1:
        new TagEditDialog(this, database.getLookup(dialog), null).setVisible(true);
        break;
      case 2:
        new TagEditDialog(this, database.getLookup(dialog), null).setVisible(true);
        break;
    }
    super.openDialog(dialog);
  }
/**
 * alter number of copies for current album
 */
  @Override
  public void showLoanDialog()
  {
    ResultSelection imageRecord = getSelectedEntry();
    // Nothing happens without a shown image panel or a selected row.
    if (imageRecord == null) return;
    int rowIndex = imageRecord.getSelectedRow();
    if (rowIndex == -1) return;

    // The cast requires the image panel's items to be AlbumObject instances.
    AlbumObject album = (AlbumObject)imageRecord.getItem(rowIndex);
    String title = settings.formatMessage(STRINGS[62], new Object[]{album.getTitle(),album.getArtist()});
    AppLog.rootLog.debug(STRINGS[9]+title);
    ItemEditDialog treeDialog = new ItemEditDialog(LibraryWindow.this, settings.getString(STRINGS[67]), album.getCopies(),title);
    treeDialog.showEntry(album.getRowKey());
    treeDialog.setStatus(album.getUserKey(),album.getRowKeyStr());
    treeDialog.setVisible(true);

    // Runs once setVisible returns. If either setting is on, a flagged action request is posted
    // through postAction before the dialog is disposed.
    if (settings.getBoolean(STRINGS[29],false) ||
        settings.getBoolean(STRINGS[46],false))
    {
      final ActionRequest taskMonitor = new ActionRequest(this);
      taskMonitor.setCommand(STRINGS[73]);
      taskMonitor.setFlagged(true);
      postAction(taskMonitor);
    }
    treeDialog.dispose();
  }
/**
 * edit user preferences
 */
  @Override
  public void showPreferences(int option)
  {
    // Refuses to open while a shown panel vetoes closing.
    if (!canClose()) return;

    PageTreeDialog treeDialog = new PageTreeDialog(this,settings.getString(STRINGS[40]));
    treeDialog.addPage(STRINGS[51], new OptionsPanel5());
    treeDialog.addPage(STRINGS[47], new PreferencesPanel3());
    treeDialog.addPage(STRINGS[45], new LinkAction(STRINGS[53]));
    treeDialog.addPage(STRINGS[4], new ItemListDialog());
    // Sub-pages are grouped under a parent key. Several pages get their own new AlbumDefinition,
    // so none of them shares one.
    treeDialog.addSubPage(STRINGS[75],STRINGS[71], new CitationAction(new AlbumDefinition()));
    treeDialog.addSubPage(STRINGS[75],STRINGS[17], new CopyAction(new AlbumDefinition()));
    treeDialog.addSubPage(STRINGS[75],STRINGS[56], new DisplayOptionsPanel2(new AlbumDefinition()));
    treeDialog.addSubPage(STRINGS[75],STRINGS[30], new CachePrefsPanel(treeDialog));
    treeDialog.addPage(STRINGS[5], new CloseAction());
    treeDialog.addPage(STRINGS[24], new PairFieldDialog());
    treeDialog.addSubPage(STRINGS[2], STRINGS[18], new DisplayOptionsPanel(database));
    treeDialog.addSubPage(STRINGS[42], STRINGS[26], new PasswordSettingsPanel(database));
    treeDialog.addSubPage(STRINGS[42], STRINGS[20], new OptionListPanel());
    treeDialog.addPage(STRINGS[12], new StartupOptionsPanel2());
    treeDialog.addPage(STRINGS[44], new SizePrefsPage());
    treeDialog.addPage(STRINGS[48], new ExportOptionsPanel());
    treeDialog.addPage(STRINGS[37], new FontPrefsPanel());
    treeDialog.addPage(STRINGS[27], new BackupAction());
    treeDialog.addPage(STRINGS[31], new MediaFieldsDialog(new AlbumDefinition(),new AlbumObject()));
    treeDialog.addPage(STRINGS[66], new NumberedFieldsPanel(10));
    treeDialog.addPage(STRINGS[68], new ProxyOptionsPanel());
    treeDialog.addPage(STRINGS[76], new EntryEditPanel());
    treeDialog.addPage(STRINGS[8], new GeneralOptionsPanel2());
    treeDialog.showFitted(true,option, new int[]{14,10}, new int[] {15, 16, 0});
    // the dialog is hidden (not cancelled) when its pages were saved
    if (treeDialog.isHidden())
    {
      reloadDocument();
    }
    treeDialog.dispose();
  }
// reload album data and refresh view
  @Override
  public void reloadPage()
  {
    if (!canClose()) return;
    setBusy(true);
    // The table is cleared and the results view shown in the form's current mode before the stored
    // row is located. Only after that does the form switch to mode 51 with an empty value for the
    // reload query.
    albumTablePanel.clear();
    this.showSearchResults(searchForm.getMode(),false);
    imagePanel.locate(settings.getInt(STRINGS[1],0));
    searchForm.setMode(51);
    searchForm.setValue("");
    imagePanel.loadQuery(searchForm.getValue(),false);
  }
// reload the database and drop the current panels
  @Override
  public void resetSearch()
  {
    // The search form is created once, registered as the listener for its own changes, and added
    // to the tool bar. Later resets keep it.
    database.onOpened();
    if (searchForm == null)
    {
      searchForm = new SearchCriteriaPanel(this); searchForm.addListener((BookEditListener)this); toolBar.add(searchForm);
    }
    // The image panel is released first, and then both panels are dropped, so the next show call
    // builds new ones.
    resetView();
    if (imagePanel != null)
    {
      imagePanel.release();
    }
    browsePanel = null;
    imagePanel = null;
  }
/**
 * display help dialog
 */
  @Override
  public void showHelp()
  {
    HelpManager.launchTopic(this, STRINGS[53]);
  }
/**
 * dispatch flow-of-control to mode-specific handler based on pull-down menu command
 */
   @Override
   public void actionPerformed(ActionEvent e)
   {
     // The superclass handles the event first. With flag 0, each branch below returns after
     // handling its command; otherwise the remaining branches are still tested.
     super.actionPerformed(e);
     int flag = DbSession.getState();
     final Component source = (Component)e.getSource();

     if (e.getActionCommand().equals(STRINGS[21]))
     {
       if (!canClose()) return;

       // The dialog is shown synchronously first; the follow-up PreferencesOpener is queued only
       // if the dialog exists, since building it can fail.
       showPreferences(false);
       Runnable dialog = new PreferencesOpener(LibraryWindow.this);
       if (preferencesDialog != null) SwingUtilities.invokeLater(dialog);
       if (flag == 0) return;
     }
     if (e.getActionCommand().equals(STRINGS[23]) || CMD_EXPORT.equals(e.getActionCommand()))
     {
       // Busy is set before the veto check and cleared again only on refusal. On success the
       // worker starts with busy still set.
       this.setBusy(true);
       if (!canClose())
       {
         setBusy(false);
         return;
       }
       CheckWorker dialog = new CheckWorker(this);
       dialog.start();
       if (flag == 0) return;
     }
     if (e.getActionCommand().equals(STRINGS[60]) || CMD_IMPORT.equals(e.getActionCommand()))
     {
       this.setBusy(true);
       if (!canClose())
       {
         setBusy(false);
         return;
       }
       SendWorker dialog = new SendWorker(this);
       dialog.start();
       if (flag == 0) return;
     }
     if (e.getActionCommand().equals(STRINGS[43]))
     {
       showSummary();
       if (flag == 0) return;
     }
     // Applies the setting, then refreshes the covers and the file list only for the views that
     // already exist, and clears busy.
     if (e.getActionCommand().equals(STRINGS[69]))
     {
       setBusy(true);
       applySetting(STRINGS[22], true);
       if (imagePanel != null)
       {
          imagePanel.refresh(true);
       }
       if (textFileFrame != null)
       {
         ((TextFileFrame)textFileFrame).refreshFileList();
       }
       setBusy(false);
       if (flag == 0) return;
     }
     if (e.getActionCommand().equals(STRINGS[61]))
     {
       // Repeats the constructor's language rule with other table entries: both switches are reset
       // to off before the checks.
       settings.setTranslation(false);
       settings.setTranslationDebug(false);
       if (settings.getLanguage().equals(STRINGS[11]))
       {
         settings.setTranslation(true);
         settings.setTranslationDebug(true);
       }
       if (settings.getLanguage().equals(STRINGS[63]))
       {
         settings.setTranslationDebug(true);
       }
     }
   }

  @Override
  public void dispatchCommand(String command)
  {
    // With id nonzero, the method returns after the first matching command; with 0, it keeps
    // testing the remaining ones.
    int id = DbSession.initialFlag();
    // the search button of the tool bar runs the search of the form
    if (command.equals(CMD_SEARCH))
    {
      if (searchForm != null) searchForm.search();
      return;
    }
    if (command.equals(STRINGS[58]))
    {
      reloadPage();
      if (id != 0) return;
    }
    // Each view command shows the results in a fixed mode, bracketed by busy on and off. For
    // example, the label "menu.show.51" is paired with STRINGS[14] in the constructor, so that
    // item calls showSearchResults(51, false).
    if (command.equals(STRINGS[14]))
    {
      setBusy(true);
      this.showSearchResults(51,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[32]))
    {
      setBusy(true);
      this.showSearchResults(52,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[54]))
    {
      setBusy(true);
      this.showSearchResults(53,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[33]))
    {
      setBusy(true);
      this.showSearchResults(0,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[57]))
    {
      setBusy(true);
      this.showSearchResults(15,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[34]))
    {
      setBusy(true);
      this.showSearchResults(14,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[65]))
    {
      setBusy(true);
      this.showSearchResults(9,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[52]))
    {
      setBusy(true);
      this.showSearchResults(12,false);
      setBusy(false);
      if (id != 0) return;
    }
    if (command.equals(STRINGS[49]))
    {
      setBusy(true);
      this.showSearchResults(38,false);
      setBusy(false);
      if (id != 0) return;
    }
    // The last command needs no return because nothing follows it.
    if (command.equals(STRINGS[39]))
    {
      setBusy(true);
      this.showSearchResults(39,false);
      setBusy(false);
    }
  }

  /** Shows the new settings: the title, and the covers read again. */
  @Override
  public void reloadDocument()
  {
    refreshTitle();
    if (imagePanel != null) imagePanel.refresh(true);
    // The browse panel is reset only while it is on screen.
    if (getContentPane().isAncestorOf(browsePanel)) browsePanel.reset();
  }

  @Override
  public void onStateChanged(final StateEvent options)
  {
    // Triggered by the search form, which resetSearch registers as its listener. A blank value
    // does nothing.
    if (!canClose()) return;
    String topic = this.searchForm.getValue();
    if (StringUtil.isBlank(topic)) return;
    setBusy(true);
    // Same sequence as reloadPage, but it keeps the form's mode and text, and reads the row to
    // locate from a different setting key.
    albumTablePanel.clear();
    this.showSearchResults(searchForm.getMode(), false);
    imagePanel.locate(settings.getInt(STRINGS[59],0));
    imagePanel.loadQuery(topic, false);
  }
}
