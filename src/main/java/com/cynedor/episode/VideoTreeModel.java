package com.cynedor.episode;

import com.cynedor.ui.TreeNode2;
import com.cynedor.util.Settings;
import com.cynedor.util.AppLog;
import com.cynedor.util.StringUtil;
import com.cynedor.ui2.SortedRowModel;

import java.util.Vector;

import javax.swing.tree.TreePath;

public class VideoTreeModel extends SortedRowModel {
	private Vector    listeners;

	private TreeNode2 root;

	private Vector    groupStarts;

	private Settings  settings;

	public VideoTreeModel(Vector items) {
		this.items = items;
		initialize();
	}

	private void initialize() {
		this.settings = Settings.getInstance();
		sortColumn = settings.getInt(strings[9], 0);
		reloadItems(items); // also set the items field
	}

	@Override
	public void reloadItems(Vector it) {
		this.items = it;
		root = new TreeNode2(this, settings.getString(strings[4]));
		int sections = 0;
		groupStarts = new Vector();
		String s1 = "";
		String oob;
		int count;

		if (items != null) {
			count = getCount();
			if (sortColumn == 0) { // title or stripped title
				setKeys(strings[2], null);
				for (int i = 0; i < count; i++) {
					VideoObject VideoObject = (VideoObject)items
							.elementAt(rowKey(i));
					oob = VideoObject.getTitle();
					if (settings.getBoolean(strings[0])
							|| settings.getBoolean(strings[5]))
						oob = StringUtil.stripPrefix(oob);
					String s2 = oob.substring(0, 1).toUpperCase();
					if (!s1.equals(s2)) {
						sections += 1;
						groupStarts.addElement(new Integer(i));
						s1 = s2;
					}
				}
				root.setChildCount(sections);
				return;
			}
			if (sortColumn == 1) { // category
				setKeys(strings[1], strings[8]);
				for (int i = 0; i < count; i++) {
					VideoObject VideoObject = (VideoObject)items
							.elementAt(rowKey(i));
					oob = VideoObject.getCategory1();
					if (!s1.equals(oob)) {
						sections += 1;
						groupStarts.addElement(new Integer(i));
						s1 = VideoObject.getCategory1();
					}
				}
				root.setChildCount(sections);
				return;
			}
			setKeys(strings[3], strings[8]);
			for (int i = 0; i < count; i++) {
				VideoObject VideoObject = (VideoObject)items
						.elementAt(rowKey(i));
				oob = VideoObject.getDirector();
				if (!s1.equals(oob)) {
					sections += 1;
					groupStarts.addElement(new Integer(i));
					s1 = VideoObject.getDirector();
				}
			}
		}
		root.setChildCount(sections);
	}

	@Override
	public Object getChild(Object parent, int index) {
		// parents may be root or groups or items (leafs)
		TreeNode2 dir, p = (TreeNode2)parent;
		dir = p.getChild(index);
		if (dir != null)
			return dir; // node already created
		if (p == root) { // parent is the root; children are groups
			int row = ((Integer)groupStarts.elementAt(index))
					.intValue();
			VideoObject VideoObject = (VideoObject)items
					.elementAt(rowKey(row));
			if (sortColumn == 0) {
				String s = VideoObject.getTitle();
				if (settings.getBoolean(strings[6])
						|| settings.getBoolean(strings[7]))
					s = StringUtil.stripPrefix(s);
				s = s.substring(0, 1).toUpperCase();
				dir = new TreeNode2(this, s);
			} else if (sortColumn == 1) {
				// groups either by category or by director
				dir = new TreeNode2(this,
						VideoObject.getCategory1());
			} else
				dir = new TreeNode2(this, VideoObject.getDirector());
			if (index < groupStarts.size() - 1)
				dir
						.setChildCount(((Integer)groupStarts
								.elementAt(index + 1)).intValue()
								- row);
			else
				dir.setChildCount(getCount() - row);
			dir.setDepth(row); // track which media object
		} else
			// parent is a group; children are leaf nodes
			{
			// offset from last group.
			int row = p.getDepth()
					+ index;
			VideoObject obj = (VideoObject)items.elementAt(rowKey(row));
			dir = new TreeNode2(this, obj.getTitle());
			dir.setDepth(row);
			dir.setExpanded(true); // marks this node as a leaf
		}
		p.setChild(dir, index);
		return dir;
	}

	@Override
	public Object getItem(int index) {
		return getMediaObject(index).getRowKeyStr();
	}

	/**
	 * expects a leaf node containing the row's model index
	 */
	@Override
	public VideoObject toMediaObject(Object n) {
		int row = ((TreeNode2)n).getDepth();
		return (VideoObject)items.elementAt(rowKey(row));
	}

	/**
	 * expects a row in the draw model
	 */
	@Override
	public VideoObject getMediaObject(int row) {
		return (VideoObject)items.elementAt(rowKey(row));
	}

	@Override
	public TreePath getTreePath(int row) {
		// returns a TreePath identifying three nodes in the tree below root
		Object nodes[] = new Object[3];
		nodes[0] = getRoot();
		int start = 0;
		int i;
		int count = groupStarts.size();
		for (i = 0; i < count; i++) { // find the group start
			start = ((Integer)groupStarts.elementAt(i)).intValue();
			if (row < start) { // too big
				i--; // one step back
				start = ((Integer)groupStarts.elementAt(i)).intValue();
				break;
			}
		}
		if (i == count)
			i--;
		nodes[1] = getChild(getRoot(), i); // group
		nodes[2] = getChild((TreeNode2)nodes[1], row - start);
		TreePath path = new TreePath(nodes);
		return path;
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return (items.size());
	} // number of draw rows

	@Override
	public int indexOfId(long rk) {
		int m = items.size();
		int k = rows.length; // draw row index
		for (int i = 0; i < m; i++) {
			VideoObject ensemble = (VideoObject)items.elementAt(i);
			if (rk == ensemble.getRowKey()) {
				String t = null;
				if (sortColumn == 0)
					t = ensemble.getTitle();
				else if (sortColumn == 1)
					t = ensemble.getCategory1();
				else
					t = ensemble.getDirector();
				if (StringUtil.isBlank(t)) {
					return -1;
				}
				// loop through rows array to find the draw row of model row i
				for (int j = 0; j < k; j++)
					if (rows[j].getRowIndex() == i) {
						return j; // row in draw model
					}
			}
		}

		return -1;
	}

	@Override
	public int getChildCount(Object parent) {
		// parent may be groups or items (leafs)
		return ((TreeNode2)parent).getChildCount();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// both parent and child should be tree nodes from root down
		int p = ((TreeNode2)parent).getDepth();
		int c = ((TreeNode2)child).getDepth();
		if (parent == root) // groups: their place among the group starts
			return groupStarts.indexOf(new Integer(c));
		return (c - p);
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public boolean isLeaf(Object x) {
		return ((TreeNode2)x).isExpanded();
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		AppLog.rootLog.debug(strings[10]);
	}

	@Override
	public void addTreeModelListener(javax.swing.event.TreeModelListener l) {
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(l);
	}

	@Override
	public void removeTreeModelListener(
			javax.swing.event.TreeModelListener l) {
		if (listeners != null)
			listeners.removeElement(l);
	}

	private static final String strings[];

	// decodes the string table
	static {
		String as[] = new String[11];
		int count = 0;
		String s = "";
		int length = "".length();
		char partLength = '\020';
		int pos = -1;
		int key = 62;
		boolean secondPass = false;
		for (;;) {
			pos++;
			char[] cs = s.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 49;
						break;
					case 5:
						mask = 19;
						break;
					default:
						mask = 114;
						break;
				}
				cs[k] = (char) (cs[k] ^ (key ^ mask));
				k++;
			} while (k < cs.length);
			as[count++] = new String(cs).intern();
			pos += partLength;
			if (pos < length) {
				partLength = s.charAt(pos);
				continue;
			}
			if (secondPass)
				break;
			// switch to the second encoded block
			secondPass = true;
			s = "";
			length = "".length();
			partLength = '\021';
			pos = -1;
			key = 9;
		}
		strings = as;
	}
}
