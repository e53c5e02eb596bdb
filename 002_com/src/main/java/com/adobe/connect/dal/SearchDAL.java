/*
 * Search support over scos. getSearchHitInfo takes the search hits for one asset and runs one
 * query per distinct hit position to find the scos that use that asset. It groups the results so
 * that each list holds one sco's row for every hit. getScos runs a wildcard search on name,
 * description or owner within the current account, with an optional type restriction. The two
 * private icon-filter helpers work as a pair: one adds placeholders to the SQL and the other binds
 * the same number of values.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.search.Hit;
import com.lanvadex.breeze.model.Sco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchDAL {
	
	final static private Logger logger = LogManager.getLogger(SearchDAL.class);
	
	public static List<List<Row>> getSearchHitInfo(Context context, String assetId, List<Hit> hits, String filterIcon) throws Exception {
		List<List<Row>> hitRows = new ArrayList<List<Row>>();
		// Sorts the caller's list in place, and the block below may insert a hit at its front, so
		// the list passed in is changed.
		Collections.sort(hits);
		
		// if the first hit is not metadata, then add a dummy metadata hit
		if (hits.size() > 0) {
			Hit firstHit = hits.get(0);
			if (!"metadata".equals(firstHit.m_type)) {
				// The added hit has position "0" and null URL and thumbnail. Every per-sco list
				// therefore starts with a metadata row.
				final Hit metadata = new Hit("0", "metadata", null, null);
				hits.add(0, metadata);
			}
		}
		
		Hit prev = null;
		Iterator<Hit> iter = hits.iterator();
		while (iter.hasNext()) {
			Hit hit = iter.next();
			
			// don't process the same hit twice
			if (prev != null && prev.m_position.equals(hit.m_position)) {
				// Only the hit processed just before is compared. Equal positions are skipped only
				// when the sort has placed them next to each other.
				continue;
			}
			
			// get a row by the asset_id, hit position, and hit type
			//CHECKSTYLE-OFF:LineLength
			Statement ps = context.prepareStatement(
				"SELECT " +
				"    s.sco_id," +
				"    s.folder_id," +
				"    s.source_sco_id," +
				"    s.name, " + 
				"    s.type," +
				"\t s.icon," +
				"    s.url_path," +
				"    s.date_created, " + 
				"    s.date_modified, " + 
				"    s.description, " + 
				"    a.byte_count, " + 
				"    CAST(? AS NVARCHAR(2048)) AS hit, " +
				"    CAST(? AS NVARCHAR(2048)) AS hit_type, " +
				"    CAST(? AS NVARCHAR(2048)) AS hit_url, " +
				"    CAST(? AS NVARCHAR(2048)) AS thumbnail_path, " +
				"    (select p.name from pps_acls a WITH (NOLOCK), pps_principals p WITH (NOLOCK) where a.acl_id = s.sco_id and a.owner_principal_id = p.principal_id) as principal_name, " +
				"    (select sc.name from pps_scos sc WITH (NOLOCK) where s.folder_id = sc.sco_id) as folder_name, " +
				"    (select sc.name from pps_scos sc WITH (NOLOCK) where s.source_sco_id = sc.sco_id) as source_sco_name, " +
				"    (SELECT distinct t.type FROM pps_trees t WITH (NOLOCK), pps_acl_rollup r WITH (NOLOCK) " +
				"    WHERE t.tree_id = r.parent_acl_id AND r.acl_id = s.sco_id) as tree_type, " +
				"    (SELECT distinct t.type FROM pps_trees t WITH (NOLOCK), pps_acl_rollup r WITH (NOLOCK) " +
				"    WHERE t.tree_id = r.parent_acl_id AND r.acl_id = s.source_sco_id) as source_tree_type " +
				"FROM pps_scos s, pps_sco_assets sa, pps_assets a " + 
				"WHERE s.sco_id = sa.sco_id  " + 
				"    AND sa.asset_id = a.asset_id  " + 
				"    AND sa.version = s.version   " + 
				"    AND a.asset_id = ?  " + 
				"    AND s.disabled IS NULL  " + 
				"    AND (s.type = ? OR s.source_sco_id IS NULL) " +
				iconFilterSQL(filterIcon));
			//CHECKSTYLE-ON:LineLength
			ps.setString(1, hit.m_position);
			// Parameters 1 to 4 come back as the constant columns hit, hit_type, hit_url and
			// thumbnail_path on every row. Parameter 5 is the asset and parameter 6 the content
			// type. A sco qualifies when it holds the asset at its current version, is not
			// disabled, and either has that type or has no source sco.
			ps.setString(2, hit.m_type);
			ps.setString(3, hit.m_url);
			ps.setString(4, hit.m_thumbnail);
			ps.setLong(5, assetId);
			ps.setLong(6, Sco.TYPE_CONTENT);
			// Icon values start at index 7, right after the six fixed parameters. This matches the
			// placeholders iconFilterSQL appended to the SQL.
			iconFilterParams(filterIcon, ps, 7);
			
			int i = 0;
			Iterator<Row> rowIterator = ps.getRows().iterator();
			while (rowIterator.hasNext()) {
				Row row = rowIterator.next();
				
				// for the first hit, start a new list per row; for later hits, append to the list at the same index
				if (prev == null) {
					List<Row> list = new ArrayList<Row>();
					list.add(row);
					hitRows.add(list);
				}
				else {
					List<Row> list = hitRows.get(i);
					list.add(row);
				}
				
				i++;
			}
			
			// prev is set only after a hit has been queried, so it doubles as the first-hit flag
			// used above.
			prev = hit;
		}
		
		return hitRows;
	}
	
	// Filter by icon: none (null), all presentation icons, or a single icon.
	private static String iconFilterSQL(final String filter) {
		if (null == filter) {
			return ""; 
		}
		if (filter.equals("all-presentations")) {
			// The four placeholders here, the one below and none for null must equal the number of
			// values iconFilterParams binds for the same filter.
			return " AND s.icon in ( ?, ?, ?, ? )";
		} else {
			return " AND s.icon = ?";
		}
	}
	
	private static void iconFilterParams(final String filter, final Statement ps, final int start) throws Exception{
		if (null == filter) {
			return; //nothing to set
		}
		if (filter.equals("all-presentations")) {
			ps.setLong(start,Sco.ICON_PRESENTATION);
			ps.setLong(start + 1, Sco.ICON_PRODUCER);
			ps.setLong(start + 2, Sco.ICON_PRODUCER_HYBRID);
			ps.setLong(start + 3, Sco.ICON_PRODUCER_HTML);
		} else {
			// Any other filter value is a single icon bound at start, which is index 7 in
			// getSearchHitInfo.
			ps.setLong(start + 0, filter);
		}
	}
	
	/**
	 * gets a list of scos in the current account that match a given search string
	 * @param ctx the context
	 * @param searchString the search string; '*' and '?' are used as wildcards
	 * @param searchScope the search scope: 'description', 'nameanddescription', 'author', 'allfields', otherwise the name
	 * @param filter the filter applied to the statement
	 * @param type the type restriction: "14", "3" or "18"
	 * @return the list of scos
	 * @exception Exception if there is a problem with the DB
	 */
	public static Rows getScos(Context ctx, String searchString, String searchScope, Filter filter, String type) throws Exception {
		// Turns user wildcards into LIKE wildcards, so "re*port?" becomes "re%port_".
		searchString = searchString.replaceAll("\\*", "%");
		searchString = searchString.replaceAll("\\?", "_");
		// An empty string or a lone "*" (now "%") returns an empty Rows without querying the
		// database.
		if ("".equals(searchString) || "%".equals(searchString))
		{
			logger.info("getScos Search string is empty");
			return Rows.getRows(new ArrayList<Row>());
		}
		else 
		{

    	String sql = null;
    	Statement ps = null;
    	String joinSelectColumns = "";
    	// Name is the default scope. Each branch below sets one, two or four LIKE placeholders,
    	// and the binding code at the end mirrors those counts.
    	String sqlConditions  = "and s.name like ? ";
            
		if ("description".equals(searchScope)) {
			sqlConditions = "and s.description like ? ";
		} else if ("nameanddescription".equals(searchScope)) {
			sqlConditions = "and (s.name like ? or s.description like ?) ";
		}else if ("author".equals(searchScope)) {
			// principal_login exists only when p.login is added to the owner subquery. The author
			// and allfields scopes must therefore set joinSelectColumns together with their
			// conditions.
			joinSelectColumns = ", p.login as principal_login";
			sqlConditions = "and (principal_name like ? or principal_login like ?)";
		} else if ("allfields".equals(searchScope)) {
			joinSelectColumns = ", p.login as principal_login";
			sqlConditions = "and (principal_name like ? or principal_login like ? or s.name like ? or s.description like ?) ";
		}
       
		// The inner query adds owner, folder name, parent type, grandparent folder and tree type
		// through left joins. webinar_license is 'true' when a PPS_ACL_QUOTAS row with QUOTA_ID 21
		// exists for the sco. A type 0 sco passes only if one of its assets has BYTE_COUNT above
		// 0; other types always pass. Wrapping all this as derived table t lets the type clauses
		// appended below filter on t's columns, such as tree_type.
		sql ="select * from " +
		    	"( select s.*, principal_name, folder_name, parent_type, tree_type, grand_parent, " +
		    	"CASE " +
        "        WHEN aq.QUOTA_ID IS NOT NULL " +
            "            THEN 'true' " +
        "        ELSE 'false' END AS webinar_license " +
		"from pps_scos s WITH (NOLOCK) " +
    	"LEFT OUTER JOIN " +
    	"\t(select a.acl_id, p.name as principal_name"+ joinSelectColumns +" from pps_acls a WITH (NOLOCK), pps_principals p WITH (NOLOCK) " +
    	"where a.owner_principal_id = p.principal_id) pn ON s.sco_id = pn.acl_id " +
    	"LEFT OUTER JOIN " +
    	"\t(select sc.sco_id, sc.folder_id as grand_parent, sc.name as folder_name, sc.type as parent_type from pps_scos sc WITH (NOLOCK)) fd " +
    	"ON s.folder_id = fd.sco_id " +
    	"LEFT OUTER JOIN " +
    	"(select distinct r.acl_id, t.type as tree_type from pps_trees t WITH (NOLOCK), pps_acl_rollup r WITH (NOLOCK) where t.tree_id = r.parent_acl_id) tt " +
    	"ON s.sco_id = tt.acl_id " +
    	"LEFT OUTER JOIN " +
    	"PPS_ACL_QUOTAS aq " +
    	"ON s.sco_id = aq.acl_id " +
    	"and aq.QUOTA_ID = 21 " +
		"where s.account_id = ? " +
		"and ((" +
		" EXISTS " +
     	"(SELECT sa.SCO_ID, MAX(sa.VERSION) " + 
     	"FROM PPS_SCO_ASSETS sa " +
     	"LEFT OUTER JOIN PPS_ASSETS at " +
     	"ON sa.ASSET_ID = at.ASSET_ID " +
     	"WHERE s.TYPE = 0 " +
     	"AND at.BYTE_COUNT > 0 " +
     	"AND s.SCO_ID = sa.SCO_ID " +
     	"GROUP BY sa.SCO_ID)) " +
     	"OR s.TYPE != 0) " +
		"and s.disabled is null "+
		sqlConditions +
    	" ) t " +
    	"where 1 = 1 ";
        
		// Any type other than "14", "3" or "18", including null, leaves only the trailing 1 = 1
		// condition.
		if ("14".equals(type)) 
		  {
		      sql += " and (type = 14 or (type = 3 and icon = 19) or (type = 0 and icon = 1)) ";
		  }
		  else if ("3".equals(type)) 
		  {
		    sql += " and (type = 3 and icon <> 19) and tree_type <> 11 ";
		  }
		  else if("18".equals(type)) 
		  {
		    sql += " and (type = 3 and icon = 3) and tree_type = 11 ";
		  } 
		
    	ps = ctx.prepareStatement(sql, filter);
		// Index 1 is the account. The search string then fills every LIKE placeholder: index 2
		// alone for name or description, 2 and 3 for author or nameanddescription, and 2 to 5 for
		// allfields. An unrecognised scope falls back to the name search with one placeholder.
		ps.setLong(1, ctx.getAccount().getDatabaseId());
		ps.setString(2, searchString);
		if ("author".equals(searchScope) || "nameanddescription".equals(searchScope))
		{
			ps.setString(3, searchString); 
		}
		else if ("allfields".equals(searchScope))
		{
			ps.setString(3, searchString); 
			ps.setString(4, searchString);
			ps.setString(5, searchString);
		}
		return ps.getRows();
		}
	}

}
