package com.lanvadex.breeze.reporting.dw.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A data-warehouse report query as read from an xml-query. Selected columns are kept in
 * underscore form (the report's column names); merge, hide and no-display elements stay in the
 * hyphen form of the result rows. The SQL text and its parameters are set when the statement is
 * built.
 */
public class ReportQuery {

	private String reportName;
	private String reportManager;
	/**
	 * The getters return these live lists, not copies. Duplicate selects are dropped when the
	 * xml-query is read, not here.
	 */
	private final List<String> selectElements = new ArrayList<String>();
	private final List<ReportFilter> filters = new ArrayList<ReportFilter>();
	private final List<String> mergeElements = new ArrayList<String>();
	/**
	 * The map is linked so columns keep their xml order. A value hidden twice for one column is
	 * kept once.
	 */
	private final Map<String, Set<String>> hideElements = new LinkedHashMap<String, Set<String>>();
	private final List<String> noDisplayElements = new ArrayList<String>();
	private String commandText;
	/**
	 * This list is replaced when the statement is built; its values follow the markers of the
	 * command text.
	 */
	private List<Object> parameters = new ArrayList<Object>();

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportManager() {
		return reportManager;
	}

	public void setReportManager(String reportManager) {
		this.reportManager = reportManager;
	}

	public List<String> getSelectElements() {
		return selectElements;
	}

	public void addSelectElement(String name) {
		selectElements.add(name);
	}

	public List<ReportFilter> getFilters() {
		return filters;
	}

	public void addFilter(ReportFilter filter) {
		filters.add(filter);
	}

	public List<String> getMergeElements() {
		return mergeElements;
	}

	public void addMergeElement(String name) {
		mergeElements.add(name);
	}

	/**
	 * Column (hyphen form) to the values to hide in it.
	 */
	public Map<String, Set<String>> getHideElements() {
		return hideElements;
	}

	public void addHideElement(String name, String value) {
		Set<String> values = hideElements.get(name);
		if (values == null) {
			values = new LinkedHashSet<String>();
			hideElements.put(name, values);
		}
		values.add(value);
	}

	public List<String> getNoDisplayElements() {
		return noDisplayElements;
	}

	public void addNoDisplayElement(String name) {
		noDisplayElements.add(name);
	}

	public String getCommandText() {
		return commandText;
	}

	public void setCommandText(String commandText) {
		this.commandText = commandText;
	}

	/**
	 * The values for the parameter markers of the command text, in marker order.
	 */
	public List<Object> getParameters() {
		return parameters;
	}

	public void setParameters(List<Object> parameters) {
		this.parameters = parameters;
	}
}
