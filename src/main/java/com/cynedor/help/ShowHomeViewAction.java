/*
 * Runs as a background task that loads help through HelpManager.showHelp and then, in onFinished,
 * uses HelpManager.helpBroker to pick a fixed topic and view from the keys table and bring up the
 * help window. onFinished reads the broker only after computeResult has run, and skips all broker
 * calls when it is null. The owner is marked not busy in either case.
 */
package com.cynedor.help;

import com.cynedor.ui.MainWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

import java.awt.Window;

import javax.help.BadIDException;

final class ShowHomeViewAction extends CancellableTask
{
final MainWindow owner;
private static final String[] keys;

// decodes the packed, XOR-masked strings
static
{
// Three entries: keys[0] is the debug message, keys[1] the view name and keys[2] the topic ID used
// in onFinished.
String[] decoded = new String[3];
int count = 0;
String packed = "";
int packedLength = "".length();
// Length of the first segment; every later segment is preceded by one char that holds its own
// length, read at the end of each pass.
char segmentLength = '\u001e';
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
        mask = 77;
        break;
      case 1:
        mask = 58;
        break;
      case 2:
        mask = 59;
        break;
      case 3:
        mask = 123;
        break;
      case 4:
        mask = 52;
        break;
      case 5:
        mask = 23;
        break;
      default:
        mask = 103;
        break;
      }
    // The mask repeats every 7 chars and restarts at position 0 in each segment.
    chars[k] = (char)( chars[k] ^ ( 74 ^ mask ) );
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

ShowHomeViewAction(MainWindow owner)
{
super();
this.owner = owner;
}

@Override
public Object computeResult()
{
HelpManager.showHelp();
return null;
}


@Override
public void onFinished()
{
// no broker when the help file could not be read
if (HelpManager.helpBroker != null) {
// A BadIDException for an unknown topic is only logged, so the view is still set and the window
// still shown.
try {
	HelpManager.helpBroker.setCurrentID(keys[2]);
} catch(BadIDException ex) {
	AppLog.rootLog.debug(keys[0]);
}
HelpManager.helpBroker.setCurrentView(keys[1]);
HelpManager.switchWindow((Window)null);
}
// Outside the broker check so the owner leaves its busy state even when help could not be loaded.
owner.setBusy(false);
return;
}
}
