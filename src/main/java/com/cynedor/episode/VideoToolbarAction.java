/*
 * Runs edit mode changes in a background task and sends clicks on the help button to a help topic.
 * setEditMode marks the frame busy and hands the requested mode to an EditModeTask.
 * actionPerformed handles the help button itself and passes other events to the superclass, and
 * the static initializer prepares helpTopic before any instance exists.
 */
package com.cynedor.episode;

import com.cynedor.help.HelpManager;
import com.cynedor.ui2.TextFileFrame;
import com.cynedor.util.CancellableTask;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class VideoToolbarAction extends TextFileFrame {

  public VideoToolbarAction(MainFrame mainFrame) {
      super(mainFrame);
  }

  /**
    * @param editMode passed to the background task
    */
   @Override
   public void setEditMode(boolean editMode) {
      // The frame is marked busy before the task is created and started.
      setBusy(true);
      CancellableTask task = new EditModeTask(this);
      // The requested mode reaches the task boxed as a Boolean payload.
      task.setPayload(new Boolean(editMode));
      task.start();
   }

  /**
   * The help button opens the help topic; other events go to the superclass.
   *
   * @param event an <code>ActionEvent</code> value
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    // The event source is cast to Component so it can be compared with helpButton.
    Component button = (Component) event.getSource();
    int state = SqlHelper.getState();
    event.getActionCommand();
    if (button == helpButton) {
      // Help clicks open helpTopic through HelpManager, with this frame as the first argument.
      HelpManager.launchTopic(this, helpTopic);
      if (state == 0) return;
    }
    // Events from other sources go to the superclass handler.
    super.actionPerformed(event);
  }

  /**
   * Assigned once, by the static initializer below.
   */
  private static final String helpTopic;

  // Decodes the help topic string
  static {
    // Each character is XORed with key 51 combined with one of seven masks chosen by its position
    // modulo 7. Once every position has been processed, the result is interned into helpTopic.
    char[] chars = "".toCharArray();
    int end = chars.length;
    int index = 0;
    int key = 51;
    int checkEnd;
    if (end <= 1) {
      checkEnd = 0;
    } else {
      checkEnd = 1;
    }
    while (true) {
      if (checkEnd == 0) {
        int charIndex = index;
        while (true) {
          char ch = chars[charIndex];
          int mask;
          switch (index % 7) {
            case 0:
              mask = 91;
              break;
            case 1:
              mask = 83;
              break;
            case 2:
              mask = 126;
              break;
            case 3:
              mask = 34;
              break;
            case 4:
              mask = 92;
              break;
            case 5:
              mask = 68;
              break;
            default:
              mask = 28;
              break;
          }
          chars[charIndex] = (char) (ch ^ (key ^ mask));
          index++;
          if (key != 0) {
            break;
          }
          charIndex = key;
        }
        checkEnd = 1;
        continue;
      }
      if (end <= index) {
        helpTopic = new String(chars).intern();
        break;
      }
      checkEnd = 0;
    }
  }

}
