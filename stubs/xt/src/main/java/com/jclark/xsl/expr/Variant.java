// Stand-in (not the library's code) for XT's expression value, as the core's NavBuilder reads
// the result of an XPath expression: it holds what javax.xml.xpath evaluated, a node-set
// (NodeList, or a single DOM node) or a string, number or boolean.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.NodeIterator;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.NodeList;

public class Variant
{
	private final Object m_value;

	public Variant(Object value)
	{
		m_value = value;
	}

	public boolean isNodeSet()
	{
		return m_value instanceof NodeList || m_value instanceof org.w3c.dom.Node;
	}

	/**
	 * The value as an XPath string: a node-set gives the text of its first node ("" when empty),
	 * a whole number is written without a fraction.
	 */
	public String convertToString()
	{
		org.w3c.dom.Node first = m_value instanceof NodeList ? ((NodeList) m_value).item(0) : null;
		if (m_value instanceof org.w3c.dom.Node)
			first = (org.w3c.dom.Node) m_value;
		if (isNodeSet())
			return first == null ? "" : first.getTextContent();
		if (m_value instanceof Double)
		{
			double d = (Double) m_value;
			if (Double.isNaN(d))
				return "NaN";
			if (Double.isInfinite(d))
				return d > 0 ? "Infinity" : "-Infinity";
			return java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		}
		return String.valueOf(m_value);
	}

	/** The nodes of a node-set, in document order; IllegalStateException for any other value. */
	public NodeIterator convertToNodeSet()
	{
		if (m_value instanceof NodeList)
			return new NodeIterator((NodeList) m_value);
		if (m_value instanceof org.w3c.dom.Node)
		{
			List<org.w3c.dom.Node> one = Collections.singletonList((org.w3c.dom.Node) m_value);
			return new NodeIterator(new NodeList()
			{
				public org.w3c.dom.Node item(int index) { return index < one.size() ? one.get(index) : null; }
				public int getLength() { return one.size(); }
			});
		}
		throw new IllegalStateException("not a node-set: " + m_value);
	}
}
