/*
 * Runs as a background task that loads help through HelpManager.showHelp and then, if a broker
 * exists, switches it to the view named by label and shows the help window, without choosing a
 * topic. The owner is marked not busy whether or not a broker exists.
 */
package com.cynedor.help;

import com.cynedor.ui.MainWindow;
import com.cynedor.util.CancellableTask;

import java.awt.Window;

final class ShowMainViewAction extends CancellableTask
{
final MainWindow owner;
private static final String label;

// decodes the XOR-masked string
static
{
char[] chars = "".toCharArray();
int k = 0;
do
  {
  int mask;
  switch( k % 7 )
    {
    case 0:
      mask = 15;
      break;
    case 1:
      mask = 66;
      break;
    case 2:
      mask = 87;
      break;
    case 3:
      mask = 111;
      break;
    case 4:
      mask = 78;
      break;
    case 5:
      mask = 96;
      break;
    default:
      mask = 114;
      break;
    }
  // The mask depends on the char position modulo 7.
  chars[k] = (char)( chars[k] ^ ( 18 ^ mask ) );
  k++;
  }
while( k < chars.length );
label = new String( chars ).intern();
}

ShowMainViewAction(MainWindow owner)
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
if( HelpManager.helpBroker != null )
{
// No topic is set here, so the broker keeps whatever topic it last showed.
HelpManager.helpBroker.setCurrentView( label );
HelpManager.switchWindow((Window)null);
}
owner.setBusy(false);
return;
}
}
