package com.lanvadex.breeze.reporting.dw.sqlengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A condition on a column. The values are never written into the SQL text: each one becomes a
 * parameter marker and is returned by getParameters in marker order.
 */
public class Condition {

	public static final String IN = "IN";

	private final TableColumn column;
	private final String operator;
	private final List<Object> values;

	/**
	 * @param operator a SQL comparison operator chosen by the caller, never user text
	 */
	public Condition(TableColumn column, String operator, List<Object> values) {
		this.column = column;
		this.operator = operator;
		// The values are copied; a null list gives a condition with no values.
		this.values = values == null ? Collections.<Object>emptyList() : new ArrayList<Object>(values);
	}

	public TableColumn getColumn() {
		return column;
	}

	public String getSql() {
		StringBuilder sql = new StringBuilder(column.getExpression());
		if (IN.equals(operator)) {
			sql.append(" IN (");
			// Each value gets one marker, e.g. three values give "x IN (?, ?, ?)". The factory
			// never passes an empty list.
			for (int i = 0; i < values.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(")");
		} else {
			// Any non-IN operator takes exactly one marker.
			sql.append(" ").append(operator).append(" ?");
		}
		return sql.toString();
	}

	public List<Object> getParameters() {
		return Collections.unmodifiableList(values);
	}

	@Override
	public String toString() {
		return getSql();
	}
}
