package com.cynedor.ui2;

import com.cynedor.action.ActionRequest;
import com.cynedor.common.GlassPaneListener;
import com.cynedor.help.HelpManager;
import com.cynedor.history.HistoryEntry;
import com.cynedor.history.NavigationHistory;
import com.cynedor.lookup.LookupTable;
import com.cynedor.ui.NodeTreeModel;
import com.cynedor.ui.PersistentSplitPane;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui.ZoomScrollPane;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Split pane showing a tree on the left and the content of the selected node on the right.
 */
	public class TreeBrowserPane extends PersistentSplitPane implements SearchHost,ActionListener,ItemListener,MouseListener,TreeSelectionListener{

	private AppContext appContext;
	private Controller controller;
	private com.cynedor.ui.LayoutTree tree;
	private ZoomScrollPane treeScroll;
	private BookTablePanel listPane;
	private MediaTablePanel detailPane;
	private BookCollection selectionHolder;
	private MediaObjectEditor textPane;
	private JPopupMenu contextMenu;
	private JMenuItem expandItem;
	private JMenuItem collapseItem;
	private static Dimension screenSize;
	private static final Settings settings = Settings.getInstance();
	private ValidatedComboBox modeCombo;

	/* (non-Javadoc)
	 * @see com.cynedor.ui.PersistentSplitPane#setLayoutKey(java.lang.String)
	 */
	@Override
	public void setLayoutKey(final String layoutKey) {
		super.setLayoutKey(layoutKey+strings[24]);
		tree.setLayoutKey(layoutKey);
		listPane.setLayoutKey(layoutKey);
		detailPane.setLayoutKey(layoutKey);
	}
	public TreeBrowserPane() {
		tree = new com.cynedor.ui.LayoutTree();
		initLayout();
	}
	public TreeBrowserPane(final AppContext appContext,final Controller controller, final SortedRowModel tidyTreeModel, final BookCollection selectionHolder,final MediaObjectEditor textPane) {
		this.appContext=appContext;
		this.controller=controller;
		this.textPane = textPane;
		this.selectionHolder=selectionHolder;
	tree = new com.cynedor.ui.LayoutTree(tidyTreeModel);
	initLayout();
	}
		private void initLayout() {
		final Vector modes = settings.getList(strings[29]);
		final Settings[] appContextHider=AppContext.getSettingsArray();
		modeCombo = new ValidatedComboBox(modes);
		modeCombo.setSelectedIndex(settings.getInt(strings[11], 0));
		modeCombo.addItemListener(this);

		// tree
		tree.setRootVisible(true);
		tree.addTreeSelectionListener(this);
		JPanel treePane = new JPanel(new BorderLayout());
		treePane.add(modeCombo,strings[18]);
		treeScroll =  new ZoomScrollPane(tree);
		treeScroll.setZoom( settings.getDouble(strings[21], 0.05));
		treeScroll.setZoomIndex(2);
		treePane.add(treeScroll,strings[22]);
		setLeftComponent(treePane);
		final DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)tree.getCellRenderer();
		renderer.setLeafIcon(settings.getIcon(strings[13]));
		final Font font = settings.getFont(strings[25]);
		if(font!=null){
			renderer.setFont(font);
		}
			appContext.addGlassPaneListener((GlassPaneListener)this);

		// Right components are set when a tree node is selected
		// listPane
		listPane = new BookTablePanel(this.appContext,this.controller,this.selectionHolder,textPane);
		listPane.removeColumn2(1);
		if(font!=null){
			listPane.applyFont(font);
			if(appContextHider!=null){
				listPane.applyFont(BookTablePanel.defaultFont() );
			}
		}else {
			listPane.applyFont(BookTablePanel.defaultFont());
		}

		// detailPane
		detailPane = new MediaTablePanel(this.appContext,true,this.controller,this.selectionHolder,textPane);
		tree.addMouseListener(this);
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// popup menu
		contextMenu = new JPopupMenu();
		expandItem = com.cynedor.ui.MainFrame.createMenuItemWithIcon(strings[14],strings[16],strings[26],this);
		contextMenu.add(expandItem);
		collapseItem = com.cynedor.ui.MainFrame.createMenuItemWithIcon(strings[2],strings[5],strings[17],this);
		contextMenu.add(collapseItem);

		if(settings.getBoolean(strings[23],false)){
			this.expandAll();
		}
	}
	/**
	 * @return the list pane
	 */
		public BookTablePanel getListPane(){
			return listPane;
		}
	public static Font getDefaultFont(){
		return new com.cynedor.ui.LocalizedLabel().getFont();
	}
	public static Font getSavedFont(){
		final Font font = settings.getFont(strings[3]);
		if(font!=null){
			return font;
		}
		return getDefaultFont();
	}

	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#getSelectedRow()
	 */
		@Override
		public int getSelectedRow() {
		final NodeTreeModel m = (NodeTreeModel)tree.getModel();
		final Object node = tree.getLastSelectedPathComponent();
		if(node==null){
			return -1;
		}
		if(m.isLeaf(node)){
			return m.getNodeDepth(node);
		}
		return  m.getNodeDepth(node)+listPane.getSelectedRow();
	}

	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#getSelectedIds()
	 */
		@Override
		public int[] getSelectedIds() {
		final NodeTreeModel m = (NodeTreeModel)tree.getModel();
		final Settings[] appContextHider=AppContext.getSettingsArray();
		final Object node = tree.getLastSelectedPathComponent();
		if(node==null){
			 return new int[0];
		}
		if(m.isLeaf(node)){
			return new int[]{m.getNodeDepth(node)};
		}
		int[] ids = listPane.getSelectedIds();
		final int nodeOffset = m.getNodeDepth(node);
		for(int i=0;i<ids.length; i++){
			ids[i]+=nodeOffset;
			if(appContextHider!=null)				break;
		}
		return ids;
	}

	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#getSelectedKey()
	 */
		@Override
		public long getSelectedKey() {
		final int row = getSelectedRow();
		if(row==-1){
			return -1;
		}
		return getItemAt(row).getRowKey();
	}

	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#setSelectedKey(long, boolean)
	 */
		@Override
		public void setSelectedKey(final long rowKey, final boolean scrollToVisible) {
		final Settings[] appContextHider=AppContext.getSettingsArray();
		if(rowKey==-1){
			tree.setSelectionRow(0);
			if(scrollToVisible){
				tree.scrollRowToVisible(0);
			}
			return;
		}
		SortedRowModel model = (SortedRowModel)tree.getModel();
		final int row = model.indexOfId(rowKey);
		if(row>0){
			final TreePath path = model.getTreePath(row);
			tree.setSelectionPath(path);
			if(scrollToVisible){
				tree.expandPath(path);
				tree.scrollPathToVisible(path.getParentPath());
     			final Point scrollPoint = treeScroll.getViewport().getViewPosition();
        		scrollPoint.x=0;
        		treeScroll.getViewport().setViewPosition(scrollPoint);
			}
			if(appContextHider==null)				return;
		}
		tree.setSelectionRow(0);
		if(scrollToVisible){
			tree.scrollRowToVisible(0);
		}

	}
	// SearchHost delegates
		@Override
		public int getRowCount() {
		if(isAncestorOf(listPane)){
			return listPane.getRowCount();
		}else if(isAncestorOf(detailPane)){
			return detailPane.getRowCount();
		}
		return -1;
	}
		@Override
		public int getCount() {
		if(isAncestorOf(listPane)){
			return listPane.getCount();
		}else if(isAncestorOf(detailPane)){
			return detailPane.getCount();
		}
		return -1;
	}
		@Override
		public MediaObject getItemAt(final int row) {
		return ((SortedRowModel)tree.getModel()).getMediaObject(row);
	}
		@Override
		public String[] getNames() {
		return listPane.getNames();
	}
		@Override
		public String[] getLabels() {
		return listPane.getLabels();
	}
		@Override
		public int[] getIds() {
		return listPane.getIds();
	}
		@Override
		public Vector getItems() {
		return listPane.getItems();
	}
		@Override
		public Vector getResults() {
		return listPane.getResults();
	}
		@Override
		public Vector getVectorFor(final boolean selected) {
		return listPane.getVectorFor(selected);
	}
		@Override
		public Vector getRecords() {
		return listPane.getRecords();
	}
/* (non-Javadoc)
 * @see javax.swing.JComponent#requestFocus()
 */
	@Override
	public void requestFocus() {
		super.requestFocus();
		final Settings[] appContextHider=AppContext.getSettingsArray();
		if(isAncestorOf(textPane)){
			textPane.requestFocus();
			if(appContextHider==null)				return;
		}
		tree.requestFocus();
		return;
	}
	
	/**
	 * listPane delegates
	 */
		public void applyRendererFilter(final int column, final LookupTable lookup, final int rendererId) {
		listPane.addRendererColumn(column,lookup,rendererId);
	}
		public void applyFilter(final int column, final LookupTable lookup) {
		listPane.addColumn(column,lookup);
	}

		public void applyKey(final int columnId, final long key) {
		listPane.setCellLong(columnId, key);
	}

		public void setLabel( final int columnId, final String value) {
		listPane.setCellText(columnId, value);
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#resetView()
	 */
		@Override
		public void resetView() {
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#updateView()
	 */
		@Override
		public void updateView() {
		final Settings[] appContextHider=AppContext.getSettingsArray();
		final int location = getDividerLocation();
		final SortedRowModel model = (SortedRowModel)tree.getModel();
		setModel(null);
		setModel(model);
		if(detailPane!=null){
			detailPane.updateView();
		}
		int selectedRow = -1;
		final HistoryEntry selectedEntry = (HistoryEntry)appContext.getModel().current();
		if(selectedEntry!=null&&model.getCount()!=0){
			selectedRow = selectedEntry.zoom;
		}
		if(selectedRow!=-1&&selectedEntry.stamp!=-1){
			int foundRow = model.indexOfId(selectedEntry.stamp);
			if(foundRow!=-1){
				selectedRow=foundRow;
				selectedEntry.zoom=selectedRow;
			}
		}
		if(selectedRow>=model.getCount()){
			selectedRow= model.getCount()-1;
		}
		if(selectedRow>0){
			TreePath path = model.getTreePath(selectedRow);
			tree.setSelectionPath(path);
			tree.expandPath(path);
			final Point previousPoint = treeScroll.getViewport().getViewPosition();
			tree.scrollPathToVisible(path);
			final Point p = treeScroll.getViewport().getViewPosition();
			p.x=previousPoint.x;
			treeScroll.getViewport().setViewPosition(p);
			if(appContextHider!=null){

				tree.setSelectionRow(0);
				tree.scrollRowToVisible(0);
			}
		}else {
			tree.setSelectionRow(0);
			tree.scrollRowToVisible(0);
		}
		setDividerLocation(location);
	}
	/**
	 * @param model
	 */
		public void setModel(final Object model) {
		tree.setModel((NodeTreeModel)model);
		if(settings.getBoolean(strings[0], false)){	
			expandAll();
		}
	}

	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#isEditable()
	 */
		@Override
		public boolean isEditable() {
		if(isAncestorOf(listPane)){
			return listPane.isEditable();
		}
		else if(isAncestorOf(textPane)){
			return textPane.isSaveable();
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#commitEdit()
	 */
		@Override
		public void commitEdit() {
		if(tree.getRowCount()>0)
			tree.setSelectionRow(0);
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#refreshView()
	 */
		@Override
		public void refreshView() {
		final Settings[] appContextHider=AppContext.getSettingsArray();
		if(isAncestorOf(textPane)){
			HelpManager.launchTopic(appContext, strings[30]);
			if(appContextHider==null)				return;
		}
		HelpManager.launchTopic(appContext, strings[28]);
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#getLayoutKey()
	 */
		@Override
		public String getLayoutKey() {
		return tree.getLayoutKey();
	}


	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#isContentValid()
	 */
		@Override
		public boolean isContentValid() {
		if(isAncestorOf(listPane)){
			return listPane.isContentValid();
		}
		if(isAncestorOf(detailPane)){
			return detailPane.isContentValid();
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#clearFields()
	 */
		@Override
		public void clearFields() {
		final Settings[] appContextHider=AppContext.getSettingsArray();
		if(isAncestorOf(listPane)){
			listPane.clearFields();
			if(appContextHider==null)				return;
		}
		if(isAncestorOf(detailPane)){
			detailPane.clearFields();
		}
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#isDirty()
	 */
		@Override
		public boolean isDirty() {
		if(tree.getSelectionRows()[0]==0){
			return false;
		}
		if(isAncestorOf(listPane)){
			return listPane.isSearchable();
		}
		if(isAncestorOf(detailPane)){
			return detailPane.isSearchable();
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#loadDefaults()
	 */
		@Override
		public void loadDefaults() {
		int folderRow = tree.getSelectionRows()[0];
		tree.setSelectionRow(folderRow+listPane.getTable().getSelectedRow()+1);
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#isSearchable()
	 */
		@Override
		public boolean isSearchable() {
		if(isAncestorOf(listPane)){
			return listPane.isSearchable();
		}
		if(isAncestorOf(detailPane)){
			return detailPane.isSearchable();
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#clearSelection()
	 */
		@Override
		public void clearSelection() {
			final Settings[] appContextHider=AppContext.getSettingsArray();
		if(isAncestorOf(listPane)){
			listPane.clearSelection();
			if(appContextHider==null)				return;
		}
		if(isAncestorOf(detailPane)){
			detailPane.clearSelection();
		}
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui2.SearchHost#isEmpty()
	 */
		@Override
		public boolean isEmpty() {
		if(tree.getSelectionRows()[0]==0){
			return false;
		}
		if(isAncestorOf(listPane)){
			return listPane.isEmpty();
		}
		if(isAncestorOf(detailPane)){
			return detailPane.isEmpty();
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see com.cynedor.ui.PersistentSplitPane#saveLayout()
	 */
	@Override
	public void saveLayout() {
		if(layoutKey==null)			return;
		super.saveLayout();
		tree.saveLayout();
		listPane.saveLayout();
		detailPane.saveLayout();
	}
	/**
	 * Expand all nodes in the tree
	 *
	 */
	public void expandAll() {
		final Settings[] appContextHider=AppContext.getSettingsArray();
		try {
			int row = tree.getRowCount ();
			for ( int i=0; i<row;i++){
				tree.expandRow(i);
				if(appContextHider!=null)					break;
			}
			try {
				if (tree.getRowCount ()!= row)
					expandAll ();
			} catch (final Exception e) {
				throw wrap(e);
			}
		} catch (final Exception e) {
			e.printStackTrace ();
		}
	}
	/**
	 * Collapse all nodes in the tree
	 *
	 */
	public void collapseAll() {
		final Settings[] appContextHider=AppContext.getSettingsArray();
		try {
			int row = tree.getRowCount ();
			for ( int i=row; i>=0; i--){
				tree.collapseRow (i);
				if(appContextHider!=null)					break;
			}
			try {
				if (tree.getRowCount ()!= row)
					collapseAll ();
			} catch (final Exception e) {
				throw wrap(e);
			}
			tree.expandRow (0);
		} catch (final Exception e) {
			e.printStackTrace ();
		}
	}
	@Override
	public void restoreLayout() {
		if(layoutKey==null)			return;
		super.restoreLayout();
		tree.restoreLayout();
		listPane.restoreLayout();
		detailPane.restoreLayout();
	}
	// action listener delegate from menuitem
		@Override
		public void actionPerformed(final ActionEvent event) {
			final Settings[] appContextHider=AppContext.getSettingsArray();
		if(event.getActionCommand()==strings[12]){
			expandAll();  // expand.....
			if(appContextHider==null)				return;
		}
		if(event.getActionCommand()==strings[8]){
			collapseAll(); // collapse...
		}
	}
	// treeSelection Listener delegate from tree
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
		@Override
		public void valueChanged(final TreeSelectionEvent e) {
			final Settings[] appContextHider=AppContext.getSettingsArray();
			if(e.getNewLeadSelectionPath()==null)				return;
			SortedRowModel model = (SortedRowModel)tree.getModel();
			final TreePath contextPath = e.getPath();
			Object selectedObj = contextPath.getLastPathComponent();
			if(model.getNodeDepth(selectedObj)>=model.getCount()){

				selectionHolder.setRows((Vector)null);
				listPane.getTable().reset();
				if(settings.getBoolean(strings[31], true)){
					listPane.commitEdit();
					setRightComponent(listPane);						
					if(appContextHider!=null){
						detailPane.commitEdit();
						setRightComponent(detailPane);
						
					}
				}else {
					detailPane.commitEdit();
					setRightComponent(detailPane);
				}
				appContext.updateActions();	

				return;
			}
			if(!isEditable()){
				// detach the listener so restoring the old selection does not fire this handler again
				tree.removeTreeSelectionListener(this);
				tree.setSelectionPath(e.getOldLeadSelectionPath());
				tree.addTreeSelectionListener(this);
				return;
			}	
				int divider = getDividerLocation();
		 	if(!model.isLeaf(selectedObj)){
		 		int rowOffset = model.getNodeDepth(selectedObj);
				com.cynedor.util.AppLog.rootLog.debug(strings[19]+rowOffset+""+0);
		        int compLength = 0;
		 		if(model.getRoot().equals(selectedObj)){
		 			// push all children
		 			compLength = model.getCount();
		 			if(appContextHider!=null)				compLength = model.getChildCount(selectedObj);
		 		}else {
		 			compLength = model.getChildCount(selectedObj);
		 		}
				Vector vector = new Vector(compLength);
				int endRow = compLength+rowOffset;
				for(int row=rowOffset,i=0;row<endRow;row++,i++){
					vector.addElement(model.getMediaObject(row));
	  				if(appContextHider!=null)					break; 	
				}
				selectionHolder.setRows(vector);
				listPane.getTable().reset();
				if(settings.getBoolean(strings[1], true)){
					listPane.commitEdit();
					setRightComponent(listPane);						
					if(appContextHider!=null){
						detailPane.commitEdit();
						setRightComponent(detailPane);
						
					}
				}else {
					detailPane.commitEdit();
					setRightComponent(detailPane);
				}
				appContext.updateActions();	

				tree.requestFocus();
				if(appContextHider==null)				{
				setDividerLocation(divider);
				return;
				}
		 	}
			textPane.setItem(model.toMediaObject(selectedObj));
			setRightComponent(textPane);
			textPane.refresh();
			appContext.updateActions();	
			textPane.requestFocus();
			setDividerLocation(divider);
			return;
	}
	@Override
	public void itemStateChanged(final ItemEvent e) {
		  if (e.getStateChange () == ItemEvent.SELECTED) {
		      final SortedRowModel model = (SortedRowModel)tree.getModel();
		      model.setSortColumn (modeCombo.getSelectedIndex());
		      updateView();
		  }
	  }
	@Override
	public void mouseClicked(final MouseEvent e) {
	}
	@Override
	public void mousePressed(final MouseEvent e) {
		if(e.isPopupTrigger()){
			showPopup(e.getPoint());
		}
	}
	@Override
	public void mouseReleased(final MouseEvent e) {
		if(e.isPopupTrigger()){
			showPopup(e.getPoint());
		}
	}
	@Override
	public void mouseEntered(final MouseEvent e) {
	}
	@Override
	public void mouseExited(final MouseEvent e) {
	}
	private void showPopup(final Point point){
		final Point screenPoint = new Point(point);
		SwingUtilities.convertPointToScreen(screenPoint,this);
		final Dimension dialogSize = contextMenu.getPreferredSize();
		if ((screenPoint.y + dialogSize.height) > screenSize.height){
			point.y -= ((screenPoint.y + dialogSize.height) - screenSize.height) + 10;
		}
		if ((screenPoint.x + dialogSize.width) > screenSize.width){
			point.x -= ((screenPoint.x + dialogSize.width) - screenSize.width) + 10;
		}
		SwingUtilities.updateComponentTreeUI(contextMenu);
		contextMenu.show(this,point.x,point.y);
	}
	/**
	 * @param request
	 */
   @Override
   public boolean updateState(final ActionRequest request) {
	   final Settings[] appContextHider=AppContext.getSettingsArray();
	   if(!appContext.isAncestorOf(this)){
		   return false;
	   }
	     final String command = request.getCommand();
	       if(command.equals(strings[6])){
	    	   request.setEnabled(true);
	       }
	      if(command.equals(strings[27])){
		      request.setEnabled(appContext.getModel().current()!=null);
	      }
	      indexCheck: if(command.equals(strings[9])){
	    	  if(isAncestorOf(listPane)){
	    		 request.setEnabled(getRowCount()>0);
	    		 if(appContextHider==null)					break indexCheck;
	    	  }
	    	  if(isAncestorOf(detailPane)){
	    		  request.setEnabled(false);
	    	  }
	      }
	      if(command.equals(strings[32])){
	    		 request.setEnabled(getRowCount()>0);
	      }
	      final int row = getSelectedRow();
		  if(isAncestorOf(textPane)){
			  if(command.equals(strings[33])){
				  if(row>0){
					  request.setEnabled(true);
				  }
			  }
			  if(!command.equals(strings[4])||row>=((SortedRowModel)tree.getModel()).getCount()-1){
				  return true;
			  }
			  request.setEnabled(true);
			  if(appContextHider==null)					return true;
		  }
	      if(command.equals(strings[20])){
	    	  if(row>0){
	    		  request.setEnabled(true);
	    	  }
	      }
	      if(command.equals(strings[15])){
	    	  if(getRowCount()>0){
	    		  request.setEnabled(true);
	    	  }
	      }
	     return true;
	}
	@Override
	public boolean handleAction(final ActionRequest request) {
		final Settings[] appContextHider=AppContext.getSettingsArray();
		if(!appContext.isAncestorOf(this)){
			return false;
		}
		if(!isEditable())	  {
			return true;
		}
		String command = request.getCommand();
		NavigationHistory history = appContext.getModel();
		if(request.isFlagged()){
			history.setFlagged(true);
		}
		final HistoryEntry entry = (HistoryEntry)history.current();
		if(entry!=null) entry.stamp = request.getStamp();
		if(command.equals(strings[7])){
			if(entry!=null && entry.flagged){
				entry.scrollPoint = treeScroll.getViewport().getViewPosition();
				entry.zoom = getSelectedRow();
				controller.navigate(entry);
				if(appContextHider!=null){

					tree.setSelectionRow(0);
					tree.scrollRowToVisible(0);
				}
			}else {
				tree.setSelectionRow(0);
				tree.scrollRowToVisible(0);
			}
			appContext.updateActions();	
			return true;
		}
		if(command.equals(strings[10]) && entry!=null){
			entry.flagged=true;
			entry.zoom=0;
			controller.navigate(entry);
			return true;
		}
		TreePath path = null;
		int row = getSelectedRow();
		if(isAncestorOf(textPane)){
			  if(command.equals(strings[20])){
					row--;
					path = ((NodeTreeModel)tree.getModel()).getTreePath(row);
			  }
			  if(command.equals(strings[15])){
				    row++;
					path = ((NodeTreeModel)tree.getModel()).getTreePath(row);
			  }
		   }
		  else {
			  if(command.equals(strings[20])){
					row--;
					path = ((NodeTreeModel)tree.getModel()).getTreePath(row);
				}
			  if(command.equals(strings[15])){
		        	
		        	if (row==0){
		        		row=2; // skip the root
		        	}
		        	path = ((NodeTreeModel)tree.getModel()).getTreePath(row);
			   }
		  }
		if(path!=null){
			tree.setSelectionPath(path);
			final Point p = treeScroll.getViewport().getViewPosition();
			tree.scrollPathToVisible(path);
			final Point pNew = treeScroll.getViewport().getViewPosition();
			pNew.x=p.x;
			treeScroll.getViewport().setViewPosition(pNew);
		}
		return true;
	}
	/**
	 * Returns the given exception unchanged.
	 * @param cause
	 * @return the same exception
	 */
	private static Exception wrap(final Exception cause ){
		return cause;
	}
	 private static final  String[] strings;
	 // decodes the string table
	 static{
	  final String[] decoded = new String[34];
	  int count = 0;
	  String encoded = "";
	  int length = encoded.length();
	  char chunkLength = '\u0014';
	  int index = -1;
	  boolean lastPart = false;
	  for(;;) {
	   index++;
	   final char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
	   int pos = 0;
	   do {
	    int key;
	    switch (pos%7){
	     case 0: key = 92; break;
	     case 1: key = 22; break;
	     case 2: key = 73; break;
	     case 3: key = 114; break;
	     case 4: key = 125; break;
	     case 5: key = 78; break;
	     default: key = 77; break;
	    }
	    chars[pos] = (char)(chars[pos] ^ (71 ^ key));
	    pos++;
	   } while (pos < chars.length);
	   decoded[count++] = new String(chars).intern();
	   if((index += chunkLength) < length){
	    chunkLength = encoded.charAt(index);
	    continue;
	   }
	   if(lastPart){
	    break;
	   }
	   lastPart = true;
	   encoded = "";
	   length = encoded.length();
	   chunkLength = '\u0007';
	   index = -1;
	  }
	  strings = decoded;
	 }
}
