/*
 * Builds a settings page that combines four option check boxes, a two-choice radio group and an
 * editable item list, and writes the choices back to settings on save. The constructor loads the
 * stored entries and seeds the list with four fixed leading items whose labels come from settings.
 * It then copies the stored entries after them. The dialog listens to its own Add, Edit and Remove
 * buttons and to list selection: valueChanged enables buttons by the selected index, and
 * actionPerformed changes the list at that index. Every label and settings key is read from the
 * static table s, which the static initializer fills before any constructor runs.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.ReorderableListPanel;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui.ValueItem;
import com.cynedor.util.Settings;

/**
 * Component that gives item list options <p>
 */
public class ItemListDialog extends RecordStore implements ActionListener, ListSelectionListener {

    /**
     * Constructor <p>
     */
    public ItemListDialog() {
        // Passes two entries of the string table to the RecordStore constructor; Java runs the
        // static initializer that fills the table before this point.
        super(s[10], s[26]);
        // Runs before the list panel is created because entries is handed to ReorderableListPanel
        // and its size bounds the copy loop below.
        loadEntries();

        // Create panel to hold item list elements components
        JPanel listPanel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        Settings[] su = AppContext.getSettingsArray();
        GridBagConstraints c = new GridBagConstraints();
        listPanel.setLayout(gridbag);

        // Create item list check boxes
        TitledPanel cbOptionPanel = new TitledPanel(new GridLayout(2, 2), s[33]);
        firstCheckBox = new LocalizedCheckBox(s[0], s[23]);
        cbOptionPanel.add(firstCheckBox);
        secondCheckBox = new LocalizedCheckBox(s[15], s[28]);
        cbOptionPanel.add(secondCheckBox);
        thirdCheckBox = new LocalizedCheckBox(s[14], s[21]);
        cbOptionPanel.add(thirdCheckBox);
        fourthCheckBox = new LocalizedCheckBox(s[7], s[8]);
        cbOptionPanel.add(fourthCheckBox);

        // Create radio buttons
        TitledPanel orderRButtonPanel = new TitledPanel(new FlowLayout(0), s[9]);
        ButtonGroup orderSelection = new ButtonGroup();
        // Both radio buttons read the same setting with default true, one of them negated, so
        // exactly one starts selected; the ButtonGroup keeps only one selected after user clicks.
        enabledRadio = new RadioButton(s[22], settings.getBoolean(s[16], true));
        orderSelection.add(enabledRadio);
        orderRButtonPanel.add(enabledRadio);
        disabledRadio = new RadioButton(s[2], !settings.getBoolean(s[16], true));
        orderSelection.add(disabledRadio);
        orderRButtonPanel.add(disabledRadio);

        // Create panel to display item list with buttons to add, edit, and remove items
        TitledPanel buttonPanel = new TitledPanel(new BorderLayout(), s[12]);

        // Create item list setting panel
        itemList = new ReorderableListPanel("", entries);
        itemList.setBorder(BorderFactory.createEmptyBorder());
        itemList.setMouseEnabled(false);
        // The divider index 4 equals the number of leading items set below and the bound below
        // which valueChanged keeps items from being edited or removed.
        itemList.setDividerIndex(4);
        itemList.addSelectionListener(this);

        // Populate list
        Vector items = new Vector(4);
        // The four leading items take their labels from settings and get the fixed values 1 to 4,
        // in that order.
        ValueItem vi = new ValueItem(settings.getString(s[27]), 1);
        items.addElement(vi);
        vi = new ValueItem(settings.getString(s[11]), 2);
        items.addElement(vi);
        vi = new ValueItem(settings.getString(s[34]), 3);
        items.addElement(vi);
        vi = new ValueItem(settings.getString(s[4]), 4);
        items.addElement(vi);
        itemList.setLeadingItems(items);
        itemList.setTrailingItems(null);
        int size = entries.size();
        int i = 0;
        // Each pass copies stored entry i, read with readField, into the list through
        // duplicateItem; with an empty entries store the first test breaks out and nothing is
        // added.
        do {
            if (i < size) {
                itemList.duplicateItem(i, readField(i));
            } else {
                break;
            }
            i++;
        }
        while (su == null);
        buttonPanel.add(itemList, s[1]);

        // Create buttons
        JPanel buttons = new JPanel(new FlowLayout(0));
        // Add starts enabled while Edit and Remove start disabled; valueChanged sets their states
        // whenever a settled selection event arrives.
        addButton = new ActionButton(settings.getString(s[31]));
        addButton.addActionListener(this);
        buttons.add(addButton);
        editButton = new ActionButton(settings.getString(s[24]));
        editButton.setEnabled(false);
        editButton.addActionListener(this);
        buttons.add(editButton);
        removeButton = new ActionButton(settings.getString(s[13]));
        removeButton.setEnabled(false);
        removeButton.addActionListener(this);
        buttons.add(removeButton);
        buttonPanel.add(buttons, s[30]);

        // Add components to panel
        int y = 0;
        int x = 0;
        // Row 0 holds the check box panel across the full width; each later block advances y by
        // one, so the panels stack top to bottom with the same insets.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.10;
        c.weighty = 0.0;
        c.insets = new Insets(10, 10, 5, 10);
        gridbag.setConstraints(cbOptionPanel, c);
        listPanel.add(cbOptionPanel);

        y++;
        x = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.10;
        c.weighty = 0.0;
        c.insets = new Insets(10, 10, 5, 10);
        gridbag.setConstraints(orderRButtonPanel, c);
        listPanel.add(orderRButtonPanel);

        y++;
        x = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        // The list panel takes a single column and fills both directions, unlike the rows above,
        // which span the remaining width and fill horizontally only.
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.10;
        c.weighty = 0.0;
        c.insets = new Insets(10, 10, 5, 10);
        gridbag.setConstraints(buttonPanel, c);
        listPanel.add(buttonPanel);

        // Add filler
        y++;
        // The filler is the only cell with a nonzero weighty, so GridBagLayout gives it all spare
        // vertical space and the panels above stay pressed to the top.
        LocalizedLabel fillerLabel = new LocalizedLabel();
        x = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.;
        c.weighty = 0.10;
        c.insets = new Insets(0, 0, 0, 0);
        gridbag.setConstraints(fillerLabel, c);
        listPanel.add(fillerLabel);

        add(listPanel, s[36]);
        // Index 0 is a leading item, so this matches the state valueChanged gives for any index
        // below 4: Add enabled, Edit and Remove disabled.
        itemList.setSelectedIndex(0);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHelpTopic() {
        return s[18];
    }

    /**
     * Stores the selected options in the settings <p>
     */
    @Override
    public boolean save() {
        // A failed validation returns false before this method writes any setting.
        if (!validateInput()) {
            return false;
        }

        // Save check box settings
        settings.setBoolean(s[32], firstCheckBox.isSelected());
        settings.setBoolean(s[35], secondCheckBox.isSelected());
        settings.setBoolean(s[20], thirdCheckBox.isSelected());
        settings.setBoolean(s[17], fourthCheckBox.isSelected());
        settings.setBoolean(s[3], enabledRadio.isSelected());
        // The superclass save runs after the option values are set, and the int setting under
        // s[25] is reset to 0 only after it returns.
        super.save();

        settings.setInt(s[25], 0);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Settings[] su = AppContext.getSettingsArray();
        // Dispatches on the event source; the do-while body returns on its first pass, so each
        // event is handled exactly once.
        Component c = (Component) e.getSource();
        String result;
        do {
            if (c == addButton) {
                // Add prompts for text and inserts it through duplicateItem at the selected index;
                // a null answer leaves the list unchanged.
                result = Dialogs.askInput(this, settings.getString(s[29]), settings.getString(s[6]));
                if (result != null) {
                    itemList.duplicateItem(itemList.getSelectedIndex(), result);
                }
            } else if (c == editButton) {
                // Edit renames the selected item with the entered text and also ignores a null
                // answer.
                result = Dialogs.askInput(this, settings.getString(s[19]), settings.getString(s[5]));
                if (result != null) {
                    itemList.renameItem(itemList.getSelectedIndex(), result);
                }
            } else if (c == removeButton) {
                // Remove acts on the selected item without asking; valueChanged enables this
                // button only when the selected index is 4 or higher.
                itemList.removeItem(itemList.getSelectedIndex());
            }
            return;
        }
        while (su == null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        Settings[] su = AppContext.getSettingsArray();
        JComponent c = (JComponent) e.getSource();
        do {
            if (c == itemList) {
                // Events fired while the selection is still adjusting are skipped, so the buttons
                // change once the selection settles.
                if (e.getValueIsAdjusting()) {
                    break;
                }
                if (itemList.getItemCount() < 0) {
                    addButton.setEnabled(false);
                    editButton.setEnabled(false);
                    removeButton.setEnabled(false);
                    break;
                }
                // With no selection (index -1) every button is disabled, including Add, because
                // all three actions use the selected index.
                if (itemList.getSelectedIndex() == -1) {
                    addButton.setEnabled(false);
                    editButton.setEnabled(false);
                    removeButton.setEnabled(false);
                    break;
                }
                // The first four indexes are the fixed leading items: they can anchor an add but
                // can't be edited or removed. For example, index 2 enables only Add, while index 5
                // enables all three buttons.
                if (itemList.getSelectedIndex() < 4) {
                    addButton.setEnabled(true);
                    editButton.setEnabled(false);
                    removeButton.setEnabled(false);
                    break;
                }
                addButton.setEnabled(true);
                editButton.setEnabled(true);
                removeButton.setEnabled(true);
            }
            return;
        }
        while (su == null);
    }

    // Components
    private LocalizedCheckBox firstCheckBox;
    private LocalizedCheckBox secondCheckBox;
    private LocalizedCheckBox thirdCheckBox;
    private LocalizedCheckBox fourthCheckBox;
    private RadioButton enabledRadio;
    private RadioButton disabledRadio;

    private ReorderableListPanel itemList;
    /**
     * The buttons are protected, so subclasses can reach them; their enabled states are set by the
     * constructor and by valueChanged.
     */
    protected ActionButton addButton;
    protected ActionButton editButton;
    protected ActionButton removeButton;

    /**
     * Holds the labels, titles and settings keys that this class indexes by position; the static
     * initializer below fills it once.
     */
    private static final String[] s;
    static {
        // Builds the string table from two length-prefixed encoded blocks
        String[] as = new String[37];
        // count is the next free slot in as; pos starts at -1 so that the pre-increment in the
        // loop reads the first segment from index 0.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\020';
        int pos = -1;
        int key = 48;
        boolean secondPart = false;
        while (true) {
            // Takes segmentLength chars after the current pos; each block's first length is a
            // constant, and later ones are read from the char just after each segment.
            char[] chars = data.substring(++pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                char mask;
                // Each char is XORed with key combined with a mask that cycles every seven
                // positions, index % 7 picking which of the seven masks applies.
                switch (index % 7) {
                case 0:
                    mask = '\u0063';
                    break;

                case 1:
                    mask = ',';
                    break;

                case 2:
                    mask = '>';
                    break;

                case 3:
                    mask = 'W';
                    break;

                case 4:
                    mask = '-';
                    break;

                case 5:
                    mask = 'I';
                    break;

                default:
                    mask = '(';
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // The transformed chars become an interned string stored in the next free slot.
            as[count++] = new String(chars).intern();
            // Advancing pos past the segment lands on the next length char. Past the end of the
            // first block, the state is reset with a new starting length and key for the second
            // block. The end of the second block stops the loop.
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
            } else if (!secondPart) {
                data = "";
                dataLength = "".length();
                segmentLength = '\020';
                pos = -1;
                key = 31;
                secondPart = true;
            } else {
                break;
            }
        }
        s = as;
    }
}
