package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.DBUtilityQueries;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.model.TeleUserProfile;
import com.lanvadex.breeze.model.Tree;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoDAL {

	private final static Logger logger = LogManager.getLogger(ScoDAL.class);

	/**
	 * Returns the attendance details for meetings on a particular account.
	 *
	 * The SQL statement is built based on whether the meeting has an audio profile
	 * from an integrated provider, and whether that provider is premiere.
	 *
	 * @param ctx Context of the request
	 * @param accountId The id of the target account
	 * @param scoId The id of the sco (meeting) if necessary
	 * @param principalId The id of the user (attendee) if necessary
	 * @param customFieldId The field holding the customer id, or null for the default one
	 */
	public static Rows getDetailedMeetingAttendanceNosync(
			Context ctx,
			Id accountId,
			Id scoId,
			Id principalId,
			java.util.Date beginDate,
			java.util.Date endDate, String customFieldId,
			Filter filter ) throws Exception {

		Id mtgProfileId;
		Id usrProfileId;
		boolean isPremiere = false;
		Statement ps;
		Account account = new Account(accountId);
		Row accountInfo = ctx.fetch(account);
		String prefix = FeatureManager.sslOnly(ctx.getAccount()) ? "https://" : "http://";
		String baseURL = prefix + accountInfo.getString(Account.DOMAIN_NAME);

		// Query the meeting profile id associated with the sco
		ps = ctx.prepareStatement(
				"SELECT value" +
				" FROM pps_acl_fields af, pps_field_names fn" +
				" WHERE af.acl_id = ?" +
				"   AND af.field_id = fn.field_id" +
				"   AND fn.xml_name = ?");
		ps.setId(1, scoId);
		ps.setString(2, FieldName.AF_TELEPHONY_PROFILE);

		// Check if a result is returned
		String value = null;
		try {
			Row row = ps.getRow();
			value = row == null ? null : row.getString(AclField.VALUE);
		} catch (StatusException.NoData nodata)	{}
		// The field value is a string. Routing it through a row converts it into an Id of the
		// profile-id column's type, so it can be bound with setId below.
		mtgProfileId = (value == null ? null : Row.emptyRow().set(TeleUserProfile.PROFILE_ID, value).getId(TeleUserProfile.PROFILE_ID));

		// Ensure that the meeting profile is from an integrated provider
		ps = ctx.prepareStatement(
				"SELECT tp.provider_type" +
				" FROM pps_tele_providers tp, pps_tele_user_profiles tup" +
				" WHERE tp.provider_id = tup.provider_id" +
				"   AND  tup.profile_id = ?");
		// mtgProfileId may still be null here. In that case the query finds no row and the NoData
		// branch leaves it null.
		ps.setId(1, mtgProfileId);

		try {
			Row row = ps.getRow();
			// Only integrated providers keep the profile. Any other type clears mtgProfileId,
			// which drops every telephony column and subquery from the final statement.
			String type = row.getString(TeleProvider.PROVIDER_TYPE);
			if(!TeleProvider.TYPE_INTEGRATED.equals(type)) {
				if(logger.isDebugEnabled()) {
					logger.debug("sco.DAL.getDetailedMeetingAttendance() - the audio profile is not from an integrated provider: " + mtgProfileId);
				}
				mtgProfileId = null;
			}
		} catch (StatusException.NoData e) {
			mtgProfileId = null;
		}

		// Obtain the id of the attendee profile if possible
		usrProfileId = null;
		// The attendee profile is looked up only within the meeting profile's provider, so a user
		// profile from another provider is never picked up.
		if(principalId != null && mtgProfileId != null) {
			ps = ctx.prepareStatement(
					"SELECT a.profile_id" +
					" FROM pps_tele_user_profiles a, pps_tele_user_profiles b" +
					" WHERE a.principal_id = ?" +
					"   AND a.provider_id = b.provider_id" +
					"   AND b.profile_id = ?");
			ps.setId(1, principalId);
			ps.setId(2, mtgProfileId);

			try {
				Row row = ps.getRow();
				usrProfileId = row == null ? null : row.getId(TeleUserProfile.PROFILE_ID);
			} catch (StatusException.NoData nodata) {}
		}



		// If necessary, determine if we are premiere or not
		if(mtgProfileId != null) {
			// Premiere is detected by counting the profile's own field values whose field names
			// contain "x-tel-premiere-". Any count above zero switches on the client-id columns.
			ps = ctx.prepareStatement(
					"SELECT count(value) AS premiere" +
					" FROM pps_acl_fields" +
					" WHERE acl_id = ?" +
					"   AND field_id IN" +
					" (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf" +
					" WHERE tpf.name like '%x-tel-premiere-%'" +
					"   AND tpf.provider_id = tuf.provider_id" +
					"   AND tuf.profile_id = ?" +
					" )" );
			ps.setId(1, mtgProfileId);
			ps.setId(2, mtgProfileId);

			try {
				Row row = ps.getRow();
				isPremiere = row.getLong("premiere") > 0;
			} catch (StatusException.NoData nodata) {}

		}

		// customerId stays null unless a lookup succeeds, and a null value removes the customer_id
		// column and its placeholder from the statement.
		String customerId = null;
		// Query the owner_principal_id of the sco
		Row acl = ctx.fetch(new Acl().set(Acl.ID, scoId));
		Id ownerUserId = acl.getId(Acl.OWNER_PRINCIPAL_ID);
		
		/*
		 * In case of default template, ownerUserId is null so customerId would resolve to null.
		 * In that case, the admin user of the account is used as the owner. Default templates are
		 * the ones with sourceScoId -8888, -8887, -8886, -8889, -8890 or -8891.
		 */
		try
		{
			// In case of default template ownerPrincipalId will be null. In that case, find the admin user
			// and assign it to this principal
			if ( ownerUserId == null && isDefaultTemplate(ctx, scoId) == true)
			{	
				// When a default template has no owner, the account admin stands in as owner. That
				// admin then feeds both the customer id and the unique meeting id below.
				Row adminUser = getAdminUser(ctx, accountId);
			
				if ( adminUser != null )
				{
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME) + " as the owner of Default template with scoId = " + scoId.toString());
					ownerUserId = adminUser.getId(Principal.ID);
				}
				else
					logger.warn("No admin user could be foudn to assign as the owner of Default template with scoId = " + scoId.toString());
				
			}
			
			if( ownerUserId != null )
				customerId = getCustomerId(ctx, ownerUserId, customFieldId);
 
		} catch ( StatusException.NoData noData )
		{
			// Last resort: if we still couldn't find the customer id then check if this is the default template 
			// or not. If it is default template then its customerId will be taken from the admin user of that account
			if (isDefaultTemplate(ctx, scoId) == true)
			{
				Id adminUserId = null;
				
				// Now find admin user of this account
				Row adminUser = getAdminUser(ctx, accountId);
			
				if ( adminUser != null )
				{
					logger.info("Assigning admin user = " + adminUser.getString(Principal.NAME) + " as the owner of Default template with scoId = " + scoId.toString());
					adminUserId = adminUser.getId(Principal.ID);
				}
				else
					logger.warn("No admin user could be found to assign as the owner of Default template with scoId = " + scoId.toString());
				
				// Here the admin only supplies the customer id. ownerUserId keeps its earlier
				// value, so the unique meeting id still uses the original owner.
				if (adminUserId != null)
				{
					try
					{
						// Customer Id is taken from the admin user
						customerId = getCustomerId(ctx, adminUserId, customFieldId);
					} catch (StatusException.NoData inner)
					{
						logger.warn("No customerId found for meetibg with scoId = "
								+ scoId);
					}
				}
			}
		}

		// Build a unique meeting id from the account, owner and sco ids
		String uniqueMtgId = null;
		if(ownerUserId != null)
		{
			// Uses database ids joined by dashes. For example, account 7, owner 42 and sco 1001
			// give "7-42-1001".
			uniqueMtgId = accountId.getDatabaseId() + "-" + ownerUserId.getDatabaseId() + "-" + scoId.getDatabaseId();
		}
						
		// The base URL and the unique meeting id are concatenated into the SQL text as literals,
		// while the customer id goes in as a bound parameter. The outer "WHERE 1 = 1" lets the
		// filter append further conditions.
		ps = ctx.prepareStatement(

				"SELECT * FROM (" +
				
				"SELECT " +
				"   tr.transcript_id," +
				"   tr.sco_id ," +
				"   sessions.user_id as principal_id," +
				"  principals.login as attendee_login," + 
				"   sessions.session_name as attendee_name," +
				"   sessions.ip_address as attendee_ip_address," +
				"   scos.sco_name, '" + baseURL + "'  + scos.url_path as meeting_url," +
				"   tr.answered_survey" +
				(mtgProfileId == null ? " " :
					(isPremiere ? 
					",  mtgclientid.host_client_id , " +
					" userclientid.user_client_id AS attendee_client_id "
					:
					" ")
					+
					",  confnum.conference_number " +
					",  partcode.participant_code "
					)

				+
				",\ttr.cost_center "
				+ (uniqueMtgId == null ? " " : ", '" + uniqueMtgId + "' as unique_meeting_id ")
				+ (customerId == null ? " " : ", ? as customer_id ")
				+ ", tr.date_created , tr.date_closed as date_end " +


				"FROM " +

				"(SELECT sco_id AS sco_id2, name AS sco_name, type, account_id, url_path FROM pps_scos) scos, " +
				"     (SELECT transcript_id, session_id, sco_id, date_created, " +
				"         date_closed, status, " +
				"         (SELECT count(distinct transcript_id) " +
				"         FROM pps_transcript_details  " +
				"          WHERE transcript_id=pps_transcripts.transcript_id) AS answered_survey, " +
						
				"          (SELECT value FROM pps_acl_multi_fields WHERE pps_transcripts.data_field_id IS NOT NULL " +
				"\t\t\tAND field_id = 131 AND df_id = pps_transcripts.data_field_id) AS cost_center " +

				"      FROM pps_transcripts) tr" +

				(mtgProfileId == null ? " " : 
					(isPremiere ?
					",    (SELECT value AS host_client_id" +
					" FROM pps_acl_fields f" +
					" WHERE acl_id = ?" +
					" AND field_id in " +
					"           (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
					"           WHERE tpf.name like '%x-tel-%'" +
					"           AND tpf.name like '%-user-id%'" +
					" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) mtgclientid "
					: " ")

					+
					",    (SELECT TOP 1 value AS conference_number" +
					" FROM pps_acl_fields f" +
					" WHERE acl_id = ?" +
					" AND field_id in " +
					"           (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
					"           WHERE tpf.name like '%x-tel-%'" +
					"           AND tpf.name like '%-conference-number%'" +
					"           AND tpf.name not like '%-conference-number-%'" +
					" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) confnum "
					+
					",     (SELECT value AS participant_code" +
					" FROM pps_acl_fields f" +
					" WHERE acl_id = ?" +
					" AND field_id in " +
					"          (SELECT field_id" +
					" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf " +
					"           WHERE tpf.name like '%x-tel-%'" +
					"           AND tpf.name like '%-participant-code%'" +
					" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) partcode"
					)
				+
				(
						isPremiere ?

								// Don't include if it cannot be matched against a meeting (with scoId)
								(usrProfileId == null ?

										(mtgProfileId == null ? " " :
										// User profile was not in the audio, and thus belongs to the host
										(",    (SELECT value AS user_client_id, atr.transcript_id" +
										" FROM pps_acl_fields f, pps_tele_user_profiles atup, " +
										"           pps_tele_user_profiles btup, pps_transcripts atr" +
										" WHERE atup.principal_id = atr.principal_id" +
										" AND f.acl_id = atup.profile_id" +
										" AND atup.provider_id = btup.provider_id" +
										" AND btup.profile_id = ?" +

										" AND field_id in " +
										"           (SELECT field_id" +
										" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf" +
										" WHERE tpf.name like '%x-tel-%'" +
										" AND tpf.name like '%-user-id%'" +

										"\t\t\tAND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)" +

										"\t\t\tUNION SELECT null AS user_client_id, atr.transcript_id FROM " +
										"\t\t\tpps_transcripts atr WHERE atr.principal_id NOT IN (" +
										"\t\t\tselect atup.principal_id FROM pps_tele_user_profiles atup, pps_tele_user_profiles btup WHERE " +
										"\t\t\tbtup.profile_id = ? AND atup.provider_id = btup.provider_id)) userclientid "
										)
												) :
													// User profile was in the audio, and thus belongs to the attendee

													(",    (SELECT value AS user_client_id " +
													" FROM pps_acl_fields f" +
													" WHERE acl_id = ?" +
													" AND field_id in " +
													"           (SELECT field_id" +
													" FROM pps_tele_provider_fields tpf, pps_tele_user_profiles tuf" +
													" WHERE tpf.name like '%x-tel-%'" +
													" AND tpf.name like '%-user-id%'" +
													" AND tpf.provider_id = tuf.provider_id and tuf.profile_id = f.acl_id)) userclientid "
													)
								)
								: " "
				) +

				",     (SELECT session_id, user_id, name AS session_name, ip_address" +
				"      FROM pps_user_sessions) sessions " +
				"       left outer join " +
				"     (SELECT pr.account_id, pr.principal_id, pr.login, " +
				"             pr.name AS participant_name" +
				"     FROM pps_principals pr) principals " +
				"       on (sessions.user_id = principals.principal_id) " +

				"WHERE tr.session_id = sessions.session_id" +
				"      AND tr.sco_id = scos.sco_id2" +
				"      AND scos.type = ?" +
				"      AND tr.status IN ('I', 'C') " +
				((usrProfileId == null && mtgProfileId != null && isPremiere)? " AND tr.transcript_id = userclientid.transcript_id  " :"") +
				(principalId == null ? "" : " AND principals.principal_id = ? ") +
				(scoId == null ? "" : " AND tr.sco_id = ? ") +
				(beginDate == null ? "" : "AND (tr.date_closed IS NULL OR tr.date_closed > ?) ") +
				(endDate == null ? "" : "AND tr.date_created < ? ") +
				"AND scos.account_id = ?) t" + 
				" WHERE 1 = 1"
				,
			filter );


		// Placeholders are bound strictly left to right in the order they appear in the built SQL,
		// so each increment here must mirror one "?" emitted by the same condition above. Adding
		// or reordering a conditional fragment in the statement without changing this sequence
		// shifts every later binding.
		int paramIndex = 0;
		// The customer id placeholder sits in the select list, before all others
		if(customerId != null){
			paramIndex++;
			ps.setString(paramIndex, customerId);
		}

		// With a meeting profile the FROM list holds up to three subqueries keyed on it: host
		// client id (premiere only), conference number and participant code, each with one
		// placeholder.
		if(mtgProfileId != null){
			if(isPremiere){
				paramIndex++;
				ps.setId(paramIndex, mtgProfileId);
			}

			paramIndex++;
			ps.setId(paramIndex, mtgProfileId);

			paramIndex++;
			ps.setId(paramIndex, mtgProfileId);
		}

		// The premiere branch emits one placeholder when the attendee profile is known, and two
		// (the profile lookup plus the UNION exclusion) when only the meeting profile is known.
		// With neither profile it emits none.
		if(isPremiere) {
			if(usrProfileId != null)
			{
				paramIndex++;
				ps.setId(paramIndex, usrProfileId);
			}
			else if (mtgProfileId != null)
			{
				paramIndex++;
				ps.setId(paramIndex, mtgProfileId);
				
				paramIndex++;
				ps.setId(paramIndex, mtgProfileId);
			}
		}
		// The sco type filter is always present, so this binding is unconditional and follows
		// every optional subquery binding.
		paramIndex++;
		ps.setLong(paramIndex, Sco.TYPE_MEETING);

		if(principalId != null){

			paramIndex++;
			ps.setId(paramIndex, principalId);
		}

		if(scoId != null) {

			paramIndex++;
			ps.setId(paramIndex, scoId);
		}

		if(beginDate != null) {

			paramIndex++;
			ps.setDate(paramIndex, beginDate);
		}

		if(endDate != null)	{

			paramIndex++;
			ps.setDate(paramIndex, endDate);
		}

		// The account filter closes the inner query, so it is always the last placeholder.
		paramIndex++;
		ps.setId(paramIndex, accountId);
		
		return ps.getRows();
	}

	/**
	 * Check if the specified sco is a default template for the account
	 */
	public static boolean isDefaultTemplate(Context ctx, Id sco) throws Exception {
		// The source id takes precedence, and the sco's own id is used only when the source id is
		// null. A row without a source id column is never treated as a default template.
		Row scoInfo = ctx.fetch(new Sco(sco));
		boolean isDefaultTemplate = false;
		if (scoInfo != null) {
			if (scoInfo.contains(Sco.SOURCE_ID)) {
				String scoId = "";
				if (scoInfo.getString(Sco.SOURCE_ID) != null)
				{
					scoId = scoInfo.getString(Sco.SOURCE_ID);
				}
				else
				{
					scoId = scoInfo.getString(Sco.ID);
				}
				if (scoId.equals("-8888") || scoId.equals("-8887") || scoId.equals("-8886") ||
						scoId.equals("-8889") || scoId.equals("-8890") || scoId.equals("-8891"))
				{
					isDefaultTemplate = true;
				}
			}
		} 
		return isDefaultTemplate;
	}

	/**
	 * When no custom field id is given, the default customer-id field is used. A missing row
	 * yields null, but a fetch that raises NoData propagates to the caller.
	 */
	private static String getCustomerId (Context ctx, Id userId, String customFieldId) throws Exception {
		Row row = null;
		String customerId = null;  
		if (customFieldId != null) {
			row = ctx.fetch(new AclField(userId, customFieldId));            	
		} else {
			row = ctx.fetch(new AclField(userId, FieldName.AF_CUSTOMER_ID));
		}

		if (row != null) {
			customerId = row.getString(AclField.VALUE);
		}

		return customerId;
	}
	
	/**
	 * Check whether the sco lies in a seminar tree.
	 */
	public static boolean isSeminarInTree(Context ctx, Id sco) throws Exception {

		String cmdText = 
				"SELECT top 1 tree_id, type FROM pps_trees WITH (NOLOCK) " +
						"WHERE tree_id IN " +
						"    (SELECT parent_acl_id " +
						"     FROM pps_acl_rollup WITH (NOLOCK) " +
						"     WHERE acl_id = ?) ";
		Statement ps = ctx.prepareStatement(cmdText);
		ps.setId(1, sco);
		try {
			// Only the first parent tree returned is checked, so a sco under several trees may be
			// judged by any one of them.
			String type = ps.getRow().getString(Tree.TYPE);
			return Tree.TYPE_SEMINAR.equals(type);
		} catch (StatusException.NoData e) {
			/* No parent seminar tree.  Return false. */
			return false;
		}
	}
	/**
	 * 
	 * @param ctx
	 * @param sessionRows
	 * @return Map, keys are session ids, values are expected load defined for corresponding session
	 * @throws Exception
	 */
	public static Map<Long, Long> getExpectedSeminarLoadBySession(Context ctx, Rows sessionRows) throws Exception {
		// Every requested session is seeded with 0, so sessions that have no stored load still
		// appear in the map.
		Map<Long, Long> result = new HashMap<>();

		if (sessionRows.rowCount() == 0) {
			return result;
		}
		Iterator<Row> it = sessionRows.iterator();
		while (it.hasNext()) {
			Row sessionRow = it.next();
			Id sourceScoId = sessionRow.getId(Sco.ID);
			result.put(sourceScoId.getDatabaseId(), 0L);
		}

		// The ids are inlined into the IN list as CSV, not bound. An empty list is avoided by the
		// early return above.
		String sessionIds = DBUtilityQueries.columnToCsvString(
				sessionRows.toList(), Sco.ID);

		StringBuilder cmdText = new StringBuilder();
		cmdText.append("SELECT acl_id, ISNULL(af.value, 0) AS seminar_load FROM pps_acl_fields af WITH (NOLOCK) ");
		// The field id is looked up by xml name, and the constant is bound as a fallback if that
		// lookup returns a null field_id.
		cmdText.append("OUTER APPLY (SELECT ISNULL(field_id, ?) AS field_id FROM pps_field_names WITH (NOLOCK) WHERE xml_name=?) t_field ");
		cmdText.append("WHERE acl_id IN (" + sessionIds + ") ");
		cmdText.append("AND af.field_id = t_field.field_id ");
		Statement ps = ctx.prepareStatement(cmdText.toString());

		ps.setLong(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		ps.setString(2, FieldName.AF_SEMINAR_EXPECTED_LOAD);

		Rows loadRows = ps.getRows();
		it = loadRows.iterator();
		while (it.hasNext()) {

			Row row = it.next();
			// Rows found here overwrite the seeded zeros for their sessions.
			result.put(row.getLong(Acl.ID), row.getLong("seminar-load"));
		}
		return result;
	}

	/**
	 * Method fetches the expected seminar load of the given session. 
	 *   
	 * @param ctx
	 * @param scoId
	 * @return  expected load
	 * @throws Exception
	 */
	
	public static long getExpectedSeminarLoadForEventSession(Context ctx, Id scoId) throws Exception
	{
		Map<Long, Long> expectedSeminarLoadForEventSession = getExpectedSeminarLoadBySession(ctx, DBRows.getRows(Collections.singletonList(new Sco(scoId))));
		// Unboxing relies on the seeded entry. The singleton input guarantees that the key is
		// present.
		long result = expectedSeminarLoadForEventSession.get(scoId.getDatabaseId());
		if (result == 0)
		{
			logger.info("no load associated with session found. Could be new session creation");
		}
		return result;
	}
	/**
	 * Method fetches current cluster seminar load
	 *   
	 * @param ctx
	 * @param startdate
	 * @param enddate
	 * @param minload The minimum value of a seminar-load that should be counted, as in pps_acl_fields.value
	 * @return The load
	 * @throws Exception
	 */
	public static 
	long getClusterSeminarLoad(Context ctx, Date startdate, Date enddate,  int minload) throws Exception
	{
		long result = 0;
		
		String fieldsql = "select field_id from pps_field_names WITH (NOLOCK) where xml_name=?" ;
		Statement ps1 = ctx.prepareStatement(fieldsql);
		ps1.setString(1, FieldName.AF_SEMINAR_EXPECTED_LOAD);
		long field_id = 0;
		try
		{
			Row row = ps1.getRow();
			// A missing field row raises out of this method, because the catch only rethrows.
			field_id = row.getLong("field-id");
		} catch( Exception e )
		{
			throw e;
		}
		// The first pair matches scos lying inside the window. The others match scos spanning the
		// start, the end, or the whole window. The binding order below must follow this pair
		// order.
		String datecombinations = " ( date_begin >= ? and date_end <= ?) "+
				" or (date_begin <= ? and date_end >= ? ) " +
				" or (date_begin <= ? and date_end >= ? ) " +
				" or (date_begin <= ? and date_end >= ? ) ";
		
		String sql = "select sum( cast(pps_acl_fields.value as int)) as totalseminarload from pps_acl_fields WITH (NOLOCK) where acl_id in "+ 
				" ( SELECT sco_id from pps_scos s WITH (NOLOCK) where (s.type=? or s.type=?) "+ 
				" and "+
				" ( "+datecombinations+" ) "+
				" and disabled is NULL "+
				" ) and field_id=? and value is not null "+
				" and cast(pps_acl_fields.value as int)>? ";
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1,Sco.TYPE_SEMINAR_SESSION);
		ps.setLong(2,Sco.TYPE_EVENT);
		ps.setDate(3,startdate);
		ps.setDate(4,enddate);
		ps.setDate(5,startdate);
		ps.setDate(6,startdate);
		ps.setDate(7,enddate);
		ps.setDate(8,enddate);
		ps.setDate(9,startdate);
		ps.setDate(10,enddate);
		// Only loads strictly greater than minload are summed.
		ps.setLong(11,field_id);
		ps.setLong(12,minload);
		
		try{
			Row row = ps.getRow();
			result = row.getLong("totalseminarload");
		}catch(Exception e) {
			result = 0;
		}
		
		return result;
	}
	
	
	/**
	 * Method fetches current cluster seminar quota
	 *   
	 * @return quota The result of the SQL query or 0 if it yields no value. 
	 * @throws Exception
	 */
	public static long getClusterSeminarQuota(Context ctx, Date startdate, Date enddate) throws Exception
	{
		long result = 0;
		String datecombinations = " ( date_begin >= ? and date_end <= ?) "+
				" or (date_begin <= ? and date_end >= ? ) "+
				" or (date_begin <= ? and date_end >= ? ) "+
				" or (date_begin <= ? and date_end >= ? ) ";

		// This sums the per-meeting concurrent-user quota of the folders holding the source scos
		// of sessions or events that overlap the window.
		String sql = " select sum(limit) as totalquotaload from pps_acl_quotas WITH (NOLOCK) quotas, "+
					" (select folder_id from pps_scos a WITH (NOLOCK) where a.sco_id in "+ 
					"  (SELECT source_sco_id "+ 
					"  from pps_scos s WITH (NOLOCK) "+ 
					"  where (s.type=? or s.type=? ) "+ 
					"  and  "+
					"  ( "+datecombinations+" ) "+     
					" 	    and s.disabled is NULL "+     
					" 	     "+   
					" 	   ) " +  
					" ) seminars "+   
					" where quotas.acl_id = seminars.folder_id "+
					" and quota_id = "+AclQuota.TYPE_CONCURRENT_USER_PER_MEETING;
		
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1,Sco.TYPE_SEMINAR_SESSION);
		ps.setLong(2,Sco.TYPE_EVENT);
		ps.setDate(3,startdate);
		ps.setDate(4,enddate);
		ps.setDate(5,startdate);
		ps.setDate(6,startdate);
		ps.setDate(7,enddate);
		ps.setDate(8,enddate);
		ps.setDate(9,startdate);
		ps.setDate(10,enddate);
		// Any failure, including an empty or null sum, leaves the result at 0.
		try
		{
			Row row = ps.getRow();
			long tmp = row.getLong("totalquotaload");
			result += tmp;
		} catch (Exception e)
		{
			e.getMessage();
		}
		return result;
	}// END getClusterSeminarQuota()

}
