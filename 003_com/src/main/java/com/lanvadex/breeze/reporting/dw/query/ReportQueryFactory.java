package com.lanvadex.breeze.reporting.dw.query;

import com.lanvadex.airspeed.Context;
import com.lanvadex.breeze.reporting.dw.reports.Report;
import com.lanvadex.breeze.reporting.dw.sqlengine.Condition;
import com.lanvadex.breeze.reporting.dw.sqlengine.JoinCondition;
import com.lanvadex.breeze.reporting.dw.sqlengine.Table;
import com.lanvadex.breeze.reporting.dw.sqlengine.TableColumn;

import java.io.StringReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads xml-query documents into ReportQuery objects and builds their SQL from the columns the
 * named report offers. An xml-query looks like:
 *
 * <pre>
 * &lt;report-query report="training-status-report" report-manager="html"&gt;
 *   &lt;select name="sco-name"/&gt;
 *   &lt;filter name="group-id" type="in" value="1001,1002"/&gt;
 *   &lt;merge name="group-name"/&gt;
 *   &lt;hide name="group-name" value="{everyone}"/&gt;
 *   &lt;no-display name="certificate-id"/&gt;
 * &lt;/report-query&gt;
 * </pre>
 *
 * The report name "abc-def-report" names the class AbcDefReport of the reports package. Names in
 * the query only pick columns the report defines; no text of the query reaches the SQL except as
 * a parameter value.
 */
public class ReportQueryFactory {

	/**
	 * Report classes are looked up only in this package, so a report name can never pick a class
	 * from anywhere else.
	 */
	private static final String REPORTS_PACKAGE = Report.class.getPackage().getName();

	/** filter types of the xml-query and the SQL operators they stand for */
	private static final Map<String, String> OPERATORS = new HashMap<String, String>();

	static {
		// Keys are lower case. toCondition trims and lower-cases the filter type first, so "LIKE"
		// and " In " match too. Both "!=" and "<>" give <>.
		OPERATORS.put("=", "=");
		OPERATORS.put("!=", "<>");
		OPERATORS.put("<>", "<>");
		OPERATORS.put("<", "<");
		OPERATORS.put("<=", "<=");
		OPERATORS.put(">", ">");
		OPERATORS.put(">=", ">=");
		OPERATORS.put("like", "LIKE");
		OPERATORS.put("in", Condition.IN);
	}

	private ReportQueryFactory() {
	}

	/**
	 * A factory for the request; it keeps no state of its own, so any context will do.
	 */
	public static ReportQueryFactory getInstance(Context ctx) {
		return new ReportQueryFactory();
	}

	/**
	 * Reads an xml-query. The report must exist; filter columns are taken in underscore form.
	 */
	public ReportQuery constructQueryFromXMLString(String xmlString) throws QueryException {
		if (xmlString == null) {
			throw new QueryException("xml-query is missing");
		}
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE is refused and entity references are not expanded, so the parser reads
			// nothing but the given text.
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(xmlString)));
			root = document.getDocumentElement();
		} catch (Exception e) {
			throw new QueryException("xml-query is not well-formed", e);
		}

		ReportQuery query = new ReportQuery();
		// A root without a report attribute fails here, before any child element is read.
		query.setReportName(requiredAttribute(root, "report"));
		if (root.hasAttribute("report-manager")) {
			query.setReportManager(root.getAttribute("report-manager"));
		}
		// fails for a report that does not exist
		getReport(query.getReportName());

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Whitespace, comments and text between the elements are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) node;
			// Every child element, whatever its tag, must carry a name.
			String name = requiredAttribute(element, "name");
			String tag = element.getTagName();
			if ("select".equals(tag)) {
				// Selected columns go to underscore form. A column selected twice is kept once.
				String column = name.replace('-', '_');
				if (!query.getSelectElements().contains(column)) {
					query.addSelectElement(column);
				}
			} else if ("filter".equals(tag)) {
				query.addFilter(new ReportFilter(name.replace('-', '_'), requiredAttribute(element, "type"),
						requiredAttribute(element, "value")));
			} else if ("merge".equals(tag)) {
				// Merge, hide and no-display names go the other way, to the hyphen form of result
				// rows: "group_name" becomes "group-name".
				query.addMergeElement(name.replace('_', '-'));
			} else if ("hide".equals(tag)) {
				query.addHideElement(name.replace('_', '-'), requiredAttribute(element, "value"));
			} else if ("no-display".equals(tag)) {
				query.addNoDisplayElement(name.replace('_', '-'));
			} else {
				throw new QueryException("unknown xml-query element " + tag);
			}
		}
		return query;
	}

	private static String requiredAttribute(Element element, String attribute) throws QueryException {
		if (!element.hasAttribute(attribute)) {
			throw new QueryException("xml-query element " + element.getTagName() + " has no " + attribute);
		}
		return element.getAttribute(attribute);
	}

	/**
	 * The report class for a report name: "disk-usage-report" gives DiskUsageReport.
	 */
	public Report getReport(String reportName) throws QueryException {
		// The name must be lower-case letters and digits in non-empty parts joined by hyphens. So
		// charAt(0) below always exists, and no dot can reach the class name.
		if (reportName == null || !reportName.matches("[a-z0-9]+(-[a-z0-9]+)*")) {
			throw new QueryException("unknown report " + reportName);
		}
		StringBuilder className = new StringBuilder(REPORTS_PACKAGE).append('.');
		for (String part : reportName.split("-")) {
			className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		}
		try {
			Class<?> reportClass = Class.forName(className.toString());
			// A class that exists but is not a concrete Report is refused like a missing one. This
			// QueryException is not a ReflectiveOperationException, so it passes the catch
			// unchanged.
			if (!Report.class.isAssignableFrom(reportClass) || Modifier.isAbstract(reportClass.getModifiers())) {
				throw new QueryException("unknown report " + reportName);
			}
			// The report class needs an accessible no-argument constructor; without one,
			// newInstance throws and the catch reports the report as unknown.
			return (Report) reportClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new QueryException("unknown report " + reportName, e);
		}
	}

	/**
	 * Builds the SQL text and parameters of the query from its report's columns, its selected
	 * columns and its filters. When a selected column has an outer select column, the columns are
	 * selected in an inner query and the outer query shows the outer columns, grouped around the
	 * aggregate ones.
	 */
	public void buildReportQueryStatement(ReportQuery query) throws QueryException {
		// This builds a fresh report, and its column list is read once. Columns share their join
		// condition objects, and the sets below compare conditions by identity.
		Report report = getReport(query.getReportName());
		List<ColumnConditions> columns = report.getAllColumnConditions();

		if (query.getSelectElements().isEmpty()) {
			throw new QueryException("xml-query selects no column");
		}
		List<ColumnConditions> selected = new ArrayList<ColumnConditions>();
		// The set is linked so joins are written in the order the selected columns, then the
		// filters, first need them. A join shared by several columns is kept once.
		Set<Condition> joins = new LinkedHashSet<Condition>();
		for (String name : query.getSelectElements()) {
			ColumnConditions column = findSelectColumn(columns, name);
			selected.add(column);
			joins.addAll(column.getConditions());
		}

		List<Condition> where = new ArrayList<Condition>();
		for (ReportFilter filter : query.getFilters()) {
			// Filter joins go into the same set after the select joins, so a filter on an already
			// joined table adds no second join.
			ColumnConditions column = findFilterColumn(columns, filter.getFilterField(), joins);
			joins.addAll(column.getConditions());
			where.add(toCondition(column.getColumn(), filter));
		}

		StringBuilder from = new StringBuilder(" FROM ").append(report.getFactTable());
		// This gathers every join the report defines, so addJoin can find the join that reaches a
		// table not yet in the query.
		List<JoinCondition> knownJoins = new ArrayList<JoinCondition>();
		for (ColumnConditions column : columns) {
			for (Condition condition : column.getConditions()) {
				if (condition instanceof JoinCondition && !knownJoins.contains(condition)) {
					knownJoins.add((JoinCondition) condition);
				}
			}
		}
		Set<Table> joined = new HashSet<Table>();
		joined.add(report.getFactTable());
		List<Condition> columnConditions = new ArrayList<Condition>();
		for (Condition join : joins) {
			if (join instanceof JoinCondition) {
				// Each top-level join gets a fresh pending set; the set only guards one chain of
				// prerequisites.
				addJoin((JoinCondition) join, knownJoins, joined, from, new HashSet<JoinCondition>());
			} else {
				// a plain condition of a column's list narrows the rows that column is read from
				columnConditions.add(join);
			}
		}
		where.addAll(0, columnConditions);
		// The column conditions were put before the filter conditions. Parameters are gathered in
		// this same order so each value meets its marker.
		List<Object> parameters = new ArrayList<Object>();
		if (!where.isEmpty()) {
			from.append(" WHERE ");
			for (int i = 0; i < where.size(); i++) {
				from.append(i == 0 ? "" : " AND ").append(where.get(i).getSql());
				parameters.addAll(where.get(i).getParameters());
			}
		}

		// An outer query is built as soon as any one selected column has an outer select column.
		boolean outerQuery = false;
		for (ColumnConditions column : selected) {
			outerQuery |= column.getOuterSelectColumn() != null;
		}

		// select lists: output name -> select text, and output name -> expression for grouping
		Map<String, String> innerSelect = new LinkedHashMap<String, String>();
		Map<String, String> innerGroup = new LinkedHashMap<String, String>();
		boolean innerAggregate = false;
		for (ColumnConditions column : selected) {
			TableColumn tableColumn = column.getColumn();
			// Columns sharing a result name are selected once.
			if (!innerSelect.containsKey(tableColumn.getName())) {
				innerSelect.put(tableColumn.getName(), tableColumn.getSelectText());
				if (tableColumn.isAggregateColumn()) {
					innerAggregate = true;
				} else {
					innerGroup.put(tableColumn.getName(), tableColumn.getExpression());
				}
			}
		}
		// GROUP BY is written only when some inner column is an aggregate. It then lists every
		// non-aggregate expression, e.g. SELECT t.a AS a, SUM(t.s) AS total FROM ... GROUP BY t.a.
		String innerSql = selectSql(innerSelect, from.toString(), innerAggregate ? innerGroup : null);

		if (!outerQuery) {
			query.setCommandText(innerSql);
		} else {
			Map<String, String> outerSelect = new LinkedHashMap<String, String>();
			Map<String, String> outerGroup = new LinkedHashMap<String, String>();
			boolean outerAggregate = false;
			for (ColumnConditions column : selected) {
				String plainName = column.getColumn().getName();
				// Plain columns are read from the inner result by their name and grouped by it
				// unchanged.
				if (column.isColumnInOuterSelect() && !outerSelect.containsKey(plainName)) {
					outerSelect.put(plainName, plainName);
					outerGroup.put(plainName, plainName);
				}
				TableColumn outer = column.getOuterSelectColumn();
				if (outer != null && !outerSelect.containsKey(outer.getName())) {
					outerSelect.put(outer.getName(), outer.getSelectText());
					if (outer.isAggregateColumn()) {
						outerAggregate = true;
					} else {
						outerGroup.put(outer.getName(), outer.getExpression());
					}
				}
			}
			// The WHERE stays in the inner query, so both forms use the same parameter list.
			query.setCommandText(selectSql(outerSelect, " FROM (" + innerSql + ") report_data",
					outerAggregate ? outerGroup : null));
		}
		query.setParameters(parameters);
	}

	/**
	 * Joins the table of the condition, after first joining (from the report's other join
	 * conditions) the table its left column is on, when that table is not yet in the query. A
	 * table already joined is not joined again.
	 */
	private static void addJoin(JoinCondition join, List<JoinCondition> knownJoins, Set<Table> joined, StringBuilder from,
			Set<JoinCondition> pending) throws QueryException {
		// A table already joined adds nothing; this also ends the recursion.
		if (joined.contains(join.getJoinTable())) {
			return;
		}
		pending.add(join);
		// A left column without a table needs no prerequisite join.
		Table needed = join.getColumn().getTable();
		if (needed != null && !joined.contains(needed)) {
			JoinCondition prerequisite = null;
			for (JoinCondition known : knownJoins) {
				// A join already pending is skipped. Two joins that each need the other's table
				// then end in the exception below rather than in endless recursion.
				if (known.getJoinTable() == needed && !pending.contains(known)) {
					prerequisite = known;
					break;
				}
			}
			if (prerequisite == null) {
				throw new QueryException("report cannot reach table " + needed);
			}
			addJoin(prerequisite, knownJoins, joined, from, pending);
		}
		// Prerequisites were appended first, so each ON clause only names tables already in the
		// FROM text.
		from.append(' ').append(join.getJoinSql());
		joined.add(join.getJoinTable());
	}

	private static String selectSql(Map<String, String> select, String from, Map<String, String> groupBy) {
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", select.values())).append(from);
		// A null or empty group map leaves out GROUP BY.
		if (groupBy != null && !groupBy.isEmpty()) {
			sql.append(" GROUP BY ").append(String.join(", ", groupBy.values()));
		}
		return sql.toString();
	}

	private static boolean hasName(ColumnConditions column, String name) {
		TableColumn outer = column.getOuterSelectColumn();
		// A column matches by its plain name or by the name of its outer select column.
		return name.equals(column.getColumn().getName()) || (outer != null && name.equals(outer.getName()));
	}

	/**
	 * The first column of the report with this name; a name both plain and aggregated picks the
	 * plain column, its outer name the aggregate.
	 */
	private static ColumnConditions findSelectColumn(List<ColumnConditions> columns, String name) throws QueryException {
		for (ColumnConditions column : columns) {
			if (hasName(column, name)) {
				return column;
			}
		}
		throw new QueryException("report has no column " + name);
	}

	/**
	 * A filter reads a table column; of the columns with this name the first whose joins the
	 * query already makes is taken, else the first one.
	 */
	private static ColumnConditions findFilterColumn(List<ColumnConditions> columns, String name, Set<Condition> joins)
			throws QueryException {
		ColumnConditions first = null;
		for (ColumnConditions column : columns) {
			// Columns without a table name a column of the inner query, which a WHERE on the base
			// tables cannot read.
			if (column.getColumn().getTable() == null || !name.equals(column.getColumn().getName())) {
				continue;
			}
			// A column whose joins are all present adds no join. A column with no conditions
			// always matches here.
			if (joins.containsAll(column.getConditions())) {
				return column;
			}
			if (first == null) {
				first = column;
			}
		}
		if (first == null) {
			throw new QueryException("report has no column " + name + " to filter on");
		}
		return first;
	}

	private static Condition toCondition(TableColumn column, ReportFilter filter) throws QueryException {
		// A null type finds no operator and fails just below.
		String type = filter.getFilterType() == null ? null : filter.getFilterType().trim().toLowerCase();
		String operator = OPERATORS.get(type);
		if (operator == null) {
			throw new QueryException("unknown filter type " + filter.getFilterType());
		}
		if (filter.getFilterValue() == null) {
			throw new QueryException("filter on " + filter.getFilterField() + " has no value");
		}
		List<Object> values = new ArrayList<Object>();
		if (Condition.IN.equals(operator)) {
			// Example: "1001, ,1002" gives the two string values "1001" and "1002"; blank items
			// are dropped.
			for (String value : filter.getFilterValue().split(",")) {
				if (!value.trim().isEmpty()) {
					values.add(value.trim());
				}
			}
			if (values.isEmpty()) {
				throw new QueryException("filter on " + filter.getFilterField() + " has an empty list");
			}
		} else {
			// Every other operator takes the whole value as one parameter, commas and all.
			values.add(filter.getFilterValue());
		}
		return new Condition(column, operator, values);
	}
}
