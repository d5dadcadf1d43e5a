package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

/**
 * background task that computes a result for the form and hands it to an
 * adapter when finished
 */
class WorkerTask extends CancellableTask {
	final SearchForm owner;

	WorkerTask(SearchForm owner) {
		this.owner = owner;
	}

	@Override
	public Object computeResult() {
		return owner.searcher.search(owner.getCriteria(), owner.searcher);
	}

	@Override
	public void onFinished() {
		SearchAdapter adapter = (SearchAdapter) getValue();
		if (adapter != null) {
			adapter.showResults(owner.searcher, owner.view.getMode());
		}
	}
}
