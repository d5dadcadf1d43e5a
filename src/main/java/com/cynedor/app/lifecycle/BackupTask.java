/*
 * Runs a database backup as a cancellable background task and reports its stages to an optional
 * progress listener. computeResult queries server status through ServerLookup, opens the reader
 * database, records the database file size and returns a Boolean. onFinished then reads that
 * Boolean to shut down the server and set its final status. Both methods toggle the controller's
 * running flag, and onFinished also marks the controller finished.
 */
package com.cynedor.app.lifecycle;

import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.lookup.ServerLookup;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.io.File;

class BackupTask extends CancellableTask {
    final BackupController controller;

    /**
     * Lookup and message keys used by computeResult and onFinished, filled once by the static
     * initializer below.
     */
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 18;
        int position = -1;
        int key = 19;
        boolean lastPart = false;
        // Each pass takes one chunk and XORs every character with key ^ mask, where mask cycles
        // through seven constants by position modulo 7. The character after a chunk gives the
        // length of the next chunk. When the first packed part is used up, the loop switches once
        // to a second part with its own starting length and key, then stops.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 15;
            position = -1;
            key = 33;
        }
        strings = decoded;
    }

    BackupTask(BackupController backupController) {
        controller = backupController;
    }

    @Override
    public Object computeResult() {
        // The payload may be null, and then no progress is reported; progress is only created when
        // a listener exists, so every later use of it sits behind the same null check.
        ProgressListener listener = (ProgressListener) getPayload();
        ResultEvent progress = null;
        boolean result = false;
        // Cleared at the start and set to true only after the reader reports ready, so a run that
        // fails early leaves the flag false.
        BackupController.setRunning(controller, false);
        if (listener != null) {
            progress = new ResultEvent(this);
            progress.setCode(10);
            progress.setIndex(100);
            progress.setMessage(Settings.getInstance().getString(strings[4]));
            listener.onProgress(progress);
        }
        String initialStatus = ServerLookup.query(strings[5], controller.app.settings, strings[3]);
        // A blank answer or any answer other than the expected table entry ends the task with
        // false before the database is touched.
        if (StringUtil.isBlank(initialStatus) || !initialStatus.equals(strings[9])) {
            return new Boolean(result);
        }
        if (listener != null) {
            progress.setCode(20);
            progress.setMessage(Settings.getInstance().getString(strings[2]));
            listener.onProgress(progress);
        }
        try {
            ReaderDatabase reader = controller.app.database.open(controller.app.databaseName, controller.app.dbPath);
            String status = ServerLookup.query(strings[11], controller.app.settings, strings[14]);
            // On an unexpected status the listener is failed and one more query is sent to the
            // server before returning false.
            if (StringUtil.isBlank(status) || !status.equals(strings[7])) {
                if (listener != null) {
                    progress.setMessage(Settings.getInstance().getString(strings[15]));
                    listener.fail(progress);
                }
                ServerLookup.query(strings[11], controller.app.settings, strings[19]);
                return new Boolean(result);
            }
            if (!reader.getReady()) {
                ServerLookup.query(strings[11], controller.app.settings, strings[17]);
                return new Boolean(result);
            }
            if (listener != null) {
                progress.setCode(30);
                progress.setMessage(Settings.getInstance().getString(strings[12]));
                listener.onProgress(progress);
            }
            BackupController.setRunning(controller, true);
            // Returns false here unless the reader reports suppressed; only the suppressed case
            // goes on to measure the file.
            if (!reader.getSuppressed()) {
                return new Boolean(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                progress.setMessage(Settings.getInstance().getString(strings[6]));
                listener.fail(progress);
            }
            ServerLookup.query(strings[11], controller.app.settings, strings[17]);
            return new Boolean(result);
        }
        // Reset before adding, so repeated runs do not add up sizes. File.length gives 0 for a
        // missing path.
        controller.app.fileSize = 0;
        File file = new File(controller.app.dbPath);
        controller.app.fileSize += file.length();
        if (listener != null) {
            // Progress codes rise in the order 10, 20, 30, 90 and 100, the last coming just before
            // success is returned.
            progress.setCode(90);
            progress.setMessage(Settings.getInstance().getString(strings[0]));
            listener.onProgress(progress);
        }
        ServerLookup.query(strings[11], controller.app.settings, strings[17]);
        ServerLookup.query(strings[11], controller.app.settings, strings[16]);
        if (listener != null) {
            progress.setCode(100);
            progress.setMessage(Settings.getInstance().getString(strings[13]));
            listener.onProgress(progress);
        }
        // Only this path returns true; every early return above yields false, and onFinished casts
        // the result to Boolean.
        return new Boolean(true);
    }

    @Override
    public void onFinished() {
        // Runs after computeResult and depends on it having returned a Boolean.
        BackupController.setRunning(controller, false);
        String startupMode = AppUtils.getMarker();
        boolean success = ((Boolean) getResult()).booleanValue();
        try {
            controller.app.server.shutdown();
            // On success the first status is set. When the startup marker is null the second
            // status is set as well and overrides it. A failed run gets only the second status.
            if (success) {
                controller.app.server.setStatus(strings[18]);
            }
            if (!success || startupMode == null) {
                controller.app.server.setStatus(strings[10]);
            }
        } catch (Exception e) {
            // Server errors are only logged, so setFinished and the settings update below still
            // run.
            AppLog.rootLog.debug(e, e);
        }
        BackupController.setFinished(controller, true);
        controller.getSettings().put(strings[8], strings[1]);
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
