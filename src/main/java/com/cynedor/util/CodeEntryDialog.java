package com.cynedor.util;

import com.cynedor.ui.ContextTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CodeEntryDialog extends com.cynedor.ui.ButtonDialog implements ActionListener {

    private static final String[] labels4;
    private static Settings messages;
    private JPanel panel2;
    private String command;
    protected ContextTextField resultField;
    protected ContextTextField inputField;

    public CodeEntryDialog(com.cynedor.ui.MainWindow parent) {
        super(parent, messages.getString(labels4[3]), true);
        this.buildLayout();
    }

    public CodeEntryDialog(com.cynedor.ui.BaseDialog parent) {
        super(parent, messages.getString(labels4[9]), true);
        this.buildLayout();
    }

    private void buildLayout() {
        this.setSizeCentered(475, 200);
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.panel2 = new JPanel(layout);
        com.cynedor.ui.LocalizedLabel label = new com.cynedor.ui.LocalizedLabel(labels4[5]);
        label.setVerticalAlignment(SwingConstants.TOP);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0D;
        constraints.insets = new Insets(0, 10, 10, 10);
        layout.setConstraints(label, constraints);
        this.panel2.add(label, constraints);
        label = new com.cynedor.ui.LocalizedLabel(labels4[13]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0D;
        constraints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(label, constraints);
        this.panel2.add(label, constraints);
        this.resultField = new ContextTextField();
        this.resultField.setEditable(false);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0D;
        constraints.gridheight = 1;
        constraints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(this.resultField, constraints);
        this.panel2.add(this.resultField);
        label = new com.cynedor.ui.LocalizedLabel(labels4[7]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0D;
        constraints.insets = new Insets(5, 10, 10, 10);
        layout.setConstraints(label, constraints);
        this.panel2.add(label, constraints);
        this.inputField = new ContextTextField();
        this.inputField.setInputMode(1);
        this.inputField.setMaxLength(8);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0D;
        constraints.gridheight = 1;
        constraints.insets = new Insets(5, 10, 10, 10);
        layout.setConstraints(this.inputField, constraints);
        this.panel2.add(this.inputField);
        this.getContentPane().add(this.panel2, labels4[1]);
        this.okButton.setActionCommand(labels4[0]);
        this.okButton.addActionListener(this);
        this.helpButton.setActionCommand(labels4[6]);
        this.helpButton.addActionListener(this);
        this.cancelButton.setActionCommand(labels4[16]);
        this.cancelButton.addActionListener(this);
    }
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            new FirstFieldFocusTask(this).start();
        }
        this.pack();
        super.setVisible(visible);
    }

    public String getInputText() {
        return this.inputField.getText();
    }

    public void setResultText(String s) {
        this.resultField.setText(s);
    }

    public boolean validateInput() {
        String s = this.inputField.getText();
        if (StringUtil.isBlank(s)) {
            com.cynedor.ui.Dialogs.reportError(null, null, resources.getString(labels4[8]), resources.getString(labels4[11]));
            return false;
        }
        try {
            Long.parseLong(s);
        } catch (NumberFormatException nfe) {
            com.cynedor.ui.Dialogs.reportError(null, null, resources.getString(labels4[10]), resources.getString(labels4[12]));
            return false;
        }
        if (s.length() < 3 || s.length() > 8) {
            com.cynedor.ui.Dialogs.reportError(null, null, resources.getString(labels4[10]), resources.getString(labels4[12]));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isHidden() {
        return !StringUtil.isBlank(this.command) ? this.command.equals(labels4[0]) : false;
    }
    @Override
    public boolean isShown() {
        return !StringUtil.isBlank(this.command) ? this.command.equals(labels4[6]) : true;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.command = evt.getActionCommand();
        if (command.equals(labels4[4])) {
            if (validateInput()) {
                dispose();
            } else {
                return;
            }
        }
        if (command.equals(labels4[2])) {
            dispose();
        }
        if (command.equals(labels4[14])) {
            com.cynedor.help.HelpManager.launchViewTopic(this, labels4[15]);
        }
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0002';
        int position = -1;
        outer:
        while (true) {
            int key = 31;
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
                                    labels4 = decoded;
                                    messages = Settings.getInstance();
                                    break outer;
                                }
                            } else {
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\t';
                                position = -1;
                            }
                            key = 59;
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
                            mask = 123;
                            break;

                        case 1:
                            mask = 110;
                            break;

                        case 2:
                            mask = 97;
                            break;

                        case 3:
                            mask = 60;
                            break;

                        case 4:
                            mask = 32;
                            break;

                        case 5:
                            mask = 56;
                            break;

                        default:
                            mask = 71;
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
