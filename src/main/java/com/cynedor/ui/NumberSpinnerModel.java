package com.cynedor.ui;

import javax.swing.AbstractSpinnerModel;

/**
 * Spinner model of a decimal number (a Double), stepped by whole units.
 * A value may be given as a Number or as its text.
 */
public class NumberSpinnerModel extends AbstractSpinnerModel {

    private Double value = new Double(0);

    public NumberSpinnerModel() {
        super();
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value from a Number or from a text; a blank text is 0.
     * @throws IllegalArgumentException for anything else, or a text that is no number
     */
    @Override
    public void setValue(Object newValue) {
        Double d;
        if (newValue instanceof Number) {
            d = new Double(((Number) newValue).doubleValue());
        } else if (newValue instanceof String) {
            String s = ((String) newValue).trim();
            try {
                d = s.length() == 0 ? new Double(0) : Double.valueOf(s);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a number: " + newValue);
            }
        } else {
            throw new IllegalArgumentException("not a number: " + newValue);
        }
        if (!d.equals(value)) {
            value = d;
            fireStateChanged();
        }
    }

    @Override
    public Object getNextValue() {
        return new Double(value.doubleValue() + 1);
    }

    @Override
    public Object getPreviousValue() {
        return new Double(value.doubleValue() - 1);
    }
}
