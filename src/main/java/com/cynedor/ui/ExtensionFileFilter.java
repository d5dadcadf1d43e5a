/*
 * Filters a Swing file chooser to directories and to files whose names end with a given extension,
 * and builds the text the chooser shows for the filter. The description is worked out on first
 * request and then cached. When no suffix is required it is the label alone; otherwise it is the
 * label, a fixed suffix, the extension and a closing parenthesis. When the shared settings are
 * null it falls back to the label.
 */
package com.cynedor.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import com.cynedor.util.Settings;

public class ExtensionFileFilter extends FileFilter {

    protected String extension;
    protected String label;
    protected String description;
    protected boolean suffixRequired;

    private static final String descriptionSuffix;

    // The suffix is stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 88;
                    break;
                case 4:
                    key = 53;
                    break;
                case 5:
                    key = 96;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (127 ^ key));
            i++;
        } while (i < chars.length);
        descriptionSuffix = new String(chars).intern();
    }

    public ExtensionFileFilter( String extension, String label) {
        this.extension = extension;
        this.label = label;
        suffixRequired = true;

    }

    // file filtering
    public boolean accept(File f) {
        if (f != null) {
            // Directories always pass, so the user can still move through folders while the filter
            // is active.
            if (f.isDirectory()) {
                return true;
            }
            // Only the file name is lower-cased, not this.extension, so matching ignores case only
            // when the extension was given in lower case; for example "Data.CSV" matches ".csv"
            // but never ".CSV".
            String extension = f.getName().toLowerCase();
            if (extension.endsWith(this.extension)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {

        Settings[] settings = MainWindow.getSharedSettings();

        // Once computed, the description is kept, so later changes to label, extension or
        // suffixRequired have no effect on it.
        if (description == null) {
            if (label != null && !isSuffixRequired()) {
                description = label;
            } else {
                if (label != null) {
                    description = label;
                }
                description += descriptionSuffix;
                description += extension;
                description +=")";

                if (settings==null) description = label;
            }
        }
        return description;
    }

    public boolean isSuffixRequired() {
        return suffixRequired;
    }

}
