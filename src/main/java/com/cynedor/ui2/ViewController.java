package com.cynedor.ui2;

/**
 * A controller whose records the options and statistics pages summarise.
 */
public interface ViewController extends Controller {

    /** @return the smallest value of the summarised field */
    int getMin();

    /** @return the largest value of the summarised field */
    int getMax();

    /** @return the sum of the summarised field */
    int getTotal();
}
