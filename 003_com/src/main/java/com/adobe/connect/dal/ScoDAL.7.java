package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.model.TeleUserProfile;
import com.lanvadex.breeze.model.Transcript;
import java.util.Date;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoDAL {

    private static final Logger logger = LogManager.getLogger(ScoDAL.class);

    /**
     * Find both recordings and transcripts for a given SCO: the active SCOs whose
     * source_sco_id points back to it, inside the account's trees of type 13 or 14.
     */
    public static Rows getRecordingsAndTranscripts(Context ctx, Id scoId, Id accountId) throws Exception {
        // The inner query limits the folder to a live tree of type 13 or 14 belonging to the
        // account. Both the tree row and the matching SCO must be active, so a disabled source
        // tree hides its recordings and transcripts.
        Statement ps = ctx.prepareStatement(
            "SELECT SCO_ID FROM PPS_SCOS WHERE SOURCE_SCO_ID = ? AND DISABLED IS NULL " + 
               "AND FOLDER_ID IN (SELECT T.TREE_ID FROM PPS_SCOS S, PPS_TREES T WHERE T.TYPE IN(13, 14) " + 
                   "AND T.ACCOUNT_ID = ? AND T.TREE_ID = S.SCO_ID AND S.DISABLED IS NULL)"
        );
        ps.setId(1, scoId);
        ps.setId(2, accountId);
        return ps.getRows();
    }

    /**
     * The host is the principal whose earliest transcript with permission 10 for this asset and
     * SCO has the overall earliest date. If several principals share that date, getRow returns one
     * of them. The flag selects the current-transcript table or the full transcript table.
     */
    public static Row getFirstMeetingHost(Context ctx, Id scoId, Row transcript, boolean useCurrentTranscript) throws Exception {
        int hostPermission = 10;
        Statement ps = ctx.prepareStatement("SELECT x.principal_id FROM ( " + 
                "\tSELECT t.principal_id, min(t.date_created) as date_created "+
                (useCurrentTranscript ?
                    "\tFROM pps_current_transcripts t " :
                    "\tFROM pps_transcripts t ") +
                "\tWHERE t.asset_id = ? " + 
                "   AND   t.sco_id = ? " + 
                "   AND   t.permission_id =  " + hostPermission +
                "\tGROUP BY t.principal_id ) x, ( " + 
                "\tSELECT min(t.date_created) as date_created " +
                (useCurrentTranscript ?
                    "\tFROM pps_current_transcripts t " :
                    "\tFROM pps_transcripts t ") +
                 "\tWHERE t.permission_id = " + hostPermission + 
                 "\tAND   t.asset_id = ? "  +
                 "   AND   t.sco_id = ? ) y WHERE x.date_created = y.date_created");
        // Placeholders appear in the order asset, sco for the first subquery, then asset, sco for
        // the second. The permission value is inlined in the SQL, not bound.
        ps.setId(1, transcript.getId(Transcript.ASSET_ID));
        ps.setId(2, scoId);
        ps.setId(3, transcript.getId(Transcript.ASSET_ID));
        ps.setId(4, scoId);
        return ps.getRow();
    }

    
    /**
     * Delete all shortcuts pointing to a SCO.
     */
    public static void deleteShortcuts(Context ctx, Id scoId) throws Exception {
        // This is a soft delete. Active shortcuts (type 21) whose source is the SCO get a UTC
        // disabled date, and rows already disabled keep their original date.
        Statement ps = ctx.prepareStatement(
            "UPDATE A SET A.DISABLED=GETUTCDATE() FROM PPS_SCOS A, PPS_SCOS B WHERE A.TYPE=21" + 
               " AND A.SOURCE_SCO_ID=B.SCO_ID AND B.SCO_ID=? AND A.DISABLED IS NULL"
        );
        ps.setId(1, scoId);
        ps.executeUpdates();
    }
    
    

    /**
     * Delete all telephony tokens of a SCO.
     */    
	public static void deleteTelephonyTokens(Context ctx, Id scoId) throws Exception {
	    // This is a hard delete. Tokens are removed outright, unlike shortcuts, which are only
	    // marked disabled.
	    Statement ps = ctx.prepareStatement("DELETE FROM PPS_TELEPHONY_TOKENS WHERE SCO_ID = ?");
	    ps.setId(1, scoId);
	    ps.executeUpdates();
	}

    /**
     * Returns the active SCO converted from the given source SCO that has the given icon.
     */
    public static Row getConvertedSco(Context ctx, Row sourceSco, String icon) throws Exception {
        // Only active SCOs count, so a disabled conversion with the same icon is ignored.
        Statement ps = ctx.prepareStatement("Select * from pps_scos where source_sco_id=? and icon=? and disabled is null");
        ps.setId(1, sourceSco.getId(Sco.ID));
        ps.setLong(2, icon);
        return ps.getRow();
    }
    
    /**
     * This maps an action id to the file-based template name. EVENT_CUSTOM reuses "update".
     * Unknown or null ids give null, which getDefaultRichEmailTemplate treats as "no name filter".
     */
    public static String getDefaultRichEmailTemplateName(String templateId) throws Exception{
        String templateName;
    	if(Action.EVENT_INVITE.equals(templateId)) {
    		templateName = "invite";
		} else if(Action.PERMISSION_APPROVED.equals(templateId)) {
    		templateName = "approved";
		} else if(Action.PERMISSION_PENDING.equals(templateId)) {
    		templateName = "approval-pending";
		} else if(Action.PERMISSION_DENIED.equals(templateId)) {
    		templateName = "denied";
		} else if(Action.EVENT_REMINDER.equals(templateId)) {
    		templateName = "remind-participant";
		} else if(Action.EVENT_THANK_YOU.equals(templateId)) {
    		templateName = "thankyou";
		} else if(Action.EVENT_UPDATE.equals(templateId)) {
    		templateName = "update";
		} else if(Action.EVENT_ABSENTEE_FOLLOW_UP.equals(templateId)) {
    		templateName = "absentee";
		} else if(Action.SCO_VIEW.equals(templateId)) {
    		templateName = "attend-notification";
		} else if(Action.EVENT_CUSTOM.equals(templateId)) {
    		templateName = "update";
		} else {
    		templateName = null;
		}
    	return templateName;
    }

    /**
     * This returns the same mapping as getDefaultRichEmailTemplateName with a "-responsive"
     * suffix. The two lists must be kept in step.
     */
    public static String getDefaultResponsiveRichEmailTemplateName(String templateId) throws Exception{
        String templateName;
    	if(Action.EVENT_INVITE.equals(templateId)) {
    		templateName = "invite-responsive";
		} else if(Action.PERMISSION_APPROVED.equals(templateId)) {
    		templateName = "approved-responsive";
		} else if(Action.PERMISSION_PENDING.equals(templateId)) {
    		templateName = "approval-pending-responsive";
		} else if(Action.PERMISSION_DENIED.equals(templateId)) {
    		templateName = "denied-responsive";
		} else if(Action.EVENT_REMINDER.equals(templateId)) {
    		templateName = "remind-participant-responsive";
		} else if(Action.EVENT_THANK_YOU.equals(templateId)) {
    		templateName = "thankyou-responsive";
		} else if(Action.EVENT_UPDATE.equals(templateId)) {
    		templateName = "update-responsive";
		} else if(Action.EVENT_ABSENTEE_FOLLOW_UP.equals(templateId)) {
    		templateName = "absentee-responsive";
		} else if(Action.SCO_VIEW.equals(templateId)) {
    		templateName = "attend-notification-responsive";
		} else if(Action.EVENT_CUSTOM.equals(templateId)) {
    		templateName = "update-responsive";
		} else {
    		templateName = null;
		}
    	return templateName;
    }

    /**
     * If a name is given, the named shared mail template of the current account is tried first.
     * When it is missing, any shared mail template of the account is taken instead. If none exists
     * at all, NoData from the second query propagates to the caller.
     */
    public static Row getDefaultRichEmailTemplate(String templateName, Context ctx) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_cq_templates WHERE account_id=? AND template_type='M' AND disabled IS NULL AND is_shared = 1 " + (templateName != null ? "AND name=?" : ""));
        ps.setId(1, ctx.getAccount());
        if (templateName != null) {
            ps.setString(2, templateName);
        }
        try {
            return ps.getRow();    
        } catch (StatusException.NoData e) {
            ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_cq_templates WHERE account_id=? AND template_type='M' AND disabled IS NULL AND is_shared = 1 ");
            ps.setId(1, ctx.getAccount());
            return ps.getRow();    
        }        
    }
    
    /**
     * Function to return the scoId of the latest version of the asset existing in a particular folder
     */
    public static Id getLatestAssetScoId (Context ctx, Id scoId, Id parentId, long version) throws Exception {
        // The candidate SCOs are those in the given folder that have a source SCO and share any
        // asset with the given SCO at the given version. TOP 1 returns a single one of them. When
        // there are none, the failure surfaces from getRow rather than as a null.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 * FROM pps_scos WHERE folder_id = ? AND source_sco_id > 0 AND sco_id IN (SELECT sco_id FROM pps_sco_assets WHERE asset_id IN (SELECT asset_id FROM pps_sco_assets WHERE sco_id = ? AND version = ?))");
        ps.setId(1, parentId);
        ps.setId(2, scoId);
        ps.setLong(3, version);
        return ps.getRow().getId(Sco.ID);
    }

    
    public static Rows getDetailedMeetingAttendance(Context ctx, Id accountId, Id scoId, Id principalId, Date beginDate, Date endDate, String customFieldId, Filter filter) throws Exception {
        Row accountInfo = ctx.fetch(new Account(accountId));
        // The scheme follows the account's SSL-only feature, so meeting URLs match how the account
        // is served.
        String prefix = FeatureManager.sslOnly(ctx.getAccount()) ? "https://" : "http://";
        String baseURL = prefix + accountInfo.getString(Account.DOMAIN_NAME);

        // look up the telephony profile of the meeting.
        Statement ps = ctx.prepareStatement("SELECT value FROM pps_acl_fields af, pps_field_names fn WHERE af.acl_id = ? AND af.field_id = fn.field_id AND fn.xml_name = ?");
        ps.setId(1, scoId);
        ps.setString(2, FieldName.AF_TELEPHONY_PROFILE);
        String value = null;
        try {
            Row row = ps.getRow();
            value = (row == null) ? null : row.getString(AclField.VALUE);
        } catch (StatusException.NoData e) {
            // do nothing
        }
        // The stored field value is a string. Setting it into an empty row and reading it back as
        // PROFILE_ID turns it into an Id.
        Id mtgProfileId = (value == null) ? null : Row.emptyRow().set(TeleUserProfile.PROFILE_ID, value).getId(TeleUserProfile.PROFILE_ID);
        // check if profile is an integrated audio 
        ps = ctx.prepareStatement("SELECT tp.provider_type FROM pps_tele_providers tp, pps_tele_user_profiles tup WHERE tp.provider_id = tup.provider_id AND  tup.profile_id = ?");
        ps.setId(1, mtgProfileId);
        try {
            Row row = ps.getRow();
            String type = row.getString(TeleProvider.PROVIDER_TYPE);
            if (!TeleProvider.TYPE_INTEGRATED.equals(type)) {
                     if (logger.isDebugEnabled()) {
                         logger.debug("sco.DAL.getDetailedMeetingAttendance() - the audio profile is not from an integrated provider: " + mtgProfileId);
                     }
                     // not an integrated audio provider, ignoring
                     mtgProfileId = null;
            }
        } catch (StatusException.NoData e) {
            mtgProfileId = null;
        }
        // try to find the user profile ID
        Id usrProfileId = null;
        // A per-user profile is looked up only when a single principal is requested and the
        // meeting has an integrated profile. It is the same profile id, but owned by that
        // principal.
        if (principalId != null && mtgProfileId != null) {
            ps = ctx.prepareStatement("SELECT a.profile_id FROM pps_tele_user_profiles a WHERE a.principal_id = ? AND a.profile_id = ?");
            ps.setId(1, principalId);
            ps.setId(2, mtgProfileId);
            try {
                Row row = ps.getRow();
                usrProfileId = (row == null) ? null : row.getId(TeleUserProfile.PROFILE_ID);
            } catch (StatusException.NoData e) {
                // do nothing
            }
        }
        // check if audio profile is premier
        boolean isPremiere = false;
        if(mtgProfileId != null){
            // The profile id is bound both as ACL_ID and as profile_id, so the test checks the
            // profile's own ACL fields against its provider's field names containing
            // "x-tel-premiere-". The CASE always returns one row, 1 or 0.
            ps = ctx.prepareStatement("SELECT CASE WHEN EXISTS( SELECT paf.FIELD_ID FROM dbo.PPS_ACL_FIELDS paf JOIN dbo.PPS_TELE_PROVIDER_FIELDS tpf ON TPF.FIELD_ID = paf.FIELD_ID JOIN dbo.PPS_TELE_USER_PROFILES tup ON tup.PROVIDER_ID = tpf.PROVIDER_ID WHERE paf.ACL_ID = ? AND tpf.name LIKE '%x-tel-premiere-%' AND tup.profile_id = ?) THEN 1 ELSE 0 END AS premiere");
            ps.setId(1, mtgProfileId);
            ps.setId(2, mtgProfileId);

            try {
                Row row = ps.getRow();
                isPremiere = row.getLong("premiere") > 0;
            } catch (StatusException.NoData e) {
                // do nothing
            }
        }
        // check if integrated audio profile is MeetingOne
        boolean isMeetingOne = false;
        if(mtgProfileId != null){
            // This is the same shape as the premiere test, matching provider field names
            // containing "MeetingOne". It switches the conference-number and participant-code
            // fragments to that provider's fixed field names.
            ps = ctx.prepareStatement("SELECT CASE WHEN EXISTS( SELECT paf.FIELD_ID FROM dbo.PPS_ACL_FIELDS paf JOIN dbo.PPS_TELE_PROVIDER_FIELDS tpf ON TPF.FIELD_ID = paf.FIELD_ID JOIN dbo.PPS_TELE_USER_PROFILES tup ON tup.PROVIDER_ID = tpf.PROVIDER_ID WHERE paf.ACL_ID = ? AND tpf.name LIKE '%MeetingOne%' AND tup.profile_id = ?) THEN 1 ELSE 0 END AS meetingone");
            ps.setId(1, mtgProfileId);
            ps.setId(2, mtgProfileId);

            try {
                Row row = ps.getRow();
                isMeetingOne = row.getLong("meetingone") > 0;
            } catch (StatusException.NoData e) {
                // do nothing
            }
        }

        //get customer Id field if it's defined
        String customerId = null;
        // The customer id comes from the meeting owner. For a default template without an owner,
        // an admin user stands in, either before the lookup or in the NoData fallback.
        Row acl = ctx.fetch(new Acl().set(Acl.ID, scoId));
        Id ownerUserId = acl.getId(Acl.OWNER_PRINCIPAL_ID);
        // if the meeting has no owner and is the default template, an admin
        // user is taken as its owner so that the customer ID can still be read.
        Id adminUserId = null;
		try {
			if (ownerUserId == null && isDefaultTemplate(ctx, scoId)) {
				Row adminUser = getAdminUser(ctx, accountId);
				if (adminUser != null) {
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME)
							+ " as the owner of Default template with scoId = " + scoId.toString());
					ownerUserId = adminUser.getId(Principal.ID);
				} else {
					logger.warn("No admin user could be foudn to assign as the owner of Default template with scoId = "
							+ scoId.toString());
				}
			}
			if (ownerUserId != null) {
				customerId = getCustomerId(ctx, ownerUserId, customFieldId);
			}
		} catch (StatusException.NoData e) {
			if (isDefaultTemplate(ctx, scoId)) {
				// for the default template fall back to the customer ID of an admin user
				Row adminUser = getAdminUser(ctx, accountId);
				if (adminUser != null) {
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME)
							+ " as the owner of Default template with scoId = " + scoId.toString());
					adminUserId = adminUser.getId(Principal.ID);
				} else {
					logger.warn(
							"No admin user could be found to assign as the owner of Default template with scoId = "
									+ scoId.toString());
				}

				// A missing custom field on the admin user is logged and swallowed, so the report
				// is still produced without customer_id.
				if (adminUserId != null) {
					try {
						customerId = getCustomerId(ctx, adminUserId, customFieldId);
					} catch (StatusException.NoData ex) {
						logger.warn("No customerId found for meetibg with scoId = " + scoId);
					}
				}
			}
		}

		String uniqueMtgId = null;
		if (ownerUserId != null) {
			// The id is built only from database ids and is inlined as a literal column value. For
			// example, account 7, owner 42 and SCO 1001 give "7-42-1001". Without an owner the
			// column is left out entirely.
			uniqueMtgId = accountId.getDatabaseId() + "-" + ownerUserId.getDatabaseId() + "-" + scoId.getDatabaseId();
		}

        // The SQL is assembled from fragments whose presence depends on mtgProfileId, isPremiere,
        // isMeetingOne, usrProfileId, uniqueMtgId, customerId, scoId, principalId and the dates.
        // Changing any condition here means changing the matching parameter binding below in the
        // same way.
        ps = ctx.prepareStatement(
            "SELECT * FROM (" +
               "SELECT " + 
                   "   tr.transcript_id, "+
                   "   tr.sco_id , " + 
                   "   tr.principal_id, " +
                   "  principals.login as attendee_login, " +
                   "   session_name as attendee_name, " + 
                   "   ip_address as attendee_ip_address, " +
                   "   scos.sco_name, ? " + 
                   "  + scos.url_path as meeting_url, " + 
                   "   tr.answered_survey" +
                   // if an integrated audio profile exists, add telephony specific columns.
                   (mtgProfileId == null ? " " :
                       ((isPremiere ? 
                           ",  mtgclientid.host_client_id " +
                           ",  userclientid.user_client_id AS attendee_client_id " :
                           " ") +
                       ",  confnum.conference_number " +
                       ",  partcode.participant_code ")) +
                   ",\ttr.cost_center " +
                   (uniqueMtgId == null ? " " : ", '" + uniqueMtgId + "' as unique_meeting_id ") +
                   // add customField data
                   (customerId == null ? " " :", ? as customer_id ") +
                   ", tr.date_created " + 
                   ", tr.date_closed as date_end, session_date_created, session_date_end" +
                " FROM " + 
                  "(SELECT " +
                       "sco_id AS sco_id2, " + 
                       "name AS sco_name, " + 
                       "type, account_id, " +
                       "url_path " + 
                       "FROM pps_scos) scos, " +
                  "     (SELECT " + 
                          "transcript_id, session_id, sco_id, " + 
                          "date_created, " + 
                          "         date_closed, session_date_created, session_date_end, status, " + 
                          "         (SELECT count(distinct transcript_id) "+
                          "         FROM pps_transcript_details "+
                          "          WHERE transcript_id=meeting_sessions.transcript_id) AS answered_survey, "+
                          "          (SELECT value FROM pps_acl_multi_fields WHERE meeting_sessions.data_field_id IS NOT NULL " +
                           			"\t\t\tAND field_id = 131 AND df_id = meeting_sessions.data_field_id) AS cost_center " +
                         "\t\t\t, principal_id, session_name, ip_address " + 
                 "      FROM (SELECT distinct tr1.sco_id, a.asset_id, tr1.transcript_id, tr1.status, data_field_id, name AS session_name, ip_address, " +
                 				"\t\t\t\t(SELECT MIN(date_created) FROM pps_transcripts WHERE tr1.asset_id = asset_id AND status IN ('P', 'F', 'C', 'I')) as session_date_created, " +
                 				"\t\t\t\t(SELECT MAX(date_closed) FROM pps_transcripts WHERE asset_id = a.asset_id AND status IN ('P', 'F', 'C', 'I') AND NOT a.date_end is NULL) as session_date_end, " +
                				"\t\t\t\tus.session_id, us.user_id as principal_id, tr1.date_created, tr1.date_closed, " +
                		        "\t\t\t\t(SELECT MAX(version) FROM pps_sco_assets sa WHERE tr1.sco_id = sa.sco_id AND tr1.asset_id = sa.asset_id) AS version " +
                   	        "\t\t\tFROM pps_transcripts tr1, pps_user_sessions us, pps_assets a " +
                   	        "\t\t\tWHERE  "  + (scoId == null ? "" : " tr1.sco_id = ? AND ") +
                   	        "\t\t\t\ttr1.status IN ('P', 'F', 'C', 'I') AND " +
                   	        "\t\t\t\ttr1.session_id = us.session_id AND " +
                   	        "\t\t\t\ttr1.asset_id = a.asset_id) meeting_sessions " +
                   ") tr " +
                   "      left outer join " +
                   "     (SELECT pr.account_id, pr.principal_id, pr.login, " +
                           "             pr.name AS participant_name " + 
                     "     FROM pps_principals pr) principals " +
                   "       on (tr.principal_id = principals.principal_id) " +
                   // premiere: client id of the attendees
                   (isPremiere ? (usrProfileId == null ? 
                    (mtgProfileId == null ? " " : " left outer join " +
                   "    (SELECT value AS user_client_id, atr.transcript_id " +
                   "     FROM pps_acl_fields f, pps_tele_user_profiles atup, pps_transcripts atr " +
                   "     WHERE atup.principal_id = atr.principal_id " +
                   "\t  AND f.acl_id = atup.profile_id " +
                   "     AND atup.profile_id = ? " +
                   "     AND field_id in " +
                   "           (SELECT field_id " +
                   "            FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                   "            WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-user-id%' " +
                   "\t\t\t AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)" +
                   "\t UNION " +
                   "      (SELECT null AS user_client_id, atr.transcript_id " +
                   "      FROM pps_transcripts atr " +
                   "      WHERE atr.principal_id NOT IN (" +
                   "\t\t\tselect atup.principal_id " +
                   "           FROM pps_tele_user_profiles atup " +
                   "           WHERE atup.profile_id = ? )" +
                   "      )" +
                   "     )userclientid on tr.transcript_id = userclientid.transcript_id ") :
                   ", (SELECT value AS user_client_id FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                   "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                   "           WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-user-id%' AND tpf.provider_id = " +
                   "           tuf.provider_id and tuf.profile_id = f.acl_id)) userclientid ") : " ") +
                   (mtgProfileId == null ? " " :
                   // premiere: client id of the meeting host
                   (isPremiere ?
                   ",    (SELECT value AS host_client_id FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                   "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                   "           WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-user-id%' AND tpf.provider_id = " +
                   "           tuf.provider_id and tuf.profile_id = f.acl_id)) mtgclientid " :
                   " ") +
                   // only return conference-number values of the field specified,
                   // conference-number-N fields are ignored.
                   "     OUTER APPLY " +
                   "     (SELECT TOP 1 value AS conference_number FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                   "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                       (isMeetingOne ? "       WHERE tpf.name = '{MeetingOneAdobeConnectAdaptor0}' " :
                                   "       WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-conference-number%' AND tpf.name " +
                                       "       not like '%-conference-number-%' ") +
                      "\t\t\tAND tpf.provider_id = tuf.provider_id and tuf.profile_id " +
                      "           = f.acl_id)) confnum " +
                    "    OUTER APPLY " +
                    (isMeetingOne ?
                            // MeetingOne: participant code, or an empty string when none is set
                            "\t  (SELECT TOP 1 COALESCE(( " +
                            "\t\t\tSELECT value  " +
                            "\t\t\tFROM pps_acl_fields f " +
                            "\t\t\tWHERE  acl_id = ? AND  " +
                            "\t\t\tfield_id in (SELECT field_id  " +
                            "\t\t\t\t\t\t\tFROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                            "\t\t\t\t\t\t\tWHERE tpf.name = '{MeetingOneAdobeConnectAdaptor3}' AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) " +
                            "\t\t, '') AS participant_code) partcode " :
                            "     (SELECT TOP 1 value AS participant_code FROM pps_acl_fields f WHERE acl_id = ? AND field_id in " +
                            "           (SELECT field_id FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
                            "       WHERE tpf.name like '%x-tel-%' AND tpf.name like '%-participant-code%' " +
                            "\t\t\tAND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) partcode ")) +
               "WHERE " +
                "      tr.sco_id = scos.sco_id2 " +
                (principalId == null ? "" : " AND principals.principal_id = ? ") +
                (beginDate == null ? "" : "AND (tr.date_closed IS NULL OR tr.date_closed > ?) ") + 
                (endDate == null ? "" : "AND tr.date_created < ? ") + 
                "AND scos.account_id = ?) t WHERE 1 = 1", filter);
        // Parameters are bound positionally with a running index. Each conditional block must test
        // the same condition that added its placeholders to the SQL above, or every later value
        // shifts to the wrong slot.
        int paramIndex = 0;
        ps.setString(++paramIndex, baseURL);
        if(customerId != null){
            ps.setString(++paramIndex, customerId);
        }
        if(scoId != null){
            ps.setId(++paramIndex, scoId);
        }
        // With a profile, the premiere host client id, the conference number and the participant
        // code each read the profile's ACL fields. That is why mtgProfileId is bound up to three
        // times here.
        if(mtgProfileId != null){
            if(isPremiere) {
                ps.setId(++paramIndex, mtgProfileId);
            }
            ps.setId(++paramIndex, mtgProfileId);
            ps.setId(++paramIndex, mtgProfileId);
        }
        // The attendee client id join takes usrProfileId once when the principal has its own
        // profile. Otherwise it takes mtgProfileId twice: once for matching attendees and once for
        // the UNION branch that yields null ids for everyone else.
        if(isPremiere){
            if(usrProfileId != null ) {
                ps.setId(++paramIndex, usrProfileId);
            } else if(mtgProfileId != null ){
                ps.setId(++paramIndex, mtgProfileId);
                ps.setId(++paramIndex, mtgProfileId);
            }
        }
        if(principalId != null){
            ps.setId(++paramIndex, principalId);
        }
        
        if(beginDate != null){
            ps.setDate(++paramIndex, beginDate);
        }
        
        if(endDate != null){            
            ps.setDate(++paramIndex, endDate);
        }
        
        // The account filter is always the last placeholder, because its fragment ends the SQL.
        ps.setId(++paramIndex, accountId);

        return ps.getRows();
    }

    

}
