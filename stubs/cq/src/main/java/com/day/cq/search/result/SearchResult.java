// Stand-in for the CMS host's query builder API: the hits of a query that was run.
package com.day.cq.search.result;

import java.util.List;

public interface SearchResult {

	List<Hit> getHits();
}
