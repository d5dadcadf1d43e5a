package com.cynedor.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.cynedor.util.Settings;

/**
 * The search form of a program window: one field control per search field,
 * chosen by the mode (the field code). Subclasses build the controls and
 * turn the value entered into query criteria; the form tells its listeners
 * when the user asks for the search.
 */
public abstract class SearchForm extends JPanel implements ActionListener {
    protected final AppContext context;
    /** The field code of the control shown. */
    protected int mode;
    /** True while the lookup lists of the database may be edited. */
    protected boolean editable = true;
    private final Vector listeners = new Vector();

    protected SearchForm(AppContext context) {
        this.context = context;
    }

    /** Shows the control of a search field. */
    public void setMode(int mode) {
        this.mode = mode;
        updateEditable();
    }

    public int getMode() {
        return mode;
    }

    /** @return the text entered in the control shown */
    public abstract String getValue();

    public abstract void setValue(String value);

    /** Selects an entry of the list control shown. */
    public abstract void setIndex(int index);

    /** @return the criteria for the value entered in the control shown */
    public abstract String buildQuery();

    /** @return the criteria for a value of a field */
    public abstract String formatValue(int mode, String value);

    /** Sets the help texts of the controls again (after a language change). */
    public void reset() {
        revalidate();
        repaint();
    }

    /** Allows editing of the lookup lists only when the database is writable. */
    public void updateEditable() {
        ReaderDatabase db = AppContext.getDatabase();
        editable = db != null && db.getMode() == 0;
    }

    /** Shows the help text of a key as the control's tool tip. */
    protected void setHelpText(JComponent control, String key) {
        if (control != null) {
            control.setToolTipText(Settings.getInstance().getString(key, null));
        }
    }

    public void addListener(BookEditListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(BookEditListener listener) {
        listeners.removeElement(listener);
    }

    /** Asks the listeners to run the search for the criteria entered. */
    public void search() {
        StateEvent state = new StateEvent(this);
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((BookEditListener) copy.elementAt(i)).onStateChanged(state);
        }
    }

    /** Lays the form out again after a control changed. */
    public void refresh() {
        revalidate();
        repaint();
    }

    /** Events that the subclass did not handle: the form is refreshed. */
    @Override
    public void actionPerformed(ActionEvent event) {
        refresh();
    }
}
