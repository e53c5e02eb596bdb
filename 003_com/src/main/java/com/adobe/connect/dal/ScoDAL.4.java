package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import java.util.ArrayList;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoDAL
{
    private static final Logger logger = LogManager.getLogger(ScoDAL.class);

    /**
     * Return the login, id and e-mail of the principals with access to this sco who are to get the notification
     * for the given e-mail template action. When no list mode is given, it is derived from the template.
     * Depending on the list mode, the principals are restricted by their transcript status for the source sco.
     * Unless the action is a retry, principals the action was already completed for are left out.
     */
    public static Rows listNotificationEmails(Context ctx, Id accountId, Id sco, Id sourceScoId, int listMode, String templateId, Row action)
    throws Exception
    {
        final int LIST_ENROLLED = 0x01;
        final int LIST_TAKEN = 0x02;
        final int LIST_FAILED = 0x08;
        final int LIST_NOT_TAKEN = 0x10;
        final int LIST_SPECIFIC_ENROLLEES = 0x20;
        final int LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS = 0x40;
        // A list mode of -1 means the caller left it to the template. A template that maps to no
        // mode gets an empty result and no query is run.
        if (listMode == -1)
        {
            if (templateId.equals(Action.EVENT_ABSENTEE_FOLLOW_UP))
            {
                listMode = LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS;
            }
            else if (templateId.equals(Action.EVENT_THANK_YOU))
            {
                listMode = LIST_TAKEN;
            }
            else if (templateId.equals(Action.EVENT_REMINDER) || templateId.equals(Action.EVENT_UPDATE) || templateId.equals(Action.EVENT_INVITE))
            {
                listMode = LIST_ENROLLED;
            }
            else
            {
                return Rows.getRows(new ArrayList()); 
            }
        }

        // Specific enrollees are not resolved by this query, so this mode always returns an empty
        // result.
        if (listMode == LIST_SPECIFIC_ENROLLEES)
        {
            return Rows.getRows(new ArrayList()); 
        }

        StringBuffer stringBuffer = new StringBuffer(
                "SELECT distinct p.login, p.principal_id, "
                        + Dictionary.getFieldEnum().getSelect(FieldName.AF_EMAIL, "p.principal_id") + " "
                        + "FROM pps_group_member_rollup g "
                        + "JOIN pps_principals p ON g.principal_id = p.principal_id "
                        + "JOIN pps_acl_entries AS a WITH (INDEX(PK2_PPS_ACL_ENTRIES)) ON g.group_id = a.principal_id " // using a index seek here instead of a scan 
                        + "JOIN pps_scos s ON s.sco_id = a.acl_id "
                        + "LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? "
                        + "WHERE p.has_children = 0 AND p.disabled IS NULL AND a.acl_id = ? "
                        + "AND p.account_id = s.account_id AND "
                        + "(s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) "
                        + "AND a.permission_id IN (?,?,?,?,?) "
                        + "AND s.account_id = ? "
        );

        int numExtra = 0;
        // When the enrolled bit is set, no transcript filter is added and every principal with
        // access is listed, whatever other bits are set.
        if ((listMode & LIST_ENROLLED) != LIST_ENROLLED)
        {

            // The branches are tested in this order, so when several bits are set only the first
            // match applies. Failed together with not-taken lists everyone without a passed or
            // completed transcript, which includes principals with no transcript at all.
            if (((listMode & LIST_FAILED) == LIST_FAILED) && ((listMode & LIST_NOT_TAKEN) == LIST_NOT_TAKEN))
            {
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
            else if ((listMode & LIST_FAILED) == LIST_FAILED)
            {
                // list users who have a transcript, and only for 'F' states
                stringBuffer.append(" AND p.principal_id IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status = 'F') ");
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 2;
            }
            else if ((listMode & LIST_NOT_TAKEN) == LIST_NOT_TAKEN)
            {
                // no transcripts are present, and do not allow if user has status "C" or "P"
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'F', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
            else if ((listMode & LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS) == LIST_NOT_TAKEN_AND_NOT_IN_PROGRESS)
            {
                // no transcripts are present
                stringBuffer.append(" AND p.principal_id NOT IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'F', 'C', 'I') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
            else if ((listMode & LIST_TAKEN) == LIST_TAKEN)
            {
                // list users who have a transcript
                stringBuffer.append(" AND p.principal_id IN " +
                        " (SELECT principal_id " +
                        "  FROM pps_transcripts t " +
                        "  WHERE t.sco_id = ? AND " +
                        "        t.status IN ('P', 'F', 'C') AND " +
                        "        t.principal_id IS NOT NULL) ");
                numExtra = 1;
            }
        }

        // if the status of action is retry then we will resend event emails, otherwise follow normal behavior
        boolean isRetry = Action.STATUS_RETRY.equals(action.getString(Action.STATUS));
        if (!isRetry)
        {
            // Principals for whom this action is already marked 'C' are skipped, so sending again
            // only reaches the ones still pending. A retry leaves this filter out and sends to all
            // of them again.
            stringBuffer.append(" AND p.principal_id NOT IN " +
                    " (SELECT principal_id " +
                    "  FROM pps_action_principal_status " +
                    "  WHERE action_id = ? AND status = 'C') ");
        }

        // Placeholders are bound in the order they appear in the SQL: opt-out field id, sco, event
        // type, opt-out value, the two permissions exempt from opt-out, the five allowed
        // permissions, account, then one per transcript subquery, then the action id. Any change
        // to the SQL text must keep this sequence in step.
        Statement ps = ctx.prepareStatement(stringBuffer.toString());
        int index = 0;
        index++;
        ps.setLong(index, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
        index++;
        ps.setId(index, sco);
        index++;
        ps.setLong(index, Sco.TYPE_EVENT);
        index++;
        ps.setString(index, Boolean.FALSE.toString());
        index++;
        ps.setLong(index, AclEntry.INVITED);
        index++;
        ps.setLong(index, AclEntry.DENIED);
        index++;
        ps.setLong(index, AclEntry.VIEW);
        index++;
        ps.setLong(index, AclEntry.MINI_HOST);
        index++;
        ps.setLong(index, AclEntry.INVITED);
        index++;
        ps.setLong(index, AclEntry.HOST);
        index++;
        ps.setLong(index, AclEntry.EVIL_HOST);
        index++;
        ps.setId(index, accountId);
        // numExtra matches the number of transcript subqueries appended above, which is two for
        // the failed-only mode and one for the others. Each subquery takes the transcript sco as
        // its placeholder.
        for (int  i = 0; i < numExtra; i++)
        {
            index++;

            // the transcripts are looked up on the source sco, or on the sco itself when there is none
            ps.setId(index, sourceScoId == null ? sco : sourceScoId);
        }

        if (!isRetry)
        {
            index++;
            ps.setId(index, action.getId(Action.ID));
        }

        Rows rows = ps.getRows();
        // The row cap is 50 times the configured database maximum, so large audiences are not cut
        // at the normal limit.
        rows.setMaxRows(ConfigProperty.dbMaxRows * 50);
        return rows;
    }

    /**
     * Get list of principal objects who belong to the supplied group in the specified permissions by sco id.
     * 
     * @param scoId, group: for specified sco find all principal of the given group type
     * group types are include: enrolled, taken, not taken
     * @param permissions: the permission ids the need to be included
     * @param resultType type of list result (e.g. list, count, etc.)
     * 
     */
    public static Rows getPrincipalbyScoGroup(Context ctx, Id scoId, int group, String[] permissions, String login, DBRows.ResultType resultType) throws Exception
    {
        final int SCO_TAKEN = 0x01;
        final int SCO_NOT_TAKEN = 0x02;
        // A group of -1 means no transcript filter, and the work is passed to listPrincipals with
        // the fully fetched sco.
        if (group == -1)
        {
            return listPrincipals(ctx, new Sco(ctx.fetch( new Sco( scoId ) )), permissions, true, login, resultType);
        }

        // An empty or null permission list falls back to the five access levels that count as
        // having access to the sco.
        if ((null == permissions) || (0 == permissions.length))
            permissions = new String[] { AclEntry.VIEW, AclEntry.MINI_HOST, AclEntry.INVITED, AclEntry.HOST, AclEntry.EVIL_HOST };

        StringBuffer permissionIdParams = new StringBuffer("");
        // This builds one placeholder per permission, for example "?,?,?" for three. It needs at
        // least one permission, which the default above ensures.
        for (int i = 0; i < permissions.length - 1; i++)
            permissionIdParams.append("?,");

        permissionIdParams.append("?");

        final String whereConditionLogin = (login == null) ? "" : " AND p.login=? ";
        
        StringBuilder sqlCommandTextBuilder = new StringBuilder( "SELECT " );
        
        // A result type other than count, exists or list adds no select list here, which leaves
        // the SQL incomplete.
        if( DBRows.ResultType.COUNT.equals( resultType ) )
        {
            sqlCommandTextBuilder.append( "COUNT(p.principal_id) as '" + DBRows.ResultType.COUNT.toString() + "'"  );
        }
        else if( DBRows.ResultType.EXISTS.equals( resultType ) )
        {
            // This CASE WHEN EXISTS( is closed after the WHERE clause, further down. Every filter
            // in between becomes part of the EXISTS subquery.
            sqlCommandTextBuilder.append( "CASE WHEN EXISTS(SELECT p.principal_id" );
        }
        else if( DBRows.ResultType.LIST.equals( resultType ) )
        {
            sqlCommandTextBuilder.append( "DISTINCT p.login, p.principal_id, g.group_id, a.permission_id, p.name, "
                            + Dictionary.getFieldEnum().getSelect( FieldName.AF_EMAIL, "p.principal_id") );
        }
        
        sqlCommandTextBuilder.append( " " );
        
        sqlCommandTextBuilder.append( "FROM pps_group_member_rollup g " );
        sqlCommandTextBuilder.append( "JOIN pps_principals p ON g.principal_id = p.principal_id " );
        sqlCommandTextBuilder.append( "JOIN pps_acl_entries AS a ON g.group_id = a.principal_id " );
        sqlCommandTextBuilder.append( "JOIN pps_scos s ON s.sco_id = a.acl_id " );
        sqlCommandTextBuilder.append( "LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? " );

        // The WHERE clause is only written for the taken and not-taken groups. Any other group
        // value leaves the query with joins only and no sco or permission filter, while the
        // parameters below are still bound.
        if ((group == SCO_TAKEN) || (group == SCO_NOT_TAKEN))
        {
            if ( ConfigProperty.legacyScoAttendanceAlgorithm ) 
            {
                logger.info( "Using old SCO attendance algorythm (LEGACY_SCO_ATTENDANCE_ALGORITHM=true)" );
                // In the legacy algorithm a principal counts as attending when there is any
                // transcript on the source sco created after this sco was created. The LEFT JOIN
                // is tested for NULL further down.
                sqlCommandTextBuilder.append( "LEFT JOIN pps_transcripts t2 " );
                sqlCommandTextBuilder.append( "  ON t2.sco_id = s.source_sco_id " );
                sqlCommandTextBuilder.append( "    AND t2.date_created > s.date_created" );
                sqlCommandTextBuilder.append( "    AND t2.status IN ('P', 'F', 'C', 'I') " );
                sqlCommandTextBuilder.append( "    AND t2.principal_id = p.principal_id " );
            }

            sqlCommandTextBuilder.append( "WHERE p.has_children = 0 AND p.disabled IS NULL " );
            sqlCommandTextBuilder.append( whereConditionLogin );
            sqlCommandTextBuilder.append( "AND a.acl_id = ? " );
            sqlCommandTextBuilder.append( "AND p.account_id = s.account_id " );
            sqlCommandTextBuilder.append( "AND (s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) " );
            sqlCommandTextBuilder.append( "AND a.permission_id IN (" + permissionIdParams + ") " );
            sqlCommandTextBuilder.append( "AND p.principal_id > 0 " );
            
            if ( ConfigProperty.legacyScoAttendanceAlgorithm )
            {
                if (group == SCO_NOT_TAKEN)
                    sqlCommandTextBuilder.append( " AND t2.TRANSCRIPT_ID IS NULL " );

                if (group == SCO_TAKEN)
                    sqlCommandTextBuilder.append( " AND t2.TRANSCRIPT_ID IS NOT NULL " );
                
            }
            else
            {
                // In the current algorithm a principal counts as attending when a transcript on
                // the source sco overlaps the sco's begin to end window. An open transcript is
                // measured up to the time its session was disabled.
                sqlCommandTextBuilder.append( "AND " );
                sqlCommandTextBuilder.append( (group == SCO_NOT_TAKEN) ? "NOT " : "" );
                sqlCommandTextBuilder.append( "EXISTS (SELECT 1 FROM pps_transcripts t " );
                sqlCommandTextBuilder.append( "JOIN pps_user_sessions us ON t.session_id = us.session_id " );
                sqlCommandTextBuilder.append( "WHERE s.source_sco_id = t.sco_id " );
                sqlCommandTextBuilder.append( "   AND t.date_created <= s.date_end AND ISNULL(t.date_closed, us.[disabled]) >= s.date_begin " );                
                sqlCommandTextBuilder.append( "   AND t.principal_id = p.principal_id " );
                sqlCommandTextBuilder.append( "   AND t.[status] IN ('P', 'F', 'C', 'I')) " );
            }              
        }

        if (DBRows.ResultType.EXISTS.equals( resultType ))
        {
            sqlCommandTextBuilder.append( ") THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END" );                        
        }
        
        // for event reminders/thankyou/etc emails we send different types of event emails to different priniciple 
        // status (enrolled, etc) and we don't want to send the event emails to the same principles that we has 
        // already send
        if (ctx.getActionId() != null)
        {
            sqlCommandTextBuilder.append( " AND p.principal_id NOT IN " +
                    " (SELECT principal_id " +
                    "  FROM pps_action_principal_status " +
                    "  WHERE action_id = ? AND status = 'C') " );
        }
        
        Statement ps = ctx.prepareStatement( sqlCommandTextBuilder.toString() );
              
        // Binding follows the SQL order. The login placeholder sits in the WHERE clause before
        // a.acl_id, so it is bound right after the opt-out field id and before the sco id.
        int counter = 0;
        
        counter++;
        ps.setLong( counter, FieldName.AF_EVENT_INVITATIONS_OPT_OUT );
        if ( login != null )
        {
            counter++;
            ps.setString( counter, login );            
        }
        counter++;
        ps.setId( counter, scoId );
        counter++;
        ps.setLong( counter, Sco.TYPE_EVENT );
        counter++;
        ps.setString( counter, Boolean.FALSE.toString() );
        counter++;
        ps.setLong( counter, AclEntry.INVITED );
        counter++;
        ps.setLong( counter, AclEntry.DENIED );

        for (int i = 0; i < permissions.length; i++)
        {
            counter++;
            ps.setLong( counter, permissions[i] );
        }
        
        if ( ctx.getActionId() != null )
        {
            counter++;
            ps.setId( counter, ctx.getActionId() );
        }
        
        Rows rows = ps.getRows();
        rows.setMaxRows( ConfigProperty.dbMaxRows * 50 );
        // The row count is read before returning, so the query has already run by the time the
        // caller gets the rows.
        rows.rowCount();
        
        return rows;
    }

    /**
     * Retrieves the Transcript row based on the given ticket
     * 
     * @param ticket
     * @return transcript Row
     * @throws Exception
     */
    public static Row getTranscriptByTicket( Context ctx, final String ticket ) throws Exception
    {                
        // A ticket that contains "c-" is looked up in the current transcripts table, and any other
        // ticket in the transcript history table.
        boolean useCurrentTranscript = ticket.contains( "c-" );
        
        Statement ps = ctx.prepareStatement( 
                "SELECT " + ( useCurrentTranscript ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar() ) + " " +
                ( useCurrentTranscript ? " FROM pps_current_transcripts t WITH (NOLOCK) " : " FROM pps_transcripts t WITH (NOLOCK) " ) +
                " WHERE t.ticket = ?" 
        );
        // The ticket is bound as a sensitive string.
        ps.setSensitiveString( 1, ticket );
        return ps.getRow();        
    }

    public static boolean isTranscriptBySessionScoAndPrincipal( Context ctx, Id sessionId, Id scoId, Id principalId, boolean useCurrentTranscript ) throws Exception 
    {
        String sqlSelectText = "SELECT " + ( useCurrentTranscript ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar() ) + " " +
                ( useCurrentTranscript ? " FROM pps_current_transcripts t WITH (NOLOCK) " : " FROM pps_transcripts t WITH (NOLOCK) " ) +
                " WHERE t.session_id = ? AND t.sco_id = ? AND t.principal_id = ?";
        String sqlText = DB.getUtilityQueries().wrapWithExists( sqlSelectText );
        
        Statement ps = ctx.prepareStatement( sqlText );
        ps.setId( 1, sessionId );
        ps.setId( 2, scoId );
        ps.setId( 3, principalId );
        // The column written by wrapWithExists is read by the lower-cased name of the EXISTS
        // result type.
        boolean result = ps.getRow().getBoolean( DBRows.ResultType.EXISTS.toString().toLowerCase() );
        return result;       
    }
        
    public static Row getTranscriptByTicketAndScoId( Context ctx, final String ticket, Id scoId ) throws Exception
    {                
        boolean useCurrentTranscript = ticket.contains( "c-" );
        
        // Both tables are read with the Transcript select list, even when the current transcripts
        // table is used.
        Statement ps = ctx.prepareStatement( "SELECT " + new Transcript().getSelectStar() + " " +
                ( useCurrentTranscript ? " FROM pps_current_transcripts t" : " FROM pps_transcripts t" ) +
                " WHERE t.ticket = ? AND t.sco_id = ?" );
        ps.setSensitiveString( 1, ticket );
        ps.setId( 2, scoId );
        return ps.getRow();       
    }
     
    public static Asset createAsset(Context ctx, Id sco, String type, Asset asset, String baseLicenseType, String elevatedLicenseId, String elevatedLicenseDateStart, long iconType) throws Exception {
        ctx.update(asset);
        
        ScoAsset scoAsset = new ScoAsset();
        scoAsset.set(ScoAsset.SCO_ID, sco);
        scoAsset.set(ScoAsset.ASSET_ID, asset);
        scoAsset.set(ScoAsset.TYPE, type);
        // The new link takes the next version after the highest one the sco already has. It does
        // not change the sco's own version column.
        scoAsset.set(ScoAsset.VERSION, getMaxVersion(ctx, sco, null) + 1);
        scoAsset.set(ScoAsset.BASE_LICENSE_TYPE, baseLicenseType);
        scoAsset.set(ScoAsset.ELEVATED_LICENSE_ID, elevatedLicenseId);
        scoAsset.set(ScoAsset.ELEVATED_LICENSE_DATE_START, elevatedLicenseDateStart);        
        ctx.update(scoAsset);
        
        return asset;
    }
    
    public static void copyAssets(Context ctx, Sco src, Sco dest) throws Exception {
        // Only the source assets at the source sco's current version are copied. All of them go in
        // as a single new version of the destination, and the destination is then switched to that
        // version.
        long newCopyVersion = getMaxVersion(ctx, dest.getId(Sco.ID), null) + 1;
        Statement ps = ctx.prepareStatement(
            "INSERT INTO pps_sco_assets (asset_type, asset_id, sco_id, version) " +
            "SELECT src.asset_type, src.asset_id, ?, CAST(? AS INT)  " +
            "FROM pps_sco_assets src, pps_scos s  " +
            "WHERE src.sco_id = ?     AND src.sco_id = s.sco_id     AND src.version = s.version ");

        ps.setId(1, dest.getId(Sco.ID));
        ps.setLong(2, newCopyVersion);
        ps.setId(3, src.getId(Sco.ID));
        ps.executeUpdates();
        
        // update the destination sco's version
        Sco updatedDestSco = new Sco(dest.getId(Sco.ID));
        updatedDestSco.set(Sco.VERSION, newCopyVersion);
        ctx.update(updatedDestSco);
    }
    
    /**
     * check whether an asset with provided file path exists as a child of given parent.
     * 
     * @param parent The folder to validated as parent of the new sco
     * @param path The file path of the asset that the sco is reference
     * @return The asset id of the child asset, if any, that has the same path
     */
    public static Id isPathChildren(Context ctx, Id parent, String path, boolean checkForLink) throws Exception
    {
        Statement ps;
        int i = 1;
        // The stored procedure takes checkForLink first, and then the same parent and path that
        // the inline SQL binds. That is why the index starts at 1 and moves along.
        if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("ScoDAL.isPathChildren"))
        {
            ps = ctx.prepareStatement("{call ScoDAL_isPathChildren(?,?,?)}");
            ps.setBoolean(i++, checkForLink);
        }
        else
        {
            if (!checkForLink)
            {
                ps = ctx.prepareStatement(
                        "SELECT TOP 1 a.asset_id " +
                        "FROM pps_scos s " + 
                        " INNER JOIN pps_sco_assets sa ON sa.sco_id = s.sco_id" +
                        " AND sa.version = s.version " +
                        " INNER JOIN pps_assets a ON a.asset_id = sa.asset_id " +
                        " WHERE s.disabled IS NULL AND s.folder_id = ? AND a.physical_path = ? ");
            }
            else
            {
                // When checking for a link, the path is matched against the current assets of each
                // child's source sco rather than the child itself.
                ps = ctx.prepareStatement(
                        "SELECT TOP 1 a.asset_id " +
                        "FROM pps_scos s " + 
                        " INNER JOIN pps_scos ss ON ss.sco_id = s.source_sco_id " +
                        " INNER JOIN pps_sco_assets sa ON sa.sco_id = ss.sco_id AND sa.version = ss.version " +
                        " INNER JOIN pps_assets a ON a.asset_id = sa.asset_id " +
                        " WHERE s.disabled IS NULL AND s.folder_id = ? AND a.physical_path = ?");
            }
        }
        ps.setId(i++, parent);
        ps.setString(i++, path);
        // When no child matches, getRow is expected to raise NoData instead of returning null, as
        // the other lookups in this class rely on.
        return ps.getRow().getId(Asset.ID);
    }
    
    /**
     * check whether the sco is active child of the parent folder.
     * 
     * @param parent The folder to validated as parent of the sco
     * @param sco The sco to validate if any already has active linkage with parent
     * @param isScoCourse Check whether the sco is course type.
     * @return The linked active sco id of the parent if any
     */
    public static Id isScoActiveChild(Context ctx, Id parent, Id sco, boolean isScoCourse) throws Exception
    {
        Statement ps;
        // For a non-course sco, the check is whether the sco in that folder has an active source
        // sco. For a course, it is whether an active child of the folder uses the sco as its
        // source.
        if (!isScoCourse)
        {
            ps = ctx.prepareStatement(
                    "SELECT TOP 1 s.sco_id " +
                    "FROM pps_scos s " +
                    "WHERE s.disabled IS NULL AND s.sco_id = (select source_sco_id from pps_scos where folder_id=? and sco_id=?)");
        }
        else
        {
            ps = ctx.prepareStatement(
                    "SELECT TOP 1 s.sco_id " +
                    "FROM pps_scos s " +
                    "WHERE s.disabled IS NULL AND s.folder_id = ? AND s.source_sco_id = ?");
        }
        ps.setId(1, parent);
        ps.setId(2, sco);
        return ps.getRow().getId(Sco.ID);
    }    

    /**
     * Check whether the sco is child of the parent folder.
     * 
     * @param parent The folder to validated as parent of the sco
     * @param sco The sco to validate if any already has active linkage with parent
     * @return if parent-child trust relationship between passed parent and sco.
     */
    public static boolean isScoChild(Context ctx, Id parent, Id sco) throws Exception
    {
        try 
        {
            Statement ps = ctx.prepareStatement(
                    "SELECT s.sco_id " +
                    "FROM pps_scos s " +
                    "WHERE s.folder_id = ? AND s.sco_id = ?");
        
            ps.setId(1, parent);
            ps.setId(2, sco);            
            // The value is read only so that a missing row raises NoData, which is turned into
            // false below. Disabled scos still count as children.
            ps.getRow().getId(Sco.ID);
            return true;
        }
        catch ( StatusException.NoData e )
        {
            return false;
        }
    }
    
    /**
     * Checks existence of asset id in pps_sco_assets, pps_acl_rollup tables and also in pps_scos for the particular account.
     * 
     * <p>SQL Query
     * <code>SELECT TOP 1 s.sco_id
                    FROM pps_scos s, pps_acl_rollup r, pps_sco_assets sa
                    WHERE s.sco_id = r.acl_id
                        AND sa.sco_id = s.sco_id AND sa.version = s.version AND sa.asset_id = ?
                        AND s.disabled IS NULL AND s.source_sco_id IS NULL
                        AND r.parent_acl_id IN
                        ( SELECT tree_id
                            FROM pps_trees
                            WHERE account_id = s.account_id
                            AND type IN (0, 1, 3, 8, 12)
                        )</code>
      </p>
     * 
     * @param assetId sco asset id.
     * @return if in lib or not
     */
    public static boolean isPresentInContentLib(Context ctx, Id assetId) throws Exception
    {
        Statement ps = ctx.prepareStatement(
                "SELECT TOP 1 s.sco_id " +
                "FROM pps_scos s, pps_acl_rollup r, pps_sco_assets sa " +
                "WHERE s.sco_id = r.acl_id " +
                    "AND sa.sco_id = s.sco_id  " + 
                    "AND sa.version = s.version  " +
                    "AND sa.asset_id = ?  " +
                    "AND s.disabled IS NULL AND s.source_sco_id IS NULL  " +
                    "AND r.parent_acl_id IN ( " +
                     "SELECT tree_id FROM pps_trees WHERE account_id = s.account_id  " +
                     "AND type IN (0, 1, 3, 8, 12) " +
                    ")");
        ps.setId(1, assetId);

        try
        {
            ps.getRow().getId(Sco.ID);
            return true;
        }
        catch(StatusException.NoData nde)
        {
            return false;
        }
    }
}
