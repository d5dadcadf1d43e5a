/*
 * Updates the owner's parent view twice, first with the owner's first value and then with its
 * second.
 */
package com.cynedor.ui2;

class RefreshRunnable implements Runnable {

    final RefreshController owner;

    RefreshRunnable(final RefreshController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.parent.view.update(RefreshController.getFirst(owner));
        owner.parent.view.update(RefreshController.getSecond(owner));
    }
}
