package com.cynedor.help;

import com.cynedor.ui.BaseDialog;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

import javax.help.BadIDException;

final class RestoreViewAction extends CancellableTask
{
final BaseDialog owner;
private static final String[] keys;

// decodes the packed, XOR-masked strings
static
{
String[] decoded = new String[2];
int count = 0;
String packed = "";
int packedLength = "".length();
char segmentLength = '\u0003';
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
        mask = 7;
        break;
      case 1:
        mask = 5;
        break;
      case 2:
        mask = 19;
        break;
      case 3:
        mask = 56;
        break;
      case 4:
        mask = 96;
        break;
      case 5:
        mask = 38;
        break;
      default:
        mask = 69;
        break;
      }
    chars[k] = (char)( chars[k] ^ ( 20 ^ mask ) );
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

RestoreViewAction(BaseDialog owner)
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
int count = HelpManager.lockCode();
// no broker when the help file could not be read
if( HelpManager.helpBroker != null )
{
try{
    if( getPayload() != null )
      {
      HelpManager.helpBroker.setCurrentID( (String)getPayload() );
      }
    }catch(BadIDException ex)
      {
      AppLog.rootLog.debug(keys[1]+( (String)getPayload() ));
      }
HelpManager.helpBroker.setCurrentView( keys[0] );
HelpManager.switchWindow(owner);
}
owner.setBusy(false);
if( Settings.getInstances() == null )
  {
  count++;
  HelpManager.setLockState(count);
  }
return;
}

}
