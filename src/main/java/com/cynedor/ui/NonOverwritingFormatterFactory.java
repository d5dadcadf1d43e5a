/*
 * Formatter factory whose default formatter inserts typed characters rather than replacing the
 * ones already there, because overwrite mode is switched off.
 */
package com.cynedor.ui;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

class NonOverwritingFormatterFactory extends DefaultFormatterFactory {
	public NonOverwritingFormatterFactory() {
		super();
		DefaultFormatter defaultFormatter = new DefaultFormatter();
		defaultFormatter.setOverwriteMode(false);
		setDefaultFormatter(defaultFormatter);
	}
}
