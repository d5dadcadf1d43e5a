/*
 * Works in the Poincaré unit disk: geodesicArc finds the circle through two points that meets the
 * unit circle at right angles, or marks a straight diameter segment, and drawGeodesic hands the
 * result to ChartCanvas. transformPoint applies the Möbius map (z + h) / (1 + conj(h) z). All
 * methods share static scratch Complex and Arc objects, so calls must not overlap, and an Arc
 * returned from scratchArc is overwritten by the next draw.
 */
package com.cynedor.hyperbolic;

public class Geodesics
{
/**
 * When true, geodesics are drawn as straight chords between the points.
 */
public static boolean fastLines = false;
static Complex tmpDiff = new Complex();
static Complex tmpNeg = new Complex();
static Complex tmpDen = new Complex();
static Complex tmpZ = new Complex();
static Complex tmpW = new Complex();
static Complex tmpSum = new Complex();
static Arc scratchArc = new Arc();

public static void drawGeodesic( ChartCanvas chart, Complex p1, Complex p2 )
{
if( fastLines )
  {
  chart.drawLine( p1.real, p1.imag, p2.real, p2.imag );
  return;
  }

Arc arc = Geodesics.geodesicArc( p1, p2, scratchArc );

chart.drawGeodesic( arc );
}

public static double hyperbolicDistance( double euclideanDistance )
{
return 2 * HyperbolicMath.atanh( euclideanDistance );
}

public static double euclideanDistance( Complex p1, Complex p2 )
{
double euducDist = Math.sqrt( HyperbolicMath.square( p1.real - p2.real ) + HyperbolicMath.square( p1.imag - p2.imag ) );
return euducDist;
}

static public Arc geodesicArc( Complex p1, Complex p2, Arc scratch )
{
double r1SqrdPlusOne;
double r2SqrdPlusOne;
double denom;

double radius;
double arcCX, arcCY;
double z1Uz2Arg, z2Arg, z1Arg;
double iTheta;
double oTheta;

if( scratch == null )
  scratch = new Arc();

// Must run before the circle solve, because points on one ray through the origin make its
// determinant zero.
if( ( isStraightLine( p1, p2 ) ) )
  {
  scratch.radius = 0.0;
  scratch.centerX = p1.real;
  scratch.centerY = p1.imag;
  scratch.startAngle = p2.real;
  scratch.sweepAngle = p2.imag;
  return scratch;
  }


r1SqrdPlusOne = 1 + p1.normSquared();
r2SqrdPlusOne = 1 + p2.normSquared();
// Cramer's determinant for the two equations c . p = (1 + |p|^2) / 2, which place centre c so that
// the circle through p is orthogonal to the unit circle.
denom = ( p1.real * p2.imag - p2.real * p1.imag );

// Folds the halving into the reciprocal of the determinant.
denom = 0.5 / denom;
tmpZ.set( ( denom * (double)( r1SqrdPlusOne * p2.imag - r2SqrdPlusOne * p1.imag ) ),
          ( denom * (double)( r2SqrdPlusOne * p1.real - r1SqrdPlusOne * p2.real ) )
);


radius = euclideanDistance( tmpZ, p2 );
tmpSum.assign( p1 );
tmpSum.subtract( tmpZ );
z1Arg = tmpSum.arg();
tmpW.assign( p2 );
tmpW.subtract( tmpZ );
z2Arg = tmpW.arg();

// Both angles are moved into [0, 2pi) before their difference is taken.
if( z1Arg < 0 )
  z1Arg += 2 * Math.PI;
if( z2Arg < 0 )
  z2Arg += 2 * Math.PI;
z1Uz2Arg = z2Arg - z1Arg;
// Wraps the sweep into [-pi, pi] so the arc takes the short way from p1 to p2; 350 degrees to 10
// degrees gives -340 and then +20 degrees.
if( z1Uz2Arg > Math.PI )
  z1Uz2Arg -= 2 * Math.PI;
if( z1Uz2Arg < -Math.PI )
  z1Uz2Arg += 2 * Math.PI;


arcCX = tmpZ.real;
arcCY = tmpZ.imag;

iTheta = z1Arg;
oTheta = z1Uz2Arg;

scratch.centerX = arcCX;
scratch.centerY = arcCY;
scratch.radius = radius;
scratch.startAngle = iTheta;
scratch.sweepAngle = oTheta;
return scratch;
}

public static double tanhHalf( double x )
{
// Inverse of hyperbolicDistance: Euclidean distance from the origin of a point at hyperbolic
// distance x.
return HyperbolicMath.tanh( 0.5 * x );
}

public static void transformPoint( Complex point, Complex h )
{

// Numerator point + h.
tmpDiff.setSum( point, h );

tmpNeg.setConjugate( h );
tmpDen.setProduct( tmpNeg, point );


// Denominator 1 + conj(h) * point; with h = 0.5 the origin maps to 0.5 / 1 = 0.5, so h becomes the
// new position of the origin.
tmpDen.addReal( 1.0 );

point.setQuotient( tmpDiff, tmpDen );
}

static boolean isStraightLine( Complex p1, Complex p2 )
{
double z1Mod, z2Mod;
double z1Arg, z2Arg;
boolean isLine = false;
z1Mod = p1.normSquared();
z2Mod = p2.normSquared();
z1Arg = p1.arg();
z2Arg = p2.arg();
// The 1e-6 limit is on the squared modulus, so any point within 0.001 of the origin counts as on a
// diameter.
if( ( z1Mod < 1.0000000000000002e-06 ) || ( z2Mod < 1.0000000000000002e-06 ) )
  {
  isLine = true;
  }
else
  {
  // Equal or opposite arguments put both points on one line through the origin.
  if( ( ( z1Mod >= 1.0000000000000002e-06 ) && ( z2Mod >= 1.0000000000000002e-06 ) )
      && ( ( Math.abs( z1Arg - z2Arg ) < 1.0000000000000002e-06 )
           || ( Math.abs( ( z1Arg - z2Arg ) - Math.PI ) < 1.0000000000000002e-06 )
           || ( Math.abs( ( z1Arg - z2Arg ) + Math.PI ) < 1.0000000000000002e-06 ) ) )
    isLine = true;
  }
return isLine;
}
}
