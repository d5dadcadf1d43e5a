package com.cynedor.help;

import com.cynedor.util.Settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowGeometrySaver extends WindowAdapter
{
private static final String[] keys;

// decodes the packed, XOR-masked strings
static
{
String[] decoded = new String[2];
int count = 0;
String packed = "";
int packedLength = "".length();
char segmentLength = '\u000e';
int pos = -1;
while( true )
  {
  pos++;
  char[] chars = packed.substring( pos, pos + segmentLength ).toCharArray();
  int k = 0;
  do
    {
    int mask;
    switch( k % 7 )
      {
      case 0:
        mask = 51;
        break;
      case 1:
        mask = 55;
        break;
      case 2:
        mask = 94;
        break;
      case 3:
        mask = 96;
        break;
      case 4:
        mask = 99;
        break;
      case 5:
        mask = 121;
        break;
      default:
        mask = 6;
        break;
      }
    chars[k] = (char)( chars[k] ^ ( 31 ^ mask ) );
    k++;
    }
  while( k < chars.length );
  decoded[count++] = new String( chars ).intern();
  pos += segmentLength;
  if( pos >= packedLength )
    break;
  segmentLength = packed.charAt( pos );
  }
keys = decoded;
}

@Override
public void windowClosing(WindowEvent ev) {
    Settings settings = HelpManager.settings;
    settings.setPoint(keys[0], HelpManager.helpBroker.getLocation());
    HelpManager.settings.setDimension(keys[1], HelpManager.helpBroker.getSize());
}

}
