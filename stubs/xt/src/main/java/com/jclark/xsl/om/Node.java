// Stand-in (not the library's code) for XT's object-model node, as the core's NavBuilder reads
// the result of an XPath expression: a node of a JDK DOM tree (org.w3c.dom).
package com.jclark.xsl.om;

public class Node
{
	private final org.w3c.dom.Node m_node;

	public Node(org.w3c.dom.Node node)
	{
		m_node = node;
	}

	/** The text of a text, attribute, comment or processing-instruction node; null for others. */
	public String getData()
	{
		switch (m_node.getNodeType())
		{
			case org.w3c.dom.Node.TEXT_NODE:
			case org.w3c.dom.Node.CDATA_SECTION_NODE:
			case org.w3c.dom.Node.ATTRIBUTE_NODE:
			case org.w3c.dom.Node.COMMENT_NODE:
			case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
				return m_node.getNodeValue();
			default:
				return null;
		}
	}

	/** The child nodes in document order; none for an attribute. */
	public NodeIterator getChildren()
	{
		if (m_node.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE)
			return new NodeIterator(null);
		return new NodeIterator(m_node.getChildNodes());
	}
}
