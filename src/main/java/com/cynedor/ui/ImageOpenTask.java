package com.cynedor.ui;

import com.cynedor.util.CancellableTask;

/**
 * Loads the image file named by the payload into a ClipboardImageLabel,
 * once the event that asked for it has been handled.
 */
class ImageOpenTask extends CancellableTask {
	final ClipboardImageLabel owner;

	ImageOpenTask(ClipboardImageLabel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Object computeResult() {
		return getPayload();
	}

	@Override
	public void onFinished() {
		// loadImage reads, scales and shows the image, reporting any error itself
		owner.loadImage((String) getPayload());
	}
}
