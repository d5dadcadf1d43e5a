package com.cynedor.ui2;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JPanel;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.util.Settings;

public class ProxyOptionsPanel extends SettingsPage implements ItemListener {
    private LocalizedCheckBox enableCheckBox;
    private ContextTextField hostField;
    private ContextTextField portField;
    private ContextTextField usernameField;
    private ContextTextField timeoutField;

    public ProxyOptionsPanel() {
        super(strings[2], strings[17]);
        final JPanel options = new JPanel();
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        options.setLayout(layout);
        int row = 0;
        int col = 0;
        enableCheckBox = new LocalizedCheckBox(strings[9], strings[19]);
        enableCheckBox.addItemListener(this);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(enableCheckBox, constraints);
        options.add(enableCheckBox);
        row++;
        col = 1;
        final LocalizedLabel hostLabel = new LocalizedLabel(strings[3], 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 0, 5, 0);
        layout.setConstraints(hostLabel, constraints);
        options.add(hostLabel);
        col++;
        final LocalizedLabel portLabel = new LocalizedLabel(strings[20], 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 0, 5, 0);
        layout.setConstraints(portLabel, constraints);
        options.add(portLabel);
        row++;
        col = 0;
        final LocalizedLabel serverLabel = new LocalizedLabel(strings[6]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 50, 5, 0);
        layout.setConstraints(serverLabel, constraints);
        options.add(serverLabel);
        col++;
        hostField = new ContextTextField(settings.getString(strings[7]), 20);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 5, 5, 10);
        layout.setConstraints(hostField, constraints);
        options.add(hostField);
        col++;
        portField = new ContextTextField(settings.getString(strings[1]), 5);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(portField, constraints);
        options.add(portField);
        col++;
        final LocalizedLabel spacer1 = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.2;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(spacer1, constraints);
        options.add(spacer1);
        row++;
        col = 0;
        final LocalizedLabel userLabel = new LocalizedLabel(strings[23]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 50, 5, 0);
        layout.setConstraints(userLabel, constraints);
        options.add(userLabel);
        col++;
        usernameField = new ContextTextField(settings.getString(strings[16]), 20);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 5, 5, 10);
        layout.setConstraints(usernameField, constraints);
        options.add(usernameField);
        col++;
        timeoutField = new ContextTextField(settings.getString(strings[5]), 5);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(timeoutField, constraints);
        options.add(timeoutField);
        row++;
        col = 0;
        final LocalizedLabel spacer = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.1;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(spacer, constraints);
        options.add(spacer);
        add(options, strings[15]);
        if (!enableCheckBox.isSelected()) {
            hostField.setEnabled(false);
            portField.setEnabled(false);
            usernameField.setEnabled(false);
            timeoutField.setEnabled(false);
        }
    }

    @Override
    public String getHelpTopic() {
        return (strings[10]);
    }

    @Override
    public boolean save() {
        if (!validateInput()) return (false);
        Settings s = this.settings;
        s.setBoolean(strings[22], enableCheckBox.isSelected());
        s.setString(strings[8], hostField.getText());
        s.setString(strings[11], portField.getText());
        s.setString(strings[12], usernameField.getText());
        s.setString(strings[21], timeoutField.getText());
        if (enableCheckBox.isSelected()) {
            System.setProperty(strings[0], s.getString(strings[7]));
            System.setProperty(strings[14], s.getString(strings[1]));
            System.setProperty(strings[18], s.getString(strings[16]));
            System.setProperty(strings[13], s.getString(strings[5]));
        } else {
            Properties p = System.getProperties();
            p.remove(strings[24]);
            p.remove(strings[4]);
            p.remove(strings[16]);
            p.remove(strings[5]);
        }
        return (true);
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        Component c = (Component) event.getSource();
        if (c == enableCheckBox) {
            if (enableCheckBox.isSelected()) {
                hostField.setEnabled(true);
                portField.setEnabled(true);
                usernameField.setEnabled(true);
                timeoutField.setEnabled(true);
                hostField.requestFocus();
            } else {
                hostField.setEnabled(false);
                portField.setEnabled(false);
                usernameField.setEnabled(false);
                timeoutField.setEnabled(false);
            }
        }
    }

    private static final String[] strings;

    static {
        // Unpacks the length-prefixed, XOR-masked text table from two packed parts.
        final String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000e';
        int pos = -1;
        int key = 87;
        boolean lastPart = false;
        while (true) {
            pos++;
            final char[] array = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 74;
                        break;
                    }
                    case 1: {
                        mask = 37;
                        break;
                    }
                    case 2: {
                        mask = 23;
                        break;
                    }
                    case 3: {
                        mask = 110;
                        break;
                    }
                    case 4: {
                        mask = 70;
                        break;
                    }
                    case 5: {
                        mask = 71;
                        break;
                    }
                    default: {
                        mask = 76;
                        break;
                    }
                }
                array[index] = (char) (array[index] ^ (key ^ mask));
                index++;
            } while (index < array.length);
            decoded[count++] = new String(array).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0012';
            pos = -1;
            key = 15;
        }
        strings = decoded;
    }
}
