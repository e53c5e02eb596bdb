package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.TranscriptMapping;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoActiveHost;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used by scheduler to query the database.
 *
 */
public class BuilderDAL {
	
	private static final Logger logger = LogManager.getLogger(BuilderDAL.class);

	/**
	 * Gets all actions of type Build in status New or Error
	 * @param acl the account of the actions to get
	 * @param filter the filter
	 * @param topRowsCount the number of rows to fetch
	 * @return the <code>Rows</code> object that contains the list of actions
	 * @throws Exception if there is a error executing the query
	 */
	public static Rows getBuildActionList(Context ctx, Id acl, Filter filter, 
            int topRowsCount) throws Exception
	{
		// A topRowsCount of zero or less means no TOP limit.
		StringBuffer sbQry = new StringBuffer();
		sbQry.append(" SELECT ");
        if (topRowsCount >0)
        {
            sbQry.append(String.format("TOP %d ", topRowsCount));
        }
        sbQry.append(new Action().getSelectStar()).append(" ")
        	.append(" FROM pps_actions")
			.append(" WHERE target_acl_id = ? ")
			.append(" AND STATUS in ( 'N' , 'E') ")
			.append(" AND ACTION_TYPE_ID = ? ");
			
		Statement ps = ctx.prepareStatement(sbQry.toString(), filter);
		ps.setId(1, acl);
		// This binds the raw TYPE_BUILD constant, not its ENUM_TYPE value.
		ps.setLong(2, Action.TYPE_BUILD);
		return ps.getRows();
	}

	/**
     * Gets all actions for an acl regardless of status
     * @param acl the account of the actions to get
     * @param filter the filter
     * @return the <code>Rows</code> object that contains the list of actions
     * @throws Exception if there is a error executing the query
     */
    public static Rows getActionList(Context ctx, Id acl, Filter filter) throws Exception
    {
        Statement ps = ctx.prepareStatement(
        		"SELECT "
                + new Action().getSelectStar()
                + " FROM pps_actions "
                + " WHERE target_acl_id = ? ", filter);
        ps.setId(1, acl);
        return ps.getRows();
    }

    /**
     * Saves the status of the actions of an acl to the Action table
     * @param aclId the id of the acl whose not completed actions are to be updated
     * @param success if set to false, updates the actions to status 'A' else to 'C'
     * @throws Exception if there is a error executing the query
     */
    public static void updateActionsByAclId(Context ctx, Id aclId, boolean success) throws Exception
    {
        // Every action on the acl that is not already C is overwritten, including ones in
        // progress.
        String status = "A";
        if ( success )
        {
            status = "C";
        }
        Statement ps = ctx.prepareStatement("UPDATE pps_actions "
                + "SET status = ? "
                + "WHERE target_acl_id = ? "
                + "    AND status <> 'C' ");
        ps.setString(1, status);
        ps.setId(2, aclId);
        ps.executeUpdates();
    }

    /**
     * Checks if the number of active compute engines exceeds the configured server limit
     * @return true if the actual number of servers is above the configured limit, false otherwise
     * @throws Exception if there is error executing the query
     */
    public static boolean reachedServerLimit(Context ctx) throws Exception
    {
        // The query returns a null limit when no server-limit quota is active now. That case
        // counts as not reached.
        Statement ps = ctx.prepareStatement
                                ( "SELECT "
                                  + "(SELECT count(*) "
                                  +     "FROM pps_enum_data_hosts "
                                  +     "WHERE zone_id=? " 
                                  +     "    AND status IN ('A', 'M', 'T') "
                                  +     "    AND date_expired > current_timestamp) "
                                  + "AS num_active_hosts, "
                                  + "(SELECT limit FROM pps_acl_quotas "
                                  + "WHERE acl_id=? "
                                  + "    AND quota_id=? "
                                  + "    AND date_begin < current_timestamp "
                                  + "    AND date_end > current_timestamp) "
                                  + "AS limit" );
        ps.setLong(1, ConfigProperty.builderZone);
        // The quota owner acl is given as the fixed id string "7".
        ps.setString(2, "7");
        ps.setLong(3, AclQuota.TYPE_SERVER_LIMIT);
        Row r = ps.getRow();
        if (r.isNull("limit"))
        {
            return false;
        }
        // This reads "num-active-hosts" while the SQL alias is num_active_hosts. Only a count
        // strictly greater than the limit returns true.
        return r.getLong("num-active-hosts") > r.getLong("limit");
    }

    /**
     * Gets the Pdf2SwfPageTimeout configured for the account
     * @param ctx
     * @param scoId the id of the sco
     * @return the timeout configured for the account of the sco if set, else the configured default value
     * @throws Exception
     */
    public static int getPdf2SwfPerPageTimeout(Context ctx, Id scoId) throws Exception
    {
        Statement ps = ctx.prepareStatement("Select value from pps_acl_fields "
                + "where field_id=? "
                + "and acl_id = (Select account_id from pps_scos where sco_id=?)");
        ps.setLong(1, FieldName.AF_PDF2SWF_PAGE_TIMEOUT);
        ps.setId(2, scoId);
        // An empty or missing value falls back to the configured default. A non-numeric value
        // throws NumberFormatException.
        String value = ps.getRow().getString(AclField.VALUE);
        if (value != null && !value.equals("")) {
            return Integer.parseInt(value);
        } else {
            return ConfigProperty.pdf2swfPageTimeout;
        }
    }

	/**
	 * Set State in the pps_enum_data_hosts table.
	 * Typically heart beat with the state of 'A' and retry timeout 
	 * @param ctx
	 * @param state
	 * @param timeout
	 * @throws Exception
	 */
    public static void setHostState(Context ctx, String state, long timeout) throws Exception
    {
        // Up to four attempts are made: the first plus three retries on SQLException. There is no
        // delay between them.
        int retries = 0;
        for (;;)
        {
            try
            {
                Statement ps = ctx.prepareStatement("UPDATE pps_enum_data_hosts "
                    + "SET status = ?, date_expired = CURRENT_TIMESTAMP + ("+String.valueOf(timeout)+" / 1000) UNITS SECOND "
                    + "WHERE host_id = ? AND status != 'M'");
                ps.setString(1, state);
                ps.setId(2, ConfigProperty.hostId);
                ps.executeUpdate();
                break;
            }
            catch (SQLException sqle)
            {
            	if ((retries++ >= 3))
                {
            		//This would happen if the heart beat fails enough retries
                    throw sqle;
                }
            }
        }
    }

    /**
	 * Extends date_expired of this host by the given timeout in milliseconds.
	 * 
	 * @param ctx
	 * @param timeout
	 * @throws Exception
	 */
    public static void updateHostExpiration(Context ctx, long timeout) throws Exception
    {
        // Same retry rule as setHostState: four attempts at most, then the last SQLException is
        // rethrown.
        int retries = 0;
        for (;;)
        {
            try
            {
                Statement ps = ctx.prepareStatement("UPDATE pps_enum_data_hosts SET "
                    + "date_expired = CURRENT_TIMESTAMP + (" + String.valueOf(timeout) +" / 1000) UNITS SECOND "
                    + "WHERE host_id = ?");
                ps.setId(1, ConfigProperty.hostId);
                ps.executeUpdate();
                break;
            }
            catch (SQLException sqle)
            {
                if ((retries++ >= 3))
                {
                	//This would happen if we try to update for enough retries and still fail
                    throw sqle;
                }
            }
        }
    }

    /**
	 * Write the number of bytes downloaded in the passed in 
	 * TranscriptMapping 
     *
     * @throws Exception
     */
	public static void incrementBandwidth(Context ctx, List <TranscriptMapping> list) throws Exception
	{
        while (list.size() > 0)
		{
			TranscriptMapping mapping = list.remove(0);
			// The counter is read and reset in one step. Bytes counted after this point wait for
			// the next flush.
			long size= mapping.getAndResetBytesDown(); 
			if (size > 0)
			{
				Statement s;
				// A ticket containing "c-" is a current transcript. Any other ticket goes to the
				// archived transcripts table.
				if (mapping.ticket.contains("c-"))
					s = ctx.prepareStatement(
						"UPDATE PPS_CURRENT_TRANSCRIPTS SET BYTES_DOWN = BYTES_DOWN + ? WHERE TRANSCRIPT_ID = ?");
				else
					s = ctx.prepareStatement(
						"UPDATE PPS_TRANSCRIPTS SET BYTES_DOWN = BYTES_DOWN + ? WHERE TRANSCRIPT_ID = ?");
				s.setId(2, mapping.transcriptId);
				s.setLong(1, size);
				s.executeUpdate();
				try
				{
					Sco sco = new Sco();
					sco.set(Sco.ID, mapping.sco);
					// The cast binds before the division, so the value is truncated to an int
					// first and then divided. For example, 5000 bytes becomes 4 KB. Sizes above
					// the int range wrap.
					QuotaManager.incrementQuota(ctx, sco.getId(Sco.ID), null, 2, (int) size / 1024, false);
				}
				catch (StatusException.NoAccess.NoQuota e) 
				{
				}
			}
			// Called once per mapping, including mappings with zero bytes.
			Scheduler.updateJobProgress();
		}
	}
	
	/**
	 * Get the active meetings which are not been updated for configured active interval.
	 * 
	 * @param activeInterval
	 * @return
	 */
	public static Rows getActiveMeetings(Context ctx, int activeInterval) throws Exception
	{
		//Input parameter(activeInterval) to the method is in seconds
		Date threshold = DateUtils.addSeconds(ctx.getDate(), -activeInterval);
		
		// NOLOCK reads can see uncommitted rows. The result is only a candidate list of stale
		// active meetings on this host.
		Statement ps =  ctx.prepareStatement( 
				"SELECT s.account_id, ah.sco_id " +
				"FROM pps_sco_active_hosts ah WITH(NOLOCK) " +
				" JOIN pps_scos s WITH(NOLOCK) ON ah.sco_id = s.sco_id " +
				"WHERE  ah.host_id = ? AND ah.status = 'A' AND ah.date_modified < ?");
		ps.setId(1, ConfigProperty.hostId);
		ps.setDate(2, threshold);
		return ps.getRows();
	}
	
	/**
     * Resets the status for meetings which started long closing operation but did not get completed.
     * Configured default interval is used to consider the meeting is not current and hence to reset it.
     * 
     * @throws Exception
     */
    public static int resetLongClosingMeetings(Context ctx, int closingInterval) throws Exception {
        // Processes at most longClosingCleanupBatchSize stuck meetings per call and returns how
        // many were marked deleted.
        int result = 0;
        // Input parameter(closingInterval) to the method is in seconds
        Date threshold = DateUtils.addSeconds(ctx.getDate(), -closingInterval);
        Statement psSelect = ctx.prepareStatement("SELECT TOP "
                + ConfigProperty.longClosingCleanupBatchSize
                + " ah.sco_id " +
                    "FROM pps_sco_active_hosts ah WITH(NOLOCK) " +
                    "WHERE  ah.host_id = ? " +
                    " AND ah.status = 'S' " +
                    " AND ah.date_modified < ?");
        psSelect.setId(1, ConfigProperty.hostId);
        psSelect.setDate(2, threshold);
        try {
            Rows scoIdRows = psSelect.getRows();
            Iterator<Row> scoIdRowIterator = scoIdRows.iterator();
            while (scoIdRowIterator.hasNext()) {
                final Id scoId = scoIdRowIterator.next().getId(Sco.ID);
                ScoActiveHost sah = new ScoActiveHost();
                sah.set(ScoActiveHost.HOST_ID, ConfigProperty.hostId);
                sah.set(ScoActiveHost.ID, scoId);
                sah.set(ScoActiveHost.STATUS, ScoActiveHost.STATUS_DELETED);
                // Each row is updated on its own, so a failure midway leaves the earlier updates
                // in place and propagates the exception.
                ctx.update(sah);
                result++;
            }
        } catch (StatusException.NoData e) {
            // no meetings stuck in closing state
        }
        return result;
    }
}
