package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

class CacheStatusPanel extends BasePanel implements ActionListener {

    private LocalizedLabel countLabel;
    private LocalizedLabel sizeLabel;
    private ActionButton clearButton;
    private static final String[] labels;
	static {
		// Decodes the label table from two blocks of length-prefixed, XOR-masked parts
		String[] local = new String[12];
		int scramble_index = 0;
        String scrambled_labels = "";
        int scramble_length = scrambled_labels.length();
        char part_length = '\f';
        int scramble_key = 4;
        boolean last_block = false;
        int i = -1;
        while (true) {
            i++;
            char scramble[] = scrambled_labels.substring(i, i + part_length).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 75;
                    break;
                case 5:
                    mask = 19;
                    break;
                default:
                    mask = 28;
                    break;
                }
                scramble[j] = (char) (scramble[j] ^ (scramble_key ^ mask));
                j++;
            } while (j < scramble.length);
            local[scramble_index++] = new String(scramble).intern();
            i += part_length;
            if (i < scramble_length) {
                part_length = scrambled_labels.charAt(i);
                continue;
            }
            if (last_block) {
                break;
            }
            scrambled_labels = "";
            scramble_length = scrambled_labels.length();
            part_length = '\u0006';
            i = -1;
            scramble_key = 6;
            last_block = true;
        }
    labels= local;
    }
	
	final SettingsFrame owner;
    /**
     * Create the form.
     */

    public CacheStatusPanel(SettingsFrame frame) {
        super(
        		Settings.getInstance().getString(labels[5]),
        		Settings.getInstance().getString(labels[7])
        );
        owner=frame;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(layout);
        int y = 0;

        LocalizedLabel l = new LocalizedLabel(labels[4]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 0, 10);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(l, constraints);
        panel.add(l);

        this.countLabel = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 50, 0, 10);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(this.countLabel, constraints);
        panel.add(this.countLabel);
        y++;


        l = new LocalizedLabel(labels[8]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(5, 0, 0, 10);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(l, constraints);
        panel.add(l);

        this.sizeLabel = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(5, 50, 0, 10);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(this.sizeLabel, constraints);
        panel.add(this.sizeLabel);
        y++;

        this.clearButton = new ActionButton(Settings.getInstance().getString(labels[0]));
        this.clearButton.addActionListener(this);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(20, 0, 0, 0);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(this.clearButton, constraints);
        panel.add(this.clearButton);

        add(labels[10], panel);

		getSettings().put(labels[1], ""); 
    }

    @Override
    public void refresh() {
        this.countLabel.setText(Controller.countShown(owner.controller2) + "");
        this.sizeLabel.setText(AppContext.getDatabase().getRecordCount() +"");
    }

	@Override
	public String getTitle() {
        switch (AppContext.getMode()) {
        case 1:
            return labels[3];
        case 2:
            return labels[2];
        case 3:
            return labels[11];
        default:
            return labels[6];
        }
	}

	@Override
	public boolean apply(boolean forward) {
		Settings.getInstance().setDimension(labels[9], 
				owner.getSize());
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
        Component component = (Component)evt.getSource();
        if (component ==clearButton) {
            AppLog.openLogDirectory();
        }
		
	}
}
