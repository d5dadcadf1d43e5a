/*
 * Loads media for a VideoPanel in the background, driven by a HistoryEntry payload. computeResult
 * queries the database only when the entry is flagged, and it stores the resulting Vector and
 * count on the panel. It then copies the panel's page and links back into the entry and clears the
 * flag, checking for cancellation between steps. onFinished reports either an empty result or the
 * count, and it clears the frame's busy state in both branches.
 */
package com.cynedor.episode;

import com.cynedor.history.HistoryEntry;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui2.AppContext;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

import java.util.Vector;

class VideoLoadTask extends CancellableTask {
   final VideoPanel owner;
   /**
    * Set in computeResult and read again by onFinished, so onFinished relies on computeResult
    * having run first.
    */
   HistoryEntry    loadState        = null;

   VideoLoadTask(VideoPanel m_this) {
      owner = m_this;
   }

   @Override
   public Object computeResult() {
      try {
         loadState = (HistoryEntry)getPayload();
         // An unflagged entry loads nothing and leaves the panel unchanged.
         if (!loadState.flagged)
            return null;
         Vector myMedia = ((SqlHelper)AppContext.getDatabase()).loadMedia(loadState.bookmarks);
         // Checked after the query, so a cancelled task never replaces the panel's media.
         if (isCancelled())
            return null;
         // Save results
         VideoPanel.setMedia(owner, myMedia);
         VideoPanel.setStartIndex(owner, 0);
         // A null result leaves the previous item count in place.
         if (myMedia != null)
            VideoPanel.setItemCount(owner, myMedia.size());
         if (isCancelled())
            return null;
         // Update loadState
         loadState.page = VideoPanel.getPage(owner);
         loadState.links = VideoPanel.getLinks(owner);
         // Clearing the flag makes a later run with the same entry return at the flag check.
         loadState.flagged = false; // done
      } catch(Exception e) {
         AppLog.rootLog.debug(e, e);
      }
      // The result is always null; all output goes through the panel setters.
      return null;
   }

   @Override
   public void onFinished() {
      if (isCancelled())
         return;
      // The branch depends on the panel's result count, not on the Vector loaded above.
      if (VideoPanel.getResultCount(owner) == 0) { // no results
         VideoPanel.getStatusBar(owner).setStatus(strings[2]);
         VideoPanel.getStatusBar(owner).setStatus(strings[1]);
         // The setting defaults to false, so the error dialog is shown unless the setting is on.
         if (VideoPanel.getSettings().getBoolean(strings[3], false))
            java.awt.Toolkit.getDefaultToolkit().beep();
         else
            Dialogs.reportError(VideoPanel.getMainFrame(owner), null, VideoPanel.getSettings().getString(strings[4]),
                  VideoPanel.getSettings().getString(strings[5]));
         VideoPanel.getList(owner).clear();
         VideoPanel.getMainFrame(owner).setBusy(false);
      } else { // report results
         Object[] count = {new Integer(VideoPanel.getResultCount(owner))};
         VideoPanel.getStatusBar(owner).showFormatted(strings[0], count);
         VideoPanel.setLoaded(owner, true);
         // A frozen entry restores the saved view; otherwise the list takes the focus.
         if (loadState.isFrozen())
            owner.restoreView();
         else
            VideoPanel.getList(owner).requestFocus(); // give list the focus
         VideoPanel.getMainFrame(owner).setBusy(false);
      }
   }

   private static final String strings[];

   // decodes the string table
   static {
      String as[] = new String[6];
      int count = 0;
      String s = "";
      int length = "".length();
      char partLength = '\021';
      int pos = -1;
      int key = 73;
      boolean secondPass = false;
      // Same scheme as in the other tables: key 73, a mask cycling every 7 chars; at k = 2 a char
      // is XORed with 73 ^ 119 = 62.
      for (;;) {
         pos++;
         char[] cs = s.substring(pos, pos + partLength).toCharArray();
         int k = 0;
         do {
            int mask;
            switch (k % 7) {
            case 0:
               mask = 23;
               break;
            case 1:
               mask = 66;
               break;
            case 2:
               mask = 119;
               break;
            case 3:
               mask = 103;
               break;
            case 4:
               mask = 31;
               break;
            case 5:
               mask = 54;
               break;
            default:
               mask = 118;
               break;
            }
            cs[k] = (char) (cs[k] ^ (key ^ mask));
            k++;
         } while (k < cs.length);
         as[count++] = new String(cs).intern();
         pos += partLength;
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
         partLength = '\022';
         pos = -1;
         key = 117;
      }
      strings = as;
   }
}
