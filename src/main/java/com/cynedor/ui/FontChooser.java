/*
 * Panel with font family, style and size combo boxes above a FontPreview, kept in sync through
 * itemStateChanged. Every item change on the three boxes calls updatePreview, which builds a Font
 * through selectedFont and sets it on the preview. selectFont pushes a font into the boxes, which
 * in turn fires those same listeners. The static labels table, filled by decodeBlock and decode as
 * in Dialogs, supplies the resource keys for the style and size lists, the layout constraints, the
 * preview text and a log prefix.
 */
package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

/** GUI to edit a font.
 * */
public class FontChooser extends JPanel implements ItemListener
// ===========================================================
{
  /**
   * Shared Settings singleton, set in the static initializer and used for the border title and the
   * style and size lists.
   */
  protected static Settings resources;
  private String [] fontFamilies;
  private JPanel panel;
  private TitledBorder border;
  private ValidatedComboBox familyBox;
  private ValidatedComboBox styleBox;
  private ValidatedComboBox sizeBox;
  private FontPreview preview;
  /**
   * Six strings from two blocks, read by fixed index in buildUi and selectFont.
   */
  private final static String [] labels;

  private static final int [] KEY_MASK = {85, 18, 22, 113, 122, 119, 112};

  static
  {
    String [] decoded = new String[6];
    // The second call starts at the index the first returns, so the two blocks fill the array in
    // sequence.
    int count = decodeBlock("", 22, 14, decoded, 0);
    decodeBlock("", 11, 107, decoded, count);
    labels = decoded;
    resources = Settings.getInstance();

  }

  /** Splits a length-prefixed block into its segments and decodes each one into out, starting at index start.
   * Returns the index after the last decoded segment.
   * */
  private static int decodeBlock(String block, int firstLength, int key, String [] out, int start)
  // -----------------------------------------------------------------
  {
    // Same scheme as Dialogs: the first segment's length is firstLength, and each later segment is
    // preceded by a char holding its length.
    int count = start;
    int pos = 0;
    int segmentLength = firstLength;
    while (true)
    {
      out[count++] = decode(block.substring(pos, pos + segmentLength), key);
      pos += segmentLength;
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
      // Each char is XORed with the key and KEY_MASK[i % 7]; a second pass with the same key
      // restores it.
      chars[i] ^= key ^ KEY_MASK[i % 7];
      i++;
    }
    while (i < chars.length);
    return new String(chars).intern();
  }

  /** Construct a new FontChooser with the specified border title.
   * */
  public FontChooser(String title)
  // -----------------------------------------------------------------
  {
    super();
    // The title is treated as a resource key through the one-argument getString.
    border = new TitledBorder(resources.getString(title));
    setBorder(border);
    buildUi();
  }

  /** Builds the combo boxes and the preview panel.
   * */
  private void buildUi()
  // -----------------------------------------------------------------
  {
    setLayout(new BorderLayout());
    fontFamilies = null;
    try
    {
      fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    } catch (Exception ex)
    {
      ex.printStackTrace();
      // If the font list cannot be read, the family box starts empty and selectFont's loop does
      // nothing.
      fontFamilies = new String[0];
    }
    familyBox = new ValidatedComboBox(fontFamilies);
    familyBox.addItemListener(this);
    styleBox = new ValidatedComboBox(resources.getStringArray(labels[4]));
    styleBox.addItemListener(this);
    sizeBox = new ValidatedComboBox(resources.getStringArray(labels[1]));
    // Editable, so the user can type a size that is not in the list; selectedFont parses whatever
    // is shown.
    sizeBox.setEditable(true);
    sizeBox.addItemListener(this);
    panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
    panel.add(familyBox);
    panel.add(styleBox);
    panel.add(sizeBox);
    // labels[2] and labels[3] are BorderLayout constraints, so they must name valid regions or add
    // throws IllegalArgumentException.
    add(panel, labels[2]);
    preview = new FontPreview(labels[0]);
    preview.setBackground(getBackground());
    add(preview, labels[3]);
    updatePreview();
  }

  /** Get the selected font.
   * */
  public Font selectedFont()
  // -----------------------------------------------------------------
  {
    String family = (String) familyBox.getSelectedItem();
    // The style is the selected index, so the style list must be ordered PLAIN 0, BOLD 1, ITALIC
    // 2, BOLD|ITALIC 3 to match Font's constants.
    int style = styleBox.getSelectedIndex();

    // 11 is kept whenever parsing fails, for example when "12pt" is typed or no size is selected
    // and toString throws.
    int size = 11;
    try
    {
      size = Integer.parseInt(sizeBox.getSelectedItem().toString());
    } catch (Exception ex)
    {
    }
    Font ret = new Font(family, style, size);
    return ret;
  }

  /** Select a font.
   * */
  public void selectFont(Font f)
  // -----------------------------------------------------------------
  {
    AppLog.rootLog.debug(labels[5] + f.getFamily() + "" + f.getStyle() + "" + f.getSize());
    Settings [] shared = MainWindow.getSharedSettings();
    String selectedFamily = f.getFamily();
    // A case-insensitive match selects the family; when shared settings are null, the loop exits
    // after checking only the first entry.
    for (int i = 0; i < fontFamilies.length; i++)
    {
      if (fontFamilies[i].equalsIgnoreCase(selectedFamily))
      {
        familyBox.setSelectedIndex(i);
        if (shared != null)
          break;
      }
      if (shared == null)
        break;
    }
    // JComboBox throws IllegalArgumentException if f.getStyle() is not a valid index in the style
    // list.
    styleBox.setSelectedIndex(f.getStyle());
    // Passes the size as a String to match the list's items; because the box is editable, a size
    // not in the list is still shown.
    sizeBox.setSelectedItem("" + f.getSize());
  }

  public void setBorderTitle(String title)
  // -----------------------------------------------------------------
  {
    // Looks up the new title the same way the constructor does, and then repaints so it appears at
    // once.
    border.setTitle(FontChooser.resources.getString(title));
    repaint();
  }

  private void updatePreview()
  // -----------------------------------------------------------------
  {
    // The null check skips updates while preview has not been created.
    if (preview != null)
      preview.setFont(selectedFont());
  }

  /** Handler for choice selections. Updates the preview font.
   * */
  public void itemStateChanged(ItemEvent e)
  // -----------------------------------------------------------------
  {
    Component source = (Component) e.getSource();
    // Events from any other source are ignored.
    if (source == familyBox || source == styleBox || source == sizeBox)
    {
      updatePreview();
    }
  }
}
