/*
 * JLabel that takes resource keys and resolves them through the shared Settings. The constructors
 * and setLocalizedText pass the key as the fallback text too. setConditionalTooltip sets a tooltip
 * only when the text is not blank and the named boolean setting, which defaults to true, allows
 * it.
 */
package com.cynedor.ui;

import javax.swing.Icon;
import javax.swing.JLabel;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/** JLabel whose text is looked up through the resource settings.
 * */
public class LocalizedLabel extends JLabel
// ===========================================================
{
  /**
   * One Settings instance shared by every label, loaded when the class is first used.
   */
  private static Settings resources = Settings.getInstance();
  
  public LocalizedLabel() {super(); initialize();  }

  public LocalizedLabel(String text) {super(resources.getString(text, text)); initialize();}

  public LocalizedLabel(String text, int horizontalAlignment) { super(resources.getString(text,text), horizontalAlignment); initialize();  }

  public LocalizedLabel(Icon image) {super(image); initialize();  }
  
  private void initialize()
  {    
  }

   public void setLocalizedText(String key)
  // -----------------------------------------------------------------
  {
    super.setText(resources.getString(key, key));
  }

  public void setFormattedText(String key, Object [] p)
  // -----------------------------------------------------------------
  {
    // Lets Settings build the text from the key and the parameter array.
    super.setText(resources.formatMessage(key, p));
  }

  /* Sets the tooltip only if it is not blank and the named setting is enabled. */
  public void setConditionalTooltip(String tooltip, String behaviorName)
  // -----------------------------------------------------------------
  {
    // Passing null in the else branch removes any tooltip set earlier.
    if (!StringUtil.isBlank(tooltip) && resources.getBoolean(behaviorName, true))
      setToolTipText(resources.getString(tooltip, tooltip));
    else
      setToolTipText(null);
  }

}
