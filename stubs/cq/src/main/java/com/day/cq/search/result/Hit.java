// Stand-in for the CMS host's query builder API: one node a query found, with its properties
// (only those named in "p.properties" when the query asks for selective hits).
package com.day.cq.search.result;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.sling.api.resource.ValueMap;

public interface Hit {

	Node getNode() throws RepositoryException;

	ValueMap getProperties() throws RepositoryException;
}
