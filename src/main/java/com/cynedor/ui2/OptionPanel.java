/*
 * Abstract Swing panel that offers two mutually exclusive radio choices in one GridBagLayout
 * column: a default choice with a component the subclass supplies, and a list choice with a
 * sorted, initially disabled combo box of database column entries. A subclass must assign
 * fieldComponent, call addNoneRow, then call addListRow, because the getters dereference both
 * buttons and the combo box. Both add methods rewrite every field of the one shared constraints
 * object before each component is added. Subclasses must also implement actionPerformed, since
 * both buttons register this panel as their listener.
 */
package com.cynedor.ui2;

import com.cynedor.ui.RadioButton;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.Pair;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class OptionPanel extends JPanel implements ActionListener
{
    /**
     * Holds noneButton and listButton, so selecting one deselects the other.
     */
    protected ButtonGroup optionGroup;
    protected RadioButton noneButton;
    /**
     * Must be non-null before addNoneRow, which places it in the row under the default radio
     * button.
     */
    protected JComponent fieldComponent;
    protected RadioButton listButton;
    /**
     * Entries of Pair(display value, column id) that back itemCombo; addListRow replaces it.
     */
    protected Vector items;
    protected ValidatedComboBox itemCombo;
    protected GridBagLayout layout;
    protected GridBagConstraints constraints;
    /**
     * Only ever reset to 0, so every component sits in the first grid column.
     */
    protected int gridColumn;
    /**
     * Row cursor that both add methods advance as they place components.
     */
    protected int gridRow;
    /**
     * Static, so one Settings instance is shared by every panel and assigned in the static
     * initializer.
     */
    protected static Settings dataStore;
    /**
     * Index 0 is the default button's label and index 8 the list button's label; indices 1, 3, 5,
     * 6, 9 and 10 are column ids kept out of the list; 2 and 7 are Settings keys or key prefixes;
     * 4 is a log prefix.
     */
    private static final String[] labels;
    
    public OptionPanel() {
        super();
        this.initLayout();
    }
    
    private void initLayout() {
        this.layout = new GridBagLayout();
        this.constraints = new GridBagConstraints();
        this.setLayout(this.layout);
        this.gridRow = 0;
        this.gridColumn = 0;
        this.optionGroup = new ButtonGroup();
    }
    
    /**
     * Leaves gridRow on the field's row, so addListRow increments it first to move below the
     * field.
     */
    protected void addNoneRow() {
        this.gridColumn = 0;
        this.noneButton = new RadioButton(OptionPanel.labels[0], true);
        this.noneButton.addActionListener(this);
        this.optionGroup.add(this.noneButton);
        // In GridBagConstraints, 18 is NORTHWEST, a gridwidth of 0 is REMAINDER and a fill of 2 is
        // HORIZONTAL, so each component spans the whole row and stretches to its width.
        this.constraints.anchor = 18;
        this.constraints.gridx = this.gridColumn;
        this.constraints.gridy = this.gridRow;
        this.constraints.gridwidth = 0;
        this.constraints.gridheight = 1;
        this.constraints.fill = 2;
        this.constraints.insets = new Insets(0, 0, 0, 10);
        this.constraints.weightx = 0.1;
        this.constraints.weighty = 0.0;
        this.layout.setConstraints(this.noneButton, this.constraints);
        this.add(this.noneButton);
        ++this.gridRow;
        this.gridColumn = 0;
        this.constraints.anchor = 18;
        this.constraints.gridx = this.gridColumn;
        this.constraints.gridy = this.gridRow;
        this.constraints.gridwidth = 0;
        this.constraints.gridheight = 1;
        this.constraints.fill = 2;
        // A left inset of 15 indents the field under its radio button, which instead uses a right
        // inset of 10.
        this.constraints.insets = new Insets(0, 15, 0, 0);
        this.constraints.weightx = 0.1;
        this.constraints.weighty = 0.0;
        this.layout.setConstraints(this.fieldComponent, this.constraints);
        this.add(this.fieldComponent);
    }
    
    protected void addListRow() {
        ++this.gridRow;
        // Read once here and used only in the column filter and in the loop exit below.
        final Settings[] comz = AppContext.getSettingsArray();
        this.gridColumn = 0;
        this.listButton = new RadioButton(OptionPanel.labels[8], false);
        this.listButton.addActionListener(this);
        this.optionGroup.add(this.listButton);
        this.constraints.anchor = 18;
        this.constraints.gridx = this.gridColumn;
        this.constraints.gridy = this.gridRow;
        this.constraints.gridwidth = 0;
        this.constraints.gridheight = 1;
        this.constraints.fill = 2;
        this.constraints.insets = new Insets(0, 0, 0, 10);
        this.constraints.weightx = 0.1;
        this.constraints.weighty = 0.0;
        this.layout.setConstraints(this.listButton, this.constraints);
        this.add(this.listButton);
        ++this.gridRow;
        this.gridColumn = 0;
        this.items = new Vector();
        final String[] ids = AppContext.getDatabase().listColumns(true);
        for (int i = 0; i < ids.length; ++i) {
            final String id = ids[i];
            if (!id.equals(OptionPanel.labels[1]) && !id.equals(OptionPanel.labels[5])
                    && !id.equals(OptionPanel.labels[9]) && !id.equals(OptionPanel.labels[3])
                    && !id.equals(OptionPanel.labels[6])
                    && (!id.equals(OptionPanel.labels[10]) || comz != null)) {
                // The display text is the Settings value stored under labels[2] followed by the
                // column id.
                final String value = OptionPanel.dataStore.getString(OptionPanel.labels[2] + id);
                // A blank value is only logged; the entry is still added, so the combo can show a
                // blank item.
                if (StringUtil.isBlank(value)) {
                    AppLog.rootLog.debug(OptionPanel.labels[4] + id);
                }
                this.items.addElement(new Pair(value, id));
            }
            if (comz != null) {
                break;
            }
        }
        // Uses Pair's natural ordering, so Pair must implement Comparable or this call throws
        // ClassCastException.
        Collections.sort(this.items);
        this.itemCombo = new ValidatedComboBox(this.items);
        // Stays disabled until the subclass's action handling enables it once the list choice is
        // picked.
        this.itemCombo.setEnabled(false);
        this.constraints.anchor = 18;
        this.constraints.gridx = this.gridColumn;
        this.constraints.gridy = this.gridRow;
        this.constraints.gridwidth = 0;
        this.constraints.gridheight = 1;
        this.constraints.fill = 2;
        this.constraints.insets = new Insets(0, 15, 0, 0);
        this.constraints.weightx = 0.1;
        this.constraints.weighty = 0.0;
        this.layout.setConstraints(this.itemCombo, this.constraints);
        this.add(this.itemCombo);
    }
    
    public boolean isListSelected() {
        // Guards panels that never called addListRow.
        if (this.listButton == null) {
            return false;
        }
        return this.listButton.isSelected();
    }
    
    public String getSelectedText() {
        // getSelectedValue returns null unless the list button is selected, so this branch yields
        // null in this class.
        if (this.noneButton.isSelected()) {
            return this.getSelectedValue();
        }
        if (this.listButton.isSelected()) {
            // Joins the Settings text under labels[7], a space and the selected Pair's key; this
            // fails if nothing is selected.
            return OptionPanel.dataStore.getString(OptionPanel.labels[7]) + " " + (String)((Pair)this.itemCombo.getSelectedItem()).getKey();
        }
        return null;
    }
    
    public String getSelectedValue() {
        if (this.listButton.isSelected()) {
            // Gives the selected Pair's value, which is the other half of the pair used by
            // getSelectedText.
            return (String)((Pair)this.itemCombo.getSelectedItem()).getValue();
        }
        return null;
    }
    
    public boolean isComplete() {
        // Always true here; subclasses can override it to block completion.
        return true;
    }
    
    static {
        labels = decodeStrings();
        dataStore = Settings.getInstance();
    }
    
    // the strings are stored encrypted in two segments of length-prefixed chunks
    private static String[] decodeStrings() {
        final String[] result = new String[11];
        // decodeSegment returns the next free index, so the second segment continues filling the
        // same 11-slot array.
        final int count = decodeSegment(result, 0, "", '\r', 28);
        decodeSegment(result, count, "", '\u0011', 65);
        return result;
    }
    
    private static int decodeSegment(final String[] result, int count, final String data, final char firstLength, final int key) {
        final int dataLength = data.length();
        char chunkLength = firstLength;
        int offset = -1;
        while (true) {
            ++offset;
            // The first chunk length is a parameter; each later length is read from the character
            // just after the previous chunk.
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
                    mask = 88;
                    break;
                }
                case 1: {
                    mask = 54;
                    break;
                }
                case 2: {
                    mask = 45;
                    break;
                }
                case 3: {
                    mask = 5;
                    break;
                }
                case 4: {
                    mask = 97;
                    break;
                }
                case 5: {
                    mask = 75;
                    break;
                }
                default: {
                    mask = 54;
                    break;
                }
            }
            // Each character is XORed with key ^ mask, where the mask cycles through seven fixed
            // values by position.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
        } while (index < chars.length);
        // Interning lets equal label strings share one instance across all the panels.
        return new String(chars).intern();
    }
}
