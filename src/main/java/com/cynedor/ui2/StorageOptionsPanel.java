package com.cynedor.ui2;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class StorageOptionsPanel extends BasePanel {
    
	private LocalizedLabel sourceField;
    private LocalizedLabel targetField;
    private LocalizedLabel flagField;
    private LocalizedLabel toggleField;
    private LocalizedLabel valueField;    
	final DatabaseWizard settings;   

    public StorageOptionsPanel(DatabaseWizard settings) {
    	super(
    		Settings.getInstance().getString(labels[7]),
    		Settings.getInstance().getString(labels[11])
        );
        this.settings = settings;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
        int y = 0;

        LocalizedLabel sourceLabel = new LocalizedLabel(labels[4]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(sourceLabel, constraints);
        panel.add(sourceLabel);
        this.sourceField = new LocalizedLabel();
        this.sourceField.setFont(FontUtil.adjustFont(this.sourceField.getFont()));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = .1;
        constraints.weighty = 0;
        layout.setConstraints(this.sourceField, constraints);
        panel.add(this.sourceField);
        y++;
        
        LocalizedLabel targetLabel = new LocalizedLabel(labels[0]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(targetLabel, constraints);
        panel.add(targetLabel);
        this.targetField = new LocalizedLabel();
        this.targetField.setFont(FontUtil.adjustFont(this.targetField.getFont()));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = .1;
        constraints.weighty = 0;
        layout.setConstraints(this.targetField, constraints);
        panel.add(this.targetField);
        y++;
        
        LocalizedLabel flagLabel = new LocalizedLabel(labels[2]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(flagLabel, constraints);
        panel.add(flagLabel);
        this.flagField = new LocalizedLabel();
        this.flagField.setFont(FontUtil.adjustFont(this.flagField.getFont()));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = .1;
        constraints.weighty = 0;
        layout.setConstraints(this.flagField, constraints);
        panel.add(this.flagField);
        y++;

        LocalizedLabel toggleLabel = new LocalizedLabel(labels[8]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(toggleLabel, constraints);
        panel.add(toggleLabel);
        this.toggleField = new LocalizedLabel();
        this.toggleField.setFont(FontUtil.adjustFont(this.toggleField.getFont()));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = .1;
        constraints.weighty = 0;
        layout.setConstraints(this.toggleField, constraints);
        panel.add(this.toggleField);
        y++;

        LocalizedLabel valueLabel= new LocalizedLabel(labels[10]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0;
        constraints.weighty = 0;
        layout.setConstraints(valueLabel, constraints);
        panel.add(valueLabel);
        this.valueField = new LocalizedLabel();
        this.valueField.setFont(FontUtil.adjustFont(this.valueField.getFont()));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = 1;
        constraints.weighty = 0;
        layout.setConstraints(this.valueField, constraints);
        panel.add(this.valueField);
        y++;

        LocalizedLabel glue = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 0;
        constraints.weighty = 0.1;
        layout.setConstraints(glue, constraints);
        panel.add(glue);

        add(panel, labels[13]);        
        this.sourceField.addHierarchyBoundsListener(new SizeListener(this, settings));
        this.valueField.addHierarchyBoundsListener(new LayoutListener(this, settings));

        this.ready = true;
    }

	/** @return the label of the archive path */
	static LocalizedLabel getSourceField(StorageOptionsPanel panel) {
		return panel.sourceField;
	}

	/** @return the label of the target path */
	static LocalizedLabel getValueField(StorageOptionsPanel panel) {
		return panel.valueField;
	}

	@Override
	public void refresh() {
		Settings[] settingsList = AppContext.getSettingsArray();
         this.sourceField.setText(FontUtil.fitText(this.sourceField,
				 settings.selectedPath));
         Settings[] settingsCheck = settingsList;
		this.targetField.setText((settings.outputPath != null) ? labels[14] : labels[12]);
		this.flagField.setText(settings.primary ? labels[3] : labels[6]);
 		this.toggleField.setText(settings.secondary ? labels[3] : labels[6]);
		if ((settings.outputPath != null)) {
			this.valueField.setText(FontUtil.fitText(this.valueField,
					 settings.outputPath));
			if (settingsCheck != null) {
				  this.valueField.setText((String) null);
			       }
			}
		else {
			this.valueField.setText((String) null); 
		}
		getSettings().put(labels[9], labels[5]);
	}

	@Override
	public String getTitle() {
		return labels[1];
	}

	@Override
	public boolean canClose() {
		return true;
	}

	static LocalizedLabel getSourceFieldOf(StorageOptionsPanel panel) {
		return panel.sourceField;
	}

	static LocalizedLabel getValueFieldOf(StorageOptionsPanel panel) {
		return panel.valueField;
	}
	
	private static final String[] labels;
	static {
		// Decodes the label table from two blocks of length-prefixed, XOR-masked parts
		String[] local = new String[15];
		int scramble_index = 0;
        String scrambled_labels = "";
        int scramble_length = scrambled_labels.length();
        char part_length = '\r';
        int scramble_key = 25;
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
                    mask = 76;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 10;
                    break;
                case 5:
                    mask = 95;
                    break;
                default:
                    mask = 102;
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
            scramble_key = 116;
            last_block = true;
        }
    labels= local;
    }
}
