/*
 * Maps model coordinates to pixels by adding an origin and multiplying by a scale, then draws
 * lines, circles and arcs on the wrapped AWT Graphics. Arcs are drawn as chains of straight chords
 * whose count comes from segmentCount. The Graphics must be supplied through the constructor
 * before any draw call, since the no-argument constructor leaves it null.
 */
package com.cynedor.hyperbolic;

import java.awt.Color;
import java.awt.Graphics;

public class ChartCanvas
{
static double degreesPerRadian = 180.0 / Math.PI;
Graphics graphics;
double scaleX = 1;
double scaleY = 1;
double originX;
double originY;
/**
 * Static, so one setting is shared by all canvases.
 */
private static boolean pixelAligned = true;

public ChartCanvas()
{

}

public ChartCanvas( Graphics g )
{
graphics = g;
}


public void drawArc( double centerX, double centerY, double radius, double startAngle, double sweepAngle )
{
// Chords are joined end to end: each chord starts where the previous one ended.
int segments = segmentCount( radius, sweepAngle );
int pxStart = toPixelX( centerX + radius * Math.cos( startAngle ) );
boolean pixelAligned = ChartCanvas.isUnaligned();
int pyStart = toPixelY( centerY + radius * Math.sin( startAngle ) );
int pxEnd;
int pyEnd;
for( int si = 1; si <= segments; si++ )
  {
  // Example: startAngle 0, sweepAngle pi/2 and 18 segments give chord ends every pi/36 (5
  // degrees), the last at exactly pi/2.
  double segmentEndAngle = startAngle + ( si * sweepAngle / (double)segments );
  pxEnd = toPixelX( centerX + radius * Math.cos( segmentEndAngle ) );
  pyEnd = toPixelY( centerY + radius * Math.sin( segmentEndAngle ) );
  graphics.drawLine( pxStart, pyStart, pxEnd, pyEnd );
  pxStart = pxEnd;
  pyStart = pyEnd;
  if( pixelAligned )
    break;
  }
}

public void drawGeodesic( Arc arc )
{
// With radius 0 the centre fields hold the first endpoint and the angle fields hold the second
// endpoint's x and y, as Geodesics.geodesicArc packs them.
if( arc.radius == 0.0 )
  {
  drawLine( arc.centerX, arc.centerY, arc.startAngle, arc.sweepAngle );
  }
else
  {
  drawArc( arc.centerX, arc.centerY, arc.radius, arc.startAngle, arc.sweepAngle );
  }
}


public void drawCircle( double centerX, double centerY, double radius )
{
graphics.drawOval( toPixelX( centerX - radius ), toPixelY( centerY - radius ), toPixelX( 2 * radius ), toPixelY( 2 * radius ) );
}

public void drawLine( double x1, double y1, double x2, double y2 )
{
graphics.drawLine( toPixelX( x1 ), toPixelY( y1 ), toPixelX( x2 ), toPixelY( y2 ) );
}

public void fillCircle( double centerX, double centerY, double radius )
{
graphics.fillOval( toPixelX( centerX - radius ), toPixelY( centerY - radius ), toPixelX( 2 * radius ), toPixelY( 2 * radius ) );
}

public Graphics getGraphics()
{
return graphics;
}

private int segmentCount( double radius, double sweepAngle )
{
// A zero radius is a straight segment, so one chord suffices.
if( radius == 0 )
  return 1;

// one segment per 5 degrees, but never more than the radius in pixels allows
int segs = Math.min( (int)Math.ceil( Math.abs( ( sweepAngle * degreesPerRadian / 5.0 ) ) ), Math.abs( toPixelX( radius ) ) + 1 );

// Example: a sweep of pi (180 degrees) asks for 36 chords, but a radius of 10 pixels caps it at
// 11.
return segs;
}

public void setColor( Color color )
{
graphics.setColor( color );
}

public void setScale( double scale )
{
scaleX = scale;
scaleY = scale;
}

public int toPixelX( double x )
{
// Truncates toward zero; with scale 100 and origin 1, x = -0.5 maps to pixel 50.
return (int)( scaleX * ( x + originX ) );
}

public int toPixelY( double y )
{
return (int)( scaleY * ( y + originY ) );
}

public static void setPixelAligned( boolean alignedMode )
{
pixelAligned = alignedMode;
}

public static boolean isPixelAligned()
{
return pixelAligned;
}

public static boolean isUnaligned()
{
if( !isPixelAligned() )
  return true;
return false;
}
}
