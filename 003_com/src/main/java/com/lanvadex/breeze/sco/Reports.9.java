package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.AccountDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.TranscriptDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.FilterCookie;
import com.lanvadex.breeze.model.Field;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Reports extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(Reports.class);

		private static class ReportDashboardDiskSpaceQuota extends ActionHandler {
		public String getName() { return "report-dashboard-diskspace-quota"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportDashboardDiskspaceQuota(ctx));
		}
	}

	private static class ReportDashboardBandwidthQuota extends ActionHandler {
		public String getName() { return "report-dashboard-bandwidth-quota"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportDashboardBandwidthQuota(ctx));
		}
	}

	private static class ReportFilters extends ActionHandler {

		public String getName() { return "report-filters"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			/* This enables reports to be actually run specifying the sco id via the request string */
			try {
				// Account-wide permission lets the report run for any sco.
				ctx.checkPermissions(1 << 27, ctx.getAccount());
			}
			catch (StatusException.NoAccess.Denied na) {
				// When the account-wide check is denied, the request may still run if the caller
				// has permission on a single sco. The sco id comes from the sco-id parameter, or
				// else from the "next" string.
				Id scoId = null;
				try {
					scoId = req.getId(Sco.ID);
				} catch (StatusException.Invalid inv) {
					try {
						String reqNext = req.getString("next");
						String scoStr = null;
						/* look for sco-id in next */
						int scoIdx = reqNext.indexOf("sco-id=");
						if (scoIdx == -1) {
							/* sco-id not present, there is no valid request */
							scoId = null;
						} else {
							int ampIdx = reqNext.indexOf("&", scoIdx);
							if (ampIdx == -1) {
								/* sco id runs to the end of the string */
								scoStr = reqNext.substring(scoIdx + "sco-id=".length());
								
							} else {
								/* & represents the end of sco id */
								scoStr = reqNext.substring(scoIdx + "sco-id=".length(), ampIdx);
								
							}
							// Only the digits between "sco-id=" and the next "&" are parsed. For
							// example, a next value of "x?sco-id=123&a=b" gives "123", and
							// "x?sco-id=123" also gives "123".
							try {
								final long scoLong = Long.parseLong(scoStr);
								// This Id only supplies the database id, which is all the
								// permission check below reads.
								scoId = new Id() {
		
									@Override
									public long getDatabaseId() {
										return scoLong;
									}
		
								};
							} catch (NumberFormatException nfe) {
								/* sco id in reqNext is not in right format */
								scoId = null;
							}
						}
					} catch (StatusException.Invalid.Missing im) {
						/* next is not present */
						scoId = null;
					}
				}
				// A missing or unparsable sco id ends in the same Denied as the account check. The
				// original Denied is not rethrown, so this one replaces it.
				if (scoId == null) {
					logger.info("report-filters no-access because of no sco-id in request");
					throw new StatusException.NoAccess.Denied();
				} else {
		            ctx.checkPermissions(1 << 10, scoId);
				}
			}
			// With "no-response" the filter is still applied to the request; only the output rows
			// are left out.
			boolean addToResponse = !req.contains("no-response");
			
			/* No filter set up */
			if (ctx.getFilterFromCookie() == null) {
				if (addToResponse) {
					resp.add(getName(), Row.emptyRow());
				}
				return;
			}
			
			// A filter written earlier in this request takes precedence over the one read in from
			// the browser. That lets a set-report-filters run in the same request take effect at
			// once.
			String cookie = null;
			if (ctx.getFilterToCookie() != null) {
				cookie = ctx.getFilterToCookie();
			} else {
				cookie = ctx.getFilterFromCookie();
			}

			FilterCookie cookieReader = new FilterCookie(cookie);
			String groupIdString = cookieReader.getGroups();
			if (!groupIdString.equals("")) {

				// Groups are kept as "-12-34-". Dropping the leading dash and splitting gives
				// ["12","34"], since split discards the trailing empty piece.
				String[] groupIds = groupIdString.substring(1).split("-");
				
				Rows groupNames = PrincipalDAL.getPrincipalsForAccount(ctx, groupIds);
				// The array is sized from the rows found, so ids that match no principal simply
				// yield fewer names.
				String[] groupsArray = new String[groupNames.rowCount()];
				Iterator<Row> rowIter = groupNames.iterator();
				int i = 0;
				while(rowIter.hasNext()) {
					Row row = rowIter.next();
					groupsArray[i] = row.getString("name");
					i++;
				}
				cookieReader.setGroupNames(groupsArray);
			}
			
			if (req.contains("exclude-filter")) {
				cookieReader.setExcludeFilters(req.getString("exclude-filter"));
			}

			// The filter is added to the parent request when there is one, so the enclosing action
			// sees the filter parameters.
			if (req.getParentRequest() != null) {
				req = cookieReader.addFilterToRequest(req.getParentRequest(), ctx);
			} else {
				req = cookieReader.addFilterToRequest(req, ctx);
			}

			if (addToResponse) {
				resp.add(getName(), cookieReader.getFilterRow(ctx));
				resp.add("report-filter-group-names", "row", cookieReader.getGroupNameRows());
				resp.add("report-filter-group-ids", "row", cookieReader.getGroupIdRows());
			}			
		}
	}

	private static class SetReportFilters extends ActionHandler {
	
		public String getName() { return "set-report-filters"; }
		public int getUpdate() { return 1; }
		/**
		 * This returns 5, the length of "guest".
		 */
		public long getAccess() { return "guest".length(); }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			// A new cookie is built, and only the values kept or chosen below are copied over.
			// Anything else in the old cookie is dropped.
			FilterCookie cookieReader = new FilterCookie(ctx.getFilterFromCookie());
			FilterCookie newFilterCookie = new FilterCookie();

			// Keep the previous dates unless the request selects new ones
			if (cookieReader.getBeginDate() != -1l && !req.contains("select-begin-date")) {
				newFilterCookie.setDateBegin(cookieReader.getBeginDate());
			}
			if (cookieReader.getEndDate() != -1l && !req.contains("select-end-date")) {
				newFilterCookie.setDateEnd(cookieReader.getEndDate());
			}

			boolean directSubordinates = cookieReader.isDirectSubordinates();
			boolean allSubordinates = cookieReader.isAllSubordinates();
			String filterGroups = cookieReader.getGroups();
			// This uses the same "-12-34-" layout as report-filters. A null or empty value gives
			// no groups.
			String[] filterGroupsArray = (filterGroups == null || filterGroups.equals("")) ? new String[0] : filterGroups.substring(1).split("-");
			List<String> filterGroupsList = new ArrayList<String>();
			for (int i = 0; i < filterGroupsArray.length; i++) {
				filterGroupsList.add(filterGroupsArray[i]);
			}
			
			// Order is checked only when both dates are selected. A lone begin or end date is
			// accepted as is.
			if (req.contains("begin-date") && req.contains("select-begin-date") && 
				req.getString("select-begin-date").equals("true") && req.contains("end-date") && 
				req.contains("select-end-date") && req.getString("select-end-date").equals("true")) {
				if (req.getDate("begin-date").after(req.getDate("end-date"))) {
					throw new StatusException.Invalid.Range("end-date", 2, "begin-date", null);
				}
			}
			if (req.contains("begin-date") && req.contains("select-begin-date") && 
					req.getBoolean("select-begin-date")) {
				newFilterCookie.setDateBegin(req.getDate("begin-date").getTime());
			}
			if (req.contains("end-date") && req.contains("select-end-date") && 
					req.getBoolean("select-end-date")) {
				newFilterCookie.setDateEnd(req.getDate("end-date").getTime());
			}
			if (req.contains("direct-subordinates")) {
				directSubordinates = req.getBoolean("direct-subordinates"); 
			}
			if (req.contains("all-subordinates")) {
				allSubordinates = req.getBoolean("all-subordinates");
			}
			
			newFilterCookie.setDirectSubordinates(directSubordinates);
			newFilterCookie.setAllSubordinates(allSubordinates);
			
			boolean changeGroups = false;
			// Each request row holding "group-selected" adds its "group" to the list or removes
			// it. The checks keep the list free of duplicates.
			for (Iterator<Row> i = req.getRows().iterator(); i.hasNext(); ) {
				Row row = i.next();
				if (!row.contains("group-selected")) {
					continue;
				}
				changeGroups = true;
				
				if (!row.getBoolean("group-selected") && filterGroupsList.contains(row.getString("group"))) {
					filterGroupsList.remove(row.getString("group"));
				}
				if (row.getBoolean("group-selected") && !filterGroupsList.contains(row.getString("group"))) {
					filterGroupsList.add(row.getString("group"));
				}
			}
			// If no row touched the groups, the old string is kept exactly, null included.
			if (!changeGroups) {
				newFilterCookie.setGroups(filterGroups);
			} else {
				StringBuilder groupString = new StringBuilder();
				// This rebuilds the "-12-34-" form. An empty list gives "", which reads back as no
				// groups.
				if (filterGroupsList.size() > 0) {
					groupString.append("-");
				}
				for (Iterator<String> fIter = filterGroupsList.iterator(); fIter.hasNext(); ) {
					groupString.append(fIter.next() + "-");
				}
				newFilterCookie.setGroups(groupString.toString());
			}

			// The new filter goes to the outgoing cookie only; the incoming one is left as it was.
			ctx.setFilterToCookie(newFilterCookie.toString());
		}
	}

	private static class ScoResumeReport extends ActionHandler {

		public String getName() { return "report-sco-resume"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 4L; }
		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// The caller must be logged in, since the resume report is for that caller.
			if (!ctx.isLoggedIn()) {
				throw new StatusException.NoAccess();
			}

			try {
				Row row = ReportingDAL.getReportScoResume(ctx, req.getId(Sco.ID));

				// Only an incomplete attempt is returned. A finished attempt, or no attempt at all
				// (NoData), gives an empty response.
				if (Transcript.STATUS_INCOMPLETE.equals(row.getString(Transcript.STATUS))) {
					resp.add(getName(), row);
				}
			} catch (StatusException.NoData data) {
			}
		}
	}

	private static class ResetReportFilters extends ActionHandler {
	
		public String getName() { return "reset-report-filters"; }
		public int getUpdate() { return 1; }
		/**
		 * This returns 5, the length of "guest".
		 */
		public long getAccess() { return "guest".length(); }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// An empty string clears the outgoing filter cookie.
			ctx.setFilterToCookie("");
		}
	}

	private static class ReportBulkUsers extends ActionHandler {
		public String getName() {
			return "report-bulk-users";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			String tempColumnName = "CustomField";
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			if (req.contains("custom-fields") && req.getString("custom-fields").equals("true")) {
				Rows customFieldRows = AccountDAL.getCustomFields(ctx);
				Map<String, String> customFields = new Hashtable<String, String>();
				List<String> orderedListOfFieldIds = new ArrayList<String>();
				Iterator<Row> iter = customFieldRows.iterator();
				// At most ConfigProperty.reportMaxCustomFields fields are taken, in the order
				// AccountDAL returns them.
				for (int i = 0; iter.hasNext() && i < ConfigProperty.reportMaxCustomFields; i++) {
					Row nextField = iter.next();
					// Names that are already taken get a numeric suffix, so each custom column
					// name is unique among those checked.
					String fieldName = getCustomFieldName(nextField.getString(Field.NAME), customFields.values());
					fieldName = fieldName.replaceAll(" ", "_");
					fieldName = fieldName.replaceAll("-", "_");
					customFields.put(String.valueOf(nextField.getId(Field.ID).getDatabaseId()), fieldName);
					orderedListOfFieldIds.add(String.valueOf(nextField.getId(Field.ID).getDatabaseId()));
				}

				// If the account has no custom fields, or the cap is zero, this falls through to
				// the plain bulk-users report.
				if (customFields.size() > 0) {
					DBRows rows = (DBRows)ReportingDAL.getReportBulkUsers(ctx, req, customFields, orderedListOfFieldIds, tempColumnName);
					
					// The first five result columns are the fixed principal fields named below.
					// The custom field columns follow them.
					int numberOfBaseColumns = 5;
					String[] realColumnNames = new String[customFields.size() + numberOfBaseColumns];
					realColumnNames[0] = "principal-id";
					realColumnNames[1] = "login";
					realColumnNames[2] = "name";
					realColumnNames[3] = "email";
					realColumnNames[4] = "type";

					int counter3 = numberOfBaseColumns;
					Iterator<String> cIter = customFields.keySet().iterator();
					while (cIter.hasNext()) {
						String nextFieldId = cIter.next();
						realColumnNames[counter3] = customFields.get(nextFieldId);
						counter3++;
					}
					rows.setColumnNames(realColumnNames);
					resp.add(getName(), "row", rows);
					return;
				}
			}

			resp.add(getName(), "row", ReportingDAL.getReportBulkUsers(ctx, req));
		}
	}

	/**
	 * Returns baseName if it is free, otherwise the first free "baseName_i". For example, with
	 * Dept and Dept_1 taken, this gives Dept_2. If every suffix up to size-1 is taken, it appends
	 * the size itself.
	 */
	private static String getCustomFieldName(String baseName, Collection<String> existingNames) {
		if (!existingNames.contains(baseName)) {
			return baseName;
		}
		for (int i = 1; i < existingNames.size(); i++) {
			if (!existingNames.contains(baseName + "_" + i)) {
				return baseName + "_" + i;
			}
		}
		return baseName + "_" + existingNames.size();
	}

	private static class ReportBulkObjects extends ActionHandler {
		public String getName() {
			return "report-bulk-objects";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkObjects(ctx, req));
		}
	}

	private static class ReportBulkConsolidatedTransactions extends ActionHandler {
		public String getName() {
			return "report-bulk-consolidated-transactions";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkConsolidatedTransactions(ctx, req));
		}
	}

	private static class ReportBulkSlideViews extends ActionHandler {
		public String getName() {
			return "report-bulk-slide-views";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkSlideViews(ctx, req));
		}
	}

	private static class ReportBulkQuestions extends ActionHandler {
		public String getName() {
			return "report-bulk-questions";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 1L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1 << 10, ctx.getAccount());
			resp.add(getName(), "row", ReportingDAL.getReportBulkQuestions(ctx, req));
		}
	}

	/**
	 * Access is granted by permission on the sco. Failing that, it is granted by permission on the
	 * transcript's principal, as long as the transcript belongs to this sco. With no transcript
	 * id, a failed sco check is always denied.
	 */
	public static void checkTranscriptReportsPermission( final Context ctx, final Id scoId, final Id transcriptId ) throws Exception
	{
		try
		{
			ctx.checkPermissions( 1 << 10, scoId );
		}
		catch ( StatusException.NoAccess e )
		{
			// permission check failed, check for transcript access permissions
			if ( transcriptId == null ) {
				throw new StatusException.NoAccess.Denied();
			}
			// The fallback is reached only after a NoAccess from the sco check; other exceptions
			// pass through.
			Row transcriptInfo = ctx.fetch(new Transcript(transcriptId));
			
			// check permissions on the transcript's principal
			ctx.checkPermissions( 1 << 10, transcriptInfo.getId(Transcript.PRINCIPAL_ID));
			
			// the transcript must belong to the requested sco
			if (scoId.getDatabaseId() != transcriptInfo.getId(Transcript.SCO_ID).getDatabaseId()) {
				throw new StatusException.NoAccess.Denied();
			}
		}// if permissions on transcript succeed, then we are allowed to get it.
	}


	/* Per-server active-meeting reports. */
	private static class ReportMeetingServers extends ActionHandler {
		public String getName() { return "report-meeting-servers"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 2L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
			throws Exception
		{
			ctx.checkPermissions(1 << 30, ctx.getAccount());
	
			Rows rows = ReportingDAL.getReportMeetingServers(ctx, req);
			// Any mode other than "csv" (case ignored) returns the rows as meeting elements.
			if (req.contains("mode") && ("csv".equalsIgnoreCase(req.getString("mode")))) {
				resp.add("csv", "row", rows);
			} else {
				resp.add("active-meetings", "meeting", rows);
			}
		}
	}


	private static class CampaignLeadsCount extends ActionHandler {
		public String getName() { return "report-campaign-leads-count"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
		throws Exception {
			ctx.checkPermissions(1 << 10, req.getId(Sco.ID));

			LeadsReport leadsReport = new LeadsReport(ctx, req);
			Rows leadCampaignReport = leadsReport.GetLeadsByCampaignReport();
			resp.add("report-campaign-leads-count", leadCampaignReport);
		}
	}

	private static class QualifiedLeadsCount extends ActionHandler {
		public String getName() { return "report-qualified-leads-count"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }
		public String getModuleId() {
			return "REPORT";
		}
	
		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
		throws Exception {
			ctx.checkPermissions(1 << 10, req.getId(Sco.ID));

			LeadsReport leadsReport = new LeadsReport(ctx, req);
			Row leadsCount = leadsReport.GetLeadsCount();
			resp.add("report-qualified-leads-count", leadsCount);
		}
	}

	private static class ReportActiveParticipants extends ActionHandler {
		public String getName() { return "report-active-participants"; }
		public int getUpdate() { return 1; }
		public long getAccess() { return 1L; }

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {

			// request fails if it does not contain the specific param
			final Sco scoId = new Sco(req.getId(Sco.ID));
			ctx.checkPermissions(1 << 2, scoId);
			// Failure to count participants is only logged, so the caller gets no row rather than
			// an error. The permission check above still throws.
			try {
				final Row activeParticipantsCountRow = TranscriptDAL.getNumberOfMeetingParticipants(ctx, scoId);
				resp.add(getName(), activeParticipantsCountRow);
			} catch (Exception e) {
				logger.warn(String.format("API report-active-participants cannot compute value for SCO %d",
						scoId.getDatabaseId()), e);
			}
		}
	}

}
