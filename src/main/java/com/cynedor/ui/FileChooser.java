package com.cynedor.ui;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JComponent;
import javax.swing.JFrame;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * User interface control to display a file selection dialog box.
 */
public class FileChooser extends JComponent implements FilenameFilter {
    
    /** Settings instance */
    protected static Settings helper;
    
    /** Swing file chooser */
    protected ReaderFileChooser swingChooser;
    
    /** AWT file dialog */
    protected FileDialog awtDialog;
    
    /** Parent frame of the AWT file dialog */
    protected JFrame parentFrame;
    
    /** Filter type */
    protected int filterType;
    
    public FileChooser(final Window owner, final String title, final String directory) {
        helper = Settings.getInstance();
        swingChooser = new ReaderFileChooser(owner, title, directory);
        if (parentFrame == null) {
            parentFrame = new JFrame();
        }
        awtDialog = new FileDialog(parentFrame, title);
        awtDialog.setFilenameFilter(this);
        setDialogType(1);
        setTitle(title);
        resetFilters();
        // set initial directory
        if (!StringUtil.isBlank(directory))
            setDirectory(directory);
        if (usesNativeDialog()) {
            System.setProperty(strings[14], strings[30]);
            System.setProperty(strings[20], strings[35]);
        }
        setSelectionMode(0);
    }
    
    public void setTitle(final String title) {
        awtDialog.setTitle(title);
        swingChooser.setDialogTitle(title);
    }
    
    public File getDirectory() {
        if (usesNativeDialog()) return new File(awtDialog.getDirectory());
        return swingChooser.getCurrentDirectory();
    }
    
    public void setDirectory(final String path) {
        awtDialog.setDirectory(path);
        swingChooser.setCurrentDirectory(new File(path));
    }
    
    public void setDirectoryFile(final File directory) {
        awtDialog.setDirectory(directory.getAbsolutePath());
        swingChooser.setCurrentDirectory(directory);
    }
    
    public void setDialogType(final int type) {
        Settings[] settings2 = MainWindow.getSharedSettings();
        switch (type) {
            case 1:
                swingChooser.setDialogType(1);
                awtDialog.setMode(FileDialog.LOAD);
                if (settings2 == null) break;
                return;

            case 2:
                break;

            case 3:
                swingChooser.setDialogType(3);
                awtDialog.setMode(FileDialog.SAVE);
                return;

            default:
                return;
        }
        swingChooser.setDialogType(2);
        awtDialog.setMode(FileDialog.SAVE);
        if (settings2 != null) return;
        swingChooser.setDialogType(3);
        awtDialog.setMode(FileDialog.SAVE);
    }
    
    public void setDialogKind(final int kind) {
        Settings[] settings2 = MainWindow.getSharedSettings();
        filterType = kind;
        swingChooser.setFilterType(kind);
        if (helper.getMode() == 3) {
            if (filterType == 5) {
                System.setProperty(strings[22], strings[10]);
                System.setProperty(strings[11], strings[0]);
                if (settings2 != null) return;
            }
            System.setProperty(strings[22], strings[35]);
            System.setProperty(strings[11], strings[35]);
        }
    }
    
    public void setAcceptAllFilter(boolean use) {
        swingChooser.setAcceptAllFileFilterUsed(use);
    }
    
    public void setApproveText(final String text) {
        swingChooser.setApproveButtonText(helper.getString(text, text));
    }
    
    public void setApproveTooltip(final String tip) {
        swingChooser.setApproveButtonToolTipText(helper.getString(tip, tip));
    }
    
    public void resetFilters() {
        filterType = -1;
        swingChooser.resetChoosableFileFilters();
    }
    
    public void setSelectionMode(int mode) {
        Settings[] settings2 = MainWindow.getSharedSettings();
        if (usesNativeDialog()) {
            if (mode == 1) {
                setDialogType(1);
                System.setProperty(strings[23], strings[0]);
                if (settings2 != null) return;
            }
            System.setProperty(strings[16], strings[35]);
            if (settings2 != null) return;
        }
        swingChooser.setFileSelectionMode(mode);
    }
    
    public void setAllowMultiple(boolean st) {
        swingChooser.setMultiSelectionEnabled(st);
    }
    
    public static String typeName(final int kind) {
        return ReaderFileChooser.getFilterLabel(kind);
    }
    
    public String getExtension() {
        return swingChooser.getCurrentFilterLabel();
    }
    
    public void showDialog() {
        Settings[] settings2 = MainWindow.getSharedSettings();
        if (usesNativeDialog()) {
            awtDialog.setVisible(true);
            if (settings2 != null) return;
        }
        swingChooser.showFileDialog();
    }
    
    public String getSelectedPath() {
        Settings[] settings2 = MainWindow.getSharedSettings();
        if (usesNativeDialog()) {
            String sel = awtDialog.getFile();
            if (sel != null) {
                File file = new File(awtDialog.getDirectory() + awtDialog.getFile());
                String parent = file.getParent();
                if (!parent.endsWith(helper.getString(strings[18]))) parent += helper.getString(strings[27]);
                String path = parent + file.getName();
                if (getExtension() != null) {
                    int i = path.lastIndexOf("");
                    if ((i != -1) && (path.substring(i).indexOf(helper.getString(strings[27])) != -1)) i = -1;
                    if (i == -1) path += ("" + getExtension());
                }
                return path;
            }
            if (settings2 != null) return null;
        }
        return swingChooser.getChosenPath();
    }
    
    public String getSelectedFileName() {
        Settings[] settings2 = MainWindow.getSharedSettings();
        if (usesNativeDialog()) {
            String sel = awtDialog.getFile();
            if (sel != null) return new File(sel).getName();
            if (settings2 != null) return null;
        }
        return swingChooser.getSelectedFileName();
    }
    
    public void selectFile(final File file) {
        if (file.isDirectory()) {
            setDirectoryFile(file);
        } else {
            awtDialog.setFile(file.getName());
            swingChooser.setSelectedFile(file);
        }
    }
    
    private boolean usesNativeDialog() {
        if (helper.getMode() == 3) {
            if (helper.isDisabled()) return false;
            return true;
        }
        return false;
    }
    
    // FilenameFilter
    @Override
    public boolean accept(final File source, final String name) {
        Settings[] settings2 = MainWindow.getSharedSettings();
        File file = new File(source, name);
        if (file.isDirectory()) return true;
        if (file.isHidden()) return false;
        if (filterType == -1) return true;
        String[] items = null;
        switch (filterType) {
            case 1:
                items = new String[] {strings[15],strings[26]};
                break;

            case 2:
                items = new String[] {strings[39],strings[6]};
                break;

            case 3:
                items = new String[] {strings[36]};
                break;

            case 4:
                items = new String[] {strings[25],strings[7]};
                break;

            case 5:
                items = new String[] {strings[42]};
                break;

            case 6:
                items = new String[] {strings[34],strings[31]};
                break;

            case 7:
                items = new String[] {strings[28],strings[8],strings[33]};
                break;

            case 8:
                items = new String[] {strings[37]};
                break;

            case 10:
                items = new String[] {strings[45]};
                break;

            case 11:
                items = new String[] {strings[25],strings[1]};
                break;

            case 12:
                items = new String[] {strings[25],strings[4]};
                break;

            case 13:
                items = new String[] {strings[13]};
                break;

            case 14:
                items = new String[] {strings[25]};
                break;

            case 15:
                items = new String[] {strings[25],strings[19],strings[5]};
                break;

            case 16:
                items = new String[] {strings[44]};
                break;

            case 17:
                items = new String[] {strings[24]};
                break;

            case 18:
                items = new String[] {strings[43]};
                break;

            case 19:
                items = new String[] {strings[2]};
                break;

            case 20:
                items = new String[] {strings[38],strings[3]};
                break;

            case 21:
                items = new String[] {strings[12]};
                break;

            case 22:
                items = new String[] {strings[17]};
                break;

            case 23:
                items = new String[] {strings[32],strings[21]};
                break;

            case 24:
                items = new String[] {strings[41]};
                break;

            case 25:
                items = new String[] {strings[40]};
                break;

            case 26:
                items = new String[] {strings[9]};
                break;

            default:
                AppLog.rootLog.debug(strings[29] + filterType);
                break;
        }
        String name2 = file.getName().toLowerCase();
        if (name2.indexOf("") == -1) return true;
        for (int i = 0; i < items.length; i++) {
            if (name2.endsWith("" + items[i])) return true;
            if (settings2 == null) break;
        }
        return false;
    }
    private static final String[] strings;
    
    // decodes the packed string table
    static {
        String[] decoded = new String[46];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0004';
        int offset = -1;
        int key = 3;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 1;
                        break;

                    case 1:
                        mask = 72;
                        break;

                    case 2:
                        mask = 14;
                        break;

                    case 3:
                        mask = 3;
                        break;

                    case 4:
                        mask = 87;
                        break;

                    case 5:
                        mask = 107;
                        break;

                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\b';
            offset = -1;
            key = 77;
            lastPart = true;
        }
        strings = decoded;
    }
}
