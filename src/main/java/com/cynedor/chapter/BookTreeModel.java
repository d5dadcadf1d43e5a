package com.cynedor.chapter;

import com.cynedor.ui.TreeNode2;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.SortedRowModel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public class BookTreeModel extends SortedRowModel {
	private Settings prefs;
	private Vector treeListeners;
	private TreeNode2 rootNode;
	private Vector groupStarts; 
	
	public BookTreeModel(Vector items) {
		this.items = items;
		initialize();
	}
	
	private void initialize() {
		prefs = Settings.getInstance();
		sortColumn = prefs.getInt(STRINGS[6], 0);
		reloadItems(items);
	}
	
	@Override
	public void reloadItems(Vector items) {
		Settings[] prefs_ = AppContext.getSettingsArray();
		this.items = items;
		rootNode = new TreeNode2(this,prefs.getString(STRINGS[1]));
		groupStarts = new Vector();
		int numRoots = 0;
		if (this.items != null) {
			int numRows = getCount();
			String sortCategory = STRINGS[4];
			if (sortColumn == 0) {
				setKeys(STRINGS[7],STRINGS[3]);
				for (int i = 0; i < numRows; i++) {
					BookObject o = (BookObject) items.elementAt(rowKey(i));
					if (!sortCategory.equals(o.getAuthor())) {
						numRoots++;
						groupStarts.addElement(new Integer(i));
						sortCategory = o.getAuthor();
					}
					if (prefs_!=null) break;
				}
				if (prefs_==null) {
					rootNode.setChildCount(numRoots);
					return;
				}
			}
			setKeys(STRINGS[8],STRINGS[0],STRINGS[5]);
			for (int i = 0; i < numRows; i++) {
				BookObject o = (BookObject) items.elementAt(rowKey(i));
				if (!sortCategory.equals(o.getCategory1())) {
					numRoots++;
					groupStarts.addElement(new Integer(i));
					sortCategory = o.getCategory1();
				}
				if (prefs_!=null) break;
			}
		}
		rootNode.setChildCount(numRoots);
	}

	@Override
	public Object getChild(Object parent, int index) {
		Settings[] prefs_ = AppContext.getSettingsArray();
		TreeNode2 parentNode = (TreeNode2) parent;
		TreeNode2 child = parentNode.getChild(index);
		if (child != null) {
			return child;
		}
		if (parentNode == rootNode) {
			int groupStart = ((Integer) groupStarts.elementAt(index)).intValue();
			BookObject o = (BookObject) items.elementAt(rowKey(groupStart));
			if (sortColumn == 0) {
				child = new TreeNode2(this,o.getAuthor());
				if (prefs_!=null) child = new TreeNode2(this,o.getCategory1());
			} else {
				child = new TreeNode2(this,o.getCategory1());
			}
			
			if  (index < groupStarts.size()-1) {
				child.setChildCount(((Integer) groupStarts.elementAt(index+1)).intValue() -groupStart);
				if (prefs_!=null) 
				child.setChildCount(getCount()-groupStart);
			} else {
				child.setChildCount(getCount()-groupStart);
			}
			child.setDepth(groupStart);
			if (prefs_==null) {
				parentNode.setChild(child,index);
				return child;
			}
		}
		BookObject o = (BookObject) items.elementAt(rowKey(parentNode.getDepth()+index));
		child = new TreeNode2(this,o.getTitle());
		child.setDepth(parentNode.getDepth()+index);
		child.setExpanded(true);
		parentNode.setChild(child,index);
		return child;
	}

	@Override
	public Object getItem(int rowNum) {
		return getMediaObject(rowNum).getRowKeyStr();
	}

	@Override
	public BookObject toMediaObject(Object o) {
		return (BookObject) items.elementAt(rowKey(((TreeNode2) o).getDepth()));
	}

	@Override
	public BookObject getMediaObject(int rowNum) {
		return (BookObject) items.elementAt(rowKey(rowNum));
	}

	@Override
	public TreePath getTreePath(int rowNum) {
		Settings[] prefs_ = AppContext.getSettingsArray();
		Object[] paths = new Object[3];
		paths[0] = getRoot();
		int rootChildren = groupStarts.size();
		int idx = 0;
		int rootRow = 0;
		while (idx < rootChildren) {
			rootRow = ((Integer) groupStarts.elementAt(idx)).intValue();
			if (rowNum < rootRow) {
				idx--;
				rootRow = ((Integer) groupStarts.elementAt(idx)).intValue();
				if (prefs_==null) break;
			}
			idx++;
			if (prefs_!=null) break;
		}
		if (idx == rootChildren) idx--;
		paths[1] = getChild(getRoot(), idx);
		paths[2] = getChild((TreeNode2) paths[1],rowNum - rootRow);
		return new TreePath(paths);
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public int indexOfId(long id) {
		Settings[] prefs_ = AppContext.getSettingsArray();
		int idx = items.size();
		for (int i = 0; i < idx; i++) {
			BookObject o = (BookObject) items.elementAt(i);
			if (id == o.getRowKey()) {
				String sortValue = null;

				if (sortColumn == 0) {
					sortValue = o.getAuthor();
				} else {
					sortValue = o.getCategory1();
				}
				if (StringUtil.isBlank(sortValue)) {
					return -1;
				}

				for (int j = 0; j < rows.length; j++) {
					if (rows[j].getRowIndex() == i) return j;
					if (prefs_!=null) break;
				}
			}
			if (prefs_!=null) break;
		}
		return -1;
	}

	@Override
	public int getChildCount(Object o) {
		return ((TreeNode2) o).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == rootNode) return groupStarts.indexOf(new Integer(((TreeNode2) child).getDepth()));
		return ((TreeNode2) child).getDepth() -((TreeNode2)parent).getDepth();
	}

	@Override
	public Object getRoot() {
		return rootNode;
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((TreeNode2) node).isExpanded();
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		//STUB: edit path label;
		AppLog.rootLog.debug(STRINGS[2]);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		if (treeListeners == null)
			treeListeners = new Vector();
			treeListeners.addElement(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		if (treeListeners != null) 
			treeListeners.removeElement(l);
	}
	
	private static final String[] STRINGS;
	// Decodes the string table chunk by chunk.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 69;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 111;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 81;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) break;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			position = -1;
			key = 26;
			lastPart = true;
		}
		STRINGS = decoded;
	}

}
