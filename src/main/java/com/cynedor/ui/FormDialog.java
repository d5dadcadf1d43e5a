package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.state.EdgeBorder;
import com.cynedor.ui.state.HeaderPanel;
import com.cynedor.util.Settings;

/**
 * FormDialog subclasses BaseDialog and provides a panel with a title,
 * subtitle, a column of option buttons and a button region.
 */
public class FormDialog extends BaseDialog implements ActionListener {

  // i18n strings used internally
  private static final String[] resourceStrings;
  static {
    String[] strings = new String[9];
    int count = decodeStrings("", 6, 123, strings, 0);
    decodeStrings("", 7, 76, strings, count);
    resourceStrings = strings;
  }

  /** Header panel shown when a header is given */
  protected HeaderPanel headerPanel;

  /** singular instance of layout manager */
  protected GridBagLayout layout;
  protected GridBagConstraints constraints;

  // dialog text
  protected String title;
  protected String header;
  protected String subtitle;
  
  protected JPanel formPanel;
  protected JPanel buttonPanel;

  protected LocalizedLabel subtitleLabel;

  protected LocalizedLabel spacer;

  // running row and col index counters
  protected int gridRow;
  protected int gridColumn;

  protected int buttonCount;

  // saved state from closing dialog
  protected boolean confirmed;
  protected int selectedOption;

  protected ActionButton okButton;
  protected ActionButton cancelButton;

  public FormDialog(MainWindow owner, String title, String subtitle, String header, boolean modal) {
    super(owner, title, modal);

    this.title = title;
    this.header = header;
    this.subtitle = subtitle;

    buildLayout();
  }

  public FormDialog(BaseDialog owner, String title, String subtitle, String header, boolean modal) {
    super(owner, title, modal);

    this.title = title;
    this.header = header;
    this.subtitle = subtitle;

    buildLayout();
  }

  /** Build the layout to support n-column form layout of centered JLabels */
  private void buildLayout() {
    // set up border layout holding title, forms, buttons

    // set border layout manager on content pane
    setLayout(new BorderLayout());

    if(header != null) {
      // add header panel for forms
      headerPanel = new HeaderPanel(header);
      add(headerPanel, resourceStrings[3]);
    }

    // add message panel
    layout = new GridBagLayout();
    constraints = new GridBagConstraints();

    gridRow = 0;
    gridColumn = 0;

    formPanel = new JPanel(layout);

    // add title label -- for dialog title
    LocalizedLabel titleLabel = new LocalizedLabel(title);
    titleLabel.setFont(new Font(resourceStrings[6], Font.PLAIN, 24));
    titleLabel.setBorder(new EdgeBorder(5));

    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridx = 0;
    constraints.gridy = gridRow;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.2;
    constraints.weighty = 0.0;
    constraints.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(titleLabel, constraints);

    formPanel.add(titleLabel);

    gridRow++;

    // add subtitle label
    subtitleLabel = new LocalizedLabel(subtitle);

    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridx = 0;
    constraints.gridy = gridRow;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.2;
    constraints.weighty = 0.0;
    constraints.insets = new Insets(0, 10, 20, 10);
    layout.setConstraints(subtitleLabel, constraints);

    formPanel.add(subtitleLabel);

    gridRow++;

    LocalizedLabel leftSpacer = new LocalizedLabel();

    // add form spacer label to left of form
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridx = 0;
    constraints.gridy = gridRow;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.2;
    constraints.weighty = 0.0;
    constraints.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(leftSpacer, constraints);

    formPanel.add(leftSpacer);

    LocalizedLabel rightSpacer = new LocalizedLabel();

    // add form spacer label to right of form
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridx = 2;
    constraints.gridy = gridRow;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.2;
    constraints.weighty = 0.0;
    constraints.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(rightSpacer, constraints);

    formPanel.add(rightSpacer);
    
    spacer = new LocalizedLabel();

    // add spacer label to fill extra space
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridx = gridColumn;
    constraints.gridy = gridRow + 1;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.weightx = 0.0;
    constraints.weighty = 0.1;
    constraints.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(spacer, constraints);

    formPanel.add(spacer);
    
    add(formPanel, resourceStrings[0]);

    // builds the bottom buttons
    this.buttonPanel = new JPanel();

    this.buttonPanel.setBorder(new EdgeBorder(1));

    okButton = new ActionButton(resourceStrings[1]);
    okButton.addActionListener(this);

    buttonPanel.add(okButton);

    cancelButton = new ActionButton(resourceStrings[2]);
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    add(buttonPanel, resourceStrings[4]);

    ClickAction clickAction = new ClickAction(this);

    // register action for escape key press
    getRootPane().registerKeyboardAction(clickAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    confirmed = false;
    selectedOption = JOptionPane.CLOSED_OPTION;
    buttonCount = 0;
  }

  /** Add an option button to the form */
  public ActionButton addButton(String label) {
    // remove old spacer
    formPanel.remove(spacer);

    gridRow++;
    gridColumn = 1;

    ActionButton button = new ActionButton(label);
    button.setActionCommand(resourceStrings[8] + buttonCount);
    button.addActionListener(this);

    gridRow++;
    gridColumn = 1;

    // set button constraints
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridx = gridColumn;
    constraints.gridy = gridRow;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.1;
    constraints.weighty = 0.0;
    constraints.insets = new Insets(0, 10, 10, 10);
    layout.setConstraints(button, constraints);

    formPanel.add(button);
    
    // replace spacer below the new button
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.gridx = gridColumn;
    constraints.gridy = gridRow + 1;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.weightx = 0.0;
    constraints.weighty = 0.1;
    constraints.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(spacer, constraints);

    formPanel.add(spacer);
    
    buttonCount++;

    return button;
  }

  /** Determine if the dialog was confirmed */
  public boolean isConfirmed() {
    return confirmed;
  }

  /** Get the selected option */
  public int getSelectedOption() {
    return selectedOption;
  }

  /** Action handler used for the dialog buttons */
  @Override
  public void actionPerformed(ActionEvent ev) {
    Settings[] pkg = MainWindow.getSharedSettings();

    Component button = (Component)ev.getSource();

    // determine action to take based on button
    if(button == okButton) {
      // ok button clicked
      dispose();

      confirmed = true;

      if(pkg != null) {
        return;
      }
    }

    if(button == cancelButton) {
      // launch help topic
      HelpManager.launchViewTopic(this, resourceStrings[5]);

      if(pkg != null) {
        return;
      }
    }

    // get action command
    String actionCommand = ev.getActionCommand();

    // check for option button
    if(actionCommand.startsWith(resourceStrings[7])) {
      // parse prefixed default index
      try {
        selectedOption = Integer.parseInt(actionCommand.substring(7));
      }catch(NumberFormatException ex) {
        // keep previous option
      }

      dispose();
    }
  }

  /** Decode the length-prefixed chunks of an encoded string into the target array, returning the next free index */
  private static int decodeStrings(String data, int firstLength, int xorBase, String[] target, int index) {
    int length = firstLength;
    int pos = 0;

    while(true) {
      target[index++] = decodeChunk(data.substring(pos, pos + length), xorBase);
      pos += length;

      if(pos >= data.length()) {
        return index;
      }

      // next char holds the length of the following chunk
      length = data.charAt(pos);
      pos++;
    }
  }

  /** Decode one chunk; the first char is always decoded */
  private static String decodeChunk(String chunk, int xorBase) {
    char[] chars = chunk.toCharArray();
    int i = 0;

    do {
      chars[i] = (char) (chars[i] ^ (xorBase ^ keyAt(i)));
      i++;
    } while(i < chars.length);

    return new String(chars).intern();
  }

  private static int keyAt(int index) {
    switch(index % 7) {
      case 0:
        return 78;
      case 1:
        return 56;
      case 2:
        return 68;
      case 3:
        return 98;
      case 4:
        return 38;
      case 5:
        return 64;
      default:
        return 126;
    }
  }
}
