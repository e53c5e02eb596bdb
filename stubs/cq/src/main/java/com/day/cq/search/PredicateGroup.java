// Stand-in for the CMS host's query builder API: the predicates of a query, given as the flat
// map of the query builder's notation ("path", "1_property", "1_property.value",
// "3_group.p.or", "orderby", "p.limit", ...).
package com.day.cq.search;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PredicateGroup {

	private final Map<String, String> parameters;

	private PredicateGroup(Map<String, String> parameters) {
		this.parameters = Collections.unmodifiableMap(new LinkedHashMap<String, String>(parameters));
	}

	public static PredicateGroup create(Map<String, String> parameters) {
		return new PredicateGroup(parameters);
	}

	/** The predicates as given, for the query builder that reads them. */
	public Map<String, String> getParameters() {
		return parameters;
	}
}
