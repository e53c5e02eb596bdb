package com.lanvadex.breeze.reporting.dw.sqlengine;

/**
 * Replaces a null value (for example an empty sum) with 0.
 */
public class IsNull implements TableColumn.Function {

	@Override
	public String apply(String expression) {
		// When added after Sum, an empty sum reads 0 instead of null.
		return "ISNULL(" + expression + ", 0)";
	}
}
