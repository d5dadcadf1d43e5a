package com.cynedor.util;

import com.cynedor.ui.TextArea;

import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class ErrorDialog extends com.cynedor.ui.ButtonDialog implements ActionListener {

    private static final String[] strings;
    protected static String appName;
    protected static String machineInfo;
    protected static String platformInfo;
    protected static String runtimeInfo;
    protected static String reportText;
    protected String stackTrace;
    protected static String extraInfo;
    protected TextArea traceArea;
    protected Throwable error;

    public ErrorDialog(com.cynedor.ui.MainWindow parent, Throwable error) {
        super(parent, Settings.getInstance().getString(strings[10]), true);
        this.error = error;
        initComponents2();
    }

    public ErrorDialog(com.cynedor.ui.BaseDialog parent, Throwable error) {
        super(parent, Settings.getInstance().getString(strings[7]), true);
        this.error = error;
        initComponents2();
    }

    private void initComponents2() {

        com.cynedor.ui.LocalizedLabel messageLabel = new com.cynedor.ui.LocalizedLabel(strings[31]);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        getContentPane().add(messageLabel, strings[11]);
        machineInfo = resources.getMachineInfo();
        platformInfo = resources.getString(strings[25], strings[24]) + strings[29] + resources.getString(strings[0]) + "";
        runtimeInfo = resources.getString(strings[4]) + "" + resources.getString(strings[2]) + "" + resources.getString(strings[27]);
        reportText = appName + strings[15] + machineInfo + strings[16] + platformInfo + strings[13] + runtimeInfo + strings[32];
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        reportText += strings[18] + MessageFormat.format(strings[23], new Long(total)) + strings[26] +
                MessageFormat.format(strings[19], new Long(total - free)) + strings[14] +
                MessageFormat.format(strings[19], new Long(free)) + strings[5];
        if (!StringUtil.isBlank(extraInfo)) {
            reportText += strings[22] + extraInfo + strings[5];
        }
        traceArea = new TextArea(10, 40);
        traceArea.setBorder(BorderFactory.createLoweredBevelBorder());
        traceArea.setEditable(false);
        traceArea.setBackground(messageLabel.getBackground());
        ByteArrayOutputStream bass = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(bass, true);
        error.printStackTrace(writer);
        stackTrace = bass.toString();
        traceArea.setText(reportText + stackTrace);
        JScrollPane scroller = new JScrollPane(traceArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        getContentPane().add(scroller, strings[12]);
        setSizeCentered(500, 500);
        okButton.setText(Settings.getInstance().getString(strings[17]));
        okButton.setActionCommand(strings[28]);
        okButton.addActionListener(this);
        helpButton.setActionCommand(strings[3]);
        helpButton.addActionListener(this);
        cancelButton.setActionCommand(strings[20]);
        cancelButton.addActionListener(this);
    }


    public static void setAppName(String appName) {
        ErrorDialog.appName = appName;
    }

    public static void showError(String message, Throwable error) {
        AppLog.rootLog.debug(message, error);
        ErrorDialog ed = new ErrorDialog((com.cynedor.ui.MainWindow) null, error);
        ed.stackTrace = resources.getString(message, message) + strings[30] + ed.stackTrace;
        ed.traceArea.setText(reportText + ed.stackTrace);
        ed.traceArea.setCaretPosition(0);
        ed.setVisible(true);
    }

    public static void showErrorIn(com.cynedor.ui.BaseDialog dialog, String process, Throwable error) {
        AppLog.rootLog.debug(process, error);
        ErrorDialog ed = new ErrorDialog(dialog, error);
        ed.stackTrace = resources.getString(process, process) + strings[1] + ed.stackTrace;
        ed.traceArea.setText(reportText + ed.stackTrace);
        ed.traceArea.setCaretPosition(0);
        ed.setVisible(true);
    }



    @Override
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        if (command.equals(strings[21])) {
            getToolkit().getSystemClipboard().setContents(new StringSelection(reportText + stackTrace), null);
        }
        if (command.equals(strings[9])) {
            dispose();
        }
        if (command.equals(strings[8])) {
            com.cynedor.help.HelpManager.launchViewTopic(this, strings[6]);
        }
    }


    public static void setExtraInfo(String info) {
        ErrorDialog.extraInfo = info;
    }


    // Decodes the string table.
    static {
        String[] decoded = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        outer:
        while (true) {
            int key = 34;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                boolean checkEnd = chars.length > 1;
                while (true) {
                    if (checkEnd) {
                        if (chars.length <= index) {
                            String value = new String(chars).intern();
                            decoded[count++] = value;
                            if (phase == 0) {
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                } else {
                                    strings = decoded;
                                    reportText = "";
                                    break outer;
                                }
                            } else {
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0011';
                                position = -1;
                            }
                            key = 72;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            phase = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 22;
                            break;

                        case 1:
                            mask = 38;
                            break;

                        case 2:
                            mask = 44;
                            break;

                        case 3:
                            mask = 85;
                            break;

                        case 4:
                            mask = 56;
                            break;

                        case 5:
                            mask = 32;
                            break;

                        default:
                            mask = 55;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                    checkEnd = true;
                }
            }
        }
    }

}
