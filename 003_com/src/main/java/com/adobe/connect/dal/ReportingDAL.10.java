package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.reporting.dw.reports.GroupReport;
import java.util.Date;

/**
 * Data abstraction layer for reports
 */
public class ReportingDAL {
    
    /*
     * get curriculum status from SP
     */
    public static Row getReportCurriculumStatusSP(Context ctx, Sco sco) throws Exception {
        Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportCurriculumStatus(?,?)}");
        ps.setId(1, sco.getId(Sco.ID));
        ps.setId(2, ctx.getAccount());
        return ps.getRow();
    }

    // Getting list of trainings taken by the user for user report
    public static Rows getReportUserTrainingsTaken(Context ctx, Principal principal, ActionRequest req) throws Exception {
        Row accountInfo = ctx.fetch(principal);
        // The innermost grouping picks, for each sco, the latest transcript date among statuses C,
        // P, F and I, and counts those rows as attempts. Attempts are shown only for sco type 0,
        // and other types get an empty string.
        final String SQL = "SELECT * FROM (SELECT DISTINCT "
                + "tr.transcript_id, s.name, s.description, "
                + "s.max_retries, s.sco_id, s.type, "
                + "s.icon, s.url_path, (SELECT value FROM pps_acl_fields WHERE "
                + "   acl_id = s.sco_id AND field_id = 4) as sco_tag, tr.status, "
                + "    (CASE tr.status "
                + "       WHEN 'P' THEN tr.transcript_id "
                + "       WHEN 'C' THEN tr.transcript_id "
                + "       END) AS certificate, tr.score, tr.max_score, "
                + "tr.date_created as date_taken, tr.permission_id, "
                + "CASE WHEN s.type=0 THEN tr.attempts ELSE '' END AS attempts, "
                + "CASE WHEN ((select count(*) from pps_transcripts tr1, pps_scos scos1 "
                + "            where s.sco_id = scos1.source_sco_id "
                + "            and tr1.sco_id = scos1.sco_id "
                + "            and scos1.type != 16 "
                + "            and tr1.ticket = ('l-' + tr.ticket))>0) "
                + "\t  then 'true' else 'false' end AS from_curriculum "
                + "FROM pps_scos s with (index (pk_pps_scos)), (SELECT "
                + "t.transcript_id, t.ticket, t.sco_id, t.principal_id, "
                + "t.date_created, t.status, t.score, t.max_score, "
                + "t.permission_id, x.attempts "
                + "FROM pps_transcripts t, "
                + "(SELECT MAX(date_created) as date_created, COUNT(date_created) as attempts, "
                + "sco_id, principal_id FROM pps_transcripts "
                + "WHERE principal_id =? "
                + "    AND status IN ('C' , 'P' , 'F' , 'I') "
                + "GROUP BY sco_id, principal_id) x "
                + "WHERE t.date_created = x.date_created AND t.principal_id = x.principal_id "
                + "AND t.sco_id = x.sco_id AND t.status IN ('C' , 'P' , 'F' , 'I')) tr, "
                + "pps_trees t, "
                + "pps_acl_rollup r "
                + "WHERE s.sco_id = tr.sco_id "
                + "AND tr.principal_id = ? "
                + "AND s.type IN (0,3,14) "
                + "AND s.sco_id = r.acl_id "
                + "AND r.parent_acl_id = t.tree_id "
                + "AND t.type IN (1, 8) "
                + "AND s.account_id = ? "
                + "AND s.disabled IS NULL) x "
                + "WHERE 1 = 1 ";  //where prefix added to add the filter string seamlessly
        
        Statement ps = ctx.prepareStatement(SQL, new Filter(req));
        // Principal fills both the attempts subquery and the outer principal check, and the
        // account id fills the third placeholder.
        ps.setId(1, principal);
        ps.setId(2, principal);
        ps.setId(3, accountInfo.getId(Account.ID));
        return ps.getRows();
    }

    // Getting list of trainings for personal report
    public static Rows getReportMyTraining(Context ctx, Principal principal, ActionRequest req) throws Exception {        
         Filter filter = new Filter(req);
         // The filter is turned into SQL text here and passed to the procedure as a string, not
         // appended to a prepared query.
         String filterSql = filter.toSql(ctx); 
         Statement ps = ctx.prepareStatement("{call ReportingDAL_getReportMyTraining(?,?,?)}");             
         ps.setId(1, ctx.getAccount());
         ps.setId(2, principal);
         ps.setString(3,filterSql);
         return ps.getRows();
    }
    
    // Getting list of transcripts for user report
    public static Rows getReportUserTrainingTranscripts(Context ctx, Principal principal, ActionRequest req) throws Exception {
        // The first branch keeps, for each sco and passing status, the newest transcript. When
        // rows tie on the date, the highest transcript id wins and becomes the certificate. The
        // UNION ALL branch lists every transcript whose status is not D, C or P, each with a null
        // certificate.
        final String SQL = "SELECT * FROM (" + 
                "    SELECT" + 
                "        MAX(all_trans.transcript_id) AS transcript_id," + 
                "        MAX(prin_sco_trans_max_date_etc.name) AS name," + 
                "        prin_sco_trans_max_date_etc.sco_id," + 
                "        MAX(prin_sco_trans_max_date_etc.url_path) AS url_path," + 
                "        prin_sco_trans_max_date_etc.principal_id," + 
                "        prin_sco_trans_max_date_etc.status," + 
                "        MAX(prin_sco_trans_max_date_etc.login) AS login," + 
                "        MAX(prin_sco_trans_max_date_etc.score) AS score," + 
                "        MAX(prin_sco_trans_max_date_etc.max_score) AS max_score," + 
                "        MAX(prin_sco_trans_max_date_etc.date_taken) AS date_taken," + 
                "        MAX(all_trans.transcript_id) AS certificate," + 
                "        MAX(prin_sco_trans_max_date_etc.principal_name) AS principal_name," + 
                "        (SELECT value FROM pps_acl_fields WHERE" +
                "            acl_id = prin_sco_trans_max_date_etc.sco_id AND field_id = 4) as sco_tag," +
                "        MAX(prin_sco_trans_max_date_etc.sco_id_type) AS sco_id_type," + 
                "        MAX(prin_sco_trans_max_date_etc.icon) AS icon" +
                "    FROM" + 
                "        pps_transcripts all_trans," + 
                "        (" + 
                "         SELECT" + 
                "            p.principal_id," + 
                "            scos.sco_id," + 
                "            t.status," + 
                "            MAX(scos.name) AS name," + 
                "            MAX(scos.url_path) AS url_path," + 
                "            MAX(p.login) AS login," + 
                "            MAX(t.score) AS score," + 
                "            MAX(t.max_score) AS max_score," + 
                "            MAX(t.date_created) AS date_taken," + 
                "            MAX(p.name) AS principal_name," + 
                "            (SELECT value FROM pps_acl_fields WHERE" +
                "                acl_id = scos.sco_id AND field_id = 4) as sco_tag," +
                "            MAX(scos.type) AS sco_id_type," + 
                "            MAX(scos.icon) AS icon" +
                "         FROM pps_transcripts t, pps_principals p," + 
                "            pps_scos scos" + 
                "         WHERE t.principal_id = p.principal_id" + 
                "            AND t.sco_id = scos.sco_id" + 
                "            AND t.status IN ('C', 'P')" + 
                "            AND t.principal_id = ?" + 
                "         GROUP BY" + 
                "            scos.sco_id, p.principal_id, t.status" + 
                "        ) prin_sco_trans_max_date_etc" + 
                "    WHERE" + 
                "        prin_sco_trans_max_date_etc.sco_id = all_trans.sco_id" + 
                "        AND prin_sco_trans_max_date_etc.principal_id = all_trans.principal_id" + 
                "        AND prin_sco_trans_max_date_etc.status = all_trans.status" + 
                "        AND prin_sco_trans_max_date_etc.date_taken = all_trans.date_created" + 
                "    GROUP BY" + 
                "        prin_sco_trans_max_date_etc.sco_id," + 
                "        prin_sco_trans_max_date_etc.principal_id," + 
                "        prin_sco_trans_max_date_etc.status" + 
                "    UNION ALL" + 
                "    SELECT" + 
                "        t.transcript_id," + 
                "        scos.name AS name," + 
                "        scos.sco_id," + 
                "        scos.url_path," + 
                "        p.principal_id," + 
                "        t.status AS status," + 
                "        p.login," + 
                "        t.score," + 
                "        t.max_score," + 
                "        t.date_created AS date_taken," + 
                "        NULL AS certificate," + 
                "        p.name AS principal_name," + 
                "        (SELECT value FROM pps_acl_fields WHERE" +
                "            acl_id = scos.sco_id AND field_id = 4) as sco_tag," +
                "        scos.type as sco_id_type," + 
                "        scos.icon" +
                "    FROM pps_transcripts t, pps_principals p," + 
                "        pps_scos scos" + 
                "    WHERE t.principal_id = p.principal_id" + 
                "        AND t.sco_id = scos.sco_id" + 
                "        AND t.status NOT IN ('D', 'C', 'P')" + 
                "        AND t.principal_id = ?" +
                ") t"
            + " WHERE 1=1"; //adding the string seamlessly
        
        Statement ps = ctx.prepareStatement(SQL, new Filter(req));                
        ps.setId(1, principal);
        ps.setId(2, principal);
        return ps.getRows();
    }

    // Getting list of enrollees for training report page
    public static Rows getReportTrainingEnrollees(Context ctx, Sco sco, ActionRequest req) throws Exception {                
        // Every enrollee of the sco appears once, even without a transcript, because of the RIGHT
        // OUTER JOIN on the enrollee list. Such rows get status 'N' through ISNULL, and their
        // score, attempts and certificate are null.
        final String SQL = "SELECT * FROM ("
            + "  SELECT"
            + "    prin_tran_info.transcript_id,"
            + "    ? AS sco_id,"
            + "    enrollees.principal_id,"
            + "    ISNULL(prin_tran_info.status, 'N') AS status,"
            + "    prin_tran_info.score,"
            + "    prin_tran_info.max_score,"
            + "    prin_tran_info.certificate,"
            + "    prin_tran_info.attempts,"
            + "    enrollees.login,"
            + "    prin_tran_info.date_created,"
            + "    enrollees.name AS principal_name"
            + "  FROM"
            + "   ("
            + "    SELECT"
            + "        prin_status_date_attempts_etc.principal_id,"
            + "        prin_status_date_attempts_etc.attempts,"
            + "        all_trans.status,"
            + "        prin_status_date_attempts_etc.score,"
            + "        prin_status_date_attempts_etc.max_score,"
            + "        prin_status_date_attempts_etc.date_created,"
            + "        ("
            + "         CASE all_trans.status"
            + "             WHEN 'C' THEN MAX(transcript_id)"
            + "             WHEN 'P' THEN MAX(transcript_id)"
            + "             ELSE MAX(transcript_id)"
            + "         END"
            + "        ) AS transcript_id,"
            + "        ("
            + "         CASE all_trans.status"
            + "             WHEN 'C' THEN MAX(transcript_id)"
            + "             WHEN 'P' THEN MAX(transcript_id)"
            + "             ELSE NULL"
            + "         END"
            + "        ) AS certificate"
            + "    FROM"
            + "        ("
            + "            SELECT"
            + "                principal_id,"
            + "                SUM(c_attempts + f_attempts) AS attempts,"
            + "                (CASE"
            + "                    WHEN MAX(c_date_created) IS NOT NULL THEN 'C'"
            + "                    WHEN MAX(p_date_created) IS NOT NULL THEN 'P'"
            + "                    WHEN MAX(i_date_created) IS NOT NULL THEN"
            + "                    (CASE"
            + "                        WHEN MAX(f_date_created) IS NOT NULL THEN"
            + "                            (CASE"
            + "                                WHEN MAX(i_date_created) >= MAX(f_date_created) THEN 'I'"
            + "                                ELSE 'F'"
            + "                             END)"
            + "                        ELSE 'I'"
            + "                     END)"
            + "                    WHEN MAX(f_date_created) IS NOT NULL THEN 'F'"
            + "                    ELSE 'N'"
            + "                 END) AS status,"
            + "                (CASE"
            + "                    WHEN MAX(c_date_created) IS NOT NULL THEN MAX(c_date_created)"
            + "                    WHEN MAX(p_date_created) IS NOT NULL THEN MAX(P_date_created)"
            + "                    WHEN MAX(i_date_created) IS NOT NULL THEN"
            + "                    (CASE"
            + "                        WHEN MAX(f_date_created) IS NOT NULL THEN"
            + "                            (CASE"
            + "                                WHEN MAX(i_date_created) >= MAX(f_date_created) THEN MAX(i_date_created)"
            + "                                ELSE MAX(f_date_created)"
            + "                             END)"
            + "                        ELSE MAX(i_date_created)"
            + "                     END)"
            + "                    WHEN MAX(f_date_created) IS NOT NULL THEN MAX(f_date_created)"
            + "                    ELSE NULL"
            + "                 END) AS date_created,"
            + "                MAX(score) AS score,"
            + "                MAX(max_score) AS max_score"
            + "            FROM"
            + "                ("
            + "                    SELECT"
            + "                        principal_id,"
            + "                        status,"
            + "                        (CASE status"
            + "                            WHEN 'C' THEN 1"
            + "                            WHEN 'P' THEN 1"
            + "                            ELSE 0"
            + "                         END) AS c_attempts,"
            + "                        (CASE status"
            + "                            WHEN 'F' THEN COUNT(*)"
            + "                            ELSE 0"
            + "                         END) AS f_attempts,"
            + "                        (CASE status"
            + "                            WHEN 'C' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS c_date_created,"
            + "                        (CASE status"
            + "                            WHEN 'P' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS p_date_created,"
            + "                        (CASE status"
            + "                            WHEN 'F' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS f_date_created,"
            + "                        (CASE status"
            + "                            WHEN 'I' THEN MAX(date_created)"
            + "                            ELSE NULL"
            + "                         END) AS i_date_created,"
            + "                        MAX(score) AS score,"
            + "                        MAX(max_score) AS max_score"
            + "                    FROM"
            + "                        pps_transcripts"
            + "                    WHERE"
            + "                        sco_id = ?"
            + "                        AND principal_id IS NOT NULL"
            + "                        AND status IN ('I', 'F', 'P', 'C')"
            + "                    GROUP BY"
            + "                        principal_id,"
            + "                        status"
            + "                ) prin_trans_by_status"
            + "            GROUP BY prin_trans_by_status.principal_id"
            + "        ) prin_status_date_attempts_etc"
            + "    LEFT OUTER JOIN"
            + "        ("
            + "            SELECT"
            + "                *"
            + "            FROM"
            + "                pps_transcripts"
            + "            WHERE"
            + "                SCO_ID = ?"
            + "                AND PRINCIPAL_ID IS NOT NULL"
            + "                AND status IN ('I', 'F', 'P', 'C')"
            + "        ) all_trans"
            + "    ON"
            + "        all_trans.principal_id = prin_status_date_attempts_etc.principal_id"
            + "        AND all_trans.status = prin_status_date_attempts_etc.status"
            + "        AND all_trans.date_created = prin_status_date_attempts_etc.date_created"
            + "    GROUP BY"
            + "        prin_status_date_attempts_etc.principal_id,"
            + "        all_trans.status,"
            + "        prin_status_date_attempts_etc.attempts,"
            + "        prin_status_date_attempts_etc.score,"
            + "        prin_status_date_attempts_etc.max_score,"
            + "        prin_status_date_attempts_etc.date_created"
            + "  ) prin_tran_info "
            + "  RIGHT OUTER JOIN"
            + "  ("
            + "    SELECT"
            + "        distinct"
            + "        p.principal_id,"
            + "        p.name,"
            + "        p.login"
            + "    FROM"
            + "        pps_acl_entries as a,"
            + "        pps_group_member_rollup g,"
            + "        pps_principals p"
            + "    WHERE"
            + "        a.principal_id = g.group_id"
            + "        AND g.principal_id = p.principal_id"
            + "        AND p.has_children = 0"
            + "        AND p.disabled IS NULL"
            + "        AND a.permission_id IN (2, 10, 14, 22)"
            + "        AND p.principal_id > 0"
            + "        AND a.acl_id = ?"
            + "  ) enrollees"
            + "   ON enrollees.principal_id = prin_tran_info.principal_id) x WHERE 1=1"; //added where  +filter
    
        // The four bind parameters all take the same sco id: the projected sco_id column, the
        // grouped transcript subquery, the joined all_trans subquery, and the acl_id of the
        // enrollee list. They are filled in the order the placeholders appear in the text.
        Statement ps = ctx.prepareStatement(SQL, new Filter(req));
        int paramIndex = 0;
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        ps.setId(++paramIndex, sco.getId(Sco.ID));
        return ps.getRows();
    }
        
    // Getting list of transcripts for training report page
    public static Rows getReportTrainingTranscripts(Context ctx, Sco sco, ActionRequest req) throws Exception {
        // Only transcripts that have a user session joined to a principal and a user are listed.
        // Certificate is set only for statuses P and C.
        final String SQL ="SELECT * FROM (SELECT t.transcript_id," 
                + "scos.name AS name, " 
                + "    scos.sco_id, " 
                + "    p.principal_id, " 
                + "    t.status AS status, " 
                + "    p.login, " 
                + "    t.score, " +
                "    t.date_created AS date_taken, " + 
                "    (CASE t.status " + 
                "       WHEN 'P' THEN t.transcript_id " + 
                "       WHEN 'C' THEN t.transcript_id " + 
                "       END) AS certificate, " +
                "    p.name AS principal_name, " +
                "    (SELECT value FROM pps_acl_fields WHERE " +
                "       acl_id = scos.sco_id AND field_id = 4) as sco_tag, "+
                "  scos.type, " +
                "   scos.icon " +
                "FROM pps_transcripts t, pps_user_sessions s, pps_principals p, " + 
                "    pps_users u, pps_scos scos " +
                "WHERE t.session_id = s.session_id " +
                "    AND s.user_id = p.principal_id " + 
                "    AND s.user_id = u.user_id " + 
                "    AND t.sco_id = scos.sco_id " + 
                "    AND t.sco_id = ? ) t "
            + "WHERE 1=1"; //where prefix added to add the filter string seamlessly
        
        Statement ps = ctx.prepareStatement(SQL,new Filter(req));
        ps.setId(1, sco);
        return ps.getRows();
    }
    
    // Getting number of enrollees
    public static Row getReportCourseEnrollees(Context ctx, Sco sco) throws Exception {
        // This count covers only type 0 principals that are enabled and hold permission 2. The
        // enrollee list above accepts more permission ids, so the two counts can differ.
        Statement ps = ctx.prepareStatement(
                "SELECT COUNT(DISTINCT P.PRINCIPAL_ID) AS NUM_ENROLLEES " 
                + " FROM pps_acl_entries AS A WITH (INDEX(PK2_PPS_ACL_ENTRIES))," 
                + " PPS_GROUP_MEMBER_ROLLUP G, PPS_PRINCIPALS P WHERE A.ACL_ID = ? AND A.PRINCIPAL_ID = G.GROUP_ID" 
                + " AND G.PRINCIPAL_ID = P.PRINCIPAL_ID" 
                + " AND P.TYPE = 0 AND P.DISABLED IS NULL AND A.PERMISSION_ID = 2");
        
        ps.setId(1, sco.getId(Sco.ID));
        return ps.getRow();
    }
    
    // Get data for personal calendar
    public static Rows getReportMyCalendar(Context ctx, Principal principal, ActionRequest req) throws Exception {
            // Completed is true for statuses C, P and F, taken from the newest transcript with
            // status C, P, F or I. In-progress, or no transcript at all, gives false. Grouping
            // yields one row per sco, with the highest permission id among the user's groups.
            String SQL = "SELECT t.*, a.DOMAIN_NAME || t.URL_PATH as url FROM (SELECT s.sco_id, s.name, s.description, s.account_id, "
                      + "s.date_created, s.date_modified, s.date_begin, s.date_end, "
                      + "s.type, s.icon, af.value as sco_tag, s.url_path, case when (s.date_end < current_timestamp) then 'true' else 'false' end AS expired, MAX(e.permission_id) as permission_id, CASE ts.STATUS "
                      + "    WHEN 'C' THEN 'true' "
                      + "    WHEN 'P' THEN 'true' "
                      + "    WHEN 'F' THEN 'true' "
                      + "    ELSE 'false' END AS completed "
                      + "FROM PPS_SCOS s " 
                      + "JOIN PPS_ACL_ENTRIES e ON e.ACL_ID=s.SCO_ID " 
                      + "OUTER APPLY (SELECT value FROM pps_acl_fields WHERE acl_id = s.sco_id " 
                      + " AND field_id = 4"
                      + ") af "
                      + "OUTER APPLY (SELECT TOP 1 status FROM pps_transcripts t1 WHERE t1.sco_id = s.sco_id AND t1.principal_id=? "
                      + "AND status IN ('C' , 'P' , 'F' , 'I') ORDER BY DATE_CREATED DESC) ts "
                      + "WHERE e.principal_id IN (SELECT DISTINCT group_id FROM PPS_GROUP_MEMBER_ROLLUP where PRINCIPAL_ID=?) "
                      + "AND e.permission_id IN (2, 10, 22) AND s.disabled IS NULL GROUP BY " 
                      + "s.sco_id, " 
                      + "s.name, " 
                      + "s.description, s.date_created, s.date_modified, s.date_begin, s.date_end, " 
                      + "s.type, s.icon, s.account_id, " 
                      + "s.url_path, af.value, ts.status) t JOIN PPS_ACCOUNTS a ON a.ACCOUNT_ID = t.ACCOUNT_ID WHERE a.ACCOUNT_ID=? ";
                      
            Statement ps = ctx.prepareStatement(SQL, new Filter(req));
            // Principal fills the transcript lookup and the group rollup, and the account id fills
            // the third placeholder.
            ps.setId(1,principal);
            ps.setId(2,principal);
            ps.setId(3,ctx.getAccount());
            return ps.getRows();
    }
    
    // Group names for a comma separated list of group ids, one bind parameter per id
    public static Rows getGroupNamesByIds(Context ctx, String groupIDs) throws Exception {
        // An empty string still splits into one element, giving one placeholder. Each id is bound
        // through setLong, so the number of placeholders always equals the number of ids.
        String[] gIds = groupIDs.split(",");
        StringBuilder listParams = new StringBuilder();
        int ii = 0;
        for(String gid : gIds){
           if( ii >0 ){
              listParams.append(", ?");
           }else{
               listParams.append("?");
           }
           ii++;
        }

        // Ids are bound as parameters and never concatenated, so only the placeholder list changes
        // with the input.
        String SQL = "SELECT group_name FROM " + new GroupReport().getFactTable()
                    + " WHERE group_id in (" + listParams + ")";
        Statement ps = ctx.prepareStatement(SQL);
        int pp =1;
        for(String gid : gIds){
           ps.setLong(pp++, gid);
        }
        return ps.getRows();
    }

    // Peak concurrent learners and denied users per interval of the given granularity
    public static Rows getReportConcurrentLearner(Context ctx, Date startDate, Date endDate, String granuality, int maxrecursion, Id accountId) throws Exception
    {
        // the granularity is written into the SQL text, so only a plain datepart word is accepted
        if (granuality != null && !granuality.matches("[A-Za-z]*")) {
            throw new IllegalArgumentException("Invalid granularity: " + granuality);
        }
        // DATEADD cannot take its datepart as a bind parameter, so granuality is concatenated into
        // the text. The letters-only check above guards that concatenation. A null granuality
        // passes the check and is written as the word null. maxrecursion is an int, so only digits
        // reach the OPTION clause.
        Statement ps = ctx.prepareStatement(
                          "WITH INTERVALS (FROM_DATE, TO_DATE) AS ( "
                          + "SELECT CAST( ? AS DATETIME ) as FROM_DATE, "
                          + "DATEADD(" + granuality  + ", 1, CAST( ? AS DATETIME )) AS TO_DATE "
                          + "UNION ALL "
                          + "SELECT TO_DATE, DATEADD(" + granuality + ", 1, TO_DATE) "
                          + "FROM INTERVALS "
                          + "WHERE TO_DATE < ? ), "
                          + "WRAP_INTERVALS AS ( "
                          + "SELECT DISTINCT "
                          + "(CASE WHEN i.FROM_DATE < ? THEN CAST( ? AS DATETIME ) ELSE i.FROM_DATE END) AS [FROM_DATE], "
                          + "(CASE WHEN (i.TO_DATE > ? OR i.TO_DATE IS NULL) THEN CAST( ? AS DATETIME ) ELSE i.TO_DATE END) AS [TO_DATE] "
                          + "FROM INTERVALS i ) "
                          + "SELECT i.FROM_DATE, i.TO_DATE, "
                          + " MAX(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE THEN l.RESERVED_LICENSES ELSE 0 END) AS PEAK_CONCURRENT_LEARNERS, "
                          + "SUM(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE AND l.STATUS = 'D' THEN 1 ELSE 0 END) AS USERS_DENIED "
                          + "FROM PPS_TRAINING_LICENSE_ACTIVITY l, WRAP_INTERVALS i WHERE ACCOUNT_ID = ? AND l.START_DATE >= ?"
                          + "GROUP BY i.FROM_DATE, i.TO_DATE ORDER BY FROM_DATE OPTION (MAXRECURSION " + maxrecursion +") ");
        
          
        // Placeholder order is start, start, end, start, start, end, end, account, start. It must
        // match the query text exactly.
        ps.setDate(1, startDate);
        ps.setDate(2, startDate);
        ps.setDate(3, endDate);
        ps.setDate(4, startDate);
        ps.setDate(5, startDate);
        ps.setDate(6, endDate);
        ps.setDate(7, endDate);
        ps.setId(8, accountId);
        ps.setDate(9, startDate);
        return ps.getRows();
    }

    // Used and denied licenses per interval for the graph, from the stored procedure when configured
    public static Rows getPeakConcurrentLearnersForGraph(Context ctx, Date startDate, Date endDate, String granuality, int maxrecursion, Id accountId) throws Exception
    {
        Rows rows = null;
        // The stored procedure is used only when the global flag is set and this method is enabled
        // for procedures. Otherwise the inline query below runs and needs the same granularity
        // check. Unlike the concurrent learner report, this query has no START_DATE lower bound.
        if( ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ReportingDAL.getPeakConcurrentLearnersForGraph")){
            Statement ps = ctx.prepareStatement("{call ReportingDAL_getPeakConcurrentLearnersForGraph(?,?,?,?,?)}");
            ps.setDate(1, startDate);  
            ps.setDate(2, endDate);
            ps.setId(3, accountId);
            ps.setString(4, granuality);
            // The procedure takes maxrecursion as a string parameter.
            ps.setString(5, String.valueOf(maxrecursion));
            rows = ps.getRows();
        }else{
            // the granularity is written into the SQL text, so only a plain datepart word is accepted
            if (granuality != null && !granuality.matches("[A-Za-z]*")) {
                throw new IllegalArgumentException("Invalid granularity: " + granuality);
            }
            Statement ps = ctx.prepareStatement(
                              "WITH INTERVALS (FROM_DATE, TO_DATE) AS ( "
                              + "SELECT CAST( ? AS DATETIME ) as FROM_DATE, "
                              + "DATEADD(" + granuality + ", 1, CAST( ? AS DATETIME )) AS TO_DATE "
                              + "UNION ALL "
                              + "SELECT TO_DATE, DATEADD(" + granuality + ", 1, TO_DATE) "
                              + "FROM INTERVALS "
                              + "WHERE TO_DATE < ? ), "
                              + "WRAP_INTERVALS AS ( "
                              + " SELECT DISTINCT "
                              + "(CASE WHEN i.FROM_DATE < ? THEN CAST( ? AS DATETIME ) ELSE i.FROM_DATE END) AS [FROM_DATE], "
                              + "(CASE WHEN (i.TO_DATE > ? OR i.TO_DATE IS NULL) THEN CAST( ? AS DATETIME ) ELSE i.TO_DATE END) AS [TO_DATE] "
                              + "FROM INTERVALS i ) "
                              + "SELECT i.FROM_DATE AS name, "
                              + " MAX(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE THEN l.RESERVED_LICENSES ELSE 0 END) AS used, "
                              + "SUM(CASE WHEN l.START_DATE BETWEEN i.FROM_DATE AND i.TO_DATE AND l.STATUS = 'D' THEN 1 ELSE 0 END) AS denied "
                              + "FROM PPS_TRAINING_LICENSE_ACTIVITY l, WRAP_INTERVALS i WHERE ACCOUNT_ID = ? "
                              + "GROUP BY i.FROM_DATE, i.TO_DATE ORDER BY FROM_DATE OPTION (MAXRECURSION "+ maxrecursion +") ");
              
            // The graph query has eight placeholders, one fewer than the concurrent learner
            // report, because it has no START_DATE filter.
            ps.setDate(1, startDate);
            ps.setDate(2, startDate);
            ps.setDate(3, endDate);
            ps.setDate(4, startDate);
            ps.setDate(5, startDate);
            ps.setDate(6, endDate);
            ps.setDate(7, endDate);
            ps.setId(8, accountId);
            rows = ps.getRows();
        }   
        return rows;
    }

    /*
     * get layout changes interactions
     */
    public static Row getEventLayoutChanges(Context ctx, Id scoId) throws Exception {
        // Only one row is taken, with no ORDER BY, so when several rows share a sco the row
        // returned is not fixed.
        Statement ps = ctx.prepareStatement("Select TOP 1 JSON_QUERY(LAYOUT_INTERACTION_DATA,'$') as layoutchanges, SCO_ID from PPS_LAYOUT_INTERACTIONS where SCO_ID = ?");
        ps.setId(1, scoId);
        return ps.getRow();
    }

}
