package com.lanvadex.airspeed;

import com.lanvadex.airspeed.db.DBStatement;
import com.lanvadex.airspeed.db.Dictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The list filter and sort parameters of an XML API request:
 * <ul>
 * <li>filter-FIELD=v (equal; several values: any of them), filter-out-FIELD (not equal),
 * filter-like-FIELD (contains), filter-gt-, filter-lt-, filter-gte-, filter-lte-FIELD; the value
 * "null" is an empty column (IS NULL; with out: IS NOT NULL);</li>
 * <li>sort-FIELD=asc|desc, or sort1-FIELD, sort2-FIELD... for the order of several keys;</li>
 * <li>filter-start (rows to skip, from 0) and filter-rows (rows to return).</li>
 * </ul>
 * A FIELD names a column in the XML form ("date-begin" is DATE_BEGIN). Values are typed by the
 * field's Dictionary type: numbers or enum names for longs and ids, ISO 8601 for dates.
 * The SQL is " AND col = ? ..." (bound by setParams) and " ORDER BY col ASC, ...".
 */
public class Filter
{
	/** filter-rows when none is given: all rows. */
	private static final int ALL_ROWS = 10000000;

	/**
	 * An operator needs a dash and a field after it: filter-out=5 is equality on a field named
	 * "out".
	 */
	private static final String[] OPERATORS = {"out", "like", "gte", "lte", "gt", "lt"};

	/** The value "null" asks for an empty column: filter-disabled=null (principal-list). */
	private static final String NULL = "null";

	private final List<Condition> m_conditions = new ArrayList<Condition>();
	private final List<String> m_orderBy = new ArrayList<String>();
	private int m_start = 0;
	private int m_rows = ALL_ROWS;
	private boolean m_whereClauseOnly = false;

	private static final class Condition
	{
		final String field;
		final String column;
		final String operator;
		final String[] values;

		Condition(String field, String operator, String[] values)
		{
			this.field = field;
			this.column = Dictionary.xmlToDb(field);
			this.operator = operator;
			this.values = values;
		}
	}

	public Filter(ActionRequest req) throws StatusException.Invalid
	{
		this(req, false, false);
	}

	/** With countOnly the sort and the paging are left out, e.g. for a count(*) query. */
	public Filter(ActionRequest req, boolean countOnly) throws StatusException.Invalid
	{
		this(req, countOnly, countOnly);
	}

	public Filter(ActionRequest req, boolean noSort, boolean noPaging) throws StatusException.Invalid
	{
		Map<String, String[]> map = req.getMap();
		List<String[]> sorts = new ArrayList<String[]>();
		for (Map.Entry<String, String[]> e : map.entrySet())
		{
			String name = e.getKey();
			String[] values = e.getValue();
			// A parameter whose first value is null is skipped whole.
			if (null == values || values.length == 0 || null == values[0])
				continue;
			if (name.equals("filter-start"))
			{
				if (!noPaging)
					m_start = Math.max(0, (int)Row.parseLong(values[0], req.realName(name)));
			}
			else if (name.equals("filter-rows"))
			{
				if (!noPaging)
				{
					m_rows = (int)Row.parseLong(values[0], req.realName(name));
					// A negative row count becomes 0, so no rows are returned.
					if (m_rows < 0)
						m_rows = 0;
				}
			}
			else if (name.startsWith("filter-"))
			{
				String field = name.substring("filter-".length());
				String operator = "";
				for (String op : OPERATORS)
				{
					if (field.startsWith(op + "-") && field.length() > op.length() + 1)
					{
						operator = op;
						field = field.substring(op.length() + 1);
						break;
					}
				}
				// A name that is not a column name is dropped without an error.
				if (isColumnName(field))
					m_conditions.add(new Condition(field, operator, values));
			}
			else if (name.startsWith("sort") && !noSort)
			{
				int dash = name.indexOf('-');
				// "sort2-name" gives position 2 and "sort-name" gives position 0. Names like
				// "sortx-name", or a sort name without a dash, are ignored.
				String position = dash < 0 ? "" : name.substring("sort".length(), dash);
				String field = dash < 0 ? "" : name.substring(dash + 1);
				if (field.length() > 0 && isColumnName(field) && position.matches("\\d*"))
				{
					// Any value other than desc sorts ascending.
					String direction = "desc".equalsIgnoreCase(values[0].trim()) ? "DESC" : "ASC";
					sorts.add(new String[] {position.length() == 0 ? "0" : position, Dictionary.xmlToDb(field) + " " + direction});
				}
			}
		}
		// List.sort is stable, so keys with equal positions keep the map's order, and unnumbered
		// keys come first.
		sorts.sort((a, b) -> Integer.compare(Integer.parseInt(a[0]), Integer.parseInt(b[0])));
		for (String[] s : sorts)
			m_orderBy.add(s[1]);
	}

	/** Field names become column names; only letters, digits and dashes are taken. */
	private static boolean isColumnName(String field)
	{
		// A field must start with a letter; underscores are also admitted.
		return field.matches("[A-Za-z][A-Za-z0-9_-]*");
	}

	public int getStart()
	{
		return m_start;
	}

	public void setStart(int start)
	{
		m_start = start;
	}

	public int getRows()
	{
		return m_rows;
	}

	/** With whereClauseOnly, getSQL and toSql leave out the ORDER BY. */
	public void setWhereClauseOnly(boolean whereClauseOnly)
	{
		m_whereClauseOnly = whereClauseOnly;
	}

	/** " AND COL = ? AND ..." with one ? per value, or "" without conditions. */
	public String getWhereSQL()
	{
		StringBuilder sql = new StringBuilder();
		for (Condition c : m_conditions)
			appendCondition(sql, c, null);
		return sql.toString();
	}

	/** "ORDER BY COL ASC, ..." or "" without sort parameters. */
	public String getOrderBySQL()
	{
		return m_orderBy.isEmpty() ? "" : "ORDER BY " + String.join(", ", m_orderBy);
	}

	/** The where part and, unless where-only, " ORDER BY ...", to append to a query. */
	public String getSQL()
	{
		String orderBy = getOrderBySQL();
		// The where part begins with " AND ", so it must follow a WHERE that already has a
		// condition.
		return getWhereSQL() + (m_whereClauseOnly || orderBy.length() == 0 ? "" : " " + orderBy);
	}

	/**
	 * As getSQL, with the values written into the text as SQL literals (for a stored procedure
	 * that takes the filter as text). Dates are taken in the context's time zone.
	 */
	public String toSql(Context ctx) throws Exception
	{
		TimeZone tz = null == ctx ? null : ctx.getTimezone();
		StringBuilder sql = new StringBuilder();
		for (Condition c : m_conditions)
			appendCondition(sql, c, null == tz ? TimeZone.getTimeZone("UTC") : tz);
		String orderBy = getOrderBySQL();
		if (!m_whereClauseOnly && orderBy.length() > 0)
			sql.append(' ').append(orderBy);
		return sql.toString();
	}

	/** Binds the values of getWhereSQL's ? in order, from index offset + 1. */
	public void setParams(DBStatement ps, int offset, TimeZone tz) throws Exception
	{
		int index = offset;
		for (Condition c : m_conditions)
		{
			for (String value : c.values)
			{
				// "null" has no placeholder in getWhereSQL, so skipping it here keeps the indexes
				// aligned. With offset 2, [1,null,3] binds indexes 3 and 4.
				if (NULL.equals(value))
					continue;
				index++;
				Object v = typedValue(c, value, tz);
				if (v instanceof Long)
					ps.setLong(index, ((Long)v).longValue());
				else if (v instanceof Date)
					ps.setDate(index, (Date)v);
				else
					ps.setString(index, (String)v);
			}
		}
	}

	/**
	 * Appends the condition; with a null tz as "?" placeholders, else with the values as
	 * literals.
	 */
	private static void appendCondition(StringBuilder sql, Condition c, TimeZone literalTz)
	{
		sql.append(" AND ");
		String op;
		switch (c.operator)
		{
			case "out":
				op = " <> ";
				break;
			case "like":
				op = " LIKE ";
				break;
			case "gt":
				op = " > ";
				break;
			case "lt":
				op = " < ";
				break;
			case "gte":
				op = " >= ";
				break;
			case "lte":
				op = " <= ";
				break;
			default:
				op = " = ";
		}
		// Several out values must all differ, as in (S <> ? AND S <> ?); other operators match any
		// of the values.
		String join = "out".equals(c.operator) ? " AND " : " OR ";
		// The parentheses keep an OR inside this condition.
		if (c.values.length > 1)
			sql.append('(');
		for (int i = 0; i < c.values.length; i++)
		{
			if (i > 0)
				sql.append(join);
			if (NULL.equals(c.values[i]))
			{
				// Only out inverts "null"; with like, gt or lt it still gives IS NULL.
				sql.append(c.column).append("out".equals(c.operator) ? " IS NOT NULL" : " IS NULL");
				continue;
			}
			sql.append(c.column).append(op);
			if (null == literalTz)
				sql.append('?');
			else
				sql.append(literal(c, c.values[i], literalTz));
		}
		if (c.values.length > 1)
			sql.append(')');
	}

	private static String literal(Condition c, String value, TimeZone tz)
	{
		Object v;
		try
		{
			v = typedValue(c, value, tz);
		}
		catch (StatusException.Invalid e)
		{
			// A value that does not parse is written as quoted text here, while setParams throws
			// for the same value.
			v = value;
		}
		if (v instanceof Long)
			return v.toString();
		if (v instanceof Date)
			return "'" + Row.toISO8601(((Date)v).getTime(), TimeZone.getTimeZone("UTC"), true).replace("Z", "") + "'";
		// Single quotes are doubled inside the literal.
		return "'" + ((String)v).replace("'", "''") + "'";
	}

	/** Long for longs and ids (enum names resolved), Date for dates, else the text (LIKE: %text%). */
	private static Object typedValue(Condition c, String value, TimeZone tz) throws StatusException.Invalid
	{
		int type = Dictionary.xmlType(c.field);
		switch (type)
		{
			case 1:
			case 4:
				return Long.valueOf(Row.parseLong(value, "filter-" + c.field));
			case 2:
				return Row.toDate(value, tz);
			case 3:
				// A one-character value is used as it is. A longer one is parsed as a number and
				// cast to a char, so "65" becomes "A".
				if (value.length() > 1)
					return String.valueOf((char)Row.parseLong(value, "filter-" + c.field));
				return value;
			default:
				return "like".equals(c.operator) ? "%" + value + "%" : value;
		}
	}
}
