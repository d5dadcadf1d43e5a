/*
 * Static helpers that show modal JOptionPane message, input and confirm dialogs, or in detail mode
 * route the text to a StatusBar instead of a dialog. A static initializer fills the texts table
 * once: decodeBlock splits each block into segments and hands each to decode, which XORs its
 * characters with a key and the rotating KEY_MASK. The report and show methods store the StatusBar
 * they receive in statusListener and, in dialog mode, set a status string from texts before the
 * dialog blocks. confirmYesNo and askThreeWayChoice translate their strings through the Settings
 * instance loaded in the same initializer.
 */
package com.cynedor.ui;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

import com.cynedor.util.Settings;


/** Commonly used dialogs.
 * */
public class Dialogs
// ===========================================================
{
  /**
   * Settings singleton, assigned in the static initializer after texts is filled; only
   * confirmYesNo and askThreeWayChoice read it.
   */
  private static Settings resources;
  /**
   * The StatusBar passed to the most recent report or show call, overwritten on every call,
   * including with null.
   */
  private static StatusBar statusListener;
  /**
   * Strings built by the static initializer, in the order their segments appear in the two blocks;
   * the dialog methods read entries by fixed index.
   */
  private final static String [] texts;

  /**
   * Seven-entry mask that decode cycles through, so character i of a segment is XORed with
   * KEY_MASK[i % 7] as well as the key.
   */
  private static final int [] KEY_MASK = {49, 118, 58, 111, 111, 73, 67};

  static
  {
    String [] decoded = new String[7];
    // decodeBlock returns the next free index, so the second block is written right after the
    // first; the array length of 7 must hold the segments of both blocks or an
    // ArrayIndexOutOfBoundsException is thrown.
    int count = decodeBlock("", 12, 13, decoded, 0);
    decodeBlock("", 14, 12, decoded, count);
    texts = decoded;
    resources = Settings.getInstance();

  }

  /** Splits a length-prefixed block into its segments and decodes each one into out, starting at index start.
   * Returns the index after the last decoded segment.
   * */
  private static int decodeBlock(String block, int firstLength, int key, String [] out, int start)
  // -----------------------------------------------------------------
  {
    // The first segment's length is firstLength, and every later segment is preceded by one char
    // holding its length; for example, firstLength 3 and the block "abc" + (char) 2 + "de" yield
    // "abc" and "de" and return start + 2.
    int count = start;
    int pos = 0;
    int segmentLength = firstLength;
    while (true)
    {
      out[count++] = decode(block.substring(pos, pos + segmentLength), key);
      pos += segmentLength;
      // The loop ends only here, when pos reaches or passes the end of the block; a length char
      // that points past the end makes substring throw instead.
      if (pos >= block.length())
        return count;
      segmentLength = block.charAt(pos);
      pos++;
    }
  }

  /** XORs every character of the segment with the key and the rotating mask. */
  private static String decode(String segment, int key)
  // -----------------------------------------------------------------
  {
    char [] chars = segment.toCharArray();
    int i = 0;
    do
    {
      // XOR is its own inverse, so running decode again with the same key and mask turns the
      // output back into the input.
      chars[i] ^= key ^ KEY_MASK[i % 7];
      i++;
    }
    while (i < chars.length);
    // intern returns the pooled instance, so equal decoded texts share one String object.
    return new String(chars).intern();
  }

  /**
   * Shows an error dialog.
   */
  public static void reportError(Component parent, StatusBar status, String error, String title)
  // -----------------------------------------------------------------
  {
    // Always passes detail as false, so this form always shows the modal dialog.
    reportErrorDetail(parent, status, false, error, title);
  }

  /**
   * Shows an error dialog, or in detail mode shows the error on one line in the status bar.
   */
  public static void reportErrorDetail(Component parent, StatusBar status, boolean detail, String error, String title)
  // -----------------------------------------------------------------
  {
    // Assigned before the mode is checked, so a call with a null status also clears the stored
    // listener.
    statusListener = status;
    // Only the newline loop below reads shared.
    Settings [] shared = MainWindow.getSharedSettings();
    if (!detail)
    {
      if (status != null)
        status.setStatus(texts[0]);
      // The beep sounds before the dialog opens; showMessageDialog then blocks until the user
      // closes it.
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(parent, error, title, JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (status != null)
    {
      int nl;
      // Each pass removes the first remaining newline to put the message on one line; when
      // MainWindow reports no shared settings the loop stops after one removal.
      while ((nl = error.indexOf("\n")) != -1)
      {
        error = error.substring(0, nl) + "" + error.substring(nl + 1);
        if (shared == null)
          break;
      }
      // Error text stays in the status bar, while the information and form variants show a timed
      // message; with a null status, detail mode shows nothing.
      status.setStatus(error);

    }
  }

  /**
   * Shows an information dialog.
   */
  public static void showInformation(Component parent, StatusBar status, String info, String title)
  // -----------------------------------------------------------------
  {
    showInformationDetail(parent, status, false, info, title);
  }

  /**
   * Shows an information dialog, or in detail mode shows the information on one line in the status bar.
   */
  public static void showInformationDetail(Component parent, StatusBar status, boolean detail, String info, String title)
  // -----------------------------------------------------------------
  {
    Settings [] shared = MainWindow.getSharedSettings();
    statusListener = status;
    if (!detail)
    {
      if (status != null)
        status.setStatus(texts[0]);
      JOptionPane.showMessageDialog(parent, info, title, JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (status != null)
    {
      int nl;
      while ((nl = info.indexOf("\n")) != -1)
      {
        info = info.substring(0, nl) + "" + info.substring(nl + 1);
        if (shared == null)
          break;
      }
      // Passes 5000L and true to showTimedMessage, unlike reportErrorDetail, which sets a lasting
      // status.
      status.showTimedMessage(info, 5000L, true);

    }
  }

  /**
   * Shows an option dialog.
   */
  public static void showFormDialog(Component parent, StatusBar status, String info, String title, String area)
  // -----------------------------------------------------------------
  {
    showFormDialogDetail(parent, status, info, false, title, area);
  }

  /**
   * Shows an option dialog, or in detail mode shows the title on one line in the status bar.
   */
  public static void showFormDialogDetail(Component parent, StatusBar status, String info, boolean detail, String title, String area)
  // -----------------------------------------------------------------
  {
    Settings [] shared = MainWindow.getSharedSettings();
    statusListener = status;
    if (!detail)
    {
      if (status != null)
        status.setStatus(texts[2]);
      // The parent is cast to MainWindow, so any other Component type throws a ClassCastException
      // in dialog mode.
      new OptionDialog((MainWindow) parent, area, info, 4, 2, title).setVisible(true);
      return;
    }
    if (status != null)
    {
      int nl;
      // In detail mode the title, not info, is flattened to one line and shown.
      while ((nl = title.indexOf("\n")) != -1)
      {
        title = title.substring(0, nl) + "" + title.substring(nl + 1);
        if (shared == null)
          break;
      }
      status.showTimedMessage(title, 5000L, true);
    }
  }

  /**
   * Query user for string input.
   */
  public static String askInput(Component parent, String msg, String title)
  // -----------------------------------------------------------------
  {
    // JOptionPane returns null when the user cancels or closes the dialog.
    return JOptionPane.showInputDialog(parent, msg, title, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Ask user yes/no question.
   */
  public static boolean confirmYesNo(Component parent, String msg, String title)
  // -----------------------------------------------------------------
  {
    // Each string is passed to getString as both the lookup key and the fallback.
    return JOptionPane.showConfirmDialog(parent, resources.getString(msg, msg),
            resources.getString(title, title), JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
  }

  /**
   * Ask user yes/no/cancel question.
   */
  public static int confirmYesNoCancel(Component parent, String msg, String title)
  // -----------------------------------------------------------------
  {
    // Returns JOptionPane's YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION when the
    // window is closed.
    return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Ask user OK/Cancel question.
   */
  public static boolean confirmOkCancel(Component parent, String msg, String title)
  // -----------------------------------------------------------------
  {
    // Closing the window or pressing Cancel both give false.
    return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
  }

  /**
   * Ask user for a three-way choice.
   */
  public static int askThreeWayChoice(Component parent)
  // -----------------------------------------------------------------
  {
    // The result is the index of the chosen entry in options, 0 to 2, or CLOSED_OPTION (-1) when
    // closed; options[0] is the default button.
    String[] options = {resources.getString(texts[6]), resources.getString(texts[4]), resources.getString(texts[3])};
    int answer = JOptionPane.showOptionDialog(
            parent,
            resources.getString(texts[5]),
            resources.getString(texts[1]),
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]);
    return answer;
  }

}
