// Stand-in for the CMS host's query builder service: it turns a group of predicates into a
// repository query. The host binds an implementation (here stubs.cq.JcrQueryBuilder).
package com.day.cq.search;

import javax.jcr.Session;

public interface QueryBuilder {

	Query createQuery(PredicateGroup predicates, Session session);
}
