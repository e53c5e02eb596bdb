// Stand-in for the CMS host's query builder service: the predicates become a JCR-SQL2 query that
// the repository runs. Predicates read: path, type, property (.value, .operation=exists), group
// (p.or), orderby (.sort), and p.limit, p.offset, p.hits=selective with p.properties.
package stubs.cq;

import com.day.cq.search.PredicateGroup;
import com.day.cq.search.Query;
import com.day.cq.search.QueryBuilder;
import com.day.cq.search.result.Hit;
import com.day.cq.search.result.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.query.QueryManager;

import org.apache.sling.api.resource.ValueMap;
import org.apache.sling.api.wrappers.ValueMapDecorator;

public class JcrQueryBuilder implements QueryBuilder {

	private static final Pattern GROUP = Pattern.compile("(\\d+_)?group");
	private static final long DEFAULT_LIMIT = 10;

	@Override
	public Query createQuery(PredicateGroup predicates, Session session) {
		return () -> run(predicates.getParameters(), session);
	}

	private SearchResult run(Map<String, String> parameters, Session session) {
		try {
			List<String> values = new ArrayList<String>();
			String type = parameters.getOrDefault("type", "nt:base");
			StringBuilder sql = new StringBuilder("SELECT * FROM [" + type + "] AS n");
			String condition = condition(parameters, values);
			if (!condition.isEmpty()) {
				sql.append(" WHERE ").append(condition);
			}
			if (parameters.containsKey("orderby")) {
				sql.append(" ORDER BY n.[").append(parameters.get("orderby").replaceFirst("^@", "")).append(']');
				sql.append("desc".equalsIgnoreCase(parameters.get("orderby.sort")) ? " DESC" : " ASC");
			}
			QueryManager queryManager = session.getWorkspace().getQueryManager();
			javax.jcr.query.Query query = queryManager.createQuery(sql.toString(), javax.jcr.query.Query.JCR_SQL2);
			for (int i = 0; i < values.size(); i++) {
				query.bindValue("v" + i, session.getValueFactory().createValue(values.get(i)));
			}
			long limit = Long.parseLong(parameters.getOrDefault("p.limit", String.valueOf(DEFAULT_LIMIT)));
			if (limit > 0) {
				query.setLimit(limit);
			}
			query.setOffset(Long.parseLong(parameters.getOrDefault("p.offset", "0")));
			String[] selected = "selective".equals(parameters.get("p.hits"))
					? parameters.getOrDefault("p.properties", "").split("\\s+|%20") : null;
			List<Hit> hits = new ArrayList<Hit>();
			for (NodeIterator it = query.execute().getNodes(); it.hasNext();) {
				hits.add(hit(it.nextNode(), selected));
			}
			return () -> hits;
		} catch (RepositoryException e) {
			throw new IllegalStateException("Query failed: " + parameters, e);
		}
	}

	/** The condition of one group of predicates: AND of its predicates, OR with p.or=true. */
	private String condition(Map<String, String> parameters, List<String> values) {
		Map<String, Map<String, String>> groups = new TreeMap<String, Map<String, String>>();
		List<String> conditions = new ArrayList<String>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			String key = entry.getKey();
			int dot = key.indexOf('.');
			if (dot > 0 && GROUP.matcher(key.substring(0, dot)).matches()) {
				groups.computeIfAbsent(key.substring(0, dot), g -> new LinkedHashMap<String, String>())
						.put(key.substring(dot + 1), entry.getValue());
			} else if (dot < 0) {
				String predicate = key.replaceFirst("^\\d+_", "");
				if ("path".equals(predicate)) {
					conditions.add("ISDESCENDANTNODE(n, [" + entry.getValue() + "])");
				} else if ("property".equals(predicate)) {
					String name = "n.[" + entry.getValue() + "]";
					// Any operation but exists is taken as equality here, while the host's builder
					// also knows unequals, like and not.
					if ("exists".equals(parameters.get(key + ".operation"))) {
						conditions.add(name + " IS NOT NULL");
					} else {
						conditions.add(name + " = $v" + values.size());
						values.add(parameters.get(key + ".value"));
					}
				} else if (!"type".equals(predicate) && !"orderby".equals(predicate)) {
					// Other predicates, such as fulltext or daterange, throw here, while the
					// host's builder evaluates them.
					throw new IllegalArgumentException("Predicate not supported: " + key);
				}
			}
		}
		for (Map<String, String> group : groups.values()) {
			String inner = condition(group, values);
			if (!inner.isEmpty()) {
				conditions.add("(" + inner + ")");
			}
		}
		return String.join("true".equals(parameters.get("p.or")) ? " OR " : " AND ", conditions);
	}

	private static Hit hit(Node node, String[] selected) throws RepositoryException {
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		for (PropertyIterator it = node.getProperties(); it.hasNext();) {
			Property property = it.nextProperty();
			properties.put(property.getName(), property.isMultiple() ? strings(property.getValues()) : property.getString());
		}
		if (selected != null) {
			properties.keySet().retainAll(List.of(selected));
			if (List.of(selected).contains("jcr:path")) {
				properties.put("jcr:path", node.getPath());
			}
		}
		ValueMap valueMap = new ValueMapDecorator(properties);
		return new Hit() {
			public Node getNode() {
				return node;
			}

			public ValueMap getProperties() {
				return valueMap;
			}
		};
	}

	private static String[] strings(Value[] values) throws RepositoryException {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = values[i].getString();
		}
		return strings;
	}
}
