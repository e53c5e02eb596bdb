package com.lanvadex.breeze.reporting.dw.query;

import com.lanvadex.breeze.reporting.dw.sqlengine.Condition;
import com.lanvadex.breeze.reporting.dw.sqlengine.TableColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A column a report offers, with the join conditions (in join order) needed to reach its table
 * from the fact table. A column may also carry an outer select column: the query then selects
 * from an inner query, and the outer column (an aggregate, typically) reads this column's result
 * by name.
 */
public class ColumnConditions {

	private final TableColumn column;
	private final List<Condition> conditions;
	private TableColumn outerSelectColumn;
	/**
	 * The default is true: the plain column is shown beside its outer column unless this is set to
	 * false.
	 */
	private boolean columnInOuterSelect = true;

	public ColumnConditions(TableColumn column) {
		this(column, null);
	}

	public ColumnConditions(TableColumn column, List<Condition> conditions) {
		this.column = column;
		// The given list is kept, not copied, so several columns may share one list and must not
		// change it later. A null list becomes an empty one of this column's own.
		this.conditions = conditions == null ? new ArrayList<Condition>() : conditions;
	}

	public TableColumn getColumn() {
		return column;
	}

	public List<Condition> getConditions() {
		return Collections.unmodifiableList(conditions);
	}

	public TableColumn getOuterSelectColumn() {
		return outerSelectColumn;
	}

	public void setOuterSelectColumn(TableColumn outerSelectColumn) {
		this.outerSelectColumn = outerSelectColumn;
	}

	/**
	 * Whether the plain column itself appears in the outer select beside the outer select column.
	 */
	public boolean isColumnInOuterSelect() {
		return columnInOuterSelect;
	}

	public void setColumnInOuterSelect(boolean columnInOuterSelect) {
		this.columnInOuterSelect = columnInOuterSelect;
	}

	/**
	 * The name a query selects this column by: the outer column's name when only the outer column
	 * is shown, else the column's own name.
	 */
	public String getName() {
		// The outer name is used only when the plain column is hidden from the outer select;
		// otherwise the plain name wins even when an outer column exists.
		if (outerSelectColumn != null && !columnInOuterSelect) {
			return outerSelectColumn.getName();
		}
		return column.getName();
	}
}
