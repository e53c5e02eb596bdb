// Stand-in (not the library's code) for XT's Indenter: a SAX1 DocumentHandler that hands the
// events on to another one, adding line breaks and indentation between elements. Elements that
// hold text keep their content as it is.
package com.jclark.xsl.sax;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class Indenter implements DocumentHandler
{
	private final DocumentHandler m_next;
	private final String m_indent;
	// per open element: {has child elements, has text}
	private final Deque<boolean[]> m_open = new ArrayDeque<>();

	/** indent: the string for one level, null for two spaces. */
	public Indenter(DocumentHandler next, String indent)
	{
		m_next = next;
		m_indent = indent == null ? "  " : indent;
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
		m_next.setDocumentLocator(locator);
	}

	@Override
	public void startDocument() throws SAXException
	{
		m_next.startDocument();
	}

	@Override
	public void endDocument() throws SAXException
	{
		m_next.endDocument();
	}

	@Override
	public void startElement(String name, AttributeList atts) throws SAXException
	{
		boolean[] parent = m_open.peek();
		if (parent != null)
		{
			parent[0] = true;
			if (!parent[1])
				newLine(m_open.size());
		}
		m_open.push(new boolean[2]);
		m_next.startElement(name, atts);
	}

	@Override
	public void endElement(String name) throws SAXException
	{
		boolean[] element = m_open.pop();
		if (element[0] && !element[1])
			newLine(m_open.size());
		m_next.endElement(name);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (!m_open.isEmpty() && length > 0)
			m_open.peek()[1] = true;
		m_next.characters(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		// replaced by the indentation
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
		m_next.processingInstruction(target, data);
	}

	private void newLine(int depth) throws SAXException
	{
		StringBuilder sb = new StringBuilder("\n");
		for (int i = 0; i < depth; i++)
			sb.append(m_indent);
		m_next.characters(sb.toString().toCharArray(), 0, sb.length());
	}
}
