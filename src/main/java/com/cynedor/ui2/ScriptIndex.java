package com.cynedor.ui2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Vector;

import com.cynedor.util.Settings;

/**
 * The lookup script of a program and the web site it reads, as the
 * settings name them: the address of the site's page for a search text,
 * the script that reads the page, the folders its imports come from, the
 * referer the site expects and whether the site is asked with a generic
 * browser name. load() reads them before a lookup runs.
 */
class ScriptIndex {
    /** The page address; {0} stands for the search text. */
    static final String URL_KEY = "lookup.url";
    /** The script file; a relative path is taken in the data folder. */
    static final String SCRIPT_KEY = "lookup.script";
    /** The folders of the script's imports (a list); the script's folder when none. */
    static final String PATH_KEY = "lookup.pythonPath";
    static final String REFERER_KEY = "lookup.referer";
    static final String AGENT_KEY = "lookup.genericAgent";

    private final Settings settings;
    private String scriptFile;
    private String pythonPath;
    private String referer;
    private boolean genericAgent;

    ScriptIndex(Settings settings) {
        this.settings = settings;
    }

    /**
     * Reads the lookup entries of the settings.
     * @return true when the script they name is there to run
     */
    boolean load() {
        scriptFile = settings.getFile(SCRIPT_KEY);
        referer = settings.getString(REFERER_KEY, null);
        genericAgent = settings.getBoolean(AGENT_KEY, false);
        if (scriptFile == null || !new File(scriptFile).isFile()) {
            return false;
        }
        StringBuffer path = new StringBuffer();
        Vector folders = settings.getList(PATH_KEY);
        for (int i = 0; i < folders.size(); i++) {
            String folder = ((String) folders.elementAt(i)).trim();
            if (folder.length() == 0) {
                continue;
            }
            if (!new File(folder).isAbsolute()) {
                folder = new File(Settings.getDataDirectory(), folder).getPath();
            }
            path.append(path.length() == 0 ? "" : File.pathSeparator).append(folder);
        }
        pythonPath = path.length() > 0 ? path.toString() : new File(scriptFile).getAbsoluteFile().getParent();
        return true;
    }

    /**
     * @param text the search text, put into the address encoded
     * @return the address of the site's page for the text, or null when none is set
     */
    String getUrl(String text) {
        String address = settings.getString(URL_KEY, null);
        if (address == null || address.trim().length() == 0) {
            return null;
        }
        try {
            String value = URLEncoder.encode(text == null ? "" : text.trim(), "UTF-8");
            return MessageFormat.format(address.trim().replaceAll("'", "''"), new Object[] { value });
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    String getScriptFile() {
        return scriptFile;
    }

    String getPythonPath() {
        return pythonPath;
    }

    /** @return the referer to send, or null for the connection's own */
    String getReferer() {
        return referer;
    }

    boolean useGenericAgent() {
        return genericAgent;
    }
}
