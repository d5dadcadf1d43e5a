/*
 * Shows a sorted row model as a radial tree, and for one selected leaf swaps that tree for a
 * detail editor; it also answers the view, search and command requests of its window. A selection
 * goes from the tree's selected node, through the model's indexOfId, to a row index that many
 * accessors reuse; folders and non-leaf nodes give -1. The panel holds either the tree or the
 * detail panel under the same layout constraint, and isAncestorOf(detailPanel) is the mode test
 * that updateState, handleAction, updateView and refreshView branch on. A popup on a leaf offers a
 * thumbnail preview on the window's glass pane, and a mouse release there clears it.
 */
package com.cynedor.ui2;

import com.cynedor.common.GlassPaneListener;
import com.cynedor.action.ActionRequest;
import com.cynedor.core.LeftArrow;
import com.cynedor.help.HelpManager;
import com.cynedor.history.NavigationHistory;
import com.cynedor.history.HistoryEntry;
import com.cynedor.radial.LabelRenderer;
import com.cynedor.radial.OutlineNode;
import com.cynedor.radial.RadialTreePanel;
import com.cynedor.hyperbolic.ChartCanvas;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

/**
 * Implements a Tree View of media objects.  
 * This also acts as a View.
 */
public class MediaTreePanel extends JPanel 
	implements ActionListener, MouseListener, PopupMenuListener, SearchHost
{
	/**
	 * Static and reassigned by every constructor, so all instances share the last one fetched.
	 */
	private static Settings	settings;
	private AppContext 		window;
	private ViewController	controller;
	private RadialTreePanel	tree;
	private MediaObjectEditor	detailPanel;
	/**
	 * Filled by popupMenuWillBecomeVisible for the leaf under the popup, and read when the preview
	 * item fires.
	 */
	private ImageIcon		thumbnail;
	private JPopupMenu		popupMenu;
	private JMenuItem		previewItem, browseItem;
	private Dimension		screenSize;
	/**
	 * The window's glass pane, used only to show the thumbnail preview; this panel listens on it
	 * for mouse releases to hide that preview.
	 */
	private JPanel			glassPane;

	public MediaTreePanel(AppContext window, ViewController controller, SortedRowModel model, MediaObjectEditor detailPanel)
	{
		settings = Settings.getInstance();
		this.window = window;
		this.controller = controller;
		this.glassPane = (JPanel) window.getGlassPane();
		glassPane.setLayout (new BorderLayout());
		// This listener stays until releaseGlassPane removes it.
		glassPane.addMouseListener( this);	// release the glass pane
		// Read once; showPopup compares against this size, so a later screen change is not seen.
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// create popup menu...
		//
		this.popupMenu = new JPopupMenu();
		this.previewItem = AppContext.createMenuItemWithIcon( labels[1], labels[7], null, this);
		popupMenu.add( previewItem);
		this.browseItem = AppContext.createMenuItemWithIcon( labels[11], labels[10], null, this);
		popupMenu.add( browseItem);
		this.detailPanel = detailPanel; 
		this.tree = new RadialTreePanel();
		this.tree.setTreeModel( model);
		{
			// apply the desired Font for this tree...
			//
			Font font = settings.getFont( labels[13]);
			// With no configured font, the renderer keeps its current fonts.
			if ( font != null)
				LabelRenderer.setAllFonts( font);
		}
		tree.addPopupMenuListener( this);
		setLayout( new BorderLayout());
		this.add( tree, labels[17]);
		window.addGlassPaneListener((GlassPaneListener) this);
	}
	
	/**
	 * The argument must be a SortedRowModel or the cast throws; the full repaint redraws the new
	 * tree.
	 */
	public void setNode( Object node)
	{
		tree.setTreeModel( (SortedRowModel) node);		
		this.repaint( /*x*/0, /*y*/0, getSize().width, getSize().height);
	}
	
  public static Font defaultFont() { return LabelRenderer.getLargestFont(); }

  /**
   * Falls back to the largest label font when the settings hold none for this key.
   */
  public static Font appFont() {
    Font font = Settings.getInstance().getFont(labels[4]);
    return font != null ? font : defaultFont();
  }

	/** 
	 * Returns the model index of the selected leaf, or -1.
	 */
	@Override
	public int getSelectedRow()
	{
		// A row is returned only for a true leaf: the model must call the node's data a leaf, and
		// the node itself must have no children.
		int selectedId = -1;
		OutlineNode node = tree.getSelectedNode();
		if ( node == null)
			return -1;
		if ( isFolder( node) || !node.isLeaf()) 
			selectedId = -1;
		else
		{
			SortedRowModel model = (SortedRowModel) tree.getTreeModel();
			selectedId = model. indexOfId( node.getData());
		}
		return selectedId;
	}

	@Override
	public int [] getSelectedIds()
	{
		// Holds at most one element, the selected row index.
		int row = getSelectedRow();
		if ( row == -1)
			return new int [] {};
		return new int [] { row};
	}

	@Override
	public long getSelectedKey()
	{
		int row = getSelectedRow();
		if ( row == -1)
			return -1L;
		MediaObject mediaObject = getItemAt( row);
		return mediaObject.getRowKey();
	}

	@Override
	public void setSelectedKey(long key, boolean doubleClick)
	{
		// A key the model cannot find gives a negative index and leaves the selection unchanged.
		if ( key == -1L)
			return;
		SortedRowModel model = (SortedRowModel) tree.getTreeModel();
		int idx = model.indexOfId(key);
		if (idx >= 0)
		{
			TreePath path = model. getTreePath(idx);
			tree.selectNode( path.getLastPathComponent());
		}
		return;
	}

	@Override
	public int getRowCount()
	{
		SortedRowModel model = (SortedRowModel) tree.getTreeModel();
		return model. getCount();
	}

	@Override
	public int getCount()
	{
		return -1;		// n.i.y.
	}

	@Override
	public MediaObject getItemAt(int idx)
	{
		SortedRowModel model = (SortedRowModel) tree.getTreeModel();
		return model. getMediaObject(idx);
	}

	@Override
	public String[] getNames()
	{
		return null;
	}

	@Override
	public String[] getLabels()
	{
		return null;
	}

	@Override
	public int[] getIds()
	{
		return null;
	}

	@Override
	public Vector getItems()
	{
		// Rows whose key string is blank are listed under a fixed label, so the vector always has
		// one entry per row.
		Vector v = new Vector();
		int count = getRowCount();
		for ( int i = 0; i < count; ++i)
		{
			MediaObject mediaObject = getItemAt( i);
			String desc = mediaObject.getRowKeyStr();
			if ( StringUtil. isBlank( desc)) 
				desc = labels[0];
			v.addElement( desc);
		}
		return v;
	}

	@Override
	public Vector getResults()
	{
		Vector v = new Vector();
		int count = getRowCount();
		SortedRowModel model = (SortedRowModel) tree.getTreeModel();
		for ( int i = 0; i < count; ++i) 
			v. addElement( model. getItem( i));
		return v;
	}

	@Override
	public Vector getVectorFor(boolean selected)
	{
		return null;		// n.i.y.
	}

	@Override
	public Vector getRecords()
	{
		// Gives null, not an empty vector, when no leaf is selected.
		int row = getSelectedRow();
		if ( row == -1)
			return null;
		Vector v = new Vector();
		SortedRowModel model = (SortedRowModel) tree.getTreeModel();
		v.addElement( model. getItem( row));
		return v;
	}
	
	@Override
	public boolean isContentValid()
	{
		return false;
	}
	
	/** 
	 * Not implemented.
	 */
	@Override
	public void clearFields()
	{
		;
	}

	/** 
	 * Verifies that a Tree has gotten a selection.
	 */
	@Override
	public boolean isDirty()
	{
		if ( getSelectedRow() != /*none*/-1)
			return true;
		else 
			return false;
	}

	/** 
	 * Shows the detail panel for the selected leaf.
	 */
	@Override
	public void loadDefaults()
	{
		// In detail mode this does nothing. Otherwise the editor gets its item before refresh, so
		// it refreshes with the new data; validate and repaint are needed because the panel's
		// children were swapped.
		if ( isAncestorOf( detailPanel))
			return;		// already there?
		OutlineNode node = tree.getSelectedNode();
		if ( node == null)
			return;		// nothing selected?
		boolean editable = !isFolder( node);
		if ( editable && node. isLeaf())
		{
			SortedRowModel model = (SortedRowModel) tree.getTreeModel();
			int index = model. indexOfId( node.getData());
			MediaObject mediaObject = model. getMediaObject( index);
			detailPanel.setItem( mediaObject);
			removeAll();
			add( detailPanel, labels[17]);
			detailPanel.refresh();
			validate();
			this.repaint( /*x*/0, /*y*/0, getSize().width, getSize().height);
			window.updateActions();
			detailPanel.requestFocus();
		}
	}

	/** 
	 * Always false.
	 */
	@Override
	public boolean isSearchable()
	{
		return false;
	}

	@Override
	public void clearSelection()
	{
		;
	}

	@Override
	public boolean isEmpty()
	{
		if ( getSelectedRow() != /*none*/-1)
			return true;
		else 
			return false;
	}

	@Override
	public void requestFocus()
	{
		;
	}

	@Override
	public void resetView()
	{
		;
	}

	/** 
	 * Updates the detail panel if shown and reloads the tree model.
	 */
	@Override
	public void updateView()
	{
		SortedRowModel model = (SortedRowModel) tree.getTreeModel();
		// In detail mode the editor is reloaded before the tree model is reapplied; a row at or
		// past the end clears the editor.
		if ( isAncestorOf( detailPanel))
		{
			int row = getSelectedRow();
			if ( row < model. getCount())
			{
				MediaObject mediaObject = model. getMediaObject( row);
				detailPanel.setItem( mediaObject);						
			}
			else 
				detailPanel.setItem( (MediaObject) null);
		}
		setNode( model);
	}

	@Override
	public boolean isEditable()
	{
		// Tree mode is always editable; detail mode defers to the editor, and handleAction stops
		// early when this is false.
		if ( isAncestorOf( detailPanel))
			return detailPanel.isSaveable();
		return true;
	}

	/** 
	 * Switches back from the detail panel to the tree.
	 */
	@Override
	public void commitEdit()
	{
		// Returns to tree mode; nothing happens when the tree is already shown.
		if ( isAncestorOf( tree))
			return;
		remove( detailPanel);
		add( tree, labels[17]);
	}

	@Override
	public void saveLayout()
	{
		// Layout work is done only when the tree has a title, since that title is the layout key.
		String key = getLayoutKey();
		if ( key != null)
			tree. checkTitle();
	}

	@Override
	public void restoreLayout()
	{
		String key = getLayoutKey();
		if ( key != null)
		{
			tree. flushTitle();
		}
	}

	/** A node that stands for a group of the tree model, not for an item. */
	private boolean isFolder( OutlineNode node)
	{
		// Asks the tree model, not the node, so a node with no children can still count as a
		// folder.
		return !tree.getTreeModel(). isLeaf( node.getData());
	}

	public void releaseGlassPane()
	{
		// Undoes the glass-pane listener added in the constructor.
		glassPane.removeMouseListener( this);
	}

	/** 
	 * Update our menu options based on tree selection.
	 */
	@Override
	public boolean updateState(ActionRequest ar)
	{
		// Returning false when this panel is not inside the window lets the request go to another
		// view. The paging checks below only ever enable; they never disable.
		String action = ar. getCommand();
		if ( !window.isAncestorOf( /*comp*/this))
			return false;
		if ( action.equals( labels[18]))
			ar. setEnabled( true);
		if ( action.equals( labels[19]))
			ar. setEnabled( window.getModel(). current() != null);
		if ( action.equals( labels[5]))
			ar. setEnabled( false); 
		if ( action.equals( labels[12]))
			ar. setEnabled( getRowCount() > 0);
		if ( isAncestorOf( detailPanel))		// record details
		{
			// check boundary conditions: if less than N records
			// you cannot paginate outside range...
			//
			if ( action.equals( labels[14]))
			{
				int idx = getSelectedRow();
				// With 5 rows the high index is 4, so at row 4 the forward command is not enabled
				// here and at row 0 the backward one is not.
				int highIndex = ((SortedRowModel) tree.getTreeModel()).getCount() - 1;
				boolean enabled = ( idx < highIndex);
				if ( enabled)
					ar. setEnabled( true);
			}
			if ( action.equals( labels[16]))
			{
				int idx = getSelectedRow();
				boolean enabled = ( idx > 0);
				if ( enabled)
					ar. setEnabled( true);
			}
		}
		return true;
	}

	/** 
	 * Implementation of Command API to handle user commands.
	 */
	@Override
	public boolean handleAction( final ActionRequest ar)
	{
		// The order matters: the flag and the stamp are written to the current history entry
		// before any branch can navigate with that entry.
		if ( !window.isAncestorOf( /*comp*/this)) 
			return false;	// not targetted here
		if ( !isEditable()) 
		{
			return true;
		}
		String action = ar. getCommand();
		NavigationHistory history = window.getModel();
		if ( ar.isFlagged())
			history.setFlagged( true);
		HistoryEntry bs = (HistoryEntry) history.current();
		if ( bs != null) bs.stamp = ar.getStamp();
		if ( action.equals( labels[3]) && bs != null)
		{
			bs. flagged = true;
			controller. navigate( bs);
			return true;
		}
		else
		if ( isAncestorOf( detailPanel))	// record input
		{
			// The paging branches below step the row by one with no bound check of their own;
			// updateState enables them only while the row stays in range.
			SortedRowModel model = (SortedRowModel) tree.getTreeModel();
			MediaObject mediaObject = null;
			int row = getSelectedRow();
			// return to the tree
			//
			if ( action.equals( labels[20]))
			{
				// A flagged return to the tree navigates to the current history entry instead of
				// just redrawing.
				if ( ar. isFlagged())
				{
					removeAll();
					add( tree, labels[17]);
					controller. navigate( ( HistoryEntry) window.getModel(). current());
					return true;
				}
				else
				{
					removeAll();
					add( tree, labels[17]);
					validate();
					this.repaint( /*x*/0, /*y*/0, getSize().width, getSize().height);
					window.updateActions();
					return true;
				}
			}
			if ( action.equals( labels[6]))
			{
				row = row - 1;
				// The tree model must also be a LeftArrow, which maps a row back to a tree path so
				// the tree selection follows the editor.
				LeftArrow labelModel = (LeftArrow) tree.getTreeModel();
				TreePath tPath = labelModel.getTreePath( row);
				tree.selectNode( tPath.getLastPathComponent());
				mediaObject = model. getMediaObject( row);
				detailPanel.setItem( mediaObject);
			}
			if ( action.equals( labels[15]))
			{
				row = row + 1;
				LeftArrow labelModel = (LeftArrow) tree.getTreeModel();
				TreePath tPath = labelModel.getTreePath( row);
				tree.selectNode( tPath.getLastPathComponent());
				mediaObject = model. getMediaObject( row);
				detailPanel.setItem( mediaObject);
			}
			return true;
		}
		else	
		if ( action.equals( labels[20]))
			tree.refresh();
		return false;
	}

	/**
	 *	@param e ActionEvent
	 * @see java.awt.event.ActionListener#actionPerformed( java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent e)
	{
		// Preview puts a label with the stored thumbnail on the glass pane until the next mouse
		// release there. Browse switches to the editor, which the popup has already loaded with
		// the leaf.
		Component source = (Component) e.getSource();
		if (source == this.previewItem)
		{
			JLabel view = new JLabel (this.thumbnail);
			this.glassPane.add( view, labels[8]);
			this.glassPane.setVisible( true);
			return;
		}
		if (source == this.browseItem)
		{
			this.removeAll();
			this.add ( this.detailPanel, labels[17]);
			this.detailPanel.refresh();
			this.validate();
			this.repaint( /*x*/0, /*y*/0, getSize().width, getSize().height);
			this.window.updateActions();
			this.detailPanel.requestFocus();
			return;
		}
	}
	/**
	 *	@param evt MouseEvent
	 * @see java.awt.event.MouseListener#mouseClicked( java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked( MouseEvent evt) 
	{
		;
	}
	/**
	 *	@param evt MouseEvent
	 * @see java.awt.event.MouseListener#mousePressed( java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed( MouseEvent evt) 
	{
		;
	}
	/** 
	 * Hides the thumbnail label on the glass pane.
	 *
	 *	@param evt MouseEvent
	 * @see java.awt.event.MouseListener#mouseReleased( java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased( MouseEvent evt) 
	{
		// Hidden first, then emptied, so the next preview starts with a clean glass pane.
		this.glassPane.setVisible( false);
		this.glassPane.removeAll();
	}
	/**
	 *	@param evt MouseEvent
	 * @see java.awt.event.MouseListener#mouseEntered( java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered( MouseEvent evt) 
	{
		;
	}
	/**
	 *	@param evt MouseEvent
	 * @see java.awt.event.MouseListener#mouseExited( java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited( MouseEvent evt) 
	{
		;
	}
	/**
	 *	@param evt PopupMenuEvent
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled( javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuCanceled( PopupMenuEvent evt)
	{
	}
	/**
	 *	@param evt PopupMenuEvent
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible( javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeInvisible( PopupMenuEvent evt)
	{
	}
	/**
	 *	@param e PopupMenuEvent
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible( javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeVisible( PopupMenuEvent e)
	{
		// The event source is the tree node, not the menu. Folders get no popup, and the popup is
		// placed over the node's position.
		OutlineNode selectedNode = (OutlineNode) e.getSource();
		if ( isFolder( selectedNode) || !selectedNode. isLeaf())
			;		// n/a for a folder
		else
		{
			SortedRowModel model = (SortedRowModel) tree.getTreeModel();
			int index = model. indexOfId( selectedNode. getData());
			MediaObject mediaObject = model. getMediaObject( index);
			// initialize the details panel
			//
			detailPanel.setItem( mediaObject);
			// initialize the thumbnail image
			//
			this.thumbnail = mediaObject.getImage1();
			if ( this.thumbnail == null)
				previewItem.setEnabled ( false);
			else
				previewItem.setEnabled ( true);
			// The node's plane coordinates become pixels measured from the panel's center; for a
			// width of 400 and a toPixelX of 30, x is 230.
			ChartCanvas transform = tree.createTransform();
			int pixelx = getBounds().width / 2 + 
				transform. toPixelX ( selectedNode. getStyle().getPlaneX());
			int pixely = getBounds().height / 2 + 
				transform. toPixelY ( selectedNode. getStyle().getPlaneY());
			Point localPixel = new Point( pixelx, pixely);
			this.showPopup(  localPixel);
		}
	}

	private void showPopup( Point point)
	{
		// Works on a screen-space copy but moves the local point by the overrun plus a 10-pixel
		// margin. With a screen height of 1000, a screen y of 950 and a popup height of 120, the
		// overrun is 70 and y moves up by 80.
		Point localPixel = new Point( point);
		SwingUtilities.convertPointToScreen( localPixel, /*comp*/this);
		Dimension popupSize = popupMenu.getPreferredSize();
		// adjust popup location if overruns bottom...
		//
		if ( localPixel. y + popupSize.height > screenSize.height)
		{
			int offset = localPixel. y + popupSize.height - screenSize.height;
			point. y = point. y - offset - 10;
		}
		// adjust popup location if overruns right...
		//
		if ( localPixel. x + popupSize.width > screenSize.width)
		{
			int offset = localPixel. x + popupSize.width - screenSize.width;
			point. x = point. x - offset - 10;
		}
		// Reapplies the current look and feel to the menu before showing it.
		SwingUtilities.updateComponentTreeUI( popupMenu);
		popupMenu.show(
			/*invoker*/this,
			point. x, point. y);
	}

	@Override
	public void refreshView()
	{
		String key = null;
		// The help topic depends on the mode: one key for the editor, another for the tree.
		if ( isAncestorOf( detailPanel))
			key = labels[2];
		else
			key = labels[9];
		HelpManager.launchTopic( /*owner*/window, key);
	}

	@Override
	public String getLayoutKey()
	{
		// The tree's title doubles as the layout key, so setLayoutKey renames the tree.
		return tree.getTitle();
	}
	/** Sets the Id under which layout details are maintained.
	 *	@param key String to associate with the tree's title
	 */
	@Override
	public void setLayoutKey(String key)
	{
		tree.setTitle( key);
	}

	private static final String labels[];

	static
	{
		// the labels are stored masked, in two packed blocks of
		// length-prefixed chunks
		String[] strings = new String[21];
		int count = 0;
		String packed = "";
		int chunkLength = 11;
		int mask = 120;
		boolean lastBlock = false;
		int pos = -1;
		while ( true)
		{
			pos++;
			char[] chars = packed.substring( pos, pos + chunkLength).toCharArray();
			for ( int i = 0; i < chars.length; i++)
			{
				int step;
				switch ( i % 7)
				{
					case 0:
						step = 34;
						break;
					case 1:
						step = 6;
						break;
					case 2:
						step = 83;
						break;
					case 3:
						step = 121;
						break;
					case 4:
						step = 18;
						break;
					case 5:
						step = 33;
						break;
					default:
						step = 9;
						break;
				}
				chars[i] = ( char) ( chars[i] ^ ( mask ^ step));
			}
			strings[count++] = new String( chars).intern();
			pos += chunkLength;
			if ( pos < packed.length())
			{
				chunkLength = packed.charAt( pos);
				continue;
			}
			if ( lastBlock)
				break;
			packed = "";
			chunkLength = 6;
			mask = 12;
			lastBlock = true;
			pos = -1;
		}
		labels = strings;
	}
}
