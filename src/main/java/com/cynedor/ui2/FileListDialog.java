/*
 * Reads a list of codes or paths from a text file in a modal dialog, checks each entry and builds
 * list items for display, and can write such a list back out one code per line. The constructor
 * picks a root directory by application mode and derives the list-file path from a setting.
 * chooseFile obtains a file through a transfer dialog, and loadFile marks the dialog busy and
 * hands the file name to a background ListLoader. readLines does the per-line work: depending on
 * useDatabase, entries are resolved against the catalogue or as file-system paths, and the user
 * decides what happens to entries that do not resolve.
 */
package com.cynedor.ui2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.FileList;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.ValueItem;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.FileUtils;
import com.cynedor.util.PathUtils;
import com.cynedor.util.SerialTransferDialog;

/** 
 * A dialog that loads a list of files from a list file.
 * 
 */
public class FileListDialog
        extends ControlledDialog {

    protected FileList handler;

    /**
     * Selects catalogue lookup in readLines; it is true by default and changed through
     * setUseDatabase.
     */
    protected boolean useDatabase;

    protected String rootDir;

    /**
     * In readLines, when set, resolved catalogue codes are shown by their description instead of
     * the raw code; the constructor sets it to false.
     */
    protected boolean initialized;

    protected FileChooser loader;

    protected DefaultListModel listModel;

    protected JScrollPane scrollPane;

    protected ContextTextField listView;

    /** The list file the codes are read from and saved to. */
    protected String listPath;

    /** The setting that holds the path of the list file. */
    static final String LIST_FILE_KEY = "codes.listFile";

    public FileListDialog(MainWindow w, String title) {
        super(w, title, true);
        useDatabase = true;
        // Modes other than 1 to 3 leave rootDir null.
        switch (AppContext.getMode()) {
            case 1:
                rootDir = resources.getDirectory(strings[4]);
                break;
            case 2:
                rootDir = resources.getDirectory(strings[9]);
                break;
            case 3:
                rootDir = resources.getDirectory(strings[11]);
                break;
        }
        initialized = false;
        // The setting takes precedence; codes.txt under rootDir is only the default path.
        listPath = resources.getString(LIST_FILE_KEY, FileUtils.joinPath(rootDir, "codes.txt"));
    }

    /**
     * Asks, when the list holds codes, whether the dialog may close.
     *
     * @return true if the dialog may close
     */
    protected boolean confirmExit() {
        // Nothing loaded or an empty list closes without asking, since no codes would be lost.
        if (listModel == null || listModel.isEmpty()) {
            return true;
        }
        return Dialogs.confirmYesNo(getDialog(), "Close the dialog? The codes listed are not kept.", getTitle());
    }

    /* get the underlying dialog */
    protected FileListDialog getDialog() {
        return FileListDialog.this;
    }

    /** 
     * Sets the flag that selects how the entries of a list file are
     * resolved.
     * 
     * @param b the new value of the flag
     */
    public void setUseDatabase(boolean b) {
        this.useDatabase = b;
    }

    /**
     * Looks a code up in the open catalogue.
     *
     * @return the normalized code if an item of the catalogue has it, else null
     */
    protected String resolveCode(String text) {
        // PathUtils.check yields the normalized code or null, and a null result ends the lookup
        // before the catalogue is asked.
        String code = PathUtils.check(text);
        ReaderDatabase database = AppContext.getDatabase();
        if (code == null) {
            return null;
        }
        // The catalogue only confirms that the code exists, so the returned text is the normalized
        // code itself.
        return database.existsByText(code) ? code : null;
    }

    /** @return the text shown for a code found in the catalogue */
    protected String describeCode(String code) {
        return PathUtils.toDisplay(code);
    }

    /**
     * Writes the codes of a list to a list file, one a line, as readLines
     * reads them back.
     */
    protected void saveList(FileList list, String filename) {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(filename));
            for (int i = 0; i < list.getModel().getSize(); i++) {
                Object item = list.getModel().getElementAt(i);
                // ValueItem entries contribute their value, other entries their string form.
                String code = item instanceof ValueItem ? String.valueOf(((ValueItem) item).getValue()) : String.valueOf(item);
                int space = code.indexOf(' ');
                // Only the part before the first space is written, so an entry "A12 Gear box" is
                // saved as "A12".
                out.println(space == -1 ? code : code.substring(0, space));
            }
            out.close();
        } catch (IOException e) {
            // A write failure is logged and shown to the user, and the method then returns
            // normally.
            AppLog.rootLog.debug(e, e);
            Dialogs.reportError(getDialog(), null, e.getMessage(), filename);
        }
    }

    /* choose a file and load */
    protected void chooseFile() {
        SerialTransferDialog fd = new SerialTransferDialog(getDialog());
        fd.setVisible(true);
        // Only a dialog that ended hidden counts as a chosen file; its temporary file path is what
        // gets loaded.
        if (fd.isHidden()) {
            String filename = fd.getTempFilePath();
            loadFile(filename);
        }

    }

    /** load the file in a background task */
    protected void loadFile(String filename) {
        // start load task
        getDialog().setBusy(true);
        CancellableTask task = new ListLoader(this);
        // The file name travels as the task payload, and this method returns at once without
        // waiting for the load.
        task.setPayload((Object) filename);
        task.start();
    }

    /**
     * Reads a list file line by line into a list model; returns null when
     * reading fails or the user cancels.
     */
    protected DefaultListModel readLines(String filename) {
        AppLog.rootLog.debug(strings[3] + filename);
        DefaultListModel model = new DefaultListModel();
        File inputFile = new File(filename);
        // Each line is collected byte by byte in this 300-byte buffer and decoded with the
        // platform's default charset.
        byte[] bytes = new byte[300];
        // One-element argument array reused for each message formatted about an unresolved entry.
        Object[] duplicate = {""};
        // useAll and yes carry the user's choice across lines: once the remember option is ticked,
        // later unresolved entries reuse the last choice without a dialog; yes starts as ACCEPT.
        boolean useAll = false;
        int yes = ChoiceDialog.ACCEPT;
        try {
            FileInputStream stream = new FileInputStream(inputFile);
            // count is the number of bytes held for the current line; it is increased at the top
            // of each pass and set back to -1 after a line, so it is 0 again on the next pass.
            int count = -1;
            while (true) {
                count++;
                int inputChar;
                if (stream.available() != 0) {
                    inputChar = stream.read();
                } else if (count == 0) {
                    break;
                } else {
                    // end the last line when the file has no final line break
                    inputChar = '\n';
                }
                // Both CR and LF end a record, so a CRLF pair yields an empty record that is
                // skipped below. Tracing "ab" plus a newline: a and b go to bytes[0] and bytes[1],
                // the newline arrives with count 2, and the record is "ab".
                if (inputChar == '\n' || inputChar == '\r') {
                    // end of record
                    String input = new String(bytes, 0, count);
                    // cut the line at the marker string
                    int markerIndex = input.indexOf(strings[6]);
                    // Everything from the marker onwards is dropped, so a line holding only the
                    // marker becomes empty and is skipped.
                    if (markerIndex != -1) {
                        input = input.substring(0, markerIndex);
                    }
                    if (input.endsWith("\r")) {
                        input = input
                                .substring(0, input.length() - 1);
                    }
                    // Blank records add nothing; resetting count starts a fresh line.
                    if (input.equals("")) {
                        count = -1;
                        continue;
                    }
                    boolean resolved = false;
                    String temp_file;
                    if (useDatabase) {
                        // A catalogue hit is kept as resolved; otherwise the text is normalized as
                        // a path and checked on its own.
                        temp_file = resolveCode(input);
                        if (temp_file != null) {
                            resolved = true;
                        } else {
                            temp_file = PathUtils.normalize(
                                    getDialog(), input);
                            String existing = PathUtils.check(temp_file);
                            if (existing != null) {
                                temp_file = existing;
                            } else {
                                if (!useAll) {
                                    duplicate[0] = temp_file;
                                    ChoiceDialog dialog = new ChoiceDialog(
                                            getDialog(),
                                            strings[10],
                                            FileListDialog.resources
                                                    .formatMessage(strings[0], duplicate));
                                    dialog.setVisible(true);
                                    yes = dialog.getChoice();
                                    useAll = dialog.isRememberSelected();
                                }
                                // SKIP drops this entry only, while CANCEL abandons the whole file
                                // and returns null, discarding the entries gathered so far; any
                                // other choice keeps the unresolved entry.
                                if (yes == ChoiceDialog.SKIP) {
                                    count = -1;
                                    continue;
                                }
                                if (yes == ChoiceDialog.CANCEL) {
                                    return null;
                                }
                            }
                        }
                    } else {
                        // Without the catalogue, entries are only normalized as paths and checked,
                        // with the same prompt and the same three outcomes as above.
                        temp_file = PathUtils.normalize(input);
                        if (PathUtils.check(temp_file) == null) {
                            if (useAll == false) {
                                duplicate[0] = temp_file;
                                ChoiceDialog dialog = new ChoiceDialog(
                                        getDialog(),
                                        strings[1],
                                        FileListDialog.resources
                                                .formatMessage(strings[7], duplicate));
                                dialog.setVisible(true);
                                yes = dialog.getChoice();
                                useAll = dialog.isRememberSelected();
                            }
                            if (yes == ChoiceDialog.SKIP) {
                                count = -1;
                                continue;
                            }
                            if (yes == ChoiceDialog.CANCEL) {
                                return null;
                            }
                        }
                    }
                    ValueItem modelValue;
                    // Each item carries a number set by how its entry resolved: 1 when nothing
                    // better is known, 8 for a described catalogue code and 7 for an entry shown
                    // in another form.
                    if (useDatabase) {
                        modelValue = new ValueItem(temp_file, 1);
                        // A resolved code keeps its raw text and the number 1 unless initialized
                        // is set, in which case its description replaces it with 8.
                        if (resolved) {
                            if (initialized) {
                                String description = describeCode(temp_file);
                                modelValue = new ValueItem(description, 8);
                            }
                        } else {
                            String rootDescr = PathUtils
                                    .toDisplay(temp_file);
                            // The display form is used only when it differs from the raw text; if
                            // the alternate form also differs, both are joined with a table entry
                            // between them.
                            if (rootDescr.equals(temp_file) == false) {
                                String fileDescr = PathUtils
                                        .toAlternateForm(temp_file);
                                if (fileDescr.equals(temp_file) == false) {
                                    modelValue = new ValueItem(
                                            rootDescr + strings[8]
                                                    + fileDescr + "",
                                            7);
                                } else {
                                    modelValue = new ValueItem(
                                            rootDescr, 7);
                                }
                            }
                        }
                        model.addElement(modelValue);
                    } else {
                        modelValue = new ValueItem(temp_file, 1);
                        // In this mode a path that passes the check gets 7, and any other accepted
                        // entry 1.
                        if (PathUtils.check(temp_file) != null) {
                            modelValue = new ValueItem(temp_file, 7);
                        }
                        model.addElement(modelValue);
                    }
                    count = -1;
                } else {
                    try {
                        // A byte past the 300th raises the caught exception, and count is stepped
                        // back so the next byte tries the same slot; this drops every further byte
                        // of the line and keeps its first 300.
                        bytes[count] = (byte) inputChar;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        AppLog.rootLog.debug(strings[5]
                                + bytes.length + strings[2]);
                        count--;
                    }
                }
            }
            stream.close();
            // A file with no non-blank lines still returns an empty model rather than null.
            return model;
        } catch (IOException e) {
            // Read failures are logged and reported to the caller as null, the same result as a
            // cancel.
            AppLog.rootLog.debug(e, e);
            return null;
        }
    }

    /**
     * Builds the 12 table entries from two encoded blocks in turn. Each chunk's characters are
     * XORed with the block's key combined with one of seven masks chosen by the character's index
     * modulo 7, and the character after a chunk gives the next chunk's length. When the first
     * block is used up the loop restarts on the second block with its own key and starting length,
     * and it stops after that block.
     */
    private static final String[] strings;
    static {
        String[] decoded = new String[12];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 16;
        int position = -1;
        int key = 37;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 80;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            decoded[stringIndex++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 17;
            position = -1;
            key = 34;
            secondPart = true;
        }
        strings = decoded;
    }
}
