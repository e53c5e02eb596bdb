// Stand-in for the CMS host's repository helpers: copying a node with its subtree, and making
// a path of nodes. Both work on the session's transient space; the caller saves.
package com.day.cq.commons.jcr;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.nodetype.NodeType;

public class JcrUtil {

	/**
	 * Copies source with its properties and child nodes to a new child of destParent named name.
	 * Protected items (identifiers, creation data, access control lists) are the repository's own
	 * and are made anew or left out.
	 */
	public static Node copy(Node source, Node destParent, String name) throws RepositoryException {
		// A null name is not handled here and fails in addNode, unlike the CMS host's JcrUtil,
		// which then uses the source node's name.
		Node copy = destParent.addNode(name, source.getPrimaryNodeType().getName());
		for (NodeType mixin : source.getMixinNodeTypes()) {
			copy.addMixin(mixin.getName());
		}
		for (PropertyIterator it = source.getProperties(); it.hasNext();) {
			Property property = it.nextProperty();
			if (property.getDefinition().isProtected()) {
				continue;
			}
			if (property.isMultiple()) {
				copy.setProperty(property.getName(), property.getValues());
			} else {
				copy.setProperty(property.getName(), property.getValue());
			}
		}
		for (NodeIterator it = source.getNodes(); it.hasNext();) {
			Node child = it.nextNode();
			if (!child.getDefinition().isProtected()) {
				copy(child, copy, child.getName());
			}
		}
		return copy;
	}

	/** Returns the node at the absolute path, adding each missing node on the way with nodeType. */
	public static Node createPath(String path, String nodeType, Session session) throws RepositoryException {
		Node node = session.getRootNode();
		for (String name : path.split("/")) {
			if (!name.isEmpty()) {
				node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, nodeType);
			}
		}
		return node;
	}
}
