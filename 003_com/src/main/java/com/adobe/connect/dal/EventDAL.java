/*
 * Reads and updates event data in a relational store through static methods. Each method takes a
 * Context, prepares a Statement from SQL text, binds its placeholders by position, and returns
 * Rows or a single Row or runs an update. Many methods assemble the SQL from optional fragments,
 * so the binding code must follow the same branches in the same order as the placeholders appear
 * in the text. Two methods switch to a stored procedure when ConfigProperty.dbUseStoredProcedures
 * is set and TextUtil approves the method name. No state is kept between calls apart from the
 * logger.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclTag;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.EmailDetail;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.SocialTracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state; every method is static and works only through the Context it is given.
 */
public class EventDAL {

    private static final Logger logger = LogManager.getLogger(EventDAL.class);
    
    public static Rows listRegisterableScos(Context ctx, Id scoId, boolean previewMode, Filter filter) throws Exception {
        // Lists the non-disabled children of a folder, with event info and the time zone's java_id
        // filled in by correlated subqueries. Rows of type -1 or -3 get is_folder 1, all others 0.
        // When previewMode is false, an extra join on pps_acl_entries keeps only the children on
        // which a fixed principal holds a fixed permission.
        Statement ps = 
            ctx.prepareStatement(
                    "SELECT sco_id, source_sco_id, s.name, folder_id, description, type, icon, display_seq, date_begin, date_end, url_path, ap.time_zone_id, date_modified, (date_end - date_begin) AS duration, " +
                    "CASE type WHEN -1 THEN 1 WHEN -3 THEN 1 ELSE 0 END AS is_folder," +
                    "(SELECT value " + " FROM pps_acl_fields " + " WHERE acl_id = s.sco_id " + "    AND field_id=? ) AS event_info, " +
                    "(SELECT java_id " + " FROM pps_enum_time_zones tz " + " WHERE ap.time_zone_id = tz.time_zone_id " + " AND tz.lang_id = ap.lang " + " AND ap.acl_id = s.sco_id) AS java_id " +
                    "FROM pps_scos s, pps_acl_preferences ap " + (previewMode ? "" : "     , pps_acl_entries AS a WITH (INDEX(PK2_PPS_ACL_ENTRIES)) ") + "WHERE s.folder_id = ? " +
                    "    AND s.sco_id = ap.acl_id " + (previewMode ? "" : "    AND s.sco_id = a.acl_id " + "    AND a.principal_id = ? " + "    AND permission_id = ? ") + "AND disabled IS NULL ", filter);

        // The event_info subquery sits in the select list, before the WHERE clause, so its field
        // id takes placeholder 1 and the folder id takes placeholder 2.
        ps.setLong(1, FieldName.AF_EVENT_INFO);
        ps.setId(2, scoId);
        // Placeholders 3 and 4 appear in the SQL only when previewMode is false, so they are bound
        // only in that case.
        if (!previewMode) {
            ps.setLong(3, Principal.ID_PUBLIC);
            ps.setLong(4, AclEntry.REGISTER);
        }

        
        return ps.getRows();
    }
    
    
    public static Rows getRegistrationDataForSco(Context ctx, Id sco) throws Exception{
    	
    	// Correlated subquery that fetches one response per principal and interaction. An
    	// interaction with a source_interaction_id is matched on that source id; otherwise it is
    	// matched on its own interaction_id. Only transcripts of the given sco count.
    	String responseQuery = ", (SELECT TOP 1 tdres.response " +
    			"FROM pps_asset_interactions aires, pps_transcript_details tdres, pps_transcripts trres " + 
    			"WHERE " +
    			"(ai.source_interaction_id = tdres.interaction_id " +
    			"OR " +
    			"(tdres.interaction_id = ai.interaction_id " +
    			"AND ai.source_interaction_id IS NULL)" + 
    			") " +
    			"AND tdres.transcript_id = trres.transcript_id " +
    			"AND trres.principal_id = p.principal_id " +
    			"AND trres.sco_id = ? " +
    			") AS response ";
    	
    	StringBuilder queryString = new StringBuilder();
    	// The derived table p holds every principal that has a transcript on the sco. Joining it
    	// ON 1=1 pairs each such principal with each interaction of the assets linked to the sco's
    	// current version, and DISTINCT drops repeated pairs.
    	queryString.append("SELECT DISTINCT p.principal_id, ai.description ")
    			   .append(responseQuery)
    			   .append(" FROM pps_asset_interactions ai ")
    			   .append("JOIN pps_assets a ON a.asset_id = ai.asset_id ")
    			   .append("JOIN pps_sco_assets sa ON sa.asset_id = a.asset_id ")
    			   .append("JOIN pps_scos s ON s.sco_id = sa.sco_id AND s.version = sa.version ")
    			   .append("JOIN (SELECT DISTINCT trres.principal_id FROM pps_transcripts trres WHERE trres.principal_id IS NOT NULL AND trres.sco_id = ?)")
    			   .append(" p ON 1=1 ")
    			   .append("WHERE sa.sco_id = ?");

        Statement ps =
            ctx.prepareStatement(queryString.toString());

        // Three placeholders, all the same sco: the one in the response subquery, the one in the
        // derived table p, and the one in the final WHERE clause.
        ps.setId(1, sco);
        ps.setId(2, sco);
        ps.setId(3, sco);
        return ps.getRows();
    }

    /**
     * Convenience overload: no principal, so the response column is null, and no language is
     * passed to getRows.
     */
    public static Rows getAssetInteractionsForSco(Context ctx, Id accountId, Id sco, Filter filter) throws Exception {
    	return getAssetInteractionsForSco(ctx, accountId, sco, null, filter,null);
    }

    public static Rows getAssetInteractionsForSco(Context ctx, Id accountId, Id sco, Id principalId, Filter filter,String lang) throws Exception {
    	Statement ps = null;
    	Rows result = null;
    	// The stored-procedure path passes the filter as SQL text instead of applying it to the
    	// statement. The inline path below builds the query itself.
    	if(ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("EventDAL.getAssetInteractionsForSco")){
    		ps = ctx.prepareStatement("{call EventDAL_getAssetInteractionsForSco(?,?,?)}");
	    	ps.setId(1, principalId);
	    	ps.setId(2, sco);
	    	ps.setString(3, filter.toSql(ctx));
    		
    	}
    	else{
	    	StringBuilder sb = new StringBuilder();
	        sb.append("SELECT ");
	        sb.append(" ai.INTERACTION_ID,");
	        sb.append(" ai.NAME,");
	        sb.append(" ai.INTERACTION_TYPE,");
	        sb.append(" ai.DISPLAY_SEQ,");
	        sb.append(" ai.DESCRIPTION,");
	        sb.append(" ai.IS_REQUIRED,");
	        sb.append(" ai.INPUT_DATA_TYPE,");
	        sb.append(" ai.DEFAULT_VALUE,");
	        
	        // With a principal, the response column holds that principal's most recent response
	        // (ORDER BY DATE_CREATED DESC with TOP 1). It is matched on the source interaction
	        // when one exists and on the interaction itself otherwise. The principal is bound
	        // twice because it appears in both branches of the OR.
	        if (principalId != null) {
	            sb.append(" (SELECT TOP 1 tdres.RESPONSE ");
	            sb.append("   FROM PPS_TRANSCRIPTS AS trres ");
	            sb.append("    INNER JOIN PPS_TRANSCRIPT_DETAILS AS tdres ON trres.TRANSCRIPT_ID = tdres.TRANSCRIPT_ID ");
	            sb.append("   WHERE ");
	            sb.append("    (");
	            sb.append("     (ai.SOURCE_INTERACTION_ID IS NOT NULL AND ai.SOURCE_INTERACTION_ID = tdres.INTERACTION_ID AND trres.PRINCIPAL_ID = ?) ");
	            sb.append("     OR");
	            sb.append("     (ai.SOURCE_INTERACTION_ID IS NULL AND ai.INTERACTION_ID = tdres.INTERACTION_ID AND trres.PRINCIPAL_ID = ?) ");
	            sb.append("    )");
	            sb.append("    AND trres.asset_id = sa.asset_id ");
	            sb.append("   ORDER BY tdres.DATE_CREATED DESC) AS response ");
	        }
	        else {
	    	    // Without a principal, the column is still selected as null, so both paths return
	    	    // rows with the same columns.
	    	    sb.append(" null AS response ");
	        }
	      
	        sb.append(" FROM PPS_SCO_ASSETS AS sa ");
	        sb.append("  INNER JOIN PPS_ASSETS AS a ON sa.ASSET_ID = a.ASSET_ID ");
	        sb.append("  INNER JOIN PPS_SCOS AS s ON sa.SCO_ID = s.SCO_ID AND sa.VERSION = s.VERSION ");
	        sb.append("  INNER JOIN PPS_ASSET_INTERACTIONS AS ai ON a.ASSET_ID = ai.ASSET_ID ");
	        // Only assets of type ScoAsset.TYPE_OUTPUT linked to the sco's current version are
	        // searched.
	        sb.append("  WHERE  (sa.SCO_ID = ?) AND (sa.ASSET_TYPE = ?) ");

	        ps =
	            ctx.prepareStatement(sb.toString(), filter);
	        // Placeholders are numbered as they are bound, so the two principal slots shift the
	        // sco and asset-type slots from 1,2 to 3,4 when a principal is given.
	        int paramIndex = 1;
	        if (principalId != null) {
	            ps.setId(paramIndex++, principalId);
	            ps.setId(paramIndex++, principalId);
	        }
	
	        ps.setId(paramIndex++, sco);
	        ps.setLong(paramIndex++, ScoAsset.TYPE_OUTPUT);
    	}
        
        // Both branches meet here. A non-null lang selects the getRows overload that takes a
        // language.
        result = lang ==null? ps.getRows(): ps.getRows(lang);
        return result;
    }
    
    /*****************************************
     *      Methods to work with events      *
     *****************************************/
   

    public static boolean isEvent(Context ctx, Id sco) throws Exception {
        // Returns true only when the row's type column equals 16. A missing sco is reported as
        // false rather than as an error.
        Statement ps = ctx.prepareStatement("SELECT * FROM pps_scos WHERE sco_id = ? ");
        ps.setId(1, sco);

        try {
            long type = ps.getRow().getLong(Sco.TYPE);
            return (type == 16L);
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    public static Id getEventFromContent(Context ctx, Id scoId) throws Exception {
        // Finds one non-disabled event sco whose source_sco_id is the given content sco. The
        // method returns null when there is none.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 sco_id FROM pps_scos WHERE source_sco_id = ? " + "    AND type = ? AND DISABLED IS NULL");
        ps.setId(1, scoId);
        ps.setLong(2, Sco.TYPE_EVENT);

        try {
            Id eventSco = ps.getRow().getId(Sco.ID);
            return eventSco;
        } catch (StatusException.NoData e) {
            return null;
        }
    }

    public static Id getEventContent(Context ctx, Id scoId) throws Exception {
        // Unlike the other lookups, there is no catch here, so when no row matches, whatever
        // getRow raises reaches the caller.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 source_sco_id FROM pps_scos WHERE sco_id = ? " + "    AND type = 16 ");
        ps.setId(1, scoId);
        return ps.getRow().getId(Sco.SOURCE_ID);
    }

    public static boolean isEventContent(Context ctx, Id sco) throws Exception {
        // Reads the type of the first non-disabled sco returned whose source is the given sco and
        // compares it with 16. The method returns false when no sco has this source.
        Statement ps = ctx.prepareStatement("SELECT top 1 sco_id, type FROM pps_scos WHERE source_sco_id = ?  AND disabled IS NULL");
        ps.setId(1, sco);

        try {
            long type = ps.getRow().getLong(Sco.TYPE);
            return (type == 16L);
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    public static Rows getEventList(Context ctx, Id accountId, String[] eventIds, String[] tags, Id subTag, String tagRequirement, Id folderId, Date beginDate, Date endDate, boolean getUnpublished, boolean showPrivate, boolean includeRemoteCQEvents, List<String> includeParentFolderIds,
    		boolean filterCompleted, boolean roleCheck, Filter filter) throws Exception {

    	// An empty array is treated like null, so no id or tag condition is added for it.
    	boolean includeEventIds = eventIds != null && eventIds.length > 0;
        boolean includeTags = tags != null && tags.length > 0;
    	
 /**
     * Roles reduction queries
     */	
    	
        String principalIdsString = "" ;
        List<Long> permissionsIds = new ArrayList<Long>();
        
        // With roleCheck, the result is limited to scos on which the user or one of the associated
        // principals holds the host, mini-host or view permission. The highest matching
        // permission_id per sco is returned as an extra column.
        if (roleCheck) {
        	Rows group_id_rows = PrincipalDAL.getAllAssociatedPrincipalsForUser(ctx, ctx.getUser());
      	  
        	// If there is no group id associated, then the user would have no visibility to any events.
        	if (group_id_rows.rowCount() == 0)
        	{
        		return DBRows.getRows(new ArrayList<Row>());
        	}

        	// principalIdsString becomes a comma-separated list of the group-id column. It is
        	// placed directly into the IN clause of the t_permission join.
        	List<Row> group_id_list = group_id_rows.toList();
        	principalIdsString = DBUtilityQueries.columnToCsvString(group_id_list, "group-id");
        	  
       	  // Fetch the permission IDs for the host, mini-host and view roles from the AclEntry enum dictionary.
        	permissionsIds =
        			 new ArrayList<Long>(Arrays.asList(Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.HOST)),
        					 Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.MINI_HOST)),
        					 Long.valueOf(AclEntry.ENUM_PERM.getEnumValue(AclEntry.VIEW))));
        }
 /** 
    * End of reduction queries
  */
    	
        String eventIdsList = "";
        if (includeEventIds) {
        	// Event ids and tag ids go into the SQL as comma-separated text built by
        	// DBUtilityQueries, not as placeholders, so they add nothing to the binding order.
        	eventIdsList = DBUtilityQueries.arrayToCsvString(eventIds, EventDetail.EVENT_ID);
        }
        
        String tagList = "";
        if (includeTags) {
        	tagList = DBUtilityQueries.arrayToCsvString(tags, AclTag.TAG_ID);
        }
        
        String dateFilter = "";
        Date[] dateFilterBindValue = new Date[]{};
        Date now =  new Date();

        // Picks one date condition plus the dates it binds. Completed-only wins over every date.
        // With no dates, only events not yet ended are kept. Ranges judged to lie wholly in the
        // past get 1=2, which returns nothing. If no branch matches (for example, endDate equal to
        // the current instant), no date condition is added.
        if(filterCompleted){
        	dateFilter = " AND s.date_end < getutcdate() ";
            dateFilterBindValue = new Date[]{};
        }        
        else if (beginDate == null && endDate == null) {		
        	dateFilter = " AND s.date_end > getutcdate() ";
            dateFilterBindValue = new Date[]{};
        }
        else if (beginDate == null && endDate != null && endDate.after(now)) {
        	dateFilter = " AND s.date_begin < ? AND s.date_end > getutcdate() ";
            dateFilterBindValue = new Date[]{endDate};

        }
        else if (beginDate == null && endDate != null && endDate.before(now)) {  //date range fully past
        	dateFilter = " AND 1=2";
            dateFilterBindValue = new Date[]{};

        }
        else if (beginDate != null && endDate == null ) {  //end date is null.
        		// With only a begin date, this keeps events that end after it, whatever their
        		// start.
        		dateFilter = " AND s.date_end > ? ";
                dateFilterBindValue = new Date[]{ beginDate };
        }
        else if (beginDate != null && endDate != null && beginDate.after(now) && endDate.before(now)) {
        	// this case does not make sense.
        	dateFilter = " AND 1=2";
            dateFilterBindValue = new Date[]{};
        }
        else if (beginDate != null && endDate != null && beginDate.before(now) && endDate.after(now)) {
        	// The two range branches bind beginDate first, then endDate, matching the order of
        	// date_end > ? and date_begin < ? in the text. Events overlapping the range are kept.
        	dateFilter = " AND s.date_end > ? AND s.date_begin < ? ";
            dateFilterBindValue = new Date[]{beginDate, endDate};
        }
        else if (beginDate != null && endDate != null && beginDate.before(now) && endDate.before(now)) {
        	// date range fully past
        	dateFilter = " AND 1=2";
            dateFilterBindValue = new Date[]{};
        }
        else if (beginDate != null && endDate != null && beginDate.after(now) && endDate.after(now)) {
        	dateFilter = " AND s.date_end > ? AND s.date_begin < ? ";
            dateFilterBindValue = new Date[]{beginDate, endDate};
        }

		
		// Unless unpublished events are requested, a sco is kept only if a fixed principal holds a
		// fixed permission on it. That adds two placeholders bound after the event-status one.
		String getUnpublishedFilter =  getUnpublished ? "" :"AND s.sco_id IN (SELECT acl_id from pps_acl_entries WHERE principal_id = ? AND permission_id = ?)";


        String remoteCQEventFilter = "";
        if (!includeRemoteCQEvents){
        	remoteCQEventFilter = " AND ed.remote_cq_template = 0 ";
        }
        
        String eventIdsFilter = "";
        if (includeEventIds){
        	eventIdsFilter = " AND s.sco_id IN (" + eventIdsList + ")";
        }

        String folderIdFilter = "";
        if (folderId != null){
        	folderIdFilter = " AND s.folder_id = ?";
        }
        
        String tagsFilter = "";
        if (includeTags){
	        // The tag mode is compared with equals on tagRequirement, so a null mode throws
	        // NullPointerException when tags are given. A value other than all, any or none adds
	        // no tag condition.
	        if  ( tagRequirement.equals("all") ) {
	            //EXISTS tag with every tagId
	        	//select acl instances that has each tag in tags
	        	tagsFilter = " AND s.sco_id IN (SELECT acl_id from (SELECT * from PPS_ACL_TAGS WHERE tag_id IN ("+tagList+")) f " +
	        			" GROUP BY f.acl_id " +
	        			" having count(f.tag_id) = " + tags.length + ") ";
	        } 
	        else if  ( tagRequirement.equals("any") ) {
	            //EXISTS tags with any of the tagIds
	        	tagsFilter = " AND s.sco_id IN (SELECT acl_id from PPS_ACL_TAGS WHERE tag_id IN (" + tagList + " )"
	        			+" group by acl_id " 
	        			+ " ) ";
	        } 
	        else if ( tagRequirement.equals("none") ) {
	            //NOT EXISTS one of the tags
	        	tagsFilter = " AND s.sco_id NOT IN (SELECT DISTINCT acl_id from PPS_ACL_TAGS WHERE tag_id IN ("+tagList+" ) ) ";
	        }
        }
        
        String subTagFilter = "";
        if (subTag != null){
        	// subTag is a placeholder, bound after the unpublished pair and before the folder id.
        	subTagFilter = " AND s.sco_id IN (SELECT acl_id from PPS_ACL_TAGS WHERE tag_id = ? ) ";
        }
        
        String catalogListingFilter = "";
        if (!showPrivate){
        	catalogListingFilter = " AND ed.show_in_catalog = 1 " ;
        }
        
        // The three CASE expressions for the logo and banners each hold one placeholder, bound to
        // the account id. Each builds a path only when its file column is set. Template paths and
        // server URLs come from ConfigProperty and are written into the text as literals.
        String query = "SELECT ap.lang, s.sco_id, s.source_sco_id, s.name, s.folder_id, s.description, s.type, s.icon, s.display_seq, s.url_path," +
        		"s.date_begin, s.date_end, s.date_created, s.date_modified, (date_end - date_begin) AS duration, ed.event_category, ed.event_status, "
        		+ (roleCheck ? "t_permission.permission_id, " : "")
        		+ "sci.icon as source_sco_icon, sci.url_path as source_url_path, " + 
        		"CASE WHEN ed.event_listing IS NOT NULL THEN '/_a' || ? || s.url_path || 'event/' || ed.event_listing END AS  event_logo, " + 
        		"CASE WHEN ed.event_listing IS NOT NULL AND ed.event_listing_alt_text IS NOT NULL THEN ed.event_listing_alt_text END AS  event_logo_alt_text, " +
        		"CASE WHEN ed.event_banner_small  IS NOT NULL THEN '/_a' || ? || s.url_path || 'event/' || ed.event_banner_small END AS event_banner_small, " + 
        		"CASE WHEN ed.event_banner_small  IS NOT NULL AND ed.event_banner_small_alt_text IS NOT NULL THEN ed.event_banner_small_alt_text END AS event_banner_small_alt_text, " +
        		"CASE WHEN ed.event_banner_large  IS NOT NULL THEN '/_a' || ? || s.url_path || 'event/' || ed.event_banner_large END AS event_banner_large, " + 
        		"CASE WHEN ed.event_banner_large  IS NOT NULL AND ed.event_banner_large_alt_text IS NOT NULL THEN ed.event_banner_large_alt_text END AS event_banner_large_alt_text, " +
        		"tei.event_info, " + 
        		"CASE WHEN tp.path IS NOT NULL AND tp.disabled IS NULL THEN tp.path " + 
					"WHEN NOT ( tp.IS_RESPONSIVE_TEMPLATE = '0' ) THEN '" + ConfigProperty.aemSystemDefaultTemplateLocation + "' " + 
					"WHEN tp.path IS NOT NULL AND tp.disabled IS NOT NULL THEN '" + ConfigProperty.cqServerSystemDefaultEventsTemplateLocation + "' " + 
					"WHEN tp.path IS NULL THEN '" + ConfigProperty.cqServerMigratedEventsTemplateLocation + "' " + 
				"END AS event_template_path, " +
        		"tp.IS_RESPONSIVE_TEMPLATE AS responsive_template_used, " + 
        		"CASE WHEN tp.IS_RESPONSIVE_TEMPLATE = '0' THEN '" + ConfigProperty.cqAuthorServerURL + "' " +
        			"WHEN NOT ( tp.IS_RESPONSIVE_TEMPLATE = '0' ) THEN '" + ConfigProperty.aemAuthorServerURL + "' " +
        		"END AS author_server_url, " + 
        		"CASE WHEN tp.IS_RESPONSIVE_TEMPLATE = '0' THEN '" + ConfigProperty.cqPublishServerURL + "' " +
					"WHEN NOT ( tp.IS_RESPONSIVE_TEMPLATE = '0' ) THEN '" + ConfigProperty.aemPublishServerURL + "' " +
        		"END AS publish_server_url, " + 
        		"'" + ConfigProperty.aemZoneID + "' AS zone_id, " + 
				"time_zone.java_id " + 
        		"FROM pps_scos s " + 
				(includeParentFolderIds != null && !includeParentFolderIds.isEmpty() ? "JOIN pps_acl_rollup ar with (nolock) on ar.acl_id = s.sco_id and ar.PARENT_ACL_ID in ("+String.join(",", includeParentFolderIds)+") " : "") +
        		"JOIN pps_acl_preferences ap ON ap.acl_id=s.sco_id " +
        		"JOIN pps_event_details ed ON s.sco_id=ed.event_id " +
        		(roleCheck ? 
				"join " +
				"(select ae.acl_id, " +
					"max(ae.permission_id) as permission_id " + 
				"from pps_acl_entries ae " +
				"where 1 = 1 " + 
				" and ae.principal_id in ("+principalIdsString+") " +
				"and ae.permission_id in (" + permissionsIds.stream().map(s -> String.valueOf(s)).collect(Collectors.joining(",")) + ") " +
				"group by ae.acl_id " +
				" ) t_permission " +
					"on t_permission.acl_id = s.sco_id " + 
				" "
				: "") +
				"OUTER APPLY (SELECT value AS event_info FROM pps_acl_fields WHERE acl_id = s.sco_id AND field_id = ?) AS tei " +
				"OUTER APPLY (SELECT ss.icon,ss.url_path from pps_scos ss where s.source_sco_id IS NOT NULL and ss.sco_id=s.source_sco_id) AS sci " +
				"OUTER APPLY (SELECT java_id FROM pps_enum_time_zones tz WHERE ap.time_zone_id = tz.time_zone_id AND tz.lang_id = ap.lang AND ap.acl_id = s.sco_id) AS time_zone " +
				"OUTER APPLY (SELECT cqt.path, cqt.disabled , cqt.is_responsive_template " +
								   "               FROM pps_acl_fields af " +
								   "                LEFT JOIN pps_cq_templates cqt ON af.value=cast(cqt.template_id as varchar) " +
								   "WHERE acl_id = s.sco_id " +
								   "AND af.field_id=?) tp " +
				"WHERE s.account_id = ? " +
				"AND s.icon = ? " +
				"AND ed.event_status <> ? " +
				"AND s.disabled IS NULL " +
				getUnpublishedFilter +
				remoteCQEventFilter +
				eventIdsFilter +                                   
				tagsFilter +
				subTagFilter +
				catalogListingFilter +
				folderIdFilter +
				dateFilter;
        	
        
		// Wrapping the query as a derived table lets the Filter apply to the computed columns by
		// alias. The added where 1=1 has no effect by itself.
		Statement ps = ctx.prepareStatement("select * from ( " + query + ") t where 1=1", filter);


        // The binding order follows the placeholders in the text: three account ids for the image
        // paths, the event-info and template field ids from the OUTER APPLY blocks, then account,
        // icon and cancelled status from the WHERE clause, followed by the optional parts in the
        // order their fragments were appended.
        int paramIndex = 1;
		ps.setId(paramIndex++, accountId);
		ps.setId(paramIndex++, accountId);
		ps.setId(paramIndex++, accountId);
		ps.setLong(paramIndex++, FieldName.AF_EVENT_INFO);
        ps.setLong(paramIndex++, FieldName.AF_CQ_EVENT_TEMPLATE);
		ps.setId(paramIndex++, accountId);
		ps.setLong(paramIndex++, Sco.ICON_EVENT);
		ps.setLong(paramIndex++, EventDetail.EVENT_STATUS_CANCELLED);
		if(!getUnpublished){
			ps.setLong(paramIndex++, Principal.ID_PUBLIC);
			ps.setLong(paramIndex++, AclEntry.REGISTER);
        }
        if (subTag != null) {
            ps.setId(paramIndex++, subTag);
        }
        if (folderId != null){
        	ps.setId(paramIndex++, folderId);
        }
    	// Binds zero, one or two dates, depending on which date branch was chosen above.
    	for(Date date : dateFilterBindValue){
			ps.setDate(paramIndex++, date);
		}
        
        Rows rows = ps.getRows();

        return rows;
    }

    public static void resendBlockedNotifications(Context ctx, Id sco) throws Exception {
        // Sets notify actions for the sco back from status B to N. It is the reverse of
        // cancelEventNotifications.
        Statement ps = ctx.prepareStatement("UPDATE pps_actions set status='N'" + " WHERE target_acl_id = ? " + "    AND action_type_id = ? " + "    AND status='B' ");
        ps.setId(1, sco);
        ps.setLong(2, Action.TYPE_NOTIFY);
        ps.executeUpdates();
    }

    public static void cancelEventNotifications(Context ctx, Id sco) throws Exception {
        // Moves pending notify actions (status N or R) to B, except those with template 21, which
        // are left unchanged.
        Statement ps = ctx.prepareStatement("UPDATE pps_actions set status='B'" + " WHERE target_acl_id = ? " + "    AND action_type_id = ? " + "    AND status IN ('N', 'R') " + " AND TEMPLATE_ID NOT IN (21)");
        ps.setId(1, sco);
        ps.setLong(2, Action.TYPE_NOTIFY);
        ps.executeUpdates();
    }
    
    public static void updateEventVersion(Context ctx, Id scoId, Id assetId) throws Exception {
    	//move the interactions of the sco's output asset to the new asset
    	Statement ps = ctx.prepareStatement("UPDATE pps_asset_interactions SET asset_id = ? " + 
                "WHERE asset_id IN " +
                "    (SELECT asset_id " +
                 "     FROM pps_sco_assets a " +
                 "     WHERE a.sco_id = ? " +
                 "         AND a.asset_type = ?)");
        ps.setId(1, assetId);
        ps.setId(2, scoId);
        ps.setLong(3, ScoAsset.TYPE_OUTPUT);
        ps.executeUpdates();
    }
    
    public static Rows getNewGroupMembers(Context ctx, Id scoId, Id groupId) throws Exception {
        // Returns principals that hold view, mini-host or host on the sco but are not yet in the
        // group. Principals with ids of 0 or less are excluded.
        Statement ps = ctx.prepareStatement("SELECT principal_id " + "FROM pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES))" + " WHERE acl_id = ? " + "    AND permission_id IN (?,?,?) "
                + "    AND principal_id > 0 " + "    AND principal_id NOT IN " + "    (SELECT principal_id " + "     FROM pps_group_members " + "     WHERE group_id = ?) ");
        ps.setId(1, scoId);
        ps.setLong(2, AclEntry.VIEW);
        ps.setLong(3, AclEntry.MINI_HOST);
        ps.setLong(4, AclEntry.HOST);
        ps.setId(5, groupId);
        return ps.getRows();
    }

    public static Rows getFormerGroupMembers(Context ctx, Id scoId, Id groupId) throws Exception {
        // This is the reverse of getNewGroupMembers. It returns group members that no longer hold
        // view, mini-host or host on the sco.
        Statement ps = ctx.prepareStatement("SELECT principal_id " + "FROM pps_group_members " + "WHERE group_id = ? " + "    AND principal_id NOT IN "
                + "    (SELECT principal_id " + "     FROM pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)) " + "     WHERE acl_id = ? " + "         AND permission_id IN (?,?,?)) ");
        ps.setId(1, groupId);
        ps.setId(2, scoId);
        ps.setLong(3, AclEntry.VIEW);
        ps.setLong(4, AclEntry.MINI_HOST);
        ps.setLong(5, AclEntry.HOST);
        return ps.getRows();
    }
    
    public static Row getBasicAccountInfo(Context ctx, Id accountId, String prefix) throws Exception {
        // the prefix is embedded as a SQL string literal, so its quotes are doubled
        Statement ps = ctx.prepareStatement("SELECT account_id, name, '" + String.valueOf(prefix).replace("'", "''") +"' + domain_name as domain_name " + " FROM pps_accounts "+" WHERE account_id = ? ");
        ps.setId(1, accountId);
        return ps.getRow();
    }
    
    public static Rows getTagList(Context ctx, List<Long> eventIdList) throws Exception {
        // Without ids, the query lists every tag attached to any ACL.
        StringBuilder selectTagString = new StringBuilder(" SELECT T.TAG_ID, T.TAG_NAME, AT.ACL_ID AS SCO_ID FROM PPS_TAGS T, PPS_ACL_TAGS AT  WHERE	T.TAG_ID =AT.TAG_ID ");
        if (eventIdList != null && eventIdList.size() > 0) {
            selectTagString.append(" AND AT.ACL_ID IN  ( ");
            for (int i = 0; i < eventIdList.size(); i++) {
                // Adds one "?, " per id and then removes the trailing comma and space. For
                // example, three ids give "?, ?, ?, ", which is trimmed to "?, ?, ?" before the
                // closing parenthesis.
                selectTagString.append("?, ");
            }
            selectTagString.delete(selectTagString.length() - 2, selectTagString.length());
            selectTagString.append(" ) ");
        }
        
        Statement ps = ctx.prepareStatement(selectTagString.toString());
        // Placeholders are 1-based, so the index is incremented before each bind.
        int paramIndex = 0;
        if (eventIdList != null && eventIdList.size() > 0) {
            for (long eventId : eventIdList) {
                paramIndex++;
                ps.setLong(paramIndex, eventId);
            }
        }
        
        return ps.getRows();

    }
    
    public static Rows getUserFolder(Context ctx, Id accountId, List<Long> eventIdList, boolean sortByOwner, String sortOrder) throws Exception {
    	String[] allowedSortDirections = {"asc", "desc", ""};
    	
    	// sortOrder goes into the ORDER BY text, so only asc, desc or an empty string is accepted,
    	// in any case. Anything else throws RuntimeException, and a null sortOrder throws
    	// NullPointerException.
    	if (!ArrayUtils.contains(allowedSortDirections, sortOrder.toLowerCase())) {
    		throw new RuntimeException("Invalid sort order");
    	}
    	// r1 ties each ACL to the tree of type 10 for the account. r2 is the rollup row for the
    	// same ACL one depth level less than r1, and s is that row's parent. Its id is returned as
    	// owner_sco_id.
    	StringBuilder selectUserFolderString = new StringBuilder(
    			" SELECT r1.acl_id as acl_id, s.sco_id as owner_sco_id, s.name " +
    					" FROM PPS_SCOS s, PPS_ACL_ROLLUP r1, PPS_ACL_ROLLUP r2, PPS_TREES t " +
    					" WHERE t.type = 10 " +
    					"and t.account_id = ? " +
    					" and r1.parent_acl_id= t.tree_id " );
    	if (eventIdList != null && eventIdList.size() > 0) {
    		selectUserFolderString.append(" and r1.acl_id in ( ");
    		for (int i = 0; i < eventIdList.size(); i++) {
    			selectUserFolderString.append("?, ");
    		}
    		selectUserFolderString.delete(selectUserFolderString.length() - 2, selectUserFolderString.length());
    		selectUserFolderString.append(" ) ");
    	}
    	selectUserFolderString.append(" and r2.acl_id = r1.acl_id " +  
    									"and r2.depth = r1.depth-1 " + 
    									" and s.sco_id = r2.parent_acl_id " + 
    									(sortByOwner ? "order by owner_sco_id " + sortOrder : ""));
    	
        Statement ps = ctx.prepareStatement(selectUserFolderString.toString());
        int paramIndex = 0;
        // The account id comes first because its placeholder precedes the optional IN list.
        ps.setId(++paramIndex, accountId);
        if (eventIdList != null && eventIdList.size() > 0) {
            for (long eventId : eventIdList){
                ps.setLong(++paramIndex, eventId);
            }
        }
        
        return ps.getRows();

    }
    
    public static Rows getActionByTargetAcl(Context ctx, Id targetAclId, String templateType) throws Exception {
        // A null templateType returns every action for the target ACL. Otherwise a second
        // placeholder filters on TEMPLATE_ID.
        Statement ps = ctx.prepareStatement(" SELECT * FROM PPS_ACTIONS WHERE " +
        										" TARGET_ACL_ID = ? " +
        										(templateType == null ? "" : " AND TEMPLATE_ID = ?"));
        ps.setId(1, targetAclId);
        if(templateType != null) {
        	ps.setLong(2, templateType);  
        }
        return ps.getRows();
    }
    
    public static Rows getEventsAttendance(Context ctx, Id principalId, Id accountId) throws Exception {
        // Matches the principal's transcripts on each event's source sco that were created after
        // the event sco and have status P, F, C or I. DISTINCT collapses repeated transcript rows
        // into one row per event.
        Statement ps = ctx.prepareStatement("SELECT DISTINCT sco.*, t.principal_id " + 
                "FROM pps_scos sco, pps_transcripts t " + 
                "WHERE t.principal_id = ? AND t.sco_id = sco.source_sco_id AND t.date_created > sco.date_created AND t.status IN ('P', 'F', 'C', 'I') " + 
                "AND sco.disabled IS NULL AND sco.account_id=?");
        ps.setId(1, principalId);
        ps.setId(2, accountId);
        return ps.getRows();
    }
    
	public static Rows getEventAttendance(Context ctx, String scoId) throws Exception {
		Statement ps;
		if(ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("EventDAL.getDurationQuery")){
			ps= ctx.prepareStatement( "{call EventDAL_getDurationQuery(?)}");
			ps.setString(1, scoId);
		}
		else{
			// The inline query has no placeholders, because getDurationQuery writes the sco id
			// into the text.
			ps = ctx.prepareStatement(getDurationQuery(scoId), null);
		}
		
        return ps.getRows();
	}

	
	public static String getDurationQuery(String scoId, boolean principalOnly, boolean isEventAttendanceReport) {
		// The three buffers hold the outer columns, the inner columns and the GROUP BY list.
		// principalOnly chooses between login and name columns and the attendance columns
		// first_in, last_out and duration.
		StringBuffer columnsBuf = new StringBuffer(" x.PRINCIPAL_ID, ");
		StringBuffer innerColumnsBuf = new StringBuffer("       content_tr.principal_id, ");		
		StringBuffer groupByBuf = new StringBuffer(" x.PRINCIPAL_ID");
		
 		if (principalOnly) {
			columnsBuf.append("x.login, x.name AS principal_name ");
			innerColumnsBuf.append("       p.login, p.name ");
			groupByBuf.append(", x.login, x.name");
		} else {
			columnsBuf.append("MIN(x.DATE_CREATED) AS first_in, ");
			columnsBuf.append("MAX(COALESCE(x.date_closed, x.date_end)) AS last_out, ");
			columnsBuf.append("SUM(CAST(DATEDIFF(ss, x.date_created, COALESCE(x.date_closed, x.date_end)) AS bigint)) as duration ");
                       
			// A content transcript that began before the event starts is counted from the event
			// start. For example, created at 09:55 for an event beginning at 10:00 and closed at
			// 10:30, it adds 1800 seconds. An open transcript runs to the event end.
			innerColumnsBuf.append(" CASE WHEN content_tr.date_created < s.date_begin THEN s.date_begin ELSE content_tr.date_created END AS date_created, content_tr.date_closed, s.date_end ");
		}
                
		// Long.parseLong rejects any sco id that is not a whole number, throwing
		// NumberFormatException before the query is built. An event transcript counts only if its
		// time overlaps the event. The content and event transcripts are paired through
		// SESSION_ID.
		String query = "SELECT" + columnsBuf.toString() + "FROM   (     SELECT distinct " + innerColumnsBuf.toString() + "     FROM PPS_SCOS AS s        JOIN PPS_TRANSCRIPTS AS event_tr ON s.SCO_ID = event_tr.SCO_ID        JOIN PPS_PRINCIPALS AS p ON event_tr.PRINCIPAL_ID = p.PRINCIPAL_ID        JOIN PPS_TRANSCRIPTS AS content_tr ON s.SOURCE_SCO_ID = content_tr.SCO_ID      WHERE(s.SCO_ID = " + Long.parseLong(scoId) + ") " +
			"\t\tand (event_tr.[status] IN ('P', 'F', 'C', 'I'))" +
			"        and (content_tr.STATUS IN ('P', 'F', 'C', 'I'))" +
			"        and content_tr.PRINCIPAL_ID IS NOT NULL" +
			"        and event_tr.PRINCIPAL_ID IS NOT NULL" +
			"        and ((event_tr.date_closed IS NOT NULL AND event_tr.date_created <= s.date_end and event_tr.date_closed >= s.date_begin)" +
			"            OR (event_tr.date_closed IS NULL AND event_tr.date_created <= s.date_end)) " +
			(isEventAttendanceReport ? "       and event_tr.TICKET LIKE '%l-%' " : "       and event_tr.TICKET LIKE 'l-%' ") +
			"       and content_tr.SESSION_ID = event_tr.SESSION_ID   ) x GROUP BY" + groupByBuf.toString();
        
		
		return query;
	}
    
    public static String getDurationQuery(String scoId) {
        // Default form used by getEventAttendance: attendance columns, with the wider ticket
        // match.
        return getDurationQuery(scoId, false,true);
    }
    
    public static Rows getUsersFirstLastNames(Context ctx,String userIdSubQueryStr) throws Exception {

        // userIdSubQueryStr is placed verbatim inside the IN clause. Each OUTER APPLY takes at
        // most one value per field. A principal with neither a first nor a last name is left out.
        Statement ps = ctx.prepareStatement(
                "SELECT " +
                        "   p.principal_id, " +
                        "   af_first_name.value AS first_name, " +
                        "   af_last_name.value AS last_name " +
                    "FROM pps_principals p " +
                    "   OUTER APPLY (SELECT TOP 1 value FROM pps_acl_fields af WHERE p.principal_id=af.acl_id AND af.field_id=?) af_first_name " +
                    "   OUTER APPLY (SELECT TOP 1 value FROM pps_acl_fields af WHERE p.principal_id=af.acl_id AND af.field_id=?) af_last_name " +
                    "WHERE p.principal_id IN (" + userIdSubQueryStr + ") " +

                    "   AND (af_first_name.value IS NOT NULL OR af_last_name.value IS NOT NULL)");
        ps.setLong(1, FieldName.AF_FIRST_NAME);
        ps.setLong(2, FieldName.AF_LAST_NAME);

        return ps.getRows();
    }
    
    public static Rows getApprovedUsers(Context ctx, String scoId) throws Exception {
    	Statement ps = ctx.prepareStatement(getListOfUsersWithSocialQuery(scoId, true, false), null);
    	Rows rows =  ps.getRows();
    	// Widens the row limit of the result to dbMaxRows times dbMaxRowsUnlimitedRatio.
    	rows.setMaxRows(ConfigProperty.dbMaxRows * ConfigProperty.dbMaxRowsUnlimitedRatio);
    	return  rows;
    }
    
    public static Rows getRegisterdUsers(Context ctx, String scoId) throws Exception {
        // includeInvited is false here, so principals whose only entry is the invited permission
        // are not listed.
        Statement ps = ctx.prepareStatement(getListOfUsersWithSocialQuery(scoId, false, false), null);
    	return ps.getRows();
    }
    
    public static String getListOfUsersWithSocialQuery(String scoId, boolean includeInvited, boolean principalIdOnly) throws Exception {
  		// Left-joins the social tracking table on event and participant, so users with no tracking
  		// row still appear with a null idp_source.
  		StringBuilder query = new StringBuilder("SELECT f.PRINCIPAL_ID");
  		if (!principalIdOnly) {
  			query.append(", f.NAME, f.LOGIN, f.PERMISSION_ID, nt.idp_source");
  		}
  		query.append(" FROM (");
  		query.append(getListOfUsersQuery(scoId, includeInvited, false));
  		query.append(") AS f LEFT OUTER JOIN PPS_SOCIAL_TRACKING AS nt ON nt.EVENT_ID = f.ACL_ID and nt.PARTICIPANT_ID = f.principal_id");
        if (logger.isDebugEnabled()) {
        	logger.debug(query.toString());
        }
  		return query.toString();
	}
    
    public static String getListOfUsersQuery(String scoId, boolean includeInvited, boolean idsOnly) throws Exception {
 	   
 	   // Each permission and principal id passes through Row.parseLong before it is written into
 	   // the text, so none is bound as a placeholder.
 	   Vector<String> permissionList = getListOfPermissionsCheckForRegisteredUsers(includeInvited);
 	   StringBuilder query = new StringBuilder("SELECT p.PRINCIPAL_ID ");
 	   if (!idsOnly) {
 		   query.append(", p.NAME, p.LOGIN, ae.PERMISSION_ID, ae.ACL_ID ");
 	   }
 	  query.append("FROM PPS_PRINCIPALS AS p JOIN pps_users u ON p.principal_id = u.user_id JOIN pps_group_member_rollup r ON r.principal_id = p.principal_id JOIN pps_acl_entries ae ON ae.principal_id = r.group_id WHERE ae.ACL_ID = "+ Row.parseLong(scoId, "prepared-statement") +
 			   			" AND p.has_children = 0 " + 
 			   			" AND p.PRINCIPAL_ID not in ( "+ Row.parseLong(Principal.ID_PUBLIC, "prepared-statement")+" , "+Row.parseLong(Principal.ID_LOGGED_IN, "prepared-statement")+" ) "+
	 			   		" AND permission_id in ( ");
 	  // The list always has at least five entries, so the final iteration always appends the
 	  // closing parenthesis.
 	  for (int i= 0; i < permissionList.size();i++) {
 	    	
 		 query.append(Row.parseLong(permissionList.get(i), "prepared-statement"));
 		  	if (i != permissionList.size() - 1) {
 		  	 query.append(" , ");
 	    		} else {
 	    			query.append(" ) ");
 	    		}
 	     }
 	   return query.toString();
    }
    
    public static Row getSocialProfileForEventAndParticipant(Context ctx, Id scoId, Id userId) throws Exception {
 	    String sql = "SELECT q.id, q.event_id, q.participant_id, q.idp_source from PPS_SOCIAL_TRACKING q WHERE q.event_id = ? AND q.participant_id = ?";
 	    Statement ps = ctx.prepareStatement(sql);
 	    ps.setId(1, scoId);
 	    ps.setId(2, userId);
 	    return ps.getRow();
 	  }
    
    public static void createTrackingForSocial(Context ctx, SocialTracking profile) throws Exception {
    	// The INSERT ... SELECT with NOT EXISTS adds a row only if none exists for this event and
    	// participant. That is why event and participant are bound twice, as placeholders 2,3 and
    	// 5,6.
    	String sql = "insert into PPS_SOCIAL_TRACKING (id, event_id, participant_id, idp_source)  select ?, ?, ?, ? where not exists (select * from PPS_SOCIAL_TRACKING where event_id = ? and participant_id = ?)";
	    Statement ps = ctx.prepareStatement(sql);
	    // A new id is taken from the context for the row to be inserted.
	    ps.setId(1, ctx.getNextId());
	    ps.setId(2, profile.getId(SocialTracking.EVENT_ID));
	    ps.setId(3, profile.getId(SocialTracking.PARTICIPATNT_ID));
	    ps.setString(4, profile.getString(SocialTracking.IDP_SOURCE));
	    ps.setId(5, profile.getId(SocialTracking.EVENT_ID));
	    ps.setId(6, profile.getId(SocialTracking.PARTICIPATNT_ID));
	    ps.executeUpdates();
    }
    
    /**
     * Returns view, pending, denied, host and mini-host, plus invited when requested. A null
     * includeInvited throws NullPointerException on unboxing.
     */
    private static Vector<String> getListOfPermissionsCheckForRegisteredUsers (Boolean includeInvited) {
    	 Vector<String> permissionchecks = new Vector<String>();
 	    
         permissionchecks.add(AclEntry.VIEW);
         permissionchecks.add(AclEntry.PENDING);
         permissionchecks.add(AclEntry.DENIED);
         permissionchecks.add(AclEntry.HOST);
         permissionchecks.add(AclEntry.MINI_HOST);
         if (includeInvited ) {
             permissionchecks.add(AclEntry.INVITED);
         }
         
         return permissionchecks;
    }
    
    public static void updateAclTags(Context ctx, Sco duplicateEvent, Id scoId) throws Exception {
        // Copies every tag of the source sco onto the duplicate by inserting one row per tag, with
        // the duplicate's id as acl_id.
        Statement aclTagPs =
            ctx.prepareStatement("INSERT INTO pps_acl_tags " +
            		"(acl_id, tag_id) " +
            		" select ? " +
            		" , tag_id from pps_acl_tags where acl_id = ? ");
        aclTagPs.setId(1, duplicateEvent.getId(Sco.ID));
        aclTagPs.setId(2, scoId);
        aclTagPs.executeUpdates();
    }
    
    public static void copyEmailDetails(Context ctx, Action dupAction, Id actionId) throws Exception {
        // Copies the email alias rows of the source action to the duplicated action in the same
        // way.
        Statement emailDetailsPs =
            ctx.prepareStatement("INSERT INTO PPS_EMAIL_DETAILS " +
            		"(action_id, email_alias_id) " +
            		" select ? " +
            		" , email_alias_id from PPS_EMAIL_DETAILS where action_id = ? ");
        emailDetailsPs.setId(1, dupAction.getId(EmailDetail.ACTION_ID));
        emailDetailsPs.setId(2, actionId);
        emailDetailsPs.executeUpdates();
    }
    
    public static Rows getEventsByFolder(Context ctx, Id folderId, Boolean includeSubfolders) throws Exception {

    	Statement ps;
        // With includeSubfolders, folders that sit directly in the folder are returned alongside
        // events. The query does not descend into them. A null includeSubfolders throws
        // NullPointerException on unboxing.
        if(includeSubfolders) {
        	String sql = "SELECT s.sco_id, s.type, s.name, a.domain_name, s.url_path, s.date_begin, s.date_end " +
					"FROM PPS_SCOS AS s, PPS_Accounts as a " + 
					"WHERE s.folder_id = ? " +
					"AND ( s.type = ? OR s.type = ?)" +
					"AND s.account_id = ? " +
					"AND s.account_id = a.account_id " +
					"AND s.disabled IS NULL ";
        	
        	ps = ctx.prepareStatement(sql);
            ps.setId(1, folderId);
            ps.setLong(2, Sco.TYPE_EVENT);
            ps.setLong(3, Sco.TYPE_FOLDER);
            // The account comes from the context, not from a parameter, so results are limited to
            // the caller's account.
            ps.setId(4, ctx.getAccount());
        }
        else {
        	String sql = "SELECT s.sco_id, s.type, s.name, a.domain_name, s.url_path, s.date_begin, s.date_end " +
        			"FROM PPS_SCOS AS s, PPS_Accounts as a " + 
        			"WHERE s.folder_id = ? " +
        			"AND s.type = ? " +
    				"AND s.account_id = ? " +
        			"AND s.account_id = a.account_id " +
        			"AND s.disabled IS NULL ";
        	ps = ctx.prepareStatement(sql);
            ps.setId(1, folderId);
            ps.setLong(2, Sco.TYPE_EVENT);
            ps.setId(3, ctx.getAccount());
        }

        return ps.getRows();
    }
    
    public static Rows getEventsBySourceScoId(Context ctx, Id sourceScoId) throws Exception {

        // Returns the ids of the non-disabled events in the caller's account that were created
        // from the given source sco.
        String sql = "SELECT s.sco_id " +
    			"FROM pps_scos s " + 
    			"WHERE s.source_sco_id = ? " +
    			"AND s.[type] = ? " +
				"AND s.account_id = ? " +
    			"AND s.disabled IS NULL ";
    	Statement ps = ctx.prepareStatement(sql);
    	ps.setId(1, sourceScoId);
    	ps.setLong(2, Sco.TYPE_EVENT);
        ps.setId(3, ctx.getAccount());

        return ps.getRows();
    }
    
    public static Rows getEmailStatusCount(Context ctx, Id failedEmailActionId) throws Exception {
        Statement ps =
            ctx.prepareStatement(
                    "SELECT status AS action_status, COUNT(*) AS status_count " +
                            "FROM pps_action_principal_status WITH(NOLOCK) " +
                            "WHERE action_id= ? " +
                            "GROUP BY status");
        
        // Binds the action's database id as a long rather than the Id itself.
        ps.setLong(1, failedEmailActionId.getDatabaseId());

        return ps.getRows();
    }
    
    /**
     * Returns the scheduling dates and current calculated status of an event.
     */
    public static Row getEventCurrentStatus(Context ctx, Id scoId) throws Exception {

    	// The join with pps_event_details means an event without a details row is not found.
    	String sql = "SELECT s.date_begin, s.date_end, ed.event_status " +
    			"FROM pps_scos s, pps_event_details ed " + 
    			"WHERE s.sco_id = ? " +
    			"AND s.[type] = ? " +
				"AND s.account_id = ? " +
				"AND s.disabled IS NULL " +
				"AND s.sco_id = ed.event_id";
    	Statement ps = ctx.prepareStatement(sql);
    	ps.setId(1, scoId);
        ps.setLong(2, Sco.TYPE_EVENT);
        ps.setId(3, ctx.getAccount());
        
        return ps.getRow();
    }
    
    /**
     * Get all the available events
     * @param ctx context
     * @param accountId account id
     * @param filter filter
     * @return Rows of events
     * @throws Exception
     */
	public static Rows getEvents(Context ctx, Id accountId, Filter filter) throws Exception {
		// Selects non-disabled scos of type 16 in the account. The Filter passed to
		// prepareStatement narrows or sorts the result further.
		String sql = "SELECT s.sco_id, s.name, s.source_sco_id, s.date_begin, s.date_end " +
				"FROM pps_scos s " + 
				"WHERE s.account_id = ? " +
				"AND s.type = 16 " +
				"AND s.disabled IS NULL ";
		Statement ps = ctx.prepareStatement(sql, filter);
        int paramIndex = 1;
        ps.setId(paramIndex++, accountId);
        return ps.getRows();
	}

}
