/*
 * A SimpleDateFormat with lenient parsing turned off, so out-of-range fields such as month 13 fail
 * to parse.
 */
package com.cynedor.util;

import java.text.SimpleDateFormat;

public class StrictDateFormat extends SimpleDateFormat {
    public StrictDateFormat(final String pattern) {
        super(pattern);
        this.setLenient(false);
    }
}
