// Stand-in (not the library's code) for XT's XMLOutputHandler, with which the core writes the
// XML API's responses: a SAX1 DocumentHandler that writes the events it gets as UTF-8 XML,
// escaped, to an output stream. It flushes when the root element or the document ends; the
// stream is left open.
package com.jclark.xsl.sax;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class XMLOutputHandler implements DocumentHandler
{
	private final Writer m_out;
	// a start tag whose '>' is not written yet, so that an empty element becomes <name/>
	private boolean m_startTagOpen;
	private int m_depth;

	public XMLOutputHandler(OutputStream out)
	{
		m_out = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
	}

	@Override
	public void startDocument() throws SAXException
	{
		write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
	}

	@Override
	public void endDocument() throws SAXException
	{
		closeStartTag();
		flush();
	}

	@Override
	public void startElement(String name, AttributeList atts) throws SAXException
	{
		closeStartTag();
		StringBuilder sb = new StringBuilder().append('<').append(name);
		if (atts != null)
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				sb.append(' ').append(atts.getName(i)).append("=\"");
				escape(sb, atts.getValue(i), true);
				sb.append('"');
			}
		}
		write(sb.toString());
		m_startTagOpen = true;
		m_depth++;
	}

	@Override
	public void endElement(String name) throws SAXException
	{
		if (m_startTagOpen)
		{
			m_startTagOpen = false;
			write("/>");
		}
		else
		{
			write("</" + name + ">");
		}
		if (--m_depth == 0)
			flush();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		closeStartTag();
		StringBuilder sb = new StringBuilder(length + 16);
		escape(sb, new String(ch, start, length), false);
		write(sb.toString());
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		characters(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
		closeStartTag();
		write("<?" + target + (data == null || data.isEmpty() ? "" : " " + data) + "?>");
	}

	private void closeStartTag() throws SAXException
	{
		if (m_startTagOpen)
		{
			m_startTagOpen = false;
			write(">");
		}
	}

	// Escapes markup characters; in attribute values also quotes and line breaks and tabs.
	// Characters XML 1.0 cannot hold at all are left out.
	private static void escape(StringBuilder sb, String s, boolean attribute)
	{
		if (s == null)
			return;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append(attribute ? "&quot;" : "\""); break;
				case '\r': sb.append("&#13;"); break;
				case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
				case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
				default:
					if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)
						sb.append(c);
			}
		}
	}

	private void write(String s) throws SAXException
	{
		try
		{
			m_out.write(s);
		}
		catch (IOException e)
		{
			throw new SAXException(e);
		}
	}

	private void flush() throws SAXException
	{
		try
		{
			m_out.flush();
		}
		catch (IOException e)
		{
			throw new SAXException(e);
		}
	}
}
