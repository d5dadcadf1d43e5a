/*
 * Drawing hook that the radial tree panel keeps as its label renderer and passes into node
 * painting.
 */
package com.cynedor.radial;

import com.cynedor.hyperbolic.ChartCanvas;

public interface NodeRenderer {
    public void render(ChartCanvas canvas, OutlineNode node, RadialTreePanel panel);
}
