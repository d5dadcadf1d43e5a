package com.cynedor.ui;

import java.awt.Window;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import com.cynedor.util.Settings;

/**
 * The Swing file dialog of FileChooser. A file kind (the number FileChooser
 * passes) selects a filter; the extensions of a kind are read from the setting
 * "filetype.KIND" (comma separated, the first is the one added to a saved
 * name) and its description from "filetype.KIND.name".
 */
public class ReaderFileChooser extends JFileChooser {

    private final Window owner;
    private int filterType = -1;
    private boolean approved;

    public ReaderFileChooser(Window owner, String title, String directory) {
        super();
        this.owner = owner;
        setDialogTitle(title);
        if (directory != null && directory.trim().length() > 0) {
            setCurrentDirectory(new File(directory));
        }
    }

    /** Shows only the files of a kind, a filter for each of its extensions (the first chosen); -1 for all files. */
    public void setFilterType(int kind) {
        filterType = kind;
        String[] extensions = extensionsOf(kind);
        FileFilter first = null;
        for (int i = 0; i < extensions.length; i++) {
            FileFilter filter = new ExtensionFileFilter("." + extensions[i],
                    Settings.getInstance().getString("filetype." + kind + ".name", ""));
            addChoosableFileFilter(filter);
            first = first == null ? filter : first;
        }
        if (first != null) {
            setFileFilter(first);
        }
    }

    /** Drops the filters of a kind, back to all files. */
    @Override
    public void resetChoosableFileFilters() {
        filterType = -1;
        super.resetChoosableFileFilters();
    }

    /** The extension (without the dot) added to a file of a kind, "" when none is set. */
    public static String getFilterLabel(int kind) {
        String[] extensions = extensionsOf(kind);
        return extensions.length == 0 ? "" : extensions[0];
    }

    /** The extension of the current kind, "" when none. */
    public String getCurrentFilterLabel() {
        return filterType == -1 ? "" : getFilterLabel(filterType);
    }

    /** Shows the open or the save dialog, after the dialog type. */
    public void showFileDialog() {
        int answer;
        if (getDialogType() == OPEN_DIALOG) {
            answer = showOpenDialog(owner);
        } else {
            answer = showSaveDialog(owner);
        }
        approved = answer == APPROVE_OPTION && getSelectedFile() != null;
    }

    /**
     * The path chosen, null when the dialog was cancelled. A saved name
     * without an extension gets the one of the current kind.
     */
    public String getChosenPath() {
        if (!approved) {
            return null;
        }
        String path = getSelectedFile().getPath();
        String ext = getCurrentFilterLabel();
        if (getDialogType() != OPEN_DIALOG && ext.length() > 0
                && getSelectedFile().getName().indexOf('.') == -1) {
            path += "." + ext;
        }
        return path;
    }

    /** The name of the file chosen, null when the dialog was cancelled. */
    public String getSelectedFileName() {
        return approved ? getSelectedFile().getName() : null;
    }

    private static String[] extensionsOf(int kind) {
        Settings settings = Settings.getInstance();
        if (kind < 0 || settings == null) {
            return new String[0];
        }
        String list = settings.getString("filetype." + kind, "");
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(list == null ? "" : list, ", ");
        while (st.hasMoreTokens()) {
            String ext = st.nextToken().trim().toLowerCase();
            if (ext.startsWith(".")) {
                ext = ext.substring(1);
            }
            if (ext.length() > 0) {
                v.addElement(ext);
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }
}
