/*
 * Builds a settings page that edits five flag-and-path pairs through one shared FileChooserPanel,
 * with a combo box choosing which pair the panel shows. The pairs are loaded from settings into
 * fields; switching the combo stores the panel's state into the pair being left and loads the
 * newly chosen pair into the panel. save copies the panel into the selected pair and writes all
 * five pairs to settings, while the apply button rereads them from settings. Every settings key
 * and label comes from the strings table.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.FileChooserPanel;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.FileUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class ExportOptionsPanel extends SettingsPage implements ActionListener,ItemListener {

  /**
   * Index 0 to 4 picks the pair; this order matches labels and every switch below.
   */
  protected ValidatedComboBox rangeCombo;
  /**
   * Combo item texts read from settings; itemStateChanged maps an item back to its index by text,
   * so if two labels are equal the first one wins.
   */
  protected String[] labels;
  protected ActionButton applyButton;
  /**
   * Holds the working copy of the selected pair, so that pair's fields can be stale until save or
   * a deselect copies the panel back.
   */
  protected FileChooserPanel pageField;
  /**
   * Each Enabled/Text pair caches one category's checkbox state and path; paths are canonicalized
   * on load and separator-normalized on save.
   */
  protected boolean pagesEnabled;
  protected String pagesText;
  protected boolean bookmarksEnabled;
  protected String bookmarksText;
  protected boolean notesEnabled;
  protected String notesText;
  protected boolean highlightsEnabled;
  protected String highlightsText;
  protected boolean datesEnabled;
  protected String datesText;

  public ExportOptionsPanel() {
    super(strings[11],strings[28]);
    // All five pairs are loaded before any component exists, since the panel is filled from these
    // fields at the end.
    this.pagesEnabled = settings.getBoolean(strings[4]);
    this.pagesText = FileUtils.getCanonicalOrOriginal(settings.getString(strings[10]));
    this.bookmarksEnabled = settings.getBoolean(strings[2]);
    this.bookmarksText = FileUtils.getCanonicalOrOriginal(settings.getString(strings[18]));
    this.notesEnabled = settings.getBoolean(strings[26]);
    this.notesText = FileUtils.getCanonicalOrOriginal(settings.getString(strings[17]));
    this.highlightsEnabled = settings.getBoolean(strings[31]);
    this.highlightsText = FileUtils.getCanonicalOrOriginal(settings.getString(strings[30]));
    this.datesEnabled = settings.getBoolean(strings[34]);
    this.datesText = FileUtils.getCanonicalOrOriginal(settings.getString(strings[13]));
    JPanel basePanel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints g = new GridBagConstraints();
    basePanel.setLayout(gbl);

    LocalizedLabel rangeLabel = new LocalizedLabel(strings[39]);
    g.anchor = GridBagConstraints.NORTHWEST;
    g.gridy = 0;
    g.gridx = 0;
    g.gridwidth = 1;
    g.gridheight = 1;
    g.fill = GridBagConstraints.VERTICAL;
    g.weightx = 0.0d;
    g.weighty = 0.0d;
    g.insets = new Insets(10,10,5,10);
    gbl.setConstraints(rangeLabel,g);
    basePanel.add(rangeLabel);
    this.labels = new String[] {settings.getString(strings[5]),settings.getString(strings[19]),
                              settings.getString(strings[32]),settings.getString(strings[14]),
                              settings.getString(strings[24])};
    rangeCombo = new ValidatedComboBox(labels);
    rangeCombo.addItemListener(this);
    g.anchor = GridBagConstraints.NORTHWEST;
    g.gridy = 0;
    g.gridx = 1;
    g.gridwidth = 1;
    g.gridheight = 1;
    g.fill = GridBagConstraints.NONE;
    g.weightx = 0.0d;
    g.weighty = 0.0d;
    g.insets = new Insets(10,0,5,10);
    gbl.setConstraints(rangeCombo,g);
    basePanel.add(rangeCombo);

    applyButton = new ActionButton(strings[12]);
    // Not made the default button, so it is not fired as the dialog's default action, which would
    // reload settings and drop edits.
    applyButton.setDefaultCapable(false);
    applyButton.addActionListener(this);
    g.anchor = GridBagConstraints.NORTHEAST;
    g.gridy = 0;
    g.gridx = 2;
    g.gridwidth = 1;
    g.gridheight = 1;
    g.fill = GridBagConstraints.NONE;
    g.weightx = 0.0d;
    g.weighty = 0.0d;
    g.insets = new Insets(10,0,5,10);
    gbl.setConstraints(applyButton,g);
    basePanel.add(applyButton);

    int gy = 1;
    pageField = new FileChooserPanel();
    g.anchor = GridBagConstraints.NORTHWEST;
    g.gridx = 0;
    g.gridy = gy;
    g.gridwidth = GridBagConstraints.REMAINDER;
    g.gridheight = 1;
    g.fill = GridBagConstraints.HORIZONTAL;
    g.weightx = 0.1d;
    g.weighty = 0.0d;
    // The 30-pixel left inset indents the chooser under the combo row, and weightx lets it stretch
    // across all columns.
    g.insets = new Insets(10,30,5,10);
    gbl.setConstraints(pageField,g);
    basePanel.add(pageField);

    ++gy;

    // An empty label with fill BOTH and nonzero weighty takes the leftover height, keeping the
    // rows above pinned to the top.
    LocalizedLabel glue = new LocalizedLabel();
    g.anchor = GridBagConstraints.NORTHWEST;
    g.gridy = gy;
    g.gridx = 0;
    g.gridwidth = GridBagConstraints.REMAINDER;
    g.gridheight = 1;
    g.fill = GridBagConstraints.BOTH;
    g.weightx = 0.1d;
    g.weighty = 0.1d;
    g.insets = new Insets(10,10,5,10);
    gbl.setConstraints(glue,g);
    basePanel.add(glue);

    add(basePanel,strings[16]);
    // State is set explicitly after selecting index 0 so the first pair is shown even if the
    // selection fires no item event because index 0 was already selected.
    rangeCombo.setSelectedIndex(0);
    pageField.setState(pagesEnabled,pagesText);
    return;
  }

  /**
   * Rereads all five pairs from settings and redisplays the selected one; edits not yet saved, in
   * the panel or in the fields, are lost.
   */
  public void refreshPanel() {
    this.pagesEnabled = this.settings.getBoolean(strings[27]);
    this.pagesText = FileUtils.getCanonicalOrOriginal(this.settings.getString(strings[15]));
    AppContext.getSettingsArray();
    this.bookmarksEnabled = this.settings.getBoolean(strings[40]);
    this.bookmarksText = FileUtils.getCanonicalOrOriginal(this.settings.getString(strings[8]));
    this.notesEnabled = this.settings.getBoolean(strings[0]);
    this.notesText = FileUtils.getCanonicalOrOriginal(this.settings.getString(strings[6]));
    this.highlightsEnabled = this.settings.getBoolean(strings[37]);
    this.highlightsText = FileUtils.getCanonicalOrOriginal(this.settings.getString(strings[25]));
    this.datesEnabled = this.settings.getBoolean(strings[35]);
    this.datesText = FileUtils.getCanonicalOrOriginal(this.settings.getString(strings[21]));
    int row = this.rangeCombo.getSelectedIndex();
    // With no selection (-1) the fields are reloaded but the panel keeps what it shows.
    if(row != -1) {
      switch(row) {
        case 0: 
          pageField.setState(pagesEnabled,pagesText);
          break;

        case 1: 
          pageField.setState(bookmarksEnabled,bookmarksText);
          break;

        case 2: 
          pageField.setState(notesEnabled,notesText);
          break;

        case 3: 
          pageField.setState(highlightsEnabled,highlightsText);
          break;

        case 4: 
          pageField.setState(datesEnabled,datesText);
          break;
      }
    }
    return;
  }

  @Override
  public String getHelpTopic() {
    return strings[29];
  }

  @Override
  public boolean save() {
    AppContext.getSettingsArray();
    // On failed validation no field is copied and no setting is written.
    if(!validateInput()) {
      return false;
    }
    // The selected pair has had no deselect event, so its panel state is copied into its fields
    // here before all pairs are written.
    int row = this.rangeCombo.getSelectedIndex();
    if(row != -1) {
      switch(row) {
        case 0: 
          this.pagesEnabled = this.pageField.isChecked();
          this.pagesText = pageField.getPath();
          break;

        case 1: 
          this.bookmarksEnabled = this.pageField.isChecked();
          this.bookmarksText = pageField.getPath();
          break;

        case 2: 
          this.notesEnabled = this.pageField.isChecked();
          this.notesText = pageField.getPath();
          break;

        case 3: 
          this.highlightsEnabled = this.pageField.isChecked();
          this.highlightsText = pageField.getPath();
          break;

        case 4: 
          this.datesEnabled = this.pageField.isChecked();
          this.datesText = pageField.getPath();
          break;
      }
    }
    // All five pairs are written, not just the edited one.
    this.settings.setBoolean(strings[3],this.pagesEnabled);
    this.settings.setString(strings[23],FileUtils.normalizeSeparators(this.pagesText));
    this.settings.setBoolean(strings[1],this.bookmarksEnabled);
    this.settings.setString(strings[36],FileUtils.normalizeSeparators(this.bookmarksText));
    this.settings.setBoolean(strings[20],this.notesEnabled);
    this.settings.setString(strings[22],FileUtils.normalizeSeparators(this.notesText));
    this.settings.setBoolean(strings[7],this.highlightsEnabled);
    this.settings.setString(strings[33],FileUtils.normalizeSeparators(this.highlightsText));
    this.settings.setBoolean(strings[38],this.datesEnabled);
    this.settings.setString(strings[9],FileUtils.normalizeSeparators(this.datesText));
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // Reference comparison; events from any other source are ignored.
    if((Component)source == applyButton) {
      this.refreshPanel();
    }
    return;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    int stateChanged = e.getStateChange();
    AppContext.getSettingsArray();
    String item = (String)e.getItem();
    // An item whose text is not in labels leaves -1 and the event is ignored.
    int selectedItem = -1;
    for (int i = 0; i < labels.length; i++) {
      if(labels[i].equals(item)) {
        selectedItem = i;
        break;
      }
    }
    if(selectedItem == -1) {
      return;
    }
    if(stateChanged == ItemEvent.SELECTED) {
      switch(selectedItem) {
        case 0: 
          pageField.setState(pagesEnabled,pagesText);
          break;

        case 1: 
          pageField.setState(bookmarksEnabled,bookmarksText);
          break;

        case 2: 
          pageField.setState(notesEnabled,notesText);
          break;

        case 3: 
          pageField.setState(highlightsEnabled,highlightsText);
          break;

        case 4: 
          pageField.setState(datesEnabled,datesText);
          break;
      }
    }
    // Captures the panel into the pair being left; this relies on the old item's deselection
    // arriving before the new item's selection, or the panel would already hold the new pair.
    if(stateChanged == ItemEvent.DESELECTED) {
      switch(selectedItem) {
        case 0: 
          this.pagesEnabled = this.pageField.isChecked();
          this.pagesText = pageField.getPath();
          break;

        case 1: 
          this.bookmarksEnabled = this.pageField.isChecked();
          this.bookmarksText = pageField.getPath();
          break;

        case 2: 
          this.notesEnabled = this.pageField.isChecked();
          this.notesText = pageField.getPath();
          break;

        case 3: 
          this.highlightsEnabled = this.pageField.isChecked();
          this.highlightsText = pageField.getPath();
          break;

        case 4: 
          this.datesEnabled = this.pageField.isChecked();
          this.datesText = pageField.getPath();
          break;
      }
    }
    return;
  }

  /**
   * XORs each char with key ^ masks[index % 7], so index 7 reuses masks[0]. The do-while touches
   * index 0 before testing length, so part must be non-empty. Results are interned.
   */
  private static String decodePart(String part,int key) {
    int[] masks = new int[] {0x1f, 42, 0x58, 0x68, 0x04, 0x15, 0x71};
    char[] chars = part.toCharArray();
    int index = 0;
    do {
      chars[index] = (char)(chars[index]^(key^masks[index % 7]));
      index++;
    }
    while(index < chars.length);
    return new String(chars).intern();
  }

  /**
   * Keys and text arguments used across the page at fixed indexes, filled once by the static
   * block.
   */
  private static final String[] strings;

  // Each block is a sequence of length-prefixed parts; the two blocks use different keys.
  static {
    // Sized for 41 entries; count advances once per decoded part across both blocks.
    String[] out = new String[41];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char partLength = '\u0011';
    // pos starts at -1 so ++pos gives 0 for the first part; later ++pos steps past the length
    // character. With length 17 the first part is chars 0 to 16, char 17 gives the next length,
    // and the next part starts at 18.
    int pos = -1;
    int key = 89;
    boolean lastBlock = false;
    while(true) {
      String part = encoded.substring(++pos,pos + partLength);
      out[count++] = decodePart(part,key);
      if((pos += partLength) < length) {
        partLength = encoded.charAt(pos);
        continue;
      }
      // Reaching the end of the first block resets pos, length and the starting part length for
      // the second; the end of the second ends the loop.
      if(lastBlock) {
        break;
      }
      encoded = "";
      length = encoded.length();
      partLength = '\u0010';
      pos = -1;
      key = 39;
      lastBlock = true;
    }
    strings = out;
  }
}
