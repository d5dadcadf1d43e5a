/*
 * Builds a wizard page with a path text field and a browse button, and settles the output database
 * location before the wizard moves forward. On refresh it fills a default path when the field is
 * blank: in database mode 2 it copies saved connection settings into the wizard owner and shows
 * the current database path, otherwise it derives a filename from the owner's selected source path
 * and a directory from settings. Each edit of the field recomputes the inherited ready flag and
 * asks the wizard controls to update. The browse button opens a file chooser directly, or first
 * asks through an info dialog whether to pick a file or an existing connection. apply normalizes
 * the path, rejects an existing file for a new database, and stores the result in the owner.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.DatabaseConnectionDialog;
import com.cynedor.lookup.InfoDialog;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;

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

/**
 * Wizard page for entering the name and location of the output database.
 */
class OutputPathPanel2 extends BasePanel implements ActionListener, DocumentListener {
    protected ActionButton browseButton;
    protected ContextTextField pathField;

    /**
     * Wizard that receives this page's results: the connection fields, pathMode, and outputPath
     * once apply succeeds.
     */
    final DatabaseWizard owner;

    // Initializes panel
    public OutputPathPanel2(DatabaseWizard bsd) {
        // Both header texts are looked up in settings, and super must run before owner can be
        // assigned.
        super(Settings.getInstance().getString(strings[26]), Settings.getInstance().getString(strings[24]));
        owner = bsd;

        // One GridBagConstraints object is reused for all three components, so every field is set
        // again before each setConstraints call; the layout keeps its own copy at that moment, so
        // later changes do not affect earlier components.
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel top = new JPanel(grid);

        LocalizedLabel label = new LocalizedLabel(strings[4]);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE; // size and position label
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0, 10, 0, 10);
        c.weightx = 0;
        c.weighty = 0;
        grid.setConstraints(label, c);
        top.add(label);

        pathField = new ContextTextField(20);
        // The listener is registered before any text is set, so the setText calls in
        // loadDefaultPath and browseFile also update the ready flag.
        pathField.getDocument().addDocumentListener(this);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL; // size and position pathField
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0, 10, 0, 0);
        // Only the text field has a nonzero weightx, so it takes all extra horizontal space while
        // the label and button keep their preferred widths.
        c.weightx = .1;
        c.weighty = 0;
        grid.setConstraints(pathField, c);
        top.add(pathField);

        browseButton = new ActionButton(Settings.getInstance().getString(strings[10]));
        browseButton.addActionListener(this);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 2;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE; // size and position browseButton
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0, 5, 0, 10);
        c.weightx = 0;
        c.weighty = 0;
        grid.setConstraints(browseButton, c);
        top.add(browseButton);

        JPanel panel = new JPanel(new BorderLayout());
        // The grid row sits in a BorderLayout wrapper, placed with a constraint string from the
        // table.
        panel.add(top, strings[36]);
        add(panel, strings[5]);
    }

    @Override
	public void refresh() {
        // Controls are updated first; if a default path is then loaded, the resulting document
        // event updates them again.
        DatabaseWizard.getControls(owner).update();
        // A default is loaded only when the field is blank, so text the user entered survives
        // leaving and returning to the page.
        if (StringUtil.isBlank(pathField.getText())) {
            loadDefaultPath();
        }
        getSettings().put(strings[25], strings[7]);
    }

    @Override
	public String getTitle() {
        return strings[11];
    }

    // Sets default output name based on the source filename and file type
    public void loadDefaultPath() {
        // In mode 2 six settings are copied from one set of keys to another, then read back into
        // the owner so both agree; pathMode 1 marks connection-based output, and the early return
        // skips filename derivation.
        if (AppContext.getDatabase().getMode() == 2) {
            // copy the saved connection settings and use the current database path
            Settings.getInstance().setString(strings[8], Settings.getInstance().getString(strings[9], ""));
            Settings.getInstance().setString(strings[29], Settings.getInstance().getString(strings[3], ""));
            Settings.getInstance().setString(strings[30], Settings.getInstance().getString(strings[27], ""));
            Settings.getInstance().setString(strings[15], Settings.getInstance().getString(strings[18], ""));
            Settings.getInstance().setString(strings[21], Settings.getInstance().getString(strings[22], ""));
            Settings.getInstance().setString(strings[16], Settings.getInstance().getString(strings[32], ""));
            owner.connectionName = Settings.getInstance().getString(strings[8]);
            owner.connectionType = Settings.getInstance().getString(strings[29]);
            owner.databaseLocation = Settings.getInstance().getString(strings[30]);
            owner.userName = Settings.getInstance().getString(strings[15]);
            owner.password = Settings.getInstance().getString(strings[21]);
            owner.databaseOptions = Settings.getInstance().getString(strings[16]);
            pathField.setText(AppContext.getDatabase().getPath());
            owner.pathMode = 1;
            return;
        }
        // File.getName drops the directories, so only the last path element of the source is
        // reshaped.
        String sourceName = owner.selectedPath;
        File sourceFile = new File(sourceName);
        String filename = sourceFile.getName();
        // The suffix test ignores case; when it matches, four characters are removed, so a
        // 10-character name becomes 6 characters.
        if (StringUtil2.endsWithIgnoreCase(filename, strings[37])) {
            // strip the last four characters
            filename = filename.substring(0, filename.length() - 4);
        }
        // or the filename minus the portion following the last space
        int cut = filename.lastIndexOf(" ");
        if (cut != -1 && StringUtil2.countOccurrences(filename.substring(cut), "") == 2) {
            filename = filename.substring(0, cut);
        }
        // or the filename minus a seven-character suffix
        if (filename.toUpperCase().endsWith(strings[14])) {
            // trim removes any whitespace left in front of the removed seven characters.
            filename = filename.substring(0, filename.length() - 7).trim();
        }
        filename += "";
        // The appended text comes from FileChooser.typeName for the database's column count, the
        // same value apply and browseFile use, so all three build names the same way.
        filename += FileChooser.typeName(AppContext.getDatabase().getColumnCount());
        int p = filename.lastIndexOf("");
        if (p != -1) {
            filename = filename.substring(0, p);
        }
        // use parent directory from settings
        String dirName = Settings.getInstance().getString(strings[31]);
        // The directory comes from settings, not from the source file's folder.
        String pathName = FileUtils.joinPath(dirName, filename);
        // getAbsolutePath resolves a relative result against the process working directory.
        String absoluteName = new File(pathName).getAbsolutePath();
        pathField.setText(absoluteName);
        // pathMode 0 marks a file path, as opposed to 1 for a connection.
        owner.pathMode = 0;
    }

    @Override
	public boolean apply(boolean goingForward) {
        // Moving backward is never validated, so the user can always leave the page that way.
        if (!goingForward) {
            return true;
        }

        String path = pathField.getText();
        // A blank path blocks moving forward without showing any message.
        if (StringUtil.isBlank(path)) {
            // validation fails because path has not been provided
            return false;
        }
        int fileType = AppContext.getDatabase().getColumnCount();
        // clean up the provided path
        File providedPath = new File(path);
        // getParent returns null for a bare filename; new File(null, name) then uses the name
        // alone, and getAbsolutePath places it in the working directory.
        String folder = providedPath.getParent();
        String filename = providedPath.getName();
        int p = filename.indexOf("");
        if (p != -1) {
            filename = filename.substring(0, p);
        }
        filename += "";
        filename += FileChooser.typeName(AppContext.getDatabase().getColumnCount());
        p = filename.lastIndexOf("");
        if (p != -1) {
            filename = filename.substring(0, p);
        }
        String cleanPath = new File(folder, filename).getAbsolutePath();
        // Writing the cleaned path back fires the document listener, so ready and the controls
        // reflect it.
        pathField.setText(cleanPath);

        // validate new databases against existing database files
        if (owner.isNewDatabase() && ReaderDatabase.resolveVersionedFile(cleanPath, fileType)) {// selected file already exists
            Dialogs.reportError(owner,null,
                    Settings.getInstance().getString(strings[17]),
                    Settings.getInstance().getString(strings[20]));
            return false;
        }
        // The field now holds cleanPath, so the owner receives the normalized path.
        owner.outputPath = pathField.getText();
        // OK to proceed
        return true;
    }

    // ActionListener method
    @Override
	public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == browseButton) {
            // ask how the output location should be chosen
            int choice = Settings.getInstance().getInt(strings[1], 0);
            switch (choice){
                case 0:
                    browseFile();
                    // pathMode becomes 0 even when the chooser is cancelled and the field keeps
                    // its old text.
                    owner.pathMode = 0;
                    break;
                case 1:
                    InfoDialog infoDialog = new InfoDialog(owner);
                    infoDialog.setVisible(true);
                    // Cancelling the info dialog leaves pathMode and the field unchanged.
                    if (!infoDialog.isConfirmed()) {
                        return;
                    }
                    // The chosen option is stored as pathMode; 0 browses for a file, 1 picks a
                    // connection, and any other value is stored with no further action.
                    owner.pathMode = infoDialog.getSelectedOption();
                    switch (owner.pathMode){
                        case 0:
                            browseFile();
                            break;
                        case 1:
                            chooseExistingFile();
                            break;
                    }
            }
        }
    }

    // DocumentListener methods
    // Marks the page complete while a path is entered
    @Override
	public void changedUpdate(DocumentEvent event) {
        Document doc = event.getDocument();
        if (doc == pathField.getDocument()) {
            // ready is true only while the field is not blank, and only events from the path
            // field's document change it.
            ready = !StringUtil.isBlank(pathField.getText());
        }
        // The controls are updated on every event, even one from another document.
        DatabaseWizard.getControls(owner).update();
    }

    // DocumentListener method
    @Override
	public void insertUpdate(DocumentEvent event) {
        // Inserts and removals go through the same check, so every kind of edit keeps ready
        // current.
        changedUpdate(event);
    }

    // DocumentListener method
    @Override
	public void removeUpdate(DocumentEvent event) {
        changedUpdate(event);
    }

    // Allows the user to browse for an output file
    public String browseFile() {
        FileChooser chooser =
                new FileChooser(owner,
                        Settings.getInstance().getString(strings[19]),
                        null);
        chooser.setAllowMultiple(false);
        chooser.setApproveText(Settings.getInstance().getString(strings[2]));
        chooser.resetFilters();
        chooser.setDialogKind(AppContext.getDatabase().getColumnCount()); // filter on the current file type
        chooser.setDialogType(2);
        String startPath = pathField.getText();
        // When the field is blank or starts with a settings prefix (ignoring case), the chooser
        // opens in the default directory instead of beside the current path.
        if (StringUtil.isBlank(startPath) || StringUtil2.startsWithIgnoreCase(startPath, strings[28])) {
            // get default output directory
            startPath = Settings.getDefaultDirectory();
            chooser.setDirectory(startPath);
        }
        else {
            // get the parent of the current output path
            File startFile = new File(startPath);
            // Otherwise the chooser opens in the folder that holds the current output path.
            chooser.setDirectoryFile(FileUtils.getParentDirectory(startFile));
        }
        chooser.showDialog();
        String path = chooser.getSelectedPath();
        // A cancelled chooser returns null and leaves the field as it was.
        if (StringUtil.isBlank(path)) {
            // user cancelled or did not provide a valid path
            return null;
        }
        // clean up the provided path
        File providedPath = new File(path);
        // The chosen path is cleaned with the same steps apply uses, so apply rebuilds the same
        // value from it.
        String folder = providedPath.getParent();
        String filename = providedPath.getName();
        int p = filename.indexOf("");
        if (p != -1) {
            filename = filename.substring(0, p);
        }
        filename += "";
        filename += FileChooser.typeName(AppContext.getDatabase().getColumnCount());
        p = filename.lastIndexOf("");
        if (p != -1) {
            filename = filename.substring(0, p);
        }
        String cleanPath = new File(folder, filename).getAbsolutePath();
        // Setting the field fires the document listener and so updates ready.
        pathField.setText(cleanPath);

        return cleanPath;
    }

    /**
     * Allows the user to provide connection to online or linked database
     *
     * @return - path of database to be connected.
     */
    public String chooseExistingFile() {
        // create and display database connection dialog
        DatabaseConnectionDialog dialog = new DatabaseConnectionDialog(owner, strings[35]);
        dialog.setVisible(true);
        // Connection values are read only when isHidden reports true after setVisible returns;
        // otherwise null is returned and the owner is untouched.
        if (!dialog.isHidden()) {
            return null;
        }

        // Six connection values are read from settings into the owner; the location also becomes
        // the field text and the return value.
        owner.connectionName = Settings.getInstance().getString(strings[33]);
        owner.connectionType = Settings.getInstance().getString(strings[23]);
        owner.databaseLocation = Settings.getInstance().getString(strings[0]);
        owner.userName = Settings.getInstance().getString(strings[13]);
        owner.password = Settings.getInstance().getString(strings[6]);
        owner.databaseOptions = Settings.getInstance().getString(strings[12]);
        pathField.setText(owner.databaseLocation);
        return owner.databaseLocation;
    }

    /**
     * Keys and texts used throughout the class, filled once by the static initializer before any
     * instance exists; code reads them by fixed index, so the order of the decoded entries
     * matters.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[38];
        // The count returned by the first block is where the second block starts writing, so
        // together they fill the 38 slots in order.
        int count = decodeBlock(decoded, 0, "", 18, 25);
        decodeBlock(decoded, count, "", 6, 19);
        strings = decoded;
    }

    // Decodes one block of length-prefixed strings XOR-ed with the given key
    private static int decodeBlock(String[] out, int count, String data, int length, int key) {
        // The first string has the given length; after it, each string is preceded by one char
        // whose value is its length. Every char is XOR-ed with key ^ mask, and the method returns
        // the next free index in out.
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask depends on position modulo 7, so position 9 uses the same mask as
                // position 2.
                switch (i % 7) {
                    case 0: mask = 57; break;
                    case 1: mask = 83; break;
                    case 2: mask = 12; break;
                    case 3: mask = 51; break;
                    case 4: mask = 94; break;
                    case 5: mask = 42; break;
                    default: mask = 71; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // intern makes equal decoded strings share one instance.
            out[count++] = new String(chars).intern();
            pos += length;
            // Decoding stops once pos reaches the end of data; otherwise the char at pos gives the
            // next string's length.
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }
}
