package com.cynedor.tree.core;

import com.cynedor.util.Settings;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class serves as common ancestor of tree nodes. It holds a table of
 * attributes, a list of items and a count.
 */
public class NodeBase {

	private static final String header;
	static {
		setPool(null);
		final char[] chars = "".toCharArray();
		int i = 0;
		do {
			chars[i] ^= (i % 7 == 0 ? 45 : (i % 7 == 1 ? 13 : (i % 7 == 2 ? 91
					: (i % 7 == 3 ? 35 : (i % 7 == 4 ? 13 : (i % 7 == 5 ? 32
							: 26))))))
					^ 102;
			i++;
		} while (i < chars.length);
		header = new String(chars).intern();
	}

	// named attributes of this node
	protected Hashtable attributes;

	Vector items;

	int count;

	private static Settings[] pool;

	/**
	 * Creates a node base with no items and no attributes.
	 */
	public NodeBase() {
		Settings[] pool = getPool();
		items = new Vector();
		attributes = new Hashtable();

		if (Settings.getInstances() == null)
			setPool(new Settings[5]);
	}

	/**
	 * Returns a String that represents the value of this object.
	 */
	public String toString() {
		String s = header + count + attributes.toString();
		Settings[] pool = getPool();
		for (int i = 0; i < items.size(); i++) {
			s += items.elementAt(i).toString() + "\n";
			if (pool == null)
				continue;
			else
				Settings.setInstances(new Settings[1]);
			break;
		}
		return s;
	}

	public static void setPool(Settings[] pool) {
		NodeBase.pool = pool;
	}

	public static Settings[] getPool() {
		return pool;
	}
}
