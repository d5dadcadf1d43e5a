/*
 * Builds a three-page TabbedPane wizard from stub pages whose validity, readiness, applicability
 * and busy flag each test sets, then checks navigation and the ending of the wizard. next() moves
 * only when the current page accepts apply(true), and back() moves even from an invalid page.
 * Pages that do not apply are skipped in both directions and never refreshed. finish() needs a
 * ready, valid page. cancel() is refused while the page is busy, and otherwise clears the value
 * map the pages share.
 */
package com.cynedor.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.cynedor.ui.state.BasePanel;

public class TabbedPaneTest {

    /** A page that is valid only when told so, and counts its refreshes. */
    static class Page extends BasePanel {
        /**
         * valid matters only for forward applies, because apply(false) returns true, so this stub
         * never blocks going back.
         */
        boolean valid = true;
        /**
         * Read by the tests as the number of times a page was shown. For example, second reaches 2
         * after being entered by next() and again by back().
         */
        int shown;

        Page(String title) {
            super(title, "");
        }

        @Override
        public void refresh() {
            shown++;
        }

        @Override
        public boolean apply(boolean forward) {
            return !forward || valid;
        }

        void setReady(boolean value) {
            // ready, applicable and busy are fields inherited from BasePanel and set here
            // directly.
            ready = value;
        }

        void setApplicable(boolean value) {
            applicable = value;
        }

        void setBusy(boolean value) {
            busy = value;
        }
    }

    private TabbedPane pane;
    private Page first;
    private Page second;
    private Page third;

    @Before
    public void setUp() {
        pane = new TabbedPane(null, "wizard");
        first = new Page("first");
        second = new Page("second");
        third = new Page("third");
        pane.addTab("1", first);
        pane.addTab("2", second);
        pane.addTab("3", third);
        // Called after all three addTab calls; the first page is then current.
        pane.layoutTabs();
    }

    @Test
    public void movesForwardAndBackThroughThePages() {
        assertEquals(first, pane.getCurrentPage());
        assertTrue(pane.next());
        assertTrue(pane.next());
        assertEquals(third, pane.getCurrentPage());
        // next() on the last page and back() on the first return false and leave the current page
        // unchanged.
        assertFalse(pane.next());
        assertTrue(pane.back());
        assertEquals(second, pane.getCurrentPage());
        assertEquals(2, second.shown);
        assertTrue(pane.back());
        assertFalse(pane.back());
        assertEquals(first, pane.getCurrentPage());
    }

    @Test
    public void doesNotLeaveAnInvalidPageForward() {
        first.valid = false;
        assertFalse(pane.next());
        assertEquals(first, pane.getCurrentPage());
        // A refused move does not refresh the page it would have gone to.
        assertEquals(0, second.shown);
    }

    @Test
    public void goesBackFromAnInvalidPage() {
        pane.next();
        second.valid = false;
        assertTrue(pane.back());
        assertEquals(first, pane.getCurrentPage());
    }

    @Test
    public void finishesOnlyWhenTheCurrentPageIsValid() {
        pane.next();
        second.valid = false;
        assertFalse(pane.finish());
        // The pane's state reports ready only after a finish that succeeded.
        assertFalse(pane.getState().isReady());
        second.valid = true;
        assertTrue(pane.finish());
        assertTrue(pane.getState().isReady());
    }

    @Test
    public void doesNotFinishWhileThePageIsNotReady() {
        first.setReady(false);
        assertFalse(pane.finish());
        first.setReady(true);
        assertTrue(pane.finish());
    }

    @Test
    public void skipsPagesThatDoNotApply() {
        second.setApplicable(false);
        assertTrue(pane.next());
        assertEquals(third, pane.getCurrentPage());
        assertTrue(pane.back());
        assertEquals(first, pane.getCurrentPage());
        // The skipped page is passed both ways without being refreshed.
        assertEquals(0, second.shown);
    }

    @Test
    public void pagesShareTheValueMap() {
        first.getSettings().put("count", Integer.valueOf(3));
        // A value put through the first page is read through the third, so the pages share one
        // map.
        assertEquals(Integer.valueOf(3), third.getSettings().get("count"));
    }

    @Test
    public void cancelIsRefusedWhileThePageIsBusyAndDropsTheValues() {
        first.getSettings().put("count", Integer.valueOf(3));
        first.setBusy(true);
        assertFalse(pane.cancel());
        assertEquals(Integer.valueOf(3), second.getSettings().get("count"));
        first.setBusy(false);
        assertTrue(pane.cancel());
        // A cancel that succeeds empties the map, so the key now reads null.
        assertEquals(null, second.getSettings().get("count"));
    }
}
