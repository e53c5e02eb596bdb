/*
 * Deletes expired identity tickets in batches whose size is set by configuration, and returns how
 * many were deleted.
 */
package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.Date;

import org.apache.log4j.Logger;

public class IdentityTicketManager extends ActionDispatcher {
    private static final Logger logger = Logger.getLogger(IdentityTicketManager.class);


    public static int cleanupOldTickets(Context ctx, Date dateThreshold) throws Exception {
        int deletedTicketCount = 0;
        // A batch size of zero or less turns the cleanup off. The method then returns 0 without
        // calling the DAL.
        if (ConfigProperty.oneTimeTokenCleanupBatchSize > 0) {
            // The configured batch size and the date threshold are passed to the DAL, and its
            // returned count becomes the result and is logged.
            deletedTicketCount = ScoDAL.deleteExpiredIdentityTickets(ctx, ConfigProperty.oneTimeTokenCleanupBatchSize, dateThreshold);
            logger.info("Deleted " + deletedTicketCount + " expired identity tickets");
        }

        return deletedTicketCount;
    }
}
