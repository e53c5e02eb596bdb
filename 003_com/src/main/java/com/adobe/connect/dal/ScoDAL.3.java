package com.adobe.connect.dal;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.db.Dictionary;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Data-access methods that query and update SCO references, transcripts, resume data
 * and principal listings.
 */
public class ScoDAL
{


	public static boolean hasReference(Context ctx, Id scoId, Id assetId, String type) throws Exception
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append(" CASE WHEN EXISTS( ");
		query.append(" SELECT sa2.sco_id  ");
		query.append(" FROM pps_sco_assets sa2, pps_scos s2, pps_assets a2  ");
		query.append(" WHERE sa2.asset_id = a2.asset_id    "); 
		query.append(" AND sa2.sco_id = s2.sco_id    "); 
		query.append(" AND sa2.version = s2.version ");
		// Placeholder order must match the binding block below: the exclusion parameters come
		// first (assetId then type, or only scoId), and the outer asset_id=? is always last.
		if (scoId == null) {
			if (type == null)
				query.append("    AND a2.asset_id <> ? ");  // assetId
			else
				query.append("    AND (a2.asset_id <> ? OR sa2.asset_type <> ?) ");  // assetId, type  
		}
		else 
			query.append("    AND s2.sco_id <> ? ");  // scoId
		
		// Correlates with the outer pps_assets row, so a reference means another enabled SCO whose
		// current version uses an asset with the same physical path.
		query.append("    AND a2.physical_path=a.physical_path");
		query.append("    AND s2.disabled IS NULL) ");
		query.append(" THEN 1 ELSE 0 END AS has_ref ");
		query.append(" FROM pps_assets a ");
		// Assets whose physical path is 'SESSION' never count as referenced; for them no row is
		// selected.
		query.append(" WHERE a.physical_path!='SESSION' AND a.asset_id=? "); 

		Statement ps = ctx.prepareStatement(query.toString());
		
		int index = 0;
		// Without a scoId the check excludes the asset itself (or, with a type, the same asset
		// only under that type); with a scoId every other SCO counts, whatever the asset.
		if (scoId == null) {
			ps.setId(++index, assetId);
			if (type != null) {
				ps.setLong(++index, type);
			}
		}
		else {
			ps.setId(++index, scoId);
		}
		// The outer query's asset_id is bound after all subquery parameters because it appears
		// last in the text.
		ps.setId(++index, assetId);

		Row row = ps.getRow();
		// Reads the column as "has-ref" although the SQL alias is has_ref; the row accessor is
		// assumed to map one spelling to the other.
		boolean result = row.getBoolean("has-ref");
		return result;

	}


	/**
	 * Returns the list of assets included with the previous version of a sco.
	 * If forceDelete is true, then all assets are returned, regardless of assets being empty
	 * @param ctx
	 * @param sco
	 * @param forceDelete	true=return all assets
	 * @return
	 * @throws Exception
	 */
	public static Rows getPrevAssets(Context ctx, Sco sco, boolean forceDelete) throws Exception
	{
		// Only versions older than the SCO's current version count as previous; rows already
		// flagged deleted are skipped, and unless forceDelete is set, empty assets (byte_count 0)
		// are skipped too.
		Statement ps = ctx.prepareStatement("SELECT distinct sa.asset_id, sa.asset_type "
				+ " FROM pps_sco_assets sa, pps_scos s, pps_assets a "
				+ " WHERE sa.sco_id=? "
				+ "  AND sa.sco_id = s.sco_id "
				+ "  AND sa.version < s.version "
				+ "  AND sa.asset_id = a.asset_id "
				+ "  AND ISNULL(sa.deleted,0) <> 1"
				+ (forceDelete ? "" : "  AND a.byte_count > 0 ")
				);
		ps.setId(1,sco);
		return ps.getRows();
	}


	/**
	 * Sets the 'deleted' flag to 1 for the given sco/asset
	 * @param ctx
	 * @param scoId
	 * @param assetId
	 * @throws Exception
	 */
	public static void setDeleteScoAsset(Context ctx, Id scoId, Id assetId) throws Exception {
		Statement ps = ctx.prepareStatement("UPDATE pps_sco_assets SET deleted = ? WHERE sco_id = ? "
			+ " AND asset_id = ? ");
		// Flags every row for this sco/asset pair across all versions, because no version is part
		// of the filter.
		ps.setLong(1,1);
		ps.setId(2,scoId);
		ps.setId(3,assetId);
		ps.executeUpdates();  
	}


	// Returns the newest open transcript of the sco for the current session
	public static Transcript getTranscriptBySco(Context ctx, Id sco, Id assetId, boolean useCurrent) throws Exception
	{

		// With assetId null the filter is "asset_id IS NULL" and only two parameters are bound;
		// the third placeholder exists only when assetId is given.
		Statement ps = ctx.prepareStatement(
			"SELECT TOP 1 " + (useCurrent ? new CurrentTranscript().getSelectStar() : new Transcript().getSelectStar()) + " "
				+ (useCurrent ? "FROM pps_current_transcripts " : "FROM pps_transcripts ")
				+ "WHERE sco_id = ? AND session_id = ? "
				+ (assetId == null ? "AND asset_id IS NULL " : "AND asset_id = ? ")
				+ "AND date_closed IS NULL ORDER BY date_created DESC"
			);  

		ps.setId(1, sco);
		ps.setId(2, ctx.getSession());
		if(assetId != null) {
			ps.setId(3, assetId);
		}

		return new Transcript(ps.getRow());
	}

	// Returns the newest transcript of the sco for the given principal
	public static Transcript getTranscriptByScoAndPrincipal(Context ctx, Id sco, Id principal, boolean useCurrent) throws Exception
	{

		// The select list always comes from Transcript, even when reading pps_current_transcripts,
		// so both tables must expose those columns.
		Statement ps = ctx.prepareStatement(
			"SELECT TOP 1 " + new Transcript().getSelectStar() + " "
				+ (useCurrent ? "FROM pps_current_transcripts " : "FROM pps_transcripts ")
				+ "WHERE sco_id = ? AND principal_id = ? ORDER BY date_created DESC"
			);

		ps.setId(1, sco);
		ps.setId(2, principal);

		return new Transcript(ps.getRow());
	}



	// Returns the newest finished transcript of the user when reviewing, otherwise the
	// newest unfinished transcript of the current session
	public static Transcript getTranscriptFromSession(Context ctx, Id sco, boolean scoReview, boolean useCurrent) throws Exception {
		String stmt;

		// Review mode matches by the logged-in user and finished statuses (C, P); otherwise it
		// matches by session and open statuses (N, Q). The second parameter switches to match.
		if (scoReview) {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar() + " "
				+ (useCurrent ? " FROM pps_current_transcripts t " : " FROM pps_transcripts t ")
				+ " WHERE t.sco_id = ? "
				+ "    AND t.principal_id = ? "
				+ "    AND t.status IN ('C', 'P') "
				+ " ORDER BY t.date_created desc ";
		}
		else {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar() + " "
				+ (useCurrent ? " FROM pps_current_transcripts t " : " FROM pps_transcripts t ")
				+ " WHERE sco_id = ? "
				+ "    AND status IN ('N', 'Q') "
				+ "    AND session_id = ? "
				+ " ORDER BY date_created desc ";
		}
		Statement ps = ctx.prepareStatement(stmt);
		ps.setId(1,sco);
		// Parameter 2 is the user id in review mode and the session id otherwise, in line with the
		// two query texts above.
		ps.setId(2,scoReview?ctx.getUser():ctx.getSession());

		return new Transcript(ps.getRow());
	}

	// Unlike getTranscriptFromSession, only returns the transcript row
	// and leaves all resume info calculation to the caller
	public static Row getEvilCurriculumTranscriptFromSession(Context ctx, Id sco, boolean scoReview) throws Exception {
		String stmt;

		// The review branch here also accepts status 'I', unlike getTranscriptFromSession, and
		// always reads pps_transcripts.
		if (scoReview) {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar()
				+ "  FROM pps_transcripts t "
				+ " WHERE t.sco_id = ? "
				+ "    AND t.principal_id = ? "
				+ "    AND t.status IN ('C', 'P', 'I') "
				+ " ORDER BY t.date_created desc ";
		}
		else {
			stmt = "SELECT top 1 " + new Transcript().getSelectStar()
				+ "  FROM pps_transcripts "
				+ " WHERE sco_id = ? "
				+ "    AND status IN ('N', 'Q') "
				+ "    AND session_id = ? "
				+ " ORDER BY date_created desc ";
		}
		Statement ps = ctx.prepareStatement(stmt);
		ps.setId(1,sco);
		ps.setId(2,scoReview?ctx.getUser():ctx.getSession());

		return ps.getRow();
	}

	// Copies interactions, resume data, status and timing of an incomplete previous
	// attempt into the current attempt. Does nothing if there is no previous attempt
	public static void copyResumeInfo(Context ctx, String ticket, Id scoId) throws Exception
	{
		// Return immediately if the user isn't logged in
		if (!ctx.isLoggedIn())
			return;

		// Joins through t2 so the ticket identifies the principal and SCO; all transcripts of that
		// pair come back newest first, so the row for this ticket is assumed to be the first.
		Statement ps = ctx.prepareStatement("SELECT top 2 "
				+ "t.transcript_id"
				+ ", t.status"
				+ ", t.score"
				+ ", t.max_score"
				+ ", t.time_aicc "
				+ " FROM pps_transcripts t, pps_transcripts t2 "
				+ " WHERE t2.ticket = ? "
				+ "    AND t.sco_id = t2.sco_id "
				+ "    AND t.principal_id = t2.principal_id "
				+ "     AND t.sco_id = ? "
				+ "ORDER BY t.date_created desc ");

		ps.setSensitiveString(1,ticket);
		ps.setId(2,scoId);

		// Fewer than two rows makes iter.next() throw NoSuchElementException, which is caught
		// below, so a first attempt does nothing.
		try {

			// The query returns at most two rows: the first one is the current attempt,
			// the second one the --last-- attempt

			Iterator<Row> iter = ps.getRows().iterator();

			Row currentTranscript = iter.next();
			Row lastTranscript = iter.next();

			// Copying happens only when the previous attempt is incomplete; otherwise neither
			// attempt is changed.
			if (Transcript.STATUS_INCOMPLETE.equals(lastTranscript.getString(Transcript.STATUS)))
			{
				// Transcript Details
				ps = ctx.prepareStatement("INSERT INTO pps_transcript_details("
						+ "transcript_id, "
						+ "interaction_id, "
						+ "score, "
						+ "response, "
						+ "date_created, "
						+ "date_modified)"

						+ "SELECT "
						+ "(SELECT "
							+ "transcript_id"
							+ " FROM pps_transcripts where ticket=?),"
						+ "     t.interaction_id, "
						+ "t.score, "
						+ "t.response, "
						+ "current_timestamp, "
						+ "current_timestamp "
						
						+ "FROM pps_transcript_details t, pps_asset_interactions i "
						+ "WHERE "
						+ "    t.transcript_id = ? "
						+ "    AND t.interaction_id = i.interaction_id "

						// Check that we don't have a duplicate record
						+ "    AND (SELECT count(*) "
						+ "         FROM pps_transcripts t2, pps_transcript_details td "
						+ "         WHERE t2.ticket=? "
						+ "             AND t2.transcript_id = td.transcript_id "
						+ "             AND td.interaction_id = t.interaction_id) = 0 ");

				// Binding order: new ticket for the target transcript id, old transcript id as the
				// source, then new ticket again for the duplicate check.
				ps.setSensitiveString(1, ticket);
				ps.setId(2, lastTranscript.getId(Transcript.ID));
				ps.setSensitiveString(3, ticket);
				// The count(*) = 0 guard makes this insert idempotent per interaction, so running
				// it again does not duplicate details.
				ps.executeUpdates();

				// Resume Data (Student Data)
				ps = ctx.prepareStatement("INSERT INTO pps_resume_data ("
						+ "transcript_id"
						+ ", interaction_id"
						+ ", response"
						+ ", date_created"
						+ ")"
						+ "SELECT "
						+ "(SELECT "
							+ "transcript_id"
							+ " FROM pps_transcripts where ticket=?),"
						+ "     rd.interaction_id, "
						+ "rd.response, "
						+ "current_timestamp "

						+ "FROM "
						+ "pps_resume_data rd, "
						+ "pps_asset_interactions i "
						+ "WHERE "
						+ "    rd.transcript_id = ? "
						+ "    AND i.interaction_type = 12 "
						+ "    AND rd.interaction_id = i.interaction_id "

						+ "    AND (SELECT count(*) "
						+ "         FROM pps_transcripts t2, pps_resume_data rd1 "
						+ "         WHERE t2.ticket=? "
						+ "             AND t2.transcript_id = rd1.transcript_id "
						+ "             AND rd1.interaction_id = rd.interaction_id) = 0 "
					);

				// Only interactions of type 12 are copied into resume data, with the same
				// duplicate guard and binding order as the details insert.
				ps.setSensitiveString(1, ticket);
				ps.setId(2, lastTranscript.getId(Transcript.ID));
				ps.setSensitiveString(3, ticket);
				ps.executeUpdates();

				// Save the status and timing data
				// In pps_transcripts, we want to store the status & timing of the previous attempt
				Transcript currentTrans = new Transcript(currentTranscript.getId(Transcript.ID));
				currentTrans.set(Transcript.STATUS, lastTranscript.getString(Transcript.STATUS));
				currentTrans.set(Transcript.SCORE, lastTranscript.getString(Transcript.SCORE));
				currentTrans.set(Transcript.MAX_SCORE, lastTranscript.getString(Transcript.MAX_SCORE));
				currentTrans.set(Transcript.TIME_AICC, lastTranscript.getString(Transcript.TIME_AICC));
				// Status, score, max score and AICC time are taken from the previous attempt, so
				// the resumed attempt carries on from it.
				ctx.update(currentTrans);

				// Finally we set the previous transcript status to 'Resumed'
				Transcript resumedTrans = new Transcript(lastTranscript.getId(Transcript.ID));
				resumedTrans.set(Transcript.STATUS, Transcript.STATUS_RESUMED);
				// The old attempt is marked resumed only after its data is copied; marking it
				// earlier would not change the copy, but it would mean the old attempt no longer
				// shows as incomplete if a copy step fails.
				ctx.update(resumedTrans);

				try
				{
					// Repeat all of the above to support Evil Curriculum,
					// whose transcripts use the ticket prefixed with 'l-'
					String linkTicket = "l-" + ticket;
					// Unlike the first query, this one has no sco_id filter; the 'l-' ticket alone
					// selects the principal and SCO.
					ps = ctx.prepareStatement("SELECT top 2 "
							+ "t.transcript_id"
							+ ", t.status"
							+ ", t.score"
							+ ", t.max_score"
							+ ", t.time_aicc "
							+ " FROM pps_transcripts t, pps_transcripts t2 "
							+ " WHERE t2.ticket = ? "
							+ "    AND t.sco_id = t2.sco_id "
							+ "    AND t.principal_id = t2.principal_id "
							+ " ORDER BY t.date_created desc ");

					ps.setSensitiveString(1,linkTicket);
					Iterator<Row> linkIter = ps.getRows().iterator();

					// A missing link transcript pair throws here and is swallowed by the inner
					// catch, so the main copy above is still kept.
					Row currentLinkTranscript = linkIter.next();
					Row lastLinkTranscript = linkIter.next();

					if (Transcript.STATUS_INCOMPLETE.equals(lastLinkTranscript.getString(Transcript.STATUS)))
					{
						// Transcript Details
						ps = ctx.prepareStatement("INSERT INTO pps_transcript_details("
								+ "transcript_id, "
								+ "interaction_id, "
								+ "score, "
								+ "response, "
								+ "date_created, "
								+ "date_modified)"

								+ "SELECT "
								+ "(SELECT "
									+ "transcript_id"
									+ " FROM pps_transcripts where ticket=?),"
								+ "     t.interaction_id, "
								+ "t.score, "
								+ "t.response, "
								+ "current_timestamp, "
								+ "current_timestamp "
								
								+ "FROM pps_transcript_details t, pps_asset_interactions i "
								+ "WHERE "
								+ "    t.transcript_id = ? "
								+ "    AND t.interaction_id = i.interaction_id "

								// Check that we don't have a duplicate record
								+ "    AND (SELECT count(*) "
								+ "         FROM pps_transcripts t2, pps_transcript_details td "
								+ "         WHERE t2.ticket=? "
								+ "             AND t2.transcript_id = td.transcript_id "
								+ "             AND td.interaction_id = t.interaction_id) = 0 ");

						ps.setSensitiveString(1, linkTicket);
						ps.setId(2, lastLinkTranscript.getId(Transcript.ID));
						ps.setSensitiveString(3, linkTicket);
						ps.executeUpdates();

						// Resume Data (Student Data)
						ps = ctx.prepareStatement("INSERT INTO pps_resume_data ("
								+ "transcript_id"
								+ ", interaction_id"
								+ ", response"
								+ ", date_created"
								+ ")"
								+ "SELECT "
								+ "(SELECT "
									+ "transcript_id"
									+ " FROM pps_transcripts where ticket=?),"
								+ "     rd.interaction_id, "
								+ "rd.response, "
								+ "current_timestamp "

								+ "FROM "
								+ "pps_resume_data rd, "
								+ "pps_asset_interactions i "
								+ "WHERE "
								+ "    rd.transcript_id = ? "
								+ "    AND i.interaction_type = 12 "
								+ "    AND rd.interaction_id = i.interaction_id "

								+ "    AND (SELECT count(*) "
								+ "         FROM pps_transcripts t2, pps_resume_data rd1 "
								+ "         WHERE t2.ticket=? "
								+ "             AND t2.transcript_id = rd1.transcript_id "
								+ "             AND rd1.interaction_id = rd.interaction_id) = 0 "
							);

						ps.setSensitiveString(1, linkTicket);
						ps.setId(2, lastLinkTranscript.getId(Transcript.ID));
						ps.setSensitiveString(3, linkTicket);
						ps.executeUpdates();

						// Save the status and timing data
						// In pps_transcripts, we want to store the status & timing of the previous attempt
						Transcript currentLinkTrans = new Transcript(currentLinkTranscript.getId(Transcript.ID));
						currentLinkTrans.set(Transcript.STATUS, lastLinkTranscript.getString(Transcript.STATUS));
						currentLinkTrans.set(Transcript.SCORE, lastLinkTranscript.getString(Transcript.SCORE));
						currentLinkTrans.set(Transcript.MAX_SCORE, lastLinkTranscript.getString(Transcript.MAX_SCORE));
						currentLinkTrans.set(Transcript.TIME_AICC, lastLinkTranscript.getString(Transcript.TIME_AICC));
						ctx.update(currentLinkTrans);

						// Finally we set the previous transcript status to 'Resumed'
						Transcript resumedLinkTrans = new Transcript(lastLinkTranscript.getId(Transcript.ID));
						resumedLinkTrans.set(Transcript.STATUS, Transcript.STATUS_RESUMED);
						ctx.update(resumedLinkTrans);
					}
				}
				// Fewer than two link transcripts
				catch (NoSuchElementException nsee) {}
			}
		}
		// We only have one transcript row (or no rows) in this case
		catch (NoSuchElementException nsee) {}
	}

	/* list all principals in scos acl with specified permission type, login optional, unpaginated */
	@Deprecated
	public static Rows listPrincipals(Context ctx, Id sco, String[] permissions, boolean excludeHiddenPrincipals, String login) throws Exception
	{
		// Builds one placeholder per permission, e.g. three permissions give "?,?,?". An empty
		// array gives "", which leaves "in ()" in the SQL.
		String questions = "";
		if (permissions != null)
		{
			for (int i=0; i<permissions.length; i++)
			{
				questions += (i == 0 ? "?" : ",?");
			}
		}		

		//use 'p.login=?' in query if login is sent, in case the value is different than 'p.login'
		String whereConditionLogin = login == null ? "" : " AND p.login=? ";
		
		// The subquery text ends with no trailing space before the permission clause, so that
		// clause has to stay last in the text.
		Statement ps = ctx.prepareStatement("SELECT distinct p.login, p.principal_id, g.group_id, a.permission_id, p.name, "
				+ Dictionary.getFieldEnum().getSelect(FieldName.AF_EMAIL, "p.principal_id") 
				+ " FROM pps_group_member_rollup g "
				+ "JOIN pps_principals p ON g.principal_id = p.principal_id "
				+ "JOIN pps_acl_entries AS a ON g.group_id = a.principal_id "
				+ "JOIN pps_scos s ON s.sco_id = a.acl_id "
				+ "LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? "
				+ "WHERE p.has_children = 0 AND p.disabled IS NULL "
				+ whereConditionLogin
				+ "AND a.acl_id = ? "
				+ "AND p.account_id = s.account_id "
				+ "AND (s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) "
				+ (excludeHiddenPrincipals?" AND p.is_hidden = 0 ":"")
				+ (permissions == null ? "" : "AND a.permission_id in (" + questions + ")")
				);
		
			// Binding order follows the text: opt-out field id, optional login, sco, event type,
			// "false", INVITED, DENIED, then each permission.
			int counter = 0;
			ps.setLong(++counter, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
			if(login != null)
			{
				ps.setString(++counter, login);
			}
			ps.setId(++counter, sco); 
			ps.setLong(++counter, Sco.TYPE_EVENT);
			ps.setString(++counter, Boolean.FALSE.toString());
			ps.setLong(++counter, AclEntry.INVITED);
			ps.setLong(++counter, AclEntry.DENIED);
			if (permissions != null)
			{
				for (int i=0; i<permissions.length; i++)
				{
					ps.setLong(++counter, permissions[i]);
				}
			}
				
		Rows rows = ps.getRows();
		rows.setMaxRows(ConfigProperty.dbMaxRows*50);
		return rows;
	}	
	
	/* list all principals in scos acl with specified permission type, login optional, unpaginated */
	public static Rows listPrincipals(Context ctx, Sco sco, String[] permissions, boolean excludeHiddenPrincipals, String login, DBRows.ResultType resultType) throws Exception
	{
		String questions = "";
		if (permissions != null)
		{
			for (int i=0; i<permissions.length; i++)
			{
				questions += (i == 0 ? "?" : ",?");
			}
		}		

		Id accountId = sco.getId(Sco.ACCOUNT_ID);
		
		//use 'p.login=?' in query if login is sent, in case the value is different than 'p.login'
		String whereConditionLogin = login == null ? "" : " AND p.login=? ";
		StringBuilder sqlCommandTextBuilder = new StringBuilder("SELECT ");

		if(DBRows.ResultType.COUNT.equals(resultType)){
			sqlCommandTextBuilder.append("COUNT(p.principal_id) as '" + DBRows.ResultType.COUNT.toString() + "'");
		}else if(DBRows.ResultType.EXISTS.equals(resultType)){
			sqlCommandTextBuilder.append("CASE WHEN EXISTS(SELECT p.principal_id");
		}else if(DBRows.ResultType.LIST.equals(resultType)){
			sqlCommandTextBuilder.append("DISTINCT p.login, p.principal_id, g.group_id, a.permission_id, p.name, "
					+ Dictionary.getFieldEnum().getSelect(FieldName.AF_EMAIL, "p.principal_id")  
				);
		}
		
		sqlCommandTextBuilder.append(" ");
		sqlCommandTextBuilder.append("FROM pps_group_member_rollup g ");
		sqlCommandTextBuilder.append("JOIN pps_principals p ON g.principal_id = p.principal_id ");
		sqlCommandTextBuilder.append("JOIN pps_acl_entries AS a WITH(NOLOCK) ON g.group_id = a.principal_id ");
		sqlCommandTextBuilder.append("JOIN pps_scos s ON s.sco_id = a.acl_id ");
		sqlCommandTextBuilder.append("LEFT OUTER JOIN pps_acl_fields af ON af.acl_id = p.principal_id AND af.field_id = ? ");
		sqlCommandTextBuilder.append("WHERE p.has_children = 0 AND p.disabled IS NULL ");
		sqlCommandTextBuilder.append(whereConditionLogin);
		sqlCommandTextBuilder.append("AND a.acl_id = ? ");
		sqlCommandTextBuilder.append("AND p.account_id = s.account_id ");
		// For event SCOs, principals who opted out of invitations are dropped unless they are
		// invited, denied, or hold the entry directly (depth 0).
		sqlCommandTextBuilder.append("AND (s.type <> ? OR af.value = ? OR af.value IS NULL OR a.permission_id IN (?, ?) OR g.depth = 0) ");
		sqlCommandTextBuilder.append(excludeHiddenPrincipals?" AND p.is_hidden = 0 ":"");
		// This clause has no trailing space and "AND p.account_id" follows straight after; they
		// join only because "AND" begins with a keyword after ')' or after a space.
		sqlCommandTextBuilder.append(permissions == null ? "" : "AND a.permission_id in (" + questions + ")");
		sqlCommandTextBuilder.append("AND p.account_id = ? ");
		
		// Principals who already have status 'C' for the current action are left out; the action
		// id parameter is bound last.
		if(ctx.getActionId() != null) {
			sqlCommandTextBuilder.append(" AND p.principal_id NOT IN  " +
				" (SELECT principal_id " +
				"  FROM pps_action_principal_status " +
				"  WHERE action_id = ? AND status = 'C') ");
		}
		
		// The EXISTS subquery is closed after all of its conditions
		if(DBRows.ResultType.EXISTS.equals(resultType)){
			// The EXISTS wrapper is closed only after every condition, so it yields a single bit
			// column named after the lowercased EXISTS type.
			sqlCommandTextBuilder.append(") THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END as '" + DBRows.ResultType.EXISTS.toString().toLowerCase() + "'");
		}
		
		Statement ps = ctx.prepareStatement(sqlCommandTextBuilder.toString());
		
		int counter = 0;
		ps.setLong(++counter, FieldName.AF_EVENT_INVITATIONS_OPT_OUT);
		if(login != null)
		{
			ps.setString(++counter, login);
		}
		ps.setId(++counter, sco.getId(Sco.ID)); 
		ps.setLong(++counter, Sco.TYPE_EVENT);
		ps.setString(++counter, Boolean.FALSE.toString());
		ps.setLong(++counter, AclEntry.INVITED);
		ps.setLong(++counter, AclEntry.DENIED);
		
		if (permissions != null)
		{
			for (int i=0; i<permissions.length; i++)
			{
				ps.setLong(++counter, permissions[i]);
			}
		}
		
		// The account id is bound after the permissions, matching its position after the
		// permission clause in the text.
		ps.setId(++counter, accountId);
		
		if(ctx.getActionId() != null) {
			ps.setId(++counter, ctx.getActionId());
		}
		 
		Rows rows = ps.getRows();
		// The row limit is scaled to 50 times the configured maximum for this unpaginated list.
		rows.setMaxRows(ConfigProperty.dbMaxRows*50);
		return rows;
	}	
	
	
	
}
