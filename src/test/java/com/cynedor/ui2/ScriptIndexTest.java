/*
 * Checks ScriptIndex built from Settings in a temporary data folder. load() returns true once the
 * site URL and an existing script file are set. It then builds the search URL, gives the script
 * path and its folder as the python path, and gives the referer and the agent flag. With nothing
 * set, or with only a missing script named, load() returns false and the getters give null.
 */
package com.cynedor.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cynedor.util.Settings;

/** The lookup entries of the settings, in a data folder of their own. */
public class ScriptIndexTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        // The folder is kept so the script can be made inside it; the script setting is a path
        // relative to it.
        folder = temp.newFolder("data");
        Settings.applyArgument(folder.getPath());
        settings = new Settings("test", "test.properties", null);
    }

    @Test
    public void findsTheScriptAndThePageOfTheSearchText() throws Exception {
        new File(folder, "scripts").mkdirs();
        File script = new File(folder, "scripts/books.py");
        // The script must exist on disk; an empty file is enough.
        script.createNewFile();
        settings.setString(ScriptIndex.URL_KEY, "http://127.0.0.1:8080/find?q={0}&lang=en");
        settings.setString(ScriptIndex.SCRIPT_KEY, "scripts/books.py");
        settings.setString(ScriptIndex.REFERER_KEY, "http://127.0.0.1:8080/");
        settings.setBoolean(ScriptIndex.AGENT_KEY, true);

        ScriptIndex index = new ScriptIndex(settings);
        assertTrue(index.load());
        // The text is trimmed and then form-encoded as UTF-8 in place of {0}: the apostrophe
        // becomes %27, each é becomes %C3%A9 and the space becomes +.
        assertEquals("http://127.0.0.1:8080/find?q=L%27%C3%A9t%C3%A9+1914&lang=en", index.getUrl(" L'été 1914 "));
        assertEquals(script.getPath(), index.getScriptFile());
        // The python path is the folder that holds the script.
        assertEquals(script.getParentFile().getPath(), index.getPythonPath());
        assertEquals("http://127.0.0.1:8080/", index.getReferer());
        assertTrue(index.useGenericAgent());
    }

    @Test
    public void refusesWhenTheScriptOrTheSiteIsMissing() {
        ScriptIndex index = new ScriptIndex(settings);
        assertFalse(index.load());
        // After a failed load there is no URL to build.
        assertNull(index.getUrl("1914"));

        settings.setString(ScriptIndex.SCRIPT_KEY, "scripts/missing.py");
        assertFalse(index.load());
        // A missing script fails the load, and the referer is then null as well.
        assertNull(index.getReferer());
    }
}
