/*
 * Wizard page that copies the user's choices from its property store into the shared Settings
 * singleton and then runs a file task, showing its progress in a ProgressPanel owned by the
 * dialog. The constructor puts that panel on the owner dialog and registers this page on the
 * dialog's start button. refresh writes the settings, picks the path keys by file type and starts
 * a FileOpenTask unless the store blocks it. The task reports back through onProgress and fail. A
 * click on the start button while it runs cancels the task. The ready and busy flags are set from
 * outside through the static helpers.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ProgressPanel;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.Dialogs;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class FileOpenPanel extends BasePanel implements ActionListener, ProgressListener {

  final OptionsDialog owner;

  public FileOpenPanel(final OptionsDialog owner) {
    // Both super arguments are looked up in Settings by keys from the string table.
    super(Settings.getInstance().getString(strings[32]), Settings.getInstance().getString(strings[48]));
    this.owner = owner;
    JPanel buttonContainer = new JPanel();
    buttonContainer.setLayout(new BorderLayout());
    // The progress panel is kept on the owner, so actionPerformed reaches it through
    // owner.buttonPanel and not through a field of this page.
    owner.buttonPanel = new ProgressPanel();
    OptionsDialog.attachButton(owner, owner.buttonPanel.getActionButton());
    OptionsDialog.getStartButton(owner).addActionListener(this);
    buttonContainer.add(owner.buttonPanel, strings[14]);
    add(buttonContainer, strings[35]);
    // The page starts neither ready nor busy; setDone and setBusy change these flags later.
    ready = false;
    busy = false;
  }

  @Override
  public void refresh() {
    Settings[] settings = AppContext.getSettingsArray();
    PropertyStore store = getSettings();
    // write settings
    int fileType = (Integer) store.get(strings[6]);
    Settings.getInstance().setInt(strings[7], fileType);
    Settings.getInstance().setBoolean(strings[51], (Boolean) store.get(strings[41]));
    Settings.getInstance().setBoolean(strings[15], (Boolean) store.get(strings[0]));
    Settings.getInstance().setBoolean(strings[1], (Boolean) store.get(strings[33]));
    Settings.getInstance().setInt(strings[28], (Integer) store.get(strings[10]));

    String defaultPath = (String) store.get(strings[29]);
    // new File throws NullPointerException on a null path. getParent gives null for a bare name
    // such as "out.txt", which then falls back to the default directory.
    File defaultFile = new File(defaultPath);
    String defaultDir = defaultFile.getParent();
    if (defaultDir == null) defaultDir = Settings.getInstance().getDefaultDirectory();
    // a matching branch ends the choice only while the settings array is null
    chooseStore: {
      if (fileType == 5) {
        Settings.getInstance().setString(strings[4], defaultDir);
        if (settings == null) break chooseStore;
      }
      // With a non-null settings array a matching branch does not stop the block. For fileType 3
      // the absolute path is written under strings[50], and then the directory and name fallback
      // below is also written. For a type outside 2 to 6, only that fallback runs.
      if (fileType == 3) {
        Settings.getInstance().setString(strings[50], defaultFile.getAbsolutePath());
        if (settings == null) break chooseStore;
      }
      if (fileType == 4) {
        Settings.getInstance().setString(strings[11], defaultFile.getAbsolutePath());
        if (settings == null) break chooseStore;
      }
      if (fileType == 6) {
        Settings.getInstance().setString(strings[44], defaultFile.getAbsolutePath());
        if (settings == null) break chooseStore;
      }
      if (fileType == 2) {
        Settings.getInstance().setString(strings[27], defaultDir);
        Settings.getInstance().setString(strings[43], defaultFile.getName());
        if (settings == null) break chooseStore;
      }
      Settings.getInstance().setString(strings[18], defaultDir);
      Settings.getInstance().setString(strings[42], defaultFile.getName());
    }

    Settings.getInstance().setBoolean(strings[38], (Boolean) store.get(strings[25]));
    Settings.getInstance().setBoolean(strings[19], (Boolean) store.get(strings[16]));


    // These optional values are written only when StringUtil does not report them empty or blank,
    // so otherwise the earlier stored setting is kept.
    Boolean flag = (Boolean) store.get(strings[8]);
    if (!StringUtil.isEmptyValue(flag)) Settings.getInstance().setBoolean(strings[37], flag);
    String text = (String) store.get(strings[9]);
    if (!StringUtil.isBlank(text)) Settings.getInstance().setString(strings[39], text);
    flag = (Boolean) store.get(strings[47]);
    if (!StringUtil.isEmptyValue(flag)) Settings.getInstance().setBoolean(strings[30], flag);
    Integer val = (Integer) store.get(strings[40]);
    if (!StringUtil.isEmptyValue(val)) Settings.getInstance().setInt(strings[36], val);
    val = (Integer) store.get(strings[49]);
    if (!StringUtil.isEmptyValue(val)) Settings.getInstance().setInt(strings[5], val);
    val = (Integer) store.get(strings[45]);
    if (!StringUtil.isEmptyValue(val)) Settings.getInstance().setInt(strings[12], val);
    flag = (Boolean) store.get(strings[21]);
    if (!StringUtil.isEmptyValue(flag)) Settings.getInstance().setBoolean(strings[26], flag);
    text = (String) store.get(strings[46]);
    if (!StringUtil.isBlank(text)) Settings.getInstance().setString(strings[17], text);

    // mark the panel clean and start the task
    OptionsDialog.getControls(owner).update();
    // A value under strings[24] skips starting the task, but the settings above are already
    // written and the controls already updated.
    if (getSettings().get(strings[24]) != null) return;
    // The new task is kept in the field so actionPerformed can cancel it.
    task = new FileOpenTask(this);
    task.start();
    getSettings().put(strings[22], strings[31]);
  }

  @Override
  public String getTitle() {
    // Any mode other than 1, 2 or 3 gets the default title.
    switch (AppContext.getMode()) {
      case 1 -> {
        return strings[2];
      }
      case 2 -> {
        return strings[23];
      }
      case 3 -> {
        return strings[13];
      }
      default -> {
        return strings[20];
      }
    }
  }

  /**
   * Stays null until refresh starts a task, hence the null check before cancel.
   */
  protected CancellableTask task;

  @Override
  public void onProgress(ResultEvent e) {
    ProgressNotifier progressNotifier = new ProgressNotifier(this, e);
    try {
      // invokeAndWait blocks the reporting thread until the notifier has run on the event dispatch
      // thread, so this must be called from a worker thread.
      SwingUtilities.invokeAndWait(progressNotifier);
    } catch (Exception exc) {
    }
  }

  @Override
  public void fail(ResultEvent e) {
    Dialogs.reportError(owner, null, e.getMessage(), Settings.getInstance().getString(strings[34]));
  }

  @Override
  public Component getComponent() {
    return owner;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    // The source is matched by identity against the start button.
    if ((Component) ev.getSource() == OptionsDialog.getStartButton(owner)) {
      owner.buttonPanel.setMessage(strings[3]);
      // The bar is pushed to its maximum so it shows as finished once the task is cancelled.
      owner.buttonPanel.setProgressValue(owner.buttonPanel.getProgressMaximum());
      if (task != null) task.cancel();
    } 
  }

  private static final String[] strings;
  
  // Decodes the class's string table from two encoded parts.
  static { 
      final char[] mask = {0x50, 0x73, 0x55, 0x3C, 0x44, 0x17, 0x4B};
      String[] arr = new String[52];
      int prntInd = 0;
      String encoded = "";
      int length = encoded.length();
      char chunkLength = '\u0013';
      int i = -1;
      int seed = 7;
      boolean secondPart = false;
      while (true) {
          // Each entry's length is read from the char that follows the previous chunk. Every char
          // is XORed with the seed and the mask entry at its index mod 7, and the result is
          // interned.
          i++;
          char[] decr = encoded.substring(i, i + chunkLength).toCharArray();
          int decrI = 0;
          do {
              decr[decrI] = (char) (decr[decrI] ^ (seed ^ mask[decrI % 7]));
              decrI++;
          } while (decrI < decr.length);
          arr[prntInd++] = new String(decr).intern();
          if ((i += chunkLength) < length) {
              chunkLength = encoded.charAt(i);
              continue;
          }
          if (secondPart) break;
          // After the first part runs out, decoding restarts on the second part with its own first
          // length and seed. The flag ends the loop after that part.
          encoded = "";
          length = encoded.length();
          chunkLength = '\u0010';
          i = -1;
          seed = 5;
          secondPart = true;
      }
      strings = arr;
  } 

  /** @return the path chosen on the file page */
  static String getExportPath(final FileOpenPanel that) {
    return (String) that.getSettings().get(strings[29]);
  }

  /** @return the export type chosen on the first page */
  static int getExportType(final FileOpenPanel that) {
    // Unboxing throws NullPointerException if no Integer is stored under this key.
    return ((Integer) that.getSettings().get(strings[6])).intValue();
  }

  /** Lets the wizard move on (true) once the export is over. */
  static boolean setDone(final FileOpenPanel that, boolean b) {
    // Returns its argument so a caller can set the flag and test it in one expression.
    that.ready = b;
    return b;
  }

  static boolean setBusy(final FileOpenPanel that, boolean b) {
    that.busy = b;
    return b;
  }
}
