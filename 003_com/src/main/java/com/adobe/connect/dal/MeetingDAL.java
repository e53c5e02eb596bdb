/*
 * Static data-access helpers that build SQL text, bind parameters on statements prepared from a
 * Context, and return rows, single values or nothing. The work falls into a few areas: transcript
 * status updates and closing, moving transcripts out of the current-transcript tables, host rows
 * in pps_sco_active_hosts, asset and version lookups, sco lock rows, telephony provider lookups,
 * and meeting assignments driven by XML elements. Transactions run through the Context's
 * beginTrans, commitTrans and failTrans. The two closeBackupAssets methods close the Context they
 * are given, so a caller cannot reuse it afterwards. An empty single-row lookup surfaces as
 * StatusException.NoData, which some methods catch and turn into null.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;
import com.lanvadex.breeze.model.ScoAsset;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Every method is static and either takes a caller's Context or opens its own, so the class keeps
 * no per-call state between calls.
 */
public class MeetingDAL {
	/**
	 * The only static field, shared by all methods for info, warn and error logging.
	 */
	private static final Logger logger = LogManager.getLogger(MeetingDAL.class);
	
	/**
	 * Chooses one UPDATE by status code and applies it to one transcript row. Mapping: 0 sets
	 * status 'I'; 1 sets 'C' and leaves permission untouched; 2 and 4 set 'C' and prefix the
	 * ticket; 3 sets 'N'; 5 sets 'C' with a new permission; 6 changes permission and bytes but
	 * leaves status. Every variant adds bytesUp and bytesDown to the stored counters instead of
	 * overwriting them. For example, stored bytes_up 1000 and bytesUp 250 give 1250.
	 */
	public static void updateTranscriptInfo(Context ctx,
																					Id transcriptId, 
																					int status, 
																					String permission, 
																					long bytesUp,
																					long bytesDown,
																					boolean useCurrentTranscript,
																					boolean reconnect,
																					boolean onHold) throws Exception {
		// The flag picks pps_current_transcripts or pps_transcripts. Every statement below starts
		// with this prefix, so they all target the same table and key on transcript_id.
		String updateCommand = useCurrentTranscript?"UPDATE pps_current_transcripts":"UPDATE pps_transcripts";
		
		// Only this variant resets date_created to the current time, which moves the session's
		// start to this call.
		String STMT_ACTIVE = updateCommand + " SET " +
			      "status = 'I', " +
			      "permission_id = ?, " +
			      "date_created = CURRENT_TIMESTAMP, " +
			      "date_closed = NULL, " +
			      "bytes_up = bytes_up + ?, " +
			      "bytes_down = bytes_down + ? WHERE transcript_id = ?";
		
		// Same as the active statement but without the date_created reset, so a reconnecting or
		// on-hold session keeps its original start time.
		String STMT_ACTIVE_RECONNECT = updateCommand + " SET " +
			      "status = 'I', " +
			      "permission_id = ?, " +
			      "date_closed = NULL, " +
			      "bytes_up = bytes_up + ?, " +
			      "bytes_down = bytes_down + ? WHERE transcript_id = ?";

		// Leaves both status and date_created alone. Only permission, the cleared date_closed and
		// the byte counters change.
		String STMT_ACTIVE_UPDATE = updateCommand + " SET " +
			      "permission_id = ?, " +
			      "date_closed = NULL, " +
			      "bytes_up = bytes_up + ?, " +
			      "bytes_down = bytes_down + ? WHERE transcript_id = ?";

		// Has no permission_id placeholder, so it takes three parameters instead of four. This is
		// why status 1 binds its own statement and returns before the shared four-parameter
		// binding.
		String STMT_INACTIVE = updateCommand + " SET " +
		      "status = 'C',  " +
		      "date_closed = CURRENT_TIMESTAMP, " +
		      "bytes_up = bytes_up + ?, " +
		      "bytes_down = bytes_down + ? WHERE transcript_id = ?";

		String STMT_INACTIVE_PERM_UPDATE = updateCommand + " SET " +
		      "status = 'C',  " +
		      "date_closed = CURRENT_TIMESTAMP, " +
		      "permission_id = ?, " +
		      "bytes_up = bytes_up + ?, " +
		      "bytes_down = bytes_down + ? WHERE transcript_id = ?";

		// Prefixes the stored ticket with 'x-'. A ticket 'abc' becomes 'x-abc', and a second
		// complete call on the same row gives 'x-x-abc'.
		String STMT_COMPLETE = updateCommand + " SET " +
	      "status = 'C', " +
	      "date_closed = CURRENT_TIMESTAMP, " +
	      "permission_id = ?, " +
	      "ticket = 'x-' || ticket, " +
	      "bytes_up = bytes_up + ?, " +
	      "bytes_down = bytes_down + ? WHERE transcript_id = ?";
		
		// Stores status 'N' and a close date, with the same four-parameter layout as the complete
		// statement.
		String STMT_NOT_ATTEMPTED = updateCommand + " SET " +
	      "status = 'N', " +
	      "date_closed = CURRENT_TIMESTAMP, " +
	      "permission_id = ?, " +
	      "bytes_up = bytes_up + ?, " +
	      "bytes_down = bytes_down + ? WHERE transcript_id = ?";
		String stmt = null;

		// Statuses 0 and 2 to 6 only pick a statement and fall through to the shared binding.
		// Status 1 binds and executes by itself.
		switch (status) {
		case 0:
			// When either reconnect or onHold is true, the variant without the date_created reset
			// is used.
			stmt = (reconnect || onHold)?STMT_ACTIVE_RECONNECT:STMT_ACTIVE;
			break;
		case 1:
			// Bound separately because the inactive statement has only three placeholders: bytes
			// up, bytes down and the id.
			Statement ps = ctx.prepareStatement(STMT_INACTIVE);
			
			ps.setLong(1, bytesUp);
			ps.setLong(2, bytesDown);
      ps.setId(3, transcriptId);

			ps.executeUpdate();
			return;
		case 3:
			stmt = STMT_NOT_ATTEMPTED;
			break;
		// Codes 2 and 4 are handled the same way and both use the ticket-prefixing statement.
		case 2:
		case 4:
			stmt = STMT_COMPLETE;
			break;
		case 5:
			stmt = STMT_INACTIVE_PERM_UPDATE;
			break;
		case 6:
			stmt = STMT_ACTIVE_UPDATE;
			break;
		}
		// Every statement that reaches this point has the same layout: permission at 1, the two
		// byte deltas at 2 and 3, and the transcript id at 4.
		Statement ps = ctx.prepareStatement(stmt);

		// A null permission is stored as an SQL NULL integer. Otherwise the string goes to the
		// Statement's setLong overload.
		if (permission == null)
			ps.setNull(1, Types.INTEGER);
		else
			ps.setLong(1, permission);
		ps.setLong(2, bytesUp);
		ps.setLong(3, bytesDown);
    ps.setId(4, transcriptId);

		ps.executeUpdate();
	}
	
	/**
	 * Sets status 'C', sets TIME_AICC to the seconds between DATE_CREATED and now, and moves
	 * date_closed forward by duration seconds. It starts from the existing date_closed, or from
	 * DATE_CREATED when that is null. Example: created 10:00:00, date_closed null, duration 90
	 * gives date_closed 10:01:30. TIME_AICC comes from the current time and does not depend on
	 * duration.
	 */
	public static void closeTranscriptByDurationAndUpdateTimeAicc(Context ctx,
																							Id transcriptId,
																							long duration,
																							boolean useCurrentTranscript) throws Exception {
		String updateCommand = (useCurrentTranscript?" UPDATE pps_current_transcripts":" UPDATE pps_transcripts ")  + 
				" SET status = 'C', TIME_AICC=datediff(second, DATE_CREATED,CURRENT_TIMESTAMP), "
				+ " date_closed =  DATEADD(SECOND, ? ,COALESCE(date_closed, DATE_CREATED)) "
				+ " WHERE transcript_id = ? ";
		
		Statement ps = ctx.prepareStatement(updateCommand);
		
		// DATEADD uses SECOND, so duration is read as seconds. A negative value moves date_closed
		// backwards.
		ps.setLong(1, duration);
		ps.setId(2, transcriptId);

		ps.executeUpdate();
	}

	/**
	 * Closes one transcript and sets both DATE_CREATED and DATE_CLOSED to the Context's date,
	 * which leaves the row with zero length. The owning principal is reassigned to the current
	 * user only when the Context is logged in.
	 */
	public static void resetDateAndcloseTranscript( Context ctx,
													Id transcriptId,
													boolean useCurrentTranscript) throws Exception {
		
		logger.info("updating transcript :"+ transcriptId.getDatabaseId());
		// The PRINCIPAL_ID clause is added only for a logged-in Context, so the statement has
		// either three or four placeholders.
		String updateCommand = (useCurrentTranscript?" UPDATE pps_current_transcripts":" UPDATE pps_transcripts ")  + 
				" SET status = 'C',"+ (ctx.isLoggedIn()?" PRINCIPAL_ID=? ,":"") +" DATE_CREATED=?, DATE_CLOSED=? "
				+ " WHERE transcript_id = ? ";

		Statement ps = ctx.prepareStatement(updateCommand);
		// The running index keeps the bindings in line with whichever SQL was built. Logged in:
		// user 1, dates 2 and 3, id 4. Not logged in: dates 1 and 2, id 3.
		int paramIndex = 0;
		if(ctx.isLoggedIn()){
			paramIndex++;
			ps.setId(paramIndex, ctx.getUser());
		}
		paramIndex++;
		// The same Context date is bound for both created and closed.
		ps.setDate(paramIndex, ctx.getDate());
		paramIndex++;
		ps.setDate(paramIndex, ctx.getDate());
		paramIndex++;
		ps.setId(paramIndex, transcriptId);
		ps.executeUpdate();
	}


	/**
	 * Reads the account_id column under the key "account-id", the same hyphenated form used
	 * elsewhere for "asset-id" and "transcript-id".
	 */
	public static Id getAccount(Context ctx, Id sco) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT account_id FROM pps_scos s WHERE s.sco_id = ?");
		ps.setId(1, sco);
		return ps.getRow().getId("account-id");
	}
	
	/**
	 * Returns one row per output-type asset file for the given sco and for scos inside it as a
	 * folder. Only assets at the sco's current version count, and one fixed player file is
	 * excluded. Each path is '/' joined with the asset's physical_path and the entry filename.
	 */
	public static Rows getPhysicalPaths(Context ctx,
																			Id sco) throws Exception {
		Statement ps = ctx.prepareStatement(
				"SELECT sc.sco_id, '/' || a.physical_path + e.filename AS path, sa.asset_id " +
				"FROM pps_scos sc, pps_sco_assets sa, pps_assets a, pps_asset_entries e " +
				"  WHERE (sc.folder_id = ? OR sc.sco_id = ?) " +
				"    AND sa.sco_id IN (sc.sco_id, sc.source_sco_id) " +
				"    AND sa.asset_id = a.asset_id " +
				"    AND sa.asset_type = ? " +
        "    AND sa.version = sc.version " +
  			"    AND a.asset_id = e.asset_id "+
        "    AND sa.sco_id = sc.sco_id "+
				"    AND e.filename <> '/common/players/flvplayer.swf'"
				);
		
		// The same id is bound twice: once to match scos whose folder is this sco, and once to
		// match the sco itself.
		ps.setId(1, sco);
		ps.setId(2, sco);
		ps.setLong(3, ScoAsset.TYPE_OUTPUT);
		return ps.getRows();
	}

	/**
	 * Picks the asset of type 3 whose version equals the sco's current version in pps_scos.
	 */
	public static Row getMeetingAsset(Context ctx, Id sco) throws Exception {
		Statement ps = ctx
				.prepareStatement("SELECT  a.asset_id, a.physical_path, sa.version "
						+ " FROM pps_assets a, pps_sco_assets sa, pps_scos s "
						+ " WHERE a.asset_id = sa.asset_id AND sa.sco_id = ? AND sa.asset_type = 3 AND s.sco_id = sa.sco_id "
						+ " AND sa.version = s.version ");
		ps.setId(1, sco);
		return ps.getRow(); 
	}

	/**
	 * Get the most recent asset for a meeting
	 */
	public static Id getActiveMeetingAsset (Context ctx, Id scoId) throws Exception{
		// Unlike getMeetingAsset, this ignores the sco's current version. Ordering by version
		// descending and taking the top row returns the highest version stored in pps_sco_assets.
		Statement ps = ctx
				.prepareStatement("SELECT TOP 1 asset_id FROM pps_sco_assets WHERE sco_id = ? "
						+ "    AND asset_type = 3 ORDER BY version desc ");
		ps.setId(1, scoId);		
		
		return ps.getRow().getId(ScoAsset.ASSET_ID);
	}

	/**
	 * Closes the asset a host serves for a sco at activeVersion. It returns null when no A or S
	 * host row matches. When the asset row is marked deleted, it marks the host rows 'X' and
	 * returns null. Otherwise it sets the asset's date_end, marks the host rows 'S' and returns
	 * the asset id.
	 */
	public static Id closeAssetHost(Context ctx,
																	Id scoId,
																	Id targetHostId,
																	long activeVersion) throws Exception {

    // The inner join on sco_id only confirms that the target host has an A or S row for the sco.
    // The deleted flag is read from the sco asset row at the requested version.
    Statement ps = ctx.prepareStatement(
			"SELECT sa.asset_id, sa.deleted " +
			"FROM pps_sco_active_hosts h " +
			"INNER JOIN pps_sco_assets sa ON h.sco_id = sa.sco_id " +
			"WHERE sa.sco_id = ? " +
			"  AND sa.version = ? " +
			"  AND h.status IN ('A', 'S') " +
			"  AND h.host_id = ? "
    );
    ps.setId(1, scoId);
    ps.setLong(2, activeVersion);
    ps.setId(3, targetHostId);

		boolean isAssetActive = false;
		Id assetId = null;
		try {
			Row row = ps.getRow();
			// The asset counts as active only when the deleted column is null. Any non-null value
			// takes the 'X' branch.
			isAssetActive = row.isNull(ScoAsset.DELETED);
			if (!isAssetActive) {
        // This update is not limited by status, so every host row for this sco and host becomes
        // 'X'.
        ps = ctx.prepareStatement(
					"UPDATE pps_sco_active_hosts SET status = 'X', date_modified = CURRENT_TIMESTAMP " +
					"WHERE sco_id = ? " +
					"    AND host_id = ? "
        );
        ps.setId(1, scoId);
        ps.setId(2, targetHostId);

        ps.executeUpdate();
				logger.info("Asset already deleted, deleting ScoAsset mapping also");
				return null;
			}
			assetId = row.getId("asset-id");
		} catch (StatusException.NoData ex) {
			// No matching host or asset row means nothing is changed, and the caller gets null.
			return null;
		}

		// The asset's end date is set before the host row moves to 'S', and the same Context runs
		// both statements.
		ps = ctx.prepareStatement("UPDATE pps_assets SET date_end = CURRENT_TIMESTAMP WHERE asset_id = ?");

		ps.setId(1, assetId);
		ps.executeUpdates();

    ps = ctx.prepareStatement(
			"UPDATE pps_sco_active_hosts SET status = 'S', date_modified = CURRENT_TIMESTAMP " +
			"WHERE sco_id = ? " +
			"    AND host_id = ? "
    );
    ps.setId(1, scoId);
    ps.setId(2, targetHostId);
		ps.executeUpdate();

		return assetId;
	}

	/**
	 * The column list comes from the Host model's getSelectStar. The ticket is bound through
	 * setSensitiveString instead of setString.
	 */
	public static Row getHostByTicket(Context ctx, String ticket)
			throws Exception {

    Statement ps = ctx.prepareStatement("SELECT " + new Host().getSelectStar() + "  FROM pps_enum_data_hosts  WHERE ticket = ?");
		ps.setSensitiveString(1, ticket);
		return ps.getRow();

	}

	/**
	 * Returns sco_id and status for every sco where this host has status A or S.
	 */
	public static Rows getActiveSessionsByHost(Context ctx, Id host) throws Exception{

    Statement ps = ctx.prepareStatement(
																							"SELECT sco_id, status FROM pps_sco_active_hosts WHERE host_id = ? " +
																							"    AND status IN ('A', 'S') ");
    ps.setId(1, host);
    return ps.getRows();
  }

	/**
	 * Statuses R or X changed within the last 7*24*60*60 = 604800 seconds, which is seven days.
	 */
	public static Rows getEndedSessionsByHost(Context ctx, Id host) throws Exception{

    Statement ps = ctx.prepareStatement(
																							"SELECT sco_id FROM pps_sco_active_hosts WHERE host_id = ? " +
																							"    AND status IN ('R', 'X') AND DATE_MODIFIED > ( CURRENT_TIMESTAMP - (7*24*60*60) UNITS SECOND)");
    ps.setId(1, host);
    return ps.getRows();
  }

  /**
   * Removes every host row for the sco, whatever its status.
   */
  public static void deleteActiveHostsBySco(Context ctx, Id scoId) throws Exception{

    Statement ps = ctx.prepareStatement("DELETE FROM pps_sco_active_hosts WHERE sco_id = ? ");
    ps.setId(1, scoId);
    ps.executeUpdates();
  }

	/**
	 * Closes all backup sessions on the given host.
	 * Transactional per sco; closes the passed context when done.
	 */
	public static void closeBackupAssetsByHost(Context ctx, Id host) throws Exception{
		Statement ps;
		
    try{

      //Get all backup sessions on the host
      Statement which = ctx.prepareStatement("select ah.* from pps_sco_active_hosts ah WITH (NOLOCK), pps_sco_locks sl WITH (NOLOCK) where ah.sco_id = sl.sco_id and status = 'B' and host_id = ?");
      which.setId(1, host);
      Iterator<Row> rows = which.getRows().iterator();

        //Get Lock and set status for each session
        while (rows.hasNext()) {
          Row row = rows.next();
          try{
            // Each row gets its own transaction, so one failure rolls back only that row and the
            // loop goes on.
            ctx.beginTrans();

            //Lock SCO
            ctx.lockScoRows(row.getId(ScoActiveHost.ID));

            //Close backup asset for each session

            ps = ctx.prepareStatement(
                    "UPDATE pps_sco_active_hosts SET status = 'X', date_modified = CURRENT_TIMESTAMP " +
                    "WHERE status = 'B' " +
                    "    AND host_id = ? " +
                    "    AND sco_id = ?"
            );
            ps.setId(1, host);
            // The sco id for the update comes from the row's ScoActiveHost.ID value, the same
            // value passed to lockScoRows.
            ps.setId(2, row.getId(ScoActiveHost.ID));
            ps.executeUpdates();

            //unlock SCO
            ctx.commitTrans();


          }catch(Exception e){
            // A failed row is logged and the transaction is failed. The exception is not rethrown.
            logger.error("closeBackupAssetsByHost - SCO_LOCKS Could not set status to X in pps_sco_active_hosts with host "
                    + host.getDatabaseId() + " and sco " + row.getString(ScoActiveHost.ID));
            ctx.failTrans();
          }
        }


      }finally {
      // The Context is closed even when the first query throws, so it cannot be used after this
      // method returns.
      if (ctx != null)
          ctx.close();
    }

	}

	/**
	 * Closes all backup host sessions for expired hosts
	 */
	public static void closeBackupAssetsByExpiredHosts(Context ctx) throws Exception{
		Statement ps;
		
		try{
			//Get the list of hosts or sco_active_host entries that are tied to expired hosts
			Statement which = ctx.prepareStatement(
                    "select ah.* from pps_sco_active_hosts ah WITH (NOLOCK), pps_sco_locks sl WITH (NOLOCK) " +
                    " where ah.sco_id = sl.sco_id and status = 'B' and host_id in ( "+
					"     SELECT host_id "+
					"     FROM pps_enum_data_hosts WITH (NOLOCK) "+
					"     WHERE date_expired < CURRENT_TIMESTAMP "+
					"         AND zone_id = ?) ");
			which.setLong(1, ConfigProperty.builderZone);
			Iterator<Row> rows = which.getRows().iterator();
			
			while(rows.hasNext()){
				Row row = rows.next();
				try{
					ctx.beginTrans();
					//Lock SCO
					ctx.lockScoRows(row.getId(ScoActiveHost.ID));
					//close asset host row
					ps = ctx.prepareStatement("UPDATE pps_sco_active_hosts SET status = 'X', date_modified = CURRENT_TIMESTAMP " +
							"WHERE status = 'B' " +
							"    AND host_id = ? " +
							"    AND sco_id = ? ");
					// Unlike the per-host version, the host id for the update is taken from each
					// selected row.
					ps.setId(1, row.getId(ScoActiveHost.HOST_ID));
					ps.setId(2, row.getId(ScoActiveHost.ID));
					ps.executeUpdates();
					ctx.commitTrans();
				}catch (Exception e){
					logger.error("closeBackupAssetsByExpiredHosts - SCO_LOCKS Could not set status to X for host "+row.getId(ScoActiveHost.HOST_ID).getDatabaseId()+" and sco "+row.getString(ScoActiveHost.ID));
					ctx.failTrans();
				}
			}
			
		}finally {
			// Closes the passed Context on every path, as closeBackupAssetsByHost does.
			if (ctx != null)
				ctx.close();
		}
	}

	/**
	 * Gets the inactive hosts/sessions to be touched/closed
	 * Used for mass list reaper session that have no active host and not modified within
	 * some time limit should be closed.
	 * @param ctx	Database context
	 * @return	All sessions belonging to inactive hosts
	 */
	public static Rows getInactiveSessions(Context ctx, long mtgTimeOut) throws Exception{
		// Joins host rows in status A or S to hosts in the configured zone that have been expired
		// for more than mtgTimeOut seconds. With mtgTimeOut 300, a host that expired 301 seconds
		// ago qualifies and one that expired 200 seconds ago does not. Rows are ordered by
		// host_id, so each host's sessions come together.
		Statement ps = ctx.prepareStatement(
            "SELECT a.sco_id, a.host_id " +
            "FROM pps_sco_active_hosts a, pps_enum_data_hosts h " +
            "WHERE a.status IN ('A', 'S') " +
            "    AND a.host_id = h.host_id " +
            "    AND h.date_expired < CURRENT_TIMESTAMP " +
            "    AND h.zone_id = ? " +
            "    AND (CURRENT_TIMESTAMP - h.date_expired ) >  ? UNITS SECOND  ORDER BY a.host_id ASC");
    ps.setLong(1, ConfigProperty.builderZone);
    ps.setLong(2, mtgTimeOut);
	  return ps.getRows();
	}

	/**
	 * Checks whether session cleanup is needed for a given timeout
	 * @param ctx Database context
	 * @param mtgTimeOut Current meeting time out
	 * @return true if meeting cleanup is necessary
	 */
	public static boolean isSessionCleanupNeeded(Context ctx, long mtgTimeOut) throws Exception {
		// Uses the same conditions as getInactiveSessions but measures the gap with datediff in
		// seconds. It only asks whether at least one row exists.
		boolean result = false;
		String sqlSelectText = "SELECT a.sco_id, a.host_id " +
				"FROM pps_sco_active_hosts a JOIN pps_enum_data_hosts h " +
				"    ON a.host_id = h.host_id " +
				" WHERE a.status IN ('A', 'S') " +
				"    AND h.date_expired < CURRENT_TIMESTAMP " +
				"    AND h.zone_id = ? " +
				" AND datediff(second, h.date_expired, CURRENT_TIMESTAMP) >  ?";

		// wrapWithExists turns the select into a query that returns one row, whose boolean is read
		// by the lowercased name of DBRows.ResultType.EXISTS.
		String sqlText = DB.getUtilityQueries().wrapWithExists(sqlSelectText);
		Statement ps = ctx.prepareStatement(sqlText);
		ps.setLong(1, ConfigProperty.builderZone);
		ps.setLong(2, mtgTimeOut);
		result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		return result;
	}
	
	/**
	 * Closes backup rows in status 'B' that the configured ConfigProperty.hostId holds for one
	 * sco. Unlike the two methods above, it leaves the Context open.
	 */
	public static void closeBackupHost(Context ctx, Id sco) throws Exception{
		//Check for a backup host on the current node for the given sco
    Statement which = ctx.prepareStatement("select ah.* from pps_sco_active_hosts ah WITH (NOLOCK), pps_sco_locks sl WITH (NOLOCK) " +
        " where ah.sco_id = sl.sco_id and host_id = ? and status = 'B' "+
        " and ah.sco_id = ? ");
    which.setId(1, ConfigProperty.hostId);
    which.setId(2,sco);
    // Each matching row runs the same update for the same sco and host. After the first commit,
    // the update matches no further 'B' rows.
    Iterator<Row> rows = which.getRows().iterator();

    while(rows.hasNext()){
      Row row = rows.next();
       try{
    	   // Each row is handled in its own transaction, with the sco's lock rows taken before the
    	   // update.
    	   ctx.beginTrans();
    	   
    	   //Lock SCO
    	   ctx.lockScoRows(sco);
    	   
    	   //Close corresponding backup host
    	   Statement ps = ctx.prepareStatement("UPDATE pps_sco_active_hosts SET status = 'X', date_modified = CURRENT_TIMESTAMP " +
    			   "WHERE host_id =? " +
    			   "    AND status='B' " +
    			   "    AND sco_id = ? ");
    	   ps.setId(1, ConfigProperty.hostId);
    	   ps.setId(2, sco);
    	   ps.executeUpdates();
    	   ctx.commitTrans();
       }catch(Exception e){
         // Failures here are logged at info level. The transaction is failed and the loop
         // continues.
         logger.info("closeBackupHost - SCO_LOCKS Could not set status to X for host "+row.getId(ScoActiveHost.HOST_ID).getDatabaseId()+" and sco "+row.getString(ScoActiveHost.ID));
    	   ctx.failTrans();
       }
    }
  }
	
/*------------------------------------------------------------------------
 * copyUserForm
 * 
 * Copy the user form from the previous version record to the given asset
 *------------------------------------------------------------------------*/

public static void copyUserForm(Context ctx, 
																Id scoId, 
																Id assetId, 
																long version)
		throws Exception
{
    // Reads the interactions of the asset from the previous version. With version 5, the subquery
    // looks up the sco asset at version 4. The subquery is compared with =, so it must produce at
    // most one asset_id.
    Statement ps = ctx.prepareStatement(
				"SELECT " + new AssetInteraction().getSelectStar() + " " +
				"FROM pps_asset_interactions " +
				"WHERE asset_id = " +
				"    (SELECT asset_id " +
				"     FROM pps_sco_assets sa " +
				"     WHERE sa.sco_id = ? " +
				"         AND version = ? " +
				")"
				);
    ps.setId(1, scoId);
    // Version 1 looks up version 0, and a missing previous version gives no rows and copies
    // nothing.
    ps.setLong(2, version - 1);

		Row row;
		AssetInteraction copy;
		Rows rows = ps.getRows();
		Iterator<Row> iter = rows.iterator();
		while (iter.hasNext())
		{
        		row = iter.next();
        		// Only names that start with "0." are copied. A name "0.3" is copied and "1.3" is
        		// skipped.
        		if (!row.getString(AssetInteraction.NAME).startsWith("0."))
			    continue;
			  
    			// Each copy keeps the name, type, display sequence, description and required flag,
    			// but points at the new asset. ctx.update writes it.
    			copy = new AssetInteraction();
    			copy.set(AssetInteraction.ASSET_ID, assetId);
    			copy.set(AssetInteraction.NAME, row.getString(AssetInteraction.NAME));
    			copy.set(AssetInteraction.TYPE, row.getString(AssetInteraction.TYPE));
    			copy.set(AssetInteraction.DISPLAY_SEQ, row.getLong(AssetInteraction.DISPLAY_SEQ));
    			copy.set(AssetInteraction.DESCRIPTION, row.getString(AssetInteraction.DESCRIPTION));
    			copy.set(AssetInteraction.IS_REQUIRED, row.getBoolean(AssetInteraction.IS_REQUIRED));
    			ctx.update(copy);
		}
}


/*------------------------------------------------------------------------
 * Get the count of tickets that are still active
 *------------------------------------------------------------------------*/


  public static long getInactiveTicketCount(Context ctx,Id scoId, boolean useCurrent) throws Exception {

    //See if there are any unclosed transcripts
    Statement ps = ctx.prepareStatement(
            "SELECT count(*) AS total " +
            (useCurrent?"FROM pps_current_transcripts WITH (NOLOCK) ":"FROM pps_transcripts WITH (NOLOCK) ") +
            "WHERE sco_id = ? " +
            "    AND status = 'I' "
    );
    ps.setId(1, scoId);

    return ps.getRow().getLong("total");
  }



/*------------------------------------------------------------------------
 * Close any tickets that are still active
 *------------------------------------------------------------------------*/

  public static void closeInactiveTickets(Context ctx, Id scoId, boolean useCurrent) throws Exception{

    Statement ps = ctx.prepareStatement(
            (useCurrent?"UPDATE pps_current_transcripts ":"UPDATE pps_transcripts ") +
            "SET status='C', date_closed=CURRENT_TIMESTAMP WHERE sco_id = ? " +
            "    AND status = 'I' "
    );
    ps.setId(1, scoId);
    ps.executeUpdates();

  }

  /**
   * Does nothing unless stored procedures are enabled globally and TextUtil allows them for this
   * method name. The procedure takes the sco, the asset and the table flag, and returns an error
   * number and message through parameters 4 and 5.
   */
  public static void closeReopenedTickets (Context ctx, Id scoId, boolean useCurrent, Id assetId)  throws Exception {

    // Only done through the stored procedure, when enabled
    if (ConfigProperty.dbUseStoredProcedures && TextUtil.shouldMethodUseStoredProcedure("MeetingDAL.CloseReopenedTickets")) {
      Statement ps = ctx.prepareStatement("{call CloseReopenedTickets(?,?,?,?,?)}");
      ps.setId(1, scoId);
      ps.setId(2, assetId);
      ps.setBoolean(3, useCurrent);
      ps.registerOutParameter(4, Types.INTEGER);
      ps.registerOutParameter(5, Types.NVARCHAR);
      // The defaults keep the log line filled in when executeCall throws before the output
      // parameters are read.
      int errorNumber = 0;
      String errorMessage = "";
      try {
        ps.executeCall();
        errorNumber = ps.getInt(4);
        errorMessage = ps.getString(5);
      } catch (SQLException e) {
        // The SQLException is logged with the sco id and whatever error values were read, then
        // rethrown to the caller.
        logger.error(String.format("Failed at closing reopened tickets for sco %s, proc err num %s, proc err msg %s",scoId.getDatabaseId(), errorNumber, errorMessage));
        logger.error(e);
        throw e;
      }
    }
  }

  public static Rows getRequiredAssets(Context ctx, Id scoId) throws Exception {
  
    // Returns the output asset at the current version for every non-disabled sco directly inside
    // the given folder whose icon is one of the five listed kinds.
    Statement ps = ctx.prepareStatement(
						"SELECT sa.asset_id, a.physical_path " +
						"FROM pps_sco_assets sa, pps_scos s, pps_assets a " +
						"WHERE sa.sco_id = s.sco_id " +
						"    AND sa.version = s.version " +
						"    AND s.folder_id = ? " +
						"    AND s.disabled IS NULL " +
						"    AND s.icon IN (?, ?, ?, ?, ?) " +
						"    AND sa.asset_type = ? " +
						"    AND sa.asset_id = a.asset_id "
    );
    ps.setId(1, scoId);
    ps.setLong(2, Sco.ICON_POD);
    ps.setLong(3, Sco.ICON_FLV);
    ps.setLong(4, Sco.ICON_MP3);
    ps.setLong(5, Sco.ICON_MP4);
    ps.setLong(6, Sco.ICON_F4V);
    ps.setLong(7, ScoAsset.TYPE_OUTPUT);
    return ps.getRows();
  }


/*------------------------------------------------------------------------
 * getScoByFolderAndName
 * 
 * Look up a Sco by its parent folder and name.  This is the default mechanism
 * for looking up a sco in the system without knowing its id.  
 * 
 * PARAMETERS:
 * 		Context ctx		Database context
 * 		Id folderId		Parent
 * 		String name		Name
 * 
 * RETURNS:
 * 		Row				Database row (NoData on no find)
 *------------------------------------------------------------------------*/

public static Row getScoByFolderAndName(Context ctx, Id folderId, String name)
		throws Exception
{
    // disabled IS NULL hides disabled scos. The name must match exactly as bound.
    Statement ps = ctx.prepareStatement("SELECT " + new Sco().getSelectStar() + " " +
																								"FROM pps_scos " +
																								"WHERE folder_id = ? " +
																								"AND name = ? " +
																								"AND disabled IS NULL");
    ps.setId(1, folderId);
    ps.setString(2, name);
    return ps.getRow();
}

	/**
	 * Unlike getScoByFolderAndName, this does not filter on disabled, so a disabled sco is still
	 * returned.
	 */
	public static Row getMeeting(Context ctx, Id scoId) throws Exception {
    Statement ps = ctx
				.prepareStatement("SELECT " + new Sco().getSelectStar()
						+ " FROM pps_scos WHERE sco_id = ? ");
    ps.setId(1, scoId);
    return ps.getRow();
  }
  
	public static Rows getArchiveLinks(Context ctx, Id sourceSco) throws Exception {
    // Matches scos whose source_sco_id is the given sco, with TYPE 15 and ICON 8 as fixed in the
    // SQL.
    Statement ps = ctx
				.prepareStatement("SELECT SCO_ID, NAME FROM PPS_SCOS WHERE SOURCE_SCO_ID = ? "
						+ "AND TYPE=15 AND ICON = 8 ");
    ps.setId(1, sourceSco);
    return ps.getRows();
  }
  
	/**
	 * Takes only the most recently created icon-8 child of the folder. It returns that row when
	 * its date_end is null, and null otherwise. Older children are never checked, even if they are
	 * still open.
	 */
	public static Row getOpenArchive(Context ctx, Id scoId) throws Exception {
    Statement ps = ctx
				.prepareStatement("SELECT TOP 1 sco_id, date_end, type, source_sco_id FROM pps_scos " +
						"WHERE folder_id=? "
						+ "    AND icon=8 ORDER BY date_created desc ");
    ps.setId(1, scoId);
    
		try
		{
        Row row = ps.getRow();
        return (row.isNull(Sco.DATE_END) ? row: null);
		}
		catch (StatusException.NoData e) 
		{ 
			// No archive at all
			return null;
		}
  }

	/**
	 * The IN list holds one placeholder, so only entries for that single principal id are matched.
	 * The query is forced to use the named primary-key index without shared locks.
	 */
	public static Rows getMeetingPermissions(
			Context ctx, 
			Id aclId, 
			Id user)
			throws Exception {

		Statement
				ps = ctx.prepareStatement("SELECT z.permissions_granted AS granted "
						+ "FROM pps_acl_entries AS e WITH (NOLOCK, INDEX(PK2_PPS_ACL_ENTRIES)), pps_permissions z "
						+ "WHERE e.acl_id = ? "
						+ "    AND (e.principal_id IN (?)) "
						+ "    AND e.permission_id = z.permission_id ");
		ps.setId(1, aclId);
		ps.setId(2, user);
		
		Rows rows = ps.getRows();
		return rows;
	}

	/**
	 * True when at least one token row matches the sco and token. The token is bound as a
	 * sensitive string.
	 */
	public static boolean isTokenDuplicated(Context ctx, Id scoId, String token) throws Exception{
		Statement ps = ctx.prepareStatement(
				"SELECT TRANSCRIPT_ID FROM PPS_TELEPHONY_TOKENS WHERE SCO_ID = ? AND TOKEN = ?" //$NON-NLS-1$
				);
		boolean duplicated = false;
		ps.setId(1, scoId);
		ps.setSensitiveString(2, token);
		
		Rows rows = ps.getRows();
		if(rows.rowCount() > 0)
			duplicated = true;
		
		return duplicated;
	}
	
	/**
	 * In SQL Server datetime arithmetic, GETUTCDATE() - 1 is one day earlier, so every token row
	 * older than one UTC day is removed, for all scos.
	 */
	public static void cleanDuplicatedTokens(Context ctx) throws Exception{
		Statement ps = ctx.prepareStatement(
				"DELETE FROM PPS_TELEPHONY_TOKENS WHERE DATE_CREATED < GETUTCDATE() - 1" //$NON-NLS-1$
				);
		ps.executeUpdates();
	}
	
	/**
	 * MAX over no rows still returns one row holding NULL. The isNull check turns that into 0 for
	 * a sco with no assets.
	 */
	public static long getMaxVersion(Context ctx, Id sco) throws Exception {
		
		Statement ps = ctx.prepareStatement( 
				"SELECT max(version) AS version " +
				"FROM pps_sco_assets " +
				"WHERE sco_id = ? " 
		); 
		
			ps.setId(1, sco);
	    Row row = ps.getRow();
			return (row.isNull(ScoAsset.VERSION)?0L:row.getLong(ScoAsset.VERSION));
	}
	
	
	public static void insertScoLockRow(Context ctx, Id sco) throws Exception{
		
		StringBuilder sqlSelect = new StringBuilder()
				.append("SELECT sco_id ");//$NON-NLS-1$
		sqlSelect.append("FROM pps_sco_locks ");
	  sqlSelect.append("WHERE sco_id=?");//NON-NLS-1$
	  StringBuilder sqlInsert = new StringBuilder()
	      .append("INSERT INTO ").append("pps_sco_locks ");
		sqlInsert.append("(sco_id)");//NON-NLS-1$

		sqlInsert.append(" VALUES (?)");//NON-NLS-1$
		
		// The utility query merges the select and the insert into one statement that inserts only
		// when the select finds no row. Calling it again for the same sco leaves a single lock
		// row.
		String sqlInsertIf = DB.getUtilityQueries().getIfNotExistsTemplate(sqlSelect, sqlInsert);
	  
	  Statement st = ctx.prepareStatement(sqlInsertIf);
		
		int index = 1;
	  // Both builders are always non-empty here, so two placeholders are bound. Both take the same
	  // sco id, so their order in the template does not affect the result.
	  if(sqlSelect.length() > 0){
	  	st.setId(index++, sco);
	  }
		if(sqlInsert.length() > 0){
			st.setId(index++, sco);
		}
	  st.executeUpdate();
	}
	
	/**
	 * True when a lock row for the sco exists. The existence check works as in
	 * isSessionCleanupNeeded.
	 */
	public static boolean isScoLockReady(Context ctx, Id sco) throws Exception{
		Statement ps = null;
		boolean result = false;
		
		String sqlSelectText = "SELECT sco_id " +
								"FROM pps_sco_locks " +
								"WHERE sco_id = ?";

		String sqlText = DB.getUtilityQueries().wrapWithExists(sqlSelectText);
		
		ps = ctx.prepareStatement(sqlText);
		ps.setId(1, sco);
		result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		
		return result;
	}
	
	/*
	 * Deletes the sco lock row using its own context; failures are only logged.
	 */
	public static void deleteScoLock(Id sco) {
		// Opens a Context named "sco-lock-delete" instead of taking one from the caller, and
		// closes it before returning.
		Context ctx = null;
		try {
			try {
				ctx = new Context("sco-lock-delete");
				String query = "DELETE FROM pps_sco_locks WHERE sco_id = ?";
				Statement ps = ctx.prepareStatement(query);
				// The raw database id is bound with setLong instead of setId.
				ps.setLong(1, sco.getDatabaseId());
				ps.executeUpdates();
			} catch (Exception e) {
				logger.warn(String.format("Failed to remove sco lock %d with exception " + e.getMessage(), sco.getDatabaseId()));
			} finally {
				if (ctx != null)
					ctx.close();
			}
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
	}
	
	public static Rows getDialingSequence(Context ctx, String profileId, Id providerId) throws Exception{
		// For each dial step of the provider, VALUE is the step's own value when FIELD_ID is null.
		// Otherwise it is the matching PPS_ACL_FIELDS value for the ACL bound as profileId.
		Statement ps = ctx.prepareStatement(
				" SELECT D.SEQUENCE_NUMBER, D.STEP_TYPE, VALUE = CASE "+
				"                                   WHEN D.FIELD_ID IS NULL THEN D.VALUE "+
				"                                   ELSE (SELECT VALUE FROM PPS_ACL_FIELDS A "+
				"                                          WHERE A.ACL_ID = ? AND A.FIELD_ID = D.FIELD_ID) "+
				"                                   END "+
				" FROM PPS_TELE_PROVIDER_DIAL_IN_INFO D "+
				" WHERE D.PROVIDER_ID = ? "
		);

		ps.setString(1, profileId);
		ps.setId(2, providerId);
		return ps.getRows();
	}
	/**
	 * First looks for a provider enabled for the given account ACL. When that finds nothing, it
	 * retries with the ACL equal to the profile's own principal. Every retained row needs status
	 * 'E' on profile, provider and ACL link, and no disabled date. A NoData from the second query
	 * reaches the caller.
	 */
	public static Row getProviderInfo(Context ctx, String profileId, Id accountId) throws Exception{

		  try {
			  Statement ps = ctx.prepareStatement(
	          " SELECT T.PROVIDER_ID, T.DEFAULT_RECORDING_SOURCE, A.RECORDING_SOURCE, T.PROVIDER_TYPE " +
	          " FROM PPS_TELE_USER_PROFILES P, PPS_TELE_PROVIDERS T, PPS_ACL_TELE_PROVIDERS A " +
	          " WHERE P.PROFILE_ID = ? AND P.PROVIDER_ID = T.PROVIDER_ID  " +
	          " AND P.PROVIDER_ID = A.PROVIDER_ID AND P.DISABLED IS NULL " +
	          " AND P.PROFILE_STATUS = 'E' AND A.PROVIDER_STATUS = 'E' AND T.PROVIDER_STATUS = 'E'  " +
	          " AND A.ACL_ID = ? AND T.DISABLED IS NULL "

			  );

			  int index = 1;
			  ps.setString(index++, profileId);
			  ps.setId(index++, accountId);
			  return ps.getRows().getRow();
		  } catch (StatusException.NoData nde) {
			  Statement ps = ctx.prepareStatement(
	          " SELECT T.PROVIDER_ID, T.DEFAULT_RECORDING_SOURCE, A.RECORDING_SOURCE, T.PROVIDER_TYPE " +
	          " FROM PPS_TELE_USER_PROFILES P, PPS_TELE_PROVIDERS T, PPS_ACL_TELE_PROVIDERS A " +
	          " WHERE P.PROFILE_ID = ? AND P.PROVIDER_ID = T.PROVIDER_ID  " +
	          " AND P.PROVIDER_ID = A.PROVIDER_ID AND P.DISABLED IS NULL " +
	          " AND P.PROFILE_STATUS = 'E' AND A.PROVIDER_STATUS = 'E' AND T.PROVIDER_STATUS = 'E'  " +
	          " AND A.ACL_ID = P.PRINCIPAL_ID AND T.DISABLED IS NULL "
			  );

			  int index = 1;
			  ps.setString(index++, profileId);
			  return ps.getRows().getRow();
		  }
	}

	/**
	 * The inner select finds the source_sco_id of the converted sco. The outer select returns all
	 * columns of that source sco.
	 */
	public static Row getSourceScoInfoFromConvertedSco(Context ctx, Id convertedSco) throws Exception{
		// Returns the source sco row of the given converted sco
		Statement ps = ctx
				  .prepareStatement("Select * from pps_scos where sco_id=(Select source_sco_id from pps_scos where sco_id=?)");
		  ps.setId(1, convertedSco);
		  return ps.getRow();
	}
	
	public static Row getActiveEventForMeeting(Context ctx, Id meetingScoId) throws Exception{
	  Statement ps = ctx
				.prepareStatement("SELECT TOP 1 s.sco_id, s.account_id, s.name, s.url_path " +
								" FROM pps_scos s, pps_event_details ed "+
								" WHERE s.source_sco_id =? AND s.type = ? AND s.date_begin <= ? AND s.date_end >= ? " +
								"AND s.disabled IS NULL AND ed.event_id = s.sco_id AND ed.event_status <> ?");
		// An event counts when it begins no later than now plus eventActivationTimeBeforeSchedule
		// minutes and ends no earlier than now. With an offset of 15, an event starting 10 minutes
		// from now is already returned.
		Date currentDate = new Date();
		Calendar beginDateFilter = GregorianCalendar.getInstance();
		// The UTC zone does not change the instant that getTime returns. Only the added minutes
		// shift the bound.
		beginDateFilter.setTimeZone(TimeZone.getTimeZone("UTC"));
		beginDateFilter.setTime(currentDate);
		beginDateFilter.add(Calendar.MINUTE, ConfigProperty.eventActivationTimeBeforeSchedule);
		
		ps.setId(1, meetingScoId);
		ps.setLong(2, Sco.TYPE_EVENT);
		ps.setDate(3, beginDateFilter.getTime());
		ps.setDate(4, currentDate);
		ps.setLong(5, EventDetail.EVENT_STATUS_CANCELLED);
		return ps.getRow();
	}
	/*
	 * This method is applicable for Courses. 
	 */
	public static Row getOutputAssetForCourse(Context ctx, Id courseScoId, Long version) throws Exception{
		// Joins the asset with its type-0 sco asset at the given version.
		Statement ps = ctx.prepareStatement(
				"SELECT * FROM pps_assets pa, pps_sco_assets psa WHERE psa.sco_id=? AND pa.asset_id  = psa.asset_id AND psa.asset_type = 0 AND psa.version = ?");
		ps.setId(1, courseScoId);
		// version is unboxed here, so a null Long throws NullPointerException.
		ps.setLong(2, version.longValue());
		return ps.getRow(); 
	}
	
	public static boolean populateTranscriptTablesFromCurrent(final Context ctx, Id scoId, int batchSize) throws Exception{
		// Selects up to batchSize current-transcript ids for scos related to scoId (itself, its
		// children and scos sourced from it). Rows are picked only when pps_sco_active_hosts has
		// rows for scoId whose status is not A, B or S. batchSize is written directly into the SQL
		// text.
		Statement selectStmt = ctx.prepareStatement("SELECT top " + batchSize +" TRANSCRIPT_ID,CT.SCO_ID "
				+ "FROM PPS_CURRENT_TRANSCRIPTS CT, PPS_SCO_ACTIVE_HOSTS SAH "
				+ "WHERE SAH.SCO_ID = ? AND SAH.STATUS NOT IN ('A', 'B', 'S') AND CT.SCO_ID IN "
				+ "(SELECT SCO_ID FROM PPS_SCOS WHERE SOURCE_SCO_ID=? OR FOLDER_ID=? OR SCO_ID=?)"); 

		selectStmt.setId(1, scoId);
		selectStmt.setId(2, scoId);
		selectStmt.setId(3, scoId);
		selectStmt.setId(4, scoId);
	
		Rows trRows = selectStmt.getRows();
	
		Iterator<Row> iter = trRows.iterator();
		
		// Each transcript is moved in its own transaction by populateTranscriptFromCurrent. That
		// method swallows its own failures, so the loop always processes the whole batch.
		while (iter.hasNext()) {
			final Row trRow = iter.next();
			populateTranscriptFromCurrent(ctx, scoId, trRow.getId("transcript-id"));
	  }

		//return true if fewer rows than the requested batch size were found
		return (trRows.rowCount() < batchSize)? true: false;
	}
	
	/**
	 * Copies one transcript and its details from the current tables into the main ones, then
	 * deletes the originals. Copies come before deletes, and details are removed before their
	 * parent row. Any exception fails the whole transaction and is not rethrown, so the row stays
	 * in the current tables and a later batch selects it again.
	 */
	private static void populateTranscriptFromCurrent(final Context ctx, Id scoId, final Id transcriptId) throws Exception{	
			ctx.beginTrans();
			// The flag decides commit or rollback in the finally block, so every path ends the
			// transaction begun above.
			boolean success = true;
			
			try{    
		    Statement insertTranscriptStmt = ctx.prepareStatement("INSERT INTO PPS_TRANSCRIPTS"
	    			+ "(TRANSCRIPT_ID, SCO_ID, ASSET_ID, PRINCIPAL_ID, SESSION_ID, TICKET, STATUS, SCORE, MAX_SCORE, BYTES_UP, BYTES_DOWN,"
	    			+ " DATE_CREATED, DATE_CLOSED, PERMISSION_ID, TIME_AICC, DATA_FIELD_ID, AUDIT_ID, RECORDCREATED)"
	    			+ " SELECT CT.TRANSCRIPT_ID, CT.SCO_ID, CT.ASSET_ID, CT.PRINCIPAL_ID, CT.SESSION_ID, CT.TICKET, "
		    			+ "CT.STATUS, CT.SCORE, CT.MAX_SCORE, CT.BYTES_UP, CT.BYTES_DOWN,"
		    			+ "CT.DATE_CREATED, CT.DATE_CLOSED, CT.PERMISSION_ID, CT.TIME_AICC, CT.DATA_FIELD_ID, CT.AUDIT_ID, CT.RECORDCREATED "
		    			+ " FROM PPS_CURRENT_TRANSCRIPTS CT "
	    			+ " WHERE "+ " CT.TRANSCRIPT_ID=? ");
		    insertTranscriptStmt.setId(1, transcriptId);
		    insertTranscriptStmt.executeUpdates();
		  
		  

				Statement insertTrDetailsStmt = ctx.prepareStatement("INSERT INTO PPS_TRANSCRIPT_DETAILS"
	    			+ "(TRANSCRIPT_ID, INTERACTION_ID, SCORE, SCORE_RAW, SCORE_MAX, SCORE_MIN, RESPONSE, DATE_CREATED, RECORDCREATED)"
	    			+ " SELECT TRANSCRIPT_ID, INTERACTION_ID, SCORE, SCORE_RAW, SCORE_MAX, SCORE_MIN, RESPONSE, DATE_CREATED, RECORDCREATED "
	    			+ "FROM PPS_CURRENT_TRANSCRIPT_DETAILS "
	    			+ " WHERE TRANSCRIPT_ID = ?");
				insertTrDetailsStmt.setId(1, transcriptId);
				insertTrDetailsStmt.executeUpdates();
		    
				Statement deleteTrDetailsStmt = ctx.prepareStatement("DELETE FROM PPS_CURRENT_TRANSCRIPT_DETAILS"
					+ " WHERE TRANSCRIPT_ID = ? ");
				deleteTrDetailsStmt.setId(1, transcriptId);
				deleteTrDetailsStmt.executeUpdates();
	
				Statement deleteTranscriptStmt = ctx.prepareStatement("DELETE FROM PPS_CURRENT_TRANSCRIPTS WHERE TRANSCRIPT_ID=?");
				deleteTranscriptStmt.setId(1, transcriptId);
		    deleteTranscriptStmt.executeUpdates();
					
			}catch(Exception e){
				success = false;
			}finally{
				if(success){
					ctx.commitTrans();
				}else{
					ctx.failTrans();
				}
			}
		}
		

		/**
		 * Get list of open meeting rooms for a principal. Optionally only include transcripts created within a given age.
		 * 
		 * @param ctx Database context
		 * @param principalId Given principal
		 * @param maxAge Filter transcripts younger than this number of seconds
		 * @return List of sco_ids open by the principal
		 */
		public static Rows getOpenMeetingsByPrincipal(Context ctx, Id principalId, int maxAge) throws Exception{
			// maxAge of zero or less turns the age filter off. With 3600, only transcripts created
			// in the last hour count.
			final boolean filterOnAge = (maxAge > 0);
			
			// Returns distinct meeting-type scos where the principal has an unclosed status 'I'
			// transcript in pps_transcripts. The left join with IS NULL drops scos that appear in
			// pps_namedvc_rooms. maxAge is written directly into the SQL text.
			Statement ps = ctx
			.prepareStatement("SELECT DISTINCT s.sco_id, s.icon " +
							"FROM pps_transcripts t WITH(NOLOCK) " +
							"JOIN pps_scos s WITH(NOLOCK) ON t.sco_id = s.sco_id " +
							"LEFT JOIN pps_namedvc_rooms n WITH(NOLOCK) ON s.sco_id = n.room_id "+
							"WHERE n.room_id IS NULL " +
							"AND t.principal_id = ? " + 
							"AND t.date_closed IS NULL " +
							"AND t.status = 'I' " +
							"AND s.type = ?" + 
							(filterOnAge ? " AND t.date_created > DATEADD(second, -" + maxAge + ", CURRENT_TIMESTAMP)" : ""));
			ps.setId(1, principalId);
			ps.setLong(2, Sco.TYPE_MEETING);
			return ps.getRows();
		}
		
		/*
		 * Get open VirtualClassroom meetings of a User.
		 * @param ctx
		 * @param principalId, maxAge
		 * @return List of Virtual Classroom meetings, or null on error.
		 */
		public static Rows getOpenVCsByPrincipal(Context ctx, Id principalId, int maxAge) {
			final boolean filterOnAge = (maxAge > 0);
			Rows rows = null;
			
			try {
			// UNION of the main and current transcript tables removes duplicate rows. An open
			// transcript in either table counts.
			String trSelStmt = "(Select transcript_id, sco_id, principal_id, ticket, status, session_id, date_closed, date_created from pps_transcripts "
				      + "Union Select transcript_id, sco_id, principal_id, ticket, status, session_id, date_closed, date_created from pps_current_transcripts) t";

			Statement ps = ctx.prepareStatement("SELECT DISTINCT s.sco_id" +
							" FROM " + trSelStmt + ", pps_scos s " + 
							" WHERE t.principal_id = ? AND t.date_closed IS NULL AND" + 
							" t.status = 'I' AND t.sco_id = s.sco_id AND s.type = ?" + 
							" AND s.icon = ?" +	(filterOnAge ? (" AND t.date_created > ( CURRENT_TIMESTAMP - " + maxAge + " UNITS SECOND)") : ""));
			ps.setId(1, principalId);
			ps.setLong(2, Sco.TYPE_MEETING);
			ps.setLong(3, Sco.ICON_VIRTUAL_CLASSROOM);
			
			rows = ps.getRows();
			} catch (Exception e) {
				logger.error("Error while retrieving list of virtual classrooms for user with id = "
											+ principalId.toString() + ", exception: " + e.getMessage());
			}
			
			return rows;
		}
		
	    public static Rows getActiveMeetingInfoByURL(
	            Context ctx,
	            String domainname,
	            String meetingname
	            ) throws Exception {

		// Lists meeting-type (type 3) scos of the account with this domain and URL path, one row
		// per host holding an 'A' row for them, with the host's name.
		String sql = 	"select distinct ps.sco_id as meetingid, ps.name as meetingname, pedh.name as hostname " + 
				" from "+
				" 	pps_accounts pa WITH (NOLOCK), " +
				" 	pps_scos ps WITH (NOLOCK), " +
				" 	pps_enum_data_hosts pedh WITH (NOLOCK), " +
				" 	pps_sco_active_hosts psah WITH (NOLOCK) " +
				" where " +
				"	pa.domain_name= ? " + 
				" 	and ps.url_path= ? " + 
				" 	and ps.type=3 " +
				" 	and pa.account_id=ps.account_id " + 
				" 	and ps.sco_id=psah.sco_id " +
				" 	and psah.status='A'" +
				" 	and psah.host_id=pedh.host_id";

		Statement ps = ctx.prepareStatement(sql);
		ps.setString(1, domainname);
		// Stored url_path values are wrapped in slashes, so a meeting name "room" is matched as
		// "/room/".
		ps.setString(2, "/" + meetingname + "/");

		return ps.getRows();
	   }

	public static Rows getAllMeetingInfoByURL(
			Context ctx,
			String domainname,
			String meetingname
	) throws Exception {

		String sql =	"select distinct ps.sco_id as meetingid, ps.name as meetingname, "+
				"lower('http://') || pa.domain_name || ps.url_path as meetingurl "+
				" from "+
				"	pps_accounts pa WITH (NOLOCK), " +
				"	pps_scos ps WITH (NOLOCK) " +
				" where "+
				"	pa.domain_name = ? " +
				" 	and ps.url_path = ? "+
				" 	and ps.type = 3 "+
				" 	and ps.disabled is null"+
				" 	and pa.account_id = ps.account_id ";

		Statement ps = ctx.prepareStatement(sql);
		ps.setString(1, domainname);
		ps.setString(2, "/" + meetingname + "/");

		return ps.getRows();
	}

	public static Rows getActiveMeetingInfoBySco(
			Context ctx,
			Long meetingScoId
	) throws Exception {

		// Same host join as the URL lookup, keyed by sco id. The Long is unboxed, so null throws
		// NullPointerException.
		String sql =	"select distinct ps.sco_id as meetingid, ps.name as meetingname, "+
				"pedh.name as hostname "+
				" from "+
				"	pps_accounts pa WITH (NOLOCK), " +
				"	pps_scos ps WITH (NOLOCK), " +
				"	pps_enum_data_hosts pedh WITH (NOLOCK), " +
				"	pps_sco_active_hosts psah WITH (NOLOCK) " +
				" where "+
				"	ps.sco_id=? " +
				" 	and ps.account_id=pa.account_id " +
				" 	and ps.sco_id=psah.sco_id " +
				"	and psah.status='A'" +
				"	and psah.host_id=pedh.host_id";

		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, meetingScoId.longValue());

		return ps.getRows();
	}

	public static Row getActiveMeetingHostInfoBySco(Context ctx, Id scoID) throws Exception {
		// Host names come back lowercased. getRow yields one row even when several hosts hold the
		// sco in status 'A'.
		String query = "select LOWER(a.EXTERNAL_NAME) as EXTERNAL_NAME, LOWER(a.NAME) as NAME, a.HOST_ID, s.SCO_ID, a.TICKET"
				+ " from PPS_SCO_ACTIVE_HOSTS as s"
				+ " inner join PPS_ENUM_DATA_HOSTS as a"
				+ " on a.HOST_ID = s.HOST_ID"
				+ " and s.status = 'A'"
				+ " and s.SCO_ID = ?";

		Statement ps = ctx.prepareStatement(query);
		ps.setId(1, scoID);

		return ps.getRow();
	}

	public static Rows getAllMeetingInfoBySco(
			Context ctx,
			Long meetingScoId
	) throws Exception {

		// Builds the meeting URL the same way as getAllMeetingInfoByURL for one non-disabled sco,
		// with no host information.
		String sql =	"select distinct ps.sco_id as meetingid, ps.name as meetingname, "+
				"lower('http://') || pa.domain_name || ps.url_path as meetingurl "+
				" from "+
				"	pps_accounts pa WITH (NOLOCK), " +
				"	pps_scos ps WITH (NOLOCK) " +
				" where "+
				"	ps.sco_id = ? " +
				" 	and ps.disabled is null"+
				" 	and ps.account_id = pa.account_id ";

		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, meetingScoId.longValue());

		return ps.getRows();
	}
	
	public static Rows getMeetingAssignments(
			Context ctx) throws Exception {

		// Returns every assignment row, joined to its sco name and to a URL built from the account
		// domain and url_path.
		String sql =	"select m.sco_id, m.primary_host_id, m.secondary_host_id, " +
				"m.date_created, m.date_modified, s.name, " +
				"lower('http://') || a.domain_name || s.url_path as url_path " +
				"from PPS_MEETING_ASSIGNMENTS m WITH (NOLOCK), PPS_SCOS s WITH (NOLOCK), PPS_ACCOUNTS a WITH (NOLOCK) " +
				"where m.sco_id = s.sco_id and " +
				"  s.account_id = a.account_id";
		

		Statement ps = ctx.prepareStatement(sql);
		return ps.getRows();
	}
	
	/**
	 * Updates or inserts an assignment for each element, reading scoid, primary and secondary as
	 * string attributes. A secondary that is missing, empty or "0" is stored as null. Each element
	 * that fails is appended to errorList, and the loop goes on to the next element.
	 */
	public static void updateMeetingAssignments(
			Context ctx, 
			List<Element> meetings,
			StringBuilder errorList) throws Exception {

		for (Element meeting : meetings) {
			String scoId = meeting.getAttributeValue("scoid");
			String primary = meeting.getAttributeValue("primary");
			String secondary = meeting.getAttributeValue("secondary");
			boolean haveSecondary = true;
			if (secondary == null || secondary.length() == 0 || secondary.equals("0")) {
				haveSecondary = false;
			}
			try {
				// Try to update...
				//
				if (haveSecondary) {
					Statement ps = ctx.prepareStatement(
							"update PPS_MEETING_ASSIGNMENTS set primary_host_id = ?, " +
							"secondary_host_id = ?, date_modified = getutcdate() " +
							"where sco_id = ? ");
					ps.setLong(1, primary);
					ps.setLong(2, secondary);
					ps.setLong(3, scoId);
					int cnt = ps.executeUpdates();
					// When no row is updated, NoData is thrown on purpose so the catch below
					// inserts a new row instead.
					if (cnt == 0) throw new StatusException.NoData();
				} else {
					Statement ps = ctx.prepareStatement(
							"update PPS_MEETING_ASSIGNMENTS set primary_host_id = ?, " +
							"secondary_host_id = null, date_modified = getutcdate() " +
							"where sco_id = ? ");
					ps.setLong(1, primary);
					ps.setLong(2, scoId);
					int cnt = ps.executeUpdates();
					if (cnt == 0) throw new StatusException.NoData();
				}
			} catch (StatusException.NoData se) {
				// If that fails...insert...
				//
				try {
					// The insert has the same shape as the update: with a secondary it writes
					// three values, and without one the secondary column is left out.
					if (haveSecondary) {
						Statement ips = ctx.prepareStatement(
								"insert into PPS_MEETING_ASSIGNMENTS" +
								"(sco_id, primary_host_id, secondary_host_id, date_created, date_modified) " +
								"values(?, ?, ?, getutcdate(), getutcdate()) ");
						ips.setLong(1, scoId);
						ips.setLong(2, primary);
						ips.setLong(3, secondary);
						ips.executeUpdate();
					} else {
						Statement ips = ctx.prepareStatement(
								"insert into PPS_MEETING_ASSIGNMENTS" +
								"(sco_id, primary_host_id, date_created, date_modified) " +
								"values(?, ?, getutcdate(), getutcdate()) ");
						ips.setLong(1, scoId);
						ips.setLong(2, primary);
						ips.executeUpdate();
					}
				} catch (Throwable t) {
					// If that fails...report the failure...
					//
					errorList.append(
							"<meeting scoid=\"" + scoId + "\" " +
							"primary=\"" + primary + "\" " +
							"secondary=\"" + secondary + "\"/>");
				}
			} catch (Throwable t) {
				// If the update fails otherwise...report the failure...
				//
				errorList.append(
						"<meeting scoid=\"" + scoId + "\" " +
						"primary=\"" + primary + "\" " +
						"secondary=\"" + secondary + "\"/>");
			}
		}
	}

	public static void deleteMeetingAssignments(
			Context ctx, 
			List<Element> meetings,
			StringBuilder errorList) throws Exception {

			// One prepared statement is reused for every element, with only the sco id rebound.
			// The row count is ignored, so deleting an absent row is not reported.
			Statement ps = ctx.prepareStatement(
							"delete from PPS_MEETING_ASSIGNMENTS " +
							"where sco_id = ? ");
			for (Element meeting : meetings) {	
			String scoId = meeting.getAttributeValue("scoid");
			try {
				ps.setLong(1, scoId);
				ps.executeUpdate();
			} catch (Throwable t) {
				// If that fails...report the failure...
				//
				errorList.append(
						"<meeting scoid=\"" + scoId + "\"/>");
				}
			}
	}
	
	public static Rows getMeetingBackupHost(
			Context ctx,
			Long meetingScoId
	) throws Exception {

		// Returns the host ids holding status 'B' rows for the sco. The Long is unboxed, so null
		// throws NullPointerException.
		String sql =	"select host_id as hostid "+
				"from "+
				"pps_sco_active_hosts psah " +
				"where "+
				"psah.sco_id= ? " +
				"and psah.status='B'";

		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, meetingScoId.longValue());

		return ps.getRows();
	}

	public static void associateProfileWithMeeting(Context ctx, Id profileId, Id scoId)
	throws Exception 
	{
		// Adds a PPS_ACL_FIELDS row for the sco's ACL with field 204. The profile's database id is
		// stored as text.
		Statement associateStatement = ctx.prepareStatement(
				" INSERT INTO PPS_ACL_FIELDS (ACL_ID, FIELD_ID, VALUE) "+
				" SELECT ?, 204, ? "
		);

		associateStatement.setId(1,scoId);
		associateStatement.setString(2, String.valueOf(profileId.getDatabaseId()) );

		associateStatement.executeUpdate();
	}
		
	public static Rows getAssetBatchToEnd(final Context ctx, int assetMinDaysOld, int batchSize) throws Exception {
		StringBuilder cmdText = new StringBuilder();
		
		// batchSize is written directly into the TOP clause. Only assets with a positive id and no
		// date_end are considered.
		cmdText.append("SELECT DISTINCT TOP " + batchSize + " a.* FROM pps_assets a WITH(NOLOCK) ");
		// DATEDIFF with DAY counts day boundaries crossed. With assetMinDaysOld 30, an asset
		// qualifies once 31 or more boundaries have passed since it was created.
		cmdText.append(" WHERE a.asset_id > 0 AND a.date_end IS NULL AND DATEDIFF(DAY, a.date_created, CURRENT_TIMESTAMP) >  ? ");
		// Leaves out any asset linked to a sco that still has a host row in status A or B.
		cmdText.append("  AND NOT EXISTS(SELECT 1 FROM pps_sco_active_hosts sah WITH(NOLOCK) ");
		cmdText.append("   JOIN pps_sco_assets sa WITH(NOLOCK) ON a.asset_id = sa.asset_id ");
		cmdText.append("   WHERE sah.sco_id = sa.sco_id AND sah.status IN ('A', 'B'))");
		
		Statement ps = ctx.prepareStatement(cmdText.toString());
		
		ps.setLong(1, assetMinDaysOld); 
		
		return ps.getRows();
	}
}
