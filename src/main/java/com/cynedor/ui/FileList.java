package com.cynedor.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list of ValueItem entries, each with a state held in the item's index.
 * An entry is shown between the leading and the trailing text of its state,
 * and the legend text of its state is the entry's tooltip.
 * The three extra lists are vectors of ValueItem(text, state).
 */
public class FileList extends JList {

    private Vector leadingItems;
    private Vector trailingItems;
    private Vector legend;

    public FileList(Vector items) {
        super(items);
        init();
    }

    public FileList(ListModel model) {
        super(model);
        init();
    }

    private void init() {
        setCellRenderer(new StateRenderer());
    }

    /** Texts shown before an entry, one per state. */
    public void setLeadingItems(Vector items) {
        leadingItems = items;
        repaint();
    }

    /** Texts shown after an entry, one per state. */
    public void setTrailingItems(Vector items) {
        trailingItems = items;
        repaint();
    }

    /** Descriptions of the states, shown as the tooltip of an entry. */
    public void setLegend(Vector items) {
        legend = items;
        // the list must be registered to show per entry tooltips
        if (items != null && getToolTipText() == null) {
            super.setToolTipText("");
        }
    }

    /** Sets the state of the entry at index. */
    public void setItemState(int index, int state) {
        if (index < 0 || index >= getModel().getSize()) {
            return;
        }
        Object item = getModel().getElementAt(index);
        if (item instanceof ValueItem) {
            ((ValueItem) item).setIndex(state);
            Rectangle r = getCellBounds(index, index);
            if (r != null) {
                repaint(r);
            }
        }
    }

    /** The state of an entry, 0 for entries without one. */
    private static int stateOf(Object item) {
        if (item instanceof ValueItem) {
            return Math.max(((ValueItem) item).getIndex(), 0);
        }
        return 0;
    }

    /** The text of the given state in a vector of ValueItem, or null. */
    private static String textFor(Vector items, int state) {
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof ValueItem && ((ValueItem) o).getIndex() == state) {
                return o.toString();
            }
        }
        return null;
    }

    /** The text of an entry as shown, with the leading and trailing texts of its state. */
    private String getDisplayText(Object item) {
        if (item == null) {
            return "";
        }
        int state = stateOf(item);
        String lead = textFor(leadingItems, state);
        String trail = textFor(trailingItems, state);
        StringBuffer b = new StringBuffer();
        if (lead != null) {
            b.append(lead);
        }
        b.append(item.toString());
        if (trail != null) {
            b.append(trail);
        }
        return b.toString();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        if (legend != null) {
            int index = locationToIndex(event.getPoint());
            Rectangle r = index < 0 ? null : getCellBounds(index, index);
            if (r != null && r.contains(event.getPoint())) {
                String text = textFor(legend, stateOf(getModel().getElementAt(index)));
                if (text != null) {
                    return text;
                }
            }
        }
        String tip = super.getToolTipText(event);
        return (tip == null || tip.length() == 0) ? null : tip;
    }

    /** Renders an entry with the texts of its state. */
    private class StateRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, getDisplayText(value), index, isSelected, cellHasFocus);
            setEnabled(list.isEnabled());
            return this;
        }
    }
}
