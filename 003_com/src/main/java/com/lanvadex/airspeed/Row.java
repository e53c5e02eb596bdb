package com.lanvadex.airspeed;

import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;

/**
 * A row of named values, e.g. "sco-id" = "1234", as read from the database or a request and
 * written to the XML API. Values are kept as text (null for a null value); the typed getters
 * parse them: numbers or enum names (registered by Info.Enum.add) for longs, ISO 8601 for dates.
 * Subclasses that keep their values elsewhere (Info, ActionRequest) override the primitives
 * columns, contains, getString, set(String, String), remove, getType, types, values and
 * realName; every other member works through those.
 *
 * Type codes (see Info.Fields and Dictionary): 0 string, 1 long, 2 date, 3 char, 4 id,
 * 5 unknown, 6 boolean, 8 xml, 9 sensitive string. Written as XML, a row of the database or of a
 * model (and a copy of one) renders its columns by their types (isRenderAsAttribute); a column
 * set by hand (emptyRow, emptyOrderRow, or added to a copy) has no type and is a child element.
 */
public class Row extends ActionResponse.Response
{
	/** Enum names of all Info.Enum tables, e.g. "meeting" = 3; the first registration of a name is kept. */
	private static final Map<String, Long> m_enumValues = new ConcurrentHashMap<String, Long>();

	/**
	 * Groups are read by number in parseDate: 1-3 are year, month and day, 4-6 are hour, minute
	 * and second, 7 is the fraction and 8 is the zone. The time may follow T or a space, and
	 * seconds and zone are optional, so "2024-05-01 09:30Z" matches. A new capturing group would
	 * shift these numbers.
	 */
	private static final Pattern ISO_DATE = Pattern.compile(
			"(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private final Map<String, String> m_values;
	/** Column types given by the source (a result set, a copied row); null for a row built by hand. */
	private final Map<String, Integer> m_types;

	protected Row()
	{
		this(new TreeMap<String, String>(), null);
	}

	protected Row(Map<String, String> values, Map<String, Integer> types)
	{
		// The maps are kept as given, not copied. The map's type sets the column order, and DBRows
		// hands every row of a query the same types map.
		m_values = values;
		m_types = types;
	}

	/** A new row whose columns come out sorted by name. */
	public static Row emptyRow()
	{
		return new Row(new TreeMap<String, String>(), null);
	}

	/** A new row whose columns come out in the order they were first set. */
	public static Row emptyOrderRow()
	{
		return new Row(new LinkedHashMap<String, String>(), null);
	}

	/** An ordered copy of the row's columns and values. */
	public static Row copyRow(Row row) throws StatusException.Invalid
	{
		// A LinkedHashMap keeps the source's column order. The HashMap of types is filled below so
		// the copy renders as the source did.
		Row copy = new Row(new LinkedHashMap<String, String>(), new HashMap<String, Integer>());
		copyRow(copy, row);
		String[] cols = row.columns();
		int[] types = row.types();
		// Types are taken after the values, by the source's columns. A column set on the copy
		// later has no entry and renders as a child element.
		for (int i = 0; i < cols.length; i++)
			copy.m_types.put(cols[i], types[i]);
		return copy;
	}

	/**
	 * Sets every column of from into to, replacing values of the same name; returns to. The
	 * target comes first, as its callers give it (TagManager's tag-list, Reports' my-rooms).
	 */
	public static Row copyRow(Row to, Row from) throws StatusException.Invalid
	{
		String[] cols = from.columns();
		// This goes through the virtual set and getString, so rows that keep their values
		// elsewhere work on either side. A column of the same name in to is overwritten.
		for (int i = 0; i < cols.length; i++)
			to.set(cols[i], from.getString(cols[i]));
		return to;
	}

	// ------------------------------------------------------------------ primitives

	public String[] columns()
	{
		return m_values.keySet().toArray(new String[0]);
	}

	public boolean contains(String field)
	{
		return m_values.containsKey(field);
	}

	public String getString(String field) throws StatusException.Invalid
	{
		// A missing field throws, while a field set to null returns null; contains and isNull tell
		// the two apart.
		if (!m_values.containsKey(field))
			throw new StatusException.Invalid.Missing(realName(field), Dictionary.xmlType(field));
		return m_values.get(field);
	}

	public Row set(String field, String value)
	{
		m_values.put(field, value);
		return this;
	}

	public void remove(String field) throws StatusException.Invalid
	{
		m_values.remove(field);
	}

	/** The type the row's source gave the column; a column set by hand is text (0). */
	public int getType(String field) throws StatusException.Invalid
	{
		if (null != m_types && m_types.containsKey(field))
			return m_types.get(field);
		return 0;
	}

	public int[] types()
	{
		String[] cols = columns();
		int[] types = new int[cols.length];
		for (int i = 0; i < cols.length; i++)
		{
			try
			{
				types[i] = getType(cols[i]);
			}
			catch (StatusException.Invalid e)
			{
				// A subclass's getType may throw. Such a column counts as unknown (5) and so
				// renders as a child element.
				types[i] = 5;
			}
		}
		return types;
	}

	public String[] values() throws StatusException.Invalid
	{
		String[] cols = columns();
		String[] vals = new String[cols.length];
		for (int i = 0; i < cols.length; i++)
			vals[i] = getString(cols[i]);
		return vals;
	}

	/** The name a field had where the row came from, for messages; the field itself here. */
	public String realName(String field)
	{
		return field;
	}

	// ------------------------------------------------------------------ typed setters

	public Row set(String field, long value)
	{
		return set(field, Long.toString(value));
	}

	public Row set(String field, boolean value)
	{
		return set(field, Boolean.toString(value));
	}

	/** A null id sets a null value. */
	public Row set(String field, Id value) throws StatusException.Invalid
	{
		return set(field, null == value ? null : Long.toString(value.getDatabaseId()));
	}

	/** Dates are kept as ISO 8601 text in UTC. */
	public Row set(String field, Date value)
	{
		// For example "2024-05-01T16:30:00.000Z": in UTC the XXX pattern writes the offset as Z.
		return set(field, null == value ? null : toISO8601(value.getTime(), UTC, true));
	}

	public Row setNull(String field)
	{
		// The cast picks set(String, String). A bare null would match the Id and Date setters too
		// and would not compile.
		return set(field, (String)null);
	}

	// ------------------------------------------------------------------ typed getters

	/** True for a null value, and for a field the row does not have. */
	public boolean isNull(String field)
	{
		try
		{
			// contains is checked first, so a missing field answers true without an exception. The
			// catch covers subclasses whose getString still throws.
			return !contains(field) || null == getString(field);
		}
		catch (StatusException.Invalid e)
		{
			return true;
		}
	}

	public long getLong(String field) throws StatusException.Invalid
	{
		String value = getString(field);
		// A null value is reported as missing with type long, whereas a field the row lacks is
		// reported with the Dictionary's type.
		if (null == value)
			throw new StatusException.Invalid.Missing(realName(field), 1);
		return parseLong(value, realName(field));
	}

	/** Like getLong, but null for a null value. */
	public Long getLongObject(String field) throws StatusException.Invalid
	{
		String value = getString(field);
		return null == value ? null : Long.valueOf(parseLong(value, realName(field)));
	}

	/**
	 * "true"/"false" (any case), a number (non-zero is true), or a date (a set DISABLED-style
	 * timestamp is true). A null or empty value is false.
	 */
	public boolean getBoolean(String field) throws StatusException.Invalid
	{
		Boolean b = getBooleanObject(field);
		return null != b && b.booleanValue();
	}

	/** Like getBoolean, but null for a null or empty value. */
	public Boolean getBooleanObject(String field) throws StatusException.Invalid
	{
		String value = getString(field);
		if (null == value || value.trim().length() == 0)
			return null;
		value = value.trim();
		if ("true".equalsIgnoreCase(value))
			return Boolean.TRUE;
		if ("false".equalsIgnoreCase(value))
			return Boolean.FALSE;
		try
		{
			// Any whole number counts: "0" is false, while "-1" and "2" are true. A bare year like
			// "2024" is read here as a number, since the date pattern needs month and day.
			return Long.parseLong(value) != 0L;
		}
		catch (NumberFormatException e)
		{
			// not a number
		}
		// Any well-formed date is true. It is not parsed, so a date such as 2024-02-30 is true as
		// well.
		if (ISO_DATE.matcher(value).matches())
			return Boolean.TRUE;
		throw new StatusException.Invalid.Format(realName(field), 6);
	}

	public Id getId(String field) throws StatusException.Invalid
	{
		String value = getString(field);
		if (null == value || value.trim().length() == 0)
			return null;
		try
		{
			return new RowId(Long.parseLong(value.trim()));
		}
		catch (NumberFormatException e)
		{
			// an id column with an enum (AccountFeature.FEATURE_ID, AclField.FIELD_ID) takes names
			Long enumValue = m_enumValues.get(value.trim());
			if (null != enumValue)
				return new RowId(enumValue.longValue());
			throw new StatusException.Invalid.Format(realName(field), 4);
		}
	}

	/** The date of an ISO 8601 value; a value without a zone is taken as UTC. Null for null. */
	public Date getDate(String field) throws StatusException.Invalid
	{
		return getDate(field, UTC);
	}

	/** The date of an ISO 8601 value; a value without a zone is taken in tz. Null for null. */
	public Date getDate(String field, TimeZone tz) throws StatusException.Invalid
	{
		String value = getString(field);
		if (null == value || value.trim().length() == 0)
			return null;
		Date date = parseDate(value.trim(), tz);
		if (null == date)
			throw new StatusException.Invalid.Format(realName(field), 2);
		return date;
	}

	/** Name to value of every column, e.g. for JSON or logging; a new map each call. */
	public Map<String, String> getResultMap() throws Exception
	{
		Map<String, String> result = new LinkedHashMap<String, String>();
		String[] cols = columns();
		for (int i = 0; i < cols.length; i++)
			result.put(cols[i], getString(cols[i]));
		return result;
	}

	// ------------------------------------------------------------------ XML

	/** The columns rendered as attributes (see isRenderAsAttribute); a null value becomes "". */
	public AttributeList getAttributeList() throws StatusException.Invalid
	{
		String[] cols = columns();
		int[] types = types();
		List<String> names = new ArrayList<String>();
		List<String> vals = new ArrayList<String>();
		for (int i = 0; i < cols.length; i++)
		{
			if (isRenderAsAttribute(types[i]))
			{
				// A null value still yields the attribute, as "". Element columns with a null
				// value are left out instead (see parse).
				String v = getString(cols[i]);
				names.add(cols[i]);
				vals.add(null == v ? "" : v);
			}
		}
		return new ActionResponse.Atts(names.toArray(new String[0]), vals.toArray(new String[0]));
	}

	/**
	 * Writes &lt;name attr="..."&gt; with one child element per non-null element column. With a
	 * null name only the child elements are written.
	 */
	@Override
	public void parse(DocumentHandler dh, String name) throws Exception
	{
		if (null != name)
			dh.startElement(name, getAttributeList());
		String[] cols = columns();
		int[] types = types();
		for (int i = 0; i < cols.length; i++)
		{
			if (isRenderAsAttribute(types[i]))
				continue;
			String v = getString(cols[i]);
			if (null == v)
				continue;
			dh.startElement(cols[i], ActionResponse.Atts.NONE);
			char[] chars = TextUtil.removeInvalidXMLCharacters(v).toCharArray();
			dh.characters(chars, 0, chars.length);
			dh.endElement(cols[i]);
		}
		if (null != name)
			dh.endElement(name);
	}

	@Override
	public String toString()
	{
		try
		{
			return getResultMap().toString();
		}
		catch (Exception e)
		{
			// toString must not throw, so a row whose values cannot be read prints as "invalid".
			return "invalid";
		}
	}

	// ------------------------------------------------------------------ statics

	/** Registers an enum name for parseLong; called by Info.Enum.add. */
	public static void addEnum(String name, Long value)
	{
		// With putIfAbsent, a later table registering the same name does not change its value.
		m_enumValues.putIfAbsent(name, value);
	}

	/** A decimal number or a registered enum name; anything else is a format error of field. */
	public static long parseLong(String value, String field) throws StatusException.Invalid
	{
		if (null != value)
		{
			String v = value.trim();
			try
			{
				return Long.parseLong(v);
			}
			catch (NumberFormatException e)
			{
				// After the enum names comes a decimal, read as its whole part toward zero:
				// "12.75" is 12 and "-3.9" is -3. Exponents such as "1e5", and "12.", do not match
				// and are format errors.
				Long enumValue = m_enumValues.get(v);
				if (null != enumValue)
					return enumValue.longValue();
				// a decimal, e.g. FORMAT(x, 'N2') of the native quiz reports, reads as its whole part
				if (v.matches("-?\\d+\\.\\d+"))
					return new java.math.BigDecimal(v).longValue();
			}
		}
		// A null value ends here too, as a format error.
		throw new StatusException.Invalid.Format(field, 1);
	}

	/** The name of a type code, as written in status XML. */
	public static String typeName(int type)
	{
		switch (type)
		{
			case 0:
			// The sensitive string type is named like a plain string.
			case 9:
				return "string";
			case 1:
				return "long";
			case 2:
				return "date";
			case 3:
				return "char";
			case 4:
				return "id";
			case 6:
				return "boolean";
			case 8:
				return "xml";
			default:
				return "unknown";
		}
	}

	/** Ids, numbers, chars and booleans are attributes; text, dates and xml are child elements. */
	public static boolean isRenderAsAttribute(int type)
	{
		// Unknown (5) and sensitive strings (9) are child elements as well.
		return type == 1 || type == 3 || type == 4 || type == 6;
	}

	/** ISO 8601 in tz, e.g. 2024-05-01T09:30:00.000-07:00 (without ".SSS" when millis is false). */
	public static String toISO8601(long time, TimeZone tz, boolean millis)
	{
		// A new SimpleDateFormat is made per call, because instances are not thread-safe and this
		// method is static.
		SimpleDateFormat format = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" : "yyyy-MM-dd'T'HH:mm:ssXXX");
		format.setTimeZone(null == tz ? UTC : tz);
		return format.format(new Date(time));
	}

	/** Parses ISO 8601 (date, date and time, optional fraction and zone); no zone means tz. */
	public static Date toDate(String value, TimeZone tz) throws StatusException.Invalid
	{
		Date date = null == value ? null : parseDate(value.trim(), tz);
		if (null == date)
			throw new StatusException.Invalid.Format("date", 2);
		return date;
	}

	private static Date parseDate(String value, TimeZone tz)
	{
		Matcher m = ISO_DATE.matcher(value);
		if (!m.matches())
			return null;
		TimeZone zone = null == tz ? UTC : tz;
		String z = m.group(8);
		if (null != z)
		{
			if ("Z".equals(z))
				zone = UTC;
			else
			{
				// A numeric offset becomes a GMT id: "+0530" and "+05:30" both give "GMT+05:30",
				// and "-07" gives "GMT-07:00".
				String digits = z.replace(":", "");
				String id = "GMT" + digits.substring(0, 3) + (digits.length() > 3 ? ":" + digits.substring(3) : ":00");
				zone = TimeZone.getTimeZone(id);
			}
		}
		Calendar cal = Calendar.getInstance(zone);
		// The calendar is non-lenient, so out-of-range fields such as month 13, 2024-02-30 or hour
		// 25 make getTime throw instead of rolling over. The catch turns that into null.
		cal.setLenient(false);
		// getInstance holds the current time. Clearing it keeps the current milliseconds out of a
		// value without a fraction, since the set below does not touch them.
		cal.clear();
		try
		{
			// Calendar months count from 0.
			cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
					null == m.group(4) ? 0 : Integer.parseInt(m.group(4)),
					null == m.group(5) ? 0 : Integer.parseInt(m.group(5)),
					null == m.group(6) ? 0 : Integer.parseInt(m.group(6)));
			String fraction = m.group(7);
			// The fraction is padded and cut to three digits, so it becomes milliseconds by
			// truncation: ".5" is 500 and ".123456" is 123.
			if (null != fraction)
				cal.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
			return cal.getTime();
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/** The id read from a row value. */
	private static final class RowId implements Id
	{
		private final long m_id;

		RowId(long id)
		{
			m_id = id;
		}

		@Override
		public long getDatabaseId()
		{
			return m_id;
		}

		@Override
		public boolean equals(Object o)
		{
			// A RowId is equal only to another RowId with the same number, not to other Id types.
			return o instanceof RowId && ((RowId)o).m_id == m_id;
		}

		@Override
		public int hashCode()
		{
			return Long.hashCode(m_id);
		}

		@Override
		public String toString()
		{
			return Long.toString(m_id);
		}
	}
}
