package com.cynedor.ui2;

import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class ComboOptionsPage extends BasePanel implements ItemListener {
    private ValidatedComboBox firstChooser;
    private ValidatedComboBox secondChooser;
    private ValidatedComboBox thirdChooser;
    private LocalizedLabel statuslabel;
    final OptionsDialog owner;
    private static final String[] strings = decode();

    //the string table is kept as two masked blocks of length-prefixed entries.
    private static String[] decode() {
        String[] table = new String[25];
        int count = unpack("", '\u0006', 21, table, 0);
        unpack("", '\u000b', 53, table, count);
        return table;
    }

    private static int unpack(String block, int length, int key, String[] table, int count) {
        int pos = 0;
        while (true) {
            char[] chars = block.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
            }
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return count;
            }
            length = block.charAt(pos++);
        }
    }

    private static int mask(int n) {
        switch (n % 7) {
            case 0:
                return 35;
            case 1:
                return 70;
            case 2:
                return 34;
            case 3:
                return 31;
            case 4:
                return 112;
            case 5:
                return 77;
            default:
                return 68;
        }
    }

    public ComboOptionsPage(OptionsDialog dialog) {
        super(Settings.getInstance().getString(strings[13]), Settings.getInstance().getString(strings[10]));
        this.owner=dialog;
        GridBagLayout mainlayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel grid = new JPanel(mainlayout);
        int row = 0, col = 0;

        //add combo labels on left side of panel.
        LocalizedLabel firstlabel = new LocalizedLabel(strings[9]);
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill=GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets=new Insets(0, 10, 0, 10);
        c.weightx=0;
        c.weighty=0;
        mainlayout.setConstraints(firstlabel, c);
        grid.add(firstlabel);

        //add first combo right of label.
        col++;
        firstChooser = new ValidatedComboBox(Settings.getInstance().getStringArray(strings[6]));
        firstChooser.addItemListener(this);
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill=GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets=new Insets(0, 10, 0, 10);
        c.weightx=0;
        c.weighty=0;
        mainlayout.setConstraints(firstChooser, c);
        grid.add(firstChooser);

        //add spacer between everything at label side of panel and combos at right.
        col++;
        LocalizedLabel spacer=new LocalizedLabel();
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = GridBagConstraints.REMAINDER; //end screen here.
        c.gridheight = 1;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.weightx=.1;
        c.weighty=0;
        c.insets=new Insets(0, 0, 0, 0); //stretch last column to fill space from combos.
        mainlayout.setConstraints(spacer,c);
        grid.add(spacer);

        //add new row.
        row++;
        col = 0;

        //add second label on left.
        LocalizedLabel secondlabel = new LocalizedLabel(strings[19]);
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill=GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets=new Insets(20, 10, 0, 10);
        c.weightx=0;
        c.weighty=0;
        mainlayout.setConstraints(secondlabel, c);
        grid.add(secondlabel);

        //add group combo nxt to panellabel.
        col++;
        secondChooser = new ValidatedComboBox(Settings.getInstance().getStringArray(strings[8]));
        secondChooser.addItemListener(this);
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets=new Insets(20, 10, 0, 10);
        c.weightx=0;
        c.weighty=0;
        mainlayout.setConstraints(secondChooser, c);
        grid.add(secondChooser);

        //add new row.
        row++;
        col = 0;

        //add third label on left.
        LocalizedLabel thirdlabel = new LocalizedLabel(strings[22]);
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill=GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets=new Insets(20, 10, 0, 10);
        c.weightx=0;
        c.weighty=0;
        mainlayout.setConstraints(thirdlabel, c);
        grid.add(thirdlabel);

        //add third group combo nxt to label.
        col++;
        thirdChooser = new ValidatedComboBox(Settings.getInstance().getStringArray(strings[7]));
        thirdChooser.addItemListener(this);
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets=new Insets(20, 10, 0, 10);
        c.weightx=0;
        c.weighty=0;
        mainlayout.setConstraints(thirdChooser, c);
        grid.add(thirdChooser);

        //add status label nxt to groupcombo.
        col++;
        statuslabel = new LocalizedLabel();
        c.anchor=GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill=GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets=new Insets(20, 0, 0, 10);
        c.weightx=0;
        c.weighty=0;
        mainlayout.setConstraints(statuslabel, c);
        grid.add(statuslabel);

        this.add(grid,strings[0]) ;
        statuslabel.setText(strings[18]);

        firstChooser.setSelectedIndex(Settings.getInstance().getInt(strings[6],0));
        secondChooser.setSelectedIndex(Settings.getInstance().getInt(strings[8],0));
        thirdChooser.setSelectedIndex(Settings.getInstance().getInt(strings[7],0));
        ready=true;
    }
    @Override
    public void refresh() {
        OptionsDialog.getControls(owner).update();
    }

    @Override
    public boolean apply(boolean onOK) {
        if(!onOK) return true;


        getSettings().put(strings[3],new Integer(firstChooser.getSelectedIndex()));
        getSettings().put(strings[17],firstChooser.getSelectedItem());
        getSettings().put(strings[12],new Integer(secondChooser.getSelectedIndex()));
        getSettings().put(strings[1],secondChooser.getSelectedItem());
        getSettings().put(strings[4],new Integer(thirdChooser.getSelectedIndex()));
        getSettings().put(strings[21],thirdChooser.getSelectedItem());
        getSettings().put(strings[16],strings[24]);
        return true;
    }

    @Override
    public String getTitle() {
        switch(AppContext.getMode()) {
            case 1:
                return strings[15];
            case 2:
                return strings[11];
            case 3:
                return strings[23];
            default:
                return strings[2];
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
         Component combo=(Component)evt.getSource();
         if(combo==secondChooser) {
             String status=null;
             switch(secondChooser.getSelectedIndex()) {
                case 0: status=strings[5];
                    break;
                case 1: status=strings[14];
                    break;
                case 2: status=strings[20];
                    break;
             }
             if(!StringUtil.isBlank(status)) {
                 statuslabel.setText(status);
             }
         }
    }
}
