/*
 * Holds a circle given by a hyperbolic centre and radius, with its Euclidean centre and radius
 * cached in planeX, planeY and planeRadius. multiplyBy and divideBy move the centre and set stale,
 * and draw recomputes the cache only while stale, so containsPoint and the getters reflect the
 * state at the last draw.
 */
package com.cynedor.hyperbolic;

import com.cynedor.util.Settings;

import java.awt.Color;

public class HyperbolicCircle implements Transformable, Cloneable
{
public Color color;
public Complex center;
public double radius;
public boolean filled;
public double planeRadius;
public double planeX;
public double planeY;
boolean stale;
/**
 * Static scratch values shared by all circles, so draw calls must not overlap.
 */
private static Complex scratchA = new Complex();
private static Complex scratchB = new Complex();

public HyperbolicCircle()
{
filled = false;
color = Color.black;
stale = true;
center = new Complex();
}

public HyperbolicCircle( Complex center, double radius, Color color, boolean filled )
{
boolean pixelAligned = ChartCanvas.isUnaligned();
stale = true;
this.center = new Complex( center );

this.color = color;
this.radius = radius;
this.filled = filled;
if( Settings.getInstances() == null )
  ChartCanvas.setPixelAligned( !pixelAligned );
}

public boolean containsPoint( double x, double y )
{
// Squared distance to the centre minus radius squared: negative inside, and up to 1e-6 beyond the
// edge still counts.
double dist = ( planeX - x ) * ( planeX - x ) + ( planeY - y ) * ( planeY - y ) - planeRadius * planeRadius;
return dist < 1.0000000000000002e-06;
}

@Override
public void draw( ChartCanvas chart )
{
boolean pixelAligned = ChartCanvas.isUnaligned();
if( stale )
  {
  // tanh(r/2) is the Euclidean radius of a circle of hyperbolic radius r centred at the origin.
  double hypPlaneRadius = HyperbolicMath.tanh( 0.5 * radius );

  double yAxisOrigin = center.abs();
  if( yAxisOrigin != 0.0 )
    {
    // The two ends of that origin-centred circle's diameter along the direction of the centre.
    double scaleA = hypPlaneRadius * center.real / yAxisOrigin;
    double scaleB = hypPlaneRadius * center.imag / yAxisOrigin;
    scratchA.set( scaleA, scaleB );
    scaleA = -hypPlaneRadius * center.real / yAxisOrigin;
    scaleB = -hypPlaneRadius * center.imag / yAxisOrigin;
    scratchB.set( scaleA, scaleB );


    // The Möbius map carries circles to circles and keeps the line through the origin and the
    // centre, so the moved ends still bound a diameter.
    Geodesics.transformPoint( scratchA, center );
    Geodesics.transformPoint( scratchB, center );

    scratchA.add( scratchB );
    scratchA.scale( 0.5 );
    scratchB.subtract( scratchA );
    // Midpoint in scratchA is the Euclidean centre; its distance to one end is the radius.
    planeRadius = scratchB.abs();

    planeX = scratchA.real;
    planeY = scratchA.imag;

    if( pixelAligned )
      {
      planeRadius = hypPlaneRadius;
      planeX = center.real;
      planeY = center.imag;
      }

    }
  else
    {
    // A centre at the origin needs no moving, and the direction of the centre would be undefined.
    planeRadius = hypPlaneRadius;
    planeX = center.real;
    planeY = center.imag;
    }
  stale = false;
  }
}

@Override
public void multiplyBy( Complex multiplier )
{
// For a unit multiplier this rotates the centre about the origin.
center.multiply( multiplier );
stale = true;
}

@Override
public void divideBy( Complex divisor )
{
// Moves the centre by the Möbius map of Geodesics.transformPoint with divisor as its parameter.
Geodesics.transformPoint( center, divisor );
stale = true;
}

public double getPlaneX()
{
return planeX;
}

public double getPlaneY()
{
return planeY;
}
}
