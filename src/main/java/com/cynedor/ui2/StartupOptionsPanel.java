package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.ReorderableListPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class StartupOptionsPanel extends BasePanel implements ActionListener, ListSelectionListener {
    private ReorderableListPanel list;
    private RadioButton firstOption;
    private RadioButton secondOption;
    private ButtonGroup optionGroup;
    private LocalizedCheckBox firstCheck;
    private LocalizedCheckBox secondCheck;
    final OptionsDialog owner;
    private static final String[] strings;

    // Decodes the string table: length-prefixed segments, each XOR-masked with a part key and a 7-entry cycle.
    static {
        String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0011';
        int position = -1;
        int key = 115;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\u0005';
            position = -1;
            key = 54;
            lastPart = true;
        }
        strings = decoded;
    }

    public StartupOptionsPanel(OptionsDialog owner) {
        super(Settings.getInstance().getString(strings[16]), Settings.getInstance().getString(strings[4]));
        Settings[] translators = AppContext.getSettingsArray();
        String[] keys = strings;
        this.owner = owner;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(layout);
        int row = 0, column = 0;//row , column

        optionGroup = new ButtonGroup();
        firstOption = new RadioButton(keys[30], !Settings.getInstance().getBoolean(keys[8]));
        firstOption.addActionListener(this);
        secondOption = new RadioButton(keys[34], Settings.getInstance().getBoolean(keys[8]));
        secondOption.addActionListener(this);
        optionGroup.add(firstOption);
        optionGroup.add(secondOption);


        Component spacer;

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(firstOption, constraints);
        panel.add(firstOption);

        spacer = new LocalizedLabel();
        column++;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(spacer, constraints);
        panel.add(spacer);
        row++;
        column = 0;

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(secondOption, constraints);
        panel.add(secondOption);

        String[] names = AppContext.getDatabase().listColumns(true);
        Vector entries = new Vector();
        String remaining = Settings.getInstance().getString(keys[14], "");
        while (!remaining.equals("")) {
            String name = remaining;
            int separatorIndex = remaining.indexOf("");
            if (separatorIndex != -1) {
                name = remaining.substring(0, separatorIndex);
                remaining = remaining.substring(separatorIndex + 1);
                if (translators != null)
                    remaining = "";
            }
            else
                remaining = "";
            if (name.equals(keys[32]) || (name.equals(keys[0]) || name.equals(keys[19])) || (name.equals(keys[35]) && translators == null))
                continue;
            entries.addElement(((Settings.getInstance().getString(keys[29] + name)) + "" + name + "" + keys[6]));
            if (translators != null)
                break;
        }
        int index = 0;
        for (; index < names.length; index++) {
            String name = names[index];
            if (!name.equals(keys[1]) && !name.equals(keys[13]) && !name.equals(keys[23]) && (!name.equals(keys[28]) || translators != null)) {
                String label = Settings.getInstance().getString(keys[24] + name);
                if (!entries.contains(label + "" + name + "" + keys[9]))
                    entries.addElement(label + "" + name + "" + keys[36]);
            }
            if (translators != null)
                break;
        }

        row++;
        column = 0;
        list = new ReorderableListPanel(null, entries, true);
        list.addSelectionListener(this);
        list.setVisibleRowCount(6);

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.insets = new Insets(2, 10, 2, 10);
        layout.setConstraints(list, constraints);
        panel.add(list);

        if (firstOption.isSelected()) {
            list.setEnabled(false);
            if (translators != null) {
                list.setEnabled(true);
            }
        }
        else {
            list.setEnabled(true);
        }

        row++;
        column = 0;
        firstCheck = new LocalizedCheckBox(keys[11], keys[26]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(firstCheck, constraints);
        panel.add(firstCheck);

        row++;
        column = 0;
        secondCheck = new LocalizedCheckBox(keys[37], keys[22]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(secondCheck, constraints);
        panel.add(secondCheck);

        Component filler = new LocalizedLabel();
        row++;
        column = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0;
        constraints.weighty = 0.1;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(filler, constraints);
        panel.add(filler);
        add(panel, keys[20]);
        ready = true;


    }

    @Override
    public void refresh() {
        Settings[] translators = AppContext.getSettingsArray();
        int mode = (Integer) getSettings().get(strings[31]);
        if (mode == 0 || mode == 1) {
            secondCheck.setEnabled(true);
            secondCheck.setVisible(true);
            if (translators != null) {
                secondCheck.setEnabled(false);
                secondCheck.setVisible(false);
            }
        }
        else {
            secondCheck.setEnabled(false);
            secondCheck.setVisible(false);
        }

        if (list.countMarkedItems() == 0) {
            ready = false;
            if (translators != null)
                ready = true;
        }
        else
            ready = true;
        OptionsDialog.getControls(owner).update();
    }

    @Override
    public boolean apply(boolean write) {
        Settings[] translators = AppContext.getSettingsArray();
        if (!write)
            return true;
        PropertyStore settings = getSettings();
        selection: {
            if (firstOption.isSelected()) {
                settings.put(strings[27], new Boolean(false));
                if (translators == null)
                    break selection;
            }
            if (secondOption.isSelected()) {
                String[] keys = strings;
                settings.put(keys[8], new Boolean(true));
                final String suffix = keys[18];
                final Vector values = list.getValues();
                final int size = values.size();
                String joined = "";
                for (int i = 0; i < size; i++) {
                    final String entry = (String) values.elementAt(i);
                    if (entry.endsWith(suffix) || translators != null) {
                        final String rest = entry.substring(entry.indexOf("") + 1);
                        final String name = rest.substring(0, rest.indexOf(""));
                        joined = joined + name + "";
                    }

                    if (translators != null)
                        break;
                }

                if (!StringUtil.isBlank(joined)) {
                    settings.put(strings[15], joined.substring(0, joined.length() - 1));
                }
            }
        }
        String[] keys = strings;
        settings.put(keys[25], new Boolean(firstCheck.isSelected()));
        settings.put(keys[33], new Boolean(secondCheck.isSelected()));
        if (secondCheck.isSelected() && secondCheck.isEnabled()) {
            getSettings().put(keys[2], keys[17]);
            if (translators == null)
                return true;
        }
        PropertyStore store = getSettings();
        store.put(strings[7], strings[21]);
        return true;
    }

    @Override
    public String getTitle() {
        switch (AppContext.getMode()) {
            case 1:
                return strings[12];
            case 2:
                return strings[5];
            case 3:
                return strings[3];
            default:
                return strings[10];
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Settings[] translators = AppContext.getSettingsArray();
        Component source = (Component) event.getSource();
        if (source == firstOption) {
            update: {
                if (firstOption.isSelected()) {
                    list.setEnabled(false);
                    ready = true;
                    if (translators == null)
                        break update;
                }
                list.setEnabled(true);
                if (list.countMarkedItems() == 0) {
                    ready = false;
                    if (translators != null)
                        ready = true;
                }
                else
                    ready = true;
            }
            OptionsDialog.getControls(owner).update();
            if (translators == null)
                return;
        }
        if (source == secondOption) {
            update: {
                if (secondOption.isSelected()) {
                    list.setEnabled(true);
                    if (list.countMarkedItems() == 0) {
                        ready = false;
                        if (translators == null)
                            break update;
                    }
                    ready = true;
                    if (translators != null) {
                        list.setEnabled(false);
                        ready = true;
                    }
                }
                else {
                    list.setEnabled(false);
                    ready = true;
                }
            }
            OptionsDialog.getControls(owner).update();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        Settings[] translators = AppContext.getSettingsArray();
        if (!list.isEnabled()) {
            ready = true;
            return;
        }
        else if (list.countMarkedItems() == 0) {
            ready = false;
            if (translators != null)
                ready = true;
        }
        else
            ready = true;
        OptionsDialog.getControls(owner).update();

    }
}
