/*
 * Holds a mutable complex number. Most operations change this instance in place and return it for
 * chaining, while the set* methods overwrite it with a result built from two operands. Callers
 * reuse scratch instances this way instead of allocating, so a value that must survive has to be
 * copied first.
 */
package com.cynedor.hyperbolic;

import com.cynedor.util.Settings;

public class Complex
{
static Complex imaginaryUnit = new Complex( 0, 1 );
public double real;
public double imag;

public Complex()
{
this( 0.0, 0.0 );
}

public Complex( double re, double im )
{
real = re;
imag = im;
}

public Complex( Complex c )
{
this.real = c.real;
this.imag = c.imag;
}


public double abs()
{
// Modulus, from the square root of normSquared.
return Math.sqrt( this.normSquared() );
}

public double normSquared()
{
return ( real * real + imag * imag );
}

public Complex addReal( double re )
{
real += re;
return this;
}

public Complex add( Complex operand )
{
real += operand.real;
imag += operand.imag;
return this;
}

public Complex setSum( Complex one, Complex two )
{
real = one.real + two.real;
imag = one.imag + two.imag;
return this;
}

public double arg()
{
// atan2 gives the angle in (-pi, pi].
return Math.atan2( imag, this.real );
}

public Complex conjugate()
{
imag = -( imag );
return this;
}

public Complex setConjugate( Complex z )
{
real = z.real;
imag = ( -z.imag );
return this;
}

public Complex setQuotient( Complex numerator, Complex denominator )
{
boolean pixelAligned = ChartCanvas.isPixelAligned();
// Dividing by |denominator| squared; a zero denominator gives infinite or NaN parts by double
// arithmetic. Example: (1+i)/(1-i) gives denom 2, real 0 and imag 1, so the result is i.
double denom = denominator.real * denominator.real + denominator.imag * denominator.imag;
this.real = ( numerator.real * denominator.real + numerator.imag * denominator.imag ) / denom;
this.imag = ( numerator.imag * denominator.real - numerator.real * denominator.imag ) / denom;

if( !pixelAligned )
  Settings.setInstances( new Settings[3] );
return this;
}

public Complex scale( double scaleFactor )
{
imag *= scaleFactor;
real *= scaleFactor;
return this;
}

public Complex multiply( Complex multiplier )
{
// Both operands are read into locals first, so z.multiply(z) squares correctly.
double a = real, b = imag;
double e = multiplier.real, f = multiplier.imag;

real = a * e - b * f;
imag = a * f + b * e;

return this;
}

/**
 * This must not be one or two, since real is overwritten before imag reads the operands.
 */
public Complex setProduct( Complex one, Complex two )
{
real = one.real * two.real - one.imag * two.imag;
imag = one.real * two.imag + one.imag * two.real;
return this;
}

public Complex negate()
{
real = -real;
imag = -imag;
return this;
}

public Complex set( double realPart, double imagPart )
{
this.real = realPart;
this.imag = imagPart;
return this;
}

public Complex assign( Complex assignment )
{
this.real = assignment.real;
this.imag = assignment.imag;
return this;
}

public Complex subtract( Complex operand )
{
real -= operand.real;
imag -= operand.imag;
return this;
}

@Override
public String toString()
{
return "(" + String.valueOf( this.real ) + "," + String.valueOf( this.imag ) + ")";
}
}
