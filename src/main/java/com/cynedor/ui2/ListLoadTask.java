package com.cynedor.ui2;

import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.ValueItem;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Pair;

class ListLoadTask extends CancellableTask {
   final int mode;
   final FieldUpdatePanel owner;

   ListLoadTask(FieldUpdatePanel owner, int mode) {
      this.owner = owner;
      this.mode = mode;
   }
   
   @Override
   public Object computeResult() {
      com.cynedor.util.Settings[] flags = AppContext.getSettingsArray();
      try {
         int total= owner.view.itemList.getModel().getSize();
         owner.view.addedCount = 0;
         owner.view.duplicateCount = 0;
         owner.view.skippedCount = 0;
         // fetch our properties 
         PropertyStore settings= owner.getSettings();
         String collection = (String) ((Pair) settings.get(messages[11])).getValue();
         // retrieve our list formatter, if any
         OptionPanel panel= owner.view.formatChooser.getSelectedPanel();
        FieldUpdatePanel.setActiveItem(owner, null);
         // reset the database
        AppContext.getDatabase().checkpoint();
		AppLog.appLog.debug("");
		AppLog.appLog.debug( messages[7]);
		// process each item
      for (int i= 0; i<total ; i++ ) {
         if ((i+1) % 1000 == 0) { 
            ResultEvent event= new ResultEvent(this);
            event.setCode(i+1);
            event.setIndex(total);
                event.setMessage(com.cynedor.util.Settings.getInstance().getString(messages[3]));
                owner.fireProgress(event);
                if (event.isCancelled() && flags == null) {
                    return null;
                } // if
         } // if
         
            // notify our listeners any time we process an item
            ResultEvent event= new ResultEvent(this);
            event.setCode(i+1);
            event.setIndex(total);
            owner.fireProgress(event);
            if (event.isCancelled() && flags == null) {
               return null;
            } // if
            // get item      
            ValueItem item = (ValueItem) owner.view.itemList.getModel().getElementAt(i);            
         // initialize our return to just the value of our item
          String rc= item.toString();
          String[] list= new String[] { rc};
          // in this mode, first look up the ids for our item
           if (mode == 4) {   
               // trim any surrounding spaces
               String value= list[0].trim(); 
               // look for our space
               int index= value.indexOf(" ");
               if (index != -1) {
                  // chop the suffix  
                  value= value.substring(0, index);
               } // if   
               list= AppContext.getDatabase().findIds(value);
               // if no data defined, we're done
               if (list == null) {
                  // update our library item index
                  item.setIndex(0);
                  // log skipping
                  AppLog.appLog.debug( messages[6]+item+messages[4]);
              // increment our total 
              owner.view.skippedCount++;
                  if (flags == null) {
                     continue;
                  } // if
               } // if
           } // if
         
         // foreach item in the list
         for ( int j = 0; j < list.length; j++) {
          // an id that can't be read or handled skips this item, not the rest of the list
          try {
            // start with default title
                String title= (String)owner.getSettings().get(messages[9]);
                // fetch the bookid from our list
            long bookid= Long.parseLong(list[j]);
            format: {
               // if a list format is selected
               if (panel.isListSelected()) {
                  // get our formatted title
                  title= owner.formatTitle( bookid, panel.getSelectedValue());
                  if (flags == null) {
                     break format;
                  } // if
               } // if
               if (panel instanceof DefaultFormatPanel) {
                  title= owner.formatDefaultTitle(bookid, collection, title);              
                  if (flags == null) {
                     break format;
                  } // if
               } // if
               if (panel instanceof CustomFormatPanel) {
                      // get our formatted title
                       title= owner.formatCustomTitle( bookid, collection,(CustomFormatPanel)panel);              
                  if (flags == null) {
                     break format;
                  } // if
               } // if
               if (panel instanceof TemplateFormatPanel) {
                  title= owner.formatTemplateTitle(bookid, collection,(TemplateFormatPanel)panel);
                  if (flags == null) {
                     break format;
                  } // if
               } // if
               if (panel instanceof ReportFormatPanel) {
                   title= owner.formatReportTitle((ReportFormatPanel)panel); 
               } // if
            } // format
           int result;
         if (panel instanceof OrderedFormatPanel) { 
            int type= ((OrderedFormatPanel)panel).getType();
                  if (type == 3) {
                         result= AppContext.getDatabase().checkItem(bookid, collection);
                         if (flags != null) {
                            result= AppContext.getDatabase().updateByIndex(bookid, collection, type);
                         } // if
                  } // if
                  else {
                     // add a row to our db
                     result= AppContext.getDatabase().updateByIndex(bookid, collection, type);
                  } // else
            if (flags != null) {
                  result= AppContext.getDatabase().addTitledItem(bookid, collection, title);
            } // if
         } // if
         else {
            // add a row to our db
             result= AppContext.getDatabase().addTitledItem(bookid, collection, title);
         } // else
            
         // prepare our text message
         String message= list[j]+messages[2]+AppContext.getDatabase().describe(bookid);
         status: {
          // if done, update our status
         if (result == 1) {
            // we are complete
            item.setIndex(3);
            // update our status column
            item.setValue(message);
                    // log inserting
                    AppLog.appLog.debug(messages[1]+collection+ "" +title );
            // increment our total 
            owner.view.addedCount++;     
            AppContext.getDatabase().removeItem(Long.parseLong(list[ j]));
            if (flags == null) {
               break status;
            } // if
         } // if
         if (result == 0) {
            item.setIndex(4);
            // update our status column
            item.setValue(message);
                    AppLog.appLog.debug( messages[13]+collection+ "" +title );
            // increment our total 
            owner.view.duplicateCount++;
            if (flags == null) {
               break status;
            } // if
         } // if
             // we skipped this item
                item.setIndex(0);
          // increment our total 
          owner.view.skippedCount++;
         } // status
          } catch (Exception ex) {
             AppLog.rootLog.debug(ex, ex);
             item.setIndex(0);
             owner.view.skippedCount++;
          } // catch
            if (flags != null) {
               break;
            } // if
         } // for
            if (flags != null) {
               break;
            } // if
      } // for      
      }
      catch (Exception ex) {
          AppLog.rootLog.debug(ex, ex);
      } // catch
      return null;
   } // computeResult

   
    /**
     * invoked on completion or cancel (EDT)
     */
    @Override
    public void onFinished(){
        try {
            owner.view.statusLabel.clear();
            owner.view.statusLabel.setText(messages[0]);
            FieldUpdatePanel.getListView(owner).repaint();
            if (owner.view.activeFormat instanceof ReportFormatPanel) {
                com.cynedor.util.Settings.getInstance().setInt(messages[12], ((ReportFormatPanel) owner.view.activeFormat).getSelection());
                com.cynedor.util.Settings.getInstance().setString(messages[14], FieldUpdatePanel.getSortState(owner));
                com.cynedor.util.Settings.getInstance().setString(messages[8], FieldUpdatePanel.getColumnState(owner));
            } // if
        } catch (Exception ex) {
            AppLog.rootLog.debug(ex, ex);
        }
        FieldUpdatePanel.setDone(owner, true);
        PropertyStore settings= owner.getSettings();
        settings.put(messages[5], messages[10]);
        } // onFinished()
    
    /*
     * have the run cancelled
     */
    @Override
    public void cancel() {
        FieldUpdatePanel.setCancelled(owner, true);
        // do base
        super.cancel();
        } // cancel
    
   // encoded literals
   private static final String[] messages;

   static {
      String[] decoded = new String[15];
      int count = unpack("", '\u0010', 119, decoded, 0);
      unpack("", '\u000b', 120, decoded, count);
      messages = decoded;
   }

   // each segment after the first is prefixed by its length
   private static int unpack(String packed, char firstLength, int key, String[] out, int count) {
      int length = packed.length();
      int start = 0;
      char segmentLength = firstLength;
      while (true) {
         out[count++] = decode(packed.substring(start, start + segmentLength), key);
         start += segmentLength;
         if (start >= length) {
            return count;
         }
         segmentLength = packed.charAt(start);
         start++;
      }
   }

   private static String decode(String segment, int key) {
      char[] chars = segment.toCharArray();
      int i = 0;
      do {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 13;
               break;
            case 1:
               mask = 69;
               break;
            case 2:
               mask = 83;
               break;
            case 3:
               mask = 111;
               break;
            case 4:
               mask = 24;
               break;
            case 5:
               mask = 97;
               break;
            default:
               mask = 53;
               break;
         }
         chars[i] = (char) (chars[i] ^ (key ^ mask));
         i++;
      } while (i < chars.length);
      return new String(chars).intern();
   }
}
