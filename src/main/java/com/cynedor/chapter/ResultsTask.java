package com.cynedor.chapter;

/**
 * Readies the results list for a query, on the event thread: the list is
 * built if the window has none yet and emptied, so that the query that
 * follows fills it.
 */
class ResultsTask implements Runnable {
    final MainFrame owner;

    ResultsTask(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showSearchResults(MainFrame.getSearchForm(owner).getMode(), true);
        MainFrame.getResultsPanel(owner).resetView();
    }
}
