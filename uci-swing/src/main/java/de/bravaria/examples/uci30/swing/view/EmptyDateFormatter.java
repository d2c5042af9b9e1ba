/*
 * Lets a JFormattedTextField edit an optional date. stringToValue turns the field's text into a
 * Date, valueToString turns a value back into text, and both directions use the same pattern so a
 * value round-trips unchanged.
 */
package de.bravaria.examples.uci30.swing.view;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField.AbstractFormatter;

/**
 * Formats a Date as "yyyy-MM-dd HH:mm"; empty text stands for null.
 */
public class EmptyDateFormatter extends AbstractFormatter {

	private static final long serialVersionUID = 1L;

	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public EmptyDateFormatter() {
		// Strict parsing makes out-of-range fields fail with a ParseException instead of rolling
		// over, so "2024-02-30 10:00" is rejected rather than read as 1 March.
		format.setLenient(false);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// Text is trimmed before both the blank check and parsing, so "  2024-03-05 09:12 " parses
		// and whitespace-only text gives null.
		return text == null || text.trim().isEmpty() ? null : format.parse(text.trim());
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return value == null ? "" : format.format(value);
	}
}
