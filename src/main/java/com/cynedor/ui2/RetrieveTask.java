/*
 * Creates an editor through the owning form's context, passing that context for all three
 * arguments. When the result is not null, it is treated as a ScriptBatchLoader and starts loading,
 * in mode 2, the URL its index builds from the form's value.
 */
package com.cynedor.ui2;

import com.cynedor.util.CancellableTask;

class RetrieveTask extends CancellableTask {
	final SearchForm owner;

	RetrieveTask(SearchForm searchForm) {
		super();
		owner = searchForm;
	}

	@Override
	public Object computeResult() {
		return owner.context.createEditor(owner.context, owner.context);
	}

	@Override
	public void onFinished() {
		// see if we got a web batch
		ScriptBatchLoader scriptLoader = (ScriptBatchLoader) getValue();
		if (scriptLoader != null)  {
			scriptLoader.startLoad(owner.context, scriptLoader.index.getUrl(owner.getValue()), 2);
		}
	}
}
