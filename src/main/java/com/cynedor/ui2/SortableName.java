package com.cynedor.ui2;

import com.cynedor.lookup.ListEntry;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * encapsulates a name and a sort name
 */
public class SortableName extends ListEntry {
	protected String sortName;
	protected boolean autoSort;
	protected boolean useSortName;

	/**
	 * construct a name with a sort name
	 *
	 * @param label
	 * @param sortName
	 */
	public SortableName(long id, String label, String sortName) {
		super(id, label);
		this.sortName = sortName;
		initDefaults();
	}

	/**
	 * construct a name with a sort name and flag to mark as the preferred
	 * sortname
	 *
	 * @param label
	 * @param sortName
	 * @param useSortName
	 */
	public SortableName(long id, String label, String sortName, boolean useSortName) {
		super(id, label);
		this.sortName = sortName;
		initDefaults();
		this.useSortName = useSortName;
	}

	/**
	 * construct a name from a label
	 *
	 * @param label
	 */
	public SortableName(String label) {
		super(-1, label);
		initDefaults();
		if (StringUtil.isBlank(label))
			return;
		if (label.indexOf("") == -1) {
			this.label = label;
			sortName = toSortOrder(label);
		} else {
			this.label = reorderFirstLast(label);
			sortName = label;
		}
	}

	private void initDefaults() {
		autoSort = Settings.getInstance().getBoolean(strings[3], true);
		useSortName = false;
	}

	@Override
	public String getLabel() {
		if (autoSort)
			return label;
		if (StringUtil.isBlank(sortName))
			return label;
		return sortName;
	}

	public String getName() {
		return label;
	}

	public void setName(String name) {
		this.label = name;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public boolean isAutoSort() {
		return autoSort;
	}

	/**
	 * compare names by label, or by sort name when useSortName is set; a
	 * missing sort name falls back to the label
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		String oString;
		if (o instanceof SortableName) {
			// names sort on sort name
			if (useSortName) {
				oString = ((SortableName) o).getSortName();
				if (oString == null)
					oString = ((SortableName) o).getLabel();
			} else {
				oString = ((SortableName) o).getLabel();
			}
		} else {
			// compare strings
			oString = (String) o;
		}
		if (!useSortName)
			return getLabel().compareToIgnoreCase(oString);
		{
			String thisString = getSortName();
			if (thisString == null) {
				AppLog.rootLog.debug(strings[2] + getLabel() + strings[1]);
				thisString = getLabel();
			}
			return thisString.compareToIgnoreCase(oString);
		}
	}

	/**
	 * reorder the name so first precedes last
	 *
	 * @param name
	 * @return
	 */
	public String reorderFirstLast(String name) {
		if (StringUtil.isBlank(name))
			return "";
		int index = name.indexOf("");
		if (index == -1)
			return name;
		if (index != name.lastIndexOf(""))
			return name;
		StringBuilder builder = new StringBuilder();
		builder.append(name.substring(index + 1).trim()).append(" ").append(name.substring(0, index).trim());
		return builder.toString();
	}

	/**
	 * convert the name into sort order, moving the last word to the front
	 *
	 * @param name
	 * @return
	 */
	public String toSortOrder(String name) {
		if (name == null)
			return "";
		name = name.trim();
		if (StringUtil.isBlank(name))
			return "";
		int n = name.lastIndexOf(" ");
		if (n == -1)
			return name;
		StringBuilder sb = new StringBuilder();
		sb.append(name.substring(n).trim()).append(strings[0]).append(name.substring(0, n).trim());
		return sb.toString();
	}

	// string holders
	private static final String[] strings;
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int key = 47;
		int chunkLength = 2;
		int pos = -1;
		boolean lastPart = false;
		// each chunk is preceded by its length; a second packed string follows the first
		while (true) {
			String chunk = packed.substring(++pos, pos + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((pos += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			key = 121;
			chunkLength = 12;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		// the first character is unmasked before the length is checked
		do {
			chars[i] = (char) (chars[i] ^ key ^ (
					i % 7 == 0 ? 68 :
							i % 7 == 1 ? 108 :
									i % 7 == 2 ? 13 :
											i % 7 == 3 ? 105 :
													i % 7 == 4 ? 96 :
															i % 7 == 5 ? 50 : 42));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
