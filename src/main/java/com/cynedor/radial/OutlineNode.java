package com.cynedor.radial;

import com.cynedor.tree.core.ItemComparator;
import com.cynedor.tree.core.NodeBase;
import com.cynedor.hyperbolic.ChartCanvas;
import com.cynedor.hyperbolic.Complex;
import com.cynedor.hyperbolic.Geodesics;
import com.cynedor.hyperbolic.HyperbolicCircle;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node derived from the NodeBase class that implements Swing's
 * MutableTreeNode. Each node has a user object, a list of children, a parent
 * node (null for the root node), and a style given by a circle in the
 * hyperbolic plane.
 */
public class OutlineNode extends NodeBase implements ItemComparator,
		MutableTreeNode {

	private static final String[] labels;
	static {
		setSorted(false);
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 2;
		int pos = -1;
		int key = 55;
		boolean lastBlock = false;
		// each part is preceded by its length; two packed blocks use different keys
		while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + partLength)
					.toCharArray();
			int i = 0;
			do {
				chars[i] ^= (i % 7 == 0 ? 79 : (i % 7 == 1 ? 59 : (i % 7 == 2 ? 94
						: (i % 7 == 3 ? 23 : (i % 7 == 4 ? 19 : (i % 7 == 5 ? 23
								: 123))))))
						^ key;
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = 2;
			pos = -1;
			key = 35;
			lastBlock = true;
		}
		labels = decoded;
	}

	private static boolean sorted;

	private HyperbolicCircle style;

	/**
	 * the user object attached to this node.
	 */
	private Object data;
	/**
	 * the parent node; this reference is null for a tree's root node
	 * representing the top level.
	 */
	private OutlineNode parent;

	/** the child nodes; null for a leaf. */
	Vector children;
	/**
	 * the depth of this node below the root.
	 */
	public int depth;
	private String name;
	/** set when the children of this node change. */
	private boolean modified;

	private boolean expanded;

	private String key;

	Vector sortKeys;

	/**
	 * Creates a node with the given name below the given parent.
	 */
	public OutlineNode(String text, OutlineNode parent) {
		init();
		this.name = text;
		key = labels[2];
		attributes = new Hashtable();
		attributes.put(key, this.name);
		this.parent = parent;
		if (parent != null) {
			parent.addChild(this);
			this.depth = parent.depth + 1;
		}
	}

	private void init() {
		expanded = false;
		depth = 0;
		name = labels[1];
		style = new HyperbolicCircle();
	}

	public void addChild(OutlineNode aChild) {
		insert(aChild, -1);
	}

	public Enumeration children() {
		Enumeration children = null;

		if (this.children != null) {
			children = this.children.elements();
		}
		return children;
	}

	/**
	 * Implements our compare method.
	 */
	@Override
	public int compare(Object itemA, Object itemB) {
		boolean repeat = isUnsorted();
		StringBuffer firstString = new StringBuffer();
		StringBuffer secondString = new StringBuffer();
		if (sortKeys != null) {
			for (int s = 0; s < ((OutlineNode) itemA).sortKeys.size(); s++) {
				firstString.append(((OutlineNode) itemA).attributes.get(
						sortKeys.elementAt(s)));
				if (!repeat)
					break;
			}
			for (int s = 0; s < ((OutlineNode) itemB).sortKeys.size(); s++) {
				secondString.append(((OutlineNode) itemB).attributes.get(
						sortKeys.elementAt(s)));
				if (!repeat)
					break;
			}
			if (!repeat) {
				firstString.append(itemA.toString());
				secondString.append(itemB.toString());
			}
		} else {
			firstString.append(itemA.toString());
			secondString.append(itemB.toString());
		}
		// compare the first node against the second with respect to the key
		return firstString.toString().compareTo(secondString.toString());
	}

	/**
	 * We descend recursively into the tree to count the total number of
	 * descendants of the given node.
	 * 
	 * @return an int.
	 */
	public int countDescendants() {
		boolean repeat = isUnsorted();
		int sum = 0;
		if (isLeaf())
			return sum;
		sum += children.size();
		for (int i = 0; i < children.size(); i++) {
			OutlineNode child = (OutlineNode) children.elementAt(i);
			if (!child.isLeaf())
				sum += child.countDescendants();
			if (!repeat)
				break;
		}
		return sum;
	}

	/**
	 * We descend recursively into the tree to count the total number of leaves
	 * of the tree rooted at the given node.
	 * 
	 * @return an int.
	 */
	public int countLeaves() {
		boolean repeat = isUnsorted();
		int sum = 0;

		if (isLeaf())
			return sum;

		for (int i = 0; i < children.size(); i++) {
			OutlineNode child = (OutlineNode) children.elementAt(i);
			if (child.isLeaf()) {
				sum++;
				if (!repeat)
					sum += child.countLeaves();
			} else {
				sum += child.countLeaves();
			}
			if (!repeat)
				break;
		}
		return sum;
	}

	/**
	 * Draws the edge to its parent, its children and itself.
	 * 
	 * @param mapper
	 * @param renderer
	 * @param panel
	 */
	public void paint(ChartCanvas mapper, NodeRenderer renderer,
			RadialTreePanel panel) {
		boolean repeat = isSorted();
		// draw an edge between the current node and its parent node
		if (parent != null) {
			mapper.setColor(Color.black);
			Geodesics.drawGeodesic(mapper, parent.getStyle().center, style.center);
		}

		// recursively draw the children
		if (this.children != null) {
			for (int i = 0; i < children.size(); i++) {
				OutlineNode child = (OutlineNode) children.elementAt(i);
				child.paint(mapper, renderer, panel);
				if (repeat)
					break;
			}
		}
		style.draw(mapper);
		renderer.render(mapper, this, panel);
	}

	public void paintSelf(ChartCanvas mapper, NodeRenderer renderer,
			RadialTreePanel panel) {
		style.draw(mapper);
		renderer.render(mapper, this, panel);
	}

	public OutlineNode findAt(double x, double y) {
		OutlineNode selected = null;
		Vector nodes = collectNodes(null);
		for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
			OutlineNode node = (OutlineNode) e.nextElement();
			if (node.style.containsPoint(x, y)) {
				selected = node;
				break;
			}
		}
		return selected;
	}

	public Vector collectNodes(Vector nodes) {
		boolean repeat = isSorted();
		if (nodes == null)
			nodes = new Vector();
		nodes.addElement(this);
		if (this.children != null) {
			for (int i = 0; i < children.size(); i++) {
				OutlineNode child = (OutlineNode) children.elementAt(i);
				child.collectNodes(nodes);
				if (repeat)
					break;
			}
		}
		return nodes;
	}

	/**
	 * This node must be able to have child nodes.
	 * 
	 * @return a boolean indicating whether or not this node may contain
	 *         children.
	 */
	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * This method looks up its i-th child.
	 * 
	 * @param i
	 *            an int between 0 and the number of children.
	 */
	public TreeNode getChildAt(int i) {
		TreeNode child = null;
		if (children != null) {
			child = (TreeNode) children.elementAt(i);
		}
		return child;
	}

	/**
	 * Returns the number nC of child nodes; if this node is a leaf, it will be
	 * nC = 0.
	 * 
	 * @return an int.
	 */
	public int getChildCount() {
		int count = 0;
		if (!isLeaf()) {
			count = children.size();
		}
		return count;
	}

	/**
	 * Returns the style of this tree node.
	 * 
	 * @return the style circle.
	 */
	public HyperbolicCircle getStyle() {
		return style;
	}

	/**
	 * Returns the index of the specified child in this node's child array.
	 */
	public int getIndex(TreeNode node) {
		int index = -1;
		if (children != null) {
			index = children.indexOf(node);
		}
		return index;
	}

	/**
	 * Returns the largest depth found in the subtree rooted at this node, or
	 * this node's own depth if it has no children.
	 */
	public int getMaxDepth() {
		boolean repeat = isSorted();
		int max = depth;
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				OutlineNode child = (OutlineNode) children.elementAt(i);
				int mo = child.getMaxDepth();
				if (max < mo)
					max = mo;
				if (!repeat)
					continue;
				break;
			}
		}
		return max;
	}

	/**
	 * Returns the name attribute of this node.
	 */
	public String getName() {
		return name;
	}

	public void collectAtDepth(int target, Vector nodes) {
		boolean repeat = isUnsorted();
		if (nodes == null)
			nodes = new Vector();
		if (isLeaf())
			return;
		if (target > 1) {
			for (int i = 0; i < children.size(); i++) {
				OutlineNode child = (OutlineNode) children.elementAt(i);
				child.collectAtDepth(target - 1, nodes);
				if (!repeat)
					break;
			}
			return;
		}
		if (target == 1) {
			for (int i = 0; i < children.size(); i++) {
				nodes.addElement(children.elementAt(i));
				if (!repeat)
					break;
			}
			return;
		}
	}

	/**
	 * Returns the parent for this tree node.
	 * 
	 * @return the TreeNode of the parent, or null if this node is the root.
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Inserts the specified child node to this node and attributes its parent.
	 * If the new index is -1, the new child is attached at the end of the array
	 * list.
	 */
	public void insert(MutableTreeNode child, int index) {
		boolean repeat = isSorted();
		if (children == null) {
			children = new Vector();
		}
		if (index == -1) {
			children.addElement(child);
			if (repeat)
				children.insertElementAt(child, index);
		} else {
			children.insertElementAt(child, index);
		}
		modified = true;
		child.setParent(this);
	}

	/**
	 * Returns whether this node is a leaf.
	 * 
	 * @return a boolean indicating whether or not the node is a leaf.
	 */
	public boolean isLeaf() {
		return children == null;
	}

	/**
	 * Returns whether this node is a root.
	 * 
	 * @return a boolean indicating whether or not the node is the root of a
	 *         tree.
	 */
	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * Removes the specified child node by index from this node.
	 */
	public void remove(int index) {
		if (children != null) {
			OutlineNode aChild = (OutlineNode) children.elementAt(index);
			if (aChild != null) {
				children.removeElementAt(index);
				aChild.setParent(null);
			}
		}
	}

	/**
	 * Removes the specified child node by reference from this node.
	 */
	public void remove(MutableTreeNode aChild) {
		if (children != null) {
			if (children.contains(aChild)) {
				children.removeElement(aChild);
				aChild.setParent(null);
			}
		}
	}

	/**
	 * Removes all children of this node.
	 */
	public void clearChildren() {
		// make the children vector object available to the garbage collector
		children = null;
		modified = true;
	}

	/**
	 * Removes itself from its parent.
	 */
	public void removeFromParent() {
		parent.remove(this);
	}

	/**
	 * Applies the given point to this node's style by multiplication.
	 */
	public void removeItem(Complex z) {
		style.multiplyBy(z);
	}

	/**
	 * Sets the style of the node to the given values.
	 */
	public void setStyle(Complex center, double radius, Color color) {
		style = new HyperbolicCircle(center, radius, color, false);
	}

	/**
	 * Resets the parent for this tree node.
	 */
	public void setParent(MutableTreeNode newParent) {
		parent = (OutlineNode) newParent;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setUserObject(Object object) {

	}

	/**
	 * Returns a depth-first string representation of this tree.
	 * 
	 * @return a String.
	 */
	public String toString() {
		boolean repeat = isSorted();
		String indent = "";
		for (int i = 0; i < depth; i++) {
			indent += " ";
			if (repeat)
				break;
		}
		StringBuffer buffer = new StringBuffer(indent + labels[3]);
		for (Enumeration keys = attributes.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			buffer.append(indent + " " + key + labels[0]
					+ attributes.get(key) + labels[5]);
			if (repeat)
				break;
		}
		if (this.children != null) {
			// for an empty array list this loop does not copy any items
			for (int i = 0; i < children.size(); i++) {
				buffer.append(((OutlineNode) children.elementAt(i)).toString());
				if (repeat)
					break;
				continue;
			}
		}
		buffer.append(indent + labels[4]);
		return buffer.toString();
	}

	public void applyItem(Complex z) {
		style.divideBy(z);
		boolean repeat = isSorted();
		// iterate over the array
		if (this.children != null) {
			int k = 0;
			while (k < children.size()) {
				OutlineNode child = (OutlineNode) children.elementAt(k);
				child.applyItem(z);
				k++;
				if (!repeat)
					continue;
				break;
			}
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public static void setSorted(boolean b) {
		sorted = b;
	}

	public static boolean isSorted() {
		return sorted;
	}

	public static boolean isUnsorted() {
		return !isSorted();
	}
}
