/*
 * Shows a form dialog with two added buttons and no action handling of its own. The constructor
 * arguments and button texts come by index from a label table built once in the static
 * initializer. layoutComponents runs after the superclass constructor, adds both buttons, then
 * packs and recentres the window so it fits them.
 */
package com.cynedor.lookup;

import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.FormDialog;

public class InfoDialog extends FormDialog {

    private final static String _label[];

    static {
        // the labels are decoded from two XOR-masked blocks of length-prefixed parts
        String[] labels = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 10;
        int position = -1;
        int seed = 113;
        boolean lastBlock = false;
        while (true) {
            position++;
            // Each part starts one past the character that gave its length, since position is
            // raised first.
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 11;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            labels[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Second block: new first length and seed; lastBlock stops the loop once its parts are
            // read.
            data = "";
            dataLength = data.length();
            partLength = 15;
            position = -1;
            seed = 110;
            lastBlock = true;
        }
        _label = labels;
    }

    public InfoDialog(BaseDialog parent) {
        super(parent, _label[4], _label[2], _label[0], true);
        layoutComponents();
    }

    private void layoutComponents() {
        // Buttons are added before pack so the window size includes them.
        addButton(_label[3]);
        addButton(_label[1]);
        pack();
        recenter();
    }
}
