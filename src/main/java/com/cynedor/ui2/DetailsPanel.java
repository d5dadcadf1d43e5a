package com.cynedor.ui2;

import com.cynedor.util.Settings;
import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class DetailsPanel extends BasePanel {
    private static final String[] STRINGS;
    private LocalizedLabel nameValue;
    private LocalizedLabel pathValue;
    private LocalizedLabel statusValue;
    private LocalizedLabel fileValue;
    private LocalizedLabel sizeValue;
    final ToolsDialog owner;

    public DetailsPanel(ToolsDialog owner) {
        super(Settings.getInstance().getString(STRINGS[5]), Settings.getInstance().getString(STRINGS[7]));
        this.owner = owner;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        int y = 0;
        JPanel fixedPanel = new JPanel(layout);
        fixedPanel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
        int x = 0;
        LocalizedLabel l = new LocalizedLabel(STRINGS[8]);
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = 3;
        gbc.insets = new Insets(0, 0, 3, 20);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        layout.setConstraints(l, gbc);
        fixedPanel.add(l);
        x++;
        this.nameValue = new LocalizedLabel();
        this.nameValue.setFont(FontUtil.adjustFont(this.nameValue.getFont()));
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 0, 3, 0);
        gbc.weightx = 0.1;
        gbc.weighty = 0.0;
        layout.setConstraints(this.nameValue, gbc);
        fixedPanel.add(this.nameValue);
        y++;
        x = 0;
        l = new LocalizedLabel(STRINGS[14]);
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = 3;
        gbc.insets = new Insets(0, 0, 3, 20);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        layout.setConstraints(l, gbc);
        fixedPanel.add(l);
        x++;
        this.pathValue = new LocalizedLabel();
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 0, 3, 0);
        gbc.weightx = 0.1;
        gbc.weighty = 0.0;
        layout.setConstraints(this.pathValue, gbc);
        fixedPanel.add(this.pathValue);
        y++;
        x = 0;
        l = new LocalizedLabel(STRINGS[20]);
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = 3;
        gbc.insets = new Insets(0, 0, 3, 20);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        layout.setConstraints(l, gbc);
        fixedPanel.add(l);
        x++;
        this.statusValue = new LocalizedLabel();
        this.statusValue.setFont(FontUtil.adjustFont(this.statusValue.getFont()));
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 0, 3, 0);
        gbc.weightx = 0.1;
        gbc.weighty = 0.0;
        layout.setConstraints(this.statusValue, gbc);
        fixedPanel.add(this.statusValue);
        y++;
        x = 0;
        l = new LocalizedLabel(STRINGS[12]);
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = 3;
        gbc.insets = new Insets(0, 0, 3, 20);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        layout.setConstraints(l, gbc);
        fixedPanel.add(l);
        x++;
        this.fileValue = new LocalizedLabel();
        this.fileValue.setFont(FontUtil.adjustFont(this.statusValue.getFont()));
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 0, 3, 0);
        gbc.weightx = 0.1;
        gbc.weighty = 0.0;
        layout.setConstraints(this.fileValue, gbc);
        fixedPanel.add(this.fileValue);
        y++;
        x = 0;
        l = new LocalizedLabel(STRINGS[19]);
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = 3;
        gbc.insets = new Insets(0, 0, 3, 20);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        layout.setConstraints(l, gbc);
        fixedPanel.add(l);
        x++;
        this.sizeValue = new LocalizedLabel();
        this.sizeValue.setFont(FontUtil.adjustFont(this.statusValue.getFont()));
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.fill = 2;
        gbc.insets = new Insets(0, 0, 3, 0);
        gbc.weightx = 0.1;
        gbc.weighty = 0.0;
        layout.setConstraints(this.sizeValue, gbc);
        fixedPanel.add(this.sizeValue);
        y++;
        x = 0;
        l = new LocalizedLabel();
        gbc.anchor = 18;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = 3;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 0.0;
        gbc.weighty = 0.1;
        layout.setConstraints(l, gbc);
        fixedPanel.add(l);
        this.add(fixedPanel, STRINGS[15]);
        this.nameValue.addHierarchyBoundsListener(new TitleUpdateListener(this, owner));
        this.complete = true;
        getSettings().put(STRINGS[16], STRINGS[4]);
    }

    @Override
    public void refresh() {
        this.nameValue.setText(FontUtil.fitText(this.nameValue, (String) this.getSettings().get(STRINGS[9])));
        this.pathValue.setText(FontUtil.fitText(this.pathValue, Settings.getInstance().getString(STRINGS[18] + this.getSettings().get(STRINGS[0]))));
        this.statusValue.setText(((Boolean) this.getSettings().get(STRINGS[13])).equals(true) ? STRINGS[6] : STRINGS[10]);
        this.fileValue.setText(((Boolean) this.getSettings().get(STRINGS[11])).equals(true) ? STRINGS[17] : STRINGS[1]);
        this.sizeValue.setText(((Boolean) this.getSettings().get(STRINGS[2])).equals(true) ? STRINGS[17] : STRINGS[1]);
    }

    @Override
    public String getTitle() {
        return STRINGS[3];
    }

    @Override
    public boolean isReady() {
        return true;
    }

    static LocalizedLabel getNameValue(DetailsPanel panel) {
        return panel.nameValue;
    }

    // Decodes the packed string table.
    static {
        String[] strings = new String[21];
        int count = 0;
        String packed = "";
        int length = "".length();
        char size = '\u0004';
        int pos = -1;
        int seed = 52;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + size).toCharArray();
            int n = 0;
            do {
                int key;
                switch (n % 7) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 21;
                        break;
                    case 4:
                        key = 32;
                        break;
                    case 5:
                        key = 42;
                        break;
                    default:
                        key = 18;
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
            size = '\u000f';
            pos = -1;
            seed = 92;
            lastBlock = true;
        }
        STRINGS = strings;
    }
}
