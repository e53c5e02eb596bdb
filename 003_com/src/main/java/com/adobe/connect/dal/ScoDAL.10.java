package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class ScoDAL {
	
	/**
	 * Used for generating reports. Gets sco info
	 */
	public static Row getReportScoViews(Context ctx, ActionRequest req, Sco sco) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT * from ( " +
				"    SELECT " +
				"         scos.sco_id, " +
				"         scos.name AS name, " +
				"         scos.type AS type, " +
				"         CASE type WHEN -1 THEN 1 ELSE 0 END AS is_folder, " +
				"           (SELECT count(*) " +
				"          FROM pps_transcripts " +
				"          WHERE sco_id = scos.sco_id AND status IN ('P', 'F', 'C', 'I')) AS views, " +
				"        (SELECT max(date_created) " +
				"          FROM pps_transcripts " +
				"          WHERE sco_id = scos.sco_id) AS last_viewed_date " +
				"    FROM " +
				"         pps_scos scos " +
				"    WHERE " +
				"         scos.sco_id = ? " +
				"         AND scos.disabled IS NULL ) t where 1 = 1 ", new Filter(req));
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRow();
	}
	/**
	 * Used for generating reports. Gets views only
	 */
	public static Rows getReportScoViewsOnly(Context ctx, ActionRequest req, Sco sco) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT * FROM ( " +
				"  SELECT principal_id, date_created, count(*) AS views " +
				"    FROM pps_transcripts " +
				"    WHERE sco_id = ? " +
				"    AND status IN ('P', 'F', 'C', 'I') " +
				"   GROUP BY date_created, principal_id " +
				") t WHERE 1 = 1 ", new Filter(req));
		ps.setId(1, sco.getId(Sco.ID));
		return ps.getRows();
	}
	/**
	 * Used for migrating the sco profile
	 * Gets list of scos affected
	 */
	public static Rows getScoProfileRowsForMigration(Context ctx, String className) throws Exception {
		Statement ps = ctx.prepareStatement(" SELECT S.SCO_ID FROM PPS_ACL_FIELDS F, PPS_SCOS S " +
				" WHERE F.ACL_ID = S.SCO_ID AND F.FIELD_ID = 75 AND S.DISABLED IS NULL " + 
				"   AND F.VALUE LIKE ?");
		// The class name is wrapped in wildcards, so it matches anywhere inside the field value.
		ps.setString(1, "%" + className + "%");
		return ps.getRows();
	}
	
	public static StringBuilder getUsersInEvent(Row scoInfo, boolean idsOnly) throws Exception {		
		StringBuilder leadQuery = new StringBuilder();
		leadQuery.append("SELECT PRINCIPAL_ID FROM ( " + EventDAL.getListOfUsersQuery(scoInfo.getString(Sco.ID), true, idsOnly) + ") as PRINCIPAL_INFO ");
		return leadQuery;
	}
	
	public static StringBuilder getQuestionStartQuery() throws Exception {	
		StringBuilder leadQuery = new StringBuilder();
		leadQuery.append("SELECT PRINCIPAL_ID FROM ( SELECT  ALL_RESPONSES.PRINCIPAL_ID, CASE WHEN ( ");
		return leadQuery;
	}
	
	public static StringBuilder getQuestionEndPartQuery(Row scoInfo, List<Long> interactionIds) throws Exception {	
		
		StringBuilder leadQuery = new StringBuilder();
		
		// This fragment closes the CASE opened by getQuestionStartQuery; callers must put the
		// condition text between the two parts.
		leadQuery.append(") THEN 1 ELSE 0 END as IS_LEAD FROM ( " +
			"SELECT t.PRINCIPAL_ID, ai.INTERACTION_ID, ai.INTERACTION_TYPE, td.RESPONSE , ROW_NUMBER() OVER(PARTITION BY "  +
			" t.PRINCIPAL_ID, td.INTERACTION_ID order by td.DATE_CREATED desc) as responseVersion "  +
			"FROM  PPS_TRANSCRIPTS AS t , PPS_SCOS as s, PPS_TRANSCRIPT_DETAILS as td , PPS_ASSET_INTERACTIONS ai, "  + 
			"PPS_SCO_ASSETS as sa  " +
			"WHERE s.SCO_ID = " + scoInfo.getString(Sco.ID) + " " + 
			"AND t.SCO_ID  in (s.SOURCE_SCO_ID, s.SCO_ID) " +
			"AND t.TRANSCRIPT_ID = td.TRANSCRIPT_ID  " + 
			"AND sa.sco_id in (s.SOURCE_SCO_ID, s.SCO_ID) " + 
			"AND ai.asset_id = sa.asset_id " +
			"AND ( ai.source_INTERACTION_ID = td.INTERACTION_ID " + 
			"OR ( td.INTERACTION_ID = ai.INTERACTION_ID AND ai.source_INTERACTION_ID IS NULL)) ");	
		
		// With an empty list no interaction filter is added, so every interaction of the sco and
		// its source counts.
		if(!interactionIds.isEmpty()) {
			leadQuery.append("AND ai.INTERACTION_ID IN (");
			int interactionIdIndex = 0;
			// The index places a comma between ids but not after the last, e.g. ids 4, 7 give "IN
			// (4, 7)".
			for(Long interactionId : interactionIds) {
				leadQuery.append(interactionId);
				interactionIdIndex++;
				
				if(interactionIdIndex < interactionIds.size())
					leadQuery.append(", ");
			}
			leadQuery.append(")");
		}
		
		leadQuery.append(") as ALL_RESPONSES " + 
			" WHERE (ALL_RESPONSES.responseVersion =1  or ALL_RESPONSES.responseVersion  is null) " + 
			"GROUP BY ALL_RESPONSES.PRINCIPAL_ID ) questions_lead_table where questions_lead_table.is_lead =1 ");
		
		return leadQuery;
	}

	public static Row getLeadsCount(Context ctx, String leadQuery) throws Exception {
		StringBuilder leadCountQuery = new StringBuilder();
		leadCountQuery.append("select count(*) as leadcount from ( " + leadQuery + " ) as qualifiedLeadsList");
		// The lead query text is run with no filter and no bound parameters, so it must be
		// complete SQL.
		Statement ps = ctx.prepareStatement(leadCountQuery.toString(), null);
		return ps.getRow();
	}

	public static Rows getLeadsCampaign(Context ctx, Row scoInfo,
			String leadQuery) throws Exception {
		StringBuilder leadCampaignQuery = new StringBuilder();
		// The left join keeps leads with no campaign response; they are grouped under a null
		// campaign_id.
		leadCampaignQuery.append("select campaign_id, count(*) as leadcount from ( " + leadQuery + " ) as leadReport " + 
								 "left join ( " + getCampaignQuery(scoInfo) + " )  as campaignReport " + 
								 "on leadReport.principal_id = campaignReport.principal_id group by campaign_id");
		Statement ps = ctx.prepareStatement(leadCampaignQuery.toString(), null);
		return ps.getRows();
	}

	public static Rows findLeads(Context ctx, String leadQuery) throws Exception {	
		Statement ps = ctx.prepareStatement(leadQuery, null);
		return ps.getRows();
	}

	public static StringBuilder getCampaignQuery(Row scoInfo) throws Exception {
		StringBuilder query = new StringBuilder();
		query.append("select principal_id, response as campaign_id from ( " 
				+ "SELECT td.response, t.principal_id, ROW_NUMBER() OVER(PARTITION BY  "
				+ "t.PRINCIPAL_ID  order by td.DATE_CREATED desc) as responseVersion " 
				+ "FROM pps_scos sco, pps_sco_assets sa, pps_asset_interactions ai,"  
				+ "pps_transcript_details td, pps_transcripts t " 
				+ "WHERE sco.sco_id = sa.sco_id " 
				+ "AND sco.version = sa.version " 
				+ "AND sa.asset_id = ai.asset_id " 
				+ "AND sa.asset_type = 0 " 
				+ "AND ai.interaction_type=14 " 
				+ "AND ai.interaction_id =  td.interaction_id " 
				+ "AND td.transcript_id = t.transcript_id " 
				+ "AND t.SCO_ID = sco.SCO_ID " 
				+ "AND sco.sco_id = " +  scoInfo.getString(Sco.ID) + " ) as ALL_RESPONSES  "
				+ "WHERE (ALL_RESPONSES.responseVersion =1  or ALL_RESPONSES.responseVersion  is null)");
		return query;
	}
	
	public static StringBuilder getDurationQuery(Row scoInfo, int minDuration) throws Exception {	
		StringBuilder leadQuery = new StringBuilder();
		leadQuery.append("SELECT PRINCIPAL_ID FROM ( " + EventDAL.getDurationQuery(scoInfo.getString(Sco.ID)) + ") as PRINCIPAL_DURATION " +
		"WHERE PRINCIPAL_DURATION.duration > " + minDuration*60 + " ");
		return leadQuery;
	}
	
	/**
	 * gets sessions of the given seminar, with their expected load and participant counts
	 */
	public static Rows getSeminarSessions(Context ctx, Id seminarId, Filter filter) throws Exception {
		
		// find seminar event_load field id
		String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
		Statement ps1 = ctx.prepareStatement(fieldsql);
		ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		long field_id = 0;
		// If the field-name lookup finds no row or fails, the fixed id 311 is used so the query
		// still runs instead of failing.
		try {
			Row row = ps1.getRow();
			field_id = row.getLong("field-id");
		}
		catch(Exception e) {
			// hopefully we never reach in this section
			// hardcoded value is used to execute the query to find the number rather than failing
			field_id = 311;
		}
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT s.*");
		sql.append(", (select DATEDIFF(minute, s.date_begin, s.date_end)) AS duration ");
		sql.append(", t_source_name.seminar_name ");
		sql.append(", t_expected_load.expectedload ");
		sql.append(", t_participants_guests.participants as guests ");
		sql.append(", t_participants_users.participants AS users ");
		// If either participant count is null the sum is null, so participants can be null even
		// when one of the two counts has a value.
		sql.append(", t_participants_guests.participants + t_participants_users.participants AS participants ");

		sql.append("FROM pps_Scos s WITH (NOLOCK) ");

		sql.append("OUTER APPLY (");
		sql.append("   SELECT TOP 1 value AS expectedload FROM pps_acl_fields af WITH (NOLOCK) WHERE s.sco_id = af.acl_id AND field_id = ?");
		sql.append(") t_expected_load ");
		sql.append("OUTER APPLY (");
		sql.append("   SELECT TOP 1 name AS seminar_name FROM pps_scos s_src WITH (NOLOCK) WHERE s.source_sco_id = s_src.sco_id");
		sql.append(") t_source_name ");
		sql.append("OUTER APPLY (");
			sql.append("   SELECT COUNT(DISTINCT us.user_id) AS participants FROM pps_transcripts t WITH (NOLOCK) ");
			sql.append("      JOIN pps_user_sessions us ON t.session_id = us.session_id AND us.user_id IS NOT NULL ");
			sql.append("      WHERE t.sco_id = s.source_sco_id ");
			sql.append("         AND t.status IN ('C', 'P', 'F', 'I') ");
			sql.append("\t\t AND t.date_created <= s.date_end ");
			// A transcript with no close date falls back to the session's disabled date; users use
			// a strict greater-than here while guests below use greater-or-equal.
			sql.append("\t\t AND ISNULL(t.date_closed, us.disabled) > s.date_begin ");
		sql.append(") t_participants_users ");
		sql.append("OUTER APPLY (");
			sql.append("   SELECT COUNT(DISTINCT us.session_id) AS participants FROM pps_transcripts t WITH (NOLOCK) ");
			sql.append("      JOIN pps_user_sessions us ON t.session_id = us.session_id AND us.user_id IS NULL ");
			sql.append("      WHERE t.sco_id = s.source_sco_id ");
			sql.append("         AND t.status IN ('C', 'P', 'F', 'I') ");
			sql.append("\t\t AND t.date_created <= s.date_end ");
			sql.append("\t\t AND ISNULL(t.date_closed, us.disabled) >= s.date_begin ");
		sql.append(") t_participants_guests ");

		sql.append("WHERE s.source_sco_id = ? AND s.[disabled] IS NULL ");
		
		Statement ps = ctx.prepareStatement(sql.toString(), filter);
		// Index 1 is the field_id placeholder inside the first OUTER APPLY; index 2 is the
		// source_sco_id in the outer WHERE, matching their order in the text.
		ps.setLong(1, field_id);
		ps.setId(2, seminarId);
		Rows rows = ps.getRows();
		return rows;
	}
	
	/**
	 * counts the sessions of each seminar in the given seminar license; one row per seminar
	 * with "scoid" and "count".
	 */
	public static LinkedList<Row> getSeminarSessionCounts(Context ctx, Id seminarLicenseId) throws Exception {
		LinkedList<Row> dest = new LinkedList<Row>();
		String sql = "SELECT A.SCO_ID AS SEMINARID, P.SCO_ID AS SESSIONID, P.NAME, P.TYPE FROM PPS_SCOS A WITH (NOLOCK) "
			+ "  LEFT OUTER JOIN PPS_SCOS P WITH (NOLOCK) ON "
			+" A.SCO_ID=P.FOLDER_ID "
			+" WHERE A.FOLDER_ID=? AND  "
			+" (P.TYPE= ? OR P.TYPE IS NULL) "
			+" AND P.DISABLED IS NULL ";
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setId(1, seminarLicenseId);
		ps.setLong(2, Sco.TYPE_SEMINAR_SESSION);
		Rows rows = ps.getRows();
		Iterator<Row> iter = rows.iterator();
		Map<String,Long> sessionCounts = new HashMap<String, Long>();
		while(iter.hasNext()){
			Row row = iter.next();
			String sessionId = row.getString("sessionid");
			long seminarId = row.getLong("seminarid");
			// Counts are keyed by the seminar id as text. The left join yields one row with a null
			// session id for a seminar with no sessions, which starts its count at 0; every real
			// session adds 1, e.g. three sessions give count 3.
			Long count = sessionCounts.get(""+seminarId);
			if(count == null){
				if(sessionId == null){
					count = new Long(0);
				}else{
					count = new Long(1);
				}
			}else{
				count = count.longValue()+1;
			}
			sessionCounts.put(""+seminarId,count);
		}
		Iterator<String> countIter = sessionCounts.keySet().iterator();
		while(countIter.hasNext()){
			String key = countIter.next();
			Long value = sessionCounts.get(key);
			// Each map entry was put with a non-null count, so every seminar seen yields one row.
			if(value!=null){
				Row row = Row.emptyRow();
				row.set("scoid", ""+key);
				row.set("count", ""+value);
				dest.add(row);
			}
		}
		
		return dest;
	}
	
	/**
	 * finds all seminar sessions that are part of given seminar license and are within a given timeframe.
	 * if there are no sessions then empty rows object is returned. in other words, dont read for null.
	 */
	public static Rows findAllSeminarSessionsInLicenseWithinTimeframe(Context ctx, Id seminarLicId, Date startdate, Date enddate, boolean excludeCanceledEvents) throws Exception {
		
		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT DISTINCT SOURCE_SCO_ID FROM PPS_SCOS with (nolock) ");
		sql.append(" WHERE ACCOUNT_ID = ? ");
		sql.append(" AND DISABLED IS NULL ");
		sql.append(" AND SOURCE_SCO_ID IS NOT NULL ");
		sql.append(" AND TYPE IN (?, ?) ");
		// Same overlap rule as the session query: begins before enddate and ends after startdate,
		// which is why enddate is bound first.
		sql.append(" AND DATE_BEGIN < ? AND DATE_END > ? ");
		
		Statement ps = ctx.prepareStatement(sql.toString());
		int index = 1;
		ps.setId(index++, ctx.getAccount());
		ps.setLong(index++, Sco.TYPE_SEMINAR_SESSION);
		ps.setLong(index++, Sco.TYPE_EVENT);
		ps.setDate(index++, enddate);
		ps.setDate(index++, startdate);
		Rows sourceScos = ps.getRows();
		// Returning early keeps an empty id list away from getExpandedContents and guarantees
		// callers a non-null, empty Rows.
		if(sourceScos.rowCount() == 0) {
			return Rows.getRows(Collections.EMPTY_LIST);
		}
		List<Long> scoIdsList = new ArrayList<Long>();
		Iterator<Row> iter = sourceScos.iterator();
		while (iter.hasNext()) {
			scoIdsList.add(iter.next().getLong(Sco.SOURCE_ID));
		}
		
		//Extracting the source room IDs from above extracted source sco IDs
		ActionRequest aReq = new ActionRequest(new HashMap(), ctx);
		aReq.set("filter-type", Sco.TYPE_MEETING);
		Filter filter = new Filter(aReq);
		Rows rows = getExpandedContents(ctx, seminarLicId, filter, scoIdsList, false);
		if(rows.rowCount() == 0) {
			return Rows.getRows(Collections.EMPTY_LIST);
		}
		
		List<Id> seminarRoomIds = new ArrayList<Id>();
		Iterator<Row> iterator = rows.iterator();
		while(iterator.hasNext()) {
			seminarRoomIds.add(iterator.next().getId(Sco.ID));
		}
		
		// Only the source room ids are passed; the license list is empty on purpose, which the
		// callee accepts because one list is enough.
		return findSessionsAndEventsForLicenseAndSourceScoWithinTimeframe(ctx, Collections.<Id>emptyList(), seminarRoomIds, startdate, enddate, excludeCanceledEvents);
	}
	
	/**
	 * Gets the sessions and events within the timeframe. At least one of licenseIds and
	 * sourceScoIds must be non-empty.
	 */
	private static Rows findSessionsAndEventsForLicenseAndSourceScoWithinTimeframe(Context ctx,
			List<Id> licenseIds, List<Id> sourceScoIds, 
			Date beginDate, Date endDate, boolean excludeCanceledEvents) throws Exception {
		
		boolean licenseIdsCondition = !CollectionUtils.isEmpty(licenseIds);
		boolean sourceScoIdsCondition = !CollectionUtils.isEmpty(sourceScoIds);
		
		// An empty IN list would be invalid SQL, so at least one id list must be non-empty.
		if (!licenseIdsCondition && !sourceScoIdsCondition) {
			throw new IllegalStateException("At least one of licenseId and sourceScoId should be provided.");
		}
	

		StringBuilder sql = new StringBuilder();
		
		sql.append("SELECT ");
		sql.append(" sco.SCO_ID, sco.ACCOUNT_ID, sco.FOLDER_ID,");
		sql.append(" sco.NAME, sco.URL_PATH, sco.SOURCE_SCO_ID,");
		sql.append(" sco.DATE_BEGIN, sco.DATE_END, sco.TYPE ");
		sql.append(" FROM PPS_SCOS sco WITH (NOLOCK)");
		if (excludeCanceledEvents) {
			sql.append(" LEFT JOIN PPS_EVENT_DETAILS ed WITH (NOLOCK) ON sco.SCO_ID = ed.EVENT_ID ");
		}
		
		sql.append(" WHERE");

		// The group is always emitted, so with only licenseIds it stays empty and only
		// sourceScoIds ever adds a condition; any clause added here must keep placeholders in the
		// same order as the binds below.
		sql.append("(");
		if (sourceScoIdsCondition) {
			sql.append(" sco.SOURCE_SCO_ID IN (").append(StringUtils.repeat("?", ",", sourceScoIds.size())).append(")");
		}

		if (sourceScoIdsCondition && licenseIdsCondition) {
			sql.append(" OR  ");
		}

		sql.append(")");
		
		sql.append(" AND (sco.DATE_BEGIN < ? and sco.DATE_END > ? ) ");
		sql.append(" AND (sco.TYPE IN (?,?)) ");
		sql.append(" AND DISABLED is NULL ");
		
		if (excludeCanceledEvents) {
			// The left join leaves EVENT_ID null for scos without event details, so those stay in
			// the result alongside events that are not cancelled.
			sql.append(" AND (ed.EVENT_ID IS NULL OR ed.EVENT_STATUS = ?) ");
		}
		
		Statement ps = ctx.prepareStatement(sql.toString());
		
		int index = 1;
		
		// Binds must follow placeholder order: source ids, then license ids, then end date, begin
		// date, the two types, and the status only when excludeCanceledEvents added its
		// placeholder.
		if (sourceScoIdsCondition) {
			 for (Id id: sourceScoIds) {
				 ps.setId(index++, id);
			 }
		}
		
		if (licenseIdsCondition) {
			for (Id id: licenseIds) {
				 ps.setId(index++, id); 
			}
		}
		
		// Overlap test: a sco counts when it begins before the window ends and ends after it
		// begins, so the end date fills the first date placeholder.
		ps.setDate(index++, endDate);
		ps.setDate(index++, beginDate);
		ps.setLong(index++, Sco.TYPE_EVENT);
		ps.setLong(index++, Sco.TYPE_SEMINAR_SESSION);

		if (excludeCanceledEvents) {
			ps.setLong(index++, EventDetail.EVENT_STATUS_NOT_CANCELLED);
		}
		
		return ps.getRows();
	}

	/**
	 * Gets the summed expected load of the seminar sessions and events within the timeframe
	 * whose expected load is greater than loadvalue.
	 */
	public static long getTotalSeminarSessionsLoad(Context ctx, Date startdate, Date enddate, int loadvalue) throws Exception{
		long result = 0;
		
		// find seminar event_load field id
		String fieldsql = "select field_id from pps_field_names where xml_name=?";
		Statement ps1 = ctx.prepareStatement(fieldsql);
		ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		long field_id = 0;
		try {
			Row row = ps1.getRow();
			field_id = row.getLong("field-id");
		}
		catch(Exception e) {
			// hopefully we'll never reach in this section
			// hardcoded value is used to execute the query to find the number rather than failing
			field_id = 311;
		}
		
		// The four OR branches bind dates in pairs: contained in the window, spanning its start,
		// spanning its end, and spanning the whole window.
		String sql = "select sum( cast(paf.value as int)) as totalseminarload from pps_acl_fields paf WITH (NOLOCK) where paf.acl_id in "
			+" ( select sco_id from pps_scos p WITH (NOLOCK) where (p.type=? or p.type= ?) and (p.disabled is null) "
			+"\tand ( ( p.date_begin >= ? and p.date_end <=  ? ) "
			+"\t\t\t or (p.date_begin <= ? and p.date_end >= ?  ) "
			+"\t\t\t or (p.date_begin <= ? and p.date_end >= ?  ) "
			+"\t\t\t or (p.date_begin <= ? and p.date_end >= ?  )  ) and paf.field_id=? and (paf.value is not null) and (cast(paf.value as int)>?)) ";
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, Sco.TYPE_EVENT);
		ps.setLong(2, Sco.TYPE_SEMINAR_SESSION);
		ps.setDate(3, startdate);
		ps.setDate(4, enddate);
		ps.setDate(5, startdate);
		ps.setDate(6, startdate);
		ps.setDate(7, enddate);
		ps.setDate(8, enddate);
		ps.setDate(9, startdate);
		ps.setDate(10, enddate);
		ps.setLong(11, field_id);
		ps.setLong(12, loadvalue);

		// Any failure reading the sum, such as a null sum when nothing matches, leaves the result
		// at 0 instead of throwing.
		try {
			Row row = ps.getRow();
			long tmp = row.getLong("totalseminarload");
			result += tmp;
		}
		catch(Exception e) {
			e.getMessage();
		}
		return result;
	}
	
	/**
	 * Gets the summed quota limit of the seminar licenses that have sessions or events
	 * within the timeframe.
	 */
	public static long getSeminarSessionsLoad(Context ctx, Date startdate, Date enddate) throws Exception{
		long result = 0;
		String sql = "select sum(limit) as totalquotaload from pps_acl_quotas WITH (NOLOCK)  where acl_id in"
			+" (  select folder_id from pps_scos WITH (NOLOCK)  where sco_id in"
			+" (  select source_sco_id from pps_scos WITH (NOLOCK)  where (" 
			+"(type= ? or type = ?) and ( "
			+" ( date_begin >= ? and date_end <= ?) "
			+" or (date_begin <= ? and date_end >= ? ) "
			+" or (date_begin <= ? and date_end >= ? ) "
			+" or (date_begin <= ? and date_end >= ? ) ) "
			+" and disabled is null ) "
			+" ) and disabled is null ) "
			+" and quota_id = 19 and limit > ? ";
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, Sco.TYPE_EVENT);
		ps.setLong(2, Sco.TYPE_SEMINAR_SESSION);
		ps.setDate(3, startdate);
		ps.setDate(4, enddate);
		ps.setDate(5, startdate);
		ps.setDate(6, startdate);
		ps.setDate(7, enddate);
		ps.setDate(8, enddate);
		ps.setDate(9, startdate);
		ps.setDate(10, enddate);
		// Only licenses whose quota limit is above the configured threshold are summed.
		ps.setLong(11, ConfigProperty.quotaValueSemLicenseViolationThreshold);

		// A null sum or read failure leaves the result at 0.
		try {
			Row row = ps.getRow();
			long tmp = row.getLong("totalquotaload");
			result += tmp;
		}
		catch(Exception e) {
			e.getMessage();
		}
		return result;
	}
	
}
