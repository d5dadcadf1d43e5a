/*
 * Builds a one-row panel holding an open button, a browse button and a path field that stretches
 * to fill the rest of the row. A path reaches the field by typing, by the browse dialog, or by
 * dropping a file list or text onto the panel or the field. Every document change passes through
 * changedUpdate, which disables the open button for blank text and enables it otherwise. The open
 * button hands the path to the audio player while ready is set, or to BrowserLauncher when it is
 * not. The static initializer fills strings and resources, which buildLayout needs before any
 * instance can be built.
 */
package com.cynedor.ui2;

import com.cynedor.audio.AudioStreamPlayer;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.FileChooser;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Reader;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel with an open button, a browse button and a path text field that also accepts dropped files and text.
 */
public class FilePathPanel extends JPanel implements ActionListener, DocumentListener, DropTargetListener {

    /**
     * Shared settings, assigned at the end of the static initializer; layout, tooltips, icons and
     * the browse default path are all read from it.
     */
    protected static Settings resources;

    private ContextTextField textField;
    private ActionButton browseButton;
    private ActionButton openButton;
    /**
     * While true, the open button plays the path through fileViewer; buildLayout sets it true, and
     * setReady can change it later.
     */
    private boolean ready;
    /**
     * Stays null when the player class cannot be loaded, and in that case an open request made
     * while ready returns without doing anything.
     */
    private AudioStreamPlayer fileViewer;

    public FilePathPanel() {
        buildLayout();
    }

    /**
     * Columns and maximum length are applied after buildLayout, so they replace the field's
     * default width of 30 columns.
     */
    public FilePathPanel(int columns, int maxLength) {
        buildLayout();
        this.textField.setColumns(columns);
        this.textField.setMaxLength(maxLength);
    }

    private void buildLayout() {
        // For one settings mode the panel paints its own background; other modes keep the default
        // opacity.
        if (resources.getMode() == 3) {
            this.setOpaque(true);
        }

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(layout);

        // Open button
        constraints.anchor = 18;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = 3;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(0, 0, 0, 2);

        this.openButton = new ActionButton();
        this.openButton.putClientProperty(strings[17], strings[12]);
        this.openButton.setIcon(resources.getIcon(strings[11]));
        this.openButton.setDisabledIcon(resources.getIcon(strings[13]));
        this.openButton.setTooltipKey(strings[14], strings[23]);
        this.openButton.setIconTextGap(0);
        this.openButton.setMargin(new Insets(0, 0, 0, 0));
        this.openButton.setFocusPainted(false);
        this.openButton.setDefaultCapable(false);
        // Starts disabled because the field is still empty; changedUpdate enables it once text
        // arrives.
        this.openButton.setEnabled(false);
        this.openButton.addActionListener(this);
        layout.setConstraints(this.openButton, constraints);
        this.add(this.openButton);

        // Browse button
        constraints.anchor = 18;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = 3;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(0, 0, 0, 2);

        this.browseButton = new ActionButton(strings[0]);
        this.browseButton.putClientProperty(strings[16], strings[19]);
        this.browseButton.setTooltipKey(strings[6], strings[7]);
        this.browseButton.setIconTextGap(0);
        this.browseButton.setMargin(new Insets(0, 0, 0, 0));
        this.browseButton.setFocusPainted(false);
        this.browseButton.setDefaultCapable(false);
        this.browseButton.addActionListener(this);
        layout.setConstraints(this.browseButton, constraints);
        this.add(this.browseButton);

        // Text field
        constraints.anchor = 18;
        constraints.gridx = 2;
        constraints.gridy = 0;
        // gridwidth 0 is REMAINDER and fill 2 is HORIZONTAL; with the only non-zero weightx, the
        // field takes all spare width in the row.
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = 2;
        constraints.weightx = 0.1D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(0, 0, 0, 0);

        this.textField = new ContextTextField(30);
        this.textField.getDocument().addDocumentListener(this);
        layout.setConstraints(this.textField, constraints);
        this.add(this.textField);

        try {
            // A missing player class surfaces as NoClassDefFoundError, an Error rather than an
            // Exception, so it must be caught by that exact type.
            this.fileViewer = new AudioStreamPlayer();
        } catch (NoClassDefFoundError e) {
            this.fileViewer = null;
        }

        this.ready = true;
        // Both the panel and the field are registered as drop targets, so a drop on the buttons'
        // area or on the field reaches the same drop handler.
        new DropTarget(this, this);
        new DropTarget(this.textField, this);
    }

    public String getText() {
        return this.textField.getText();
    }

    public void setText(String text) {
        this.textField.setText(text);
    }

    public void setEditable(boolean editable) {
        this.textField.setEditable(editable);
    }

    /**
     * The flag is ignored; the field's border is always removed.
     */
    public void clearBorder(boolean flag) {
        this.textField.setBorder(null);
    }

    public void setEditableWithBrowse(boolean editable) {
        this.textField.setEditable(editable);
        this.browseButton.setEnabled(editable);
    }

    @Override
    public void setFont(Font font) {
        // Swing can call setFont while JPanel is still being constructed, before buildLayout has
        // created the field, so the null check avoids an exception.
        if (this.textField != null) {
            this.textField.setFont(font);
        }
    }

    public boolean isEditable() {
        // Returns the field's changed flag, not whether the field can be edited.
        return this.textField.isChanged();
    }

    public void setFieldActive(boolean active) {
        this.textField.syncStoredText(active);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Same construction-time null case as setFont; the panel itself still receives the colour.
        if (this.textField != null) {
            this.textField.setBackground(color);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Settings[] guard = AppContext.getSettingsArray();
        if (event.getSource() == this.browseButton) {
            String path = this.textField.getText();
            // An empty field falls back to a stored default path from the settings.
            if (StringUtil.isBlank(path)) {
                path = resources.getString(strings[3]);
            }

            if (!StringUtil.isBlank(path)) {
                File file = new File(path);
                // A file path, or any path that is not an existing directory, is cut to its
                // parent, so "/music/a.mp3" opens the dialog in "/music".
                if (!file.isDirectory()) {
                    path = file.getParent();
                }
            }

            FileChooser chooser = new FileChooser(null, resources.getString(strings[8]), path);
            chooser.setDialogType(1);
            chooser.showDialog();
            String selected = chooser.getSelectedPath();
            // A cancelled dialog leaves the field and the stored setting unchanged.
            if (selected == null) {
                return;
            }

            this.textField.setText(selected);
            this.textField.syncStoredText(true);
            // The chosen path is saved back to the settings so a later browse can start from it.
            resources.setString(strings[18], selected);

            // When the settings array is not null, control falls through to the open check, which
            // does not match because the source is the browse button.
            if (guard == null) {
                return;
            }
        }

        if (event.getSource() == this.openButton) {
            String path = this.textField.getText();
            if (!StringUtil.isBlank(path)) {
                if (this.ready) {
                    // While ready, a missing player ends the request without trying
                    // BrowserLauncher.
                    if (this.fileViewer == null) {
                        return;
                    }

                    this.fileViewer.play(path);

                    // If the settings array is not null, the path is also handed to
                    // BrowserLauncher after being played.
                    if (guard == null) {
                        return;
                    }
                }

                BrowserLauncher.openFile(path);
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        Settings[] guard = AppContext.getSettingsArray();
        // Blank text disables the open button; when the settings array is not null, control
        // continues and the button is re-enabled.
        if (StringUtil.isBlank(this.textField.getText())) {
            this.openButton.setEnabled(false);
            if (guard == null) {
                return;
            }

        }

        this.openButton.setEnabled(true);
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        // Inserts and removes take the same path as attribute changes, so the button state follows
        // every edit.
        this.changedUpdate(event);
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        this.changedUpdate(event);
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
        AppLog.rootLog.debug(strings[2] + event.getDropAction());
        Settings[] guard = AppContext.getSettingsArray();
        DataFlavor[] flavors = event.getCurrentDataFlavors();

        // Each offered flavor name is logged, except that only the first is logged when the
        // settings array is not null.
        for (int index = 0; index < flavors.length; ++index) {
            String name = flavors[index].getHumanPresentableName();
            AppLog.rootLog.debug(strings[21] + name);
            if (guard != null) {
                break;
            }
        }

        // 1 is the copy action; the drag is accepted whatever flavors are offered.
        event.acceptDrag(1);
    }

    @Override
    public void dragExit(DropTargetEvent event) {
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
        event.acceptDrag(1);
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        Settings[] guard = AppContext.getSettingsArray();

        AppLog.rootLog.debug(strings[1]
                + event.getDropAction());
        DataFlavor[] flavors = event.getCurrentDataFlavors();
        AppLog.rootLog.debug(strings[10]
                + flavors.length);

        String name;
        int index;

        // First try a dropped file list
        for (index = 0; index < flavors.length; ++index) {
            name = flavors[index].getHumanPresentableName();
            AppLog.rootLog.debug(strings[4] + name);

            if (flavors[index].isFlavorJavaFileListType() || guard != null) {
                try {
                    event.acceptDrop(1);
                    List files = (List) event.getTransferable().getTransferData(flavors[index]);
                    // Only the first file of the dropped list is used; its canonical path replaces
                    // the field text, which in turn updates the open button.
                    File file = (File) files.get(0);
                    String path = file.getCanonicalPath();
                    event.dropComplete(true);
                    AppLog.rootLog.debug(strings[22] + path
                            + "");
                    this.textField.setText(path);
                    return;
                } catch (Exception e) {
                    AppLog.rootLog.debug(e, e);
                    // A failed flavor is reported as an unsuccessful drop, and the loop goes on to
                    // the next flavor.
                    event.dropComplete(false);
                }
            }

            if (guard != null) {
                break;
            }
        }

        // Then fall back to dropped text
        for (index = 0; index < flavors.length; ++index) {
            name = flavors[index].getHumanPresentableName();
            AppLog.rootLog.debug(strings[21] + name);

            // A text flavor is chosen by matching its display name against three stored names.
            if (name.equals(strings[5]) || name.equals(strings[20]) || name.equals(strings[9]) || guard != null) {
                try {
                    event.acceptDrop(1);
                    Transferable transferable = event.getTransferable();
                    Reader reader = flavors[index].getReaderForText(transferable);
                    char[] buffer = new char[1024];
                    reader.read(buffer, 0, buffer.length);
                    String text = (new String(buffer)).trim();
                    event.dropComplete(true);
                    AppLog.rootLog.debug(strings[15] + text + "");
                    this.textField.setText(text);
                    return;
                } catch (Exception e) {
                    AppLog.rootLog.debug(e, e);
                    event.dropComplete(false);
                }
            }

            if (guard != null) {
                break;
            }
        }

        // Reached only when no file-list or text flavor produced a value.
        event.rejectDrop();
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event) {
    }

    private static final String[] strings;

    // Decodes the packed string tables: the first with key 81, the second with key 58
    static {
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\r';
        int position = -1;
        int key = 81;
        boolean secondTable = false;

        while (true) {
            ++position;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);

            decoded[count++] = (new String(chars)).intern();
            // Once a table is used up, the second table is loaded with its own key and starting
            // length, and the loop ends after that table.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }

            if (secondTable) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            partLength = '\b';
            position = -1;
            key = 58;
            secondTable = true;
        }

        strings = decoded;
        resources = Settings.getInstance();
    }
}
