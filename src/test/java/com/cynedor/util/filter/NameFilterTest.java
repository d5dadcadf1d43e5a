/*
 * Checks that NameFilter, used with File.list, keeps a plain file and leaves out a subfolder.
 */
package com.cynedor.util.filter;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NameFilterTest {
    @Test
    public void listsFilesButNotFolders() throws Exception {
        File dir = Files.createTempDirectory("namefilter").toFile();
        File file = new File(dir, "data.log");
        File sub = new File(dir, "sub");
        try {
            file.createNewFile();
            sub.mkdir();
            assertArrayEquals(new String[] { "data.log" }, dir.list(new NameFilter()));
        } finally {
            // The file and subfolder are deleted first, since File.delete removes only an empty
            // directory.
            file.delete();
            sub.delete();
            dir.delete();
        }
    }
}
