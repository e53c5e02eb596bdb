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
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.IdentityTicket;
import com.lanvadex.breeze.model.NamedWebinarLicenseAllocation;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoDAL {
    private static final Logger logger = LogManager.getLogger(ScoDAL.class);

    /*Get a fields list of a webinar license id
     *
     */
    public static Row getUserWebinarLicenseAllocation(Context ctx, Id accountId, Id principalId) throws Exception {
        String sql = "SELECT s.sco_id,(CASE WHEN w.disabled IS NOT NULL THEN w.disabled " +
                "\t   ELSE(SELECT g.disabled FROM pps_principals g WHERE g.principal_id = w.group_id)" +
                "\t   END) disabled, s.name, q.limit as quota " +
                "FROM pps_named_webinar_license_allocation w " +
                "LEFT JOIN pps_acl_quotas q" +
                "\tON q.acl_id = w.license_id " +
                "LEFT JOIN pps_scos s ON s.sco_id = w.license_id " +
                "WHERE s.account_id = ? AND w.principal_id = ? ";

        Statement ps = ctx.prepareStatement(sql);
        ps.setId(1, accountId);
        ps.setId(2, principalId);
        return ps.getRow();

    }

    /*Get an entry from the named webinar license allocation mapping personanlized grp and principal id
     *
     */
    public static Id getNamedWebinarLicenseGroupId(Context ctx, Id licenseId) {
        Id result = null;
        try {
            Statement ps;
            String sql = "select * from PPS_NAMED_WEBINAR_LICENSE_ALLOCATION WITH (NOLOCK) where LICENSE_ID=?";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, licenseId);
            result = ps.getRow().getId(NamedWebinarLicenseAllocation.GROUP_ID);
        } catch (Exception e) {
            logger.debug("No entry in Named Webinar License Allocation exists " + e.getMessage());
        }
        return result;
    }

    /*Retrieve the webinar license id
     *
     */
    public static Id getMyWebinarLicenseId(Context ctx, Id principalId) {
        Id result = null;
        try {
            Row row = getNamedWebinarLicenseAllocation(ctx,principalId);
            ctx.fetch(new Principal(row.getId(NamedWebinarLicenseAllocation.GROUP_ID)));
            if (row != null && row.getString(NamedWebinarLicenseAllocation.DISABLED) == null) {
                result = row.getId(NamedWebinarLicenseAllocation.LICENSE_ID);
            }
        } catch (Exception e) {
            logger.debug("No entry in Named Webinar License Allocation exists " + e.getMessage());
        }
        return result;
    }

    /*UnDelete an entry from the webinar  license Id
     *
     */
    public static int undeleteNamedWebinarLicenseAllocation(Context ctx, Id principalId, Id licenseId, Id groupId) throws Exception {
        String sql = "update PPS_NAMED_WEBINAR_LICENSE_ALLOCATION set group_id=?, disabled=null where principal_id=? and license_id=? ";
        Statement ps = ctx.prepareStatement(sql);

        ps.setId(1, groupId);
        ps.setId(2, principalId);
        ps.setId(3, licenseId);

        return ps.executeUpdates();
    }
    /*Get a list of webinar licenses associated with a group
     *
     */
    public static Rows getAllNamedWebinarLicensesForGroup(Context ctx, Id groupId) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * FROM PPS_NAMED_WEBINAR_LICENSE_ALLOCATION WHERE GROUP_ID=? AND DISABLED IS NULL");
        Statement ps;

        ps = ctx.prepareStatement(stringBuilder.toString());
        ps.setId(1, groupId);

        return ps.getRows();
    }
    /*Update the seminar expected load field for all the seminar sessions
     * given the folderId for seminar session
     */
    public static int updateSeminarSessionEventLoad(Context ctx, Id licenseId, long load) throws Exception {
        String sql ="update PPS_ACL_FIELDS set value = ? where FIELD_ID = ?  and ACL_ID in (select sco_id from PPS_SCOS where disabled is null and SOURCE_SCO_ID in  (select sco_id from pps_scos where folder_id = ? and DISABLED is null))" ;

        Statement ps = ctx.prepareStatement(sql);
        ps.setLong(1, load);
        ps.setLong(2, FieldName.AF_SEMINAR_EXPECTED_LOAD);
        ps.setId(3, licenseId);

        return ps.executeUpdates();
    }
    /*Check if this is a webinar license or not
     *
     */
    public static boolean isNamedWebinarLicense(Context ctx, Id scoId) {
        boolean result = true;
        try {
            Statement ps;
            String sql = "SELECT * FROM PPS_ACL_QUOTAS WITH (NOLOCK) WHERE ACL_ID = ? and QUOTA_ID=?";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, scoId);
            ps.setLong(2, AclQuota.TYPE_NAMED_WEBINAR);
            ps.getRow().getId(AclQuota.ID);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    /*Retrieves a list of webinar users with user id, account id
     *
     */
    public static Rows getNamedWebinarUsers(Context ctx, ActionRequest req) throws Exception {
        return getNamedWebinarUsers(ctx, req, null);
    }

    public static Rows getNamedWebinarUsers(Context ctx, ActionRequest req, Id accountId) throws Exception {

        String sql = "select p.principal_id, s.account_id, s.sco_id, s.folder_id, s.name, s.type, s.icon, s.url_path, (case when s.disabled is not null then 0 when (select p1.disabled from pps_principals p1 where w.group_id = p1.principal_id ) is not null then 0 else q.limit end) as license_quota from pps_named_webinar_license_allocation w " +
                "WITH (NOLOCK)" +
                " left join pps_principals p on w.principal_id = p.principal_id left join pps_scos s on w.license_id = s.sco_id left join pps_acl_quotas q on w.license_id = q.acl_id where p.account_id = ? ";
        Statement ps = ctx.prepareStatement(sql, new Filter(req));
        ps.setId(1,(accountId != null) ? accountId : ctx.getAccount() );
        return ps.getRows();
    }

    /**
     * Disable Webinar licence scos
     *
     * @param ctx
     * @param accountId
     * @return
     * @throws Exception
     */
    public static int disableWebinarLicenseScos(Context ctx, Id accountId) throws Exception {
        String selectSql = "SELECT sco_id FROM pps_scos s JOIN pps_named_webinar_license_allocation w ON s.sco_id = w.license_id WHERE s.account_id=? AND w.disabled is not null";
        Statement psScoIds = ctx.prepareStatement(selectSql);
        psScoIds.setId(1, accountId);
        Rows scoIdRows = psScoIds.getRows();
        if (scoIdRows.rowCount() == 0) {
            return 0;
        }
        List<Id> scoInternalList = new ArrayList<>();
        int maxChunkSize = ConfigProperty.maxPsParameterCount;
        for (Row row : scoIdRows) {
            scoInternalList.add(row.getId(Sco.ID));
        }
        int result = 0;

        while (!scoInternalList.isEmpty()) {
            int chunkSize = Math.min(scoInternalList.size(), maxChunkSize);
            List<Id> scoIdsChunk = scoInternalList.subList(0, chunkSize);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("UPDATE pps_scos SET disabled = GETUTCDATE() WHERE sco_id IN (");
            for (int i = 0; i < scoIdsChunk.size(); i++) {
                stringBuilder.append(i == 0 ? "?" : ",?");
            }
            stringBuilder.append(") ");
            Statement ps = ctx.prepareStatement(stringBuilder.toString());
            int index = 1;
            for (Id scoId : scoIdsChunk) {
                ps.setId(index++, scoId);
            }
            int updatedScosCount = ps.executeUpdates();
            result += updatedScosCount;
            scoInternalList.subList(0, chunkSize).clear();
        }
        return result;
    }


    /*Retrieves a list of webinar licenses associated with a folder
     *
     */
    public static Rows getNamedWebinarLicenses(Context ctx, Id scoId) {
        Rows result = null;
        try {
            Statement ps;
            String sql = "select * from pps_scos s WITH (NOLOCK) where s.folder_id=?  " +
                    "and s.disabled is null and s.sco_id in  ( select acl_id from pps_acl_quotas WITH (NOLOCK) where quota_id=? ) ";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, scoId);
            ps.setLong(2, AclQuota.TYPE_NAMED_WEBINAR);

            result = ps.getRows();
        } catch (Exception e) {
            logger.debug("No webinar licenses found " + e.getMessage());
        }
        return result;
    }
    /*Check if the current user has a webinar license
     *
     */
    public static boolean isWebinarUser(Context ctx, Id principalId) {
        try {
            Statement ps;
            String sql = "select * from pps_named_webinar_license_allocation WITH (NOLOCK) where principal_id = ? and disabled is null ";

            ps = ctx.prepareStatement(sql);
            ps.setId(1, principalId);
            ps.getRow();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /*Disable the session events which are in future for a seminar
     *
     */
    public static int disableFutureSeminarEventSessionsForSeminar(Context ctx, Id seminarId)
            throws Exception {

        int minOffset = 1;
        String sql ="UPDATE PPS_SCOS set disabled=GETUTCDATE()  where (TYPE = ? or TYPE = ?)  and DISABLED is null  and DATE_BEGIN >= DATEADD(mi, "
                + minOffset + ", GETUTCDATE()) and SOURCE_SCO_ID = ?";

        Statement ps = ctx.prepareStatement(sql);
        ps.setLong(1, Sco.TYPE_SEMINAR_SESSION);
        ps.setLong(2, Sco.TYPE_EVENT);
        ps.setId(3, seminarId);

        return ps.executeUpdates();
    }

    // check if scoId is named webinar child of webinar content 'scoId' is from content sco
    public static boolean isNamedWebinarChild(Context ctx, Id scoId) throws Exception {
        String sql = "SELECT * FROM PPS_NAMED_WEBINAR_LICENSE_ALLOCATION as a left join PPS_ACL_ROLLUP as r on a.LICENSE_ID = r.PARENT_ACL_ID where r.ACL_ID = ? ";

        Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(sql));
        ps.setId(1, scoId);

        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

        return result;
    }

    public static void deleteScoShortcutByType(Context ctx, Id aclId, long type) throws Exception {
        Statement ps = ctx.prepareStatement("DELETE FROM PPS_SCO_SHORTCUTS WHERE acl_id = ? AND type = ? ");
        ps.setId(1, aclId);
        ps.setLong(2, type);

        ps.executeUpdates();
    }

    public static Rows getSessionEventsByScosAfterStartTime(Context ctx, List<Id> scoIdList, Date startTime) throws Exception {
        if (scoIdList.isEmpty()) {
            return Rows.getRows(Collections.emptyList());
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * ");
        stringBuilder.append("FROM PPS_SCOS s WITH (NOLOCK)");
        stringBuilder.append("WHERE s.DISABLED is NULL AND s.DATE_BEGIN > ? AND s.SOURCE_SCO_ID IN (");
        for (int i = 0; i < scoIdList.size(); i++) {
            stringBuilder.append(i == 0 ? "?" : ",?");
        }
        stringBuilder.append(") ORDER BY DATE_BEGIN ");
        Statement ps = ctx.prepareStatement(stringBuilder.toString());
        ps.setDate(1, startTime);
        int index = 2;
        for (Id scoId : scoIdList) {
            ps.setId(index++, scoId);
        }

        return ps.getRows();
    }

    public static Rows getPresentAndFutureEventsByScos(Context ctx, List<Id> scoIdList) throws Exception {
        if (scoIdList.isEmpty()) {
            return Rows.getRows(Collections.emptyList());
        }
        List<Id> scoInternalList = new ArrayList<>(scoIdList);

        int maxChunkSize = ConfigProperty.maxPsParameterCount;

        List<Row> resultList = new ArrayList<>();

        while (!scoInternalList.isEmpty()) {
            int chunkSize = Math.min(scoInternalList.size(), maxChunkSize);
            List<Id> scoIdsChunk = scoInternalList.subList(0, chunkSize);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("SELECT * ");
            stringBuilder.append("FROM PPS_SCOS s WITH (NOLOCK)");
            stringBuilder.append("WHERE s.DISABLED is NULL AND s.DATE_END > getutcdate() AND s.SOURCE_SCO_ID IN (");
            for (int i = 0; i < scoIdsChunk.size(); i++) {
                stringBuilder.append(i == 0 ? "?" : ",?");
            }
            stringBuilder.append(") ");
            Statement ps = ctx.prepareStatement(stringBuilder.toString());
            int index = 1;
            for (Id scoId : scoIdsChunk) {
                ps.setId(index++, scoId);
            }
            
            List<Row> resultListChunk = ps.getRows().toList();
            resultList.addAll(resultListChunk);
            scoInternalList.subList(0, chunkSize).clear();
        }
        
        Rows scoRows = DBRows.getRows(resultList);
        Rows result = scoRows.sort(Sco.comparatorByDateBegin());
        logger.info("Loaded " + resultList.size() + " SCOs");
        return result;
    }

    /**
     * Checks if an scoId is a customization sco
     * @param ctx
     * @param scoId
     * @return A boolean indicating if the scoId corresponds to a customization sco (true) or not (false).
     * @throws Exception
     */
    public static boolean isCustomizationSCO(Context ctx, Id scoId) throws Exception {
        String sql = "select sco_id from pps_scos WITH (NOLOCK) where sco_id = ? and type = ? and icon=?";
        sql = DB.getUtilityQueries().wrapWithExists(sql);

        Statement ps = ctx.prepareStatement(sql);
        ps.setId(1, scoId);
        ps.setLong(2, Sco.TYPE_CONTENT);
        ps.setLong(3, Sco.ICON_LOGOS);

        boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());

        return result;
    }

    /**
     * check value of the named vc license option in the account's acl fields
     *
     * @param ctx
     * @param accountId
     * @return
     */
    public static boolean isNamedVCLicenseEnabled(Context ctx, Id accountId) throws Exception {
        AclField field = new AclField(accountId);
        field.set(AclField.FIELD_ID, FieldName.AF_NAMED_VC_LICENSE_ENABLED);
        boolean namedVCLicenseOptionValue = false;
        try {
            namedVCLicenseOptionValue = ctx.fetch(field).getBoolean(AclField.VALUE);
        } catch (StatusException.NoData e)  {
            namedVCLicenseOptionValue = false;
        }
        return  namedVCLicenseOptionValue;
    }

    public static Row getIdentityTicketByTranscript(Context ctx, Id transcriptId) throws Exception {
        Statement ps =  ctx.prepareStatement(
                "SELECT TOP 1 " + new IdentityTicket().getSelectStar() + "  FROM PPS_IDENTITY_TICKETS t " +
                        " WHERE t.transcript_id = ? AND t.status = 'N' AND date_created >= DATEADD(mi, "
                        + -ConfigProperty.oneTimeTokenValidityInMinutes + ", GETUTCDATE()) " +
                        " ORDER BY date_created DESC"
        );

        ps.setId(1, transcriptId);

        return ps.getRow();
    }

    // Inserts a new identity ticket unless a still valid, not attempted one exists for the transcript
    public static void addIdentityTicket(Context ctx, Id transcriptId, String token) throws Exception {
        StringBuilder insText = new StringBuilder();
        insText.append("INSERT INTO pps_identity_tickets (transcript_id, token, status, date_created) ");
        insText.append("SELECT TOP 1 ?, ?, ?, ? ");
        insText.append("WHERE NOT EXISTS(SELECT 1 FROM pps_identity_tickets it WHERE it.transcript_id = ? AND status = 'N' ");
        insText.append(" AND date_created >= DATEADD(mi, " + -ConfigProperty.oneTimeTokenValidityInMinutes + ", GETUTCDATE()) ");
        insText.append(")");
        Statement ps = ctx.prepareStatement(insText.toString());
        int index = 1;
        ps.setId(index++, transcriptId);
        ps.setSensitiveString(index++, token);
        ps.setString(index++, IdentityTicket.STATUS_NOT_ATTEMPTED);
        ps.setDate(index++, ctx.getDate());
        ps.setId(index++, transcriptId);

        ps.executeUpdate();
    }

    public static Row getTranscriptByIdentityTicket(Context ctx, Id roomId, String token) throws Exception {
        StringBuilder cmdText = new StringBuilder();
        cmdText.append("SELECT TOP 1 t.* FROM pps_transcripts t ");
        cmdText.append("   JOIN pps_identity_tickets it ON it.transcript_id = t.transcript_id ");
        cmdText.append("   JOIN pps_scos s ON t.sco_id = s.sco_id ");
        cmdText.append("WHERE it.token = ? ");
        cmdText.append("   AND it.[status] = 'N' ");
        cmdText.append("   AND it.date_created >= DATEADD(mi, " + -ConfigProperty.oneTimeTokenValidityInMinutes + ", GETUTCDATE()) ");
        cmdText.append("   AND (t.sco_id = ? OR (s.source_sco_id = ? AND s.[type] = ?)) " );
        cmdText.append("ORDER BY it.date_created ");

        Statement ps = ctx.prepareStatement(cmdText.toString());
        ps.setSensitiveString(1, token);
        ps.setId(2, roomId);
        ps.setId(3, roomId);
        ps.setLong(4, Sco.TYPE_CONTENT);
        return ps.getRow();
    }


    public static int deleteExpiredIdentityTickets(Context ctx, int batchSize, Date dateThreshold) throws Exception {

        Statement ps = ctx.prepareStatement("DELETE TOP(?) FROM pps_identity_tickets WHERE date_created <= ?");
        ps.setLong(1, batchSize);
        ps.setDate(2, dateThreshold);

        int ticketsDeleted = ps.executeUpdates();
        return ticketsDeleted;
    }

    public static boolean isFolderInsideCurriculum(Context ctx, Rows rows ) throws Exception {
        boolean isFolderInsideCurriculum = false;
        List <Long> listScoId = new ArrayList<>();
        for (Row row : rows.toList())  {
            listScoId.add(row.getId("sco-id").getDatabaseId());
        }
        String scoIds = String.join(",", listScoId.stream()
                .map(scoId -> scoId.toString())
                .collect(Collectors.toSet()));

        String selectStatementText = "SELECT TOP 1 * FROM pps_scos WITH(NOLOCK) WHERE sco_id IN(SELECT s1.folder_id " +
                "FROM pps_scos s1 WITH(NOLOCK)WHERE s1.sco_id IN ( " + scoIds + " ) AND s1.type = ? ) AND type = ?";
        String statementTextWithExists = DB.getUtilityQueries().wrapWithExists (selectStatementText);
        Statement st = ctx.prepareStatement (statementTextWithExists);
        st.setLong(1, Sco.TYPE_FOLDER);
        st.setLong(2, Sco.TYPE_CURRICULUM);
        isFolderInsideCurriculum = st.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
        return isFolderInsideCurriculum;
    }

    /**
     * Method returns a map with principal names indexed by acl ID
     * @param ctx
     * @param scos
     * @return
     * @throws Exception
     */
    public static Map<String, String> getOwnerNamesFromScos(Context ctx, List<String> scos) throws Exception {
        Map<String, String> ownerNamesMap = new HashMap<>();
        if ( scos == null || scos.isEmpty()) {
            return ownerNamesMap;
        }
        String scoString = DBUtilityQueries.arrayToCsvString(scos.toArray(new String[0]), Sco.ID);
        String sql = "SELECT ACL_ID, NAME FROM PPS_PRINCIPALS P JOIN PPS_ACLS PAC ON P.PRINCIPAL_ID = PAC.OWNER_PRINCIPAL_ID " +
                " WHERE PAC.ACL_ID IN ( " + scoString + " );";

        Statement ps = ctx.prepareStatement(sql);
        Rows rows = ps.getRows();
        Iterator<Row> rowsIterator = rows.iterator();
        while ( rowsIterator.hasNext()) {
            Row row = rowsIterator.next();
            ownerNamesMap.put(row.getString(Acl.ID), row.getString("name"));
        }
        return ownerNamesMap;
    }

    /**
     * Method returns database rows with all the asset entry filenames that are associated with any of the scos
     * provided as parameter.
     * @param ctx
     * @param contentIds
     * @return
     * @throws Exception
     */
    public static Rows getContentFileName(Context ctx, String contentIds) throws Exception {
        if(StringUtils.isEmpty(contentIds)){
            return Rows.getRows(new ArrayList<>());
        }
        String sqlBeforeList = "SELECT DISTINCT filename, sa.sco_id FROM pps_asset_entries ae JOIN pps_sco_assets sa ON " +
                "ae.asset_id = sa.asset_id WHERE sa.sco_id IN (";

        return getRowsByIdList(ctx, sqlBeforeList, ")", contentIds);
    }

    private static Rows getRowsByIdList(Context ctx, String sqlBeforeList, String sqlAfterList, String idList) throws Exception {
        LinkedHashSet<String> idSet = new LinkedHashSet<>();
        if (idList != null) {
            for (String part : idList.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    idSet.add(trimmed);
                }
            }
        }
        List<Row> resultList = new ArrayList<>();
        if (idSet.isEmpty()) {
            return Rows.getRows(resultList);
        }
        List<String> ids = new ArrayList<>(idSet);
        int maxChunkSize = ConfigProperty.maxPsParameterCount;
        while (!ids.isEmpty()) {
            int chunkSize = Math.min(ids.size(), maxChunkSize);
            List<String> idsChunk = ids.subList(0, chunkSize);
            StringBuilder stringBuilder = new StringBuilder(sqlBeforeList);
            for (int i = 0; i < idsChunk.size(); i++) {
                stringBuilder.append(i == 0 ? "?" : ",?");
            }
            stringBuilder.append(sqlAfterList);
            Statement ps = ctx.prepareStatement(stringBuilder.toString());
            int index = 1;
            for (String id : idsChunk) {
                ps.setString(index++, id);
            }
            resultList.addAll(ps.getRows().toList());
            ids.subList(0, chunkSize).clear();
        }
        return DBRows.getRows(resultList);
    }

    /**
     * Method returns the name of the latest chat transcript from a meeting scoId
     * @param ctx
     * @param meetingId
     * @return A database row with the name of the latest transcript related to the meeting provided as parameter
     * @throws Exception
     */
    public static Row getLatestMeetingChatTranscript(Context ctx, String meetingId) throws Exception {
        String sql = " select top 1 name from pps_scos where source_sco_id = ? and icon = ? order by date_created desc";
        Statement ps = ctx.prepareStatement(sql);
        ps.setString(1, meetingId);
        ps.setLong(2, Sco.ICON_TRANSCRIPT);

        return ps.getRow();
    }

    /*
    *   Get Row in pps_scos table based on source_sco_id and account_id
     */
    public static Row getScoByScourceSco(Context ctx, Id sourceScoId, Id accountId) throws Exception{
        Statement ps = ctx.prepareStatement("SELECT TOP 1  " + new Sco().getSelectStar() + " FROM pps_scos WITH(NOLOCK) WHERE source_sco_id = ? and account_id = ? and disabled is NULL");
        ps.setId(1, sourceScoId);
        ps.setId(2, accountId);

        return ps.getRow();
    }

    /*
     * Retrieves the non-deleted assets of the given chat ScoId's
     */
    public static Rows getChatScoAssets(Context ctx, String scoIdsString) throws Exception {
        String sqlBeforeList = "SELECT  * from PPS_ASSETS a, PPS_SCO_ASSETS sa WHERE sa.SCO_ID in (";
        String sqlAfterList = ") AND sa.ASSET_ID = a.ASSET_ID AND sa.DELETED is NULL";

        return getRowsByIdList(ctx, sqlBeforeList, sqlAfterList, scoIdsString);
    }
}
