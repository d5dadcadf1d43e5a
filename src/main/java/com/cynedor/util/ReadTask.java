package com.cynedor.util;

/**
 * Synchronises the device on the serial port in the background and
 * reports the outcome on the progress bar.
 */
class ReadTask extends CancellableTask {
    final SerialTransferDialog editor;

    ReadTask(SerialTransferDialog editor) {
        this.editor = editor;
    }

    public Object computeResult() {
        return Boolean.valueOf(editor.syncDevice());
    }

    public void onFinished() {
        Object result = getValue();
        if (Boolean.TRUE.equals(result)) {
            editor.progressBar.setMessage("Device synchronised.");
        }
        else {
            editor.progressBar.setMessage("Synchronisation failed.");
        }
        editor.progressBar.stop();
        editor.setBusy(false);
    }
}
