package com.lanvadex.breeze.aws;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The pool of cloud streaming servers started for seminar sessions; the servers themselves are
 * run by the cloud provider, this side keeps which session holds one (PPS_AWS_INSTANCES, keyed by
 * the seminar session).
 */
public class AWSServerPoolManager
{
	private static final Logger logger = LogManager.getLogger(AWSServerPoolManager.class);

	/**
	 * The meeting of a seminar session ended: the server the session held goes back to the pool.
	 */
	public static void updateServerStatusForMeetingEnded(Context ctx, long scoId, long sessionId) throws Exception
	{
		// Releasing a server deletes the session's rows; released is 0 when the session held none.
		Statement ps = ctx.prepareStatement("DELETE FROM pps_aws_instances WHERE seminar_session_id = ?");
		ps.setLong(1, sessionId);
		int released = ps.executeUpdates();
		logger.info("AWSServerPoolManager: meeting " + scoId + " of session " + sessionId + " ended, "
				+ released + " server(s) released");
	}
}
