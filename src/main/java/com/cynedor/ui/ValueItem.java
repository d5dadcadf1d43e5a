package com.cynedor.ui;

/**
 * ValueItem pairs an object with an integer value
 *
 */
public class ValueItem implements Comparable
{
	private Object value;
	private int index;
	
	/**
	 * Constructs a ValueItem with index set to -1.
	 */
	public ValueItem(Object value)
	{
		this.value = value;
		index = -1;
	}
	
	/**
	 * Constructs a ValueItem with the given index.
	 * @param index
	 */
	public ValueItem(Object value, int index)
	{
		this.value = value;
		this.index = index;
	}
    
 /** Get String representation of Object */   
	@Override
	public String toString() {
		if (value != null) return value.toString();
		return "";
	}
    
	/** Get object's referenced value */
	public Object getValue() {
		return value;
	}
	
	/** Set object's value */
	public void setValue(Object value) {
		this.value = value;
	}
	
	/** Get object's index */
	public int getIndex() {
		return index;
	}
	
	/** Set object's index */
	public void setIndex(int index)
	{
		this.index = index;
	}

	/** Comparison of ValueItem objects by their string representation */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ValueItem)) return false;
		ValueItem comp = (ValueItem)obj;
		return toString().equals(comp.toString());
	}
    
    
	@Override
	public int compareTo(Object obj) {
		if (!(obj instanceof ValueItem)) return 0;
		ValueItem comp = (ValueItem)obj;
		return toString().compareTo(comp.toString());
    }
}
