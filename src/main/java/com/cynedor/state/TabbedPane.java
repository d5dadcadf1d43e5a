package com.cynedor.state;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;

/**
 * The page controller of a wizard or options dialog: holds the pages as tabs,
 * moves forward and back between them, and finishes only when the current
 * page accepts what was entered. Its state tells the dialog whether it was
 * finished; its model is the value map the pages share.
 */
public class TabbedPane extends JPanel implements StateHolder, ChangeListener {
    private final Vector pages = new Vector();
    private final JTabbedPane tabs = new JTabbedPane();
    private final PropertyStore model = new PropertyStore();
    private int current = -1;
    private boolean finished;
    private boolean busy;
    private boolean switching;

    /**
     * @param owner the dialog that shows the pages
     * @param key   the name of the page set (the component name)
     */
    public TabbedPane(Window owner, String key) {
        super(new BorderLayout());
        setName(key);
        tabs.addChangeListener(this);
    }

    /** Adds a page as the last tab. */
    public void addTab(String title, BasePanel page) {
        pages.addElement(page);
        page.setController(this);
        switching = true;
        tabs.addTab(title, page);
        switching = false;
        if (current < 0) {
            current = 0;
        }
    }

    /** Lays out the tabs and shows the current page. May be called again to refresh it. */
    public void layoutTabs() {
        if (tabs.getParent() != this) {
            add(tabs, BorderLayout.CENTER);
        }
        if (current >= 0) {
            showPage(current);
        }
        revalidate();
        repaint();
    }

    public BasePanel getCurrentPage() {
        return current < 0 ? null : (BasePanel) pages.elementAt(current);
    }

    /** @return true if an applicable page follows the current one */
    public boolean hasNext() {
        return nextIndex(1) >= 0;
    }

    /** @return true if an applicable page comes before the current one */
    public boolean hasPrevious() {
        return nextIndex(-1) >= 0;
    }

    /**
     * Moves to the next applicable page if the current one is valid (ready and
     * accepting what was entered).
     * @return true if the next page is shown
     */
    public boolean next() {
        int index = nextIndex(1);
        if (index < 0 || !isValid(getCurrentPage())) {
            return false;
        }
        showPage(index);
        return true;
    }

    /**
     * Moves to the previous applicable page, unless the current page holds the
     * user (a task runs); the page keeps what it has without being checked.
     * @return true if the previous page is shown
     */
    public boolean back() {
        int index = nextIndex(-1);
        BasePanel page = getCurrentPage();
        if (index < 0 || !page.isBackEnabled()) {
            return false;
        }
        page.apply(false);
        showPage(index);
        return true;
    }

    /**
     * Finishes the dialog if the current page is valid.
     * @return true if finished
     */
    public boolean finish() {
        BasePanel page = getCurrentPage();
        if (page == null || !isValid(page)) {
            return false;
        }
        finished = true;
        return true;
    }

    /**
     * Closes the pages without finishing, unless the current page cannot be
     * closed (a task of its own runs). The values the pages put are dropped.
     * @return true if the pages were closed
     */
    public boolean cancel() {
        BasePanel page = getCurrentPage();
        if (page != null && !page.canClose()) {
            return false;
        }
        for (int i = 0; i < pages.size(); i++) {
            ((BasePanel) pages.elementAt(i)).cancel();
        }
        model.reset();
        finished = false;
        return true;
    }

    private static boolean isValid(BasePanel page) {
        return page.isReady() && page.apply(true);
    }

    /** @return the index of the nearest applicable page in the direction, or -1 */
    private int nextIndex(int step) {
        if (current < 0) {
            return -1;
        }
        for (int i = current + step; i >= 0 && i < pages.size(); i += step) {
            if (((BasePanel) pages.elementAt(i)).isApplicable()) {
                return i;
            }
        }
        return -1;
    }

    /** The state the dialog asks: ready once finished. */
    public StateHolder getState() {
        return this;
    }

    /** The value map the pages share. */
    public PropertyStore getModel() {
        return model;
    }

    @Override
    public boolean isReady() {
        return finished;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * Marks the pages busy (inactive) or active again.
     * @return the previous active state
     */
    @Override
    public boolean setActive(boolean flag) {
        boolean wasActive = !busy;
        busy = !flag;
        tabs.setEnabled(flag);
        return wasActive;
    }

    /** Follows a tab chosen by the user: the page left keeps its values, the new one is refreshed. */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (switching) {
            return;
        }
        int index = tabs.getSelectedIndex();
        if (index < 0 || index == current) {
            return;
        }
        if (current >= 0 && current < pages.size()) {
            getCurrentPage().apply(false);
        }
        current = index;
        getCurrentPage().refresh();
    }

    private void showPage(int index) {
        current = index;
        finished = false;
        switching = true;
        tabs.setSelectedIndex(index);
        switching = false;
        getCurrentPage().refresh();
    }
}
