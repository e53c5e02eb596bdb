// Stand-in for the CMS host's query builder API: a query made from predicates, run on demand.
package com.day.cq.search;

import com.day.cq.search.result.SearchResult;

public interface Query {

	SearchResult getResult();
}
