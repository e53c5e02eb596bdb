package com.lanvadex.airspeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;

/**
 * What an action handler writes into: a status (OK until set) and named responses (rows, row
 * sets, the context, XML elements), written out as
 * &lt;results&gt;&lt;status code="ok"/&gt;&lt;name .../&gt;...&lt;/results&gt;.
 */
public class ActionResponse
{
	/** The status of a response: OK or a StatusException. */
	public interface Status
	{
		public String getCode();

		public String getSubcode();

		public String getModuleId();

		public String getLogCode();

		public String[] getCommentParams();

		public void parse(DocumentHandler dh, boolean debug) throws Exception;
	}

	/** Anything that can be written into a response under a name. */
	public static abstract class Response
	{
		public abstract void parse(DocumentHandler dh, String name) throws Exception;
	}

	/** A SAX attribute list over parallel name and value arrays; all attributes are CDATA. */
	public static class Atts implements AttributeList
	{
		/**
		 * Its arrays are empty, so this one shared instance can never change.
		 */
		public static final Atts NONE = new Atts(new String[0], new String[0]);

		private final String[] m_names;
		private final String[] m_values;

		public Atts(String[] names, String[] values)
		{
			m_names = names;
			m_values = values;
		}

		@Override
		public int getLength()
		{
			return m_names.length;
		}

		@Override
		public String getName(int i)
		{
			// An index past the end gives null, as the SAX AttributeList contract asks.
			return i < m_names.length ? m_names[i] : null;
		}

		@Override
		public String getType(int i)
		{
			return i < m_names.length ? "CDATA" : null;
		}

		@Override
		public String getValue(int i)
		{
			// Names and values are indexed separately, so a shorter values array gives null for
			// the trailing names.
			return i < m_values.length ? m_values[i] : null;
		}

		@Override
		public String getType(String name)
		{
			return indexOf(name) < 0 ? null : "CDATA";
		}

		@Override
		public String getValue(String name)
		{
			int i = indexOf(name);
			return i < 0 ? null : m_values[i];
		}

		private int indexOf(String name)
		{
			for (int i = 0; i < m_names.length; i++)
				if (m_names[i].equals(name))
					return i;
			return -1;
		}
	}

	/** The status of a response that succeeded: &lt;status code="ok"/&gt;. */
	public static final Status OK = new Status()
	{
		@Override
		public String getCode()
		{
			return "ok";
		}

		@Override
		public String getSubcode()
		{
			return null;
		}

		@Override
		public String getModuleId()
		{
			return null;
		}

		@Override
		public String getLogCode()
		{
			return "IA_OK";
		}

		@Override
		public String[] getCommentParams()
		{
			return null;
		}

		@Override
		public void parse(DocumentHandler dh, boolean debug) throws Exception
		{
			dh.startElement("status", new Atts(new String[] {"code"}, new String[] {getCode()}));
			dh.endElement("status");
		}
	};

	/**
	 * A handler that never sets a status reports ok.
	 */
	private Status m_status = OK;
	private Status m_displayStatus = null;
	/**
	 * A LinkedHashMap writes responses in the order they were added. Re-adding a name keeps its
	 * first position while its value is replaced.
	 */
	private final Map<String, Response> m_responses = new LinkedHashMap<String, Response>();

	public ActionResponse()
	{
	}

	/**
	 * The response another server sent as &lt;results&gt;: its status becomes the status (a
	 * StatusException as StatusException.getStatusException rebuilds it from the code, subcode
	 * and the invalid element's field and type), each other child element a response: a row as
	 * Row.parse writes one, rows as Rows.parse writes them, else the element itself.
	 */
	public ActionResponse(org.jdom2.Element results) throws Exception
	{
		for (org.jdom2.Element child : results.getChildren())
		{
			// A child name that repeats keeps only its last element.
			if (!"status".equals(child.getName()))
			{
				m_responses.put(child.getName(), toResponse(child));
				continue;
			}
			String code = child.getAttributeValue("code");
			// A missing code or "ok" leaves OK in place. A later status element overrides an
			// earlier one.
			if (null == code || OK.getCode().equals(code))
				continue;
			// a status without a subcode is looked up with an empty one
			Row row = Row.emptyRow().set("code", code).set("subcode", child.getAttributeValue("subcode", ""));
			org.jdom2.Element invalid = child.getChild("invalid");
			if (null != invalid)
			{
				row.set("field", invalid.getAttributeValue("field"));
				row.set("type", invalid.getAttributeValue("type"));
				// The invalid element's subcode replaces the status's subcode, with "" when it has
				// none.
				row.set("subcode", invalid.getAttributeValue("subcode", ""));
			}
			try
			{
				m_status = StatusException.getStatusException(row);
			}
			catch (Exception e)
			{
				// A status that cannot be rebuilt does not fail the parse; it becomes an
				// InternalError that carries the code and subcode.
				m_status = new StatusException.InternalError(new Exception("status " + code
						+ " " + row.getString("subcode")));
			}
		}
	}

	private static Response toResponse(org.jdom2.Element e)
	{
		// Examples: <p><a>1</a><b>2</b></p> is a row, and so is an empty element. <l><p id="1"/><p
		// id="2"/></l> is rows named p. <l><p>1</p><p>2</p></l> stays an element.
		Set<String> names = new HashSet<String>();
		boolean leaves = true;
		for (org.jdom2.Element c : e.getChildren())
		{
			names.add(c.getName());
			// A leaf has no attributes and no child elements; text is allowed.
			leaves &= !c.hasAttributes() && c.getChildren().isEmpty();
		}
		boolean text = e.getTextTrim().length() > 0;
		if (!text && leaves && names.size() == e.getChildren().size())
			return toRow(e);
		if (text || leaves || e.hasAttributes() || names.size() != 1)
			return new ElementResponse(e.clone());
		List<Row> rows = new ArrayList<Row>();
		for (org.jdom2.Element c : e.getChildren())
			rows.add(toRow(c));
		Rows r = Rows.getRows(rows);
		r.rowName = names.iterator().next();
		return r;
	}

	/** A row of the element's attributes (written back as attributes) and child elements. */
	private static Row toRow(org.jdom2.Element e)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		Map<String, Integer> types = new HashMap<String, Integer>();
		for (org.jdom2.Attribute a : e.getAttributes())
		{
			values.put(a.getName(), a.getValue());
			types.put(a.getName(), 1);
		}
		for (org.jdom2.Element c : e.getChildren())
			values.put(c.getName(), c.getText());
		return new Row(values, types);
	}

	public Status getStatus()
	{
		return m_status;
	}

	public void setStatus(Status status)
	{
		m_status = status;
	}

	/** The status to show: the display status if one is set, else the response's own. */
	private Status getDisplayStatus()
	{
		// Only the output uses this; getStatus still returns the response's own status.
		return null == m_displayStatus ? m_status : m_displayStatus;
	}

	/** A status to show in place of the response's own, e.g. the error of an earlier step. */
	public void setDisplayStatus(Status status)
	{
		m_displayStatus = status;
	}

	/** Adds a response under name; a later one of the same name replaces it. */
	public void add(String name, Response response)
	{
		m_responses.put(name, response);
	}

	/** Adds rows written as &lt;name&gt;&lt;rowName .../&gt;...&lt;/name&gt;. */
	public void add(String name, String rowName, Rows rows)
	{
		// This sets rowName on the caller's Rows object itself.
		rows.rowName = rowName;
		m_responses.put(name, rows);
	}

	/** Adds a list of rows, each written as &lt;name .../&gt;. */
	public void add(String name, List<? extends Row> rows)
	{
		// The list is copied, so later changes to the caller's list do not show.
		add(name, Rows.getRows(new ArrayList<Row>(rows)));
	}

	/** Adds a list of rows written as &lt;name&gt;&lt;rowName .../&gt;...&lt;/name&gt;. */
	public void add(String name, String rowName, List<? extends Row> rows)
	{
		add(name, rowName, Rows.getRows(new ArrayList<Row>(rows)));
	}

	/** Adds an XML element, under its own name. */
	public void add(org.jdom2.Element element)
	{
		m_responses.put(element.getName(), new ElementResponse(element));
	}

	/** Adds the responses of the actions of a list, each written as its own &lt;results&gt;. */
	public void add(List<ActionResponse> responses)
	{
		// Every list goes under "results", so a second call replaces the first.
		m_responses.put("results", new ResponseList(new ArrayList<ActionResponse>(responses)));
	}

	public boolean contains(String name)
	{
		return m_responses.containsKey(name);
	}

	public Response getResponse(String name)
	{
		return m_responses.get(name);
	}

	/** The live map of named responses. */
	public Map<String, Response> frameworkGetResponseMap()
	{
		// Changes to this map change what parse writes.
		return m_responses;
	}

	/**
	 * The responses as plain data: a row becomes a HashMap of its values, rows an Object[] of such
	 * maps, an element its text, a list of responses an Object[] of their maps.
	 */
	public Map<String, Object> getResultMap() throws Exception
	{
		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, Response> e : m_responses.entrySet())
			result.put(e.getKey(), toResult(e.getValue()));
		return result;
	}

	private static Object toResult(Response r) throws Exception
	{
		if (r instanceof Row)
			return new HashMap<String, String>(((Row)r).getResultMap());
		if (r instanceof Rows)
		{
			List<Object> list = new ArrayList<Object>();
			Iterator<Row> i = ((Rows)r).iterator();
			while (i.hasNext())
				list.add(new HashMap<String, String>(i.next().getResultMap()));
			return list.toArray();
		}
		if (r instanceof ElementResponse)
			return ((ElementResponse)r).m_element.getTextTrim();
		if (r instanceof ResponseList)
		{
			List<Object> list = new ArrayList<Object>();
			for (ActionResponse a : ((ResponseList)r).m_list)
				list.add(a.getResultMap());
			return list.toArray();
		}
		// Any other Response type is returned as it is.
		return r;
	}

	/**
	 * Writes the response: with document, the SAX document start and end around it; with status,
	 * the status element (the display status, if one is set) before the named responses.
	 */
	public void parse(DocumentHandler dh, boolean document, boolean status) throws Exception
	{
		if (document)
			dh.startDocument();
		dh.startElement("results", Atts.NONE);
		if (status)
			getDisplayStatus().parse(dh, false);
		for (Map.Entry<String, Response> e : m_responses.entrySet())
			e.getValue().parse(dh, e.getKey());
		dh.endElement("results");
		if (document)
			dh.endDocument();
	}

	/** Writes &lt;name&gt;value&lt;/name&gt;; a null value gives an empty element. */
	public static void addElement(DocumentHandler dh, String name, String value) throws Exception
	{
		dh.startElement(name, Atts.NONE);
		if (null != value)
		{
			char[] chars = value.toCharArray();
			dh.characters(chars, 0, chars.length);
		}
		dh.endElement(name);
	}

	private static final class ElementResponse extends Response
	{
		private final org.jdom2.Element m_element;

		ElementResponse(org.jdom2.Element element)
		{
			m_element = element;
		}

		@Override
		public void parse(DocumentHandler dh, String name) throws Exception
		{
			write(dh, m_element);
		}

		private static void write(DocumentHandler dh, org.jdom2.Element e) throws Exception
		{
			List<org.jdom2.Attribute> attributes = e.getAttributes();
			String[] names = new String[attributes.size()];
			String[] values = new String[attributes.size()];
			for (int i = 0; i < names.length; i++)
			{
				names[i] = attributes.get(i).getQualifiedName();
				values[i] = attributes.get(i).getValue();
			}
			dh.startElement(e.getQualifiedName(), new Atts(names, values));
			// JDOM CDATA is a Text, so it is written as characters. Comments and processing
			// instructions are dropped.
			for (org.jdom2.Content c : e.getContent())
			{
				if (c instanceof org.jdom2.Element)
					write(dh, (org.jdom2.Element)c);
				else if (c instanceof org.jdom2.Text)
				{
					char[] chars = ((org.jdom2.Text)c).getText().toCharArray();
					dh.characters(chars, 0, chars.length);
				}
			}
			dh.endElement(e.getQualifiedName());
		}
	}

	private static final class ResponseList extends Response
	{
		private final List<ActionResponse> m_list;

		ResponseList(List<ActionResponse> list)
		{
			m_list = list;
		}

		@Override
		public void parse(DocumentHandler dh, String name) throws Exception
		{
			// Each nested response writes its own <results> with its status, but no document start
			// or end.
			for (ActionResponse r : m_list)
				r.parse(dh, false, true);
		}
	}
}
