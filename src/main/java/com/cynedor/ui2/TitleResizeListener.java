/*
 * Refits an options dialog's title label to its width each time an ancestor is resized, using text
 * read from the label holder's settings under a fixed key.
 */
package com.cynedor.ui2;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.state.PropertyStore;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

class TitleResizeListener implements HierarchyBoundsListener
{
	final TitleLabelHolder labelHolder;
	final OptionsDialog2 parentView;
	private static final String key;
	/**
	 * The key is built by XORing each char with 59 XOR a step that cycles through seven values by
	 * index.
	 */
	static 
	{
		char [] chars = "".toCharArray();
		int i = 0;
		for ( int len = chars.length; i < len; ++i)
		{
			int step;
			switch ( i % 7)
			{
				case 0:
					step = 48;
					break;
				case 1:
					step = 17;
					break;
				case 2:
					step = 119;
					break;
				case 3:
					step = 126;
					break;
				case 4:
					step = 55;
					break;
				case 5:
					step = 40;
					break;
				default:
					step = 99;
					break;
			}
			chars[i] = ( char) ( chars[i] ^ ( 59 ^ step)); 
		}
		key = new String( chars).intern();
	}
	
	TitleResizeListener( OptionsDialog2 view, TitleLabelHolder holder)
	{
		this.parentView = view;
		this.labelHolder = holder;
	}
	/**
	 *	@param e HierarchyEvent
	 *@see java.awt.event.HierarchyBoundsListener#ancestorMoved(java.awt.event.HierarchyEvent)
	 */
	@Override
	public void ancestorMoved(HierarchyEvent e)
	{
		;
	}
	/** Recomputes the title text when an ancestor is resized.
	 * 
	 *	@param e HierarchyEvent
	 *@see java.awt.event.HierarchyBoundsListener#ancestorResized(java.awt.event.HierarchyEvent)
	 */
	@Override
	public void ancestorResized(HierarchyEvent e)
	{
		// Nothing is refitted while the title label is off screen.
		if ( !OptionsDialog2.getTitleLabel( parentView).isShowing())
			return;
		PropertyStore settings = labelHolder.getSettings();
		// Without settings the label keeps its current text.
		if ( settings != null)
		{	
			String text = (String) settings. get( /*key*/key);
			String newValue = FontUtil.fitText( OptionsDialog2.getTitleLabel( parentView), text);
			OptionsDialog2.getTitleLabel( parentView).setText( newValue);
		}
	}
}
