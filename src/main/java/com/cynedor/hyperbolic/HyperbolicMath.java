/*
 * Scalar helpers for the hyperbolic code; atanh is finite only for |x| < 1.
 */
package com.cynedor.hyperbolic;

public class HyperbolicMath
{
public static double atanh( double x )
{
return 0.5 * Math.log( ( 1. + x ) / ( 1. - x ) );
}

public static double square( double x )
{
return x * x;
}

public static double tanh( double x )
{
double expx = Math.exp( x );
// Squaring gives e^(2x), since tanh x = (e^(2x) - 1) / (e^(2x) + 1).
expx *= expx;
return ( expx - 1 ) / ( expx + 1 );
}
}
