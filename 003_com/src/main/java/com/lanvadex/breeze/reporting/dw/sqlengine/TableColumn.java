package com.lanvadex.breeze.reporting.dw.sqlengine;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of a report table. Functions added to it wrap its expression in the order they were
 * added, so Sum then IsNull gives ISNULL(SUM(x), 0). A column without a table names a column of
 * the inner query when used in an outer select.
 */
public class TableColumn {

	/**
	 * A SQL function applied around a column expression.
	 */
	public interface Function {
		String apply(String expression);
	}

	/**
	 * A null table leaves the expression unqualified, so it names a column of the inner query.
	 */
	private final Table table;
	private final String columnName;
	private String alias;
	private final List<Function> functions = new ArrayList<Function>();
	/**
	 * The factory decides grouping from this flag, not from the functions. Adding Sum or Max does
	 * not set it.
	 */
	private boolean aggregateColumn = false;

	public TableColumn(Table table, String columnName) {
		this.table = table;
		this.columnName = columnName;
	}

	public Table getTable() {
		return table;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void addFunction(Function function) {
		functions.add(function);
	}

	public boolean isAggregateColumn() {
		return aggregateColumn;
	}

	public void setAggregateColumn(boolean aggregateColumn) {
		this.aggregateColumn = aggregateColumn;
	}

	/**
	 * The name of the column in the result: its alias, or else the column name.
	 */
	public String getName() {
		return alias != null ? alias : columnName;
	}

	/**
	 * The qualified column with its functions applied.
	 */
	public String getExpression() {
		String expression = (table == null || table.getAlias() == null) ? columnName : table.getAlias() + "." + columnName;
		// Later functions wrap earlier ones: Sum then IsNull on t.s gives ISNULL(SUM(t.s), 0).
		for (Function function : functions) {
			expression = function.apply(expression);
		}
		return expression;
	}

	/**
	 * The select-list text, always named so the result column is known whatever functions apply.
	 */
	public String getSelectText() {
		// Example: "ISNULL(SUM(t.s), 0) AS total" when the alias is total.
		return getExpression() + " AS " + getName();
	}

	@Override
	public String toString() {
		return getExpression();
	}
}
