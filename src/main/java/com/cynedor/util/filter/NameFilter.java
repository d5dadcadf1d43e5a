package com.cynedor.util.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names of plain files and refuses folders, so that a folder's
 * files can be listed for deletion one by one.
 */
public class NameFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return new File(dir, name).isFile();
    }
}
