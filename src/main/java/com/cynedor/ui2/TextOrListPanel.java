package com.cynedor.ui2;

import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TextOrListPanel extends OptionPanel implements ActionListener
{
    protected LocalizedCheckBox textField;
    private static final String[] labels6;
    
    public TextOrListPanel(final String text) {
        super();
        this.textField = new LocalizedCheckBox(text);
        this.initComponents();
    }
    
    private void initComponents() {
        this.fieldComponent = this.textField;
        this.gridRow = 0;
        this.addNoneRow();
        this.addListRow();
        this.fieldComponent.requestFocus();
    }
    
    @Override
    public String getSelectedText() {
        final Settings[] comz = AppContext.getSettingsArray();
        String s = TextOrListPanel.labels6[2];
        if (this.textField.isSelected()) {
            s = TextOrListPanel.labels6[1];
            if (comz == null) {
                return s;
            }
        }
        if (this.listButton.isSelected()) {
            return super.getSelectedText();
        }
        return s;
    }
    
    @Override
    public String getSelectedValue() {
        final Settings[] comz = AppContext.getSettingsArray();
        String s = TextOrListPanel.labels6[0];
        if (this.textField.isSelected()) {
            s = TextOrListPanel.labels6[3];
            if (comz == null) {
                return s;
            }
        }
        if (this.listButton.isSelected()) {
            return super.getSelectedValue();
        }
        return s;
    }
    
    @Override
    public void requestFocus() {
        final Settings[] comz = AppContext.getSettingsArray();
        super.requestFocus();
        if (this.noneButton.isSelected()) {
            this.fieldComponent.requestFocus();
            if (comz == null) {
                return;
            }
        }
        if (this.listButton.isSelected()) {
            this.itemCombo.requestFocus();
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        final Settings[] comz = AppContext.getSettingsArray();
        final Component source = (Component)e.getSource();
        if (source == this.noneButton) {
            this.itemCombo.setEnabled(false);
            this.fieldComponent.setEnabled(true);
            this.fieldComponent.requestFocus();
            if (comz == null) {
                return;
            }
        }
        if (source == this.listButton) {
            this.fieldComponent.setEnabled(false);
            this.itemCombo.setEnabled(true);
            this.itemCombo.requestFocus();
        }
    }
    
    // the strings are stored encrypted in two segments of length-prefixed chunks
    private static String[] decodeStrings() {
        final String[] result = new String[4];
        final int count = decodeSegment(result, 0, "", '\u0005', 23);
        decodeSegment(result, count, "", '\u0002', 3);
        return result;
    }
    
    private static int decodeSegment(final String[] result, int count, final String data, final char firstLength, final int key) {
        final int dataLength = data.length();
        char chunkLength = firstLength;
        int offset = -1;
        while (true) {
            ++offset;
            result[count++] = decodeChunk(data.substring(offset, offset + chunkLength), key);
            if ((offset += chunkLength) >= dataLength) {
                return count;
            }
            chunkLength = data.charAt(offset);
        }
    }
    
    private static String decodeChunk(final String chunk, final int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = 5;
                    break;
                }
                case 1: {
                    mask = 89;
                    break;
                }
                case 2: {
                    mask = 102;
                    break;
                }
                case 3: {
                    mask = 116;
                    break;
                }
                case 4: {
                    mask = 45;
                    break;
                }
                case 5: {
                    mask = 108;
                    break;
                }
                default: {
                    mask = 17;
                    break;
                }
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    
    static {
        labels6 = decodeStrings();
    }
}
