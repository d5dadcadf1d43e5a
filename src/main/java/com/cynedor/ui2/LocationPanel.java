package com.cynedor.ui2;

import com.cynedor.util.Settings;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JPanel;

class LocationPanel extends BasePanel {
    private static final String[] STRINGS;
    private LocalizedLabel infoValue;
    final DatabaseWizard owner;

    public LocationPanel(DatabaseWizard owner) {
        super(Settings.getInstance().getString(STRINGS[4]), Settings.getInstance().getString(STRINGS[0]));
        this.owner = owner;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        int y = 0;
        JPanel panel = new JPanel(layout);
        int x = 0;
        this.infoValue = new LocalizedLabel();
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.fill = 0;
        gbc.insets = new Insets(0, 0, 0, 10);
        gbc.weightx = 0.1;
        gbc.weighty = 0.0;
        layout.setConstraints(this.infoValue, gbc);
        panel.add(this.infoValue);
        this.add(STRINGS[1], panel);
    }

    @Override
    public void refresh() {
        ReaderDatabase r = AppContext.getDatabase();
        Object[] args = new Object[]{r.getName(), r.getPath(), new Integer(0)};
        if (this.owner.isNewDatabase()) {
            args[2] = new Integer(2);
        }
        this.infoValue.setText(Settings.getInstance().formatMessage(STRINGS[3], args));
    }

    @Override
    public String getTitle() {
        return STRINGS[6];
    }

    @Override
    public boolean apply(boolean forward) {
        Settings.getInstance().setString(STRINGS[5], new File(this.owner.outputPath).getParent());
        Settings.getInstance().setDimension(STRINGS[2], this.owner.getSize());
        return true;
    }

    // Decodes the packed string table.
    static {
        String[] strings = new String[7];
        int count = 0;
        String packed = "";
        int length = "".length();
        char size = '\u000e';
        int pos = -1;
        int seed = 7;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + size).toCharArray();
            int n = 0;
            do {
                int key;
                switch (n % 7) {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 64;
                        break;
                    case 3:
                        key = 84;
                        break;
                    case 4:
                        key = 13;
                        break;
                    case 5:
                        key = 111;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ key));
                n++;
            } while (n < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += size) < length) {
                size = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            length = "".length();
            size = '\u000e';
            pos = -1;
            seed = 85;
            lastBlock = true;
        }
        STRINGS = strings;
    }
}
