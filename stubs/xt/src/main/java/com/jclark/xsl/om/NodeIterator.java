// Stand-in (not the library's code) for XT's node iterator, as the core's NavBuilder walks an
// XPath node-set: it runs over a JDK DOM node list.
package com.jclark.xsl.om;

import org.w3c.dom.NodeList;

public class NodeIterator
{
	private final NodeList m_nodes;
	private int m_next;

	/** nodes: null for an empty iterator. */
	public NodeIterator(NodeList nodes)
	{
		m_nodes = nodes;
	}

	/** The next node, or null when there is none left. */
	public Node next()
	{
		if (m_nodes == null || m_next >= m_nodes.getLength())
			return null;
		return new Node(m_nodes.item(m_next++));
	}
}
