package com.lanvadex.breeze.sco;
import com.adobe.connect.dal.ClusterDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.meeting.MeetingShell;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import java.util.Date;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class DataManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(DataManager.class);

	/**
	 * Map Content
	 */
	private static class MapContent extends ActionHandler {

		private static boolean findTranscript(ActionRequest req, Context ctx, boolean selfReg,
				Row sco, String folder, Row mapping) throws Exception {

			String type = sco.getString(Sco.TYPE);
			Id scoId = null;

			if (logger.isDebugEnabled())
				logger.debug("findTranscript(), req=" + TextUtil.mapToString(req.getMap()));

			// Links and events normally resolve to their source sco. When the folder is "event" or
			// "custom" they keep their own ID, so the transcript is tied to the wrapper itself.
			if ((Sco.TYPE_LINK.equals(type) || Sco.TYPE_EVENT.equals(type)) &&
					!sco.isNull(Sco.SOURCE_ID) && !"event".equals(folder) && !"custom".equals(folder)) {
				scoId = sco.getId(Sco.SOURCE_ID);
			} else {
				scoId = sco.getId(Sco.ID);
			}
			Row tr;
			Boolean useCurrentTranscript = false;
			if (ScoManager.isSeminarWithCurrentTranscriptTable(ctx, scoId)) {
				useCurrentTranscript = true;
			}
			try {
				String assetType = null;
				// A meeting with no folder searches transcripts without an asset filter. Other
				// types fall back to the default asset type.
				if (folder == null || folder.length() == 0) {
					if (Sco.TYPE_MEETING.equals(type)) {
						assetType = null;
					} else {
						assetType = getDefaultAssetType();
					}
				} else {
					assetType = getAssetTypeFromFolder(folder.toString());
				}

				if (assetType != null) {
					Row asset = ScoDAL.getAsset(ctx, scoId, assetType);
					tr = ScoDAL.getTranscriptBySco(ctx, scoId, asset.getId(Asset.ID), useCurrentTranscript);
				} else {
					tr = ScoDAL.getTranscriptBySco(ctx, scoId, null, useCurrentTranscript);
				}
			} catch (StatusException.NoData e) {
				if (Sco.TYPE_MEETING.equals(type)) {
					try {
						Row asset = ScoDAL.getMeetingActiveAsset(ctx, scoId);
						tr = ScoDAL.getTranscriptBySco(ctx, scoId, asset.getId(Asset.ID), useCurrentTranscript);
					} catch (StatusException.NoData e2) {
						if (logger.isDebugEnabled())
							logger.debug("findTranscript(), not found for meeting, sco-id:" + scoId.getDatabaseId());
						return false;
					}
				} else if (Sco.TYPE_CURRICULUM.equals(type)) {
					try {
						tr = ScoDAL.getTranscriptBySco(ctx, scoId, null, useCurrentTranscript);
					} catch  (StatusException.NoData e3) {
						if (logger.isDebugEnabled())
							logger.debug("findTranscript(), not found for curriculum, sco-id:" + scoId.getDatabaseId());
						return false;
					}
				} else {
					if (logger.isDebugEnabled())
						logger.debug("findTranscript(), not found, sco-id:" + scoId.getDatabaseId());
					return false;
				}

			}

			if (logger.isDebugEnabled())
				logger.debug("findTranscript(), found, id=" + tr.getId(Transcript.ID).getDatabaseId() +
						", status=" + tr.getString(Transcript.STATUS));

			// Self-registration resets the found transcript to not-attempted, in whichever table
			// the seminar uses.
			if (selfReg) {
				ctx.update( useCurrentTranscript ?
						new CurrentTranscript(tr.getId(Transcript.ID))
							.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED)
						:
						new Transcript(tr.getId(Transcript.ID))
							.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED));
			} else if (folder.length() == 0 &&
					!Transcript.STATUS_NOT_ATTEMPTED.equals(tr.getString(Transcript.STATUS))) {
				Row sourceSco;
				if (Sco.TYPE_EVENT.equals(type)) {
					sourceSco = ctx.fetch(Sco.class, sco.getLong(Sco.SOURCE_ID));
				} else {
					sourceSco = sco;
				}
				if (Sco.ICON_ARCHIVE.equals(sourceSco.getString(Sco.ICON)) &&
						(Sco.TYPE_CONTENT.equals(sourceSco.getString(Sco.TYPE)) ||
						Sco.TYPE_LINK.equals(sourceSco.getString(Sco.TYPE))) &&
						req.contains("launcher") && req.contains("pbMode")) {
					try {
						ctx.checkPermissions(4L, scoId);
					} catch (Exception e) {
						// Without the permission, the archive launch is still allowed within 10
						// seconds of the transcript's creation, unless the transcript has no
						// principal and is not completed. Example: created at 12:00:00, so the
						// grace ends at 12:00:10 and a call at 12:00:11 returns false.
						Date nowDate = new Date();
						Date graceDate = new Date(tr.getDate(Transcript.DATE_CREATED).getTime() + 10 * 1000);
						logger.info(" now is : " + nowDate + ", grace date is " + graceDate);
						if(nowDate.after(graceDate) || ((tr.getString(Transcript.PRINCIPAL_ID)) == null && !Transcript.STATUS_COMPLETED.equals(tr.getString(Transcript.STATUS)))) {
							return false;
						}
					}
				} else if (Sco.ICON_ARCHIVE.equals(sourceSco.getString(Sco.ICON)) &&
						(Sco.TYPE_CONTENT.equals(sourceSco.getString(Sco.TYPE)) ||
						Sco.TYPE_LINK.equals(sourceSco.getString(Sco.TYPE))) &&
						req.contains("proto-redirect-ticket")) {
					try {
						ctx.checkPermissions(4L, scoId);
						tr = TrackingManager.getTranscriptByTicket(ctx, req.getString("proto-redirect-ticket"));

						Date nowDate = new Date();
						Date graceDate = new Date(tr.getDate(Transcript.DATE_CREATED).getTime() + 10 * 1000);

						// The ticket's transcript is used only if it is completed, still open and
						// no more than 10 seconds old. Any other state, or any exception here,
						// including a failed permission check, returns false.
						if(tr.getString(Transcript.STATUS).equals(Transcript.STATUS_COMPLETED) && tr.getString(Transcript.DATE_CLOSED) == null &&
								!nowDate.after(graceDate)) {
							if (logger.isDebugEnabled())
								logger.debug("findTranscript(), proto redirect found, id=" + tr.getId(Transcript.ID).getDatabaseId() +
									", status=" + tr.getString(Transcript.STATUS));
						} else {
							return false;
						}
					} catch (Exception e) {return false;}
				} else {
					Row parentSco = null;
					if (sco.contains(Sco.SOURCE_ID) && !sco.isNull(Sco.SOURCE_ID)) {
						try {
							parentSco = ctx.fetch(Sco.class, sco.getLong(Sco.SOURCE_ID));
						} catch (StatusException.NoData e) {
							parentSco = null;
						}
					}
					if (Sco.TYPE_LINK.equals(type) ||
							(parentSco != null && Sco.ICON_COURSE.equals(parentSco.getString(Sco.ICON))) ||
							Sco.TYPE_CURRICULUM.equals(type)) {
						// Only an anonymous transcript that is still incomplete is reused for
						// links, course children and curricula. Every other state returns false so
						// the caller sends the user to register.
						if (tr.getString(Transcript.PRINCIPAL_ID) == null &&
								Transcript.STATUS_INCOMPLETE.equals(tr.getString(Transcript.STATUS))) {
						} else {
							return false;	// no pre-existing record, return false to send to register
						}
					}
					else {
						return false;
					}
				}
			}
			mapping.set(Transcript.ID, tr.getId(Transcript.ID));
			mapping.set(Transcript.TICKET, tr.getString(Transcript.TICKET));
			mapping.set(Sco.ID, scoId);

			if (tr.isNull(Transcript.ASSET_ID)) { // no asset
				mapping.set("physical-path", "");
			} else {
				try {
					Row folderAsset = null;
					String icon = sco.getString(Sco.ICON);
					if (icon.equalsIgnoreCase(Sco.ICON_PDF2SWF) && req.contains("pdfhtmlclient") && req.getBoolean("pdfhtmlclient")) {
						folderAsset = ScoDAL.getAssetForPDFHtmlRequest(ctx, sco.getId(Sco.SOURCE_ID), getAssetTypeFromFolder(folder.toString()));
					}
					else if (icon.equalsIgnoreCase(Sco.ICON_PDF2SWF) && req.contains("pdfhtmlclientrecording") && req.getBoolean("pdfhtmlclientrecording")) {
						folderAsset = ScoDAL.getAssetForPDFHtmlRequestRecording(ctx, sco.getId(Sco.SOURCE_ID), getAssetTypeFromFolder(folder.toString()));
					}
					else {
						folderAsset = ScoDAL.getAsset(ctx, scoId, getAssetTypeFromFolder(folder.toString()));
					}
					mapping.set("physical-path", folderAsset.getString(Asset.PHYSICAL_PATH));
					mapping.set(Asset.ID, folderAsset.getId(Asset.ID));

					if (logger.isDebugEnabled())
						logger.debug("findTranscript(), mapping=" + TextUtil.mapToString(mapping.getResultMap()));
					return true;
				} catch (Exception e) {
					// If the folder's asset cannot be resolved, this falls back to the asset
					// recorded on the transcript. Only a missing sco-asset link makes the lookup
					// fail here.
					try {
						Row assetInfo = ScoDAL.getScoAsset(ctx, scoId, tr.getId(Transcript.ASSET_ID));
						mapping.set("physical-path", assetInfo.getString(Asset.PHYSICAL_PATH));
						mapping.set(Asset.ID, tr.getId(Transcript.ASSET_ID));
					} catch (StatusException.NoData e1) {
						return false;
					}
				}
			}

			if (logger.isDebugEnabled())
				logger.debug("findTranscript(), mapping=" + TextUtil.mapToString(mapping.getResultMap()));

			// A not-attempted transcript counts as found only for self-registration, because that
			// branch reset it on purpose. Otherwise the user has to start a fresh attempt.
			return (selfReg || !Transcript.STATUS_NOT_ATTEMPTED.equals(tr.getString(Transcript.STATUS)));
		}

		private static long updateTrainingUserQuota(Context ctx, Row sco, Row transcript) throws Exception {
			Row namedVCQuota = QuotaManager.checkAndGetNamedVCLicense(ctx, sco.getId(Sco.ID), sco.getId(Sco.ACCOUNT_ID));
			// No training license is reserved for curricula, anonymous sessions, tickets starting
			// with "*", or virtual-classroom scos. Those calls return -1. Virtual classrooms are
			// still checked against the concurrent-learner quota.
			if (
					Sco.TYPE_CURRICULUM.equals(sco.getString(Sco.TYPE))
					|| ctx.isAnonymous()
					|| transcript.getString(Transcript.TICKET).startsWith("*")
					|| (sco.getString(Sco.ICON)).equals(Sco.ICON_VIRTUAL_CLASSROOM)
			) {
				if ((sco.getString(Sco.ICON)).equals(Sco.ICON_VIRTUAL_CLASSROOM)) {
					QuotaManager.checkTrainingConcurrentLearnerQuota(ctx, namedVCQuota);
				}
				logger.info("Training license reservation skipped: session is either anonymous or sco is curriculum or content invoked is recognized to be shared course within virtual classroom.");
				return -1L;
			} else {
				return QuotaManager.reserveTrainingLicense(ctx, sco.getId(Sco.ACCOUNT_ID), transcript, namedVCQuota);
			}
		}

		private static void patchPresenterContentInTraining(Context ctx, Row sco) throws Exception {

			boolean isTraining = ScoDAL.isTraining(ctx, sco);
			if (isTraining) {
				Row tmpScoInfo = null;
				boolean isPPT = false;
				boolean processSWF = false;
				SwfFileParser.SWFFileInfo swfFileInfo = null;

				if (sco.contains(Sco.ICON)) {
					String tmpScoIcon = sco.getString(Sco.ICON);
					// A producer or hybrid icon on the sco itself already asks for SWF processing,
					// whatever the course chain resolves to.
					processSWF = tmpScoIcon.equals(Sco.ICON_PRODUCER) || tmpScoIcon.equals(Sco.ICON_PRODUCER_HYBRID) ||
							tmpScoIcon.equals(Sco.ICON_PRESENTATION_HYBRID);
				}

				tmpScoInfo = sco;
				// Follows SOURCE_ID up through course scos to reach the real content. A course
				// whose SOURCE_ID equals its own ID ends the walk, since that is where a source
				// chain stops.
				while (tmpScoInfo.contains(Sco.ICON) && tmpScoInfo.getString(Sco.ICON).equals(Sco.ICON_COURSE)
						&& !tmpScoInfo.getString(Sco.ID).equals(tmpScoInfo.getString(Sco.SOURCE_ID))) {   //for course sources id is id

					tmpScoInfo = ctx.fetch(new Sco(tmpScoInfo.getId(Sco.SOURCE_ID)));
				}

				if (tmpScoInfo.contains(Sco.ICON)) {
					isPPT = (tmpScoInfo.getString(Sco.ICON).equals(Sco.ICON_PRODUCER)
							|| tmpScoInfo.getString(Sco.ICON).equals(Sco.ICON_PRODUCER_HYBRID)
							|| tmpScoInfo.getString(Sco.ICON).equals(Sco.ICON_PRESENTATION_HYBRID));
					processSWF = processSWF || isPPT;
				}


				if (processSWF ) {
					try {
						swfFileInfo = MeetingShell.processSwfFile(ctx, tmpScoInfo);
						if (swfFileInfo != null) {
							// The content viewer is patched only for PPT-style content whose SWF
							// is AS3. SWF errors are logged and swallowed so they never block the
							// mapping.
							if (isPPT && swfFileInfo.isAs3()) {
								Map assetMap = DataManager.getScoAssets(ctx, tmpScoInfo.getId(Sco.ID));
								Row assetRow = (Row)assetMap.get(ScoAsset.TYPE_OUTPUT);
								MeetingShell.patchContentViewer(ctx, assetRow);
							}
						} else {
							logger.warn("Found null swfFileInfo for sco:" + tmpScoInfo.getId(Sco.ID));
						}
					} catch (Exception e) {
						logger.error("Content Map: Error occurred while patching components and viewer swf ");
						logger.error("", e);
					}
				}
			}
		}

	}

	/**
	 * Get Latest Asset Sco ID
	 */
	private static class GetLatestAssetSco extends ActionHandler {

		public String getName() {
			return "get-latest-asset-sco";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception { //NOPMD
			Id requestScoId = req.getId(Sco.ID);
			Id meetingScoId = req.getId("meeting-sco-id");

			Row scoInfo = ctx.fetch(new Sco(requestScoId));  // Verification of sco exists.
			Row meetingScoInfo = ctx.fetch(new Sco(meetingScoId)); // Verification of sco exists.
			Id sourceScoId = scoInfo.getId(Sco.SOURCE_ID);
			long version = scoInfo.getLong(Sco.VERSION);
			// Only an original sco, one with no source, can be asked for its latest asset copy.
			// The reported field is FOLDER_ID when no meeting ID was supplied.
			if (sourceScoId != null) {
				logger.warn("Source-Sco-Id is non-null for sco:" + requestScoId.getDatabaseId());
				String field = (meetingScoId == null) ? Sco.FOLDER_ID : Sco.SOURCE_ID;
				throw new StatusException.Invalid.NotAllowed(field, 0);
			}
			if (!meetingScoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
				logger.warn("Folder-Id not of type meeting for sco:" + requestScoId.getDatabaseId());
				throw new StatusException.Invalid.NotAllowed(Sco.TYPE, 0);
			}

			// The version from the requested sco is passed so the DAL can find a newer copy under
			// the meeting.
			Id latestScoId = ScoDAL.getLatestAssetScoId(ctx, requestScoId, meetingScoId, version);
			Row row = Row.emptyRow();
			row.set("latest-sco", latestScoId);
			resp.add("get-latest-asset-sco", row);
		}
	}

	/**
	 * Update the Asset information object
	 */

	private static class AssetUpdate extends ActionHandler {

		public String getName() {
			return "asset-update";
		}

		public int getUpdate() {
			return 0;
		}

		public long getAccess() {
			return 5L;
		}

		public String getModuleId() {
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception { //NOPMD

			// Either sco-id or type selects the sco-asset update path. Both are read, as are the
			// byte and file counts, so a request carrying only one of them depends on how getId
			// and getLong handle an absent key.
			if (req.contains(ScoAsset.SCO_ID) || req.contains(ScoAsset.TYPE)) {
				ScoDAL.updateScoAsset(ctx, req.getId(ScoAsset.SCO_ID), req.getString(ScoAsset.TYPE), req.getLong(Asset.BYTE_COUNT), req.getLong(Asset.FILE_COUNT));
			} else {
				// A request with no asset ID creates a new asset, and only a newly created asset
				// is echoed back in the response.
				boolean create = !req.contains(Asset.ID);

				if (req.contains(Asset.PHYSICAL_PATH)) {
					String assetPath = req.getString(Asset.PHYSICAL_PATH);
					// The path must pass the no-traversal file-name rule and be at most 255
					// characters. An empty value is rejected because allowNull is false.
					if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)) {
						logger.warn("asset-update called with invalid path=" + assetPath);
						throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
					}
				}

				Asset asset = new Asset(req);
				ctx.update(asset);
				if (create) {
					resp.add("asset", asset);
				}
			}

		}
	}

	private static class AssetInfo extends ActionHandler {

		public String getName() {
			return "asset-info";
		}

		public int getUpdate() {
			return 1;
		}

		public long getAccess() {
			return 4L;
		}

		public String getModuleId() {
			return "SCO";
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception { //NOPMD
			Asset asset = null;
			// A blank or whitespace asset ID is treated as absent, so the asset is then looked up
			// by sco-id and type.
			if (req.contains(Asset.ID) && req.getString(Asset.ID)!=null && req.getString(Asset.ID).trim().length()>0) {
				asset = new Asset(req);
				ctx.fetch(asset);
			}
			else {
				asset = DataManager.getAsset(ctx, req.getId(ScoAsset.SCO_ID), req.getString(ScoAsset.TYPE));
			}
			resp.add("asset", asset);
			// Asset hosts are listed only when the request asks for them, keyed by the resolved
			// asset's ID.
			if (req.contains("asset-hosts") && req.getBoolean("asset-hosts")) {
				Rows hosts = ClusterDAL.getAvailableAssetHosts(ctx, asset.getId(Asset.ID));
				resp.add("asset-hosts", "host", hosts);
			}
		}

	}
}
