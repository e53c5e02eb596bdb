package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.DorrivanDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.acl.PermissionManager;
import com.lanvadex.breeze.commserver.CommServerManager;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.meeting.MeetingManager;
import com.lanvadex.breeze.meeting.MeetingShell;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.DorrivanAccount;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Session;
import com.lanvadex.breeze.model.Transcript;
import java.util.HashMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(DataManager.class);

	private static class MapInfo extends ActionHandler {
		private static void mapHTMLViewBeforeLogin(		Context ctx, Row sco, 
														ActionRequest req, 
														ActionResponse resp,
														Row meetingLaunch,
														boolean scoIsSeminar,
														boolean scoIsTraining,
														boolean scoIsMeeting,
														Id sourceScoId) throws java.lang.Exception{

			isHTMLClientEnable(ctx, sco, req, resp, meetingLaunch,
								scoIsSeminar, scoIsTraining, scoIsMeeting,sourceScoId);
		}

		private static void mapInfoMeeting(Context ctx, Row sco, Row extra, ActionRequest req, ActionResponse resp) throws java.lang.Exception {
			mapInfoMeeting(ctx, sco, extra, req, resp, null);
		}
		
 		private static void mapInfoMeeting(Context ctx, Row sco, Row extra, ActionRequest req, ActionResponse resp, String campaignId) throws java.lang.Exception {
			Id  accountId = sco.getId(Sco.ACCOUNT_ID);
			boolean allowGuests = checkGuestsAllowed(ctx, sco, resp);
			if (!allowGuests) {
				if (!ctx.isLoggedIn()) {
					throw new StatusException.NoAccess.NoLogin();
				}
				if (ctx.getUserType().equals(Principal.TYPE_GUEST)) {
					throw new StatusException.Invalid.Format("login", 0, "invalid-registered-guest", "");
				}
			}

			if (sco.getString(Sco.ICON).equals(Sco.ICON_VIRTUAL_CLASSROOM) && isClassroomLocked(ctx, sco, resp)) {
				throw new StatusException.NoAccess.ScoNotStarted();
			}

			Row gRow = ctx.fetch(new Session(ctx.getSession()));
			if (req.contains("guestname")) { // accept the lower-case parameter name too
				req.set("guestName", req.getString("guestname"));
			}
			if (gRow.isNull(Session.NAME)) {
				if (req.contains("guestName")) {
					if (req.isNull("guestName") || req.getString("guestName").trim().length() == 0)
						throw new StatusException.Invalid.Range("guestName", 0, 1, 60);
					
					String guestName = fixGuestName(req.getString("guestName"));
					Session session = new Session(ctx.getSession());
					session.set(Session.NAME, guestName);
					ctx.update(session);
				} else if (!ctx.isLoggedIn() && (!req.contains(Transcript.TICKET) || !"no-ticket".equals(req.getString(Transcript.TICKET)))) {
					throw new StatusException.NoAccess.NoLogin();
				}
			}
			boolean isProxyViewer = Principal.TYPE_PROXY_VIEWER.equals(ctx.getUserType());
			if (!FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_ARCHIVE_DISCLAIMER) && !isProxyViewer) {
				if (req.contains("disclaimer-consent")) {
					if (!req.getBoolean("disclaimer-consent")) {
						throw new StatusException.NoAccess.TermsRejected();
					}
				} else if (ctx.isLoggedIn() && PermissionManager.isExplicitlyDenied(ctx, sco.getId(Sco.ID),
						String.valueOf(ctx.getUser().getDatabaseId()), 4L)
						&& !MeetingManager.isMeetingHost(ctx, sco.getId(Sco.ID), ctx.getUser())) { // user explicitly denied
					// by ACL and not a host: no consent needed
					;
				} else { // consent is required but missing
					Log.access.log("SCO", "WA_NO_ACCESS_NO_CONSENT",
							(!ctx.isLoggedIn() && req.contains("guestName") ? "GUEST=" + req.getString("guestName").trim()
									+ "," : "") + ctx.getUserDesc(),
							null, null, null, null);
					throw new StatusException.NoAccess.NoConsent();
				}
			}

			if (FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_MEETING_PASSCODE_NOTALLOWED)) {
				String validPassCode = getDecryptedPasscodeValue(ctx, sco.getId(Sco.ID));
				if (validPassCode != null && validPassCode != "") {
					String reqPassCode = req.getStringValue("meeting-passcode");
					if (req.contains("override:meeting-passcode")) {
						reqPassCode = req.getStringValue("override:meeting-passcode");
					}
					validateEncryptedPasscode(ctx, req, String.valueOf(ctx.getSession().getDatabaseId()), validPassCode, reqPassCode);
				}
			}

			if (req.contains("preC8") && req.getBoolean("preC8")) {
				extra.set("base", "/common/meeting/shell/");
			} else {
				extra.set("base", "/common/meetingAS3/shell/");
			}

			if (req.contains(Transcript.TICKET)) {
				String ticket = req.getString(Transcript.TICKET);

				StringBuilder url = null;
				String prevTranscriptStatus = Transcript.STATUS_NOT_ATTEMPTED;
				Row updatedTr;
				if (ticket.equals("no-ticket")) {
					boolean useCurrentTranscript = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, sco.getId(Sco.ID));
					updatedTr = useCurrentTranscript ? new CurrentTranscript() : new Transcript();
					updatedTr.set(Transcript.SCO_ID, sco.getId(Sco.ID))
							.set(Transcript.SESSION_ID, ctx.getSession())
							.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED);
					ctx.update(updatedTr);
					ticket = updatedTr.getString(Transcript.TICKET);
					req.set(Transcript.TICKET, ticket);
				} else {
					Row tr = TrackingManager.getTranscriptByTicket(ctx, ticket);
					updatedTr = ticket.contains("c-") ? new CurrentTranscript(tr.getId(Transcript.ID)) : new Transcript(tr.getId(Transcript.ID));
					prevTranscriptStatus = tr.getString(Transcript.STATUS);
				}
				updatedTr.set(Transcript.ASSET_ID, RoomAssetManager.startSession(ctx, sco));
				updatedTr.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED);
				// a logged-in user linking an existing transcript: the linked transcript
				// gets the same permission, asset and status as the current one
				if (ctx.isLoggedIn() && req.contains("link-transcript-id")) {
					Row linkTr;
					boolean useCurrent = ticket.contains("c-");
					linkTr = ctx.fetch(useCurrent ? new CurrentTranscript(req.getId("link-transcript-id")) : new Transcript(req.getId("link-transcript-id")));
					try {
						if (CoreDAL.checkPermissions(ctx, null, ctx.getUser(), linkTr.getId(Transcript.SCO_ID), ticket,
								4194304L, new HashMap<>(), new HashMap<>()))
							updatedTr.set(Transcript.PERMISSION, AclEntry.HOST);
						else
							throw new StatusException.NoAccess.Denied();
					} catch (StatusException.NoAccess e) {
						try {
							if (CoreDAL.checkPermissions(ctx, null, ctx.getUser(), linkTr.getId(Transcript.SCO_ID), ticket,
									33554432L, new HashMap<>(), new HashMap<>()))
								updatedTr.set(Transcript.PERMISSION, AclEntry.MINI_HOST);
							else
								throw new StatusException.NoAccess.Denied();
						} catch (StatusException.NoAccess ignored) {
						}
					}

					Transcript newTr = new Transcript(linkTr.getId(Transcript.ID));
					try {
						if(updatedTr.contains(Transcript.PERMISSION) && !updatedTr.isNull(Transcript.PERMISSION)) {
							newTr.set(Transcript.PERMISSION, updatedTr.getId(Transcript.PERMISSION));
						}
						newTr.set(Transcript.ASSET_ID, updatedTr.getId(Transcript.ASSET_ID));
						newTr.set(Transcript.STATUS, updatedTr.getString(Transcript.STATUS));
						ctx.update(newTr);
					} catch (Exception e) {
						logger.info("Failed to update linkTranscript");
					}
				}
				ctx.update(updatedTr);
				// if prevTranscriptStatus is "I" and status is "N" then decrease Quota by 1
				if (prevTranscriptStatus.equals(Transcript.STATUS_INCOMPLETE)) {
					try {
						MeetingShell.decreaseLiveUserQuota(ctx, sco);
					} catch (Exception e) {
						logger.info("Unable to decrease quota by 1 although a meeting transcript of type 'I' was reset to 'N'");
					}
				}
				Id scoId = sco.getId(Sco.ID);
				Row asset = null;
				try {
					asset = ScoDAL.getMeetingActiveAsset(ctx, scoId);
					extra.set(Asset.ID, asset.getId(Asset.ID));
				} catch (StatusException.NoData nde) {
					String designatedFunction = Host.DESIGNATED_FUNCTION_MEETING;
					if (RoomAssetManager.isSeminarWithDedicatedServer(ctx, scoId)) {
						designatedFunction = Host.DESIGNATED_FUNCTION_WEBINAR;
					}
					Row info = CommServerManager.getCommServer(ctx, null, sco.getId(Sco.ID), designatedFunction);
					if (info == null) {
						throw new StatusException.NoAccess.NoServer(sco.getString(Sco.LANG));
					}
					throw nde;
				}

	            if (req.contains("preC8") && req.getBoolean("preC8")) {
	                url = new StringBuilder("/common/meeting/shell/shell.swf");
	            } else {
	                url = new StringBuilder("/common/meetingAS3/shell/shell.swf");
	            }

	            appendCampaignInfo(ctx, req, resp, url, sco, campaignId);
	            appendInternalTrackingInfo(ctx, req, resp, url, sco);
	            appendFcsInfo(ctx, req, resp, url, sco, extra, RoomAssetManager.getPath(sco, false), asset.getString(Sco.ACCOUNT_ID));
	            extra.set("url", url.toString());

	            mapExtAuthInfo(ctx, extra);

				try {
					ctx.checkPermissions(4194304L, sco.getId(Sco.ID));
					extra.set("permission-id", AclEntry.HOST);
				} catch (StatusException.NoAccess e) {
					// if its denied here, just attempt default as mini host
					try {
						ctx.checkPermissions(33554432L, sco.getId(Sco.ID));
						extra.set("permission-id", AclEntry.MINI_HOST);
					} catch (StatusException.NoAccess e2) {
						try {
							ctx.checkPermissions(4L, sco.getId(Sco.ID));
							// mini host and host both denied, allow view as default
							extra.set("permission-id", AclEntry.VIEW);
						} catch (StatusException.NoAccess ignored) {
						}
					}
				}
			}
        }

		private static void appendInternalTrackingInfo(Context ctx, ActionRequest req, ActionResponse resp, StringBuilder url, Row sco)
				throws StatusException.Invalid, Exception {
			if (ConfigProperty.allowInternalTracking) {
				if (url.indexOf("?") == -1) {
					url.append("?");
				} else {
					url.append("&");
				}
				Long zoneId = ctx.getZone();
				Id account = ctx.getAccount();
				Long accId = account.getDatabaseId();
				Row accountInfo = ctx.fetch(new Account(account));
				String accountStatus = accountInfo.getString(Account.STATUS);

                Long roomScoId = sco.getId(Sco.ID).getDatabaseId();
				String scoIcon = (sco.getString(Sco.ICON) != Sco.ICON_ARCHIVE) 
                                    ? (( ScoManager.isSeminar(ctx,sco.getId(Sco.ID)) ? Sco.ICON_SEMINAR : sco.getString(Sco.ICON))) 
                                    : sco.getString(Sco.ICON) ;
				String scoType = sco.getString(Sco.TYPE);
				String internalTrackingUseSsl = String.valueOf(ConfigProperty.internalTrackingUseSsl);
				String trackingServer = ConfigProperty.internalAnalyticsTrackingServer;
				String trackingServerSecure = ConfigProperty.internalAnalyticsTrackingServerSecure;
				String reportSuite = ConfigProperty.internalAnalyticsReportSuiteName;
				String visitorNamespace = ConfigProperty.internalAnalyticsReportVisitorNamespace;
				String trackingData = "" + internalTrackingUseSsl + "," + trackingServer + "," + trackingServerSecure
						+ "," + reportSuite + "," + visitorNamespace + "," + zoneId + "," + accId + "," + roomScoId
						+ "," + scoIcon + "," + scoType + "," + accountStatus;

				if (scoIcon != Sco.ICON_ARCHIVE) {
					Long trackingSessionId = ScoDAL.getMeetingActiveAsset(ctx, sco.getId(Sco.ID))
							.getId(ScoAsset.ASSET_ID).getDatabaseId();
					trackingData = trackingData + "," + trackingSessionId;
				}
				url.append("internalTracking=" + trackingData);
			}
		}
        
        private static void appendDorrivanTrackingInfo(Context ctx, ActionRequest req, ActionResponse resp, Id accountId, String eventName, String campaignId, Id scoId)
                throws Exception {
            Row dorrivanInfo;
            try {
                dorrivanInfo = DorrivanDAL.getDorrivanRecordForAcount(ctx, accountId);
            } catch (Exception ex) {
                return;
            }

            if (dorrivanInfo != null && dorrivanInfo.getBoolean(DorrivanAccount.IS_IN_USE)) {
                Row dorrivanFilteredInfo = Row.emptyRow();

                dorrivanFilteredInfo.set("trackingServer",dorrivanInfo.getString(DorrivanAccount.TRACKING_SERVER));
                dorrivanFilteredInfo.set("visitorNamespace",dorrivanInfo.getString(DorrivanAccount.VISITOR_NAMESPACE));
                if(dorrivanInfo.getLong(DorrivanAccount.ADOBE_PROVIDED) == 1L) {
                    dorrivanFilteredInfo.set("reportSuite",dorrivanInfo.getString(DorrivanAccount.ADOBE_PROVIDED_REPORT_SUITE_ID));
                } else {
                    dorrivanFilteredInfo.set("reportSuite",dorrivanInfo.getString(DorrivanAccount.CUSTOM_REPORT_SUITE_ID));
                }
                dorrivanFilteredInfo.set("eventName",eventName);

                if (campaignId != null && !campaignId.isEmpty()) {
                    dorrivanFilteredInfo.set("campaignId", campaignId);
                }

                dorrivanFilteredInfo.set("scTrackingScoNameSignature",OmnitureManager.getSCReportsTrackingSignature(ctx,scoId));

                resp.add("DorrivanInfo", dorrivanFilteredInfo);
            }
        }

        private static void appendCampaignInfo(Context ctx, ActionRequest req, ActionResponse resp, StringBuilder url, Row sco, String campaignId)
                throws java.lang.Exception {

        	boolean isMeeting = Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE)); 
        	
        	if (!isMeeting) { //Only add CQ campaign info in case of meeting
        		return;
        	}
            
            if (campaignId != null && !campaignId.isEmpty()) {
                if (url.indexOf("?") == -1) {
                    url.append("?");
                } else {
                    url.append("&");
                }

                url.append("campaignId=").append(CQManager.customUrlEncode(campaignId));
            }
        }
        
    }
}
