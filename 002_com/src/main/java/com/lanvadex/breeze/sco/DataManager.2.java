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
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(DataManager.class);    
    /**
     * Matches an optional "/_a" with optional digits, then "/t" followed by six non-space
     * characters, a dot, six more, and a slash. For example "/_a12/tabcdef.ghijkl/" matches.
     */
    private static final Pattern trackingUrlPattern = Pattern.compile("(/_a\\d*)?(/t\\S{6}\\.\\S{6}/)");
    private static class MapContent extends ActionHandler {        
        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            String host = req.getString("host");
            String path = req.getString("path");
            Row mapping = Row.emptyRow();
            resp.add("mapping", mapping);
            StringBuilder basePath = new StringBuilder();
            StringBuilder folder = new StringBuilder();
            boolean scoReview = false;
            Row sco = null;
            try {
                sco = getScoByUrl(ctx, host, path, basePath, folder);
            }
            catch (StatusException.NoData e) {
                // A SCO that cannot be found may still map to custom content. In that case the
                // mapping is complete and the method returns.
                if (customScoFallback(path, mapping)) {
                    return;
                }
                throw e;
            }

            boolean skipUpdateTrainingUserQuota = false;
            // An explicit folder in the URL means no training license is reserved.
            if (folder.length() > 0){
                skipUpdateTrainingUserQuota = true;
            }

            String icon = sco.getString(Sco.ICON);

            if (icon == Sco.TYPE_EVENT && ConfigProperty.cqPublishServerURL != null) {
                String eventPage = getCQEventPages(folder.toString());
                if (eventPage != null) {
                    String redirectUrl = CQManager.getCQRedirectUrl(CQManager.getEventCQPublishUrl(ctx, sco.getId(Sco.ID)), sco, eventPage, req.getMap(), ctx);
                    throw new StatusException.CQRedirect(redirectUrl);
                }
            }

            boolean isMp4 = (icon.equalsIgnoreCase(Sco.ICON_MP4)) || icon.equalsIgnoreCase(Sco.ICON_MP4_ARCHIVE);
            boolean isMp4BasedSco = false;

            if ((icon.equalsIgnoreCase(Sco.ICON_COURSE) || icon.equalsIgnoreCase(Sco.ICON_EVENT)) && !sco.isNull(Sco.SOURCE_ID)){
                Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
                String sourceIcon = sourceSco.getString(Sco.ICON);
                isMp4BasedSco = (sourceIcon.equalsIgnoreCase(Sco.ICON_MP4)) || sourceIcon.equalsIgnoreCase(Sco.ICON_MP4_ARCHIVE);
            }
            // Mobile clients get a direct redirect to the MP4 output file rather than the player.
            // A path that already holds ".mp4" is left alone so an already-mapped file request is
            // not redirected again.
            if ((isMp4 || isMp4BasedSco) && ctx.isMobileRequest() && !path.contains(".mp4")) {
                Matcher trackingUrlMatcher = trackingUrlPattern.matcher(path);
                // lookingAt() anchors at the start of the path, so a tracking segment counts only
                // as the leading part of the path. Anonymous access passes if the room is public,
                // the user is logged in, or such a prefix is present. Otherwise the permission
                // check decides, and any failure there becomes a login prompt.
                if (!ACLDAL.isRoomPublic(ctx, sco.getId(Sco.ID)) && !ctx.isLoggedIn() && !trackingUrlMatcher.lookingAt()) {
                    try {
                        ctx.checkPermissions(4L, sco.getId(Sco.ID));
                    } catch(Exception e) {
                        throw new StatusException.NoAccess.NoLogin();
                    }
                }

                Id scoId = null;
                if ((Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) || Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) && !sco.isNull(Sco.SOURCE_ID)) {
                    scoId = sco.getId(Sco.SOURCE_ID);
                } else {
                    scoId = sco.getId(Sco.ID);
                }
                basePath.append("output/");
                Map<String, Row> assetEntries = ScoDAL.getAssetEntries(ctx, scoId, ScoAsset.TYPE_OUTPUT);
                // Assumes the output asset has a "video/mp4" entry. If it has none, row is null
                // and the next line throws.
                Row row = assetEntries.get("video/mp4");
                // The stored filename is URL-encoded before the session cookie is appended. This
                // keeps reserved characters in the name from breaking the query string.
                String fileName = URLEncoder.encode(row.getString("filename"), "UTF-8");
                fileName = fileName + "?session=" + ctx.getCookie();
                basePath.append(fileName);

                mapping.set("redirect", "true");
            }            
            if(req.contains("pbMode")) { 
                String mode = req.getString("pbMode");
                
                // An empty pbMode is accepted. Any other value must be one of the five listed
                // modes, case-insensitive, or the request is rejected.
                if (
                    (mode.isEmpty() == false) && // contain
                    (!(mode.equalsIgnoreCase("edit") || // not valid
                    mode.equalsIgnoreCase("offline") ||
                    mode.equalsIgnoreCase("original") ||
                    mode.equalsIgnoreCase("normal") ||
                    mode.equalsIgnoreCase("zappa"))))  {
                    logger.error("MapContent Invalid pbMode: " + mode);
                    throw new StatusException.Invalid.IllegalValue("pbMode", 0);
                }
                Id folderId = sco.getId(Sco.FOLDER_ID);
                Row folderSco = ctx.fetch(new Sco(folderId));
                boolean is_mtg_ctx = Sco.ICON_MEETING.equals(folderSco.getString(Sco.ICON));

                if ("edit".equalsIgnoreCase(mode) || 
                    "original".equalsIgnoreCase(mode) || 
                    "offline".equalsIgnoreCase(mode))
                {
                    // Edit, original and offline modes need separate input and output assets. When
                    // their physical paths are equal, or either lookup fails, the result is
                    // NoData.
                    try {                    
                        Id scoId = null;
                        if (Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) && !sco.isNull(Sco.SOURCE_ID)) {
                            scoId = sco.getId(Sco.SOURCE_ID);
                        } else {
                            scoId = sco.getId(Sco.ID);
                        }
                        Asset asset_output = getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
                        Asset asset_input = getAsset(ctx, scoId, ScoAsset.TYPE_INPUT);
                        if (asset_input.getString(Asset.PHYSICAL_PATH).equals(asset_output.getString(Asset.PHYSICAL_PATH))) {
                            throw new StatusException.NoData();
                        }
                    }
                    catch(Exception e) {
                        throw new StatusException.NoData();
                    }
                }
                // Meeting content uses a single permission for all three special modes. Elsewhere,
                // offline falls back to a second permission when the first one is refused.
                if (is_mtg_ctx && ("edit".equalsIgnoreCase(mode) || "original".equalsIgnoreCase(mode) || "offline".equalsIgnoreCase(mode))) {
                    ctx.checkPermissions(4194304L, sco.getId(Sco.ID));
                }
                else if (!is_mtg_ctx) {
                    if ("edit".equalsIgnoreCase(mode) || "original".equalsIgnoreCase(mode)) {
                        ctx.checkPermissions(64L, sco.getId(Sco.ID));
                    } 
                    else if ("offline".equalsIgnoreCase(mode)) {
                        try {                      
                            ctx.checkPermissions(64L, sco.getId(Sco.ID));
                        }
                        catch(Exception ee) {
                            ctx.checkPermissions(8L, sco.getId(Sco.ID));
                        }
                    }
                }
            }
            boolean isTraining = ScoDAL.isTraining(ctx, sco);
            // check modify permissions
            try {
                // A missing modify permission is only recorded in the mapping; it does not stop
                // the request.
                ctx.checkPermissions(8L, sco.getId(Sco.ID));
                mapping.set("modify", true);
            }
            catch (StatusException.NoAccess e) {
                mapping.set("modify", false);
            }
            boolean legacySelfReg = req.contains("self-reg") && req.getBoolean("self-reg");
            // If a transcript already exists for this request, the method only checks permissions,
            // fills in the base URL and license, and returns early. It creates and updates no
            // transcript in that case.
            boolean gotTranscript = findTranscript(req, ctx, legacySelfReg, sco, folder.toString(), mapping);
            if (gotTranscript) {
                checkPermissions(ctx, req, sco, sco.getString(Sco.TYPE), sco.getString(Sco.ICON), folder);
                if (folder.length() == 0) {
                    basePath.append(getDefaultFolder());
                }
                mapping.set("base-url", basePath.toString());

                Row transcript = new Transcript(ctx.fetch(new Transcript(mapping.getId("transcript-id"))));

                if (isTraining && !skipUpdateTrainingUserQuota){
                    logger.info("We will try to reserve a training license for this request. isTraining: " + isTraining + "; skip: " + skipUpdateTrainingUserQuota);
                    long licenseId = updateTrainingUserQuota(ctx, sco, transcript);

                    if (licenseId != -1){
                        mapping.set("reserved-license-id", licenseId);
                    }
                } else {
                    logger.info("We will not try to reserve a training license for this request. isTraining: " + isTraining + "; skip: " + skipUpdateTrainingUserQuota);
                }

                return; // we are done
            }
            // a failed SCO check puts the transcript into review mode
            try {
                checkSco(ctx, req, sco, isTraining, folder.toString());
            }
            catch (StatusException.NoAccess.NoRetry e) {                
                if(Sco.TYPE_CONTENT.equals(sco.getString(Sco.TYPE)) && Sco.ICON_COURSE.equals(sco.getString(Sco.ICON))) {
                    try {
                        Row sourceSco = null;
                        sourceSco =  ctx.fetch(new Sco().set(Sco.ID, sco.getId(Sco.SOURCE_ID)));
                        if (req.contains("pbMode") && req.getString("pbMode").equals("normal")
                                && (null!=sourceSco) && Sco.ICON_ARCHIVE.equals(sourceSco.getString(Sco.ICON))) {
                                    if(!ScoDAL.hasReviewTranscript(ctx, sco.getId(Sco.ID)))
                                        scoReview = false;
                                    else
                                        scoReview = true;
                        }
                        else {
                            scoReview = true;
                        }
                    }
                    catch (Throwable tt) {
                        scoReview = true;
                    }
                }
                else {
                    scoReview = true;
                }
            }
            // When the normal permission check fails, access falls back to view permission on the
            // original meeting behind the folder. With no such meeting, the first failure is
            // rethrown.
            try {
                checkPermissions(ctx, req, sco, sco.getString(Sco.TYPE), sco.getString(Sco.ICON), folder);
            }
            catch(Exception e) {
                // Non- course meetings can be opened from a link
                Id meetingId = ScoDAL.getOriginalMeeting(ctx, sco.getId(Sco.FOLDER_ID));
                if (meetingId == null) {
                    throw e;
                }
                ctx.checkPermissions(4L, meetingId);
            }
            folder.toString();
            Id scoId = sco.getId(Sco.ID);
            mapping.set("sco-id", scoId);

            Row scoInfo = ctx.fetch(new Sco(scoId));
            ctx.setLang(scoInfo.getString("lang"));

            Sco scoLink = null;

            boolean isArchiveLink = (Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) && Sco.ICON_ARCHIVE.equals(sco.getString(Sco.ICON)));
            boolean isCourseLink = (Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) && Sco.ICON_COURSE.equals(sco.getString(Sco.ICON)));
            boolean isOtherLinkOrEvent = ((Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) || Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) && folder.length() == 0);
            // Links, and events reached with no explicit folder, are resolved to their source SCO.
            // From here on, sco and scoId refer to the source, while scoLink keeps the link for
            // tracking.
            if (isArchiveLink || isCourseLink || isOtherLinkOrEvent) {
                scoLink = new Sco(ctx, sco);
                sco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
                scoId = sco.getId(Sco.ID);
            }

            boolean useCurrentTranscript = false;

            // An event keeps its current-transcript setting on its source SCO. Every other type
            // keeps it on the SCO itself.
            if (Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) {
                useCurrentTranscript = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, sco.getId(Sco.SOURCE_ID));
            } else {
                useCurrentTranscript = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, sco.getId(Sco.ID));
            }

            // A trailing slash is added unless the path already ends in one, except for a mobile
            // request whose base path already names an .mp4 file, where a slash would break the
            // file URL.
            if (('/' != basePath.charAt(basePath.length() - 1)) &&
                    ((basePath.indexOf(".mp4") == -1) || !ctx.isMobileRequest())) {
                basePath.append('/');
            }
            // An empty folder falls back to the default folder. For MP4 content on mobile it is
            // not added to basePath, which already ends in the file name.
            if (0 == folder.length()) {
                folder.append(getDefaultFolder());
                if ((!isMp4 && !isMp4BasedSco) || !ctx.isMobileRequest()) {
                    basePath.append(getDefaultFolder());
                }
            }

            mapping.set("base-url", basePath.toString());
            patchPresenterContentInTraining(ctx, sco);

            Asset asset = null;
            try {
                asset = new Asset(ScoDAL.getAsset(ctx, scoId, getAssetTypeFromFolder(folder.toString())));
                mapping.set("physical-path", asset.getString(Asset.PHYSICAL_PATH));
                mapping.set(Asset.ID, asset.getId(Asset.ID));
            } catch (StatusException.NoData e) {
                // a missing asset is not an error here
                mapping.set("physical-path", "");
            }

            // custom content gets no transcript
            if (basePath.indexOf("/custom/") != -1) {
                mapping.setNull("transcript-id");
                mapping.setNull("ticket");
                return;
            }

            Row transcript = null;
            if (mapping.contains("transcript-id")) {
                if (useCurrentTranscript)
                    transcript = new CurrentTranscript(ctx.fetch(new CurrentTranscript(mapping.getId("transcript-id"))));
                else
                    transcript = new Transcript(ctx.fetch(new Transcript(mapping.getId("transcript-id"))));
            }
            // With no transcript id in the mapping, a new transcript is created, keyed by session.
            // The principal is set only when a user is logged in.
            if (null == transcript) {
                // transcript is keyed by session (this is a guest SCO we may not have principal)                
                transcript = (useCurrentTranscript) ? 
                                (new CurrentTranscript()) : 
                                (new Transcript());
                transcript.set(Transcript.SESSION_ID, ctx.getSession());
                transcript.set(Transcript.SCO_ID, scoId);

                // In case of mobile track MP4 asset completion
                if (ctx.isMobileRequest()) {
                    // On mobile, MP4 content counts as completed as soon as it is mapped. An
                    // MP4-based course in review mode is the exception and stays in review.
                    if (isMp4BasedSco && icon.equalsIgnoreCase(Sco.ICON_COURSE)) {
                        if (scoReview) {
                            transcript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                        }
                        else {
                            transcript.set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
                            transcript.set(Transcript.DATE_CLOSED, ctx.getDate());
                        }
                    }
                    else if(isMp4 || isMp4BasedSco) {
                        transcript.set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
                        transcript.set(Transcript.DATE_CLOSED, ctx.getDate());
                    }
                    else if (scoReview) {
                        transcript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                    }
                } else if (scoReview) {
                    transcript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                }

                //In case of virtual classroom course we need to store aicc_sid received from the get param in the transcript
                if (scoLink!= null) {
                    boolean isVirtualClassroomCourse = ScoDAL.isVirtualClassroomCourse(ctx, scoLink);
                    if (isVirtualClassroomCourse && req.contains("aicc_sid")) {
                        // The ticket of a virtual classroom course gets a leading "*" in front of
                        // the aicc_sid value.
                        String vcTicket = "*" + req.getString("aicc_sid");
                        transcript.set(Transcript.TICKET, vcTicket);
                    }
                }

                if (ctx.isLoggedIn()) {
                    transcript.set(Transcript.PRINCIPAL_ID, ctx.getUser());
                }
                transcript.set(Transcript.ASSET_ID, asset != null ? asset.getId(Asset.ID) : null);
                // A transcript reached through a link or a tracking URL gets view permission.
                // Event links whose user is allowed to knock are the exception.
                if ((scoLink != null || (DataManager.isTrackingUrlPath(path) != null)) &&
                    !(scoLink != null && Sco.TYPE_EVENT.equals(scoLink.getString(Sco.TYPE)) && EventManager.allowUserToKnock(scoLink.getId(Sco.ID), ctx))){
                        transcript.set(Transcript.PERMISSION, AclEntry.VIEW);
                }
                
                // Normal start  of a course
                if (! scoReview && Sco.TYPE_CURRICULUM.equals(sco.getString(Sco.TYPE))) {
                    transcript.set(Transcript.STATUS, Transcript.STATUS_INCOMPLETE);
                }
                
                ctx.update(transcript);
            }
            else if (ctx.isMobileRequest()) {
                if (isMp4BasedSco && icon.equalsIgnoreCase(Sco.ICON_COURSE)) {
                    if(scoReview){                        
                        transcript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                        ctx.update(transcript);
                    }
                    else {
                        transcript.set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
                        ctx.update(transcript);
                    }
                }
                else if(isMp4 || isMp4BasedSco) {
                    transcript.set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
                    ctx.update(transcript);
                }
                else if (scoReview) { 
                    transcript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                    ctx.update(transcript);
                }
            }
            else if (scoReview) { 
                transcript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                ctx.update(transcript);
            }
            Row linkTranscript = null;
            // this is a link to a SCO, we need to return a transcript, with the SCO ID of the "Link" SCO,
            // so that we can track
            if (scoLink != null) {
                Row transcriptInfo = ctx.fetch(transcript);
                String linkTicket = "l-" + transcriptInfo.getString(Transcript.TICKET);
                try {
                    Row linkTranscriptInfo = TrackingManager.getTranscriptByTicketAndScoId(ctx, linkTicket, 
                                                                                            scoLink.getId(Sco.ID));
                    linkTranscript = (useCurrentTranscript)? 
                                        (new CurrentTranscript(linkTranscriptInfo.getId(Transcript.ID))):
                                        (new Transcript(linkTranscriptInfo.getId(Transcript.ID)));
                    if (scoReview) { 
                        linkTranscript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                        ctx.update(linkTranscript);
                    }
                } 
                catch (StatusException.NoData e) {
                    if (ctx.isLoggedIn() && 
                            !ScoDAL.isTranscriptBySessionScoAndPrincipal(ctx,
                                                            transcriptInfo.getId(Transcript.SESSION_ID),
                                                            scoInfo.getId(Sco.ID), 
                                                            ctx.getUser(),
                                                            useCurrentTranscript)) {
                        NotificationManager.sendScoViewNotification(ctx, scoInfo);
                    }
                    linkTranscript = (useCurrentTranscript) ? 
                                    (new CurrentTranscript()) :
                                    (new Transcript()); 
                    linkTranscript.set(Transcript.ASSET_ID, transcriptInfo.getString(Transcript.ASSET_ID));
                    // This is keyed to the link SCO, not its source, so tracking reports the link.
                    linkTranscript.set(Transcript.SCO_ID, scoLink);
                    linkTranscript.set(Transcript.SESSION_ID, transcriptInfo.getString(Transcript.SESSION_ID));
                    if (ctx.isLoggedIn()) {
                        linkTranscript.set(Transcript.PRINCIPAL_ID, ctx.getUser());
                    }
                    linkTranscript.set(Transcript.TICKET, linkTicket);
                    if (scoReview) {
                        linkTranscript.set(Transcript.STATUS, Transcript.STATUS_REVIEW);
                    }
                    ctx.update(linkTranscript);                
                }
            }
            mapping.set("transcript-id", transcript.getId(Transcript.ID));
            mapping.set("ticket", transcript.getString(Transcript.TICKET));

            if (linkTranscript != null) {
                mapping.set("link-transcript-id", linkTranscript.getId(Transcript.ID));
            }

            // Training licenses are reserved only for training content opened without an explicit
            // folder. A returned id of -1 means nothing was reserved.
            if (isTraining && !skipUpdateTrainingUserQuota){
                logger.info("We will try to reserve a training license for this request. isTraining: " + isTraining + "; skip: " + skipUpdateTrainingUserQuota);
                long licenseId = updateTrainingUserQuota(ctx, sco, transcript);

                if (licenseId != -1){
                    mapping.set("reserved-license-id", licenseId);
                }
            } else {
                logger.info("We will not try to reserve a training license for this request. isTraining: " + isTraining + "; skip: " + skipUpdateTrainingUserQuota);
            }

            if (Sco.TYPE_MEETING.equalsIgnoreCase(ScoDAL.getScoInfo(ctx, sco.getId(Sco.ID)).getString(Sco.TYPE)))
            {
                //Get account chargebacks
                try    
                {
                    Row chargebacks = null;
                    try {
                        chargebacks = getMeetingChargebacks(ctx, sco, transcript, useCurrentTranscript);
                    }
                    catch(StatusException.NoData e){}

                    if (null != chargebacks) {
                        // A fresh row holding only the id is used, so the update writes just the
                        // chargeback fields and not the whole transcript.
                        Row ts = (useCurrentTranscript) ?
                                        (new CurrentTranscript()):
                                        (new Transcript());
                        ts.set(Transcript.ID, transcript.getString(Transcript.ID));
                        ts.set(Transcript.DATA_FIELD_ID, chargebacks.getString(Transcript.DATA_FIELD_ID));
                        if (chargebacks.contains(Transcript.AUDIT_ID)) {
                            ts.set(Transcript.AUDIT_ID, chargebacks.getLong(Transcript.AUDIT_ID));
                        }
                        
                        //Assign the chargeback codes
                        ctx.update(ts);
                    }
                    else {
                        logger.info("Not assigning chargebacks to transcript " + 
                                        transcript.getString(Transcript.ID) + 
                                        " as chargebacks hasn't been set up for the account.");
                    }
                } catch (Exception e) {
                    logger.error("Not assigning chargebacks to transcript " + 
                                    transcript.getString(Transcript.ID));
                    logger.error(e.getMessage());
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("DataManager.mapContent(), mapping="+TextUtil.mapToString(mapping.getResultMap()));
            }
        }
    }
    
}
