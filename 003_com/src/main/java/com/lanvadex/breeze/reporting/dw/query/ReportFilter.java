package com.lanvadex.breeze.reporting.dw.query;

/**
 * One filter of a report query: a column (underscore form, e.g. "group_id"), a filter type
 * ("=", "in", ...) and a value. An "in" value is a comma-separated list.
 */
public class ReportFilter {

	private String filterField;
	private String filterType;
	private String filterValue;

	public ReportFilter() {
	}

	public ReportFilter(String filterField, String filterType, String filterValue) {
		this.filterField = filterField;
		this.filterType = filterType;
		this.filterValue = filterValue;
	}

	public String getFilterField() {
		return filterField;
	}

	public void setFilterField(String filterField) {
		this.filterField = filterField;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	@Override
	public String toString() {
		// Text form "field type value", e.g. "group_id in 1001,1002".
		return filterField + " " + filterType + " " + filterValue;
	}
}
