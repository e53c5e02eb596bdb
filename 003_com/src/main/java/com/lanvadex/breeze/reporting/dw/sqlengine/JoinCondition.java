package com.lanvadex.breeze.reporting.dw.sqlengine;

import java.util.Collections;
import java.util.List;

/**
 * Joins the table of the right column to a query that already holds the table of the left
 * column. The fact table is the driving table, so the join is a left join: a row without a
 * match keeps its fact values.
 */
public class JoinCondition extends Condition {

	private final TableColumn rightColumn;

	public JoinCondition(TableColumn leftColumn, TableColumn rightColumn) {
		// A join has no values, so it adds no parameters and its ON text has no markers.
		super(leftColumn, "=", null);
		this.rightColumn = rightColumn;
	}

	public Table getJoinTable() {
		return rightColumn.getTable();
	}

	@Override
	public String getSql() {
		return getColumn().getExpression() + " = " + rightColumn.getExpression();
	}

	@Override
	public List<Object> getParameters() {
		return Collections.emptyList();
	}

	public String getJoinSql() {
		// Example: LEFT JOIN dim d ON f.user_id = d.user_id.
		return "LEFT JOIN " + getJoinTable() + " ON " + getSql();
	}
}
