/*
 * Carries a list of EpisodeObject entries through Swing data transfer, offering them either as the
 * panel-specific flavor obtained from EpisodePanel or as plain text. Entries are appended with
 * addItem before the transferable is handed off. getTransferData then returns an Enumeration over
 * the Vector for the custom flavor, or a newline-joined string of each entry's toString for
 * stringFlavor. Debug logging reads a static string table built once at class initialization.
 */
package com.cynedor.episode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import com.cynedor.util.AppLog;

class EpisodeTransferable implements Transferable {
   final EpisodePanel   owner;
   /**
    * Only addItem fills this; the text export casts every element to EpisodeObject.
    */
   protected Vector items;

   public EpisodeTransferable(EpisodePanel m_this) {
      items = new Vector();
      owner = m_this;
   }

   public void addItem(EpisodeObject s) {
      items.addElement(s);
   }

   @Override
   public DataFlavor[] getTransferDataFlavors() {
      AppLog.rootLog.debug(strings[1]);
      // Custom flavor first, text second, which is the preference order a Transferable reports.
      DataFlavor flavors[] = new DataFlavor[2];
      flavors[0] = EpisodePanel.getEpisodeFlavor(owner);
      flavors[1] = DataFlavor.stringFlavor;
      return flavors;
   }

   @Override
   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      AppLog.rootLog.debug(strings[3] + flavor.getParameter(strings[2]));
      if (flavor.equals(EpisodePanel.getEpisodeFlavor(owner))) {
         AppLog.rootLog.debug(strings[8]);
         // The Enumeration walks the Vector itself, so it reflects entries added later.
         return items.elements();
      }
      if (flavor.equals(DataFlavor.stringFlavor)) {
         AppLog.rootLog.debug(strings[0]);
         String buf = "";
         int i = 0;
         int k = items.size();
         // Every entry is followed by a newline, so entries "A" and "B" give "A\nB\n"; an empty
         // list gives "".
         while (i < k) {
            EpisodeObject Episode = (EpisodeObject)items.get(i);
            String s = Episode.toString();
            buf = buf + s + "\n";
            i++;
         }
         AppLog.rootLog.debug(strings[9] + buf);
         return (buf);
      } else {
         AppLog.rootLog.debug(strings[6]);
         return null;
      }
   }

   @Override
   public boolean isDataFlavorSupported(DataFlavor flavor) {
      AppLog.rootLog.debug(strings[4]);
      // Accepts exactly the two flavors listed by getTransferDataFlavors.
      if (flavor.equals(EpisodePanel.getEpisodeFlavor(owner))) {
         AppLog.rootLog.debug(strings[7]);
         return true;
      } else if (flavor.equals(DataFlavor.stringFlavor)) {
         AppLog.rootLog.debug(strings[5]);
         return true;
      }
      return false;
   }

   private static final String strings[];

   // decodes the string table
   static {
      String as[] = new String[10];
      int count = 0;
      String s = "";
      int length = "".length();
      char partLength = '\025';
      int pos = -1;
      int key = 71;
      boolean secondPass = false;
      // Each pass takes one length-prefixed part of s and XORs every char with key ^ mask, the
      // mask cycling every 7 positions; at k = 8, k % 7 is 1, so the mask is 43 and the char is
      // XORed with 71 ^ 43 = 108.
      for (;;) {
         pos++;
         char[] cs = s.substring(pos, pos + partLength).toCharArray();
         int k = 0;
         do {
            int mask;
            switch (k % 7) {
            case 0:
               mask = 103;
               break;
            case 1:
               mask = 43;
               break;
            case 2:
               mask = 3;
               break;
            case 3:
               mask = 85;
               break;
            case 4:
               mask = 1;
               break;
            case 5:
               mask = 27;
               break;
            default:
               mask = 96;
               break;
            }
            cs[k] = (char) (cs[k] ^ (key ^ mask));
            k++;
         } while (k < cs.length);
         as[count++] = new String(cs).intern();
         pos += partLength;
         // The char just past a part gives the next part's length; the next loop pass steps pos
         // past it.
         if (pos < length) {
            partLength = s.charAt(pos);
            continue;
         }
         if (secondPass)
            break;
         // switch to the second encoded block
         secondPass = true;
         s = "";
         length = "".length();
         partLength = '\026';
         pos = -1;
         key = 93;
      }
      strings = as;
   }
}
