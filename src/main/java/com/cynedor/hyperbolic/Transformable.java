/*
 * Contract for shapes that ChartCanvas can draw and that move by a complex parameter.
 */
package com.cynedor.hyperbolic;

public interface Transformable
{
void draw(ChartCanvas chart);

void multiplyBy(Complex multiplier);

void divideBy(Complex divisor);
}
