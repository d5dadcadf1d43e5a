/*
 * Shows a list of string items, each in state 0, 1 or 2 as decided by how the string ends, with
 * optional buttons that mark every item included or excluded. The caller's Vector of strings is
 * kept as items and edited in place. A parallel Vector of ValueItem entries, one per item at the
 * same index, feeds the FileList that draws them. Double-clicking a row switches that item between
 * states. Selection changes from the inner list are re-sent, with this panel as source, to
 * listeners held through weak references. The constructor builds entries before calling
 * initLayout, which creates the list, listeners and buttons; every other method depends on those.
 */
package com.cynedor.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.cynedor.util.Settings;

public class ItemListPanel extends JComponent implements ActionListener, ListSelectionListener, MouseListener {

    /**
     * Static and reassigned by each initLayout call, so every panel shares one Settings instance.
     */
    protected static Settings resources;

    protected FileList list;

    protected JScrollPane scrollPane;

    /**
     * Weak references keep registration from holding listeners in memory. Entries whose listener
     * has been collected are skipped in valueChanged but stay in the Vector.
     */
    private Vector listeners;

    protected Vector entries;

    /**
     * The caller's own Vector, not a copy; setAllMarked and mouseClicked replace its elements, so
     * the caller sees the new strings.
     */
    protected Vector items;

    protected ActionButton includeButton;

    protected ActionButton excludeButton;

    /**
     * When false, includeButton and excludeButton stay null, which is why setEnabled checks this
     * flag before using them.
     */
    protected boolean withButtons;

    private static final String[] labels;

    // Labels are stored in two length-prefixed segments, each XOR-encoded with its own base key
    static {
        // Eighteen slots, covering the indexes from 0 to 17 used elsewhere in this class.
        String[] decoded = new String[18];
        int count = 0;
        String[] packed = { "", "" };
        int[] bases = { 114, 28 };
        for (int segment = 0; segment < packed.length; segment++) {
            String data = packed[segment];
            // The first entry of each segment is five characters long. After each entry, the next
            // character gives the length of the one that follows. The loop ends when the position
            // reaches the end of the segment.
            int length = 5;
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + length).toCharArray();
                int k = 0;
                do {
                    int key;
                    switch (k % 7) {
                        case 0:
                            key = 81;
                            break;
                        case 1:
                            key = 77;
                            break;
                        case 2:
                            key = 15;
                            break;
                        case 3:
                            key = 108;
                            break;
                        case 4:
                            key = 54;
                            break;
                        case 5:
                            key = 49;
                            break;
                        default:
                            key = 9;
                            break;
                    }
                    // Each character is combined with its segment's base and with a key that
                    // repeats every seven characters.
                    chars[k] = (char) (chars[k] ^ (bases[segment] ^ key));
                    k++;
                } while (k < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length()) {
                    break;
                }
                length = data.charAt(pos);
            }
        }
        labels = decoded;
    }


    public ItemListPanel(String title, Vector items) {
        this(title, items, true);
    }

    /**
     * State is 1 for items ending with labels[6] and 2 for those ending with labels[14]; otherwise
     * it is 0. Leaving the labelled block after the first match lets that match win.
     */
    public ItemListPanel(String title, Vector items, boolean withButtons) {
        super();
        this.withButtons = withButtons;
        this.items = items;

        int i = 0;
        int n = items.size();

        Settings[] settings = MainWindow.getSharedSettings();

        entries = new Vector(n);
        for (; i < n; ++i) {
            String item = (String) items.elementAt(i);
            String itemText = (item.indexOf("") == -1) ? item
                    : item.substring(0, item.indexOf(""));
            int itemState = 0;
            check: {
                if (item.endsWith(labels[6])) {
                    itemState = 1;
                    if (settings != null) break check;
                }
                if (item.endsWith(labels[14])) {
                    itemState = 2;
                }
            }
            entries.addElement(new ValueItem(itemText, itemState));

            if (settings == null) break;
        }
        // initLayout must run after entries is built, because it hands entries to the new
        // FileList.
        initLayout(title);
    }

    public void initLayout(String title) {

        // Must be set before the getString calls below, which look up the localised title, legend
        // and button texts.
        resources = Settings.getInstance();

        listeners = new Vector();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        setLayout(layout);

        if (title != null) {
            setBorder(new TitledBorder(resources.getString(title, title)));
        }

        list = new FileList(entries);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(5);
        list.addListSelectionListener(this);
        list.addMouseListener(this);

        // The legend pairs each state code 0, 1 and 2 with a localised caption. The capacity of 2
        // is only a starting size, and the Vector grows to hold all three.
        Vector legend = new Vector(2);
        legend.addElement(new ValueItem(resources.getString(labels[1]), 0));
        legend.addElement(new ValueItem(resources.getString(labels[5]), 1));
        legend.addElement(new ValueItem(resources.getString(labels[9]), 2));
        list.setLegend(legend);

        scrollPane = new JScrollPane(list);

        int x = 0;
        int y = 0;

        // The scroll pane takes column 0 across all rows and stretches vertically.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 0.0;
        constraints.weighty = 0.1;
        layout.setConstraints(scrollPane, constraints);
        add(scrollPane);

        // Buttons take column 1 only when requested, so the instructions label ends up in column 2
        // with buttons and column 1 without them.
        if (withButtons) {
            Box buttons = new Box(BoxLayout.Y_AXIS);
            includeButton = new ActionButton(resources.getString(labels[12]));
            includeButton.setTooltipKey(labels[8],labels[17]);
            includeButton.setMargin(new Insets(0, 0, 0, 2));
            includeButton.addActionListener(this);
            buttons.add(includeButton);

            excludeButton = new ActionButton(resources.getString(labels[15]));
            excludeButton.setTooltipKey(labels[10],labels[11]);
            excludeButton.setMargin(new Insets(0, 0, 0, 2));
            excludeButton.addActionListener(this);
            buttons.add(excludeButton);

            ++x;

            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = x;
            constraints.gridy = y;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 3, 0, 0);
            constraints.weightx = 0.0;
            constraints.weighty = 0.1;
            layout.setConstraints(buttons, constraints);
            add(buttons);
        }

        ++x;

        LocalizedLabel instructions = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        // Only the instructions label has horizontal weight, so any extra width goes to it rather
        // than to the list or the buttons.
        constraints.weightx = 0.1;
        constraints.weighty = 0.0;
        layout.setConstraints(instructions, constraints);
        add(instructions);
    }

    /**
     * The index is shared by the list row, entries and items.
     */
    public void setItemState(int index, int state) {
        list.setItemState( index, state);
    }

    public void addSelectionListener(ListSelectionListener listener) {
        listeners.addElement(new WeakReference(listener));
    }

    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public void setSelectedIndex(int i) {
        list.setSelectedIndex(i);
        // Scrolls the list so the newly selected row is in view.
        list.ensureIndexIsVisible(i);
    }

    public void setVisibleRowCount(int rows) {
        list.setVisibleRowCount(rows);
    }

    public Vector getItems() {
        return items;
    }

    public boolean isEnabled() {
        return list.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        if (withButtons) {
            includeButton.setEnabled(enabled);
            excludeButton.setEnabled(enabled);
        }
        list.setEnabled(enabled);
        scrollPane.getVerticalScrollBar().setEnabled(enabled);
        scrollPane.getHorizontalScrollBar().setEnabled(enabled);
    }

    /**
     * Rewrites the state ending of every item except those marked with labels[2], using labels[13]
     * and state 1 when included and labels[7] and state 0 otherwise. The display state of each
     * changed row is updated too.
     */
    public void setAllMarked(boolean included) {

        Settings[] settings = MainWindow.getSharedSettings();

        int i = 1;
        String state = labels[13];
        if (!included) {
            i = 0;
            state = labels[7];
        }

        int index = getSelectedIndex();
        // With no selection, the first row is reselected afterwards.
        if (index == -1) {
            index = 0;
        }
        list.clearSelection();

        int n = items.size();
        for (int j = 0; j < n; ++j) {
            String item = (String) items.elementAt(j);
            String itemState = item.substring(item.lastIndexOf("") + 1);
            if (!itemState.equals(labels[2])) {
                String itemText = item.substring(0, item.lastIndexOf(""));
                item = itemText + "" + state;
                items.setElementAt(item, j);
                setItemState(j, i);
            }

            if (settings == null) break;
        }
        // Clearing and then setting the selection makes the list fire a selection change, which
        // valueChanged passes on to this panel's listeners.
        list.setSelectedIndex(index);
        // getCellBounds returns null when the visible-index range is invalid, for example -1 on an
        // empty list, hence the check before repainting.
        Rectangle visibleCells = list.getCellBounds(list.getFirstVisibleIndex(), list.getLastVisibleIndex());
        if (visibleCells != null) list.repaint(visibleCells);
    }

    /**
     * Counts the items whose strings end with labels[4].
     */
    public int countMarked() {
        int count = 0;

        Settings[] settings = MainWindow.getSharedSettings();

        int n = items.size();
        String included = labels[4];
        for (int i = 0; i < n; ++i) {
            if (((String) items.elementAt(i)).endsWith(included)) {
                ++count;
            }

            if (settings == null) break;
        }
        return count;
    }

    /**
     * Replaces the items reference and rebuilds entries in the same way as the constructor, then
     * gives the new entries to the existing list.
     */
    public void setItems(Vector items) {

        Settings[] settings = MainWindow.getSharedSettings();

        this.items = items;

        int i = 0;
        int n = items.size();
        entries = new Vector(n);

        for (; i < n; ++i) {
            String item = (String) items.elementAt(i);
            String itemText =
                    (item.indexOf("") == -1)
                            ? item
                            : item.substring(0, item.indexOf(""));
            int itemState = 0;
            check: {
                if (item.endsWith(labels[6])) {
                    itemState = 1;
                    if (settings != null) break check;
                }
                if (item.endsWith(labels[0])) {
                    itemState = 2;
                }
            }
            entries.addElement(new ValueItem(itemText, itemState));

            if (settings == null) break;
        }

        // List.setListData() fires value changed events, so disable listeners for duration
        Vector temp = listeners;
        listeners = null;

        list.setListData(entries);

        listeners = temp;
    }

    public void valueChanged(ListSelectionEvent e) {

        Settings[] settings = MainWindow.getSharedSettings();

        // Null only while setItems swaps the list data, so events raised then are dropped.
        if (listeners != null) {
            // The event is re-created with this panel as its source, so listeners see the panel
            // rather than the inner list.
            e = new ListSelectionEvent(this, e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting());
            for (int i = 0; i < listeners.size(); ++i) {
                ListSelectionListener listener = (ListSelectionListener) ((WeakReference) listeners.elementAt(
                        i)).get();
                if (listener != null) {
                    listener.valueChanged(e);
                }

                if (settings == null) break;
            }
        }
    }

    public void actionPerformed(ActionEvent e) {

        Settings[] settings = MainWindow.getSharedSettings();

        Component component = (Component) e.getSource();
        if (component == includeButton) {
            setAllMarked(true);
            if (settings!=null) return;
        }
        if (component == excludeButton) {
            setAllMarked(false);
        }
    }

    /**
     * On a double click, the row under the pointer is switched. An item ending with labels[0] is
     * left unchanged; one ending with labels[6] becomes state 0 with labels[16]; any other becomes
     * state 1 with labels[3].
     */
    public void mouseClicked(MouseEvent e) {

        Settings[] settings = MainWindow.getSharedSettings();

        if (!isEnabled()) return;
        if (e.getClickCount() == 2) {
            // JList.locationToIndex returns the nearest row, so a click below the last row acts on
            // the last item, and it returns -1 only for an empty list.
            int index = list.locationToIndex(e.getPoint());
            if (index < 0) return;
            String item = (String) items.elementAt(index);
            check: {
                if (!item.endsWith(labels[0])) {
                    if (item.endsWith(labels[6])) {
                        item = item.substring(0, item.length() - 5) + "" + labels[16];
                        list.setItemState(index, 0);
                        if (settings != null) break check;
                    }
                    item = item.substring(0, item.length() - 6) + "" + labels[3];
                    list.setItemState(index, 1);
                }
            }
            items.setElementAt(item, index);
            // Editing an item does not change the selection, so listeners are told of the change
            // by calling valueChanged directly for the clicked row.
            valueChanged(new ListSelectionEvent(this, index, index, false));
            list.repaint(list.getCellBounds(index, index));
        }
    }

    /**
     * Only clicks matter, so the other MouseListener callbacks do nothing.
     */
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }


}
