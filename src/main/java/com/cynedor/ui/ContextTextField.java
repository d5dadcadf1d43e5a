package com.cynedor.ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.util.TextCodec;

/**
 * JTextField with a context menu - only enables cut, paste, copy, and/or undo
 * when active.
 * 
 */
public class ContextTextField extends JTextField implements ActionListener, FocusListener, KeyListener, MouseListener, MouseMotionListener 
{
	protected static Settings settings;
	private static Dimension screenSize;
    private int maxLength = -1;
  	private String storedText;
    private JPopupMenu popupMenu;
    private JMenuItem undoItem, cutItem, copyItem, pasteItem, deleteItem, selectAllItem;
    private Clipboard clipboard = null;
    private int selectionStart, selectionEnd;
    private boolean enterFiresAction; // true to treat 'Enter' key as a button press
    private static boolean keymapPatched;  // whether have patched the Enter keystroke binding yet
    protected int inputMode;
    protected boolean consumeKeys;   // true to consume keystrokes
    protected boolean decodeNext;   // true to try to decode the next 'return' key stroke
    
    public ContextTextField() 
    {
        super();
        initialize();
    }
    
    public ContextTextField(int columns) 
    {
        super(columns);	
        initialize();
    }
    
    public ContextTextField(String text, int columns) 
    {
        super(text, columns);	
        initialize();
    }
    
    public ContextTextField(int columns, int maxLength) 
    {
        super(columns);	
        this.maxLength = maxLength;
        initialize();
    }
    
    public ContextTextField(String text, int columns, int maxLength) 
    {
        super(text, columns);
        this.maxLength = maxLength;	
        initialize();
    }
    
 
	/**
	 * initialize
	 */
    public void initialize() 
	{
		settings = Settings.getInstance(); 
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        popupMenu = new JPopupMenu();
        undoItem = MainWindow.createMenuItemWithIcon(encodedStrings[10], encodedStrings[7], "", this);
        popupMenu.add(undoItem);
        cutItem = MainWindow.createMenuItemWithIcon(encodedStrings[0], encodedStrings[4], "", this);
        popupMenu.add(cutItem);
        copyItem = MainWindow.createMenuItemWithIcon(encodedStrings[12], encodedStrings[8], "", this);
        popupMenu.add(copyItem);
        pasteItem = MainWindow.createMenuItemWithIcon(encodedStrings[3], encodedStrings[1], "", this);
        popupMenu.add(pasteItem);
        deleteItem = MainWindow.createMenuItemWithIcon(encodedStrings[5], encodedStrings[14], "", this);
        popupMenu.add(deleteItem);
        popupMenu.addSeparator();
        selectAllItem = MainWindow.createMenuItemWithIcon(encodedStrings[11], encodedStrings[13], "", this);
        popupMenu.add(selectAllItem);
        clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard ();
		if (!keymapPatched) // patch the keymap only once
		{
			// remove the default binding on the 'Enter' key
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			getKeymap().removeKeyStrokeBinding(ks);
			keymapPatched = true;
		}
  		storedText = "";
        enterFiresAction = false;
        inputMode = -1; // no input filtering
        decodeNext = false;
    }
	
	public JPopupMenu getPopupMenu()
	{	
		return popupMenu;
	}
	
	public void addPopupSeparator()
	{	
		this.popupMenu.addSeparator();
	}
	
	public JMenuItem addPopupItem(String text, ActionListener listener)
	{	
		JMenuItem menuItem = MainWindow.createMenuItem(text, listener);
		this.popupMenu.add(menuItem);
		return menuItem;
	}
	
	public JMenuItem addPopupItem(String text, String resource, ActionListener listener)
	{	
		JMenuItem menuItem = MainWindow.createMenuItemWithIcon(text, resource, "", listener);
		this.popupMenu.add(menuItem);
		return menuItem;
	}
	
	public boolean clipboardHasText()
    {
        boolean result = false;
        try
        {
			Transferable contents = clipboard.getContents(this);
			if ((contents != null) && (contents.isDataFlavorSupported(DataFlavor.stringFlavor)))
			{
				result = true;
			}
		}
		catch(Exception x1)
		{
			x1.printStackTrace();
		}
		return result;
	}
	
	public boolean hasSelection()
	{
		int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (selectionStart == selectionEnd)
        {
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * set the maximum number of characters in this text field. set to -1 for none.
 	 * @param maxLength
 	 */
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	public void setInputMode(int inputMode)
	{
		this.inputMode = inputMode;
	}

	public void setEnterFiresAction(boolean enterFiresAction)
	{
		this.enterFiresAction = enterFiresAction;
	}
	
	/**
	 * override JTextField default setText to truncate the text to the maximum length
	 * and replace newlines with spaces.
 	 */
	public void setText(String text)
	{
		// truncate text if required
		if (maxLength != -1 && maxLength > 0)
		{
			if (text != null)
			{
				if (text.length() > maxLength)
				{
					text = text.substring(0, maxLength);
				}
			}
		}
		// remove any (embedded) newline characters in text
		if (text != null)
		{
			int i = text.indexOf('\n');
			if (i >= 0)
			{
				StringBuffer buffer = new StringBuffer(text);
				for (int j=0, count=buffer.length(); j<count; j++)
				{
					if (buffer.charAt(j) == '\n')
					{
						// replace with space
						buffer.setCharAt(j, ' ');
					}
				}
				text = buffer.toString();
			}
		}
		// call supertype to assign text
		super.setText(text);
		// copy text
		this.storedText = text;
		// make sure copy is not null
		if (storedText == null) storedText = "";
		// make sure caret is at start of field
		setCaretPosition(0);
	}

	/**
	 * check if text field contents has not synchronized with the stored text.
 	 */
	public boolean isChanged()
	{
		return !storedText.equals(super.getText());
	}

	/**
	 * synchronize stored text with current value in text field - overwriting any changes
 	 */
	public void syncStoredText(boolean trim)
	{
		// synchronize stored and current text
		storedText = super.getText();
		if (trim)
		{
			storedText = storedText.trim();
		}
	}
	
	public void setTooltip(String text, String defaultSetting)
	{
		// specify a tooltip for a text field
		if (StringUtil.isBlank(text) || !settings.getBoolean(defaultSetting, true))
		{
			// clear any current tooltip
			setToolTipText(null);
		}
		else
		{
			setToolTipText(settings.getString(text, text));
		}
	}

	/**
	 * restore previous text value.
 	 */
	public void restoreText()
	{
		setText(storedText);
	}
	
	public void copy()
	{
		super.copy();
		consumeKeys = true;
	}
	
	public void cut()
	{
		super.cut();
		consumeKeys = true;
	}

    public void paste()
	{
        if (!clipboardHasText()) return;
		if (maxLength != -1)
		{
			String newText = getText();
			if (getSelectedText() != null)
			{
				// delete selection
				int selectionStart = getSelectionStart();
				int selectionEnd = getSelectionEnd();
				newText = newText.substring(0, selectionStart) + newText.substring(selectionEnd);
			}
			// get text from clipboard
			Transferable transferable = clipboard.getContents(this);
			String contents = null;
			try
			{
				contents = (String)transferable.getTransferData(DataFlavor.stringFlavor);
			}
			catch(Exception x)
			{
				AppLog.rootLog.debug(x, x);
			}
			int max = newText.length() + contents.length();
			if (max > maxLength)
			{
				// beep the display
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
        super.paste();
        consumeKeys = true;
        // return focus to the text field
        requestFocus();
    }
	
	public void deleteSelection()
	{
		String newText = getText();
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		newText = newText.substring(0, selectionStart) + newText.substring(selectionEnd);
        super.setText(newText);
        setCaretPosition(newText.length());
    }

	//------------------------------------------------------------------------------------------------------------------------------------------------
	// ActionListener implementation

	public void actionPerformed(ActionEvent actionEvent)
	{
		if (actionEvent.getSource() == undoItem)
		{
			restoreText();
		}
		if (actionEvent.getSource() == cutItem)
		{
			cut();
		}
		if (actionEvent.getSource() == copyItem)
		{
			copy();
		}
		if (actionEvent.getSource() == pasteItem)
		{
			paste();
		}
		if (actionEvent.getSource() == deleteItem)
		{
			deleteSelection();
		}
		if (actionEvent.getSource() == selectAllItem)
		{
			selectAll();
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------
	// KeyListener implementation

	public void keyPressed(KeyEvent keyEvent)
	{
		// check if want to apply special decoding algorithm to text entered in this field (ie. cut'n'pasted) 
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
		{
			String text = getText();
			if (decodeNext)
			{
				if (text.startsWith("") && text.endsWith(""))
				{
					String decoded = decodeText(text);
					
					AppLog.rootLog.debug(encodedStrings[2]+decoded);
					
					if (maxLength != -1 && decoded.length() >= maxLength)
					{
						// truncate to the maximum length
						decoded = decoded.substring(0, maxLength);
					}
					
					setText(decoded);
					// prevent keystroke being performed
					keyEvent.consume();
				}
				decodeNext = false;
			}
		}
		// check if should cause action event to be fired
		if (enterFiresAction && keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
		{
			keyEvent.consume(); // prevent keystroke being performed
			fireActionPerformed();
		}
		// check if should intercept enter character allowing 'decoding' next entered value
		if (keyEvent.getKeyCode() == KeyEvent.VK_F10)
		{
			keyEvent.consume(); // prevent keystroke being performed
			decodeNext = true;
		}
		consumeKeys = false;
	}

	public void keyReleased(KeyEvent keyEvent)
	{
		// with the cross-platform look and feel, handle Ctrl+Insert as copy and Shift+Insert as paste
		if (settings.getString(encodedStrings[9]).equals(UIManager.getCrossPlatformLookAndFeelClassName()))
		{
			if (keyEvent.getKeyCode() == KeyEvent.VK_INSERT)
			{
				if (keyEvent.isControlDown() && hasSelection())
				{
					copy();
				}
				if (keyEvent.isShiftDown() && clipboardHasText())
				{
					paste();
				}
			}
		}
		if (consumeKeys) keyEvent.consume();
	}

	public void keyTyped(KeyEvent keyEvent)
	{
		char key = keyEvent.getKeyChar();
		// let backspace keystrokes through
		if (key == KeyEvent.VK_BACK_SPACE)
		{
			return;
		}
		// let delete keystrokes through
		if (key == KeyEvent.VK_DELETE)
		{
			return;
		}
		// check for maximum length
		if (maxLength != -1 && !decodeNext)
		{
			if (getSelectedText() == null)
			{
				if (getText().length() >= maxLength)
				{
					keyEvent.consume(); // prevent keystroke being performed
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
		// input mode 1 accepts digits only
		if (inputMode == 1)
		{
			if (key < '0' || key > '9')
			{
				keyEvent.consume(); // prevent keystroke being performed
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------
	// FocusListener implementation
    
	public void focusGained(FocusEvent focusEvent)
	{
		decodeNext = false;
	}

	public void focusLost(FocusEvent focusEvent)
	{
		decodeNext = false;
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------
	// MouseListener implementation

    public void mouseClicked(MouseEvent mouseEvent) 
	{
	}
	
    public void mousePressed(MouseEvent mouseEvent) 
	{
        if ((mouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
		{
			requestFocus();
			// restore the selection recorded before the right-click
			if (selectionStart != selectionEnd)
			{
				setSelectionStart(selectionStart);
				setSelectionEnd(selectionEnd);
			}
        }
		else
		{
			selectionStart = 0;
			selectionEnd = 0;
		}
        if (mouseEvent.isPopupTrigger())
        {
            showPopup(mouseEvent.getPoint());
        }
    }
    
    public void mouseReleased(MouseEvent mouseEvent) 
	{
        if (mouseEvent.isPopupTrigger())
        {
            showPopup(mouseEvent.getPoint());
        }
    }
    
    public void mouseEntered(MouseEvent mouseEvent) 
	{
    }
    
    public void mouseExited(MouseEvent mouseEvent) 
	{
    }
      
	//------------------------------------------------------------------------------------------------------------------------------------------------
	// MouseMotionListener implementation
    
    public void mouseDragged(MouseEvent mouseEvent) 
	{
   	    selectionStart = getSelectionStart();
       	selectionEnd = getSelectionEnd();
	}
    
    public void mouseMoved(MouseEvent mouseEvent) 
	{
  	    selectionStart = getSelectionStart();
       	selectionEnd = getSelectionEnd();
	}
      
    //---------------------------------------------------------------------------------------------------------------------------------------------//
    // methods
    
    private void showPopup(Point p) 
	{
        if (!isEditable()) 
		{
			return;
		}
        if (hasSelection())
		{
			cutItem.setEnabled(true);
			copyItem.setEnabled(true);
			deleteItem.setEnabled(true);
		}
		else
		{
			cutItem.setEnabled(false);
			copyItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
		if (isChanged())
		{
			undoItem.setEnabled(true);
		}
		else
		{
    		undoItem.setEnabled(false);
		}	 
		if (clipboardHasText())
		{
			pasteItem.setEnabled(true);
		}
		else
		{
			pasteItem.setEnabled(false);
		}
		String text = super.getText();
		if (text == null || text.equals(""))
		{
			selectAllItem.setEnabled(false);
		}
		else
		{
			selectAllItem.setEnabled(true);
		}
		// convert a copy of the point to screen coordinates
		Point screenPoint = new Point(p);
		SwingUtilities.convertPointToScreen(screenPoint, this);
		// move the popup so that it fits on the screen
		Dimension dim = popupMenu.getPreferredSize();
		if (screenPoint.y + dim.height > screenSize.height)
		{
			p.y -= screenPoint.y + dim.height - screenSize.height + 10;
		}
		if (screenPoint.x + dim.width > screenSize.width)
		{
			p.x -= screenPoint.x + dim.width - screenSize.width + 10;
		}
		// refresh the look and feel of the popup menu
		SwingUtilities.updateComponentTreeUI(popupMenu);
		
		popupMenu.show(this, p.x, p.y);
    }
    
	/**
	 * decode a scrambled Base64 value entered in the field
	 */
	public static String decodeText(String encodedString)
	{
		String decodedString = null;
		// strip the terminating character
		String original = encodedString.substring(0, encodedString.length()-1);    
		int last = original.lastIndexOf("");
		if (last != -1)
		{
			original = original.substring(last+1);
		}
		// pad encoded string with '=' padding
		char[] input = padBase64(original);
		// swap letter case and map '-' to '/'
		normalizeBase64(input); 
		// decode the text
		byte[] output = TextCodec.decode(new String(input));
		// unscramble text            
		for (int i=0; i< output.length; i++)
		{
			output[i] ^= 0x43;
		}
		decodedString = new String(output);
		AppLog.rootLog.debug(encodedStrings[6]+decodedString);
		return decodedString;
	}
	
	/**
	 * pad the input with '=' to a multiple of four characters
	 */
	protected static char[] padBase64(String input)
	{
		char[] result;
		if (input.length() % 4 != 0)
		{
			result = new char[(input.length() + 3)/4*4];
			input.getChars(0, input.length(), result, 0);
			for(int i=input.length(); i<result.length; i++)
			{
				result[i] = '=';
			}
		}
		else
		{
			result = input.toCharArray();	
		}
		return result;
	}
	
	/**
	 * swap the case of letters and replace '-' with '/'
	 */
	protected static void normalizeBase64(char[] input)
	{
		for(int i=0; i<input.length; i++)
		{
			if (input[i] >= 'a' && input[i] <= 'z')
			{
				input[i] -= 32;
			}
			else if (input[i] >= 'A' && input[i] <= 'Z')
			{
				input[i] += 32;
			}
			else if (input[i] == '-')
			{
				input[i] = '/';
			}
		}
	}

    //---------------------------------------------------------------------------------------------------------------------------------------------//

	/* scrambled string constants, unscrambled when the class is loaded */
	private final static String[] encodedStrings;

	static
	{
		String[] strings = new String[15];
		int count = unscramble("", 12, 54, strings, 0);
		unscramble("", 12, 17, strings, count);
		encodedStrings = strings;
		keymapPatched = false;
	}
	
	/**
	 * unscramble a run of chunks into strings; each chunk after the first is preceded by its length.
	 * returns the number of strings stored so far.
	 */
	private static int unscramble(String data, int firstLength, int key, String[] strings, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int j = 0;
			do
			{
				chars[j] ^= (key ^ scrambleKey(j));
				j++;
			}
			while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
			{
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static int scrambleKey(int position)
	{
		switch (position % 7)
		{
			case 0: return 39;
			case 1: return 59;
			case 2: return 71;
			case 3: return 3;
			case 4: return 33;
			case 5: return 97;
			default: return 103;
		}
	}

}
