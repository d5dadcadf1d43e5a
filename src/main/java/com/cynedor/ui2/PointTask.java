/*
 * Runnable that keeps a ClipboardButton and a Point, and on run shows that button's popup at the
 * point.
 */
package com.cynedor.ui2;

import java.awt.Point;

class PointTask implements Runnable {

    final Point point;
    final ClipboardButton owner;

    PointTask(ClipboardButton owner, Point point) {
        this.owner = owner;
        this.point = point;
    }

    @Override
    public void run() {
        owner.showPopup(this.point);
    }
}
