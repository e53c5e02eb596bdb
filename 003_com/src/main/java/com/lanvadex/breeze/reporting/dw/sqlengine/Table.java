package com.lanvadex.breeze.reporting.dw.sqlengine;

/**
 * A table or view of the reporting schema together with the alias its columns are qualified with.
 * The text form is the FROM-clause text "name alias".
 */
public class Table {

	private final String name;
	private final String alias;

	public Table(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public String toString() {
		// Without an alias the bare name is used, and the table's column expressions are then
		// unqualified.
		return alias == null ? name : name + " " + alias;
	}
}
