package com.adobe.connect.dal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Sco;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScoDAL {
    private static final Logger logger = LogManager.getLogger(ScoDAL.class);

    /**
     * Looks up content-type scos in the current account whose source_sco_id is negative.
     */
    public static Rows getTemplateDefaultAsset(Context ctx) throws Exception
    {
        String statementStr = "SELECT * from pps_scos where account_id = ? and type = ? and source_sco_id < 0" + "and disabled is NULL";
        Statement statement = ctx.prepareStatement(statementStr) ;
        statement.setId(1, ctx.getAccount());
        statement.setLong(2,Sco.TYPE_CONTENT);
        Rows rows =  statement.getRows();
        return rows ;
    }

    /**
     * Returns session events for all seminars under destLicenseId. A null startTime switches to
     * the present-and-future query instead of a time cutoff.
     */
    public static Rows getSeminarSessionsByLicenseId(
            Context ctx,
            Id destLicenseId,
            Date startTime) throws Exception, StatusException.Invalid {
        List<Id> destScoList = new ArrayList<Id>();

        //Get the seminars for the destLicenseId provided
        Rows dstSeminars = getSeminars(ctx, destLicenseId, new Filter(new ActionRequest(new HashMap(), ctx)));

        Iterator<Row> iter = dstSeminars.iterator();
        // Collects seminar ids in row order. If there are no seminars, the list is empty and is
        // still passed to the event queries.
        while (iter.hasNext()) {
            Row row = iter.next();
            destScoList.add(row.getId(Sco.ID));
        }

        //Get the seminar session events after startTime, or the present and future ones if no startTime is given
        Rows destSessionRows;
        if (startTime != null) {
            destSessionRows = getSessionEventsByScosAfterStartTime(ctx, destScoList, startTime);
        } else {
            destSessionRows = getPresentAndFutureEventsByScos(ctx, destScoList);
        }

        return destSessionRows;

    }

    public static Row bulkModifyMeetingsAccessLevel (Context ctx, final String sourceAccessLevel, final String targetAccessLevel) throws Exception, SQLException, StatusException.Invalid {

        Statement ps = ctx.prepareStatement("{call BulkModifyMeetingsAccessLevel(?,?,?,?,?,?)}");
        ps.setId(1, ctx.getAccount());
        ps.setString(2, sourceAccessLevel);
        ps.setString(3, targetAccessLevel);
        ps.registerOutParameter(4, Types.INTEGER);//No of Meetings Updated
        ps.registerOutParameter(5, Types.INTEGER); //Error code
        ps.registerOutParameter(6, Types.NVARCHAR); //Message
        // Stays 0 if the call throws before the count is read. Since SQLException is rethrown, the
        // response below is only built after a successful call.
        Integer numOfProcessedMeetings = 0;
        try {
            // Parameters 1 to 3 are inputs, and 4 to 6 must stay registered as outputs before this
            // call. They are read back by the same positions.
            ps.executeCall();

            numOfProcessedMeetings = ps.getInt(4);
            int errorNumber = ps.getInt(5);
            String errorMessage = ps.getString(6);

            logger.info(String.format("ScoDAL.bulkModifyMeetingsAccessLevel processed %d meetings and returned message: (%d) %s", numOfProcessedMeetings, errorNumber, errorMessage));

        } catch (SQLException e) {
            logger.error(e);
            throw e;
        } finally {
            ps.close();
            ps.profile();
        }

        // Only the count reaches the caller. The error code and message from the procedure are
        // only logged, so a nonzero error code still yields a normal response.
        Row response = Row.emptyRow().set("meeting-count", numOfProcessedMeetings.intValue()) ;
        return response;
    }

    public static Row  bulkModifyRecordingsAccessLevel (Context ctx, final String sourceAccessLevel, final String targetAccessLevel, final String password, final String initVector) throws Exception, SQLException, StatusException.Invalid {

        Statement ps = ctx.prepareStatement("{call BulkModifyRecordingsAccessLevel(?,?,?,?,?,?,?,?)}");
        ps.setId(1, ctx.getAccount());
        ps.setString(2, sourceAccessLevel);
        ps.setString(3, targetAccessLevel);
        ps.setString(4, password);
        ps.setString(5, initVector);
        ps.registerOutParameter(6, Types.INTEGER);//No of Recordings Updated
        ps.registerOutParameter(7, Types.INTEGER); //Error code
        ps.registerOutParameter(8, Types.NVARCHAR); //Message
        // Stays 0 if the call throws before the count is read. Outputs 6 to 8 follow the four
        // inputs, so the positions shift if an input is added.
        Integer numOfProcessedRecordings = 0;
        int errorNumber;
        String errorMessage;

        try {
            ps.executeCall();

            numOfProcessedRecordings = ps.getInt(6);
            errorNumber = ps.getInt(7);
            errorMessage = ps.getString(8);
        } catch (SQLException e) {
            logger.error(e);
            throw e;
        } finally {
            ps.close();
            ps.profile();
        }

        // Only the count is returned. The error code and message read above are not passed on to
        // the caller.
        Row response = Row.emptyRow().set("recording-count", numOfProcessedRecordings.intValue()) ;
        return response;
    }

    public static void updatePodInteractionDetail(final Context ctx, final Id scoId, final Id podInteractionDetailId, final String newJsonData, final String oldJsonData) throws Exception {

        // The update matches only while the stored JSON still equals oldJsonData, so a row changed
        // since it was read is left as it is. The affected-row count is not checked, so that case
        // returns silently with nothing written.
        Statement ps = ctx.prepareStatement("update pps_pod_interaction_detail set pod_interaction_detail_data = ? where pod_interaction_detail_data = ? and sco_id = ? and pod_interaction_detail_id = ?");

        ps.setString(1, newJsonData);
        ps.setString(2, oldJsonData);
        ps.setId(3, scoId);
        ps.setId(4, podInteractionDetailId);

        ps.executeUpdate();
    }

}
