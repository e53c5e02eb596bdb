package com.lanvadex.breeze.sco;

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
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.ReportExportTemplates;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.reporting.ReportExportTemplateManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Stream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

public class Reports extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(Reports.class);

	private static class MyDashboardTrainings extends ActionHandler {
		public String getName() {
			return "my-dashboard-trainings";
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
			Id user = ctx.getUser();
			List<String> excludedFolderIds = new ArrayList<>();
			List<String> includeParentFolderIds = new ArrayList<>();
			HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);
			// Database ids of the template folder shortcuts that exist for this account are passed
			// as excluded folders. Shortcut types missing from the map are skipped.
			Stream.of(Tree.TYPE_SHARED_TEMPLATES, Tree.TYPE_MY_MEETING_TEMPLATES, Tree.TYPE_MY_TRAINING_TEMPLATES)
					.filter(type -> scoShortcuts.containsKey(type)).forEach((type) -> {
						try {
							// The lambda cannot throw the checked StatusException.Invalid, so it
							// is wrapped in a RuntimeException.
							excludedFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
						} catch (StatusException.Invalid e) {
							throw new RuntimeException(e);
						}
					});
			Stream.of(Tree.TYPE_MY_COURSES).filter(type -> scoShortcuts.containsKey(type)).forEach((type) -> {
				try {
					includeParentFolderIds.add(String.valueOf(scoShortcuts.get(type).getDatabaseId()));
				} catch (StatusException.Invalid e) {
					throw new RuntimeException(e);
				}
			});

			// The report needs at least one My Courses shortcut, and the caller must either have a
			// My Meetings shortcut or be a training manager. Otherwise access is denied.
			if (!includeParentFolderIds.isEmpty()
					&& (scoShortcuts.containsKey(Tree.TYPE_MY_MEETING) || ctx.isTrainingManager())) {
				// When "show-completed" is absent, only rooms that are not completed are
				// requested. The last two arguments are always opposite values.
				boolean isShowCompleted = false;
				if (req.contains("show-completed")) {
					isShowCompleted = req.getBoolean("show-completed");
				}

				Rows rows = ReportingDAL.getMyDashboardRooms(ctx, req, user, excludedFolderIds, includeParentFolderIds,
						false, isShowCompleted, !isShowCompleted);
				Iterator<Row> it = rows.iterator();
				List myRooms = new ArrayList();

				while (it.hasNext()) {
					// Each row is copied so the meeting summary fields can be merged into it
					// without changing the row held by the iterated result set.
					Row row = Row.copyRow(it.next());
					Row r = ReportingDAL.getReportMeetingSummary(ctx, req, new Sco(row.getId(Sco.ID)));
					Row.copyRow(row, r);
					myRooms.add(row);
				}

				resp.add("my-rooms", "room", myRooms);
			} else {
				throw new StatusException.NoAccess.Denied();
			}
		}
	}

	private static class ReportMyEvents extends ActionHandler {
		public String getName() {
			return "report-my-events";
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
			Id user = ctx.getUser();
			resp.add("my-events", "event", ReportingDAL.getReportMyEvents(ctx, req, user));
		}
	}

	private static class ReportEventRegistrants extends ActionHandler {
		public String getName() {
			return "report-event-registrants";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-event-registrants", "row", ReportingDAL.getReportEventRegistrants(ctx, req, sco));
		}
	}

	private static class ReportEventRegistration extends ActionHandler {
		public String getName() {
			return "report-event-registration";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1024L, req.getId(Sco.ID));
			Reports.addEventUserReport(ctx, req.getId(Sco.ID), true, false, req, resp);
		}
	}

	private static class ReportEventAttendance extends ActionHandler {
		public String getName() {
			return "report-event-attendance";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			ctx.checkPermissions(1024L, req.getId(Sco.ID));
			Reports.addEventUserReport(ctx, req.getId(Sco.ID), false, true, req, resp);
		}
	}

	public static void addEventUserReport(Context ctx, Id sco, boolean permissionReport, boolean onlyApproved,
			ActionRequest req, ActionResponse resp) throws Exception {
		// This repeats the check done by the calling handlers, so external callers of this public
		// method are checked too.
		ctx.checkPermissions(1024L, sco);
		// The DAL call below fills this list. The list is attached to the response before that
		// call, so the filled headers appear only if resp.add keeps the list by reference.
		List<Row> cvsHeaders = new ArrayList();
		resp.add("csv-headers", "header", Rows.getRows(cvsHeaders));
		resp.add("csv", "row", ReportingDAL.addEventUserReport(ctx, req, sco, permissionReport, cvsHeaders));
	}

	private static class EventParticiapntsCompleteInformation extends ActionHandler {
		public String getName() {
			return "report-event-participants-complete-information";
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
			try {
				Id templateId;
				if (req.contains(ReportExportTemplates.TEMPLATE_ID)) {
					templateId = req.getId(ReportExportTemplates.TEMPLATE_ID);
				} else {
					// With no template id in the request, the account's default event export
					// template is used.
					ReportExportTemplates defaultTemplate = ReportExportTemplateManager.getDefaultReportTemplate(ctx,
							ctx.getAccount(), ReportExportTemplates.REPORT_TYPE_EVENT_EXPORT);
					templateId = defaultTemplate.getId(ReportExportTemplates.TEMPLATE_ID);
				}

				ctx.checkPermissions(1024L, req.getId(Sco.ID));
				EventTrackingReport userReport = new EventTrackingReport(ctx, req);
				// Only mode "csv", compared without case, gives the CSV form. Any other or missing
				// mode gives the XML form.
				if (req.contains("mode") && "csv".equalsIgnoreCase(req.getString("mode"))) {
					List<Row> completeInformationList = new ArrayList<>();
					List<Row> cvsHeaders = new ArrayList<>();
					userReport.getCSVReport(templateId, completeInformationList, cvsHeaders);
					resp.add("csv-headers", "header", Rows.getRows(cvsHeaders));
					resp.add("csv", "row", completeInformationList);
				} else {
					Element completeInformationList = new Element("user_list");
					Element pollQuestions = new Element("poll_questions");
					Element registrationQuestions = new Element("registration_questions");
					userReport.getXMLReport(completeInformationList, pollQuestions, registrationQuestions);
					// Elements are added in this order: poll questions, registration questions,
					// then the user list.
					resp.add(pollQuestions);
					resp.add(registrationQuestions);
					resp.add(completeInformationList);
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw ex;
			}
		}
	}

	private static class MarketoEventReport extends ActionHandler {
		public String getName() {
			return "marketo-event-report";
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
			// Without an event sco id the request fails as missing input before any fetch or
			// permission check.
			if (req.contains(Sco.ID)) {
				// Fetching the sco first makes an unknown id fail before the report is built.
				ctx.fetch(new Sco(req));
				ctx.checkPermissions(1024L, req.getId(Sco.ID));
				Element eventResult = new Element("result");
				EventTrackingReport eventTrackingReport = new EventTrackingReport(ctx, req);
				eventTrackingReport.getXMLReportForMarketoEvent(eventResult);
				Element eventReport = new Element("report");
				Element eventReportStatus = new Element("success");
				eventReportStatus.addContent("true");
				eventReport.addContent(eventReportStatus);
				Element eventRequest = new Element("requestId");
				// The requestId element carries the database id of the event sco.
				eventRequest.addContent(String.valueOf(req.getId(Sco.ID).getDatabaseId()));
				eventReport.addContent(eventRequest);
				eventReport.addContent(eventResult);
				resp.add(eventReport);
			} else {
				throw new StatusException.Invalid.Missing("event sco id", 4);
			}
		}
	}

	private static class ReportEventAttended extends ActionHandler {
		public String getName() {
			return "report-event-attended";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-event-attended", "row", ReportingDAL.getReportEventAttended(ctx, req, sco));
		}
	}

	private static class ReportEventRegistered extends ActionHandler {
		public String getName() {
			return "report-event-registered";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-event-registered", "row", EventDAL.getRegisterdUsers(ctx, sco.getString(Sco.ID)));
		}
	}

	private static class ReportEventInvitations extends ActionHandler {
		public String getName() {
			return "report-event-invitations";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			resp.add("report-event-invitations", "row", ReportingDAL.getReportEventInvitations(ctx, req, sco));
		}
	}

	// Resolves host, mini-host, view and denied entries of the same principal;
	// direct entries (depth 0) win over inherited ones.
	private static List<Row> removeConflictingRedundantPermissions(Rows rows, String id,
			boolean removeDeniedFromResults, boolean deniedOnly) throws Exception {
		// Keys are the principal id plus "-" plus the permission, so one principal can hold one
		// row per permission kind. Insertion order is kept, so the result follows the input order
		// apart from removals.
		LinkedHashMap<String, Row> principals = new LinkedHashMap();
		List<String> pDenied = new ArrayList();
		Iterator<Row> pItr = rows.iterator();

		while (pItr.hasNext()) {
			Row prow = pItr.next();
			String key = prow.getString(id);
			String pperm = prow.getString(AclEntry.PERMISSION);
			String depth = prow.getString("depth");
			if (pperm.equals(AclEntry.HOST) || pperm.equals(AclEntry.MINI_HOST) || pperm.equals(AclEntry.VIEW)
					|| pperm.equals(AclEntry.DENIED)) {
				// Seeing the same permission again for a principal replaces the earlier row only
				// when the new one is direct (depth "0"). An inherited duplicate is skipped and
				// the first row seen stays.
				if (principals.containsKey(key + "-" + pperm)) {
					if (!depth.equals("0")) {
						continue;
					}

					principals.remove(key + "-" + pperm);
				}

				if (pperm.equals(AclEntry.VIEW)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							principals.remove(key + "-" + AclEntry.HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.remove(key + "-" + AclEntry.DENIED);
						}

						principals.put(key + "-" + pperm, prow);
					} else if (!principals.containsKey(key + "-" + AclEntry.DENIED)
							&& !principals.containsKey(key + "-" + AclEntry.HOST)
							&& !principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
						principals.put(key + "-" + pperm, prow);
					}
				} else if (pperm.equals(AclEntry.DENIED)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							principals.remove(key + "-" + AclEntry.HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						principals.put(key + "-" + pperm, prow);
						// Deny keys are collected only when a caller asked to strip them or to
						// return only them. With both flags false, deny rows stay in the general
						// result.
						if (removeDeniedFromResults || deniedOnly) {
							pDenied.add(key + "-" + pperm);
						}
					} else {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							// A direct view row outranks an inherited deny. The deny row is
							// dropped and the principal keeps its view entry.
							if (principals.get(key + "-" + AclEntry.VIEW).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							if (principals.get(key + "-" + AclEntry.HOST).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.HOST);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							if (principals.get(key + "-" + AclEntry.MINI_HOST).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						principals.put(key + "-" + pperm, prow);
						if (removeDeniedFromResults || deniedOnly) {
							pDenied.add(key + "-" + pperm);
						}
					}
				} else if (pperm.equals(AclEntry.HOST)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.remove(key + "-" + AclEntry.DENIED);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						principals.put(key + "-" + pperm, prow);
					} else {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							if (principals.get(key + "-" + AclEntry.VIEW).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.MINI_HOST)) {
							if (principals.get(key + "-" + AclEntry.MINI_HOST).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.MINI_HOST);
						}

						if (!principals.containsKey(key + "-" + AclEntry.DENIED)) {
							// An inherited host does not replace an existing deny row of the same
							// principal, whatever that row's depth.
							principals.put(key + "-" + pperm, prow);
						}
					}
				} else if (pperm.equals(AclEntry.MINI_HOST)) {
					if (depth.equals("0")) {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							principals.remove(key + "-" + AclEntry.VIEW);
						}

						if (principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.remove(key + "-" + AclEntry.DENIED);
						}

						if (principals.containsKey(key + "-" + AclEntry.HOST)) {
							principals.remove(key + "-" + AclEntry.HOST);
						}

						principals.put(key + "-" + pperm, prow);
					} else {
						if (principals.containsKey(key + "-" + AclEntry.VIEW)) {
							if (principals.get(key + "-" + AclEntry.VIEW).getString("depth").equals("0")) {
								continue;
							}

							principals.remove(key + "-" + AclEntry.VIEW);
						}

						// An inherited mini-host yields to any existing host or deny row, so one
						// principal never ends up with both.
						if (!principals.containsKey(key + "-" + AclEntry.HOST)
								&& !principals.containsKey(key + "-" + AclEntry.DENIED)) {
							principals.put(key + "-" + pperm, prow);
						}
					}
				}
			} else {
				// Other permission kinds are not reconciled. A later row with the same key
				// overwrites the earlier one whatever its depth.
				principals.put(key + "-" + pperm, prow);
			}
		}

		// Removal runs after all rows are processed, so a deny still clears the principal's other
		// permission rows before the deny row itself is dropped.
		if (removeDeniedFromResults && !pDenied.isEmpty()) {
			Iterator<String> dItr = pDenied.iterator();

			while (dItr.hasNext()) {
				principals.remove(dItr.next());
			}
		}

		if (deniedOnly) {
			if (pDenied.isEmpty()) {
				return new ArrayList();
			} else {
				List<Row> denied = new ArrayList(pDenied.size());
				Iterator<String> dItr = pDenied.iterator();

				while (dItr.hasNext()) {
					// A recorded deny key may have been removed again by a later direct view, host
					// or mini-host row for the same principal. Such keys find no row and are
					// skipped.
					Row dRow = principals.get(dItr.next());
					if (dRow != null) {
						denied.add(dRow);
					}
				}

				return denied;
			}
		} else {
			return new ArrayList(principals.values());
		}
	}

	private static class ReportEventSummary extends ActionHandler {
		public String getName() {
			return "report-event-summary";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "REPORT";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Sco sco = new Sco(req);
			ctx.checkPermissions(1024L, sco);
			// Both flags are false, so deny rows stay in the summary next to the other resolved
			// permissions.
			resp.add("report-event-summary", "row", Reports.removeConflictingRedundantPermissions(
					ReportingDAL.getReportEventSummary(ctx, req, sco), Principal.ID, false, false));
		}
	}

}
