package com.lanvadex.breeze.reporting.dw.sqlengine;

/**
 * Converts a column to the given SQL type, e.g. "date" or "varchar(10)".
 */
public class Convert implements TableColumn.Function {

	private final String type;

	public Convert(String type) {
		this.type = type;
	}

	@Override
	public String apply(String expression) {
		// Example: with type "date", t.d becomes CONVERT(date, t.d).
		return "CONVERT(" + type + ", " + expression + ")";
	}
}
