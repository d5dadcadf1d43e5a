/*
 * Builds the source-list tab of a StatisticsDialog, where typed paths are normalized, checked,
 * optionally confirmed and appended to a list, and buttons load, reload, pick or export the list
 * file. The constructor creates the owner's listView, listModel, handler and scrollPane fields, so
 * the owner's other methods can use them only after this panel exists. All texts and keys come
 * from a static table filled at class load by XOR-decoding length-prefixed segments. Selection
 * events keep the ready flag, the export button and a stored item count in step with the list, and
 * apply saves the list when asked.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.FileList;
import com.cynedor.ui.ValueItem;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.PathUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SourcePanel extends BasePanel implements ActionListener, ListSelectionListener {
  /**
   * Shared owner whose fields this panel both creates and reads on every event.
   */
  final StatisticsDialog owner;
  private ActionButton openButton;
  private ActionButton refreshButton;
  private ActionButton chooseButton;
  private ActionButton exportButton;
  /**
   * Once the confirmation dialog's remember box is ticked, later unchecked paths skip the dialog
   * and reuse the answer kept in dialogResult, across events.
   */
  private boolean rememberChoice;
  private int dialogResult;

  /** Texts used by this panel, decoded once when the class is loaded. */
  private static final String[] STRINGS = new String[29];

  static {
    // The returned count is the first free slot, so the second block's entries follow the first
    // block's entries in the table.
    int count = decode("", (char) 13, 74, 0);
    decode("", (char) 6, 105, count);
  }

  /**
   * Decodes a block of length-prefixed segments into {@link #STRINGS}.
   *
   * @return the next free index in the table
   */
  private static int decode(String data, char firstLength, int key, int index) {
    // The first segment's length comes from the caller; each later segment is preceded in data by
    // one char holding its length, so segments of 13 and then L chars take positions 0 to 12, the
    // length at 13, then 14 to 13+L.
    int length = data.length();
    int position = 0;
    char segmentLength = firstLength;
    while (true) {
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int k = 0;
      // A do-while touches chars[0] before testing, so every segment must be at least one char
      // long.
      do {
        // Position k within a segment is XORed with key and the mask entry for k, so positions
        // restart at 0 in each segment.
        chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
        k++;
      } while (k < chars.length);
      // The index grows past the end of the table if the blocks hold more than its 29 entries in
      // total.
      STRINGS[index++] = new String(chars).intern();
      position += segmentLength;
      if (position >= length) {
        return index;
      }
      segmentLength = data.charAt(position);
      position++;
    }
  }

  private static int mask(int index) {
    // The mask repeats every 7 positions; position 9 reuses the entry of position 2.
    switch (index % 7) {
      case 0:
        return 115;
      case 1:
        return 42;
      case 2:
        return 106;
      case 3:
        return 109;
      case 4:
        return 97;
      case 5:
        return 100;
      default:
        return 85;
    }
  }

  /**
   * Default CTor
   *
   * @param owner The frame whose source list this panel edits
   */
  public SourcePanel(StatisticsDialog owner) {
    // Both values are looked up in Settings by keys from the table, unlike getTitle, which returns
    // a table entry unchanged.
    super(Settings.getInstance().getString(STRINGS[5]), Settings.getInstance().getString(STRINGS[10]));    
    this.owner = owner;
    
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel sourcePanel = new JPanel(gridbag);

    // Pressing Enter in this field fires actionPerformed, where the typed path is processed.
    owner.listView = new ContextTextField(25);
    owner.listView.setEnterFiresAction(true);
    owner.listView.addActionListener(this);
    // The text field sits in the top-left cell and stretches horizontally but takes no extra
    // height.
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 0, 0);
    c.weightx = .1;
    c.weighty = 0;
    gridbag.setConstraints(owner.listView, c);
    sourcePanel.add(owner.listView);

    JPanel buttonPanel = new JPanel(new GridLayout(4, 0));
    openButton = new ActionButton(Settings.getInstance().getString(STRINGS[0]));
    openButton.addActionListener(this);
    buttonPanel.add(openButton);
    refreshButton = new ActionButton(Settings.getInstance().getString(STRINGS[20]));
    refreshButton.addActionListener(this);
    buttonPanel.add(refreshButton);
    chooseButton = new ActionButton(Settings.getInstance().getString(STRINGS[14]));
    chooseButton.addActionListener(this);
    buttonPanel.add(chooseButton);
    // Export starts disabled; valueChanged turns it on once the list reports a selection change.
    exportButton = new ActionButton(Settings.getInstance().getString(STRINGS[28]));
    exportButton.setEnabled(false);
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);
    // The button column is centered at its natural size and spans both rows beside the field and
    // the list.
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 1;
    c.gridheight = 2;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 5, 0, 0);
    c.weightx = 0;
    c.weighty = 0;
    gridbag.setConstraints(buttonPanel, c);
    sourcePanel.add(buttonPanel, c);

    owner.listModel = new DefaultListModel();
    owner.handler = new FileList(owner.listModel);
    owner.handler.setSelectionMode(0);

    owner.handler.addListSelectionListener(this);
    owner.handler.setComponentPopupMenu(owner.listMenu);
    owner.scrollPane = new JScrollPane(owner.handler);
    // The list fills the bottom-left cell and, having the only nonzero weighty, takes all spare
    // height.
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(3, 10, 0, 0);
    c.weightx = .1;
    c.weighty = .1;
    gridbag.setConstraints(owner.scrollPane, c);
    sourcePanel.add(owner.scrollPane);
    add(sourcePanel, STRINGS[27]);
    getSettings().put(STRINGS[1], STRINGS[15]);
  }

  /* (non-Javadoc)
   * @see com.cynedor.ui.state.BasePanel#refresh()
   */
  @Override
  public void refresh() {
    // The owner's controls are updated before the view updater starts.
    StatisticsDialog.getControls(owner).update();
    new ViewUpdater(this).start();
  }
  
  /* (non-Javadoc)
   * @see com.cynedor.ui.state.BasePanel#getTitle()
   */
  @Override
  public String getTitle() {
    return STRINGS[12];
  }

  /**
   * Apply all changes to this tab
   *
   * @param check whether the list should be saved
   * @return always true
   */
  @Override
  public boolean apply(boolean check) {
    if (check) {
      // Writes back to the same path that the open and refresh buttons load from.
      owner.saveList(owner.handler, owner.listPath);
    }
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // While this shared array is null, handling stops after the matching source.
    final Settings[] SETTINGS = AppContext.getSettingsArray();

    Object source = e.getSource();
    if (source == openButton) {
      // A missing list file is reported to the user before loading is attempted.
      File file = new File(owner.listPath);
      if (!file.exists()) {
        Dialogs.reportError(owner.getDialog(), null, Settings.getInstance().getString(STRINGS[19]), Settings.getInstance().getString(
            STRINGS[7]));


        if (SETTINGS != null)
          owner.loadFile(owner.listPath);
      } else
        owner.loadFile(owner.listPath);

      if (SETTINGS == null)
        return;
    }
    if (source == refreshButton) {
      owner.loadFile(owner.listPath);
      if (SETTINGS == null)
        return;
    }
    if (source == chooseButton) {
      // The chooser's result is read from the owner's loader field, which keeps this chooser after
      // the event ends.
      owner.loader = new FileChooser(owner.getDialog(), Settings.getInstance().getString(STRINGS[9]), Settings.getInstance().getString(STRINGS[13]));
      owner.loader.setDialogKind(2);
      owner.loader.setDialogType(1);
      owner.loader.showDialog();

      // A null path means nothing was chosen, and the event ends without loading.
      if (owner.loader.getSelectedPath() == null)
        return;
      owner.loadFile(owner.loader.getSelectedPath());
      if (SETTINGS == null)
        return;
    }
    if (source == exportButton) {
      FileChooser chooser = new FileChooser(owner.getDialog(), Settings.getInstance().getString(STRINGS[18]),
          Settings.getInstance().getString(STRINGS[2]));
      chooser.setDialogKind(2);
      chooser.setDialogType(2);
      chooser.showDialog();

      if (chooser.getSelectedPath() == null)
        return;
      String exportToFile = chooser.getSelectedPath();
      // The chosen directory is stored under the same key passed to the export chooser, so the
      // next export chooser receives it.
      Settings.getInstance().setString(STRINGS[2], chooser.getDirectory().getPath());
      if (SETTINGS != null)
        return;
      owner.saveList(owner.handler, exportToFile);
      if (SETTINGS == null)
        return;
    }
    if (source == owner.listView) {
      // A blank entry only shows an optional status message and reselects the field for retyping.
      if (StringUtil.isBlank(owner.listView.getText())) {
        if (owner.statusBar != null && Settings.getInstance().getBoolean(STRINGS[24])) {
          owner.statusBar.setStatus((STRINGS[21]));
        }
        owner.listView.requestFocus();
        owner.listView.selectAll();
        return;
      }

      String newFile = null;
      String oldText = null;
      ValueItem w = null;
      if (owner.useDatabase) {
        newFile = PathUtils.normalize(owner.getDialog(), owner.listView.getText());
        // This kind-1 item, built from the first normalized text, stays in use when the display
        // form below equals the path.
        w = new ValueItem(newFile, 1);
        if (newFile != null) {
          owner.listView.setText(newFile);
          String checkNewFile = null;
          checkNewFile = PathUtils.check(newFile);
          // A null check result means the path needs confirming; a non-null result replaces the
          // path.
          if (checkNewFile == null) {
            if (!rememberChoice) {
              String msg = Settings.getInstance().formatMessage(STRINGS[6], new Object[] { newFile });
              ChoiceDialog d = new ChoiceDialog(owner.getDialog(), STRINGS[3], msg, ChoiceDialog.CONFIRM_STYLE);
              d.setVisible(true);
              dialogResult = d.getChoice();
              rememberChoice = d.isRememberSelected();
            }
            // The stored answer is tested even when the dialog was skipped, so a remembered cancel
            // rejects each later unchecked path.
            if (dialogResult == ChoiceDialog.CANCEL) {
              newFile = null;
            }
          } else {
            newFile = checkNewFile;
          }
        }
        if (newFile != null) {
          newFile = PathUtils.normalize(newFile);
          oldText = PathUtils.toDisplay(newFile);
          // A display form that differs from the normalized path produces a kind-7 item,
          // optionally carrying the alternate form after a separator.
          if (!oldText.equals(newFile)) {
            String replacement = PathUtils.toAlternateForm(newFile);
            if (!replacement.equals(newFile)) {
              w = new ValueItem(oldText + STRINGS[11] + replacement + "", 7);
            }
            if (replacement.equals(newFile) || SETTINGS != null) {
              w = new ValueItem(oldText, 7);
            }
          }
        }
      } else {
        newFile = PathUtils.normalize(owner.listView.getText());
        owner.listView.setText(newFile);
        // Here a path that passes the check is kept as normalized, not replaced by the check
        // result, and becomes a kind-7 item.
        if (PathUtils.check(newFile) != null) {
          oldText = newFile;
          w = new ValueItem(oldText, 7);
        } else {
          if (!rememberChoice) {
            String msg = Settings.getInstance().formatMessage(STRINGS[16], new Object[] { newFile });
            ChoiceDialog d = new ChoiceDialog(owner.getDialog(), STRINGS[3], msg, ChoiceDialog.CONFIRM_STYLE);
            d.setVisible(true);
            dialogResult = d.getChoice();
            rememberChoice = d.isRememberSelected();
          }
          // On cancel the item is still built with a null text, but the null path below rejects
          // the entry before it is used.
          if (dialogResult == ChoiceDialog.CANCEL) {
            newFile = null;
          } else {
            oldText = newFile;
          }
          w = new ValueItem(oldText, 1);
        }
      }
      if (newFile == null) {
        if (owner.statusBar != null && Settings.getInstance().getBoolean(STRINGS[25])) {
          owner.statusBar.setStatus((STRINGS[22]));
        }
        owner.listView.requestFocus();
        owner.listView.selectAll();
        return;
      }
      // DefaultListModel.contains compares items by equals, so a path already in the list is
      // refused and the field is reset to its display text.
      if (owner.listModel.contains(w)) {
        if (owner.statusBar != null && Settings.getInstance().getBoolean(STRINGS[8])) {
          owner.statusBar.setStatus((STRINGS[23]));
        }
        owner.listView.setText(oldText);
        owner.listView.requestFocus();
        owner.listView.selectAll();
        return;
      }
      // The new item goes last; with n items before it, index n is selected and scrolled into
      // view.
      owner.listModel.addElement(w);
      owner.handler.setSelectedIndex(owner.listModel.size() - 1);
      owner.handler.ensureIndexIsVisible(owner.listModel.size() - 1);
      owner.listView.setText(oldText);
      owner.listView.requestFocus();
      owner.listView.selectAll();
      if (owner.statusBar != null && Settings.getInstance().getBoolean(STRINGS[26])) {
        owner.statusBar.setStatus((STRINGS[4]));
      }
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    final Settings[] SETTINGS = AppContext.getSettingsArray();
    // An empty list leaves ready and export following whether the settings array exists; any item
    // enables both.
    if (owner.handler.getModel().getSize() == 0) {
      ready = SETTINGS != null;
      exportButton.setEnabled(SETTINGS != null);
    } else {
      ready = true;
      exportButton.setEnabled(true);
    }
    // Stores the item count as text, such as "3" for three paths.
    getSettings().put(STRINGS[17], "" + owner.handler.getModel().getSize());
  }

  public boolean isListEmpty() {
    // Reads the same model size that valueChanged tests.
    return owner.handler.getModel().getSize() == 0;
  }

  @Override
  public boolean canClose() {
    // Closing is left entirely to the owner's exit confirmation.
    return owner.confirmExit();
  }
}
