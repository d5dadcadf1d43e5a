/*
 * Builds a form dialog whose added buttons each record an option number in selectedOption and then
 * close the dialog. A label table, filled once in the static initializer, supplies by index the
 * button texts, resource keys, constructor arguments and a help topic. layoutComponents adds
 * either three or five buttons depending on an integer resource setting. actionPerformed maps the
 * clicked component back to option 0 through 4, or sets confirmed for the inherited OK button.
 */
package com.cynedor.lookup;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.FormDialog;
import com.cynedor.ui.MainWindow;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ActionChoiceDialog extends FormDialog {
    // local members
    private ActionButton retryButton;
    private ActionButton skipButton;
    private ActionButton ignoreButton;
    private ActionButton replaceButton;
    private ActionButton cancelButton2;

    private final static String _label[];

    static {
        // the labels are decoded from two XOR-masked blocks of length-prefixed parts
        String[] labels = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first part; each later part takes its length from the character just after
        // the previous part.
        int partLength = 15;
        int position = -1;
        int seed = 70;
        boolean lastBlock = false;
        while (true) {
            // position starts at -1 and is raised first, so each part begins one past the length
            // character before it.
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                // Each character is XORed with seed XOR a mask that cycles through seven values by
                // index.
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
            // Switches to the second block with its own first length and seed; lastBlock makes the
            // loop stop after that block's parts.
            data = "";
            dataLength = data.length();
            partLength = 16;
            position = -1;
            seed = 49;
            lastBlock = true;
        }
        _label = labels;
    }

    /**
     * ignoreButton and replaceButton, and the subtitle text, are added only when the integer
     * resource under _label[2] is 1 (0 when unset); otherwise those two fields stay null and never
     * match a source.
     */
    private void layoutComponents() {
        retryButton = addButton(_label[7]);
        skipButton = addButton(_label[1]);
        if (resources.getInt(_label[2],0) == 1) {
        ignoreButton = addButton(_label[4]);
        replaceButton = addButton(_label[8]);
        subtitleLabel.setText(resources.getString(_label[10]));
        }
        cancelButton2 = addButton(_label[0]);
        // Packing after all buttons are added sizes the window to them before it is centred.
        pack();
        recenter();
    }

    public ActionChoiceDialog(MainWindow parent) {
        super(parent, _label[9], _label[6], _label[5], true);
        // Runs after the superclass constructor because it uses the inherited resources and
        // subtitleLabel.
        layoutComponents();
    }

    /**
     * Option numbers are retry 0, skip 1, ignore 2, replace 3 and cancel 4; the inherited okButton
     * sets confirmed instead of an option.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Settings[] oldModel = Database.getSettingsCache();
        Component source = (Component) event.getSource();

        if (source == retryButton) {
            selectedOption = 0;
            dispose();
            // With no settings cache each branch returns after closing; with one, control falls
            // through to the help check below.
            if (oldModel == null) return;
        } else if (source == skipButton) {
            selectedOption = 1;
            dispose();
            if (oldModel == null) return;
        } else if (source == ignoreButton) {
            selectedOption = 2;
            dispose();
            if (oldModel == null) return;
        } else if (source == replaceButton) {
            selectedOption = 3;
            dispose();
            if (oldModel == null) return;
        } else if (source == cancelButton2) {
            selectedOption = 4;
            dispose();
            if (oldModel == null) return;
        } else if (source == okButton) {
            dispose();
            confirmed = true;
            if (oldModel == null) return;
        }
        // The help topic named by _label[3] opens when the inherited cancelButton is the source.
        if (source == cancelButton) HelpManager.launchViewTopic(this,_label[3]);
    }
}
