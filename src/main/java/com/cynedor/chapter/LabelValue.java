/*
 * Holds a label and value pair that can both be changed, tied to the BookEntryPanel given at
 * construction, which stays fixed.
 */
package com.cynedor.chapter;

class LabelValue {
    public LabelValue(final BookEntryPanel panel, final String label, final String value) {
        this.panel = panel;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    private String label;
    private String value;
    final BookEntryPanel panel;
}
