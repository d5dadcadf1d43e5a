/*
 * Checks that the three wizard buttons follow the current page of a two-page TabbedPane. Back,
 * next and finish are enabled or disabled by the page's position and readiness, and clicking them
 * moves the pane or marks its state ready. Each test starts from the pane that setUp builds, with
 * both pages added and laid out before the first update.
 */
package com.cynedor.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;

import org.junit.Before;
import org.junit.Test;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.state.BasePanel;

public class WizardButtonsTest {

    /** A page whose input is ready or not, as the test says. */
    static class Page extends BasePanel {
        Page(String title) {
            super(title, "");
        }

        void setReady(boolean value) {
            // ready is inherited from BasePanel; the tests call buttons.update() after each change
            // before they check the buttons.
            ready = value;
        }
    }

    private TabbedPane pane;
    private WizardButtons buttons;
    private Page first;
    private Page last;

    @Before
    public void setUp() {
        pane = new TabbedPane(null, "wizard");
        buttons = new WizardButtons(null, pane);
        first = new Page("first");
        last = new Page("last");
        pane.addTab("1", first);
        pane.addTab("2", last);
        pane.layoutTabs();
        buttons.update();
    }

    /**
     * Buttons are reached by child order: 0 is back, 1 is next and 2 is finish. A change in the
     * order in which WizardButtons adds them breaks every test.
     */
    private JButton button(int index) {
        return (JButton) buttons.getComponent(index);
    }

    private JButton back() {
        return button(0);
    }

    private JButton next() {
        return button(1);
    }

    private JButton finish() {
        return button(2);
    }

    @Test
    public void nextOnTheFirstPageAndFinishOnTheLast() {
        assertFalse(back().isEnabled());
        assertTrue(next().isEnabled());
        assertFalse(finish().isEnabled());
        next().doClick();
        assertEquals(last, pane.getCurrentPage());
        assertTrue(back().isEnabled());
        assertFalse(next().isEnabled());
        assertTrue(finish().isEnabled());
        finish().doClick();
        // Finishing on the last page marks the pane's state ready.
        assertTrue(pane.getState().isReady());
    }

    @Test
    public void aPageThatIsNotReadyHoldsTheUser() {
        first.setReady(false);
        buttons.update();
        assertFalse(next().isEnabled());
        first.setReady(true);
        buttons.update();
        next().doClick();
        last.setReady(false);
        buttons.update();
        // With the last page not ready, finish stays disabled and the state stays not ready.
        assertFalse(finish().isEnabled());
        assertFalse(pane.getState().isReady());
    }
}
