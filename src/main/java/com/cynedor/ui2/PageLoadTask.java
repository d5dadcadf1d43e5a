/*
 * Loads a page in the background and runs a Python script over it. The content comes from disk
 * when the first eight characters of url match a stored prefix, otherwise from the loader's
 * connection, and it is stored in loader.pageContent. The index's script file then runs in an
 * interpreter made by the loader. Depending on mode, a result id is then taken from the
 * interpreter or from the page's selected record. Progress and status text are written to fields
 * and pushed to the UI with invokeAndWait between steps. onFinished picks an HTTP error, success
 * or failure dialog from loader.lastStatus and resultId.
 */
package com.cynedor.ui2;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.xml.ws.http.HTTPException;

import org.python.util.PythonInterpreter;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ListActionPanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;

/**
 * Background task that downloads a web page and runs the matching script without blocking the UI.
 */
class PageLoadTask extends CancellableTask {
  /**
   * Status text for the current step, replaced before each UI refresh and read through
   * getStatusMessage.
   */
  private String statusMessage;
  /**
   * Outcome code read by onFinished: a value above 0 is a loaded record, -1 and -2 lead to two
   * different error dialogs.
   */
  private long resultId;
  private int progress;
  /**
   * Message key for the success dialog; onFinished also tests whether the message bundle contains
   * it.
   */
  private String resultKind;
  private String resultText;
  final ScriptBatchLoader loader;
  /**
   * Shared refresh runnable handed to invokeAndWait after each progress change.
   */
  final Runnable uiUpdater = new RefreshTask(this);
  final String url;
  /**
   * Selects the post-script handling in computeResult: 1, 2 or 3; any other value sets no result,
   * so resultId stays -1.
   */
  final int mode;
  final AppContext page;
  private static final String[] strings;

  /**
   * Fills the 22-entry strings table. Each chunk of the packed text has every character XORed with
   * base ^ a mask chosen by its position mod 7. The character after a chunk gives the next chunk's
   * length. A second pass repeats this with base 83 and a first chunk length of 13.
   */
  static
  {
    // decode the packed string table
    String[] decoded = new String[22];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 16;
    int pos = -1;
    int base = 125;
    boolean secondPart = false;
    while(true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch(index % 7)
        {
          case 0:
            mask = 58;
            break;
          case 1:
            mask = 127;
            break;
          case 2:
            mask = 12;
            break;
          case 3:
            mask = 23;
            break;
          case 4:
            mask = 77;
            break;
          case 5:
            mask = 112;
            break;
          default:
            mask = 123;
            break;
        }
        chars[index] = (char)(chars[index] ^ (base ^ mask));
        index++;
      }
      while(index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if(pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if(secondPart)
        break;
      packed = "";
      packedLength = "".length();
      chunkLength = 13;
      pos = -1;
      base = 83;
      secondPart = true;
    }
    strings = decoded;
  }

  PageLoadTask(ScriptBatchLoader batchLoader, String pageUrl, int loadMode, AppContext context) {
    super(); 
    loader = batchLoader;
    url = pageUrl;
    mode = loadMode;
    page = context;
  }

  @Override
  public Object computeResult() {
    Settings[] settingsList = AppContext.getSettingsArray();
    try
    {
      String referer = null;
      // Resetting to -1 means any failure before a result is assigned ends in onFinished's -1
      // error dialog.
      resultId = -1;
      // Cleared so that onFinished only reports an HTTP status raised by this run.
      loader.lastStatus = 0; loader.connection.resetReferer();
      if(loader.index.useGenericAgent())
        loader.connection.setGenericUserAgent();
      loader.connection.blockForLoad();
      progress = 10;
      statusMessage = strings[2];
      try
      {
        // Blocks the worker until the event thread has run the refresh, so the shown step matches
        // the fields. An InvocationTargetException is not caught here and aborts the whole load
        // through the outer catch.
        SwingUtilities.invokeAndWait(uiUpdater);
      }
      catch(InterruptedException e)
      {
        
      }
      readPage:
      {
        // A url shorter than eight characters makes substring throw; the final catch logs it and
        // resultId stays -1.
        if(url.substring(0, 8).equalsIgnoreCase(strings[1]))
        {
          URL fileUrl = new URL(url);
          String fileName = fileUrl.getFile();
          byte bytes[] = FileUtils.readBytes(fileName);
          loader.pageContent = new String(bytes);
          // The break only happens when getSettingsArray() returns null; otherwise control
          // continues into the connection fetch below.
          if(settingsList == null)
            break readPage;
        }
        // Only reached on the connection path, so referer stays null for content read from disk.
        referer = loader.index.getReferer();
        loader.connection.setReferer(referer);
        loader.pageContent = loader.connection.fetchContents(new URL(url));
      }
      progress = 60;
      statusMessage = strings[21];
      try
      {
        SwingUtilities.invokeAndWait(uiUpdater);
      }
      catch(InterruptedException e)
      {
        
      }
      AppContext.setDialogShowing(true);
      org.python.util.PythonInterpreter interpreter = loader.createInterpreter(null,loader.index.getPythonPath(),url);
      try
      {
        // Runs before the script so the script's environment can see the fetched content and
        // referer.
        ListActionPanel.attachSource(loader.pageContent,referer);
        AppLog.rootLog.debug(strings[4] + loader.index.getScriptFile());
        interpreter.execfile(loader.index.getScriptFile());
      }
      catch(Exception e)
      {
        // Script errors are only logged, so onScriptDone and the mode handling still run on a
        // partially executed interpreter.
        AppLog.rootLog.debug(strings[8],e);
      }
      loader.onScriptDone(interpreter);
      switch (mode)
      {
        case 1:
          progress = 90;
          statusMessage = strings[20];
          try
          {
            SwingUtilities.invokeAndWait(uiUpdater);
          }
          catch(InterruptedException e)
          {
            
          }
          resultId = loader.getResultId(interpreter);
          resultText = ScriptBatchLoader.messages.getString(strings[0]);
          resultKind = strings[11];
          if(settingsList == null)
            break;
          // otherwise continues with the case 2 handling
        case 2:
          progress = 90;
          statusMessage = strings[18];
          try
          {
            SwingUtilities.invokeAndWait(uiUpdater);
          }
          catch(InterruptedException e)
          {
            
          }
          // Mode 2 and mode 3 both take the id from the first record of the selected entry. They
          // differ only in the boolean passed to applyResult and in the message and kind keys
          // used.
          SearchHost selection = page.getSelectedEntry();
          if(selection != null && selection.getSelectedRow() != -1)
          {
            try
            {
              // A non-numeric first record leaves resultId unchanged, which is -1 unless mode 1
              // fell through and set it.
              resultId = Long.parseLong((String)selection.getRecords().elementAt(0));
              loader.applyResult(resultId,interpreter,true);
            }
            catch(NumberFormatException nfe)
            {
              
            }
          }
          resultText = ScriptBatchLoader.messages.getString(strings[15]);
          resultKind = strings[10];
          break;
        case 3:
          progress = 90;
          statusMessage = strings[6];
          try
          {
            SwingUtilities.invokeAndWait(uiUpdater);
          }
          catch(InterruptedException e)
          {
            
          }
          SearchHost entry = page.getSelectedEntry();
          if(entry != null && entry.getSelectedRow() != -1)
          {
            try
            {
              resultId = Long.parseLong((String)entry.getRecords().elementAt(0));
              loader.applyResult(resultId,interpreter,false);
            }
            catch(NumberFormatException nfe)
            {
              
            }
          }
          resultText = ScriptBatchLoader.messages.getString(strings[14]);
          resultKind = strings[16];
          break;
      }
      AppContext.setDialogShowing(false);
      // Checkpoints the application database once the script and any applyResult call have
      // finished.
      AppContext.getDatabase().checkpoint();
    }
    catch(MalformedURLException e)
    {
      // A malformed url leaves resultId at -1 and lastStatus at 0, so onFinished shows the -1
      // error.
      AppLog.rootLog.debug(strings[12]);
    }
    catch(HTTPException e)
    {
      AppLog.rootLog.debug(e);
      // The HTTP status is kept on the loader; onFinished shows it together with the url's host
      // and skips the result dialogs.
      loader.lastStatus = e.getStatusCode();
    }
    catch(Exception e)
    {
      AppLog.rootLog.debug(e,e);
    }
    return null;
  }

  @Override
  public void onFinished() {
    loader.dialog.setProgress(100);
    Settings[] settingsList = AppContext.getSettingsArray();
    loader.dialog.setMessage(strings[5]);
    loader.dialog.setVisible(false);
    if(loader.lastStatus != 0)
    {
      String host = "";
      try
      {
        URL pageUrl = new URL(url);
        // If url cannot be parsed, the host in the error message stays an empty string.
        host = pageUrl.getHost();
      }
      catch(MalformedURLException e)
      {
        
      }
      Object args[] = new Object[]{new Integer(loader.lastStatus),host};
      Dialogs.reportError(page,page.getStatusBar(),ScriptBatchLoader.messages.formatMessage(strings[9],args),ScriptBatchLoader.messages.getString(strings[19]));
      return;
    }
    // For a positive id, the loader's batch start runs before the detail dialog. The dialog's flag
    // is true when the message bundle has no entry for resultKind.
    if(resultId > 0)
    {
      loader.onBatchStart(page,resultId);
      Dialogs.showFormDialogDetail(page,page.getStatusBar(),resultKind,!ScriptBatchLoader.messages.hasKey(resultKind),resultText,ScriptBatchLoader.messages.getString(strings[3]));
      if(settingsList == null)
        return;
    }
    if(resultId == -1)
    {
      Dialogs.reportError(page,page.getStatusBar(),ScriptBatchLoader.messages.getString(strings[13]),ScriptBatchLoader.messages.getString(strings[7]));
      if(settingsList == null)
        return;
    }
    if(resultId == -2)
      Dialogs.reportError(page,page.getStatusBar(),ScriptBatchLoader.messages.getString(strings[17]),ScriptBatchLoader.messages.getString(strings[7]));
  }

  /**
   * Give the refresh runnable access to the private progress value and status text.
   */
  static int getProgress(PageLoadTask task) {
    return task.progress;
  }

  static String getStatusMessage(PageLoadTask task) {
    return task.statusMessage;
  }

}
