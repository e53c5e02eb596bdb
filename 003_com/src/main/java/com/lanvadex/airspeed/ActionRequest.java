package com.lanvadex.airspeed;

import com.lanvadex.airspeed.util.TextUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The parameters of one action: name to values, as a request's parameter map holds them
 * (a name may repeat, e.g. principal-id=1&amp;principal-id=2). As a Row it shows the first value
 * of each name. getRows() gives one row per position of the repeated names. A request made by
 * mapping another request's parameters (HTML features) knows the names the parameters had there
 * (realName) and that parent request.
 */
public class ActionRequest extends Row
{
	private final Map<String, Object> m_map;
	private final Map<String, String[]> m_realNames;
	private final Context m_ctx;
	private final ActionRequest m_parent;

	/**
	 * A copy of the map (values String[] or String): a servlet request's parameter map is locked,
	 * and callers set parameters on the request they made from it.
	 */
	@SuppressWarnings("unchecked")
	public ActionRequest(Map map, Context ctx)
	{
		// The copy is shallow: the String[] values stay shared with the source map, but set() and
		// getMap() replace values rather than writing into the arrays.
		this(null == map ? null : new LinkedHashMap<String, Object>(map), null, ctx, null);
	}

	@SuppressWarnings("unchecked")
	public ActionRequest(Map map, Map realNames, Context ctx, ActionRequest parent)
	{
		super(null, null);
		// A null map becomes an empty one, so m_map is never null. Unlike the one-argument
		// constructor, a map given here is used as it is, so changes show through to the caller.
		m_map = null == map ? new LinkedHashMap<String, Object>() : (Map<String, Object>)map;
		m_realNames = (Map<String, String[]>)realNames;
		m_ctx = ctx;
		m_parent = parent;
	}

	public ActionRequest(Map map, Map realNames, Context ctx)
	{
		this(map, realNames, ctx, null);
	}

	/** A request holding, for each column, the values of the rows in order (the reverse of getRows). */
	public ActionRequest(Rows rows, Context ctx) throws Exception
	{
		this(new LinkedHashMap<String, Object>(), null, ctx, null);
		// Columns keep the order in which they were first seen. A column missing from some rows
		// gives a shorter array, so positions no longer match rows: {a=1,b=2},{a=3} becomes
		// a=[1,3], b=[2].
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		Iterator<Row> i = rows.iterator();
		while (i.hasNext())
		{
			Row row = i.next();
			for (String col : row.columns())
			{
				List<String> list = values.get(col);
				if (null == list)
					values.put(col, list = new ArrayList<String>());
				list.add(row.getString(col));
			}
		}
		for (Map.Entry<String, List<String>> e : values.entrySet())
			m_map.put(e.getKey(), e.getValue().toArray(new String[0]));
	}

	/** A request holding the row's columns as single values. */
	public ActionRequest(Row row, Context ctx) throws StatusException.Invalid
	{
		this(new LinkedHashMap<String, Object>(), null, ctx, null);
		String[] cols = row.columns();
		for (int i = 0; i < cols.length; i++)
			set(cols[i], row.getString(cols[i]));
	}

	/** A copy of req's parameters, with req as its parent. */
	public ActionRequest(ActionRequest req)
	{
		this(new LinkedHashMap<String, Object>(req.m_map), req.m_realNames, req.m_ctx, req);
	}

	public ActionRequest getParentRequest()
	{
		return m_parent;
	}

	/** Mapped name to the name it had in the parent request, or null. */
	public Map<String, String[]> getRealNames()
	{
		return m_realNames;
	}

	/** The parameter map itself: name to values. */
	@SuppressWarnings("unchecked")
	public Map<String, String[]> getMap()
	{
		// Single values are wrapped in place and nulls stay null. The returned map is m_map
		// itself, so edits to it change the request.
		for (Map.Entry<String, Object> e : m_map.entrySet())
			if (!(e.getValue() instanceof String[]) && null != e.getValue())
				e.setValue(new String[] {e.getValue().toString()});
		// This unchecked cast holds only because the loop above has just wrapped every non-null
		// value.
		return (Map<String, String[]>)(Map)m_map;
	}

	/** All values of a parameter; null if it is absent. */
	private String[] getValues(String field)
	{
		Object v = m_map.get(field);
		if (null == v)
			return null;
		if (v instanceof String[])
			return (String[])v;
		return new String[] {v.toString()};
	}

	/** The number of values of a parameter; 0 if it is absent. */
	public int getCount(String field)
	{
		String[] values = getValues(field);
		return null == values ? 0 : values.length;
	}

	// ------------------------------------------------------------------ Row primitives

	@Override
	public String[] columns()
	{
		return m_map.keySet().toArray(new String[0]);
	}

	@Override
	public boolean contains(String field)
	{
		return m_map.containsKey(field);
	}

	@Override
	public String getString(String field) throws StatusException.Invalid
	{
		// An absent name throws Missing under the name the caller used. A name that is present
		// with a null value returns null instead.
		if (!m_map.containsKey(field))
			throw new StatusException.Invalid.Missing(realName(field), com.lanvadex.airspeed.db.Dictionary.xmlType(field));
		String[] values = getValues(field);
		return null == values || values.length == 0 ? null : values[0];
	}

	/** The value, or null when the parameter is absent. */
	public String getStringValue(String field)
	{
		String[] values = getValues(field);
		return null == values || values.length == 0 ? null : values[0];
	}

	/**
	 * The value of a parameter whose name matches field in any case; the parameter is renamed to
	 * field, so later lookups find it as written.
	 */
	public String getStringFixCase(String field) throws StatusException.Invalid
	{
		if (!contains(field))
		{
			for (String name : columns())
			{
				if (name.equalsIgnoreCase(field))
				{
					// The key moves to the end of the iteration order, which changes columns().
					// Only the first case-insensitive match is renamed.
					m_map.put(field, m_map.remove(name));
					break;
				}
			}
		}
		return getString(field);
	}

	/** A date without a zone is taken in the time zone of the request's user. */
	@Override
	public Date getDate(String field) throws StatusException.Invalid
	{
		TimeZone tz = null;
		try
		{
			// A failing time zone lookup is swallowed and leaves tz null; the parse itself still
			// goes ahead.
			if (null != m_ctx)
				tz = m_ctx.getTimezone();
		}
		catch (Exception e)
		{
			tz = null;
		}
		return getDate(field, tz);
	}

	@Override
	public Row set(String field, String value)
	{
		// Any earlier repeated values of the name are dropped.
		m_map.put(field, new String[] {value});
		return this;
	}

	@Override
	public void remove(String field)
	{
		m_map.remove(field);
	}

	@Override
	public String realName(String field)
	{
		if (null != m_realNames)
		{
			String[] real = m_realNames.get(field);
			// Only the first real name counts; a null or empty entry falls back to the field name.
			if (null != real && real.length > 0 && null != real[0])
				return real[0];
		}
		return field;
	}

	// ------------------------------------------------------------------ rows

	/**
	 * One row per position of the repeated parameters: row i holds the i-th value of each
	 * parameter with several values, and the value of each single-valued parameter. A parameter
	 * with fewer values than the longest is absent from the rows past its end. Each row is an
	 * ActionRequest of its own (same real names, context and parent), as handlers cast it to one.
	 */
	public RequestRows getRows()
	{
		// Example: a=[1,2,3], b=[x], c=[p,q] gives 3 rows, each with b=x, and c only in rows 0 and
		// 1. If no parameter has a value, there are no rows at all.
		int count = 0;
		for (String name : columns())
		{
			String[] values = getValues(name);
			if (null != values && values.length > count)
				count = values.length;
		}
		List<Row> rows = new ArrayList<Row>(count);
		for (int i = 0; i < count; i++)
		{
			// The row's parent is this request's parent, not this request.
			ActionRequest row = new ActionRequest(new LinkedHashMap<String, Object>(), m_realNames, m_ctx, m_parent);
			for (String name : columns())
			{
				String[] values = getValues(name);
				if (null == values || values.length == 0)
					row.set(name, (String)null);
				else if (values.length == 1)
					row.set(name, values[0]);
				else if (i < values.length)
					row.set(name, values[i]);
			}
			rows.add(row);
		}
		return new RequestRows(rows);
	}

	/** The rows of a request; iterable in a for-each loop. */
	public static class RequestRows extends Rows implements Iterable<Row>
	{
		private final List<Row> m_rows;

		RequestRows(List<Row> rows)
		{
			m_rows = rows;
		}

		@Override
		public Iterator<Row> iterator()
		{
			return m_rows.iterator();
		}

		@Override
		public int rowCount()
		{
			return m_rows.size();
		}
	}

	// ------------------------------------------------------------------ query string

	/** The parameters for a log line, sensitive values hidden. */
	public String toQueryString()
	{
		return toQueryString(true);
	}

	/**
	 * "&amp;name=value" for every value, to append to a URL that has a parameter already; with
	 * hideSensitive, values of password and sensitive fields are obfuscated (for logs).
	 */
	public String toQueryString(boolean hideSensitive)
	{
		return toQueryString(hideSensitive, false);
	}

	/** As toQueryString(hideSensitive), with names and values URL-encoded (UTF-8) when encode is set. */
	public String toQueryString(boolean hideSensitive, boolean encode)
	{
		StringBuilder sb = new StringBuilder();
		for (String name : columns())
		{
			String[] values = getValues(name);
			if (null == values)
				values = new String[] {null};
			boolean hide = hideSensitive && (name.toLowerCase().contains("password")
					|| com.lanvadex.airspeed.db.Dictionary.xmlType(name) == 9);
			for (String value : values)
			{
				String v = null == value ? "" : (hide ? TextUtil.obfuscateSensitiveData(value) : value);
				sb.append('&').append(encode ? URLEncoder.encode(name, StandardCharsets.UTF_8) : name).append('=')
						.append(encode ? URLEncoder.encode(v, StandardCharsets.UTF_8) : v);
			}
		}
		return sb.toString();
	}
}
