package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

class FolderPage extends BasePanel implements ActionListener, DocumentListener {
    private static final String[] strings;

    // decodes the string table: chunks of each data string, each prefixed by its length
    static {
        String[] decoded = new String[41];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u000f';
        int index = -1;
        int key = 8;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 70;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (key == 9) {
                strings = decoded;
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0011';
            index = -1;
            key = 9;
        }
    }

    protected ContextTextField pathField;
    protected LocalizedCheckBox checkBox;
    protected ActionButton browseButton;
    protected FileChooser chooser;

    protected int mode;
    final OptionsDialog owner;

    public FolderPage(OptionsDialog owner) {
        super(Settings.getInstance().getString(strings[18]), Settings.getInstance().getString(strings[0]));
        this.owner = owner;
        String[] strings = FolderPage.strings;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(layout);
        int gridy = 0;
        // general section
        {
            int gridx = 0;
            LocalizedLabel label = new LocalizedLabel(strings[11]);
            {
                constraints.anchor = GridBagConstraints.WEST;
                constraints.gridx = gridx;
                constraints.gridy = gridy;
                constraints.fill = GridBagConstraints.VERTICAL;

                constraints.gridwidth = 1;
                constraints.gridheight = 1;
                constraints.weightx = 0.0;
                constraints.weighty = 0.0;
                constraints.insets = new Insets(20, 10, 0, 10);
                layout.setConstraints(label, constraints);
                panel.add(label);
            }
            gridx++;
            {
                pathField = new ContextTextField(20);
                pathField.getDocument().addDocumentListener(this);
                constraints.anchor = GridBagConstraints.WEST;
                constraints.gridx = gridx;
                constraints.gridy = gridy;
                constraints.fill = GridBagConstraints.BOTH;
                constraints.gridwidth = 1;
                constraints.gridheight = 1;
                constraints.weightx = .1;
                constraints.weighty = 0.0;
                constraints.insets = new Insets(20, 10, 0, 10);
                layout.setConstraints(pathField, constraints);
                panel.add(pathField);
            }
            gridx++;
            {
                browseButton = new ActionButton(strings[40]);
                browseButton.addActionListener(this);
                constraints.anchor = GridBagConstraints.WEST;
                constraints.gridx = gridx;
                constraints.gridy = gridy;
                constraints.fill = GridBagConstraints.NONE;
                constraints.gridwidth = 1;
                constraints.gridheight = 1;
                constraints.insets = new Insets(20, 5, 0, 10);
                constraints.weightx = 0.0;
                constraints.weighty = 0.0;
                layout.setConstraints(browseButton, constraints);
                panel.add(browseButton);
            }
            gridx++;
            {
                label = new LocalizedLabel();
                constraints.anchor = GridBagConstraints.NORTHWEST;
                constraints.gridx = gridx;
                constraints.gridy = gridy;
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                constraints.gridheight = 1;
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = .1;
                constraints.weighty = 0.0;
                constraints.insets = new Insets(0, 0, 0, 0);
                layout.setConstraints(label, constraints);
                panel.add(label);
            }
        }
        gridy++;
        {
            int gridx = 1;
            checkBox = new LocalizedCheckBox(strings[15], Settings.getInstance().getBoolean(strings[34]));
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.gridx = gridx;
            constraints.gridy = gridy;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.gridheight = 1;
            constraints.weightx = 0.0;
            constraints.weighty = 0.0;
            constraints.insets = new Insets(0, 10, 0, 10);
            layout.setConstraints(checkBox, constraints);
            panel.add(checkBox);
        }
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(panel, strings[24]);
        add(wrapper, strings[25]);
    }

// BasePanel implementation

    /** The line under the title, which follows the mode. */
    private String description;

    private void setDescription(String text) {
        description = text;
    }

    @Override
    public String getSubtitle() {
        return description != null ? description : super.getSubtitle();
    }
    @Override
    public String getTitle() {
        switch (AppContext.getMode()) {
            case 1:
                return strings[32];
            case 2:
                return strings[29];
            case 3:
                return strings[9];
            default:
                return strings[30];
        }
    }

    @Override
    public void refresh() {
        Settings[] marker = AppContext.getSettingsArray();
        mode = (Integer) getSettings().get(strings[10]);
        switch (mode) {
            case 3:
                setDescription(strings[26]);
                if (marker != null) {
                    break;
                }
                OptionsDialog.getControls(owner).update();
                return;
            case 4:
                setDescription(strings[31]);
                OptionsDialog.getControls(owner).update();
                return;
            case 6:
                break;
            default:
                OptionsDialog.getControls(owner).update();
                return;
        }
        setDescription(strings[23]);
        if (marker == null) {
            OptionsDialog.getControls(owner).update();
            return;
        }
        setDescription(strings[31]);
        OptionsDialog.getControls(owner).update();
    }

    public void loadPath() {
        Settings[] marker = AppContext.getSettingsArray();
        mode = (Integer) getSettings().get(strings[10]);
        String path = "";
        switch (mode) {
            case 3:
                path = Settings.getInstance().getString(strings[1], "");
                if (marker != null) {
                    break;
                }
                pathField.setText(path);
                return;
            case 4:
                path = Settings.getInstance().getString(strings[14], "");
                pathField.setText(path);
                return;
            case 6:
                break;
            default:
                pathField.setText(path);
                return;
        }
        path = Settings.getInstance().getString(strings[39], "");
        if (marker == null) {
            pathField.setText(path);
            return;
        }
        path = Settings.getInstance().getString(strings[14], "");
        pathField.setText(path);
    }

    @Override
    public boolean apply(boolean isLogout) {
        Settings[] marker = AppContext.getSettingsArray();
        if (!isLogout) {
            return true;
        }
        File f = new File(pathField.getText());
        if (!f.exists() || !f.isDirectory()) {
            Dialogs.reportError(owner, null, Settings.getInstance().getString(strings[20]), Settings.getInstance().getString(strings[37]));
            return false;
        }
        {
            if (!checkBox.isSelected()) {
                String name = "";
                String message = "";
                switch (mode) {
                    case 6:
                        name = Settings.getInstance().getString(strings[17]);
                        message = Settings.getInstance().getString(strings[16]);
                        if (marker == null) {
                            break;
                        }
                    case 4:
                        name = Settings.getInstance().getString(strings[19]);
                        message = Settings.getInstance().getString(strings[12]);
                        if (marker == null) {
                            break;
                        }
                    case 3:
                        name = AppContext.getDatabase().getSourceFileName();
                        message = Settings.getInstance().getString(strings[33]);
                        break;
                    default:
                        break;
                }
                // ask before using a folder that already holds a file of that name
                f = new File(FileUtils.joinPath(pathField.getText(), name));
                if (f.exists()) {
                    int response = Dialogs.confirmYesNoCancel(owner, message, Settings.getInstance().getString(strings[35]));
                    if (response != 0) {
                        if (response == 1) {
                            return false;
                        }
                        return false;
                    }
                }
            }
        }
        getSettings().put(strings[5], new Boolean(checkBox.isSelected()));
// in mode 6, an existing folder of that name must be deleted first
        if (mode == 6) {
            String name = Settings.getInstance().getString(strings[13]);
            f = new File(FileUtils.joinPath(pathField.getText(), name));
            if (f.exists()) {
                if (!FileUtils.deleteRecursively(f)) {
                    String err = Settings.getInstance().getString(strings[28]);
                    String title = Settings.getInstance().getString(strings[4]);
                    Dialogs.reportError(owner, null, err, title);
                    return false;
                }
            }
        }
        if (((Integer) getSettings().get(strings[6])).intValue() == 3) {
            getSettings().put(strings[38], strings[22]);
            if (marker == null) {
                return true;
            }
        }
        if (OptionsDialog.isAlternateMode(owner)) {
            getSettings().put(strings[36], new Boolean(true));
            getSettings().put(strings[2], new Boolean(false));
            getSettings().put(strings[27], strings[21]);
            if (marker == null) {
                return true;
            }
        }
        getSettings().put(strings[27], strings[8]);
        return true;
    }

// ActionListener IMPLEMENTATION

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            if (chooser == null) {
                chooser = new FileChooser(owner, Settings.getInstance().getString(strings[7]), null);
                chooser.setAllowMultiple(false);
            }
            chooser.setSelectionMode(1);
            chooser.resetFilters();
            chooser.setDirectory(pathField.getText());
            chooser.showDialog();
            chooser.setSelectionMode(0);
            String path = chooser.getSelectedPath();
            if (path == null) {
                return;
            }
            pathField.setText(path);
        }
    }

// DocumentListener IMPLEMENTATION

    public void changedUpdate(DocumentEvent e) {
        Settings[] marker = AppContext.getSettingsArray();
        Document document = e.getDocument();
        if (document == pathField.getDocument()) {
            String path = pathField.getText();
            if (path.equals("")) {
                ready = false;
                if (marker != null) {
                    ready = true;
                }
            } else {
                ready = true;
            }
            getSettings().put(strings[3], path);
        }
    }

    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }
}
