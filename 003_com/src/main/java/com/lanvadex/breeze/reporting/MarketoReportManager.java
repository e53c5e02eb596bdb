/*
 * Serves two reporting actions. The first is a bulk report for the caller's account, returned
 * as-is from the reporting data layer. The second is a per-event report. It fetches the event item
 * and its details and returns the status and dates. Unless the event is cancelled or has no source
 * meeting, it then picks the longest recording in the event window. Finally it joins the
 * registered users' names and email field values with that recording's view rows, keeping only
 * viewers found in both lookups.
 */
package com.lanvadex.breeze.reporting;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.sco.ScoManager;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MarketoReportManager extends ActionDispatcher {

  /**
   * Each new manager instance constructs a fresh bulk report handler, while the on-demand event
   * handler is constructed only once, when the class loads.
   */
  public MarketoReportManager() {
    new MarketoReportManager.ReportBulkMarketReports();
  }

  static {
    new MarketoReportManager.MarketoOnDemandEventReport();
  }

  private static final org.apache.logging.log4j.Logger logger =
          org.apache.logging.log4j.LogManager.getLogger(MarketoReportManager.class);

  /**
   * Bulk action: the permission check runs against the caller's account rather than a specific
   * item, and the data-layer result is added whole under "result".
   */
  private static class ReportBulkMarketReports extends ActionHandler {

    @Override
    public long getAccess() {
      return 1L;
    }

    @Override
    public String getModuleId() {
      return null;
    }

    @Override
    public String getName() {
      return "report-bulk-marketo";
    }

    @Override
    public int getUpdate() {
      return 1;
    }

    @Override
    protected void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      ctx.checkPermissions(1024L, ctx.getAccount());
      req.set("encoding",  "utf-16le");
      resp.add(getName(), "result", ReportingDAL.getMarketoBulkReport(ctx));
    }
  }

  /**
   * Per-event action: once the event fetches succeed, the response holds "event-details", and
   * "recording-views" is added only when a recording is found.
   */
  private static class MarketoOnDemandEventReport extends ActionHandler {

    @Override
    public String getName() {
      return "marketo-ondemand-event-report";
    }

    @Override
    public int getUpdate() {
      return 1;
    }

    @Override
    public long getAccess() {
      return 1L;
    }

    @Override
    public String getModuleId() {
      return "REPORT";
    }

    @Override
    public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
      Id eventId = req.getId(Sco.ID);
      // Permission is checked against the requested event id before anything about the event is
      // read.
      ctx.checkPermissions(1024L, eventId);
      // fetch the event-sco details
      Row eventSco = ctx.fetch(new Sco(req));
      // fetch the event-details
      Row eventDetails = ctx.fetch(new EventDetail().set(EventDetail.EVENT_ID, eventSco.getId(Sco.ID)));
      // return the event status and the event begin and end dates
      Row eventDetailsResponse = Row.emptyOrderRow()
              .set(EventDetail.EVENT_STATUS, eventDetails.getString(EventDetail.EVENT_STATUS))
              .set(Sco.DATE_BEGIN, eventSco.getString(Sco.DATE_BEGIN))
              .set(Sco.DATE_END, eventSco.getString(Sco.DATE_END));
      resp.add("event-details", eventDetailsResponse);
      // If the event status is cancelled we can return here, client needs to take no action
      if (EventDetail.EVENT_STATUS_CANCELLED.equals(eventDetails.getString(EventDetail.EVENT_STATUS)))
        return;
      // If the event source-id is null we can return here, client needs to take no action
      if (eventSco.getId(Sco.SOURCE_ID) == null)
        return;
      // fetch the meeting info
      Row meetingInfo = ctx.fetch(new Sco(eventSco.getId(Sco.SOURCE_ID)));
      // the start and end dates for the recordings we are looking for
      String startTime = ZonedDateTime.parse(eventSco.getString("date-begin")).toInstant().toString();
      String endTime = ZonedDateTime.parse(eventSco.getString("date-end")).toInstant().toString();
      // find the recordings within the event's time window; the longest one is used
      ActionResponse aResp = new ActionResponse();
      // The event end is passed as the upper bound on a recording's begin date and the event start
      // as the lower bound on its end date, so recordings only partly inside the window are also
      // requested.
      ctx.dispatch("sco-contents", new ActionRequest(Row.emptyRow()
              .set(Sco.ID, meetingInfo.getId(Sco.ID))
              .set("filter-lt-date-begin", endTime).set("filter-gt-date-end", startTime), ctx), aResp);
      List<Row> recordings = ((Rows) aResp.getResponse("scos")).toList();
      // An empty result ends the action with only the event details in the response.
      if (recordings.isEmpty())
        return;
      // Ascending sort by duration, where an unreadable duration counts as 0; because the sort is
      // stable, the last element is the longest, or the one listed last among equal longest. For
      // durations 300, missing and 1200 the order becomes missing, 300, 1200, and the 1200
      // recording is chosen.
      Collections.sort(recordings, Comparator.comparing(row -> {
        try {
          return row.getLong("duration");
        } catch (Exception e) {
          return 0L;
        }
      }));
      Id recordingScoId = recordings.get(recordings.size()-1).getId(Sco.ID);
      eventDetailsResponse.set("recording", recordingScoId);
      // we need a list of all the principals who have registered for the event
      Rows regUsers = ScoManager.getPrincipalbyScoGroup(
              ctx, eventId, ScoManager.ScoPrincipalGroup.REGISTERED, null, DBRows.ResultType.LIST);
      // Null or unreadable principal ids are dropped, the latter logged, and duplicates are
      // removed so each registrant is looked up once.
      List<String> userIdList = regUsers.toList().stream()
              .map(row -> {
                try {
                  return row.isNull("principal-id")?null:row.getString("principal-id");
                } catch (Exception e) {
                  logger.error("error in getting principal-id", e);
                  return null;
                }
              }).filter(row -> row != null)
              .distinct().collect(Collectors.toList());
      // we need their first and last names
      Rows namesRows = EventDAL.getUsersFirstLastNames(ctx, String.join(",", userIdList));
      // Maps principal id to (first name, last name); a row that fails to read is logged and left
      // out, so that user's views are skipped later.
      Map<String, Pair<String, String>> namesMap = new HashMap<>();
      namesRows.toList().forEach(row -> {
        try {
          namesMap.put(row.getString("principal-id"), new Pair<>(row.getString("first-name"), row.getString("last-name")));
        } catch (Exception e) {
          logger.error("error in name details ", e);
        }
      });
      // and of course we need their emails
      Map<String, String> emailMap = ACLDAL.getAclFieldValuesMap(ctx, userIdList, FieldName.AF_MARKETO_EMAIL);
      // now the users who viewed the recording
      Rows recUserRows = ReportingDAL.getReportRecordingViews(
              ctx, req, recordingScoId, null, ctx.getAccount(), null, null);
      List users = new ArrayList<>();
      // stitch it all together
      recUserRows.toList().forEach(row -> {
        try {
          // A view row is kept only if it has a principal and a non-zero viewing time, and that
          // principal has both an email value and a name entry; otherwise the lambda returns and
          // the row is dropped.
          if (row.isNull("principal-id") ||
                  row.isNull("time-viewed") || row.getLong("time-viewed") == 0 ||
                  !emailMap.containsKey(row.getString("principal-id")) ||
                  !namesMap.containsKey(row.getString("principal-id")))
            return;
          Row copyRow = Row.copyRow(row);
          String pid = row.getString("principal-id");
          // The login column of the output row holds the email field value, not the account login.
          copyRow.set("login", emailMap.get(pid));
          copyRow.set("first-name", namesMap.get(pid).getFirst());
          copyRow.set("last-name", namesMap.get(pid).getSecond());
          users.add(copyRow);
        } catch (Exception e) {
          logger.error("error in populating user details ", e);
        }
      });
      resp.add("recording-views", "row", users);
    }

  }

}
