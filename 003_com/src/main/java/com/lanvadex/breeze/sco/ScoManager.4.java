package com.lanvadex.breeze.sco;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.DateUtil;
import com.lanvadex.airspeed.util.Pair;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.event.MarketoEventManager;
import com.lanvadex.breeze.miniclusterwebinar.WebinarRequestHandler;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.LearningPath;
import com.lanvadex.breeze.model.NamedVCRoom;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.training.TrainingManager;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dispatches sco actions; the nested ScoUpdate handler creates a sco when the request has a
 * folder-id but no sco-id, and updates an existing sco otherwise.
 */
public class ScoManager extends ActionDispatcher {
	private static final Logger logger = LogManager.getLogger(ScoManager.class);

	/**
	 * Handles both create and update. A new sco's acl row is inserted first, and the later fetch
	 * of the sco row throws NoData, which routes execution into the creation branch.
	 */
	private static class ScoUpdate extends ActionHandler {
		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			// Event names that contain html are escaped before the Sco row is built from the
			// request, so the escaped name is the one that gets stored.
			if (req.contains(Sco.TYPE) && req.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
				if(TextUtil.stringContainHtml(req.getString(Sco.NAME))) {
					req.set(Sco.NAME, XSLTExtensions.escapeHtml(req.getString(Sco.NAME)));	
				}
			}

			/*
			 * Keep the enter-room-members-without-host acl field in sync with
			 * the enter-room-members-without-host-flag request value.
			 */
			if (req.contains("enter-room-members-without-host-flag")
					&& req.getString("enter-room-members-without-host-flag").equals("true")) {
				// Changing this acl field requires permission 8 on the target sco; a request
				// without a sco-id fails here.
				ctx.checkPermissions(8L, req.getId(Sco.ID));
				AclManager.updateAclField(ctx, req.getId(Sco.ID), FieldName.ENTER_ROOM_MEMBERS_WITHOUT_HOST, "true");
			} else if (req.contains("enter-room-members-without-host-flag")
					&& req.getString("enter-room-members-without-host-flag").equals("false")) {
				ctx.checkPermissions(8L, req.getId(Sco.ID));
				AclManager.updateAclField(ctx, req.getId(Sco.ID), FieldName.ENTER_ROOM_MEMBERS_WITHOUT_HOST, "false");
			}

			// An empty url is dropped so that it never overwrites the stored url. On create, its
			// absence lets sco.setURL() generate one.
			if (req.contains(Sco.URL) && req.getString(Sco.URL).equals(""))
				req.remove(Sco.URL);

			boolean newSco = false;
			// Built after the event-name escape but before the acl row exists, so on create the
			// sco-id is filled in separately below.
			Sco sco = new Sco(req);

			ScoManager.validateContentFileType(ctx, req);
			ScoManager.validateScoIdEventType(req, "ScoUpdate");

			// Runs before any acl row is inserted, so a blocked rename leaves nothing behind.
			blockRenamingCurrResourceFolder(ctx, sco);
			// Create path: permission 8 on the parent folder is required. Inserting the acl row
			// produces the new id, which becomes the sco-id.
			if (!req.contains(Sco.ID) && req.contains(Sco.FOLDER_ID)) {
				ctx.checkPermissions(8L, req.getId(Sco.FOLDER_ID));

				Row acl = new Acl();
				acl.set(Acl.PARENT_ID, req.getId(Sco.FOLDER_ID));
				ctx.update(acl);

				sco.set(Sco.ID, acl.getId(Acl.ID));
			}

			// Every later branch needs this acl row, so a sco-id with no acl row fails here with
			// NoData.
			Row aclSco = ctx.fetch(new Acl((Id) sco));
			boolean isFolder = false;
			boolean isContent = false;
			boolean isMeeting = false;
			boolean isLookupSchedule = true;
			boolean hasType = sco.contains(Sco.TYPE);
			if (hasType) {
				if (sco.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER))
					isFolder = true;
				if (sco.getString(Sco.TYPE).equals(Sco.TYPE_CONTENT))
					isContent = true;
				if (sco.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
					isMeeting = true;
					if (!ConfigProperty.isBAMA)
						createTemplateContentForAccount(ctx);
				}
			}
			// A request carrying set-account-id is treated as a folder, which exempts it from the
			// seminar webinar checks below.
			if (req.contains("set-account-id"))
				isFolder = true;

			Row eventContentSco = null;
			Row eventPrevContentSco = null;

			boolean isEventContentScoSeminar = false;
			boolean isEventPrevContentScoSeminar = false;
			boolean checkedSessionConflictAndLoad = false;
			/*
			 * Check and if intended/input sco is an event then verify if Seminar is part of it
			 */
			if (sco.contains(Sco.ID) && EventManager.isEvent(ctx, sco.getId(Sco.ID))) {
				try {
					// An event with no content attached yet is not an error; eventPrevContentSco
					// simply stays null.
					eventPrevContentSco = ctx.fetch(new Sco(EventManager.getEventContent(ctx, sco.getId(Sco.ID))));
				} catch (StatusException.NoData ignored) {
				}

				// A source-id in the request wins over the stored content, so a seminar that is
				// being attached is validated against its own parent.
				if (req.contains(Sco.SOURCE_ID)) {
					eventContentSco = new Sco(req.getId(Sco.SOURCE_ID));
				} else {
					eventContentSco = eventPrevContentSco;
					if (eventContentSco == null) {
						logger.info("unable to retrieve source-sco-id or the selected-content-info yet for this event");
						logger.info(
								"if a seminar is attached to this event then, its schedule or load is not validated yet for load calculations");
					}
				}

				if (eventContentSco != null) {
					aclSco = ctx.fetch(new Acl(eventContentSco.getId(Sco.ID)));
				}
			}

			Row parentSco = null;
			try {
				parentSco = ctx.fetch(new Sco(aclSco.getId(Acl.PARENT_ID)));
			} catch (StatusException.NoData ignored) {
			}

			if (parentSco != null) {
				boolean isTree = Sco.TYPE_TREE.equals(parentSco.getString(Sco.TYPE));
				Row quota = null;
				// Folders, content and items under a tree parent skip the seminar quota and
				// webinar-license checks.
				if (ScoLicenseTypeManager.isSeminar(ctx, parentSco.getId(Sco.ID)) && !isFolder && !isContent && !isTree) {
					// Checking if someone trying to create a webinar in a
					// seminar session
					quota = QuotaManager.getSeminarQuota(ctx, parentSco.getId(Sco.ID),
							AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);

					// With a named-webinar quota, a user who is not logged in, or whose webinar
					// license is not this quota or an ancestor of it, cannot create a meeting or
					// select a user webinar inside the seminar.
					if (quota.getString(AclQuota.QUOTA_ID).equals(AclQuota.TYPE_NAMED_WEBINAR)) {
						Id webinarLicense;
						try {
							webinarLicense = ScoDAL.getMyWebinarLicenseId(ctx, ctx.getUser());
						} catch (StatusException.NoAccess.NoLogin e) {
							webinarLicense = null;
						}
						if ((webinarLicense == null
								|| !ScoManager.isScoEqualOrChild(ctx, webinarLicense, quota.getId(AclQuota.ID)))
								&& (req.contains("user-webinar-selected") || isMeeting)) {
							throw new StatusException.NoAccess.Denied();
						}
					}
					/*
					 * Updating the seminar expected load acl field based on the
					 * seminar quota or the Marketo event capacity
					 */
					if (eventContentSco != null) {
						// Reached when the branch above did not fetch a seminar quota; falls back
						// to the quota of the scheduled session.
						if (quota == null) {
							quota = QuotaManager.getQuotaForScheduledSession(ctx, parentSco.getId(Sco.ID));
						}
						// Works on a stored copy of the event. Overwriting its source-id and dates
						// here only affects the load check; that copy is never saved.
						Row evtSco = ctx.fetch(sco);
						evtSco.set(Sco.SOURCE_ID, aclSco.getId(Acl.ID));
						
						Date dateBeginBasedOnTz = evtSco.getDate(Sco.DATE_BEGIN);
						Date dateEndBasedOnTz = evtSco.getDate(Sco.DATE_END);
						
						// The timezone-adjusted dates are recomputed only when both dates are sent
						// and at least one of them differs from the stored value. Otherwise the
						// stored dates are used as they are.
						if (req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END) && 
								(!req.getDate(Sco.DATE_BEGIN).equals(evtSco.getDate(Sco.DATE_BEGIN)) || 
								!req.getDate(Sco.DATE_END).equals(evtSco.getDate(Sco.DATE_END)))) {
							evtSco.set(Sco.DATE_BEGIN, req.getDate(Sco.DATE_BEGIN));
							evtSco.set(Sco.DATE_END, req.getDate(Sco.DATE_END));
							TimeZone timeZone=req.contains("time-zone-id") ? ACLDAL.getTimeZoneByTimeZoneId(ctx, req.getId("time-zone-id")) : 
								AclManager.getTimeZone(ctx, evtSco.getId(Sco.ID));
							dateBeginBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
									req.getDate(Sco.DATE_BEGIN),timeZone);
							dateEndBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
									req.getDate(Sco.DATE_END),timeZone);
						}
						
						
						long newload = 0;
						if (quota != null) {
							// Without a quota the load stays 0, and 0 is what gets written to the
							// expected-load field.
							newload = getNewSeminarLoad(ctx, quota, req, true);
						}

						boolean isMarketoAccount = AccountManager.isMarketoAccount(ctx,
								parentSco.getId(Sco.ACCOUNT_ID));
						if (!isMarketoAccount) {
							// Only the first element of the pair is used here.
							Pair<Boolean, Boolean> isLargeSeminarPair = isLargeSeminar(ctx, parentSco.getId(Sco.ID));
							if (quota != null && isLargeSeminarPair.getFirst()
									&& ConfigProperty.licenseQuotaBasedSessionType) {
								long now = System.currentTimeMillis();
								String quotaThreshold = Integer.toString(ConfigProperty.quotaValueSemLicenseViolationThreshold);
								String scheduleBuffer = Integer.toString(ConfigProperty.largeSeminarScheduleBuffer);
								
								// Large seminars must start at least largeSeminarScheduleBuffer
								// minutes from now. For example, a buffer of 60 means a start 30
								// minutes away is rejected.
								if (evtSco.getDate(Sco.DATE_BEGIN).getTime() < now
										+ ConfigProperty.largeSeminarScheduleBuffer * 60 * 1000) {
									throw new StatusException.Invalid.LargrSessionScheduleError(
											Sco.DATE_BEGIN, 0, quotaThreshold, scheduleBuffer);
								}
							}

							checkSessionConflictAndLoad(ctx, evtSco, newload, dateBeginBasedOnTz, dateEndBasedOnTz);
							checkedSessionConflictAndLoad = true;
						} else {
							// For Marketo accounts the event capacity replaces the quota load, but
							// only when it is positive; 0 or a negative value keeps the quota
							// load.
							long marketoEventCapacity = req.contains("capacity") ? req.getLong("capacity")
									: MarketoEventManager.getEventCapacity(ctx, evtSco.getId(Sco.ID));
							newload = marketoEventCapacity > 0 ? marketoEventCapacity : newload;
						}

						// The expected load is written before ctx.checkPermissions(8L, sco) below
						// runs.
						AclField af = new AclField();
						af.set(AclField.ID, sco.getId(Sco.ID));
						af.set(AclField.FIELD_ID, FieldName.AF_SEMINAR_EXPECTED_LOAD);
						af.set(AclField.VALUE, newload);
						ctx.update(af);
					}
				}
			}

			// Only new scos get the session language by default; updates keep their stored
			// language.
			if (!sco.contains(Sco.LANG) && !req.contains(Sco.ID)) {
				sco.set(Sco.LANG, ctx.getLanguage());
			}
			ctx.checkPermissions(8L, sco);

			String type = null;
			String icon = null;
			Row scoInfo = null;
			Id accountId = null;

			try {
				// NoData from this fetch means the sco row does not exist yet, and the catch below
				// creates it.
				scoInfo = ctx.fetch(sco);
				type = scoInfo.getString(Sco.TYPE);
				icon = scoInfo.getString(Sco.ICON);
				accountId = scoInfo.getId(Sco.ACCOUNT_ID);

				if (sco.contains(Sco.NAME)) {
					if(type.equals(Sco.TYPE_EVENT)) {
						if(TextUtil.stringContainHtml(sco.getString(Sco.NAME))) {
							sco.set(Sco.NAME, XSLTExtensions.escapeHtml(sco.getString(Sco.NAME).trim()));
						} else {
							sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());
						}
					} else {
						sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());	
					}
				}
				// The type of an existing sco cannot change. A request type that differs from the
				// stored one is rejected.
				if (req.contains(Sco.TYPE) && !req.getString(Sco.TYPE).equals(type))
					throw new StatusException.Invalid.Format(Sco.TYPE, 0);

				if (ScoLicenseTypeManager.isVirtualClassroom(scoInfo, Sco.TYPE_MEETING)) {
					Map<String, String[]> map = new HashMap<String, String[]>();
					map.put("sco-id", new String[] { scoInfo.getString(Sco.ID) });
					ActionRequest aReq = new ActionRequest(map, ctx);
					ctx.dispatch("virtual-classroom-permissions-check", aReq, resp);
				}

				if (sco.contains(Sco.SOURCE_ID)) {
					Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
					// Course content is skipped here because it is handled by the course block
					// further down.
					if (Sco.TYPE_CONTENT.equals(type) && !Sco.ICON_COURSE.equals(icon)) {
						updateAssets(ctx, new Sco(ctx, sourceSco), sco);
						AclManager.copyAclFields(ctx, sco.getId(Sco.SOURCE_ID), sco.getId(Sco.ID));
					}
					if (scoInfo.getString(Sco.LANG) == null && !req.contains(Sco.LANG))
						sco.set(Sco.LANG, sourceSco.getString(Sco.LANG));
				}
				if (type.equals(Sco.TYPE_EVENT)) {
					if (req.contains(Preferences.TIME_ZONE_ID)
							&& req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END)) {
						// Event dates are converted while the context is set to GMT, then the
						// original timezone is restored. If the update throws, the timezone is not
						// restored.
						TimeZone originalTz = ctx.getTimezone();
						ctx.setTimezone(TimeZone.getTimeZone("GMT"));
						TimeZone timeZone=ACLDAL.getTimeZoneByTimeZoneId(ctx, req.getId(Preferences.TIME_ZONE_ID));
						
						Date dateBeginBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
								req.getDate(Sco.DATE_BEGIN),timeZone);
						Date dateEndBasedOnTz = DateUtil.getDateCalculatedByAccountTimeZone(ctx,
								req.getDate(Sco.DATE_END),timeZone);

						sco.set(Sco.DATE_BEGIN, dateBeginBasedOnTz);
						sco.set(Sco.DATE_END, dateEndBasedOnTz);
						ctx.update(sco);
						ctx.setTimezone(originalTz);
					} else {
						ctx.update(sco);
					}
				} else if (req.contains(Preferences.TIME_ZONE_ID)) {
					TimeZone originalTz = ctx.getTimezone();
					// Dates are interpreted in the sco's own timezone for the update, then the
					// context's timezone is put back.
					ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));
					ctx.update(sco);
					ctx.setTimezone(originalTz);
				} else {
					ctx.update(sco);
				}
			}

			catch (StatusException.NoData e) {

				// Creation branch: the folder, account and version 0 are taken from the parent of
				// the acl row inserted above.
				newSco = true;
				Row acl = ctx.fetch(new Acl((Id) sco));
				Row parent = ctx.fetch(new Sco(acl.getId(Acl.PARENT_ID)));

				sco.set(Sco.FOLDER_ID, parent.getId(Sco.ID));
				sco.set(Sco.ACCOUNT_ID, parent.getId(Sco.ACCOUNT_ID));
				sco.set(Sco.VERSION, 0L);
				accountId = parent.getId(Sco.ACCOUNT_ID);

				// A type defaults to content, and a missing name defaults to empty for every type
				// except link.
				if (!sco.contains(Sco.TYPE))
					sco.set(Sco.TYPE, Sco.TYPE_CONTENT);
				type = sco.getString(Sco.TYPE);
				if (sco.contains(Sco.NAME))
					sco.set(Sco.NAME, sco.getString(Sco.NAME).trim());
				else if (!Sco.TYPE_LINK.equals(type))
					sco.set(Sco.NAME, "");

				if (sco.contains(Sco.SOURCE_ID) && req.contains("copy-source-metadata")
						&& req.getBoolean("copy-source-metadata")) {
					Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));

					try {
						// A link to an archive is resolved to its source, so the copy is made from
						// the archive itself. Any failure here is ignored and the link is copied
						// as is.
						if (Sco.TYPE_LINK.equals(sourceSco.getString(Sco.TYPE))
								&& Sco.ICON_ARCHIVE.equals(sourceSco.getString(Sco.ICON))) {

							Row sourceArchiveSco = ctx.fetch(new Sco(sourceSco.getId(Sco.SOURCE_ID)));
							sourceSco = sourceArchiveSco;
						}
					} catch (Exception ignore) {
					}

					if (req.contains(Sco.DISPLAY_SEQ))
						sourceSco.set(Sco.DISPLAY_SEQ, req.getLong(Sco.DISPLAY_SEQ));

					boolean incrementName = (req.contains("increment-name") && req.getBoolean("increment-name"));

					// copyOrLink replaces sco entirely. The preference and language steps in the
					// else branch do not run for copies.
					sco = copyOrLink(ctx, new Sco(ctx, sourceSco), new Acl(acl), Sco.TYPE_CONTENT.equals(type), false,
							(!req.contains(Sco.ICON) ? null : req.getString(Sco.ICON)), incrementName);

				} else {
					if (!sco.contains(Sco.ICON))
						sco.set(Sco.ICON, sco.getString(Sco.TYPE));
					if (ScoLicenseTypeManager.isVirtualClassroom(sco, Sco.TYPE_MEETING)) {
						Map<String, String[]> map = new HashMap<String, String[]>();
						map.put("sco-id", new String[] { sco.getString(Sco.ID) });
						ActionRequest aReq = new ActionRequest(map, ctx);
						ctx.dispatch("virtual-classroom-permissions-check", aReq, resp);

						Id myOwnerId = ScoDAL.getMyScoOwnerPrincipalId(ctx, sco.getId(Sco.FOLDER_ID),
								sco.getId(Sco.ACCOUNT_ID));
						// A named virtual-classroom manager with no owned room gets this new room
						// assigned under the account's named VC license.
						if (ctx.isNamedVirtualManager() && myOwnerId == null) {
							Row licenseSco = ScoDAL.getNamedVCLicenseSco(ctx, sco.getId(Sco.ACCOUNT_ID));
							NamedVCRoom room = new NamedVCRoom();
							room.set(NamedVCRoom.ID, acl.getId(Acl.ID));
							room.set(NamedVCRoom.PRINCIPAL_ID, ctx.getUser());
							room.set(NamedVCRoom.LICENSE_ID, licenseSco.getId(Sco.ID));
							ctx.update(room);
						}
					}

					if (sco.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER)) {
						try {
							// A folder that is a curriculum cannot be placed directly inside
							// another folder. NoData, meaning it is not a curriculum or the parent
							// was not found, is ignored.
							TrainingManager.fetchCurriculumBySco(ctx, sco);
							Row parentScoInfo = ctx.fetch(new Sco(sco.getId(Sco.FOLDER_ID)));
							if (parentScoInfo.getString(Sco.TYPE).equals(Sco.TYPE_FOLDER))
								throw new StatusException.Invalid.IllegalParent(LearningPath.CURRICULUM_ID, 4);
						} catch (StatusException.NoData e1) {

						}
					}

					if (req.contains(Sco.URL) && req.getString(Sco.URL).length() > 0)
						req.set(Sco.URL, Sco.validateUrlFragment(req.getString(Sco.URL)));
					else
						sco.setURL();

					// New scos inherit the preferences of the logged-in user, or of the parent's
					// account when nobody is logged in. A request time-zone-id overrides the
					// inherited one.
					Row accountPreferences = ctx
							.fetch(new Preferences(ctx.isLoggedIn() ? ctx.getUser() : parent.getId(Sco.ACCOUNT_ID)));
					Preferences scoPreferences = new Preferences(accountPreferences);
					scoPreferences.set(Preferences.ID, sco.getId(Sco.ID));
					if (req.contains(Preferences.TIME_ZONE_ID)) {
						scoPreferences.set(Preferences.TIME_ZONE_ID, req.getId(Preferences.TIME_ZONE_ID));
					}
					ctx.update(scoPreferences);

					TimeZone originalTz = ctx.getTimezone();
					// The sco is saved in its own new timezone so that its dates are stored
					// relative to it.
					ctx.setTimezone(AclManager.getTimeZone(ctx, sco.getId(Sco.ID)));

					if (!req.contains(Sco.LANG))
						sco.set(Sco.LANG, scoPreferences.getString(Preferences.LANG));
					ctx.update(sco);
					ctx.setTimezone(originalTz);

					icon = sco.getString(Sco.ICON);
				}
			}
			
			if (EventManager.isEvent(ctx, sco.getId(Sco.ID))) {
				// Seminar events are capped at maxEventWithSeminarDuration milliseconds. Dates
				// that do not parse in the yyyy-MM-dd'T'HH:mm format are not checked.
				if ((req.contains("event-type") && "seminar".equalsIgnoreCase(req.getString("event-type")))
						|| parentSco != null && ScoLicenseTypeManager.isSeminar(ctx, parentSco.getId(Sco.ID))) {
					try {
						if (req.contains(Sco.DATE_BEGIN) && req.contains(Sco.DATE_END)) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
							Date ds = sdf.parse(req.getString(Sco.DATE_BEGIN));
							Date de = sdf.parse(req.getString(Sco.DATE_END));

							if (de.getTime() - ds.getTime() > ConfigProperty.maxEventWithSeminarDuration) {
								throw new StatusException.Invalid.Range(Sco.DATE_BEGIN, 2, Sco.DATE_END, null);
							}
						}
					} catch (ParseException ignore) {
					}
				}

			}

			Row courseSourceSco = null;

			boolean isCourse = Sco.TYPE_CONTENT.equals(type) && Sco.ICON_COURSE.equals(icon);
			boolean isCourseLink = Sco.TYPE_LINK.equals(type) && Sco.ICON_COURSE.equals(icon);
			String scoTag = "";
			if (icon != null && sco.contains(Sco.SOURCE_ID) && (isCourse || isCourseLink)) {
				try {
					scoTag = ctx.fetch(new AclField(sco.getId(Sco.ID), FieldName.AF_SCO_TAG)).getString(AclField.VALUE);
				} catch (Exception ignore) {
				}
				courseSourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));

				// Follows a chain of links to the first item that is not a link. This loops
				// forever if the links form a cycle.
				while (Sco.TYPE_LINK.equals(courseSourceSco.getString(Sco.TYPE))) {
					courseSourceSco = ctx.fetch(new Sco(courseSourceSco.getId(Sco.SOURCE_ID)));
				}

				updateAssets(ctx, new Sco(ctx, courseSourceSco), sco);
				AclManager.copyAclFields(ctx, courseSourceSco.getId(Sco.ID), sco.getId(Sco.ID));
			}

			if (sco.contains(Sco.SOURCE_ID)) {
				Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
				String sourceScoType = sourceSco.getString(Sco.TYPE);
				String sourceScoIcon = sourceSco.getString(Sco.ICON);

				// A content item must come from content, unless it is a course whose resolved
				// source is content. A meeting must come from a meeting. A link to a link is
				// rejected, but only after the acl fields have already been copied.
				if (Sco.TYPE_CONTENT.equals(type) && !Sco.TYPE_CONTENT.equals(sourceScoType)
						&& !((isCourse || isCourseLink) && courseSourceSco != null
								&& Sco.TYPE_CONTENT.equals(courseSourceSco.getString(Sco.TYPE)))) {
					throw new StatusException.Invalid.Format(Sco.TYPE, 7);
				}

				if (Sco.TYPE_MEETING.equals(type) && !Sco.TYPE_MEETING.equals(sourceScoType)) {
					throw new StatusException.Invalid.Format(Sco.TYPE, 7);
				}

				/*
				 * Skip copying the source's acl fields when both the item and
				 * its source are virtual classrooms, so attributes set from the
				 * ui are kept.
				 */

				if (!(ScoLicenseTypeManager.isVirtualClassroom(scoInfo == null ? sco : scoInfo, Sco.TYPE_MEETING)
						&& ScoLicenseTypeManager.isVirtualClassroom(sourceSco, null))) {
					AclManager.copyAclFields(ctx, sco.getId(Sco.SOURCE_ID), sco.getId(Sco.ID));
				}

				if (Sco.TYPE_LINK.equals(type) && Sco.TYPE_LINK.equals(sourceScoType)) {
					throw new StatusException.Invalid.Format(Sco.TYPE, 7);
				}
			}

			if (req.contains("update-links") && req.getBoolean("update-links")) {
				updateLinks(ctx, sco);
			}

			// The flag is stored even when it is false; only a true value triggers updateLinks
			// above.
			if (req.contains("update-links")) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_UPDATE_LINKED_ITEM);
				aclField.set(AclField.VALUE, req.getBoolean("update-links"));
				ctx.update(aclField);
			}

			if (req.contains("transcription-enabled")) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_IS_TRANSCRIPTION_ENABLED);
				aclField.set(AclField.VALUE, req.getBoolean("transcription-enabled"));
				ctx.update(aclField);
			}

			if (ScoLicenseTypeManager.isVirtualClassroom((scoInfo != null ? scoInfo : sco), null) && req.contains("suspend-room")) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_SUSPEND_ROOM);
				aclField.set(AclField.VALUE, req.getBoolean("suspend-room"));
				ctx.update(aclField);
			}

			// The tag read earlier is written back, because the copies of the source's acl fields
			// above would otherwise overwrite it.
			if ((isCourse || isCourseLink) && (scoTag != null && !scoTag.isEmpty())) {
				AclField aclField = new AclField(sco.getId(Sco.ID), FieldName.AF_SCO_TAG);
				aclField.set(AclField.VALUE, scoTag);
				ctx.update(aclField);
			}

			if (newSco) {
				Row newScoInfo = ctx.fetch(sco);
				Sco s = new Sco(ctx, newScoInfo);
				// Reads from the row once so that it is populated before being added to the
				// response.
				s.contains(""); // populate row
				resp.add("sco", s);
			}

			if (Sco.TYPE_CURRICULUM.equals(type) && req.contains("curriculum-id")) {
				ctx.dispatch("resource-folder-update", req, resp);
			}

			/*
			 * If date-begin or source-id is updated for an event, reschedule
			 * its activation so the scheduled job uses the new activation date.
			 */

			if (Sco.TYPE_EVENT.equals(type)) {
				Row evtSco = ctx.fetch(sco);
				// Activation is rescheduled only when the event has both a start date and a source
				// after this update, and at least one of them was part of this request.
				if ((sco.contains(Sco.DATE_BEGIN) && evtSco.getString(Sco.SOURCE_ID) != null)
						|| (sco.contains(Sco.SOURCE_ID)&& evtSco.getString(Sco.DATE_BEGIN) != null)) {
					EventManager.scheduleActivateEventInAdvanceAction(ctx, evtSco);
				}

				if (ConfigProperty.enableVeryLargeSeminarResourceReservation) {
					boolean isMarketoAccount = AccountManager.isMarketoAccount(ctx,
							evtSco.getId(Sco.ACCOUNT_ID));
					long eventCapacity = 0;
					if (isMarketoAccount) {
						eventCapacity = req.contains("capacity") ? req.getLong("capacity")
								: MarketoEventManager.getEventCapacity(ctx, evtSco.getId(Sco.ID));
					} else if (!evtSco.isNull(Sco.SOURCE_ID)) {
						try {
							AclField expectedLoad = new AclField(sco.getId(Sco.ID),
									FieldName.AF_SEMINAR_EXPECTED_LOAD);
							eventCapacity = ctx.fetch(expectedLoad).getLong(AclField.VALUE);
						} catch (Exception e) {
							logger.error("error in getting seminar expected load",e);
						}
					}
					// At or above veryLargeSeminarQuota the mini-cluster reservation is created or
					// updated. Below it, any existing reservation (capacity above -1) is deleted.
					if (eventCapacity >= ConfigProperty.veryLargeSeminarQuota) {
						WebinarRequestHandler.registerOrUpdate(ctx, evtSco, eventCapacity);
					} else {
						if(WebinarRequestHandler.getReservedMiniClusterCapacity(ctx,
								evtSco.getId(Sco.ID)) > -1) {
							WebinarRequestHandler.deleteWebinar(evtSco.getLong(Sco.ACCOUNT_ID),
									evtSco.getLong(Sco.ID),ConfigProperty.builderZone);
						}
					}
				}
			}
		}
	}

}
