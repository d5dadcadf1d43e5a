/*
 * Opens locations, local files and file URLs by starting external processes, choosing the command
 * from the Settings singleton and its mode, or handing the target to a worker thread or FileOpener
 * when the mode is 3. Log prefixes, setting keys and fixed command prefixes all come from the
 * strings table that the static initializer builds once. The same block caches the settings that
 * openLocation uses. Commands are split by commandArray and passed to Runtime.exec as argument
 * arrays.
 */
package com.cynedor.util;

import static com.cynedor.util.AppLog.rootLog;

import com.cynedor.ui2.FileOpener;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BrowserLauncher {

  /**
   * Indexes into this table are fixed by the order of chunks in the two packed blocks, so
   * reordering either block shifts every lookup below.
   */
  private static final String[] strings;

  /**
   * Read only by openLocation; the other methods call Settings.getInstance() again each time.
   */
  private static Settings settings = null;

    static {
        // Two packed blocks, each with its own key; every chunk but the first of a block is preceded by its length
        String[] decoded = new String[33];
        // Shared across both blocks, so the second block's entries follow straight after the first
        // block's.
        int count = 0;
        String[] blocks = {"", ""};
        int[] firstLengths = {'\t', '\u0019'};
        int[] keys = {20, 39};
        for (int block = 0; block < blocks.length; block++) {
            String packed = blocks[block];
            int packedLength = packed.length();
            int chunkLength = firstLengths[block];
            // Each pass first steps over a length character, but the first chunk has none, so
            // starting at -1 makes the first read begin at 0.
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    // The mask cycles with period 7 by position in the chunk and is combined with
                    // the block's key, so equal characters decode differently by position and
                    // block.
                    switch (j % 7) {
                        case 0:
                            mask = 42;
                            break;
                        case 1:
                            mask = 81;
                            break;
                        case 2:
                            mask = 14;
                            break;
                        case 3:
                            mask = 77;
                            break;
                        case 4:
                            mask = 12;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 8;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (keys[block] ^ mask));
                }
                // Interned so that equal entries share one instance.
                decoded[count++] = new String(chars).intern();
                // Moving pos past the chunk lands on the next length character; reaching or
                // passing the end closes this block.
                if ((pos += chunkLength) >= packedLength) {
                    break;
                }
                // A length is a char's numeric value, so a chunk can hold up to 65535 characters.
                chunkLength = packed.charAt(pos);
            }
        }
        strings = decoded;
        settings = Settings.getInstance();
    }

    /**
     * Mode 3 hands the target to WorkerThread and returns at once; otherwise the boolean setting
     * chooses between the configured browser command and a chain of system commands tried in turn.
     */
    public static void openLocation(String s) throws IOException {
        if (settings.getMode() == 3) {
            new WorkerThread(s).start();
        } else {
            boolean is_windows = isWindows();
            String cmd = null;
            rootLog.debug(strings[25] + s);

            if (!settings.getBoolean(strings[27])) {
                try {
                    cmd = settings.getString(strings[13]) + " " + s;
                    rootLog.debug(strings[23] + cmd);
                    // The prefix ends in a space, so commandArray keeps s as its own argument; for
                    // a setting "cmd -x" the array is [cmd, -x, s].
                    Runtime.getRuntime().exec(commandArray(settings.getString(strings[13]) + " ", s));
                } catch (IOException ex) {
                    throw ex;
                }
            } else {
                try {
                    String e;

                    if (is_windows) {
                        e = strings[29] + s;
                        rootLog.debug(strings[22] + e);
                        // On Windows one fixed command is started, without waiting for it or
                        // checking its exit code.
                        Runtime.getRuntime().exec(commandArray(strings[29], s));
                    } else {
                        try {
                            // An argument array keeps s as one argument even when it contains
                            // spaces.
                            String[] ex = new String[]{strings[2], strings[28], s};
                            rootLog.debug(strings[24] + ex[0] + " " + ex[1] + " " + ex[2]);
                            Process p = Runtime.getRuntime().exec(ex);
                            // This blocks until the process ends: exit code 0 ends the method,
                            // while any other code or any exception falls through to the next
                            // command.
                            int ind = p.waitFor();

                            if (ind == 0) {
                                return;
                            }

                            rootLog.debug(strings[15] + ind);
                        } catch (Exception ex) {
                            rootLog.debug(strings[14] + ex.getMessage());
                        }

                        try {
                            // This is started without waiting, so only a failure to start, and not
                            // a nonzero exit, reaches the chain in the catch below.
                            String[] ex = new String[]{strings[16], s};
                            rootLog.debug(strings[12] + ex[0] + " " + ex[1]);
                            Runtime.getRuntime().exec(ex);
                        } catch (Exception ex) {
                            rootLog.debug(strings[17] + ex.getMessage());
                            rootLog.debug(ex, ex);

                            try {
                                cmd = strings[31] + s + "";
                                rootLog.debug(strings[3] + cmd);
                                Process ind1 = Runtime.getRuntime().exec(commandArray(strings[31], s));
                                // Only a nonzero exit of this command starts the last one. An
                                // IOException here escapes to the outer handler, which logs it and
                                // rethrows it.
                                int result = ind1.waitFor();

                                if (result != 0) {
                                    cmd = strings[0] + s;
                                    rootLog.debug(strings[26] + cmd);
                                    Runtime.getRuntime().exec(commandArray(strings[0], s));
                                }
                            } catch (InterruptedException ex1) {
                                // An interrupt while waiting is only logged, and openLocation then
                                // returns normally.
                                rootLog.debug(strings[5] + cmd);
                            }
                        }
                    }
                } catch (IOException ex) {
                    rootLog.debug(strings[17] + ex.getMessage());
                    throw ex;
                }
            }
        }
    }

    /** @return the setting of openLocation: true opens with the system's browser, false with the command below */
    public static String getSystemBrowserKey() {
        // openLocation reads this same entry with getBoolean, so a value stored under it changes
        // which branch runs.
        return strings[27];
    }

    /** @return the setting of openLocation: the command that starts the browser */
    public static String getBrowserCommandKey() {
        // openLocation reads this same entry with getString and puts its value in front of the
        // target.
        return strings[13];
    }

    public static void openUrl(URL url) throws IOException {
        // The URL's external form becomes the location string, so the same branch rules apply.
        openLocation(url.toExternalForm());
    }

    /**
     * The prefix test is case-sensitive, and a missing property gives false.
     */
    public static boolean isWindows() {
        String os_name = System.getProperty(strings[4]);
        return os_name != null && os_name.startsWith(strings[30]);
    }

    /**
     * Returns null both for null input and when conversion fails (after printing the trace), so
     * callers that chain toExternalForm must rule out both.
     */
    public static URL toUrl(File file) {
        try {
            if (file == null) {
                return null;
            }
            URI e = file.toURI();
            URL url = e.toURL();
            return url;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Tries the system opener when the setting (default true) allows it, and otherwise runs the
     * configured command on the raw path. An IOException from that command is printed rather than
     * thrown.
     */
    public static void openFile(String _file) {
        // homeDir only steers control flow: when it is null, a failure in the system-opener branch
        // ends the method instead of reaching the configured command.
        String homeDir = BackgroundTask.getHomeDir();

        try {
            Settings e1 = Settings.getInstance();

            if (e1.getBoolean(strings[6], true)) {
                try {
                    String e = _file;

                    // Inputs that start with either prefix (case ignored) are used as they are;
                    // any other path is turned into a file URL first.
                    if (!StringUtil2.startsWithIgnoreCase(_file, strings[9])
                            && !StringUtil2.startsWithIgnoreCase(_file, strings[20])) {
                        String url_string = toUrl(new File(_file)).toExternalForm();
                        // substring(6) drops the first six characters of the URL form, so
                        // file:/tmp/a leaves tmp/a after the new prefix.
                        e = strings[10] + url_string.substring(6);
                    }

                    try {
                        if (Settings.getInstance().getMode() == 3) {
                            FileOpener.open(e);
                            if (homeDir == null) {
                                return;
                            }
                        }

                        // Only mode 1 runs the prefix command; every other mode, 3 included, has
                        // returned by this point.
                        if (Settings.getInstance().getMode() != 1) {
                            return;
                        }

                        String ex = strings[29] + e;
                        rootLog.debug(strings[22] + ex);
                        Runtime.getRuntime().exec(commandArray(strings[29], e));
                        return;
                    } catch (Exception ex) {
                        throw ex;
                    }
                } catch (Exception ex) {
                    if (homeDir == null) {
                        return;
                    }
                }
            }

            // Reached when the setting is false, or when the system branch failed and homeDir is
            // set; the path is passed as given, not as a URL.
            String[] cmd = new String[]{Settings.getInstance().getString(strings[19]), _file};
            rootLog.debug(strings[22] + cmd[0]);
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Unlike openFile, every failure is printed and rethrown. The default-true setting picks
     * between the system opener and a configured command that is given the canonical path.
     */
    public static void openFileUrl(URL url) throws Exception {
        String homeDir = BackgroundTask.getHomeDir();
        Settings e = Settings.getInstance();

        if (e.getBoolean(strings[8], true)) {
            try {
                // toURI throws for URLs that are not valid URIs, and File rejects URIs that are
                // not file URIs; both land in the outer catch.
                String url_string = toUrl(new File(url.toURI())).toExternalForm();
                // This is the same six-character cut as in openFile, with a different prefix.
                String url_string2 = strings[1] + url_string.substring(6);

                try {
                    if (Settings.getInstance().getMode() == 3) {
                        FileOpener.open(url_string2);
                        if (homeDir == null) {
                            return;
                        }
                    }

                    // Only mode 1 runs the command; mode 3 has already called FileOpener, and any
                    // other mode does nothing.
                    if (Settings.getInstance().getMode() != 1) {
                        return;
                    }

                    String m_globalSettings = strings[32] + url_string2;
                    rootLog.debug(strings[11] + m_globalSettings);
                    Runtime.getRuntime().exec(commandArray(strings[32], url_string2));
                } catch (Exception innerEx) {
                    throw innerEx;
                }
            } catch (Exception openEx) {
                openEx.printStackTrace();
                throw openEx;
            }
        } else {
            try {
                // getCanonicalPath resolves . and .. against the file system and can throw
                // IOException.
                String cmdLine = new File(url.toURI()).getCanonicalPath();
                String cmd = Settings.getInstance().getString(strings[7]) + strings[18] + cmdLine + "";
                rootLog.debug(strings[21] + cmd);
                // The setting value plus a fixed suffix form the prefix. If that suffix does not
                // end in whitespace, commandArray joins the path onto its last token.
                Runtime.getRuntime().exec(commandArray(Settings.getInstance().getString(strings[7]) + strings[18], cmdLine));
            } catch (Exception commandEx) {
                commandEx.printStackTrace();
                throw commandEx;
            }
        }

    }

    /**
     * Splits prefix on whitespace and attaches arg. With ("open -a x=", "f") the result is [open,
     * -a, x=f], because the prefix ends in a non-space; with ("open ", "f") it is [open, f].
     */
    private static String[] commandArray(String prefix, String arg) {
        StringTokenizer st = new StringTokenizer(prefix);
        List<String> parts = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            parts.add(st.nextToken());
        }
        // An empty or all-whitespace prefix gives no tokens, and short-circuiting skips charAt, so
        // arg becomes the only element; an empty arg adds no element.
        if (!parts.isEmpty() && !Character.isWhitespace(prefix.charAt(prefix.length() - 1))) {
            int last = parts.size() - 1;
            parts.set(last, parts.get(last) + arg);
        } else if (arg.length() > 0) {
            parts.add(arg);
        }
        return parts.toArray(new String[0]);
    }

}
