/*
 * Describes a geodesic to draw; radius 0 marks a straight segment.
 */
package com.cynedor.hyperbolic;

public class Arc
{
public double centerX;
public double centerY;
public double radius;
public double startAngle;
public double sweepAngle;
}
