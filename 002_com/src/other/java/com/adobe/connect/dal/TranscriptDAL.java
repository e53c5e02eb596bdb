/*
 * Reads and writes meeting transcript data: per-minute participant counts in
 * pps_transcript_counts, open transcripts on a host, participant details and counts for a sco, and
 * the latest close date for an asset. Every method runs on a Context that the caller supplies.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;

import java.sql.SQLException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TranscriptDAL {
    private static final Logger logger = LogManager.getLogger(TranscriptDAL.class);
    /**
     * Used as the column alias of the participant count, so callers can read the result by this
     * name.
     */
    public static final String NO_OF_PARTICIPANT = "noofparticipant";

    public static boolean updateTranscriptCount(Context ctx, String acl, Date currentMinute, long count, long mobileCount, Date createdDate, long icon) throws Exception  {
        // A zero count inserts nothing and still returns true.
        if( count != 0 ) {
            // The minutes column is the minute difference from createdDate to currentMinute. For
            // example, a createdDate of 10:00 and a currentMinute of 10:45 store 45.
            Statement ps = ctx.prepareStatement("INSERT INTO pps_transcript_counts (acl_id, date_created, transcript_count, transcript_mobile_count, minutes, icon) SELECT ?, DATECONSTANT(?), CAST(? AS INT), CAST(? AS INT), datediff(mi,?,?), ? ");
            ps.setString(1, acl);
            ps.setDate(2, currentMinute);
            ps.setLong(3, count);
            ps.setLong(4, mobileCount);
            ps.setDate(5, createdDate);
            ps.setDate(6, currentMinute);
            ps.setLong(7, icon);

            // Only a SQLException from the insert is logged and turned into false; other
            // exceptions propagate.
            try {
                ps.executeUpdate();
            } catch (SQLException e) {
               	logger.warn("TranscriptDAL.updateTranscriptCount(), exception caught inserting new row into PPS_TRANSCRIPT_COUNTS:", e);
               	return false;
            }
        }   	

    	return true;
    }

    /**
     * Lists the sco and asset ids of scos on the given host that have no date_end, filtered by the
     * fixed status, icon and asset type values in the query.
     */
    public static Rows getOpenTranscripts(Context ctx, Id hostId) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT s.sco_id, a.asset_id " +
            "FROM pps_scos s, pps_sco_assets a, pps_asset_hosts h " +
            "WHERE s.sco_id = a.sco_id " +
            "    AND h.status = 'W' " +
            "    AND a.asset_id = h.asset_id " +
            "    AND s.icon = 20 " +
            "    AND a.asset_type = -1 " +
            "    AND s.date_end IS NULL " +
            "    AND h.host_id = ? ");
        ps.setId(1, hostId);

        return ps.getRows();
    }

    /**
     * reportLength is subtracted from current_timestamp to give the start of the window. Grouping
     * by transcript_count and taking TOP 1 in descending order yields the highest count and how
     * many rows held it. For example, counts 5, 8, 8 and 3 give max_users 8 and
     * max_participants_freq 2.
     */
    public static Row getMaxUsersForAccount(Context ctx, Id accountId, long reportLength) throws Exception {
        Statement ps = ctx.prepareStatement(
            "SELECT top 1 transcript_count AS max_users, count(*) AS max_participants_freq " +
            "FROM pps_transcript_counts WHERE acl_id = ? " +
            "AND date_created > cast(current_timestamp -? as timestamp)" +
            "GROUP BY transcript_count  ORDER BY transcript_count desc ");

        ps.setId(1, accountId);
        ps.setLong(2, reportLength);

        return ps.getRow();
    }

    /**
     * Returns details of participants who are or were part of meeting with given sco_id.
     * These details include - transcript_id, principal_id, bytes_up, bytes_down, status, date_created, date_closed,
     * ip_address and name. 
     */
	public static Rows getMeetingParticipantDetails(Context ctx,
			Long meetingScoId) throws Exception {
		// The comma join on session_id keeps only transcripts that have a matching user session
		// row.
		String sql = "select ts.transcript_id, ts.principal_id, ts.bytes_up, ts.bytes_down,"
				+ "ts.status, ts.date_created, ts.date_closed, us.ip_address, us.name from pps_transcripts ts WITH (NOLOCK), "
				+ "pps_user_sessions us WITH (NOLOCK) where ts.sco_id=? and ts.session_id=us.session_id";
				
		Statement ps = ctx.prepareStatement(sql);
		ps.setLong(1, meetingScoId);
		return ps.getRows();
	}

	public static Row getNumberOfMeetingParticipants(Context ctx, Id scoId) throws Exception
	{
        // Sessions without a principal are counted by their negated session id. For example,
        // principal ids 7 and 7 plus one anonymous session 12 give the values 7, 7 and -12, so the
        // count is 2. DISTINCT also stops extra active host rows from inflating the count.
        String sql = 
            "SELECT ISNULL(COUNT(DISTINCT ISNULL(t.principal_id, -t.session_id)), 0) AS " + NO_OF_PARTICIPANT +
            "  FROM pps_transcripts t WITH (NOLOCK) " +
			"   JOIN pps_sco_active_hosts sah WITH(NOLOCK) ON sah.sco_id = t.sco_id" +
            "  where t.sco_id=?" + " and t.status = 'I'" + 
            " AND sah.[status] IN ('A', 'B')";

        Statement ps = ctx.prepareStatement(sql);
        ps.setId(1, scoId);

        Row result = ps.getRow();
        return result;
	}

	public static Row getMaxDateClosedByAssetId(Context ctx, Id assetId) throws Exception {
		StringBuilder cmdText = new StringBuilder();
		// MAX without GROUP BY returns one row even when no transcript matches, and date_closed is
		// then null.
		cmdText.append("SELECT MAX(date_closed) AS date_closed " +
			"FROM pps_transcripts t WITH(NOLOCK) ");
		cmdText.append("WHERE t.asset_id = ? "
				+ "AND t.date_closed IS NOT NULL "
				+ "AND t.[status] IN ('C', 'I', 'P', 'F')");
		Statement ps = ctx.prepareStatement(cmdText.toString());
		ps.setId(1, assetId);
		return ps.getRow();
	}
}
