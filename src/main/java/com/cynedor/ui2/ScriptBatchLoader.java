package com.cynedor.ui2;

import java.util.Properties;

import org.python.util.PythonInterpreter;

import com.cynedor.http.HTTPConnection;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ProgressDialog;
import com.cynedor.ui.ProgressListener;
import com.cynedor.util.Settings;

/**
 * Fills records from a web page: the page is downloaded, a lookup script
 * (Jython) reads it, and the program's subclass takes the record found
 * from the script's variables. Each program window creates its own
 * subclass in createEditor; a PageLoadTask does the work off the event thread.
 */
public abstract class ScriptBatchLoader {
    /** The settings the loader's messages come from. */
    public static Settings messages = Settings.getInstance();

    /** The connection the page is read through. */
    HTTPConnection connection = new HTTPConnection();
    /** The text of the page last read. */
    String pageContent;
    /** The HTTP status of the last failed read, 0 when it succeeded. */
    int lastStatus;
    /** The progress dialog while a load runs. */
    ProgressDialog dialog;
    /** The lookup script and the site it reads, from the settings. */
    final ScriptIndex index = new ScriptIndex(messages);
    /** Whether the index was read and names a script (set by a LoadTask). */
    boolean succeeded;

    protected ScriptBatchLoader(ProgressListener listener) {
    }

    /**
     * @return false when the lookup cannot run as it is set up (the window then
     *         asks the user whether to go on)
     */
    public abstract boolean isReady();

    /** Called with the interpreter after the script ran over the page. */
    public abstract void onScriptDone(PythonInterpreter interpreter);

    /** @return the key of the record the script found, or -1 */
    public abstract long getResultId(PythonInterpreter interpreter);

    /**
     * Takes the record found into the selected record with the key (modes 2 and 3).
     * @param replace true to replace its values, false to fill only its empty ones
     */
    public abstract void applyResult(long resultId, PythonInterpreter interpreter, boolean replace);

    /** Called after the load, with the record that was found, to show it in the window. */
    public abstract void onBatchStart(AppContext context, long resultId);

    /**
     * Shows the progress dialog and loads the page in the background.
     * @param mode 1 to add a new record, 2 to update the selected one, 3 to fill its empty fields
     */
    public void startLoad(AppContext context, String url, int mode) {
        new LoadTask(this).run();
        if (!succeeded || url == null) {
            Dialogs.reportError(context, context.getStatusBar(), messages.getString("lookup.notSetUp",
                    "No lookup site or script is set up."), messages.getString("lookup.title", "Internet lookup"));
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setClosable(false);
        dialog.setProgress(0);
        new PageLoadTask(this, url, mode, context).start();
        dialog.setVisible(true);
    }

    /**
     * Makes the interpreter the script runs in, with the script folder on its
     * path and the page address and text as the variables "url" and "page".
     */
    PythonInterpreter createInterpreter(PythonInterpreter interpreter, String pythonPath, String url) {
        if (interpreter == null) {
            Properties props = new Properties();
            if (pythonPath != null) {
                props.setProperty("python.path", pythonPath);
            }
            PythonInterpreter.initialize(System.getProperties(), props, new String[0]);
            interpreter = new PythonInterpreter();
        }
        interpreter.set("url", url);
        interpreter.set("page", pageContent);
        return interpreter;
    }
}
