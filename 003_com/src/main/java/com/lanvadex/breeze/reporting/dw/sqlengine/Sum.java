package com.lanvadex.breeze.reporting.dw.sqlengine;

/**
 * SUM of a column; an aggregate, so the other selected columns are grouped around it.
 */
public class Sum implements TableColumn.Function {

	@Override
	public String apply(String expression) {
		// This only wraps the text; setAggregateColumn must be set separately for grouping.
		return "SUM(" + expression + ")";
	}
}
