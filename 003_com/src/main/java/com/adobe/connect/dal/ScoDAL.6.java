package com.adobe.connect.dal;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoDAL {
    private static final Logger logger = LogManager.getLogger(ScoDAL.class);

    private static boolean isIconEligibleForTraining(String icon) {
        return Sco.ICON_COURSE.equals(icon) || Sco.ICON_CURRICULUM.equals(icon);
    }

    /**
     * True only when the sco is a child of type 15 with icon 1 and its parent folder has the
     * virtual-classroom icon. If no such parent/child row exists, the result is false rather than
     * an exception.
     */
    public static boolean isVirtualClassroomCourse(Context ctx, Id scoId)
            throws Exception {
        try {
            Statement ps = ctx
                    .prepareStatement("SELECT PARENT.ICON FROM PPS_SCOS PARENT, PPS_SCOS CHILD WHERE PARENT.SCO_ID = CHILD.FOLDER_ID " +
                            " AND CHILD.TYPE=15 AND CHILD.ICON=1 " +
                            " AND CHILD.SCO_ID= ? ");

            ps.setId(1, scoId);

            String parentIcon = ps.getRow().getString(Sco.ICON);
            return Sco.ICON_VIRTUAL_CLASSROOM.equals(parentIcon);
        } catch (StatusException.NoData e) {
            return false;
        }
    }

    /**
     * Returns null both when no passcode field row exists and when its value is NULL, so callers
     * cannot tell those two cases apart.
     */
    public static String getPasscodeValue(Context ctx, Id scoId) throws Exception {
        long field_id = Row.parseLong(FieldName.AF_MEETING_PASSCODE, "field-id");
        try{
            Statement ps = ctx.prepareStatement("SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID = ? AND FIELD_ID="+field_id);
            ps.setId(1, scoId);
            Row row = ps.getRow();
            if(row.isNull("value"))
                return null;
            return row.getString("value");
            }
        catch(StatusException.NoData e)
        {
            return null;
        }
    }

    /**
     * Falls back to "7" both when the field row is absent and when its value is NULL.
     */
    public static String getScoConnectVersion(Context ctx, Id scoId) throws Exception {
        long field_id = Row.parseLong(FieldName.AF_CONNECT_VERSION, "field-id");
        try{
            Statement ps = ctx.prepareStatement("SELECT VALUE FROM PPS_ACL_FIELDS WHERE ACL_ID = ? AND FIELD_ID="+field_id);
            ps.setId(1, scoId);
            Row row = ps.getRow();
            if(row.isNull("value"))
                return "7";
            return row.getString("value");
        }
        catch(StatusException.NoData e)
        {
            return "7";
        }
    }

    /**
     * Invalidates current open event attempts for
     * the principal/sco.
     *
     * @param ctx
     * @param tr
     * @throws Exception
     */
    public static void invalidateConflictingTrans(Context ctx, Row tr)
            throws Exception {
        // only invalidate if i went through the trouble of logging in
        if (!ctx.isLoggedIn()) {
            return;
        }

        Statement ps = ctx
                .prepareStatement("UPDATE pps_transcripts SET status = 'R' WHERE sco_id = ? "
                        + "    AND principal_id = ? " + "    AND transcript_id <> ? "
                        + "    AND status = 'I' ");
        ps.setId(1, tr.getId(com.lanvadex.breeze.model.Sco.ID));
        ps.setId(2, ctx.getUser());
        ps.setId(3, tr.getId(com.lanvadex.breeze.model.Transcript.ID));
        ps.executeUpdates();
        ps = ctx
                .prepareStatement("UPDATE pps_transcripts SET status = 'R' WHERE sco_id = ? "
                        + "    AND principal_id = ? "
                        + "    AND date_created > "
                        + "         (SELECT date_created FROM pps_transcripts WHERE transcript_id=?) "
                        + "    AND status IN ('F', 'N', 'Q') ");
        ps.setId(1, tr.getId(com.lanvadex.breeze.model.Sco.ID));
        ps.setId(2, ctx.getUser());
        ps.setId(3, tr.getId(com.lanvadex.breeze.model.Transcript.ID));
        ps.executeUpdates();
    }

     /**
     * get the count of users that will be notified when a part is enabled
     * @param ctx
     * @param sco
     * @param templateId
     * @param permissionId
     * @param filter
     * @return the number of principals
     * @throws Exception
     */
    public static long getNotificationCount(Context ctx, Id sco, String templateId, String permissionId, Filter filter) throws Exception
	{
		Statement ps = ctx.prepareStatement("SELECT count(distinct p.principal_id) AS total "
			+ "FROM pps_group_member_rollup gr, "
			+ "    pps_principals p, pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)) "
			+ "WHERE e.acl_id = ? "
			+ "    AND e.permission_id = ? "
			+ "    AND e.principal_id = gr.group_id "
			+ "    AND gr.principal_id = p.principal_id "
			+ "    AND p.has_children=0 "
			+ "    AND p.principal_id NOT IN "
			+ "    (SELECT principal_id "
			+ "     FROM pps_action_principal_status ps, pps_actions a "
			+ "     WHERE ps.action_id = a.action_id "
			+ "         AND a.target_acl_id = ? "
			+ "         AND a.template_id = ? "
			+ "         AND (ps.status='C' OR ps.status='O' OR ps.status='E') \t  ) ", filter);
		ps.setId(1, sco);
		ps.setLong(2, permissionId);
		ps.setId(3, sco);
		ps.setLong(4, templateId);
		return ps.getRow().getLong("total");
	}

    /**
     * For each enabled leaf member of the sco's account who holds an entry on the sco, returns
     * first name (field 2), last name (field 3) and login. A missing first name falls back to the
     * principal name, and a missing last name becomes an empty string. The outer joins keep
     * members who have no name fields.
     */
    public static Rows getScoPrincipalImportCSV(Context ctx, Id sco, Filter filter) throws Exception {
		Statement ps = ctx.prepareStatement(
				"SELECT " +
				"    CASE WHEN acl1.value is NULL THEN acl1.name ELSE acl1.value END AS first_name, " +
				"    CASE WHEN acl2.value is NULL THEN '' ELSE acl2.value END AS last_name, " +
				"    acl1.login " +
				"FROM (SELECT * FROM " +
				"        (SELECT DISTINCT p.name, p.login, p.principal_id " +
				"          FROM pps_principals p, pps_acl_entries AS e WITH (INDEX(PK2_PPS_ACL_ENTRIES)), pps_group_member_rollup r, pps_scos s " +
				"         WHERE e.acl_id = ? " +
				"         AND e.principal_id = r.group_id " +
				"          AND r.principal_id = p.principal_id " +
				"          AND p.disabled IS NULL " +
				"          AND p.has_children = 0 " +
				"         AND e.acl_id = s.sco_id " +
				"         AND p.account_id=s.account_id ) x "+
				"     LEFT OUTER JOIN pps_acl_fields acl1 " +
				"     ON acl1.ACL_ID = x.PRINCIPAL_ID " +
				"     AND acl1.FIELD_ID = 2) acl1 " +
				"     LEFT OUTER JOIN pps_acl_fields acl2 " +
				"     ON acl2.ACL_ID = acl1.ACL_ID " +
				"     AND acl2.FIELD_ID = 3 ", filter);
		ps.setId(1, sco);
		return ps.getRows();
	}

    /**
     * The type string is bound as a long, so it must be numeric.
     */
    public static Row getTreeByType(Context ctx, String type, Id account)
            throws Exception {
        Statement ps = ctx.prepareStatement("SELECT "
                + new Tree().getSelectStar()
                + " FROM pps_trees WHERE account_id = ? AND type = ? ");
        ps.setId(1, account);
        ps.setLong(2, type);
        return ps.getRow();
    }

    /**
     * Returns the sco's owner name
     *
     * @param ctx
     * @param sco
     * @return
     * @throws Exception
     */
    public static String getOwnerName(Context ctx, Id sco) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT p.name FROM pps_principals p, pps_acls a WHERE a.acl_id=? AND a.owner_principal_id = p.principal_id ");
        ps.setId(1, sco);
        return ps.getRow().getString(Principal.NAME);
    }

    /**
     * If the meeting survey has not been answered in this session, the sco's unexpired access key
     * is placed into mapping. Meeting scos are exempt when the user holds either of the two report
     * permissions checked below. A sco with no qualifying questions is never affected.
     */
    public static void checkSurvey(Context ctx, Row sco, Row mapping)
            throws Exception {
        Id scoId = sco.getId(com.lanvadex.breeze.model.Sco.ID);

        if (com.lanvadex.breeze.model.Sco.TYPE_MEETING
                .equals(sco.getString(com.lanvadex.breeze.model.Sco.TYPE))) {
            // If survey and you can view the report, don't force the survey.
            try {
                ctx.checkPermissions(4194304L, scoId);
                return;
            } catch (StatusException.NoAccess e) {
                try {
                    ctx.checkPermissions(33554432L, scoId);
                    return;
                } catch (StatusException.NoAccess nae) {
                } // neither permission held, the survey check goes on
            }
        }

        Statement ps = ctx
                .prepareStatement("SELECT    (SELECT count(a.interaction_id) "
                        + "     FROM pps_asset_interactions a, pps_sco_assets sa, pps_scos s "
                        + "    WHERE s.sco_id = ? "
                        + "       AND s.sco_id = sa.sco_id "
                        + "       AND s.version = sa.version "
                        + "       AND sa.asset_id = a.asset_id "
                        + "       AND a.interaction_type IN (1,2,3,4) "
                        + "       AND a.name like '0.%') as num_questions, "
                        + "   (SELECT count(td.interaction_id) "
                        + "     FROM pps_transcript_details td, pps_transcripts t "
                        + "    WHERE t.sco_id = ? " + "       AND t.session_id = ? "
                        + "       AND t.transcript_id = td.transcript_id) as answered_survey ");
        ps.setId(1, scoId);
        ps.setId(2, scoId);
        ps.setId(3, ctx.getSession());
        Row row = ps.getRow();
        // A survey counts as required only when at least one question of type 1 to 4 has a name
        // starting "0.". It counts as answered when any transcript detail exists for this session.
        if ((row.getLong("num-questions") > 0)
                && (row.getLong("answered-survey") == 0)) {
            // not answered survey

            // check for access key (url)
            ps = ctx.prepareStatement("SELECT TOP 1 access_key FROM pps_access_keys "
                    + "WHERE acl_id = ? " + "    AND date_expired IS NULL ");
            ps.setId(1, scoId);
            try {
                // With no unexpired key, mapping is left as it was.
                mapping.set(com.lanvadex.breeze.model.AccessKey.ACCESS_KEY, ps.getRow().getString(com.lanvadex.breeze.model.AccessKey.ACCESS_KEY));
            } catch (StatusException.NoData nd) {
            }
        }
    }

    /**
     * Deletes everything tied to one asset, children first and pps_assets last. Transcript-linked
     * rows (tokens, question responses, questions, details, downloads, cloud storage requests) go
     * before pps_transcripts because they are found through the join on it. If the transcripts
     * were deleted first, those rows would no longer match and would be left behind.
     */
    public static void purgeScoAsset(Context ctx, Id assetId) throws Exception {
        Statement ps = null;
        ps = ctx.prepareStatement("DELETE tt FROM pps_telephony_tokens tt "
                + "   JOIN pps_transcripts t ON tt.transcript_id = t.transcript_id "
                + "   WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE auqr FROM pps_asset_user_question_responses auqr "
                        + "   JOIN pps_transcripts t ON auqr.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE auq FROM pps_asset_user_questions auq "
                        + "   JOIN pps_transcripts t ON auq.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        // Resume data is matched through the asset's interactions, not transcripts, so it has to
        // run before pps_asset_interactions is cleared further down.
        ps = ctx
                .prepareStatement("DELETE rd FROM pps_resume_data rd "
                        + "   JOIN pps_asset_interactions ai ON rd.interaction_id=ai.interaction_id WHERE ai.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE td FROM pps_transcript_details td "
                        + "   JOIN pps_transcripts t ON td.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE udc FROM pps_user_download_content udc "
                        + "   JOIN pps_transcripts t ON udc.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE cst FROM pps_cloud_stor_request cst "
                        + "   JOIN pps_transcripts t ON cst.transcript_id = t.transcript_id "
                        + "WHERE t.asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        // From this point transcript children can no longer be found through the join, so every
        // delete that relies on it must stay above this line.
        ps = ctx
                .prepareStatement("DELETE t FROM pps_transcripts t WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        // Current transcript details are selected through pps_current_transcripts, so this must
        // run before that table is cleared.
        ps = ctx
                .prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN "
                        + "    (SELECT transcript_id FROM pps_current_transcripts WHERE asset_id=?) ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE FROM pps_current_transcripts WHERE asset_id=? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        // delete the responses of the asset's interactions, then the interactions
        ps = ctx
                .prepareStatement("DELETE FROM pps_asset_responses WHERE interaction_id in (SELECT interaction_id FROM pps_asset_interactions WHERE asset_id = ?)");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx
                .prepareStatement("DELETE FROM pps_asset_interactions WHERE asset_id = ? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_entries WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_annotations WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_hosts WHERE asset_id = ? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_asset_hosts WHERE asset_id = ? ");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_sco_assets WHERE asset_id=?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_layout_interactions WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_pod_interaction_detail WHERE asset_id = ?");
        ps.setId(1, assetId);
        ps.executeUpdates();

        ps = ctx.prepareStatement("DELETE FROM pps_assets WHERE asset_id=? ");
        ps.setId(1, assetId);
        ps.executeUpdates();
    }

    /**
     * Deletes every row tied to the sco, children before the tables they reference, and the sco
     * row itself last. Moving a step past the table it depends on can leave orphans or fail on a
     * foreign key. Any failure is logged with the sco's database id and rethrown unchanged.
     */
    public static void purgeSco(Context ctx, Id sco) throws Exception {
        try {
            Statement ps = null;
            ps = ctx.prepareStatement("DELETE tt FROM pps_telephony_tokens tt "
                    + "   JOIN pps_transcripts t ON tt.transcript_id = t.transcript_id "
                    + "   WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE auqr FROM pps_asset_user_question_responses auqr "
                            + "   JOIN pps_transcripts t ON auqr.transcript_id = t.transcript_id "
                            + "WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE auq FROM pps_asset_user_questions auq "
                            + "   JOIN pps_transcripts t ON auq.transcript_id = t.transcript_id "
                            + "WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // Unlike purgeScoAsset, resume data here is reached through the sco's transcripts, so
            // it must run before pps_transcripts is cleared.
            ps = ctx
                    .prepareStatement("DELETE rd FROM pps_resume_data rd "
                            + "   JOIN pps_transcripts t ON t.transcript_id = rd.transcript_id WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_transcript_details WHERE transcript_id IN "
                            + "    (SELECT transcript_id FROM pps_transcripts WHERE sco_id=?) ");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE udc FROM pps_user_download_content udc "
                            + "   JOIN pps_transcripts t ON t.transcript_id = udc.transcript_id WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE cst FROM pps_cloud_stor_request cst "
                            + "   JOIN pps_transcripts t ON cst.transcript_id = t.transcript_id "
                            + "WHERE t.sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // Every delete above that joins or subselects on pps_transcripts by sco_id depends on
            // those rows still existing, so this delete must stay after them.
            ps = ctx
                    .prepareStatement("DELETE FROM pps_transcripts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_current_transcript_details WHERE transcript_id IN "
                            + "    (SELECT transcript_id FROM pps_current_transcripts WHERE sco_id=?) ");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_current_transcripts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_named_webinar_license_allocation WHERE license_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_training_license_activity WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_social_tracking WHERE event_id in (SELECT sco_id FROM pps_scos WHERE sco_id = ?)");
            ps.setId(1, sco);
            ps.executeUpdates();

            // Action statuses and email details are reached through pps_actions, so both must be
            // deleted before pps_actions further down.
            ps = ctx
                    .prepareStatement("DELETE aps FROM pps_action_principal_status aps "
                            + "   JOIN pps_actions a ON a.action_id = aps.action_id "
                            + "   WHERE a.target_acl_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE ed FROM pps_email_details ed "
                            + "   JOIN pps_actions a ON a.action_id = ed.action_id "
                            + "   WHERE a.target_acl_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_receipts WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_actions WHERE target_acl_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_interactions WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_lead_criteria WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_event_details WHERE event_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // Responses are found through the questions table, so they go before
            // pps_asset_user_questions.
            ps = ctx
                    .prepareStatement("DELETE FROM pps_asset_user_question_responses WHERE question_id in "
                            + "(SELECT question_id FROM pps_asset_user_questions WHERE sco_id = ?)");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_asset_user_questions WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_permission_activities WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // A learning path row is removed if the sco appears in any of its three roles.
            ps = ctx
                    .prepareStatement("DELETE FROM pps_learning_path WHERE current_sco_id=? or target_sco_id=? or curriculum_id=? ");
            ps.setId(1, sco);
            ps.setId(2, sco);
            ps.setId(3, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_shortcuts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_assets WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_locks WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_weblinks WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_weblinks WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_channel_tickets WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_ccapp_provider WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // Copies made from this sco keep their own rows; only their back-reference is cleared,
            // so they do not point at a deleted sco.
            ps = ctx
                    .prepareStatement("UPDATE pps_scos SET source_sco_id=NULL WHERE source_sco_id=? ");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_sco_active_hosts WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_namedvc_rooms WHERE license_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_aws_instances WHERE seminar_session_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // Error records are found through conversion jobs where the sco is the target or the
            // source, so they are removed before those jobs.
            ps = ctx
                    .prepareStatement("DELETE FROM pps_encoder_job_error_records WHERE job_id in "
                            + "(SELECT job_id FROM pps_recording_conversion_jobs WHERE sco_id=? OR source_sco_id=?)");
            ps.setId(1, sco);
            ps.setId(2, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_recording_conversion_jobs WHERE sco_id=? OR source_sco_id=?");
            ps.setId(1, sco);
            ps.setId(2, sco);
            ps.executeUpdates();

            ps = ctx
                    .prepareStatement("DELETE FROM pps_pod_interaction_detail WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            ps = ctx.prepareStatement("DELETE FROM pps_layout_interactions WHERE sco_id = ?");
            ps.setId(1, sco);
            ps.executeUpdates();

            // The sco row is deleted last, after every table that refers to it.
            ps = ctx.prepareStatement("DELETE FROM pps_scos WHERE sco_id=?");
            ps.setId(1, sco);
            ps.executeUpdates();
        } catch (Exception ex) {
            logger.error("Cannot purge SCO " + sco.getDatabaseId(), ex);
            throw ex;
        }
    }

    /**
     * Only enabled scos (DISABLED IS NULL) whose url path matches within the account are returned.
     */
    public static Row getCustomSco(Context ctx, String urlPath, Id account) throws Exception{
        Statement ps = ctx
                .prepareStatement("SELECT ACCOUNT_ID, DATE_BEGIN, DATE_CREATED, DATE_END, DATE_MODIFIED, DESCRIPTION, DISABLED, DISPLAY_SEQ, FOLDER_ID, ICON, LANG, MAX_RETRIES, NAME, SCO_ID, SOURCE_SCO_ID, TYPE, URL_PATH, VERSION FROM PPS_SCOS WHERE DISABLED IS NULL AND URL_PATH = ? AND ACCOUNT_ID = ?");
        ps.setString(1, urlPath);
        ps.setId(2, account);
        return ps.getRow();
    }
}
