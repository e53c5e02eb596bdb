package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.EmailAliasGroup;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Data access methods for seminars, account seminar XML, email aliases, transcripts and poll questions.
public class ScoDAL {
    /**
     * Returns seminars in the given window together with their expected-load field value and
     * concurrent-user quota. A positive accountid limits the search to that account's seminar
     * tree; zero or a negative value searches every account's tree.
     */
    public static Rows getAllSeminarsInTimeframe(Context ctx, final long accountid, final Date startdate, final Date enddate) throws Exception {

        Rows result = null;
        String fields = " a.sco_id as semid, a.account_id as accountid, a.folder_id as licenseid, a.name, a.url_path, a.date_begin, a.date_end, b.value as expectedload, c.limit as quota ";
        // Four overlap cases, bound in this order: the seminar lies inside the window, it
        // straddles the window start, it straddles the window end, or it covers the whole window.
        // Each pair of placeholders takes a (first, second) date, so the setDate calls below must
        // follow this exact order.
        String datecombinations = " ( a.date_begin >= ? and a.date_end <= ?)  or (a.date_begin <= ? and a.date_end >= ? )  or (a.date_begin <= ? and a.date_end >= ? )  or (a.date_begin <= ? and a.date_end >= ? ) ";
        int paramCount = 1;
        // The expected-load field id is looked up by its XML name rather than hard-coded, and is
        // then concatenated into the main query. A missing row surfaces as an exception here,
        // because the catch rethrows it.
        String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
        Statement ps1 = ctx.prepareStatement(fieldsql);
        ps1.setString(paramCount, FieldName.AF_SEMINAR_EXPECTED_LOAD);
        long field_id = 0;
        try {
            Row row = ps1.getRow();
            field_id = row.getLong("field-id");
        }
        catch (Exception e) {
            throw e;
        }
        String sql;
        Statement ps;
        if (accountid > 0) {
            sql = "select " + fields + " from pps_scos a WITH (NOLOCK), pps_acl_fields b WITH (NOLOCK), pps_acl_quotas c WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where t.name='"
                    + "{tree-type-seminars}" + "' " + "and s.sco_id = t.tree_id and account_id=? )  "
                    + ")  "
                    + "and ( "
                    + datecombinations
                    + " )  and disabled is NULL "
                    + " and (b.acl_id=a.sco_id and b.field_id = " + field_id + ")"
                    + " and (c.acl_id = a.folder_id and c.quota_id= " + AclQuota.TYPE_CONCURRENT_USER_PER_MEETING + ")";
            ps = ctx.prepareStatement(sql);
            paramCount = 1;

            // Only this branch binds the account id, so its dates start at index 2. The branch
            // below starts them at index 1.
            ps.setLong(paramCount++, accountid);
            // Window containment: date_begin >= startdate and date_end <= enddate.
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            // Straddles the start: date_begin <= startdate and date_end >= startdate.
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, startdate);
            // Straddles the end: date_begin <= enddate and date_end >= enddate.
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, enddate);
            // Covers the window: date_begin <= startdate and date_end >= enddate.
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            result = ps.getRows();
        }
        else {

            sql = "select " + fields + " from pps_scos a WITH (NOLOCK), pps_acl_fields b WITH (NOLOCK), pps_acl_quotas c WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos WITH (NOLOCK) where folder_id "
                    + "in  (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where t.name='"
                    + "{tree-type-seminars}" + "' " + "and s.sco_id = t.tree_id )  "
                    + ")  "
                    + "and ( "
                    + datecombinations
                    + " )  and disabled is NULL "
                    + " and (b.acl_id=a.sco_id and b.field_id = " + field_id + ")"
                    + " and (c.acl_id = a.folder_id and c.quota_id=19)";
            ps = ctx.prepareStatement(sql);
            paramCount = 1;
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, enddate);
            ps.setDate(paramCount++, startdate);
            ps.setDate(paramCount++, enddate);
            result = ps.getRows();
        }
        return result;
    }

    /**
     * @param accountMap     account map from ac-id to account xml
     * @param accountLicMap  account to license map to store it from one account to all license ids in it.
     * @param licMap         license map from license id to license xml
     * @param seminarsMap    license to all seminars xml map.
     * @return the combined xml of all accounts, licenses and seminars.
     */
    private static String prepareAllSeminarXML(Map<String, String> accountMap, Map<String, List<String>> accountLicMap, Map<String, String> licMap, Map<String, List<String>> seminarsMap) {

        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = accountMap.keySet().iterator();
        while (iter.hasNext()) {
            String accountId = iter.next();
            String accountxml = accountMap.get(accountId);
            builder.append(accountxml + "\n");
            List<String> licids = accountLicMap.get(accountId);
            // An account with no licenses still produces its opening and closing account tags.
            if (licids != null) {

                for (int i = 0; i < licids.size(); i++) {

                    String licxml = licMap.get(licids.get(i));
                    builder.append(licxml + "\n");
                    List<String> seminars = seminarsMap.get(licids.get(i));
                    if (seminars != null) {
                        for (int j = 0; j < seminars.size(); j++) {
                            builder.append(seminars.get(j));
                        }

                    }

                    builder.append("</semlicense>\n");
                }

            }

            builder.append("</account>\n");
        }

        return builder.toString();
    }

    /**
     * query for all the seminars in a time frame in a account -- all the seminar licenses and all the seminars per each license.
     *
     * @param ctx current Context
     * @return the xml of all the accounts having seminar license and its related information.
     * @throws Exception
     */

    public static String getAllAccountSeminarsInTimeframe(Context ctx, long accountid, Date startdate, Date enddate) throws Exception {

        String result = null;
        Map<String, String> accountMap = new HashMap<String, String>();
        // The pattern gives English-style day and month names with a 12-hour clock and AM/PM
        // marker, rendered in the context's time zone. The same formatter is used for both license
        // and seminar dates.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d hh:mm:ss a yyyy");
        simpleDateFormat.setTimeZone(ctx.getTimezone());
        String sql = "select account_id as accountid, name, domain_name as domainname from pps_accounts WITH (NOLOCK) where account_id=?";
        Statement ps = ctx.prepareStatement(sql);
        ps.setLong(1, accountid);
        // getRow throws if the account id has no row, so an unknown account fails before any XML
        // is built.
        Row accountRow = ps.getRow();
        long account_id = accountRow.getLong("accountid");
        String accountxml = "<account  actid=\"" + accountRow.getLong("accountid") + "\"  name=\"" + accountRow.getString("name") + "\"" + " domain=\""
                + accountRow.getString("domainname") + "\"  >";
        accountMap.put("" + account_id, accountxml);

        Map<String, String> licenseMap = new HashMap<String, String>();
        Map<String, List<String>> accountlicMap = new HashMap<String, List<String>>();

        sql = "select s.sco_id as licid, s.account_id as acctid, s.name, q.date_begin, q.date_end, q.limit from pps_scos s WITH (NOLOCK), pps_acl_quotas q WITH (NOLOCK) where "
                + "sco_id in  ( select sco_id from pps_scos WITH (NOLOCK) where folder_id"
                + " in  (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}'"
                + " and s.account_id=? ))"
                + " and s.sco_id=q.acl_id and q.quota_id=19"
                + " and disabled IS NULL";
        ps = ctx.prepareStatement(sql);
        ps.setLong(1, accountid);
        Rows licensrows = ps.getRows();
        Iterator<Row> iter = licensrows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            long licid = row.getLong("licid");
            long acctid = row.getLong("acctid");
            String licname = row.getString("name");

            Date sDate = row.getDate("date-begin", ctx.getTimezone());
            // A null begin or end date is written as an empty attribute, not omitted.
            String stdate = (sDate != null) ? simpleDateFormat.format(sDate) : "";
            Date eDate = row.getDate("date-end", ctx.getTimezone());
            String endate = (eDate != null) ? simpleDateFormat.format(eDate) : "";
            long limit = row.getLong("limit");
            String licxml = "<semlicense  licid=\"" + licid + "\" accountid=\"" + acctid + "\" name=\"" + licname + "\" startdate=\"" + ((stdate != null) ? stdate : "")
                    + "\" enddate=\"" + ((endate != null) ? endate : "") + "\" limit=\"" + limit + "\" >";
            licenseMap.put("" + licid, licxml);

            // Groups license ids under their owning account, keeping them in query row order.
            List<String> licensids = accountlicMap.get("" + acctid);
            if (licensids == null) {
                licensids = new ArrayList<String>();
                licensids.add("" + licid);
                accountlicMap.put("" + acctid, licensids);
            }
            else {
                licensids.add("" + licid);
            }
        }
// get the expected load of the seminars
        String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?";
        Statement ps1 = ctx.prepareStatement(fieldsql);
        int paramCount = 1;
        ps1.setString(paramCount, FieldName.AF_SEMINAR_EXPECTED_LOAD);
        long field_id = 0;
        // Unlike getAllSeminarsInTimeframe, a failed field-id lookup here falls back to a fixed id
        // instead of propagating.
        try {
            Row row = ps1.getRow();
            field_id = row.getLong("field-id");
        }
        catch (Exception e) {

            field_id = 311; // fallback field id
        }

        Map<String, String> semLoadMap = new HashMap<String, String>();

        // Expected load is fetched only for seminars lying fully inside the window. A seminar that
        // merely overlaps the window therefore appears below without an expected-load attribute.
        sql = " select acl_id as semid, value from pps_acl_fields where acl_id in " + " (" + "  select sco_id from pps_scos WITH (NOLOCK) where folder_id " + "in  " + "(select sco_id from pps_scos WITH (NOLOCK) "
                + "where folder_id " + "in " + " (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}' "
                + "and s.account_id=? )) " + " and date_begin >=? and date_end <=? ) " + "and field_id=? ";
        ps = ctx.prepareStatement(sql);
        paramCount = 1;
        ps.setLong(paramCount++, accountid);
        ps.setDate(paramCount++, startdate);
        ps.setDate(paramCount++, enddate);
        ps.setLong(paramCount++, field_id);
        Rows aclrows = ps.getRows();
        iter = aclrows.iterator();

        while (iter.hasNext()) {
            Row row = iter.next();
            long semid = row.getLong("semid");
            String val = row.getString("value");
            semLoadMap.put("" + semid, val);

        }

        Map<String, List<String>> seminarsMap = new HashMap<String, List<String>>();
        sql = " SELECT sco_id as semid, account_id," + " folder_id" + " as semlicid, name, url_path, date_begin, date_end " + " "
                + " from pps_scos WITH (NOLOCK) where folder_id in " + "  (select sco_id from pps_scos WITH (NOLOCK) " + "where folder_id in "
                + " (select sco_id from pps_scos s WITH (NOLOCK), pps_trees t WITH (NOLOCK) where s.sco_id = t.tree_id and t.name = '{tree-type-seminars}'"
                + " and s.account_id=? " + " ))"
                + "  and (( date_begin >= ? " + " and date_end <= ? ) " + " or ( date_begin <=? and date_end >= ? ))" + "and disabled IS NULL";

        ps = ctx.prepareStatement(sql);
        ps.setLong(1, accountid);
        ps.setDate(2, startdate);
        ps.setDate(3, enddate);
        ps.setDate(4, enddate);
        ps.setDate(5, startdate);
        Rows semrows = ps.getRows();
        iter = semrows.iterator();
        while (iter.hasNext()) {
            Row row = iter.next();
            long semid = row.getLong("semid");
            long account = row.getLong("account-id");
            String seminarname = row.getString("name");
            long semlicid = row.getLong("semlicid");
            Date sDate = row.getDate("date-begin", ctx.getTimezone());
            String stdate = (sDate != null) ? simpleDateFormat.format(sDate) : "";
            Date eDate = row.getDate("date-end", ctx.getTimezone());
            String endate = (eDate != null) ? simpleDateFormat.format(eDate) : "";
            // The name is escaped because it sits inside a double-quoted attribute. The license
            // name above is inserted as is.
            String seminarxml = "<seminar  semid=\"" + semid + "\" accountid=\"" + account + "\" name=\"" + escapeSeminarName(seminarname) + "\" startdate=\"" + stdate + "\""
                    + " enddate=\"" + endate + "\"";
            String load = semLoadMap.get("" + semid);
            if (load != null) {
                seminarxml += " expected-load=\"" + load + "\"";

            }
            seminarxml += " />";

            // Seminars are grouped by their parent folder id, which is the license id used as the
            // key in licenseMap.
            List<String> semxmls = seminarsMap.get(String.valueOf(semlicid));
            if (semxmls == null) {
                semxmls = new ArrayList<String>();
                semxmls.add(seminarxml);
                seminarsMap.put("" + semlicid, semxmls);
            }
            else {
                semxmls.add(seminarxml);
            }

        }

        result = ScoDAL.prepareAllSeminarXML(accountMap, accountlicMap, licenseMap, seminarsMap);

        return result;
    }

    /**
     * Returns null for null input. Only the four characters below are replaced; every other
     * character passes through unchanged.
     */
    private static String escapeSeminarName(final String str) {

        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int strLength = str.length();
        for (int strIdx = 0; strIdx < strLength; strIdx++) {
            char ch = str.charAt(strIdx);
            if (ch == '\'') {
                sb.append("&apos;");
            }
            else if (ch == '"') {
                sb.append("&quot;");
            }
            else if (ch == '<') {
                sb.append("&lt;");
            }
            else if (ch == '>') {
                sb.append("&gt;");
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * True when the sco's current-version asset has at least one interaction of the type bound
     * below. Only the existence of a row matters, and no row maps to false.
     */
    public static boolean isTrackingEnabled(Context ctx, Id scoId) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 * FROM pps_scos sco, pps_sco_assets sa,pps_asset_interactions ai WHERE sco.sco_id=? AND sco.sco_id = sa.sco_id AND sco.version = sa.version AND ai.asset_id = sa.asset_id AND sa.asset_type = 0 AND ai.interaction_type="
                        + "14 ");
        ps.setId(1, scoId);

        try {
            ps.getRow().getId(Sco.ID);
        }
        catch (StatusException.NoData e) {
            return false;
        }

        return true;
    }

    /**
     * Returns the current user's most recent response to that interaction type on this sco, or an
     * empty string when there is none.
     */
    public static String getCampaignId(Context ctx, Id sco) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 td.response FROM pps_scos sco, pps_sco_assets sa, pps_asset_interactions ai, pps_transcript_details td, pps_transcripts t WHERE "
                        + "sco.sco_id = sa.sco_id AND sco.version = sa.version AND sa.asset_id = ai.asset_id AND sa.asset_type = 0 AND ai.interaction_type="
                        + "14"
                        + " AND ai.interaction_id =  td.interaction_id AND td.transcript_id = t.transcript_id AND t.principal_id = ? AND sco.sco_id = ? ORDER BY td.date_created DESC");
        ps.setId(1, ctx.getUser());
        ps.setId(2, sco);
        try {
            return ps.getRow().getString("response");
        }
        catch (StatusException.NoData nd) {
            return "";
        }
    }
    
    

    /**
     * Expects one row per group, each carrying EmailAliasGroup.GROUP_ID. Placeholder i+1 binds
     * list entry i.
     */
    public static Rows getEmailAliases(Context ctx, List<Row> emailAliasGroupList, Filter filter) throws Exception {
        // Build an IN list with one placeholder per group
        StringBuffer queryString = new StringBuffer(
                "SELECT alias.* FROM pps_email_aliases alias, pps_email_alias_groups grp WHERE alias.disabled IS NULL AND alias.group_id = grp.group_id AND grp.group_id IN( ");
        for (int i = 0; i < emailAliasGroupList.size(); i++) {
            queryString.append(" ?,");
        }
        // Replaces the trailing comma with the closing parenthesis. For two groups the clause
        // becomes "IN(  ?, ?)".
        queryString.setCharAt(queryString.length() - 1, ')');

        Statement ps = ctx.prepareStatement(queryString.toString(), filter);
        for (int i = 0; i < emailAliasGroupList.size(); i++) {
            Row emailAliasGroupInfo = emailAliasGroupList.get(i);
            ps.setId(i + 1, emailAliasGroupInfo.getId(EmailAliasGroup.GROUP_ID));
        }

        return ps.getRows();
    }

    public static Row getEmailDetail(Context ctx, Id actionId) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT d.*, a.* FROM pps_email_details d, pps_email_aliases a WHERE d.email_alias_id = a.email_alias_id AND a.disabled IS NULL AND d.action_id = ?");
        ps.setId(1, actionId);
        return ps.getRow();
    }

    /**
     * The sco id is bound twice, once for the asset join and once for the transcripts. The three
     * interaction types in between must stay in the same order as the placeholders.
     */
    public static Rows getRegistrationQuestionResponses(Context ctx, Id scoId) throws Exception {            
        Statement ps = ctx
                .prepareStatement("SELECT interaction_id, response,  COUNT(response) as num_selected FROM (SELECT ai.interaction_id, ti.response, ai.interaction_type FROM  "
                        + "pps_transcripts tr, pps_transcript_details ti, pps_asset_interactions ai, pps_sco_assets sa WHERE sa.sco_id = ? AND sa.asset_id = ai.asset_id AND ai.interaction_type IN (? ,?, ?) AND tr.sco_id= ? AND tr.status IN ('P', 'F', 'C', 'I') AND tr.transcript_id = ti.transcript_id AND ti.interaction_id = ai.interaction_id ) t  GROUP BY interaction_id, response ");

        int paramIndex = 0;
        ps.setId(++paramIndex, scoId);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_TRUE_FALSE);
        
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHOICE);
        
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHECKBOX);
        
        ps.setId(++paramIndex, scoId);
        
        return ps.getRows();
    }

    /**
     * Finds the meeting of the current session whose source sco is the given folder.
     * @param ctx
     * @param folderId
     * @return the meeting id, or null if there is none
     * @throws Exception
     */
    public static Id getOriginalMeeting(Context ctx, Id folderId) throws Exception {
        Id meetingid = null;
        Statement ps = ctx
                .prepareStatement("select ps.sco_id as scoid, ps.source_sco_id as sourceid from pps_scos ps WITH (NOLOCK), pps_transcripts pst WITH (NOLOCK) "
                        + " where ps.sco_id= pst.sco_id and pst.status"
                        + "!='C' and pst.session_id=? and ps.source_sco_id=?");
        ps.setId(1, ctx.getSession());
        ps.setId(2, folderId);
        try {
            Row row = ps.getRow();
            Id scoid = row.getId("scoid");
            meetingid = scoid;

        }
        catch (StatusException.NoData data) {
        }
        return meetingid;
    }

    public static Row getEmailAlias(Context ctx, Id groupId, String name, String email) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT * FROM PPS_EMAIL_ALIASES WHERE group_id = ? " + " AND name = ? AND email = ?");
        int index = 1;
        ps.setId(index++, groupId);
        ps.setString(index++, name);
        ps.setString(index++, email);
        return ps.getRow();
    }

    public static boolean hasReviewTranscript(Context ctx, Id sco) throws Exception {
        String sql = "select transcript_id from pps_transcripts WITH (NOLOCK) where sco_id = ? and "
                + "principal_id = ? and status = 'R'";
        // The query is wrapped so it returns a single boolean column, which is read back under the
        // lowercased name of the EXISTS result type.
        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setId(1, sco);
        ps.setId(2, ctx.getUser());
        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return result;
    }

    public static Row getWebappBannerForSco(Context ctx, Id sco) throws Exception {
        // Query to get the custom webapp banner of the sco's account
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 s1.* FROM pps_scos s1 WHERE s1.account_id in (SELECT s2.account_id FROM pps_scos s2 WHERE s2.sco_id=?) AND s1.name = '"
                        + "{custom-webapp-banner}" + "' AND (s1.disabled is null OR s1.disabled > GETUTCDATE())");
        ps.setId(1, sco);
        Row row = ps.getRow();

        return row;
        
    }
    
    /**
     * Get the responses list in pps_asset_responses.
     * 
     * @param ctx
     * @param req
     * @param eventSco
     * @return
     * @throws Exception
     */
    public static Rows getAllPossiblePollResponses(Context ctx, ActionRequest req, Row eventSco) throws Exception {
        // Returns one row per possible response of the sco's choice, multiple-answer and
        // open-ended interactions. Rows are paged and sorted through the request's filter.
        String sql = "SELECT ai.INTERACTION_ID, " + " R.RESPONSE," + " R.DESCRIPTION"
                + " FROM PPS_ASSET_INTERACTIONS AS ai , PPS_SCO_INTERACTIONS as s," + " PPS_ASSET_RESPONSES AS r" + " WHERE " + " s."
                + "sco_id = ?" + " and " + "s.INTERACTION_ID = " + "ai.INTERACTION_ID and ai."
                + "interaction_id = r.interaction_id and ai.interaction_type in (?,?,?) ";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        int paramIndex = 0;
        ps.setId(++paramIndex, eventSco.getId(Sco.ID));
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHOICE);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_MULTIPLE_ANSWER);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }

    
    public static Rows getPollCount(Context ctx, ActionRequest req, Row eventSco) throws Exception {
        // Uses the same three interaction types as getAllPossiblePollResponses, one row per
        // interaction, ordered by display sequence.
        String sql = "SELECT ai.INTERACTION_ID, " + "ai.INTERACTION_TYPE, "
                + "ai.DISPLAY_SEQ, " + "ai.DESCRIPTION"
                + " FROM PPS_ASSET_INTERACTIONS AS ai , PPS_SCO_INTERACTIONS as s " + "WHERE" + " s.SCO_ID = ? AND s."
                + "INTERACTION_ID = " + "ai.INTERACTION_ID AND ai.INTERACTION_TYPE"
                + " IN (?, ?,?) order by ai.DISPLAY_SEQ asc";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        int paramIndex = 0;
        ps.setId(++paramIndex, eventSco.getId(Sco.ID));
        ps.setLong(++paramIndex, AssetInteraction.TYPE_CHOICE);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_MULTIPLE_ANSWER);
        ps.setLong(++paramIndex, AssetInteraction.TYPE_OPEN_ENDED);
        return ps.getRows();
    }

    public static Rows getRegistartionQuestionCount(Context ctx, ActionRequest req, Row eventSco) throws Exception {
        // The derived table picks the highest version per sco and asset, but only its ASSET_ID is
        // joined. As a result, interactions of every asset ever linked to the sco are returned.
        String sql = "SELECT ai.INTERACTION_ID, " + "ai.SOURCE_INTERACTION_ID,"
                + "ai.ASSET_ID," + " ai.NAME," + " ai.INTERACTION_TYPE," + " ai.DISPLAY_SEQ,"
                + " ai.DESCRIPTION" + " FROM PPS_ASSET_INTERACTIONS AS ai ,"
                + " PPS_SCOS as s, (SELECT MAX(VERSION) as Version, SCO_ID, ASSET_ID FROM PPS_SCO_ASSETS GROUP BY SCO_ID, ASSET_ID) AS sa" + " WHERE " + " s.SCO_ID"
                + " = ? AND sa.SCO_ID = " + "s.SCO_ID "
                + " AND " + "ai.ASSET_ID = sa.ASSET_ID"
                + " order by ai.DISPLAY_SEQ asc";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        int paramIndex = 0;
        ps.setId(++paramIndex, eventSco.getId(Sco.ID));
              
        return ps.getRows();
    }


}
