package com.cynedor.ui;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.UIManager;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * Specialization of JComboBox that only accepts selections matching one of its
 * items and keeps an original selection to check for changes.
 */
public class ValidatedComboBox extends JComboBox {

  protected static Settings resources;
  
  // save original value to check for changes
  private Object originalValue;

  /** UI manager keys used when switching the enabled state */
  private static final String[] uiKeys;

  static {
    String[] keys = new String[4];
    int count = decodeStrings("", 27, 27, keys, 0);
    decodeStrings("", 19, 2, keys, count);
    uiKeys = keys;
  }

  /** Default no-args constructor */
  public ValidatedComboBox() {
    super();

    initState();
  }

  /** Create combo box with string array model */
  public ValidatedComboBox(String[] items) {
    super(items);

    initState();
  }

  /** Create combo box with vector of strings or other objects */
  public ValidatedComboBox(Vector items) {
    super(items);

    initState();
  }

  /** Create combo box with object array model */
  public ValidatedComboBox(Object[] items) {
    super(items);

    initState();
  }

  /** Initialize all local variables */
  private void initState() {
    resources = Settings.getInstance();

    originalValue = "";
  }

  /**
   * Set the value of this combo box to passed object.  If the passed object fails
   * an equals test with all of the loaded items then the selection is left unchanged.
   */
  @Override
  public void setSelectedItem(Object obj) {
    Settings[] pkg = MainWindow.getSharedSettings();

    boolean matchingItem = false;

    // look for an item equal to the passed object
    try {
      for(int i = 0, count = getModel().getSize() ; i <= count ; i++) {
        Object current = getItemAt(i);

        if(current == null && pkg != null) {
          continue;
        }

        if(current.equals(obj)) {
          matchingItem = true;
        }

        if(pkg == null) {
          break;
        }
      }
    }catch(Exception ex) {
      // a failed lookup leaves the item unmatched
    }

    // dont set new value if there is no match
    if(!matchingItem) {
      return;
    }

    super.setSelectedItem(obj);
  }

  /** Update tooltip for this field to match evaluation of passed conditional value */
  public void updateTooltip(String ttStr, String ttCondition) {
    // set tip for field if not null and condition evaluates to true
    if(!StringUtil.isBlank(ttStr) && resources.getBoolean(ttCondition, true)) {
      // update tip text
      setToolTipText(resources.getString(ttStr, ttStr));
    }else {
      // tip is null
      setToolTipText(null);
    }
  }

  /** Determine if the selected combo box entry has changed from the one set on load */
  public boolean isChanged() {
    // get currently selected value
    Object selVal = super.getSelectedItem();

    if(selVal == null) {
      // current value is nothing
      if(StringUtil.isEmptyValue(originalValue)) {
        return false;
      }else {
        // current value is nothing and original is not
        return true;
      }
    }

    // return result of compare current to original object
    return !selVal.equals(originalValue);
  }

  /** Save the current combo box entry as the original entry */
  public void saveSelection(boolean asNothing) {
    Settings[] pkg = MainWindow.getSharedSettings();

    if(asNothing) {
      // save nothing as the original value
      originalValue = "";

      if(pkg != null) {
        return;
      }
    }

    originalValue = super.getSelectedItem();
  }

  /** Set enabled on parent and update the UI defaults too */
  public void setEnabledAndStyle(boolean b) {
    // set enabled
    super.setEnabled(b);

    Settings[] pkg = MainWindow.getSharedSettings();

    if(b) {
      // copy UI defaults for the enabled state
      UIManager.put(uiKeys[3], UIManager.get(uiKeys[1]));

      if(pkg != null) {
        return;
      }
    }

    // copy UI defaults for the disabled state
    UIManager.put(uiKeys[0], UIManager.get(uiKeys[2]));
  }

  /** Decode the length-prefixed chunks of an encoded string into the target array, returning the next free index */
  private static int decodeStrings(String data, int firstLength, int xorBase, String[] target, int index) {
    int length = firstLength;
    int pos = 0;

    while(true) {
      target[index++] = decodeChunk(data.substring(pos, pos + length), xorBase);
      pos += length;

      if(pos >= data.length()) {
        return index;
      }

      // next char holds the length of the following chunk
      length = data.charAt(pos);
      pos++;
    }
  }

  /** Decode one chunk; the first char is always decoded */
  private static String decodeChunk(String chunk, int xorBase) {
    char[] chars = chunk.toCharArray();
    int i = 0;

    do {
      chars[i] = (char) (chars[i] ^ (xorBase ^ keyAt(i)));
      i++;
    } while(i < chars.length);

    return new String(chars).intern();
  }

  private static int keyAt(int index) {
    switch(index % 7) {
      case 0:
        return 88;
      case 1:
        return 86;
      case 2:
        return 8;
      case 3:
        return 36;
      case 4:
        return 101;
      case 5:
        return 90;
      default:
        return 29;
    }
  }
}
