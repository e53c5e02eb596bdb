package com.lanvadex.airspeed.db;

import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.util.TextUtil;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jdom2.Element;

/**
 * The rows of a query, read on first use from the statement's result set. Column names become
 * XML names (SCO_ID is "sco-id"), enum columns give their names ("type" = "meeting"), dates are
 * ISO 8601 in the statement's time zone, and text values have their {message-key} references
 * replaced by the messages of the language ("none": left as they are). The statement's filter,
 * if any, pages the rows (filter-start, filter-rows); more rows than getMaxRows() (default
 * DB_MAX_ROWS) is TooMuchData.
 */
public class DBRows extends Rows
{
	/** What a query built with DBUtilityQueries.wrapWithExists/wrapWithCount returns. */
	public enum ResultType
	{
		LIST, COUNT, EXISTS
	}

	private final DBStatement m_stmt;
	private final String m_columnKey;
	private final TimeZone m_tz;
	private final String m_lang;
	private final DBStatsCollector m_stats;
	private List<Row> m_rows = null;
	private String[] m_columnNames = null;

	public DBRows(DBStatement stmt, String columnKey, TimeZone tz, String lang, DBStatsCollector stats)
	{
		m_stmt = stmt;
		m_columnKey = columnKey;
		m_tz = null == tz ? DB.UTC : tz;
		m_lang = lang;
		m_stats = stats;
		m_MaxRows = ConfigProperty.dbMaxRows;
	}

	/**
	 * Renames the columns by position: column i of every row is called names[i] (e.g. the
	 * titles of a report's custom fields); columns past the end of names keep their names.
	 */
	public synchronized void setColumnNames(String[] names)
	{
		// The names are kept for a later read, which names columns with them. Rows already read
		// are rebuilt below, because a row's maps cannot be swapped.
		m_columnNames = names;
		if (null == m_rows)
			return;
		List<Row> renamed = new ArrayList<Row>(m_rows.size());
		Map<String, Integer> types = null;
		for (Row row : m_rows)
		{
			DBRow r = (DBRow)row;
			String[] cols = r.columns();
			// All rows of a query have the same columns, so the types come from the first row and
			// one map serves all rebuilt rows.
			if (null == types)
			{
				types = new HashMap<String, Integer>();
				for (int i = 0; i < cols.length; i++)
					types.put(columnName(i, cols[i]), r.typeOf(cols[i]));
			}
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (int i = 0; i < cols.length; i++)
				values.put(columnName(i, cols[i]), r.valueOf(cols[i]));
			renamed.add(new DBRow(values, types));
		}
		m_rows = renamed;
	}

	private String columnName(int i, String name)
	{
		// A null entry in names also keeps the column's own name.
		return null != m_columnNames && i < m_columnNames.length && null != m_columnNames[i] ? m_columnNames[i] : name;
	}

	@Override
	public Iterator<Row> iterator() throws Exception
	{
		return read().iterator();
	}

	@Override
	public int rowCount() throws Exception
	{
		return read().size();
	}

	/**
	 * Replaces each {key} in value by the message of the rows' language; unknown keys and the
	 * language "none" leave the text as it is.
	 */
	public String localize(String value) throws Exception
	{
		if (null == value || null == m_lang || "none".equals(m_lang) || value.indexOf('{') < 0)
			return value;
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (pos < value.length())
		{
			int start = value.indexOf('{', pos);
			int end = start < 0 ? -1 : value.indexOf('}', start);
			// An unclosed brace stops the scan and the rest is appended as it is, so "a {x" stays
			// "a {x".
			if (start < 0 || end < 0)
				break;
			// The key is the text between the braces. A message may be an XML element, which is
			// written as its markup.
			Object msg = LocalizedMessages.getMessage(m_lang, value.substring(start + 1, end), false);
			sb.append(value, pos, start);
			if (null == msg)
				sb.append(value, start, end + 1);
			else
				sb.append(msg instanceof String ? (String)msg : TextUtil.elementToString((Element)msg));
			pos = end + 1;
		}
		sb.append(value.substring(pos));
		return sb.toString();
	}

	private synchronized List<Row> read() throws Exception
	{
		// The rows are read only once. The result set is closed afterwards, so later calls,
		// including those after setColumnNames, use the kept list.
		if (null != m_rows)
			return m_rows;
		Filter filter = m_stmt.m_filter;
		int skip = null == filter ? 0 : filter.getStart();
		int take = null == filter ? Integer.MAX_VALUE : filter.getRows();
		List<Row> rows = new ArrayList<Row>();
		ResultSet rs = m_stmt.getRS();
		try
		{
			Dictionary dict = Dictionary.get(m_columnKey, rs, m_stmt.m_useEnums);
			Map<String, Integer> types = new HashMap<String, Integer>();
			for (int i = 0; i < dict.m_cols; i++)
				types.put(columnName(i, dict.m_names[i]), dict.m_types[i]);
			int read = 0;
			while (rs.next())
			{
				// This counts every row fetched, skipped ones included, for the statistics.
				read++;
				if (skip > 0)
				{
					skip--;
					continue;
				}
				// The page check comes before the limit, so a page no longer than getMaxRows()
				// never throws. The limit counts kept rows, not skipped ones.
				if (rows.size() >= take)
					break;
				if (m_MaxRows > 0 && rows.size() >= m_MaxRows)
					throw new StatusException.TooMuchData();
				Map<String, String> values = new LinkedHashMap<String, String>();
				for (int i = 0; i < dict.m_cols; i++)
					values.put(columnName(i, dict.m_names[i]), value(rs, i, dict));
				rows.add(new DBRow(values, types));
			}
			if (null != m_stats)
			{
				m_stats.incrReadCount(1);
				m_stats.incrRowCount(read);
			}
		}
		finally
		{
			rs.close();
		}
		m_rows = rows;
		return rows;
	}

	private String value(ResultSet rs, int i, Dictionary dict) throws Exception
	{
		// JDBC columns count from 1.
		int col = i + 1;
		Dictionary.DBEnum e = dict.m_enums[i];
		switch (dict.m_types[i])
		{
			case 0:
				return localize(rs.getString(col));
			case 2:
			{
				Timestamp t = rs.getTimestamp(col, DB.CAL);
				return null == t ? null : Row.toISO8601(t.getTime(), m_tz, true);
			}
			case 3:
			{
				String s = rs.getString(col);
				if (null != s && s.length() == 1 && null != e)
					return enumName(e, s.charAt(0), s);
				return s;
			}
			default:
			{
				Object o = rs.getObject(col);
				if (null == o)
					return null;
				if (o instanceof Boolean)
					o = ((Boolean)o).booleanValue() ? 1L : 0L;
				if (o instanceof byte[])
					return new String((byte[])o, StandardCharsets.UTF_8);
				if (o instanceof Number)
				{
					Number n = (Number)o;
					// NaN and the infinities have no BigDecimal form, so they are returned as Java
					// writes them.
					if ((n instanceof Double || n instanceof Float) && (Double.isNaN(n.doubleValue()) || Double.isInfinite(n.doubleValue())))
						return n.toString();
					BigDecimal d = n instanceof BigDecimal ? (BigDecimal)n : new BigDecimal(n.toString());
					// Only a real fraction is kept as text: 12.50 gives "12.5". Both 12.00 and
					// zero take the whole-number path and give "12" and "0".
					if (d.signum() != 0 && d.stripTrailingZeros().scale() > 0)
						return d.stripTrailingZeros().toPlainString();
					long v = n.longValue();
					return null == e ? Long.toString(v) : enumName(e, v, Long.toString(v));
				}
				// XML values are not localized; any other object is localized as text.
				return o instanceof java.sql.SQLXML ? ((java.sql.SQLXML)o).getString() : localize(o.toString());
			}
		}
	}

	private static String enumName(Dictionary.DBEnum e, long value, String otherwise)
	{
		if (value < e.min || value > e.max)
			return otherwise;
		// Values are indexed from min, so with min 1 the value 3 is values[2]. A value out of
		// range, or one with no name, stays a number.
		String name = e.values[(int)(value - e.min)];
		return null == name ? otherwise : name;
	}

	/** A row read from a result set, typed by the result set's columns. */
	private static final class DBRow extends Row
	{
		private final Map<String, String> m_rowValues;
		private final Map<String, Integer> m_rowTypes;

		DBRow(Map<String, String> values, Map<String, Integer> types)
		{
			super(values, types);
			m_rowValues = values;
			m_rowTypes = types;
		}

		String valueOf(String column)
		{
			return m_rowValues.get(column);
		}

		int typeOf(String column)
		{
			Integer type = m_rowTypes.get(column);
			// 5 is the unknown type.
			return null == type ? 5 : type.intValue();
		}
	}
}
