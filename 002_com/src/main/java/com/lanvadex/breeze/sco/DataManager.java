/*
 * Maps content URLs to scos and prepares what clients need to open them: asset paths, transcripts,
 * passcode checks and meeting or playback launch parameters. The static block constructs each
 * nested ActionHandler once, keeping no reference, and the handlers call one another by name
 * through ctx.dispatch, as in "build-input" and "provide-identity-ticket". MapContent turns a host
 * and path into a mapping row through getScoByUrl, getMappableFolder and the MAPPABLE_FOLDERS
 * table, then finds or creates the transcript that tracks the view. MapInfo builds the launch
 * data: per-type access checks, an extra row with the player URL (built by appendFcsInfo and
 * evilGetAiccUrl), meetingLaunch view flags and webrtc-info. Static round-robin index holders,
 * locked in synchronized blocks, spread launches over content and edge hosts, and newAsset defines
 * the versioned folder layout that uploads and edits write into.
 */
package com.lanvadex.breeze.sco;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.ScoAsset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.ScoDAL;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.cq.CQManager;
import com.lanvadex.breeze.event.EventManager;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.CurrentTranscript;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import com.lanvadex.breeze.model.Acl;
import com.adobe.connect.dal.ClusterDAL;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.util.SwfFileParser;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.meeting.MeetingShell;
import java.util.Date;
import org.owasp.esapi.ESAPI;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Log;
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.airspeed.util.FileUtil;
import com.lanvadex.airspeed.util.ShellUtil;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetEntry;
import com.lanvadex.breeze.model.AssetHost;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.io.FilenameUtils;
import com.adobe.connect.dal.ConnectApplicationServerDAL;
import com.lanvadex.breeze.acl.AccessKeyManager;
import com.lanvadex.breeze.acl.PermissionManager;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Tree;
import java.util.ArrayList;
import org.xml.sax.DocumentHandler;
import com.adobe.connect.dal.AccountDAL;
import com.lanvadex.airspeed.servlet.filter.ExternalAuthenticationInfo;
import com.lanvadex.airspeed.servlet.filter.HeaderAuthenticationFilter;
import com.lanvadex.breeze.meeting.MeetingManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.training.LearningPathManager;
import com.lanvadex.breeze.training.TrainingManager;
import java.util.Set;
import com.adobe.connect.dal.CoreDAL;
import com.adobe.connect.dal.DorrivanDAL;
import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.breeze.commserver.CommServerManager;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.DorrivanAccount;
import com.lanvadex.breeze.model.Session;
import com.adobe.connect.dal.CommServerDAL;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.IdentityTicket;
import java.util.StringTokenizer;
import org.apache.commons.lang3.StringUtils;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.ScoReceipt;
import com.lanvadex.breeze.training.VirtualClassroomManager;
import java.util.GregorianCalendar;
import java.util.Arrays;

/**
 * Holds no instance state: every helper is static, and the nested handlers share the static
 * MAPPABLE_FOLDERS table and the round-robin index holders declared in this class.
 */
public class DataManager extends ActionDispatcher {

    /**
     * Action "sco-build": its execute body is empty, so a dispatch of this action returns an empty
     * response and differs from the other handlers only in the update, access and module values it
     * reports.
     */
    private static class ScoBuild extends ActionHandler {
        @Override
        public String getName() {
            return "sco-build";
        }

        @Override
        public int getUpdate() {
            return 2;
        }

        @Override
        public long getAccess() {
            return 1L;
        }

        @Override
        public String getModuleId() {
            return "SCO";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            // Nothing to do.
        }
    }

    private static final Logger logger = LogManager.getLogger(DataManager.class);
    /**
     * Relative page paths inside an event sco; their forms with a trailing "/" are
     * MAPPABLE_FOLDERS keys, getCQEventPages compares against those forms, and isEventUrl tests
     * the same literals at the end of a URL.
     */
    private static final String EVENT_FOLDER_NAME = "event";
    private static final String EVENT_INFO = "event/event_info.html";
    private static final String EVENT_REGISTRATION = "event/registration.html";
    private static final String EVENT_SPEAKER = "event/speaker_info.html";
    private static final String EVENT_LOGIN = "event/login.html";
    private static final String EVENT_CATALOG = "show-event-catalog";
    /**
     * Page names on the CQ publish server that getCQEventPages returns for the four local event
     * pages; MapContent redirects to them instead of serving the local files.
     */
    public static final String CQ_EVENT_INFO = "event_landing.html";
    public static final String CQ_EVENT_REGISTRATION = "event_registration.html";
    public static final String CQ_EVENT_SPEAKER = "speaker_info.html";
    public static final String CQ_EVENT_LOGIN = "event_login.html";
    /**
     * Playback mode name and its five accepted values; MapContent and appendFcsInfo compare the
     * same values as string literals rather than through these constants.
     */
    public static final String PBMODE = "pbMode";
    public static final String PBMODE_EDIT = "edit";
    public static final String PBMODE_OFFLINE = "offline";
    public static final String PBMODE_ORIGINAL = "original";
    public static final String PBMODE_NORMAL = "normal";
    public static final String PBMODE_ZAPPA = "zappa";
    /**
     * The custom folder: as a MAPPABLE_FOLDERS key it maps to output content, and CUSTOM_PATH is
     * what customScoFallback searches for when no sco owns the path.
     */
    private static final String CUSTOM_FOLDER_NAME = "custom";
    private static final String CUSTOM_PATH = "/custom/";
    /**
     * Tracking receipt URL: an optional "/_a" segment with digits, then "/t", six non-space
     * characters, a dot, six more and a slash. Group 2 is the receipt key, e.g.
     * "/_a7/tabcdef.ghijkl/x" gives "/tabcdef.ghijkl/". Callers use lookingAt, so the match must
     * start at index 0.
     */
    private static final Pattern trackingUrlPattern = Pattern.compile("(/_a\\d*)?(/t\\S{6}\\.\\S{6}/)");
    /**
     * Prefix of the "$$::<session>::<passcode>" tokens built by getEncrytpedPasscode and tested by
     * isPasscodeEncrypted; several methods below test the same "$$" literal directly.
     */
    private static final String PASSCODE_ENCRYPT_PREFIX = "$$";

    /**
     * Mutable holder so getNextContentHost can lock on one object and advance its index; -1 means
     * no host chosen yet, so the first call picks index 0.
     */
    private static class LastFCSChosen {
        int index = -1; // index of last fcs chosen
    }

    /**
     * Shared by every request in the process; getNextContentHost reads and writes its index only
     * inside synchronized(m_indexOfLastFcsHost).
     */
    static private LastFCSChosen m_indexOfLastFcsHost = new LastFCSChosen();

    /**
     * Parameter names for the HTML client flags; isHTMLClientEnable and addMeetingViewModeSettings
     * set the same strings as literals, so changing a value here does not change what they write.
     */
    private static final String HTML_CLIENT_PARAM = "inHtmlClient";
    private static final String APPLICATION_STANDARD_VIEW_PARAM = "inApplicationStandardView";
    private static final String HTML_CLIENT_CLUSTER_KILL_SWITCH = "htmlClientDisabled";
    private static final String SHOW_LOGIN_LOGO = "showLoginLogo";
    private static final String HTML_RECORDING_PLAYBACK_PARAM = "isHTMLRecordingPlayback";
    private static final String RECORDING_PLAYBACK_HAS_ANY_PARENT = "recordingPlaybackHasAnyParent";
    /**
     * mapInfoContent prefixes media URLs with this same path, written there as a literal.
     */
    private static final String HTML_MEDIA_PLAYER_URL = "/common/ccapps/mediaPlayer/index.html";
    // Maps a URL folder prefix to the asset type it is stored under.
    private static final Map<String, String> MAPPABLE_FOLDERS;
    /**
     * Same value getDefaultFolder returns; its MAPPABLE_FOLDERS entry maps it to output, which
     * getDefaultAssetType reads.
     */
    private static final String DEFAULT_FOLDER = "default/";
    /**
     * Passed as version to newAsset to build a path without a version number and without the
     * asset-type subfolder.
     */
    public static final long NO_VERSIONING = -1L;
    /**
     * Passed as version to newAsset to mean "one more than the sco's current maximum version".
     */
    public static final long NEXT_VERSION = 0L;

    static {
        // Each handler is constructed once and the instance discarded. These run before
        // MAPPABLE_FOLDERS is assigned, so nothing reached from these constructors may read the
        // folder table.
        new MapContent();
        new GetLatestAssetSco();
        new AssetUpdate();
        new AssetInfo();
        new AssetEntryUpdate();
        new ScoAssets();
        new ScoBuild();
        new ScoUpload();
        new scoArchiveEdit();
        new ScoArchiveReplace();
        new MapUpload();
        new MeetingPasscodeValidate();
        new LogDisclaimerConsent();
        new MapInfo();
        // Every key ends in "/", which getMappableFolder relies on when it searches for "/" + key
        // inside a path. Several keys share a type: "event/" and the event pages read source
        // content, while custom, flash, info, download, src and default read output content.
        MAPPABLE_FOLDERS = new HashMap<>();
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_INPUT + "/", ScoAsset.TYPE_INPUT);
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_OUTPUT + "/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_SOURCE + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_ANNOTATION + "/", ScoAsset.TYPE_ANNOTATION);
        MAPPABLE_FOLDERS.put(EVENT_FOLDER_NAME + "/", ScoAsset.TYPE_SOURCE);
        // The event page keys contain slashes themselves, e.g. "event/registration.html/", so a
        // path ending in ".../event/registration.html/" matches both this key and "event/";
        // getMappableFolder keeps the longer key.
        MAPPABLE_FOLDERS.put(EVENT_INFO + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(EVENT_REGISTRATION + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(EVENT_SPEAKER + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(EVENT_LOGIN + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(CUSTOM_FOLDER_NAME + "/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("flash/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("info/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("download/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("src/", ScoAsset.TYPE_OUTPUT);
        // The default folder maps to the output asset; MapContent appends "default/" to the base
        // URL when the request names no folder, and findTranscript then looks up this type.
        MAPPABLE_FOLDERS.put(DEFAULT_FOLDER, ScoAsset.TYPE_OUTPUT);
        // Constructed after the folder table is filled, unlike the handlers at the top of the
        // block.
        new GetIdentityTicket();
        new ProvideIdentityTicket();
    }

    /**
     * Index holder for the edge-host round robin in appendFcsInfo; -1 makes the next pick restart
     * the sequence.
     */
    private static class LastLocalEdgeChosen {
        int index = -1;
    }

    /**
     * MapContent's fallback when getScoByUrl finds no sco: a path containing "/custom/" is mapped
     * onto the shared web-common folder. Example: "/acme/custom/logo.png" has "/custom/" at 5;
     * adding its length 8 gives 13, so base-url is "/acme/custom/". Without "/custom/" it returns
     * false and leaves mapping untouched.
     */
    private static boolean customScoFallback(String path, Row mapping)
            throws Exception {
        int chop = path.indexOf(CUSTOM_PATH);
        if (chop < 0) {
            // No custom bit to chop?
            return false;
        }
        // Map path under /<webcommon>/
        chop += CUSTOM_PATH.length();
        mapping.set("physical-path", ConfigProperty.webCommonPath);
        mapping.set("base-url", path.substring(0, chop));
        // The shared folder is mapped read-only whatever the user's rights on the sco.
        mapping.set("modify", false);
        // Clear the sco-specific fields.
        mapping.setNull("tree");
        mapping.setNull("sco-id");
        mapping.setNull("transcript-id");
        mapping.setNull("ticket");
        return true;
    }

    /**
     * Action "map-content": turns the request host and path into a "mapping" row naming the
     * physical folder, base URL, sco, transcript and ticket that serve the content, after checking
     * access, playback mode, training rules and licences.
     */
    private static class MapContent extends ActionHandler {
        private static final String LOG_HEADER = "MapContent";

        @Override
        public String getName() {
            return "map-content";
        }

        @Override
        public int getUpdate() {
            return 2;
        }

        @Override
        public long getAccess() {
            return 5L;
        }

        @Override
        public String getModuleId() {
            return "SCO";
        }

        @Override
        public String getActionTraceLogLevel() {
            return "debug";
        }

        /**
         * Returns the CQ page for one of the four event page folder keys, e.g. "event/login.html/"
         * gives "event_login.html"; any other folder, including plain "event/", gives null and the
         * local files are served.
         */
        private String getCQEventPages(String folder) {
            if (folder.equals(EVENT_REGISTRATION + "/")) {
                return CQ_EVENT_REGISTRATION;
            } else if (folder.equals(EVENT_INFO + "/")) {
                return CQ_EVENT_INFO;
            } else if (folder.equals(EVENT_SPEAKER + "/")) {
                return CQ_EVENT_SPEAKER;
            } else if (folder.equals(EVENT_LOGIN + "/")) {
                return CQ_EVENT_LOGIN;
            }
            return null;
        }
        
        /**
         * Flow: resolve the sco and folder from the URL; handle CQ event redirects, mobile MP4
         * redirects and pbMode checks; reuse a transcript found by findTranscript and return
         * early; otherwise run checkSco (whose NoRetry sets review status), check access, swap
         * links for their source, resolve the asset and create or update the transcript, then
         * reserve a training licence and write chargebacks.
         */
        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            String host = req.getString("host");
            String path = req.getString("path");
            // The mapping row goes into the response before it is filled, so each later set on it,
            // including the fields set before an early return, shows in the response.
            Row mapping = Row.emptyRow();
            resp.add("mapping", mapping);
            // Out-parameters of getScoByUrl: basePath receives the sco's URL prefix plus the
            // matched folder, and folder the matched MAPPABLE_FOLDERS key, or stays empty when the
            // path names none.
            StringBuilder basePath = new StringBuilder();
            StringBuilder folder = new StringBuilder();
            boolean scoReview = false;
            Row sco = null;
            // getScoByUrl also enforces zone, host, https and account expiry rules; only its
            // NoData is caught here, the other refusals reach the caller.
            try {
                sco = getScoByUrl(ctx, host, path, basePath, folder);
            }
            catch (StatusException.NoData e) {
                // A path that maps to no sco is still served when it lies under "/custom/";
                // otherwise the NoData is rethrown.
                if (customScoFallback(path, mapping)) {
                    return;
                }
                throw e;
            }

            // A request that names a folder never reserves a training licence; the reservation
            // further down only happens for a launch of the sco's root.
            boolean skipUpdateTrainingUserQuota = false;
            if (folder.length() > 0){
                skipUpdateTrainingUserQuota = true;
            }

            // The requested sco's icon; it is not refreshed when a link or event is later swapped
            // for its source, so the mobile MP4 status rules below still use the requested sco's
            // icon.
            String icon = sco.getString(Sco.ICON);

            // Events with a CQ publish server configured: a request for one of the four event
            // pages ends with a CQRedirect exception carrying the published page URL, so none of
            // the content mapping below runs.
            if (Sco.TYPE_EVENT.equals(icon) && ConfigProperty.cqPublishServerURL != null) {
                String eventPage = getCQEventPages(folder.toString());
                if (eventPage != null) {
                    String redirectUrl = CQManager.getCQRedirectUrl(CQManager.getEventCQPublishUrl(ctx, sco.getId(Sco.ID)), sco, eventPage, req.getMap(), ctx);
                    throw new StatusException.CQRedirect(redirectUrl);
                }
            }

            // MP4 and MP4 archive scos, and courses or events whose source is one, are the cases
            // the mobile redirect and the automatic completion below apply to.
            boolean isMp4 = (icon.equalsIgnoreCase(Sco.ICON_MP4)) || icon.equalsIgnoreCase(Sco.ICON_MP4_ARCHIVE);
            boolean isMp4BasedSco = false;

            if ((icon.equalsIgnoreCase(Sco.ICON_COURSE) || icon.equalsIgnoreCase(Sco.ICON_EVENT)) && !sco.isNull(Sco.SOURCE_ID)){
                Row sourceSco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
                String sourceIcon = sourceSco.getString(Sco.ICON);
                isMp4BasedSco = (sourceIcon.equalsIgnoreCase(Sco.ICON_MP4)) || sourceIcon.equalsIgnoreCase(Sco.ICON_MP4_ARCHIVE);
            }
            // Mobile clients asking for an MP4 sco without ".mp4" in the path are sent straight to
            // the video file. A non-public room needs a logged-in user, a tracking-URL path or a
            // passing mask-4 check; any failure of that check is reported as NoLogin.
            if ((isMp4 || isMp4BasedSco) && ctx.isMobileRequest() && !path.contains(".mp4")) {
                Matcher trackingUrlMatcher = trackingUrlPattern.matcher(path);
                if (!ACLDAL.isRoomPublic(ctx, sco.getId(Sco.ID)) && !ctx.isLoggedIn() && !trackingUrlMatcher.lookingAt()) {
                    try {
                        ctx.checkPermissions(4L, sco.getId(Sco.ID));
                    } catch(Exception e) {
                        throw new StatusException.NoAccess.NoLogin();
                    }
                }

                // Links and events read the video from their source sco's output asset; every
                // other sco reads its own.
                Id scoId = null;
                if ((Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) || Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) && !sco.isNull(Sco.SOURCE_ID)) {
                    scoId = sco.getId(Sco.SOURCE_ID);
                } else {
                    scoId = sco.getId(Sco.ID);
                }
                // The redirect target is the sco URL, "output/", the URL-encoded MP4 file name and
                // the session cookie as a query value, e.g. "/p1/output/my+talk.mp4?session=abc".
                // The output asset must have a "video/mp4" entry for row to be set.
                basePath.append("output/");
                Map<String, Row> assetEntries = ScoDAL.getAssetEntries(ctx, scoId, ScoAsset.TYPE_OUTPUT);
                Row row = assetEntries.get("video/mp4");
                String fileName = URLEncoder.encode(row.getString("filename"), "UTF-8");
                fileName = fileName + "?session=" + ctx.getCookie();
                basePath.append(fileName);

                // Tells the caller to redirect to base-url rather than serve a folder.
                mapping.set("redirect", "true");
            }            
            // pbMode must be empty or one of edit, offline, original, normal or zappa, compared
            // ignoring case; anything else is logged and rejected as IllegalValue. An empty value
            // passes and matches none of the branches below.
            if(req.contains("pbMode")) { 
                String mode = req.getString("pbMode");
                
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
                // Whether the sco's folder is a meeting decides which permission mask the edit,
                // original and offline modes demand further down.
                Id folderId = sco.getId(Sco.FOLDER_ID);
                Row folderSco = ctx.fetch(new Sco(folderId));
                boolean is_mtg_ctx = Sco.ICON_MEETING.equals(folderSco.getString(Sco.ICON));

                // edit, original and offline need both an input and an output asset with different
                // physical paths; a missing asset, a shared path or any other exception in the
                // block all end as NoData.
                if ("edit".equalsIgnoreCase(mode) || 
                    "original".equalsIgnoreCase(mode) || 
                    "offline".equalsIgnoreCase(mode))
                {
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
                // Inside a meeting all three modes need mask 4194304. Elsewhere edit and original
                // need mask 64, and offline accepts mask 64 or, when that fails, mask 8. normal
                // and zappa get no extra check here.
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
            // Computed once from the requested sco and used both for checkSco and for the licence
            // reservation.
            boolean isTraining = ScoLicenseTypeManager.isTraining(ctx, sco);
            // check modify permissions
            try {
                ctx.checkPermissions(8L, sco.getId(Sco.ID));
                mapping.set("modify", true);
            }
            catch (StatusException.NoAccess e) {
                mapping.set("modify", false);
            }
            // The old self-registration flag counts only when present and true; findTranscript
            // then resets the found transcript to not attempted.
            boolean legacySelfReg = req.contains("self-reg") && req.getBoolean("self-reg");
            // When findTranscript accepts a transcript it has already stored transcript-id,
            // ticket, sco-id and physical-path in mapping, so this branch only adds access checks,
            // base-url and the licence before returning.
            boolean gotTranscript = findTranscript(req, ctx, legacySelfReg, sco, folder.toString(), mapping);
            if (gotTranscript) {
                // Passes folder itself, which checkPermissions may rewrite to "output/" for event
                // images and custom logos.
                checkPermissions(ctx, req, sco, sco.getString(Sco.TYPE), sco.getString(Sco.ICON), folder);
                // A request without a folder gets the default folder in its base URL, e.g. "/p1/"
                // becomes "/p1/default/".
                if (folder.length() == 0) {
                    basePath.append(getDefaultFolder());
                }
                mapping.set("base-url", basePath.toString());

                // Reads back the transcript id that findTranscript placed in mapping, so the
                // licence reservation sees the stored ticket.
                Row transcript = new Transcript(ctx.fetch(new Transcript(mapping.getId("transcript-id"))));

                // A reservation that returns -1 (curricula, anonymous sessions, "*" tickets,
                // virtual classrooms) adds no reserved-license-id.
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
                // checkSco throws NoRetry when attempts are used up or the content is already
                // done; that exception is turned into review status here, other exceptions end the
                // request.
                checkSco(ctx, req, sco, isTraining, folder.toString());
            }
            catch (StatusException.NoAccess.NoRetry e) {                
                // A course whose source is an archive, opened in pbMode normal, gets review status
                // only when a review transcript for it already exists. Other courses, a failure
                // loading the source, and every non-course sco get review status.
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
            // Access check for the requested folder; when it fails the request may still pass
            // through the meeting the sco's folder was created from.
            try {
                checkPermissions(ctx, req, sco, sco.getString(Sco.TYPE), sco.getString(Sco.ICON), folder);
            }
            catch(Exception e) {
                // Non- course meetings can be opened from a link
                Id meetingId = ScoDAL.getOriginalMeeting(ctx, sco.getId(Sco.FOLDER_ID));
                // With no original meeting the first exception stands; otherwise mask 4 on that
                // meeting decides.
                if (meetingId == null) {
                    throw e;
                }
                ctx.checkPermissions(4L, meetingId);
            }
            folder.toString();
            // sco-id names the requested sco, set before a link is replaced by its source below.
            Id scoId = sco.getId(Sco.ID);
            mapping.set("sco-id", scoId);

            // The session language follows the requested sco, not its source.
            Row scoInfo = ctx.fetch(new Sco(scoId));
            ctx.setLang(scoInfo.getString("lang"));

            Sco scoLink = null;

            // Archive and course links, and any link or event opened at its root, are replaced by
            // their source sco; scoLink keeps the requested row so a second transcript can track
            // the link, and scoId now names the source.
            boolean isArchiveLink = (Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) && Sco.ICON_ARCHIVE.equals(sco.getString(Sco.ICON)));
            boolean isCourseLink = (Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) && Sco.ICON_COURSE.equals(sco.getString(Sco.ICON)));
            boolean isOtherLinkOrEvent = ((Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) || Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) && folder.length() == 0);
            if (isArchiveLink || isCourseLink || isOtherLinkOrEvent) {
                scoLink = new Sco(ctx, sco);
                sco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
                scoId = sco.getId(Sco.ID);
            }

            boolean useCurrentTranscript = false;

            // An event checks its source sco for the current-transcript table; the flag chooses
            // CurrentTranscript or Transcript rows for everything below.
            if (Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) {
                useCurrentTranscript = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, sco.getId(Sco.SOURCE_ID));
            } else {
                useCurrentTranscript = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, sco.getId(Sco.ID));
            }

            // Makes basePath end in "/", e.g. "/p1/output" becomes "/p1/output/", except when it
            // already holds the mobile MP4 file name and query built above.
            if (('/' != basePath.charAt(basePath.length() - 1)) &&
                    ((basePath.indexOf(".mp4") == -1) || !ctx.isMobileRequest())) {
                basePath.append('/');
            }
            // A request without a folder is mapped onto "default/": folder always takes it, and
            // basePath too except for the mobile MP4 redirect, whose basePath already names the
            // file.
            if (0 == folder.length()) {
                folder.append(getDefaultFolder());
                if ((!isMp4 && !isMp4BasedSco) || !ctx.isMobileRequest()) {
                    basePath.append(getDefaultFolder());
                }
            }

            mapping.set("base-url", basePath.toString());
            // Only acts on training scos; errors inside the SWF step are logged and do not stop
            // the mapping.
            patchPresenterContentInTraining(ctx, sco);

            // The asset for the folder's type gives physical-path; when there is none,
            // physical-path is empty and asset stays null, so a new transcript below stores a null
            // asset id.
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
                // Content under "/custom/" is served without any transcript or ticket.
                mapping.setNull("transcript-id");
                mapping.setNull("ticket");
                return;
            }

            Row transcript = null;
            // findTranscript can store a transcript id and still return false (a not-attempted
            // transcript, or an asset it could not resolve), so an existing row is reused here
            // before a new one is created.
            if (mapping.contains("transcript-id")) {
                if (useCurrentTranscript)
                    transcript = new CurrentTranscript(ctx.fetch(new CurrentTranscript(mapping.getId("transcript-id"))));
                else
                    transcript = new Transcript(ctx.fetch(new Transcript(mapping.getId("transcript-id"))));
            }
            // New transcript keyed by this session and the (possibly source) sco; its id and
            // ticket are read back from this row at the end.
            if (null == transcript) {
                // transcript is keyed by session (this is a guest SCO we may not have principal)                
                transcript = (useCurrentTranscript) ? 
                                (new CurrentTranscript()) : 
                                (new Transcript());
                transcript.set(Transcript.SESSION_ID, ctx.getSession());
                transcript.set(Transcript.SCO_ID, scoId);

                // In case of mobile track MP4 asset completion
                if (ctx.isMobileRequest()) {
                    // On mobile, a course built on an MP4 gets review status or is completed with
                    // today's close date; any other MP4 or MP4-based sco is completed at once;
                    // other scos only take review status. Off mobile only review status is set.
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
                    // A virtual classroom course link records the AICC session as a ticket with a
                    // "*" prefix, e.g. aicc_sid "abc" gives "*abc"; updateTrainingUserQuota skips
                    // licences for tickets starting with "*".
                    boolean isVirtualClassroomCourse = ScoDAL.isVirtualClassroomCourse(ctx, scoLink);
                    if (isVirtualClassroomCourse && req.contains("aicc_sid")) {
                        String vcTicket = "*" + req.getString("aicc_sid");
                        transcript.set(Transcript.TICKET, vcTicket);
                    }
                }

                // Guests are tracked by session only; a logged-in user's transcript also names the
                // principal.
                if (ctx.isLoggedIn()) {
                    transcript.set(Transcript.PRINCIPAL_ID, ctx.getUser());
                }
                transcript.set(Transcript.ASSET_ID, asset != null ? asset.getId(Asset.ID) : null);
                // Links and tracking-URL paths give the transcript VIEW permission, except an
                // event link whose user may knock, which is written without a permission.
                if ((scoLink != null || (DataManager.isTrackingUrlPath(path) != null)) &&
                    !(scoLink != null && Sco.TYPE_EVENT.equals(scoLink.getString(Sco.TYPE)) && EventManager.allowUserToKnock(scoLink.getId(Sco.ID), ctx))){
                        transcript.set(Transcript.PERMISSION, AclEntry.VIEW);
                }
                
                // Normal start  of a course
                if (! scoReview && Sco.TYPE_CURRICULUM.equals(sco.getString(Sco.TYPE))) {
                    // A curriculum launched outside review status starts as incomplete rather than
                    // not attempted.
                    transcript.set(Transcript.STATUS, Transcript.STATUS_INCOMPLETE);
                }
                
                ctx.update(transcript);
            }
            else if (ctx.isMobileRequest()) {
                // Existing transcript on mobile: the same status rules as for a new one, each
                // written with its own update, but no close date is set here.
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
                // Fetches the stored transcript to read the ticket and session the update gave it.
                Row transcriptInfo = ctx.fetch(transcript);
                // The link transcript's ticket is the content ticket with "l-" in front, e.g.
                // "t123" gives "l-t123"; mapInfoContent finds the link transcript again through
                // "l-" plus the ticket.
                String linkTicket = "l-" + transcriptInfo.getString(Transcript.TICKET);
                try {
                    // An existing link transcript is reused, and it takes review status when the
                    // content transcript did.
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
                    // First view through this link: a logged-in user with no transcript for this
                    // session, sco and principal triggers a view notification before the link
                    // transcript is created.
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
            // Returned to the client as the transcript and ticket of this view; link-transcript-id
            // is added only for links.
            mapping.set("transcript-id", transcript.getId(Transcript.ID));
            mapping.set("ticket", transcript.getString(Transcript.TICKET));

            if (linkTranscript != null) {
                mapping.set("link-transcript-id", linkTranscript.getId(Transcript.ID));
            }

            // Same licence reservation as the early-return path above.
            if (isTraining && !skipUpdateTrainingUserQuota){
                logger.info("We will try to reserve a training license for this request. isTraining: " + isTraining + "; skip: " + skipUpdateTrainingUserQuota);
                long licenseId = updateTrainingUserQuota(ctx, sco, transcript);

                if (licenseId != -1){
                    mapping.set("reserved-license-id", licenseId);
                }
            } else {
                logger.info("We will not try to reserve a training license for this request. isTraining: " + isTraining + "; skip: " + skipUpdateTrainingUserQuota);
            }

            // Meetings also get chargeback codes on the transcript; every exception in the block
            // is logged and the mapping still succeeds.
            if (Sco.TYPE_MEETING.equalsIgnoreCase(ScoDAL.getScoInfo(ctx, sco.getId(Sco.ID)).getString(Sco.TYPE)))
            {
                //Get account chargebacks
                try    
                {
                    Row chargebacks = null;
                    // getNotAssignedValue can throw NoData even from getMeetingChargebacks' own
                    // fallbacks; that is swallowed here and logged as chargebacks not set up.
                    try {
                        chargebacks = getMeetingChargebacks(ctx, sco, transcript, useCurrentTranscript);
                    }
                    catch(StatusException.NoData e){}

                    if (null != chargebacks) {
                        // The update row carries only the transcript id, the chosen data field
                        // and, when present, the audit id.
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

		/** Works out the chargeback cost center for a meeting and the audit id of the rule that chose it */
		private static Row getMeetingChargebacks(Context ctx, Row sco, Row transcript, boolean useCurrentTranscript) throws Exception {
			Row row = null;
			String returnValue = null;
			// Starts at 1, the value the disabled setting and the account cost-center or company
			// route keep; the other routes replace it: 4, 5 and 6 for the per-meeting routes, 2
			// and 3 for the account-wide attendee and host routes.
			long auditId = 1;
			
			try {
		        
		        // Each lookup is a nested dispatch with a fresh request and response; its result
		        // map must hold exactly one element for the answer to count.
		        ActionResponse resp2 = new ActionResponse();
		        ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
		        req2.set("account-id", ctx.getAccount());
		        ctx.dispatch("chargebacks-settings", req2, resp2);
		        Map info = resp2.getResultMap();
		        
		        // No single chargebacks-settings element means no settings, which bills the
		        // not-assigned value without an audit id.
		        if(info.size() != 1){
		        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        }
		        
		        Map fields = (Map)info.get("chargebacks-settings");
		        String setting = (String)fields.get("setting");
		        
		        // disabled bills not-assigned with audit id 1; a missing setting bills
		        // not-assigned without an audit id.
		        if("disabled".equals(setting)){
		        	Row r = Row.emptyRow();
        			r.set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
        			r.set(Transcript.AUDIT_ID, 1L);
        			return r;
		        }else if(setting == null){
		        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        }else if("enabled-per-meeting".equals(setting)){
		        	// Per-meeting billing reads the meeting's own "chargebacks" ACL field, which
		        	// must come back as exactly one field.
		        	logger.info("Chargebacks enabled per meeting");
		        	resp2 = new ActionResponse();
		        	req2 = new ActionRequest(new HashMap(), ctx);
			        req2.set("acl-id", sco.getId(Sco.ID));
			        req2.set("filter-field-id", "chargebacks");
			        ctx.dispatch("acl-field-info", req2, resp2);
			        info = resp2.getResultMap();
			        if(info.size()!=1 || ((Object[])info.get("acl-fields")).length!=1){
			        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        }
			        String value = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        // bill-each-user: guests are not-assigned; a logged-in user is billed to their
			        // own cost-center field, audit id 4.
			        if("bill-each-user".equals(value)){
			        	if(!ctx.isLoggedIn()){
			        		logger.info("Chargebacks billed to each user: guest");
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	logger.info("Chargebacks billed to each user: acl-id = " + ctx.getUser().getDatabaseId());
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			        	req2.set("acl-id", ctx.getUser());
			        	req2.set("filter-field-id", "cost-center");
			        	ctx.dispatch("acl-field-info", req2, resp2);
			        	info = resp2.getResultMap();
			        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        	auditId = 4;
			        	logger.info("Chargebacks billed per attendee: " + returnValue);
			        }else if("bill-my-cost-center".equals(value)){
			        	// bill-my-cost-center bills the meeting host's cost center, audit id 5; a
			        	// null answer means not-assigned.
			        	logger.info("Chargebacks billed to host cost center");
			        	returnValue = getMeetingHostCostCenter(ctx, sco.getId(Sco.ID), transcript, useCurrentTranscript);
			        	if(returnValue == null){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	auditId = 5;
			        	logger.info("Chargebacks cost center: " + returnValue);
			        }else if(value != null && value.startsWith("bill-specific-")){
			        	logger.info("Chargebacks billed to " + value);
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			        	req2.set("acl-id", sco.getId(Sco.ID));
			        	// bill-specific-<field> reads that field of the meeting, e.g.
			        	// "bill-specific-dept" reads "dept", audit id 6.
			        	req2.set("filter-field-id", value.substring("bill-specific-".length()));
			        	ctx.dispatch("acl-field-info", req2, resp2);
			        	info = resp2.getResultMap();
			        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        	auditId = 6;
			        	logger.info("Chargebacks billed : " + returnValue);
			        }else{
			        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        }
		        }else if("enabled".equals(setting)){
		        	// Account-wide billing reads the account's "chargebacks" field:
		        	// to-each-attendee uses the user's cost center (audit 2), to-meeting-host the
		        	// host's (audit 3), and cost-center or company the account field of that name
		        	// (audit stays 1).
		        	resp2 = new ActionResponse();
		        	req2 = new ActionRequest(new HashMap(), ctx);
		        	req2.set("acl-id", ctx.getAccount());
		        	req2.set("filter-field-id", "chargebacks");
		        	ctx.dispatch("acl-field-info", req2, resp2);
		        	info = resp2.getResultMap();
		        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
		        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        	}
		        	String value = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
		        	if("to-each-attendee".equals(value)){
			        	if(!ctx.isLoggedIn()){
			        		logger.info("Chargebacks billed to each user: guest");
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			        	req2.set("acl-id", ctx.getUser());
			        	req2.set("filter-field-id", "cost-center");
			        	ctx.dispatch("acl-field-info", req2, resp2);
			        	info = resp2.getResultMap();
			        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			        	auditId = 2;
			        	logger.info("Chargebacks billed per attendee: " + returnValue);
		        	}else if("to-meeting-host".equals(value)){
		        		returnValue = getMeetingHostCostCenter(ctx, sco.getId(Sco.ID), transcript, useCurrentTranscript);
			        	if(returnValue == null){
			        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			        	}
			        	auditId = 3;
			        	logger.info("Chargebacks billed to meeting host: " + returnValue);
		        	}else if(value != null && "cost-center".equals(value) || "company".equals(value)){
			        	resp2 = new ActionResponse();
			        	req2 = new ActionRequest(new HashMap(), ctx);
			            req2.set("acl-id", ctx.getAccount());
			            req2.set("filter-field-id", value);
			            ctx.dispatch("acl-field-info", req2, resp2);
			            info = resp2.getResultMap();
			            if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
			            	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			            }
			            returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
		        	}else{
		        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        	}
		        }
		        
		        // Any route that found no value bills not-assigned.
		        if(returnValue == null){
		        	return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
		        }
		        
		        String disabled = null;
		        
		        // The chosen value is passed as filter-df-id to the account's cost-center list;
		        // without a matching entry the transcript is not-assigned.
		        ActionResponse ccresp = new ActionResponse();
	        	ActionRequest ccreq = new ActionRequest(new HashMap(), ctx);
	        	ccreq.set("acl-id", ctx.getAccount());
	        	ccreq.set("filter-field-id", "cost-center");
	        	ccreq.set("filter-df-id", returnValue);
	        	ctx.dispatch("acl-multi-field-list", ccreq, ccresp);
	        	Map ccinfo = ccresp.getResultMap();
	        	if(ccinfo.size() != 1 || ccinfo.get("acl-multi-field-list") == null || ((Object[])ccinfo.get("acl-multi-field-list")).length == 0 || ((Object[])ccinfo.get("acl-multi-field-list"))[0] == null){
	        		return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
	        	}
	        	disabled = (String)((Map)((Object[])ccinfo.get("acl-multi-field-list"))[0]).get("disabled");
	        	logger.info("Cost center " + returnValue + " has disabled value of " + disabled);
	        	// A cost center with a non-empty disabled attribute keeps the route's audit id but
	        	// bills not-assigned, e.g. to-meeting-host with a disabled center gives
	        	// not-assigned and audit 3.
	        	if(disabled != null && disabled.length() > 0){
	        		Row disabledRow = Row.emptyRow();
	        		disabledRow.set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
	        		disabledRow.set(Transcript.AUDIT_ID, auditId);
	        		return disabledRow;
	        	}
	        	
	        	// Normal result: the chosen value and the audit id of the route that chose it.
	        	row = Row.emptyRow().set(Transcript.DATA_FIELD_ID, returnValue);
	        	row.set(Transcript.AUDIT_ID, auditId);
	        	
	        	return row;
			}catch(StatusException.NoData nd){
				// Both fallbacks call getNotAssignedValue again, which can throw out of this
				// method.
				logger.info("Setting chargebacks to unassigned " + transcript.getString(Transcript.ID) + " as chargebacks hasn't been set up for the account.");
				return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			}catch(Exception e){
				logger.error("Setting chargebacks to unassigned because of exception during determining settings");
				logger.error(e.getMessage());
				return Row.emptyRow().set(Transcript.DATA_FIELD_ID, getNotAssignedValue(ctx));
			}
		}
		
		/** Cost center of the first host to enter the meeting, falling back to the meeting owner's */
		private static String getMeetingHostCostCenter(Context ctx, Id scoId, Row transcript, boolean useCurrentTranscript) throws Exception {
			String returnValue = null;
			
			try{
				// The first host's transcript gives the principal whose cost-center field is read.
				Row host = ScoDAL.getFirstMeetingHost( ctx, scoId, transcript, useCurrentTranscript );
				ActionResponse resp = new ActionResponse();
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
	        	req.set( "acl-id", host.getLong(Transcript.PRINCIPAL_ID) );
	        	req.set( "filter-field-id", "cost-center" );
	        	ctx.dispatch("acl-field-info", req, resp);
	        	Map info = resp.getResultMap();
	        	// No single field gives the not-assigned df-id as text, e.g. 42 becomes "42".
	        	if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
	        		return Long.toString(getNotAssignedValue(ctx));
	        	}
	        	returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
	        	logger.info("Cost Center of first meeting host to enter: " + returnValue);
			}catch(Exception e){
				// Any failure above, including no host transcript, falls back to the
				// owner-principal-id of the meeting's ACL row.
				ActionRequest req = new ActionRequest(new HashMap(), ctx);
	            req.set("acl-id",  scoId);
	            Row sco = ctx.fetch(new Acl(req));
	            String value = sco.getString("owner-principal-id");
	            logger.info("Chargebacks enabled per meeting:" + value);
	        	ActionResponse resp2 = new ActionResponse();
	        	ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
	            req2.set("acl-id", value);
	            req2.set("filter-field-id","cost-center");
	            ctx.dispatch("acl-field-info", req2, resp2);
	            Map info = resp2.getResultMap();
	            if(info.size() != 1 || ((Object[])info.get("acl-fields")).length != 1){
	            	return Long.toString(getNotAssignedValue(ctx));
	            }
	            returnValue = (String)((Map)((Object[])info.get("acl-fields"))[0]).get("value");
			}

			// Can be null when the field has no value; both callers map null to not-assigned.
			return returnValue;
		}
		
		/** Looks up the df-id of the account's "not-assigned" chargeback value */
		private static long getNotAssignedValue(Context ctx) throws Exception {
			// The df-id of the entry whose chargebacks value is "not-assigned" in the account's
			// list.
			ActionResponse resp2 = new ActionResponse();
        	ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
            req2.set("acl-id", ctx.getAccount());
            req2.set("filter-field-id", "chargebacks");
            req2.set("filter-value", "not-assigned");
            // The login requirement is lifted for this one dispatch and set to true again after
            // it.
            ctx.setIsLoginRequired(false);
            ctx.dispatch("acl-multi-field-list", req2, resp2);
            ctx.setIsLoginRequired(true);
            Map info = resp2.getResultMap();
            
            // No entry gives NoData; the df-id string is parsed as a long, e.g. "17" gives 17, and
            // a non-numeric df-id throws NumberFormatException.
            if(info.size() != 1 || info.get("acl-multi-field-list") == null || ((Object[])info.get("acl-multi-field-list")).length == 0 || ((Object[])info.get("acl-multi-field-list"))[0] == null){
            	throw new StatusException.NoData();
            }
            String value = (String)((Map)((Object[])info.get("acl-multi-field-list"))[0]).get("df-id");
            return Long.parseLong(value);
		}

		/**
		 * Looks for a transcript of this request context for the sco and, when accepted, stores
		 * its id, ticket, sco id and physical path in mapping. true lets MapContent serve content
		 * at once; false sends it through checkSco and transcript creation.
		 */
		private static boolean findTranscript(ActionRequest req, Context ctx, boolean selfReg,
				Row sco, String folder, Row mapping) throws Exception {

			String type = sco.getString(Sco.TYPE);
			Id scoId = null;

			if (logger.isDebugEnabled())
				logger.debug("findTranscript(), req=" + TextUtil.mapToString(req.getMap()));

			// Links and events look for their source sco's transcript, unless folder equals the
			// bare string "event" or "custom".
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
				// No folder: meetings accept a transcript on any asset, other scos the default
				// folder's type (output). A named folder gives its type, and an unknown folder
				// gives null and a lookup without an asset.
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
				// When the first lookup finds nothing, meetings retry with their active asset and
				// curricula without an asset; any other type, or a failed retry, returns false.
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

			// Self-registration resets the found transcript to not attempted and always accepts
			// it, skipping the checks below.
			if (selfReg) {
				ctx.update( useCurrentTranscript ?
						new CurrentTranscript(tr.getId(Transcript.ID))
							.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED)
						:
						new Transcript(tr.getId(Transcript.ID))
							.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED));
			} else if (folder.length() == 0 &&
					!Transcript.STATUS_NOT_ATTEMPTED.equals(tr.getString(Transcript.STATUS))) {
				// Root launches of a transcript past not attempted are accepted only in the cases
				// below; folder requests and not-attempted transcripts skip them. Events check
				// their source sco's icon and type.
				Row sourceSco;
				if (Sco.TYPE_EVENT.equals(type)) {
					sourceSco = ctx.fetch(Sco.class, sco.getLong(Sco.SOURCE_ID));
				} else {
					sourceSco = sco;
				}
				// An archive launched by the launcher with pbMode is accepted when mask 4 passes;
				// otherwise only within 10 seconds of the transcript's creation, and only if it
				// has a principal or is completed. Created at t, a request at t+8s is inside the
				// window, at t+11s outside.
				if (Sco.ICON_ARCHIVE.equals(sourceSco.getString(Sco.ICON)) &&
						(Sco.TYPE_CONTENT.equals(sourceSco.getString(Sco.TYPE)) ||
						Sco.TYPE_LINK.equals(sourceSco.getString(Sco.TYPE))) &&
						req.contains("launcher") && req.contains("pbMode")) {
					try {
						ctx.checkPermissions(4L, scoId);
					} catch (Exception e) {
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
					// A proto redirect swaps in the transcript of the redirect ticket and accepts
					// it only while completed, not yet closed and within 10 seconds of creation;
					// any failure, including mask 4, returns false.
					try {
						ctx.checkPermissions(4L, scoId);
						tr = TrackingManager.getTranscriptByTicket(ctx, req.getString("proto-redirect-ticket"));

						Date nowDate = new Date();
						Date graceDate = new Date(tr.getDate(Transcript.DATE_CREATED).getTime() + 10 * 1000);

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
					// Otherwise links, curricula and scos whose source is a course accept only an
					// anonymous incomplete transcript; every other case returns false.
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
			// Written before the asset lookup, so mapping keeps these values even when the method
			// then returns false.
			mapping.set(Transcript.ID, tr.getId(Transcript.ID));
			mapping.set(Transcript.TICKET, tr.getString(Transcript.TICKET));
			mapping.set(Sco.ID, scoId);

			// A transcript without an asset maps to an empty physical path and goes on to the
			// final status test.
			if (tr.isNull(Transcript.ASSET_ID)) { // no asset
				mapping.set("physical-path", "");
			} else {
				try {
					Row folderAsset = null;
					String icon = sco.getString(Sco.ICON);
					// PDF scos asked for by the HTML client (live or recording) take their asset
					// from the source sco through dedicated lookups; everything else uses the
					// folder's type. A resolved asset returns true at once, so the final status
					// test is not reached.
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
					// When the folder asset cannot be read, the transcript's own asset is used; if
					// the sco has no such asset the transcript is refused.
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

			// Reached for transcripts without an asset or resolved through the fallback: accepted
			// under self-registration or when past not attempted.
			return (selfReg || !Transcript.STATUS_NOT_ATTEMPTED.equals(tr.getString(Transcript.STATUS)));
		}

		/**
		 * Returns the reserved licence id, or -1 when no reservation applies: curricula, anonymous
		 * sessions, tickets starting with "*" and virtual classroom scos. Virtual classrooms still
		 * check the concurrent learner quota, which can throw.
		 */
		private static long updateTrainingUserQuota(Context ctx, Row sco, Row transcript) throws Exception {
			// Fetched before the skip test because both the reservation and the concurrent learner
			// check take it.
			Row namedVCQuota = QuotaManager.checkAndGetNamedVCLicense(ctx, sco.getId(Sco.ID), sco.getId(Sco.ACCOUNT_ID));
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
				return QuotaManager.reserveTrainingLicense(ctx, sco.getId(Sco.ACCOUNT_ID), transcript, namedVCQuota,
						AccountUtils.isSku23(ctx, sco.getId(Sco.ACCOUNT_ID)));
			}
		}

		/**
		 * Training scos only: finds the content under any chain of course scos, and for producer
		 * or presentation-hybrid content processes its SWF; an AS3 presentation also gets the
		 * content viewer of its output asset patched. Errors in the SWF step are logged, never
		 * thrown.
		 */
		private static void patchPresenterContentInTraining(Context ctx, Row sco) throws Exception {

			boolean isTraining = ScoLicenseTypeManager.isTraining(ctx, sco);
			if (isTraining) {
				Row tmpScoInfo = null;
				boolean isPPT = false;
				boolean processSWF = false;
				SwfFileParser.SWFFileInfo swfFileInfo = null;

				// The requested sco's own icon can turn SWF processing on even when the content at
				// the end of the chain is of another kind.
				if (sco.contains(Sco.ICON)) {
					String tmpScoIcon = sco.getString(Sco.ICON);
					processSWF = tmpScoIcon.equals(Sco.ICON_PRODUCER) || tmpScoIcon.equals(Sco.ICON_PRODUCER_HYBRID) ||
							tmpScoIcon.equals(Sco.ICON_PRESENTATION_HYBRID);
				}

				// Follows SOURCE_ID while the sco is a course whose source id differs from its id,
				// e.g. course A to course B to producer C stops at C.
				tmpScoInfo = sco;
				while (tmpScoInfo.contains(Sco.ICON) && tmpScoInfo.getString(Sco.ICON).equals(Sco.ICON_COURSE)
						&& !tmpScoInfo.getString(Sco.ID).equals(tmpScoInfo.getString(Sco.SOURCE_ID))) {   //for course sources id is id

					tmpScoInfo = ctx.fetch(new Sco(tmpScoInfo.getId(Sco.SOURCE_ID)));
				}

				// isPPT depends only on the content at the end of the chain; it alone decides
				// whether the viewer is patched.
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

    // round-robin state for choosing local edge hosts
    private static LastLocalEdgeChosen m_lastLocalPrimaryEdge = new LastLocalEdgeChosen();

    /**
     * The backup index for meetings on general hosts; the two fields below hold the same pair for
     * seminars on dedicated webinar servers, and appendFcsInfo picks one pair per launch.
     */
    private static LastLocalEdgeChosen m_lastLocalBackupEdge = new LastLocalEdgeChosen();

    static private LastLocalEdgeChosen m_lastLocalPrimaryEdgeDedicatedForSeminar = new LastLocalEdgeChosen();

    static private LastLocalEdgeChosen m_lastLocalBackupEdgeDedicatedForSeminar = new LastLocalEdgeChosen();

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

		/**
		 * Both fetches fail with the fetch's own exception when a sco does not exist. The
		 * requested sco must have no source and the other sco must be a meeting; the error names
		 * folder-id when no meeting id was sent, else source-sco-id.
		 */
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception { //NOPMD
			Id requestScoId = req.getId(Sco.ID);
			Id meetingScoId = req.getId("meeting-sco-id");

			Row scoInfo = ctx.fetch(new Sco(requestScoId));  // Verification of sco exists.
			Row meetingScoInfo = ctx.fetch(new Sco(meetingScoId)); // Verification of sco exists.
			Id sourceScoId = scoInfo.getId(Sco.SOURCE_ID);
			long version = scoInfo.getLong(Sco.VERSION);
			if (sourceScoId != null) {
				logger.warn("Source-Sco-Id is non-null for sco:" + requestScoId.getDatabaseId());
				String field = (meetingScoId == null) ? Sco.FOLDER_ID : Sco.SOURCE_ID;
				throw new StatusException.Invalid.NotAllowed(field, 0);
			}
			if (!meetingScoInfo.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)) {
				logger.warn("Folder-Id not of type meeting for sco:" + requestScoId.getDatabaseId());
				throw new StatusException.Invalid.NotAllowed(Sco.TYPE, 0);
			}

			// The latest asset sco is looked up from the requested sco, the meeting and the
			// requested sco's version.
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

		/**
		 * With a sco-id or type in the request only the byte and file counts of that sco's asset
		 * of that type change; otherwise the request itself becomes an Asset row, created when it
		 * carries no asset id and updated when it does.
		 */
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception { //NOPMD

			if (req.contains(ScoAsset.SCO_ID) || req.contains(ScoAsset.TYPE)) {
				ScoDAL.updateScoAsset(ctx, req.getId(ScoAsset.SCO_ID), req.getString(ScoAsset.TYPE), req.getLong(Asset.BYTE_COUNT), req.getLong(Asset.FILE_COUNT));
			} else {
				boolean create = !req.contains(Asset.ID);

				if (req.contains(Asset.PHYSICAL_PATH)) {
					String assetPath = req.getString(Asset.PHYSICAL_PATH);
					// A given physical path must pass ESAPI's "FileNameNoTraversal" rule, at most
					// 255 characters and not null; a failure is logged and rejected as
					// IllegalValue.
					if (!ESAPI.validator().isValidInput("URLContext", assetPath, "FileNameNoTraversal", 255, false)) {
						logger.warn("asset-update called with invalid path=" + assetPath);
						throw new StatusException.Invalid.IllegalValue(Asset.PHYSICAL_PATH, 0);
					}
				}

				// Only a newly created asset is echoed back in the response, with the id the
				// update assigned.
				Asset asset = new Asset(req);
				ctx.update(asset);
				if (create) {
					resp.add("asset", asset);
				}
			}

		}
	}

	/**
	 * Action "asset-info": an asset by non-blank asset id, otherwise the asset of the given sco
	 * and type; asset-hosts=true adds the hosts that hold it.
	 */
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
			if (req.contains(Asset.ID) && req.getString(Asset.ID)!=null && req.getString(Asset.ID).trim().length()>0) {
				asset = new Asset(ctx.fetch(new Asset(req)));
			}
			else {
				asset = DataManager.getAsset(ctx, req.getId(ScoAsset.SCO_ID), req.getString(ScoAsset.TYPE));
			}
			resp.add("asset", asset);
			if (req.contains("asset-hosts") && req.getBoolean("asset-hosts")) {
				Rows hosts = ClusterDAL.getAvailableAssetHosts(ctx, asset.getId(Asset.ID));
				resp.add("asset-hosts", "host", hosts);
			}
		}

	}

    /**
     * Joins each path to ConfigProperty.contentPath by string concatenation and compares canonical
     * forms, so ".." segments and symlinks are resolved first. Example: base "12/1-3/input/" and
     * target "12/1-3/input/../../x" become .../12/1-3/input and .../12/x, so the target is
     * rejected.
     */
    private static boolean isWithinFolder(final String basePath, final String path) throws IOException {
        final String base = new File(ConfigProperty.contentPath + basePath).getCanonicalPath();
        final String target = new File(ConfigProperty.contentPath + path).getCanonicalPath();
        // Comparing against base plus separator keeps a sibling folder out: base ".../1-3" must
        // not accept ".../1-30/x".
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    //--< Action Handlers >--------------------------------------------------------------------------------------------|

    private static class ScoAssets extends ActionHandler {

        public String getName() {
            return "sco-assets";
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

        /**
         * Lists the sco's assets after a mask-4 check: all versions, or the current set
         * (max-version switches the lookup mode); optionally the entries of the listed assets and
         * the source sco's assets.
         */
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            final Sco sco = new Sco(req);
            ctx.checkPermissions(4L, sco);

            Rows assets = null;

            if( req.contains("all-versions") && req.getBoolean("all-versions") ) {
                assets = ScoDAL.getScoAssetsAllVersions(ctx, sco);
            } else {
                assets = ScoDAL.getScoAssets(ctx, sco, req.contains("max-version") && req.getBoolean("max-version"), null);
            }
            resp.add("sco-assets", "sco-asset", assets);

            if ( req.contains("asset-entries") && req.getBoolean("asset-entries") ) {

                // Entries are keyed by filename across all assets, so a name present in several
                // assets keeps the last one iterated, and the output order follows the HashMap.
                final HashMap entries = new HashMap();

                for (final Iterator i=assets.iterator(); i.hasNext();) {
                    final Row asset = (Row)i.next();

                    Rows aEntries = ctx.fetchRows(new AssetEntry(asset.getId("asset-id")));

                    for (Iterator i2 = aEntries.iterator(); i2.hasNext(); ) {
                        final Row aEntry = (Row) i2.next();
                        entries.put(aEntry.getString("filename"), aEntry);
                    }
                }

                resp.add("asset-entries", "asset-entry", Rows.getRows( new LinkedList( entries.values() ) ));
            }

            // Source assets are listed only when the sco has a source, with the same version
            // options as the sco's own list.
            if ( req.contains("source-sco-assets") && req.getBoolean("source-sco-assets") ) {
                final Row scoInfo = ctx.fetch(sco);
                if ( ! scoInfo.isNull(Sco.SOURCE_ID) ) {
                    Rows sourceAssets = null;
                    
                    if( req.contains("all-versions") && req.getBoolean("all-versions") ) {
                       sourceAssets = ScoDAL.getScoAssetsAllVersions(ctx, scoInfo.getId(Sco.SOURCE_ID));
                    } else {
                       sourceAssets = ScoDAL.getScoAssets(ctx, scoInfo.getId(Sco.SOURCE_ID),
                                req.contains("max-version") && req.getBoolean("max-version"), null);
                    }
                    
                    resp.add("source-sco-assets", "sco-asset", sourceAssets);
                }
            }
        }
    }

    /**
     * Action "asset-entry-update": each of the three file names that is present and non-null must
     * pass the same ESAPI rule as asset-update before the entry is written; absent names are not
     * checked.
     */
    private static class AssetEntryUpdate extends ActionHandler {

        public String getName() {
            return "asset-entry-update";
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

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {
            
            // Built from the request before validation, but nothing is written until every check
            // below has passed.
            final AssetEntry aEntry = new AssetEntry(req);
            
            if ( req.contains(AssetEntry.FILENAME) && req.getString(AssetEntry.FILENAME) != null ) {
                String filename = req.getString(AssetEntry.FILENAME);
                if ( ! ESAPI.validator().isValidInput("URLContext", filename,
                        "FileNameNoTraversal", 255, false) ) {
                    DataManager.logger.warn("asset-entry-update called with invalid filename=" + filename);
                    throw new StatusException.Invalid.IllegalValue(AssetEntry.FILENAME, 0);
                }
            }
            
            if ( req.contains(AssetEntry.FILENAME_HTML5) && req.getString(AssetEntry.FILENAME_HTML5) != null ) {
                String filename = req.getString(AssetEntry.FILENAME_HTML5);
                if ( ! ESAPI.validator().isValidInput("URLContext", filename,
                        "FileNameNoTraversal", 255, false) ) {
                    DataManager.logger.warn("asset-entry-update called with invalid html5 filename=" + filename);
                    throw new StatusException.Invalid.IllegalValue(AssetEntry.FILENAME_HTML5, 0);
                }
            }
            
            if ( req.contains(AssetEntry.FILENAME_SWF) && req.getString(AssetEntry.FILENAME_SWF) != null ) {
                String filename = req.getString(AssetEntry.FILENAME_SWF);
                if ( ! ESAPI.validator().isValidInput("URLContext", filename,
                        "FileNameNoTraversal", 255, false) ) {
                    DataManager.logger.warn("asset-entry-update called with invalid swf filename=" + filename);
                    throw new StatusException.Invalid.IllegalValue(AssetEntry.FILENAME_SWF, 0);
                }
            }
            
            ctx.update(aEntry);
        }
    }

    private static class ScoUpload extends ActionHandler {

        public String getName() {
            return "sco-upload";
        }

        public int getUpdate() {
            return 0;
        }

        public long getAccess() {
            return 1L;
        }

        public String getModuleId() {
            return "SCO";
        }

        /**
         * Validates the file type and access, creates a new input asset version, marks this host
         * as holding it, and returns the server path each uploaded file must be written to, then
         * dispatches build-input unless build is false.
         */
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {


            // The extension (from the last dot, lowercased) must occur after index 0 in sco-ext
            // plus ", *.zip". Example: file "deck.PPTX" with sco-ext "*.pptx" gives ".pptx" found
            // at 1, valid. A name without a dot, or whose only dot is first, is rejected as
            // Format.
            if ( req.contains("sco-ext") && req.getString("sco-ext") != null ) {
                boolean isValidExt = false;

                final int extStart = req.getString("file").lastIndexOf('.');
                if ( extStart > 0 ) {
                    final String ext = req.getString("file").substring(extStart).toLowerCase();
                    final String valids = req.getString("sco-ext").toLowerCase() + ", *.zip";

                    isValidExt = valids.indexOf(ext) > 0;
                }
                if ( ! isValidExt ) {
                    throw new StatusException.Invalid.Format("file", 0);
                }
            }

            final Sco sco = new Sco(req);
            // Mask 8 on the sco, or for a limited admin uploading to their own account id, mask
            // 17592186044416 on the account; any other failure rethrows the first error.
            try {
                ctx.checkPermissions(8L, sco);
            } catch (Exception e) {
				if (req.contains("acl-id") && req.getLong("acl-id") == ctx.getAccount().getDatabaseId()
						&& ctx.isLimitedAdmin()) {
					ctx.checkPermissions(17592186044416L, ctx.getAccount());
                } else {
                    throw e;
                }

            }
            
 			// The quota check runs before any asset row exists, so a refused upload leaves nothing
 			// behind.
 			QuotaManager.checkQuotaAvailable(ctx, sco.getId( Sco.ID ), null, 0, 1L);

            // no-version-in-path builds the path without a version number or type folder;
            // otherwise the next version is used.
            long version = NEXT_VERSION;
            if ( req.contains( "no-version-in-path" ) && req.getBoolean( "no-version-in-path" ) ) 
                version = NO_VERSIONING;

            // build defaults to true when the parameter is absent.
            boolean buildAssets = (! req.contains("build")) || req.getBoolean("build");

            // Created even when no file follows, so an optional call without files still gets a
            // fresh input version to rebuild.
            final Asset asset = createAsset(ctx, sco, ScoAsset.TYPE_INPUT, version);

            // No file sent: only rebuild the input asset
            if ((req.contains("optional") && req.getBoolean("optional")) && (! req.contains("file") )) {

                // Optional call without files: only the build runs, and no files list is returned.
                if (buildAssets)
                    ctx.dispatch("build-input", req, resp);

                return;
            }
			
            // Records this host as holding the new asset with ready status.
            final AssetHost aHost = new AssetHost( asset.getId( Asset.ID ) );
            aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
            aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
            ctx.update(aHost);

            final List files = new LinkedList();
            final String serverBasePath = asset.getString(Asset.PHYSICAL_PATH);
            // The manifest's folder on the client; upload paths below are taken relative to it.
            final String clientBasePath = getClientBasePath(req);
            // The file rows are read in order for as many "file" values as the request holds, so
            // the rows must be at least that many.
            final Iterator<Row> i = req.getRows().iterator();
            
            for (int j = 0; j < req.getCount("file"); j++ ) {
                final Row file = Row.emptyRow();
                final Row row = i.next();
                
                // The target name comes from target-file, else from fieldName when
                // file-name-from-field is set, else from file itself.
                String filePath = row.contains( "target-file" ) ? row.getString( "target-file" ) :
                		row.contains( "file-name-from-field" ) ? row.getString( "fieldName" ) : row.getString( "file" );

                // The lowercased base name must pass FileUtil.isValidFileName against the
                // configured invalid types and the account's SWF upload block.
                if(!FileUtil.isValidFileName(FilenameUtils.getName(filePath).toLowerCase(), 
                		ConfigProperty.contentInvalidTypes, ctx.getIsSWFUploadBlocked() ))
                	throw new StatusException.Invalid.InvalidType(filePath);

                // Example: asset path "12/1-3/input/" and upload "a/b.htm" give
                // "12/1-3/input/a/b.htm"; a path that resolves outside the asset folder is refused
                // as InvalidType.
                final String targetPath = serverBasePath + getUploadPath(clientBasePath, filePath);
                if (!isWithinFolder(serverBasePath, targetPath))
                    throw new StatusException.Invalid.InvalidType(filePath);

                file.set( "path", targetPath);
                files.add(file);
            }
            // One path per uploaded file, in request order.
            resp.add("files", "file", Rows.getRows(files));

            if (buildAssets)
                ctx.dispatch("build-input", req, resp);
        }
    }


    
    /**
     * Action "sco-archive-edit": copies the current output asset into a new input version and
     * rebuilds it; with edit-info it also sets ACL fields 171 and 189 through acl-field-update.
     */
    private static class scoArchiveEdit extends ActionHandler {
    	
    	 public String getName() {
             return "sco-archive-edit";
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

         public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                 throws Exception {
        	 
      		final Sco sco = new Sco(req);
            
            try {
                ctx.checkPermissions(8L, sco);
            } catch (Exception e) {               
                throw e;
            
            }
   			// A transcript ticket is required in addition to the SCO permission, unless the edit
   			// is one the WebRTC server made (cas-edit-recording: its edit and its revert).
   			if( !req.contains( Transcript.TICKET ) && !req.contains("cas-edit-recording")){
   				// Both a ticket and the cas-edit-recording flag missing is refused even after the
   				// mask-8 check passed.
   				throw new StatusException.NoAccess.Denied();
   			}
   			try {
   				// Quota is checked before the copy, so a refused edit creates no asset.
   				QuotaManager.checkQuotaAvailable(ctx, sco.getId(Sco.ID), null, 0, 1L);
   			

                long version = NEXT_VERSION;
                boolean buildAssets = true;
                
                // The new input version starts as a copy of the current output files, both paths
                // resolved under contentPath.
                final Asset asset = createAsset(ctx, sco, ScoAsset.TYPE_INPUT, version);
                String dest = asset.getString(Asset.PHYSICAL_PATH);
                String source = getAsset(ctx,sco,ScoAsset.TYPE_OUTPUT).getString(Asset.PHYSICAL_PATH);
                
                File fd = new File(ConfigProperty.contentPath + dest);
                File fs = new File(ConfigProperty.contentPath + source);
                ShellUtil.copyFiles(fs, fd, null);
				
                // Marks this host as ready for the copied asset before the build runs.
                final AssetHost aHost = new AssetHost( asset.getId( Asset.ID ) );
                aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
                aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
                ctx.update(aHost);

                if (buildAssets)
                    ctx.dispatch("build-input", req, resp);
                
                //update acl field here
                if (req.contains("edit-info")) { 
                    // The request object itself is reused for the field updates, so the values set
                    // here stay in req afterwards.
                    req.set(AclField.ID, sco.getId(Sco.ID));
                    req.set(AclField.FIELD_ID, "171");
                    if ("false".equals(req.getString("edit-info"))) {
                        req.set(AclField.VALUE,"false");
                    } else {
                        req.set(AclField.VALUE,"true");
                    }
                    ctx.dispatch("acl-field-update", req, resp);
                    
                    req.set(AclField.ID, sco.getId(Sco.ID));
                    req.set(AclField.FIELD_ID, "189");
                    // edit-info "false" stores "false" in field 171 and clears field 189; any
                    // other value stores "true" and, with edited-duration present, writes it to
                    // field 189, else leaves 189 as it was.
                    if ("false".equals(req.getString("edit-info"))){
                        req.setNull(AclField.VALUE);
                        ctx.dispatch("acl-field-update", req, resp);
                                              
                    } else if (req.contains("edited-duration")){
                        req.set(AclField.VALUE,req.getString("edited-duration"));
                        ctx.dispatch("acl-field-update", req, resp);
                    } 
                    
                }

			} catch (Exception e) {
				throw e;
			}
		}

         
    }
    
    
    /**
     * A recording replaced by an upload (replace-info, its length replaced-duration) or put back to
     * its original (revert-to-original): a new version built from the current output, whose version
     * folder holds the replacement. recording-replaced tells which; a version put back is the
     * original version the players and the status checks read.
     */
    private static class ScoArchiveReplace extends ActionHandler {
        public String getName() { return "sco-archive-replace"; }
        public int getUpdate() { return 0; }
        public long getAccess() { return 5L; }
        public String getModuleId() { return "SCO"; }

        /**
         * Same copy-and-rebuild steps as sco-archive-edit, with a mask-8 check but no ticket
         * requirement, followed by the three recording fields.
         */
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            final Sco sco = new Sco(req);
            ctx.checkPermissions(8L, sco);
            QuotaManager.checkQuotaAvailable(ctx, sco.getId(Sco.ID), null, 0, 1L);
            final Asset asset = createAsset(ctx, sco, ScoAsset.TYPE_INPUT, NEXT_VERSION);
            String source = getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT).getString(Asset.PHYSICAL_PATH);
            ShellUtil.copyFiles(new File(ConfigProperty.contentPath + source), new File(ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH)), null);
            final AssetHost aHost = new AssetHost(asset.getId(Asset.ID));
            aHost.set(AssetHost.HOST_ID, ConfigProperty.hostId);
            aHost.set(AssetHost.STATUS, AssetHost.STATUS_READY);
            ctx.update(aHost);
            ctx.dispatch("build-input", req, resp);

            // revert sets recording-replaced to false, deletes the edited duration and stores the
            // max version read after the new asset was created as the original version; otherwise
            // recording-replaced is true and the duration comes from replaced-duration.
            boolean revert = req.contains("revert-to-original") && req.getBoolean("revert-to-original");
            setField(ctx, sco, FieldName.AF_RECORDING_REPLACED, String.valueOf(!revert));
            setField(ctx, sco, FieldName.AF_RECORDING_EDITED_DURATION, revert ? null : req.getStringValue("replaced-duration"));
            if (revert)
                setField(ctx, sco, FieldName.AF_RECORDING_ORIGINAL_VERSION, String.valueOf(ScoManager.getMaxVersion(ctx, sco.getId(Sco.ID))));
        }

        /**
         * A null value deletes the field row instead of writing an empty value.
         */
        private static void setField(Context ctx, Sco sco, String fieldId, String value) throws Exception {
            if (value == null) {
                ctx.delete(new AclField(sco.getId(Sco.ID), fieldId));
            } else {
                AclManager.updateAclField(ctx, sco.getId(Sco.ID), fieldId, value);
            }
        }
    }

     private static class MapUpload extends ActionHandler {

        public String getName() {
            return "map-upload";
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

        /**
         * For each requested file returns the first current asset of the sco that already holds it
         * on disk, or a null path when none does; both mask 524288 and mask 8 are required.
         */
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            final Sco sco = new Sco(req);
            ctx.checkPermissions(524288L, sco);
            ctx.checkPermissions(8L, sco);

            List files = new LinkedList();
            String clientBasePath = getClientBasePath(req);
            Rows assets = ScoDAL.getScoAssets(ctx, sco, false, null);

            // Each file name is made relative to the manifest folder as for uploads, then tried
            // against every asset in list order.
            for (final Iterator<Row> r = req.getRows().iterator(); r.hasNext(); ) {

                String uploadFile = r.next().getString("file");
                String file = getUploadPath(clientBasePath, uploadFile);
                String retFile = null;
                for (final Iterator<Row> i = assets.iterator(); i.hasNext(); ) {

                    Asset asset = new Asset(i.next());
                    String filePath = asset.getString(Asset.PHYSICAL_PATH) + file;
                    final File f = new File(ConfigProperty.contentPath + filePath);
                    // A file counts only if it exists and resolves inside that asset's folder.
                    if( f.exists() && isWithinFolder(asset.getString(Asset.PHYSICAL_PATH), filePath)) {
                        retFile = filePath;
                        break;
                    }

                }
                files.add(Row.emptyRow().set("path", retFile));
            }
            resp.add("files", "file", Rows.getRows(files));
        }

    }



    private static class MeetingPasscodeValidate extends ActionHandler {

        public String getName() {
            return "meeting-passcode-validate";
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

        /**
         * Validates meeting-passcode against the room's stored passcode when the account has
         * FEATURE_MEETING_PASSCODE_NOTALLOWED disabled; a plain passcode that passes is returned
         * as a "$$" token for this session, and the passcode is removed from the next URL.
         */
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            // The sco comes from sco-id or, without it, from the path.
            Row sco =  req.contains(Sco.ID) ? ctx.fetch(new Sco(req.getId(Sco.ID))) :
                ScoManager.getScoByURL( ctx, req.getString("path") );

            Id accountId = sco.getId(Sco.ACCOUNT_ID);
            if ( FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_MEETING_PASSCODE_NOTALLOWED) ) {

                String validPassCode = ScoDAL.getPasscodeValue(ctx, sco.getId(Sco.ID));
                String initVectorPassCode = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId( Sco.ID ));

                // Stored values starting with "#V1#" are decrypted with the room's init vector
                // when both exist.
                if (initVectorPassCode != null && validPassCode != null && validPassCode.startsWith("#V1#")) {
                    validPassCode = CryptoUtil.decryptAESString(validPassCode, initVectorPassCode);
                }

                // A room without a stored passcode needs no validation and gets no token.
                if (validPassCode != null) {
                    String reqPassCode = req.getStringValue("meeting-passcode");
                    // Throws NoPasscode or Passcode when the sent value does not match.
                    validateEncryptedPasscode(ctx, req, String.valueOf(ctx.getSession().getDatabaseId()), validPassCode, reqPassCode);
                    // Only a plain passcode is turned into a token: "$$::" + encrypted session id
                    // + "::" + encrypted passcode; a "$$" token sent in is not reissued.
                    if(!reqPassCode.startsWith("$$")) {
                        String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
                        String encryptedPasscode =
                                    "$$::" +
                                            CryptoUtil.encryptAESStringByInitVectorOrDefault(String.valueOf(ctx.getSession().getDatabaseId()), initVector) +
                                            "::" +
                                            CryptoUtil.encryptAESStringByInitVectorOrDefault(reqPassCode, initVector);
                        final Row passcodeRow = Row.emptyRow();
                        passcodeRow.set("passcode", encryptedPasscode);
                        resp.add("passcode", passcodeRow);

                        String next = req.contains("next") ? req.getString("next") : null;
                        if (next != null) {
                            if (next.contains("meeting-passcode=") || next.contains("override:meeting-passcode")) {
                                // Example: "/r1?a=1&meeting-passcode=x" splits at index 3 into
                                // "/r1" and "a=1&meeting-passcode=x", giving "/r1?a=1".
                                int delimiterIndex = next.indexOf("?");
                                String queryString = next.substring(delimiterIndex + 1);
                                queryString = removeMeetingPassCode(queryString);
                                final Row updatedNext = Row.emptyRow();
                                updatedNext.set("updatedNext", next.substring(0, delimiterIndex) + "?" + queryString);
                                resp.add("updatedNext", updatedNext);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Keeps each name=value pair whose name is neither meeting-passcode nor
         * override:meeting-passcode. A parameter without a value ("flag" or "a=") is dropped, and
         * a value containing "=" keeps only its part up to the next "=". Example:
         * "a=1&meeting-passcode=x&b" gives "a=1".
         */
        private static String removeMeetingPassCode(String query){
            String[] params = query.split("&");
            StringBuilder updatedQuery = new StringBuilder();
            for (String param : params) {
                String name;
                String value;
                try {
                    name = param.split("=")[0];
                    value = param.split("=")[1];
                }catch (ArrayIndexOutOfBoundsException e){
                    continue;
                }
                if (!name.equals("meeting-passcode") && !name.equals("override:meeting-passcode")) {
                    updatedQuery.append("&");
                    updatedQuery.append(name);
                    updatedQuery.append("=");
                    updatedQuery.append(value);
                }
            }
            // Every kept pair is written with a leading "&", so the first character is cut; no
            // pair kept gives "".
            return updatedQuery.length() > 0 ? updatedQuery.substring(1) : "";
        }
    }

    /**
     * Action "log-disclaimer-consent": logs a rejection or an acceptance of the meeting terms with
     * the disclaimer text; a guest who is not logged in and sends guestName is logged as
     * "GUEST=<trimmed name>," before the user description.
     */
    private static class LogDisclaimerConsent extends ActionHandler {

        public String getName() {
            return "log-disclaimer-consent";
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

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp)
                throws Exception {

            if (! req.getBoolean("disclaimer-consent")){
                Log.access.log("SCO", "WA_NO_ACCESS_TERMS_REJECTED",
                                (ctx.isLoggedIn() || !req.contains("guestName") ? "" : "GUEST=" + req.getString("guestName").trim() +","  ) + ctx.getUserDesc(),
                                null,
                                null,
                                new String[]{req.contains("disclaimer") ? req.getString("disclaimer") :""},
                                null,
                        null);
            }else {
                Log.access.log("SCO", "IA_MEETING_TERMS_ACCEPTED",
                                (ctx.isLoggedIn() || !req.contains("guestName") ? "" : "GUEST=" + req.getString("guestName").trim() + ","  ) + ctx.getUserDesc(),
                                null,
                                null,
                                new String[]{req.contains("disclaimer") ? req.getString("disclaimer") :""},
                                null,
                                null);
            }

        }
    }

    private static class MapInfo extends ActionHandler {

        public String getName() {
            return "map-info";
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

		/**
		 * Loads the sco by id or path and adds what a launch page reads: sco, source-sco, view and
		 * passcode flags, meetingLaunch, connect version, webrtc-info and extra. Access is checked
		 * per sco type, and meeting or content scos with a ticket get a launch URL in extra.url.
		 */
		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
            logger.info("XXXXXX ====================================== ");
            logger.info("XXXXXX action: map-info");
            logger.info("XXXXXX ====================================== ");

			// we need the sco
			Row sco = req.contains(Sco.ID) ?
            		ctx.fetch(new Sco(req.getId(Sco.ID))) :
            		ScoManager.getScoByURL(ctx, req.getString("path"));

			/*
			 * only add sco stuff if it's not an event or a link
			 * for link and event, you have to find the source and map it
			 */
			if(!Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)) && !Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) {
				// Links and events never send their own row as "sco"; mapInfoLink and mapInfoEvent
				// send the source instead.
				resp.add("sco", sco);
			}

			/*
			 * If the source sco is present, we need to add a new element in the response.
			 */

			Row sourceScoInfo = null;
			// The source sco goes out as a one-row "source-sco" list; a missing source is ignored
			// and sourceScoInfo stays null.
			if(!sco.isNull(Sco.SOURCE_ID))
			{
				try
				{
					// create a list to hold the SCO info
					List<Row> list = new ArrayList<Row>();
					
					// fetch the source sco of the given sco
					sourceScoInfo = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));

					// create a new SCO object with the 'sourceScoInfo' fetched from DB based on the 'sco's' SOURCE_ID
					Sco sourceScoWithFields = new Sco(ctx, sourceScoInfo);
					sourceScoWithFields.contains("");
					
					// add the 'sourceScoWithFields' object to the list for further processing
					list.add(sourceScoWithFields);
					Rows rows = Rows.getRows(list);

					// <source-sco>
					resp.add("source-sco", "source-sco",  rows);

				} catch (StatusException.NoData nd) {
					/*
					 * DO NOTHING.
					 */
				}
			}
						
			/*
			 * fetch the source sco of the source sco, if there is one
			 */
			Row sourceScosSourceScoInfo = null;

			// if there is a source sco of the sco which was in context to begin with before this request
			if (sourceScoInfo != null && !sourceScoInfo.isNull(Sco.SOURCE_ID))
			{
				// The source's source is needed for events and curricula built on courses; a
				// missing one is ignored.
				try
				{
					sourceScosSourceScoInfo = ctx.fetch(new Sco(sourceScoInfo.getId(Sco.SOURCE_ID)));
				}
				catch (StatusException.NoData nd)
				{
					/*
					 * DO NOTHING.
					 */
				}

			}

			// let the swf parser know the icon kinds of the sco and its sources. class member.
			SwfFileParser.setIsIconCaptivateHybrid(sco.getString(Sco.ICON).equals(Sco.ICON_CAPTIVATE_HYBRID));
			// The setters keep their flags in SwfFileParser itself, and the isIcon* getters just
			// below read them straight back for this request.
			SwfFileParser.setIsIconMp3Mp4(sco.getString(Sco.ICON).equals(Sco.ICON_MP4) || sco.getString(Sco.ICON).equals(Sco.ICON_MP3));
			SwfFileParser.setIsIconCourseMP3MP4(sourceScoInfo, sco);	// class member setter method
			SwfFileParser.setIsIconCourseArchive(sourceScoInfo, sco);	// class member setter method
			SwfFileParser.setIsIconEventCourseArchive(sourceScoInfo, sco, sourceScosSourceScoInfo);	// class member setter method
			SwfFileParser.setIsIconCurriculumArchive(sourceScoInfo, sco, sourceScosSourceScoInfo);	// class member setter method
			SwfFileParser.setIsIconEventMP3MP4(sourceScoInfo, sco); // class member setter method
			SwfFileParser.setIsIconEventCourseMP3MP4(sourceScoInfo, sco, sourceScosSourceScoInfo);	// class member setter method
			SwfFileParser.setIsIconCourseCaptivateHybrid(sourceScoInfo, sco);
			SwfFileParser.setIsIconCurriculumCaptivateHybrid(sourceScoInfo, sco);
			
			// Course, curriculum and event-course archives get the courseRecordingHTML flag.
			if (SwfFileParser.isIconCourseArchive() ||
				SwfFileParser.isIconCurriculumArchive() ||
				SwfFileParser.isIconEventCourseArchive())
			{
				viewRecordingCourseInHTML(resp);
			}

			// try to map extra data for the sco
			// this will contain the response element we create below
			Row extra = Row.emptyRow();
			
			/*
			 * flag meetings that are protected by a passcode
			 */
			
			if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE)) && FeatureManager.isDisabled(sco.getId(Sco.ACCOUNT_ID), AccountFeature.FEATURE_MEETING_PASSCODE_NOTALLOWED))
			{	
				// A meeting with a stored passcode, in an account that allows passcodes, is
				// flagged as protected.
				if(ScoDAL.getPasscodeValue(ctx,sco.getId(Sco.ID)) != null)
				{
					// create the new row
					Row isPasscodeProtected = Row.emptyRow();
					isPasscodeProtected.set("is-passcode-protected", "true");
					resp.add("isPasscodeProtected", isPasscodeProtected);
				}
			}
			// A hosted event takes its seminar, training and meeting kind and its id from the
			// source sco; the id chosen here is used for host checks and view settings.
			boolean scoIsEvent = sco.getString(Sco.ICON).equals(Sco.ICON_EVENT);

			boolean scoIsSeminar;
			boolean scoIsTraining;
			boolean scoIsMeeting; 
			Id acutualScoId = null;
			
			/*
			 * work out what kind of sco this is, following the source sco for events
			 */
			Id sourceScoId = sco.getId(Sco.SOURCE_ID);
			if( scoIsEvent && sourceScoId != null)
			{
				/*
				 * It is a Hosted event, we need to check the SCO pointed to by this Event SCO.
				 */
				Row sourceSco = ScoDAL.getScoInfo(ctx, sourceScoId);
				scoIsSeminar = ScoLicenseTypeManager.isSeminar(ctx, sourceSco.getId(Sco.ID));
				scoIsTraining = sourceSco.getString(Sco.ICON).equals(Sco.ICON_VIRTUAL_CLASSROOM);
				scoIsMeeting = sourceSco.getString(Sco.ICON).equals(Sco.ICON_MEETING);
				acutualScoId = sourceScoId; // Set it here for COnsistency and avoid errors while using the actualId
			} else
			{
				scoIsSeminar = ScoLicenseTypeManager.isSeminar(ctx, sco.getId(Sco.ID));
				scoIsTraining = sco.getString(Sco.ICON).equals(Sco.ICON_VIRTUAL_CLASSROOM);
				scoIsMeeting = sco.getString(Sco.ICON).equals(Sco.ICON_MEETING);
				acutualScoId = sco.getId(Sco.ID);
			}
			/*
			 * The meetingLaunch object replaces the <extra> object
			 */
			Row meetingLaunch = Row.emptyRow();
			// meetingLaunch goes into the response first and is filled by mapHTMLViewBeforeLogin
			// just below, before any access check, and later by mapMeetingLaunchInfo.
			resp.add("meetingLaunch", meetingLaunch);


			/*
			 * make the relevant HTML View settings related to meeting
			 */
			mapHTMLViewBeforeLogin(ctx, sco, req, resp, meetingLaunch, scoIsSeminar, scoIsTraining, scoIsMeeting, acutualScoId);

			/*
			 * if we're just checking whether meeting guests are allowed,
			 * answer that and return here
			 */
			if (req.contains("check-guests-allowed"))
			{
				// check-guests-allowed answers only allowGuests for meetings and nothing for other
				// types, then returns before any type-specific check.
				if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE)))
				{
					checkGuestsAllowed(ctx, sco, resp);
				}

				return;
			}
			
			/* Support for password protected recording protection*/
			if((Sco.TYPE_CONTENT.equalsIgnoreCase(sco.getString(Sco.TYPE)) || Sco.TYPE_LINK.equalsIgnoreCase(sco.getString(Sco.TYPE)))
					&& Sco.ICON_ARCHIVE.equalsIgnoreCase(sco.getString(Sco.ICON)))
			{
				// Archive content and archive links require the recording passcode when one is
				// set; a missing or wrong value throws RecordingPasscode.
				checkRecordingPasscode(ctx,req, resp, sco);
			}

			if(Sco.ICON_ARCHIVE.equals(sco.getString(Sco.ICON))) {
				Id versionScoId = null;
				if(Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE)))
				{
					versionScoId = sco.getId(Sco.SOURCE_ID);
				}
				else
				{
					versionScoId = sco.getId(Sco.ID);
				}
                // Links read the connect version of their source; an empty or null version adds
                // nothing.
                String scoConnectVersion = ScoDAL.getScoConnectVersion(ctx,versionScoId);
                if (scoConnectVersion != null && !"".equals(scoConnectVersion)) {
                	Row connectVersion = Row.emptyRow();
                	connectVersion.set("connect-version", scoConnectVersion);
        			resp.add("connectVersion", connectVersion);
                }
			}

			/*
			 * If we have a access key param, check for key membership
			 */
			if(req.contains(AccessKey.ACCESS_KEY)) {
				// With an access key only the key is checked; the type branches below, and with
				// them any launch URL in extra, are skipped.
				AccessKeyManager.checkAccessKey(ctx, sco.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
			}
			/*
			 * if folder, check read access
			 */
			else if(Sco.TYPE_FOLDER.equals(sco.getString(Sco.TYPE))) {
				// Folders and curricula need mask 4 and get no extra data.
				ctx.checkPermissions(4L, sco.getId(Sco.ID));
			}
			else if(Sco.TYPE_CURRICULUM.equals(sco.getString(Sco.TYPE))) {
				ctx.checkPermissions(4L, sco.getId(Sco.ID));
			}
			/*
			 * if this is an event, check if you can view
			 * return data about the underlying data and check permissions on that
			 */
			else if(Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE))) {
				// Events and links map the sco they point to; content and meetings map themselves,
				// and both also run the survey check on extra.
				mapInfoEvent(ctx, sco, extra, req, resp);
			}
			/*
			 * if this is a shortcut, map info about the sco it points to
			 */
			else if(Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE))) {
				mapInfoLink(ctx, sco, extra, req, resp);
			}
			/*
			 * if module, map info
			 */
			else if(Sco.TYPE_CONTENT.equals(sco.getString(Sco.TYPE))) {
				mapInfoContent(ctx, sco, extra, req, resp);
				ScoDAL.checkSurvey(ctx,sco,extra);
			}
			else if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
				mapInfoMeeting(ctx, sco, extra, req, resp);
				ScoDAL.checkSurvey(ctx,sco,extra);
			}
			
			else if(Sco.TYPE_TREE.equals(sco.getString(Sco.TYPE))){
				
				// A tree is a training catalog when a tree row of that type exists for its id.
				boolean isTrainingCatalog = false;
				try
				{
					Tree trainingCatalog = new Tree();
					trainingCatalog.set(Tree.TYPE, Tree.TYPE_TRAINING_CATALOG);
					trainingCatalog.set(Tree.ID, sco.getId(Sco.ID));
					
					ctx.fetch(trainingCatalog);
					isTrainingCatalog = true;
				}
				catch(StatusException.NoData nd)
				{
					/*
					 * DO NOTHING.
					 */
				}
				extra.set("is-training-catalog",isTrainingCatalog);
			}
				
			/*
			* check if webRTC recording is turned on. if it is, add an element to the resp. if on, include the asset-id, if there is one.
			*/

			Id assetId = extra.contains(Asset.ID) ? extra.getId(Asset.ID) : null;
			// A meeting mapping has put its active asset id in extra, so its WebRTC info is read
			// per asset and ticket; other scos are read per sco.
			Row webRTCInfo = (assetId != null) ? ConnectApplicationServerDAL.getWebRTCInfoRowForMeetingAssetId(ctx, assetId, req.getStringValue(Transcript.TICKET)) : ConnectApplicationServerDAL.getWebRTCInfoRow(ctx, sco);

			if (webRTCInfo != null && webRTCInfo.getBoolean("webrtc-option-is-selected"))
			{

				// Fills cas-client-url: the asset's CAS client URL or "pending", "none: this is an
				// archive" for archives without an asset, else "error-no-asset-id".
				if (assetId != null) {
					// resolve the CAS client url for the asset, if there is one yet

					String url = ConnectApplicationServerDAL.getCASClientUrlForAssetId(ctx, assetId);
					webRTCInfo.set("cas-client-url", ( url == null) ? "pending" : url);

					// name the configured webRTC recording user, if any
					String webRTCRecordingUserName = ConfigProperty.webRTCRecordingUserName;
					// The configured recording user name is sent only when non-blank;
					// is-webrtc-recording-user marks a request by that login.
					if (webRTCRecordingUserName != null && !webRTCRecordingUserName.trim().isEmpty()) {
						webRTCInfo.set("webrtc-recording-user-name", webRTCRecordingUserName);
					}

					if (webRTCRecordingUserName != null && webRTCRecordingUserName.equals(ctx.getUserLogin())) {
						webRTCInfo.set("is-webrtc-recording-user", true);
					}

				} else {

					/*
					* If sco has the ICON=Sco.ICON_ARCHIVE we will put a special note in the webrtc-info record instead of the clientCas URL.
					*/
					if (sco.contains(Sco.ICON) && sco.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE)) {
						webRTCInfo.set("cas-client-url", "none: this is an archive");
					} else {
						// no asset id, so no client url can be given
						webRTCInfo.set("cas-client-url", "error-no-asset-id" );
					}

				}

				// the next line lets the web room know the zone of the builder
				webRTCInfo.set("zone-id", ConfigProperty.builderZone);

				// lastly, add the web-rtc info to the response object
				resp.add("webrtc-info",webRTCInfo);
			}

			/*
			 * create the proto data
			 * this is not available in the frontend automatically, so we have to do it here
			 */
			extra.set("proto", ctx.getProto().substring(0, ctx.getProto().indexOf(':')));

			// attach the extra data
			resp.add("extra", extra);

			// add the meeting Launch data
			mapMeetingLaunchInfo(ctx, sco, req, resp, extra, meetingLaunch, scoIsSeminar, scoIsTraining, scoIsMeeting, acutualScoId);

			/*
			 * link the transcripts to the logged-in user
			 */
			if ( ctx.isLoggedIn() ){

				if ( req.contains(Transcript.TICKET) ) {
					String ticket = req.getString(Transcript.TICKET);
					Row tr = TrackingManager.getTranscriptByTicket(ctx, ticket);
					// A logged-in user claims the transcript of the ticket; a ticket containing
					// "c-" names a CurrentTranscript row, e.g. "c-55".
					if (ticket.contains("c-")) {
						ctx.update(new CurrentTranscript().set(Transcript.ID, tr.getId(Transcript.ID)).set(Transcript.PRINCIPAL_ID, ctx.getUser()));
					} else {
						ctx.update(new Transcript().set(Transcript.ID, tr.getId(Transcript.ID)).set(Transcript.PRINCIPAL_ID, ctx.getUser()));
					}
				}

				// The link transcript is claimed too; the table choice reads the ticket parameter,
				// so a request sending link-transcript-id also needs a ticket.
				if ( req.contains("link-transcript-id") ) {
					ctx.update(
							(req.getString(Transcript.TICKET).contains("c-") ? new CurrentTranscript() : new Transcript())
									.set(Transcript.ID, req.getId("link-transcript-id")).set(Transcript.PRINCIPAL_ID, ctx.getUser())
					);
				}
			}

		}

		/**
		 * Lets the frontend know that the archive of a course or curriculum can be viewed in HTML.
		 *
		 * @param resp The response object.
		 * @throws Exception on failure to add to the response.
		 */
		private void viewRecordingCourseInHTML(ActionResponse resp) throws Exception
		{
			Row viewRecordingCourseRow = Row.emptyRow();
			viewRecordingCourseRow.set("enabled", true);
			resp.add("courseRecordingHTML", viewRecordingCourseRow);
		}

		/**
		 * Gets the is-locked flag
		 *
		 * @param ctx
		 * @param sco
		 * @param resp
		 * @return
		 * @throws Exception
		 */
		private static boolean isClassroomLocked(Context ctx, Row sco, ActionResponse resp) throws Exception {

			// Locked means the suspend-room field is true while the sco has no assets in any
			// version; a missing field, a false value or any asset means unlocked.
			try {
				Row isLocked = ACLDAL.getAclFieldValueById(ctx, sco.getId(Sco.ID), FieldName.AF_SUSPEND_ROOM);

				if (isLocked.getBoolean("value")) {

					try {

						Rows assets = ScoDAL.getScoAssetsAllVersions(ctx, sco.getId(Sco.ID));

						/**
						 * A suspended classroom counts as locked only while it has no assets.
						 */
						if (assets.next() == null) {
							return true;
						}

					} catch (StatusException.NoData nd) {
						return false;
					}
				}
				return false;
			} catch (StatusException.NoData nd) {
				/* DO NOTHING */
				return false;
			}
		}

		/**
		 * we have to tell the frontend whether guests are allowed in the meeting.
		 * for this, we have to grill the sco and see if the meeting is guest allowed.
		 */
		private static boolean checkGuestsAllowed(Context ctx, Row sco, ActionResponse resp) throws Exception {
			
			// Guests are allowed unless the public principal is explicitly denied mask 4.
			final boolean allowGuests =
				!PermissionManager.isExplicitlyDenied(ctx, sco.getId(Sco.ID), Principal.ID_PUBLIC, 4L);

			// return the allow guests element
			resp.add("allowGuests", new ActionResponse.Response() {
				// Writes the element by hand through the SAX DocumentHandler:
				// <allowGuests>true</allowGuests> or false.
				public void parse(DocumentHandler dh, String name) throws Exception {
					String allowGuestsString = String.valueOf(allowGuests);
					dh.startElement("allowGuests", ActionResponse.Atts.NONE);
					dh.characters(allowGuestsString.toCharArray(), 0, allowGuestsString.length());
					dh.endElement("allowGuests");
				}
			});

			// return the boolean
			return allowGuests;
		}
		
		/*
		 * maps info about the sco an event points to, into the response and extra
		 */
		private static void mapInfoEvent(Context ctx, Row eventSco, Row extra, ActionRequest req, ActionResponse resp) throws Exception {
			// try to map extra data for event scos
			if (!eventSco.isNull(Sco.SOURCE_ID)) {
				
				ctx.getUser();
				
				// The event's name and campaign id go into the tracking info, while the pointed-to
				// sco is mapped and sent as "sco".
				String eventName = eventSco.getString(Sco.NAME);
				
				Row sco = ctx.fetch(new Sco(eventSco.getId(Sco.SOURCE_ID)));
				resp.add("sco", sco);
				
				// Get CampaignId
				String campaignId = ScoDAL.getCampaignId(ctx,eventSco.getId(Sco.ID));

				// Only meetings receive the campaign id; curricula and other source types get no
				// mapping here.
				if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
					mapInfoMeeting(ctx, sco, extra, req, resp, campaignId);
				}
				else if(Sco.TYPE_LINK.equals(sco.getString(Sco.TYPE))) {
					mapInfoLink(ctx, sco, extra, req, resp);
				}
				else if(Sco.TYPE_CONTENT.equals(sco.getString(Sco.TYPE))) {
					mapInfoContent(ctx, sco, extra, req, resp);				
				}
				
				// Tracking info is read for the source sco's account.
				appendDorrivanTrackingInfo(ctx, req, resp, sco.getId(Sco.ACCOUNT_ID), eventName, campaignId, eventSco.getId(Sco.ID));
				
			}
			else {
				throw new StatusException.NoData();
			}
		}

		/*
		 * maps info about the sco a shortcut points to, into the response and extra
		 */
		private static void mapInfoLink(Context ctx, Row sco, Row extra, ActionRequest req, ActionResponse resp) throws Exception {
			// try to map extra data for link scos
			if (!sco.isNull(Sco.SOURCE_ID)) {
				
				// The link's source replaces it: meetings are mapped as meetings, every other type
				// as content.
				sco = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
				resp.add("sco", sco);
				
				if(Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
					mapInfoMeeting(ctx, sco, extra, req, resp);
				}
				else {
					mapInfoContent(ctx, sco, extra, req, resp);			
				}
			}
			else {
				throw new StatusException.NoData();
			}
			
		}

    /**
     * Checks access, then with a ticket builds extra.url for the content player: file from
     * getFileName, AICC parameters, content parameters, FCS parameters and, for MP3 or MP4, the
     * media player wrapper. Content without asset interactions is marked completed here.
     */
    private static void mapInfoContent(Context ctx, Row sco, Row extra, ActionRequest req, ActionResponse resp)
        throws Exception
    {
      // A path containing a dot names a file inside the content, which skips the mask-4 check
      // here; "/p1/" is checked, "/p1/index.html" is not.
      if (req.contains(AccessKey.ACCESS_KEY))
      {
        AccessKeyManager.checkAccessKey(ctx, sco.getId(Sco.ID), req.getString(AccessKey.ACCESS_KEY));
      }
      else if (req.getString("path").indexOf(".") == -1)
      { // independent launch
        // checks if permission to launch url is present
        ctx.checkPermissions(4L, sco.getId(Sco.ID));
      }
 
      String path = req.getString("path");
      if (!path.endsWith("/"))
      {
        path += "/";
      }
 
      // Without a ticket only the access check runs and extra gets no URL.
      if (req.contains(Transcript.TICKET))
      {
        StringBuilder url = null;
  
        Row tr = TrackingManager.getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
  
        url = new StringBuilder(path);
   
        // A relative file is appended to the path: path "/p1/" and file "default/index.html" give
        // "/p1/default/index.html". An absolute file replaces the path, so base becomes its
        // folder, e.g. "/common/x/y.html" gives "/common/x/".
        String file = getFileName(ctx, req, sco, extra);
  
        // absolute path or relative path?
        if (file.startsWith("/"))
        { // absolute
          path = file;
          url = new StringBuilder(file);
        }
        else
        {
          extra.set("base", url.toString() + extra.getString("base"));
          url.append(file);
        }
        extra.set("base", path.substring(0, path.lastIndexOf('/') + 1));
  
        // base-path is the file URL without any query parameters.
        extra.set("base-path", url.toString());
  
        // The AICC query is joined with "?" or "&" depending on whether the URL already has a
        // query.
        String aiccURL = evilGetAiccUrl(ctx, req, url.toString(), sco);
        if(url.indexOf("?")==-1){
          url.append("?");
        }else{
          url.append("&");
        }
        url.append(aiccURL);
        extra.set("base-path-aicc", url.toString());
  
        // setContentParameters copies each pair into extra and returns them without capi_player
        // for the URL.
        if (extra.contains("content-parameters") && extra.getString("content-parameters") != null
            && !extra.getString("content-parameters").isEmpty())
        {
          String contentParameters = setContentParameters(extra.getString("content-parameters"), extra);
          if (!contentParameters.equals(""))
          {
            url.append("&" + contentParameters);
          }
        }
  
        url.append("&isLive=false");
        
        boolean isMediaContent = false;
        String mediaIcon = null;
  
        // The output asset is required; NoData from this lookup ends the mapping.
        Asset asset = new Asset(ScoDAL.getAsset(ctx, sco.getId(Sco.ID), ScoAsset.TYPE_OUTPUT));
  
        Id scoIDForDownloadAccessContent = sco.getId(Sco.ID);
  
        boolean requiresFcsInfo = true;
        
        if(sco.getString(Sco.ICON).equals(Sco.ICON_MP3) || sco.getString(Sco.ICON).equals(Sco.ICON_MP4))
        {
          isMediaContent = true;
          mediaIcon = sco.getString(Sco.ICON);
        }
        
        // Courses look at their source: a PDF source needs no FCS parameters, an MP3 or MP4 source
        // makes this media content, and a source passing the type test below supplies the download
        // control field.
        if(sco.getString(Sco.ICON).equals(Sco.ICON_COURSE))
        {
          Row sourceScoInfo = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
  
          if (sourceScoInfo.getString(Sco.TYPE).equals(Sco.ICON_CONTENT))
          {
            scoIDForDownloadAccessContent = sourceScoInfo.getId(Sco.ID);
          }
          
    
          if(sourceScoInfo.getString(Sco.ICON).equals(Sco.ICON_PDF))
          {
            requiresFcsInfo = false;
          }
          
    
          if(sourceScoInfo.getString(Sco.ICON).equals(Sco.ICON_MP3) || sourceScoInfo.getString(Sco.ICON).equals(Sco.ICON_MP4))
          {
            isMediaContent = true;
            mediaIcon = sourceScoInfo.getString(Sco.ICON);
          }
        }
  
        // Download access defaults to false; a missing or invalid field leaves it false.
        boolean accessValue = false;
        try
        {
          Row fetchedRow = ACLDAL.getAclFieldValueById(ctx, scoIDForDownloadAccessContent,
                  FieldName.AF_DOWNLOAD_CONTROL_FOR_CONTENT);
          accessValue = fetchedRow.getBoolean(AclField.VALUE);
        }
        catch (StatusException.NoData | StatusException.Invalid e) {
        }
  
        extra.set("download-access", accessValue);
  
        if (Sco.ICON_ARCHIVE == sco.getString(Sco.ICON))
        {
          appendInternalTrackingInfo(ctx, req, resp, url, sco);
        }
        // The output asset's physical path is the app instance the FCS parameters name.
        if(requiresFcsInfo)
          appendFcsInfo(ctx, req, resp, url, sco, extra, asset.getString(Asset.PHYSICAL_PATH), asset.getString(Sco.ACCOUNT_ID));
  
        if(req.contains("download"))
          url.append("&download="+URLEncoder.encode(req.getString("download")));
  
        // Media content is played by the media player page, which receives the whole URL as its
        // query, followed by mediaType and downloadAccess.
        if (isMediaContent)
        {
          // Passing full link to the mediaplayer
          url.insert(0, "/common/ccapps/mediaPlayer/index.html?");
          url.append("&mediaType=" + mediaIcon);
          url.append("&downloadAccess=" + accessValue);
        }
  
        extra.set("url", url.toString());
  
        // if transcript status is review, do not mark it completed.
        extra.set("is-review", tr.getString(Transcript.STATUS).equals(Transcript.STATUS_REVIEW));
        // Outside review status, content whose asset has no interactions is completed as soon as
        // it is mapped, together with its "l-" link transcript and the curriculum that holds the
        // link; no link transcript is ignored.
        if (extra.getBoolean("is-review") == false)
        {
          Row trInfo = TrackingManager.getTranscriptByTicket(ctx, req.getString(Transcript.TICKET));
          boolean hasAssetInteractions = ScoDAL.hasAssetInteractions(ctx, trInfo.getId(Transcript.ASSET_ID));
          if(hasAssetInteractions == false)
          {
            // change the completion status of transcript
            Row newTranscriptInfo = new Transcript(trInfo.getId(Transcript.ID)).set(Transcript.STATUS,
                Transcript.STATUS_COMPLETED);
            Date transcriptDateClosed = null;
            ctx.update(newTranscriptInfo);
            try {
              Row linkTrInfo = TrackingManager.getTranscriptByTicket(ctx, "l-" + req.getString(Transcript.TICKET));
              Row newLingTrInfo = new Transcript(linkTrInfo.getId(Transcript.ID))
                  .set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
              ctx.update(newLingTrInfo);
              checkForCurriculumUpdate(ctx, trInfo, linkTrInfo);
            }
            catch (StatusException.NoData data) {}
          }
        }
        mapExtAuthInfo(ctx, extra);
      }
    }

    /**
     * Header-based SSO only (state 2 and the header filter's auth method): the SSO header becomes
     * custom-header, and the cookie and SSO header values are appended to swf-param as numbered
     * custom_headerN entries.
     */
    private static void mapExtAuthInfo(Context ctx, Row extra) throws Exception
    {
      ExternalAuthenticationInfo extAuthInfo = ctx.getExtAuthInfo();
      if(extAuthInfo != null && 2 == extAuthInfo.getState() && HeaderAuthenticationFilter.getAuthType().equals(extAuthInfo.getMethod()))
      {
        String user = extAuthInfo.getUser();
        extra.set("custom-header", URLEncoder.encode( HeaderAuthenticationFilter.getHeaderName()+"="+user));
        logger.info("SSO custom header enabled with header (" + HeaderAuthenticationFilter.getHeaderName()+"="+user + ")");
        Set st = extAuthInfo.getHeaders().keySet();
        Iterator itr = st.iterator();
        StringBuilder keysValues=new StringBuilder();
        int i =0;
        while (itr.hasNext()) {
          String headerKey = (String) itr.next();
          String headerValue = extAuthInfo.getHeaders().get(headerKey);
          if(headerKey != null && headerValue != null) {
            if (headerKey.equalsIgnoreCase("cookie") || headerKey.equalsIgnoreCase(HeaderAuthenticationFilter.getHeaderName())) {
              // Example: two matching headers give
              // "custom_header0=<name>=<value>&custom_header1=<name>=<value>&custom_header_count=2",
              // numbered in the map's iteration order with values URL-encoded.
              keysValues = keysValues.append("custom_header" + i++).append("=").append(headerKey).append("=").append(URLEncoder.encode(headerValue)).append("&");
            }
          }
        }
        if(keysValues.length()!=0){
          keysValues = keysValues.append("custom_header_count=").append(i);
          // header values may hold session cookies, so only the count is logged
          logger.info("All the headers from extAuth added as custom-header, count: " + i);
          String upSwfParams;
          // A missing swf-param throws Invalid and a null one gives no value; either way the
          // header list becomes swf-param by itself.
          try {
            upSwfParams = extra.getString("swf-param");
            if (upSwfParams != null)
              upSwfParams = upSwfParams + "&" + keysValues;
            else
              upSwfParams = keysValues.toString();
          } catch (StatusException.Invalid e) {
            upSwfParams = keysValues.toString();
          }
          extra.set("swf-param", upSwfParams);
        }
      }
    }

    /**
     * Sets inAddin from the account feature for the sco's kind, applies the HTML client settings,
     * then adds showLoginLogo, standardView and enhancedAudio to swf-param and url.
     */
    private static void mapMeetingLaunchInfo(Context ctx, Row sco, ActionRequest req, ActionResponse resp, Row extra, Row meetingLaunch, boolean scoIsSeminar, boolean scoIsTraining, boolean scoIsMeeting, Id scoID)
        throws Exception{
      if(ConfigProperty.withoutFlashMeetingLaunchDisabled) {
        meetingLaunch.set("withoutflash", false);
      }
      else{
        Id accountId;
        // Seminar is tested before training and training before meeting, so the first matching
        // kind decides which add-in feature counts.
        if(req.contains(Account.ID))
          accountId = req.getId(Account.ID);
        else accountId = ctx.getAccount();
        //check if in-addin Feature is enabled
        Row row = null;
        if(scoIsSeminar){//webinar
          row = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_WEBINAR_LAUNCH_IN_ADDIN);
        }
        else if(scoIsTraining){
          row = AccountDAL.getSpecificFeature(ctx, accountId,
              AccountFeature.FEATURE_TRAINING_LAUNCH_IN_ADDIN);
        }
        else if(scoIsMeeting){
          row = AccountDAL.getSpecificFeature(ctx, accountId,
              AccountFeature.FEATURE_MEETING_LAUNCH_IN_ADDIN);
        }
        if(row != null)
          meetingLaunch.set("inAddin",true);
      }

      //html Client implementation
      isHTMLClientEnable(ctx, sco, req, resp, meetingLaunch, scoIsSeminar, scoIsTraining, scoIsMeeting, scoID);

      //fetch acl field value for showLoginLogo
      Id accountId;
      if(req.contains(Account.ID))
        accountId = req.getId(Account.ID);
      else accountId = ctx.getAccount();
      // Read from the account named by the request, or the context's account.
      String showLoginLogo = ACLDAL.getAclFieldValue(ctx, accountId, FieldName.AF_SHOW_LOGIN_LOGO);

      // showLoginLogo lands at the end of swf-param, in the part after "&htmlUrl=". The view flags
      // go into both url and the HTML part as they are, and URL-encoded into the SWF part, e.g.
      // "&standardView=true" becomes "%26standardView%3Dtrue".
      try{
        String swfParam = extra.getString("swf-param");
        String urlParam = extra.getString("url");
        swfParam = swfParam + "&showLoginLogo="+showLoginLogo;
        String swfUrlPart = swfParam.split("&htmlUrl=")[0];
        String htmlUrlPart = swfParam.split("&htmlUrl=")[1];
        String opusFlags = "";
        if(meetingLaunch.contains("inApplicationStandardView"))
          opusFlags = opusFlags + "&standardView=" + meetingLaunch.getString("inApplicationStandardView");
        if(meetingLaunch.contains("isEnhancedAudioEnable"))
          opusFlags = opusFlags + "&enhancedAudio=" + meetingLaunch.getString("isEnhancedAudioEnable");

        urlParam = urlParam+opusFlags;
        htmlUrlPart = htmlUrlPart + opusFlags;
        swfUrlPart = swfUrlPart + URLEncoder.encode(opusFlags);

        swfParam = swfUrlPart + "&htmlUrl=" + htmlUrlPart;

        extra.set("swf-param",swfParam);
        extra.set("url",urlParam);

      }
      catch (StatusException.Invalid e){
        // A missing swf-param or url throws Invalid, and the launch simply goes without these
        // flags.
        logger.info("Swf param does not exist.");
      }

    }

    /**
     * Recordings always read their standard-view and enhanced-audio fields. Live rooms get
     * htmlClientDisabled when the HTML client is off in config or a logged-in mobile host or
     * presenter opens them; otherwise seminars, trainings and meetings get their view-mode
     * settings.
     */
    private static void isHTMLClientEnable(Context ctx, Row sco, ActionRequest req, ActionResponse resp,
        Row meetingLaunch, boolean scoIsSeminar, boolean scoIsTraining, boolean scoIsMeeting, Id acutualScoId) throws Exception {
      boolean isRecording = (sco.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE));
      boolean rollKillSwitch = false;
      if (ctx.isLoggedIn() && ctx.isMobileRequest()) {
        rollKillSwitch = MeetingManager.isMeetingHost(ctx, acutualScoId, ctx.getUser())
            || MeetingManager.isMeetingPresenter(ctx, acutualScoId, ctx.getUser());
      }

      Id scoId = sco.getId(Sco.ID);
      boolean scoIsEvent = sco.getString(Sco.ICON).equals(Sco.ICON_EVENT);
      Id sourceScoId = sco.getId(Sco.SOURCE_ID);
      // An event with a source reads the source's fields.
      if (scoIsEvent && sourceScoId != null) {// events read the settings of their source sco
        scoId = sourceScoId;
      }
      if (!isRecording && (rollKillSwitch || !ConfigProperty.htmlClientLaunchEnabled)) {
        meetingLaunch.set("htmlClientDisabled", true);
      }
      else {
        if(isRecording) {
          try {
            Row row = ACLDAL.getAclFieldValueById(ctx, scoId, FieldName.AF_RECORDING_STANDARD_VIEW_ENABLE);
            meetingLaunch.set("inApplicationStandardView", row.getString("value"));
          }
          catch (StatusException.NoData e) {
            meetingLaunch.set("inApplicationStandardView", false);
          }
          // inHtmlClient mirrors the standard-view value; a missing field gives false for both.
          meetingLaunch.set("inHtmlClient", meetingLaunch.contains("inApplicationStandardView") ? meetingLaunch.getBoolean("inApplicationStandardView") : false);
          try{
            Row row = ACLDAL.getAclFieldValueById(ctx, scoId ,FieldName.AF_RECORDING_ENHANCED_AUDIO_ENABLE);
            meetingLaunch.set("isEnhancedAudioEnable", row.getString("value"));
          }
          catch (StatusException.NoData e) {
            meetingLaunch.set("isEnhancedAudioEnable", false);
          }
        }
        else if (scoIsSeminar || scoIsTraining || scoIsMeeting) {
          // add new acl fields to manage the launch of view mode (standard/classic) and view (browser/application)
          addMeetingViewModeSettings(ctx, scoId, req, resp, meetingLaunch, scoIsSeminar,scoIsTraining, scoIsMeeting, acutualScoId);
        }
      }
    }

    /**
     * Sets inApplicationStandardView, inHtmlClient and isEnhancedAudioEnable. Forced classic view
     * turns everything off. Otherwise: no launch feature gives standard; the standard-launch
     * feature gives classic; the classic-launch feature gives standard with audio from its
     * feature; room launch settings read the room's ACL fields.
     */
    private static void addMeetingViewModeSettings(Context ctx, Id scoId, ActionRequest req, ActionResponse resp, Row meetingLaunch, boolean scoIsSeminar, boolean scoIsTraining, boolean scoIsMeeting, Id acutualScoId)
        throws Exception{
      String standardViewaclField = null;
      String browserHTMLField = null;

      // Field names for the room's kind; the caller only reaches here for seminars, trainings and
      // meetings.
      if(scoIsSeminar)
      {
        standardViewaclField = FieldName.AF_WEBINAR_APPLICATION_STANDARD_LAUNCH_NOTALLOWED;
        browserHTMLField = FieldName.AF_WEBINAR_HTML_LAUNCH_NOTALLOWED;
      }
      else if(scoIsTraining)
      {
        standardViewaclField = FieldName.AF_TRAINING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED;
        browserHTMLField = FieldName.AF_TRAINING_HTML_LAUNCH_NOTALLOWED;
      }
      else if(scoIsMeeting)
      {
        standardViewaclField = FieldName.AF_MEETING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED;
        browserHTMLField = FieldName.AF_MEETING_HTML_LAUNCH_NOTALLOWED;
      }

      boolean isBrowserStandardViewEnabled = true;
      boolean isEnhancedAudioEnable = false;
      // Forced classic view leaves enhanced audio false as well.
      if(ConfigProperty.isForceClassicViewInApplication)// if force classic view is enabled
      {
        meetingLaunch.set("inApplicationStandardView", false);
        isBrowserStandardViewEnabled = false;
      }
      else // new launch settings
      {
        Id accountId;
        if(req.contains(Account.ID))
          accountId = req.getId(Account.ID);
        else accountId = ctx.getAccount();
        //check for standard launch feature
        Row standardLaunchRow = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_APPLICATION_STANDARD_LAUNCH);
        Row classicLaunchRow = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_APPLICATION_CLASSIC_LAUNCH);
        Row roomLaunchSettingsRow = AccountDAL.getSpecificFeature(ctx, accountId,
            AccountFeature.FEATURE_APPLICATION_ROOM_LAUNCH_SETTINGS);
        // with none of the standard, classic and room launch setting features present, the room launches standard
        if(standardLaunchRow==null  && classicLaunchRow == null && roomLaunchSettingsRow == null) {
          meetingLaunch.set("inApplicationStandardView", true); // launch standard
          isBrowserStandardViewEnabled = true;
        }
        else if(standardLaunchRow!=null){
          meetingLaunch.set("inApplicationStandardView", false);  //launch classic
          isBrowserStandardViewEnabled = false;
        }
        else if (classicLaunchRow != null) {
          meetingLaunch.set("inApplicationStandardView", true); // launch standard
          isBrowserStandardViewEnabled = true;
          //check for enhanced audio
          Row audioRow = AccountDAL.getSpecificFeature(ctx, accountId,
              AccountFeature.FEATURE_ENHANCED_AUDIO_IN_HTML_CLIENT);
          if(audioRow != null)
            isEnhancedAudioEnable = true;
        }
        else { // room launch settings: read the values from the acl fields
          // The HTML field is read only when standard view is "true" (a missing HTML field counts
          // as true), and enhanced audio likewise; a missing standard-view field gives standard
          // view, HTML client on and audio off.
          try {
            Row standardViewRow = ACLDAL.getAclFieldValueById(ctx, scoId, standardViewaclField);
            meetingLaunch.set("inApplicationStandardView", standardViewRow.getString(AclField.VALUE));

            try {
              if ("true".equals(standardViewRow.getString(AclField.VALUE))) {
                Row htmlFieldRow = ACLDAL.getAclFieldValueById(ctx, scoId, browserHTMLField);
                isBrowserStandardViewEnabled = "true".equals(htmlFieldRow.getString(AclField.VALUE));
              }
              else
                isBrowserStandardViewEnabled = false;
            } catch (StatusException.NoData e) {
              isBrowserStandardViewEnabled = true;
            }

            try{
              if("true".equals(standardViewRow.getString(AclField.VALUE)))
              {
                Row audioRowSG = ACLDAL.getAclFieldValueById(ctx,scoId,FieldName.AF_ENHANCED_AUDIO_ENABLE);
                isEnhancedAudioEnable = "true".equals(audioRowSG.getString("value"));
              }
            }
            catch (StatusException.NoData e) {
              isEnhancedAudioEnable = false;
            }
          }
          catch (StatusException.NoData e) {
            meetingLaunch.set("inApplicationStandardView", true);
            isBrowserStandardViewEnabled = true;
            isEnhancedAudioEnable = false;
          }
        }

      }
      // Always written, so the defaults (standard in browser on, audio off) go out even when no
      // branch changed them.
      meetingLaunch.set("isEnhancedAudioEnable",isEnhancedAudioEnable);
      meetingLaunch.set("inHtmlClient", isBrowserStandardViewEnabled);

    }

		/**
		 * Thin wrapper that passes the actual sco id as sourceScoId to isHTMLClientEnable.
		 */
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
		
 		/**
 		 * Admits the user to a meeting: guest policy, locked classroom, guest name, disclaimer
 		 * consent and passcode are checked in that order. With a ticket it then starts or resets
 		 * the transcript, starts the room session for an asset, builds the shell.swf launch URL
 		 * and sets permission-id.
 		 */
 		private static void mapInfoMeeting(Context ctx, Row sco, Row extra, ActionRequest req, ActionResponse resp, String campaignId) throws java.lang.Exception {
			Id  accountId = sco.getId(Sco.ACCOUNT_ID);
			// When guests are not allowed, anonymous users get NoLogin and registered guest
			// principals get an invalid-registered-guest format error.
			boolean allowGuests = checkGuestsAllowed(ctx, sco, resp);
			if (!allowGuests) {
				if (!ctx.isLoggedIn()) {
					throw new StatusException.NoAccess.NoLogin();
				}
				if (ctx.getUserType().equals(Principal.TYPE_GUEST)) {
					throw new StatusException.Invalid.Format("login", 0, "invalid-registered-guest", "");
				}
			}

			// A virtual classroom that is suspended and has no assets reports that it has not
			// started.
			if (sco.getString(Sco.ICON).equals(Sco.ICON_VIRTUAL_CLASSROOM) && isClassroomLocked(ctx, sco, resp)) {
				throw new StatusException.NoAccess.ScoNotStarted();
			}

			// A session without a name needs one: a blank guestName is out of range (1 to 60), a
			// given one is normalized by fixGuestName and saved; an anonymous user without a name
			// passes only with ticket "no-ticket".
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
			// Consent is required unless the archive disclaimer feature is disabled or the user is
			// a proxy viewer.
			boolean isProxyViewer = Principal.TYPE_PROXY_VIEWER.equals(ctx.getUserType());
			if (!FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_ARCHIVE_DISCLAIMER) && !isProxyViewer) {
				// A false consent is refused; no consent is tolerated only for a logged-in user
				// explicitly denied mask 4 who is not a host; otherwise the refusal is logged and
				// NoConsent thrown.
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
							null, null, null, null, null);
					throw new StatusException.NoAccess.NoConsent();
				}
			}

			if (FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_MEETING_PASSCODE_NOTALLOWED)) {
				String validPassCode = getDecryptedPasscodeValue(ctx, sco.getId(Sco.ID));
				if (validPassCode != null && validPassCode != "") {
					// override:meeting-passcode takes precedence over meeting-passcode when both
					// are sent.
					String reqPassCode = req.getStringValue("meeting-passcode");
					if (req.contains("override:meeting-passcode")) {
						reqPassCode = req.getStringValue("override:meeting-passcode");
					}
					validateEncryptedPasscode(ctx, req, String.valueOf(ctx.getSession().getDatabaseId()), validPassCode, reqPassCode);
				}
			}

			// preC8 selects the older shell folder; the same flag selects the shell.swf further
			// down.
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
				// "no-ticket" creates a not-attempted transcript and writes its ticket and id back
				// into the request, where appendFcsInfo and evilGetAiccUrl read them.
				if (ticket.equals("no-ticket")) {
					boolean useCurrentTranscript = ScoManager.isSeminarWithCurrentTranscriptTable(ctx, sco.getId(Sco.ID));
					updatedTr = useCurrentTranscript ? new CurrentTranscript() : new Transcript();
					updatedTr.set(Transcript.SCO_ID, sco.getId(Sco.ID))
							.set(Transcript.SESSION_ID, ctx.getSession())
							.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED);
					ctx.update(updatedTr);
					ticket = updatedTr.getString(Transcript.TICKET);
					req.set(Transcript.TICKET, ticket);
					req.set(Transcript.ID, updatedTr.getId(Transcript.ID));
				} else {
					// An existing ticket containing "c-" names a CurrentTranscript row; the
					// previous status is kept for the quota step.
					Row tr = TrackingManager.getTranscriptByTicket(ctx, ticket);
					updatedTr = ticket.contains("c-") ? new CurrentTranscript(tr.getId(Transcript.ID)) : new Transcript(tr.getId(Transcript.ID));
					prevTranscriptStatus = tr.getString(Transcript.STATUS);
				}
				// Every launch resets the transcript to not attempted on the asset returned by
				// startSession.
				updatedTr.set(Transcript.ASSET_ID, RoomAssetManager.startSession(ctx, sco, AccountUtils.isSku23(ctx, sco.getId(Sco.ACCOUNT_ID))));
				updatedTr.set(Transcript.STATUS, Transcript.STATUS_NOT_ATTEMPTED);
				// a logged-in user linking an existing transcript: the linked transcript
				// gets the same permission, asset and status as the current one
				if (ctx.isLoggedIn() && req.contains("link-transcript-id")) {
					// The link transcript gets HOST when mask 4194304 passes for its sco, else
					// MINI_HOST when mask 33554432 does, else no permission; it then takes the
					// same permission, asset and status, and a failed update is only logged.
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
					// Resetting an incomplete transcript releases one live user from the quota; a
					// failure is logged and ignored.
					try {
						MeetingShell.decreaseLiveUserQuota(ctx, sco);
					} catch (Exception e) {
						logger.info("Unable to decrease quota by 1 although a meeting transcript of type 'I' was reset to 'N'");
					}
				}
				Id scoId = sco.getId(Sco.ID);
				Row asset = null;
				// No active asset: NoServer when no comm server can be found for the room,
				// otherwise the NoData is rethrown.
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

	            // Each append helper chooses "?" or "&" itself, so this order only sets the
	            // parameter order: campaign, tracking, then FCS parameters.
	            appendCampaignInfo(ctx, req, resp, url, sco, campaignId);
	            appendInternalTrackingInfo(ctx, req, resp, url, sco);
	            appendFcsInfo(ctx, req, resp, url, sco, extra, RoomAssetManager.getPath(sco, false), asset.getString(Sco.ACCOUNT_ID));
	            extra.set("url", url.toString());

	            mapExtAuthInfo(ctx, extra);

				// permission-id is HOST with mask 4194304, else MINI_HOST with mask 33554432, else
				// VIEW with mask 4; with none of them the field is left out.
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

		/**
		 * With internal tracking on, appends "internalTracking=" and a comma list: SSL flag,
		 * tracking server, secure server, report suite, visitor namespace, zone, account id, room
		 * sco id, icon, type and account status, optionally followed by the active asset id. The
		 * values are not URL-encoded.
		 */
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
                                    ? (( ScoLicenseTypeManager.isSeminar(ctx,sco.getId(Sco.ID)) ? Sco.ICON_SEMINAR : sco.getString(Sco.ICON))) 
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
        
        /**
         * Adds DorrivanInfo when the account's record is in use; any error reading the record
         * skips it without a trace.
         */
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
                // The report suite comes from the provided id when the provided flag equals 1,
                // else from the custom id.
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

        /**
         * Meetings only: appends campaignId encoded by CQManager.customUrlEncode when one is
         * known.
         */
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

        /**
         * Appends the media-server parameters to url and mirrors the main ones into a "shell"
         * response row: room and session, ticket, app instance, playback options for content,
         * origins and edges for meetings, HTML connectors, language and account, then launcher
         * data in extra.
         */
        private static void appendFcsInfo (Context ctx, ActionRequest req, ActionResponse resp, StringBuilder url, Row sco, Row extra, String appInst, String accountId) throws Exception {
            // The shell row is added before the disable check, so with FCS disabled it goes out
            // empty and url is unchanged.
            Row param = Row.emptyRow();
            resp.add("shell", param);
            
            if(ConfigProperty.disableFCS) {
                return;
            }
            
            if (url.indexOf("?") == -1)
                url.append("?");
            else
                url.append("&");

            boolean isMeeting = Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE));
            // getFileName sets fcs-content; the file name "indexstream.flv" marks a recording.
            boolean isArchive = extra.contains("fcs-content") && extra.getString("fcs-content").equals("indexstream.flv");
            boolean pacProxyFlag = false;
            boolean archiveHasHTMLContent = false;

            // One-time tokens come from a nested provide-identity-ticket dispatch into the same
            // response, read back from its identity-ticket element.
            String rtmpToken = "";
            if(ConfigProperty.useOneTimeTokensForRTMPConnection){
                ctx.dispatch("provide-identity-ticket", req, resp);
                rtmpToken = ((Map)resp.getResultMap().get("identity-ticket")).get(IdentityTicket.TOKEN).toString();
            }
            String path = (req.contains("path") ? req.getString("path") : "");
            // Example start: "room=<sco
            // id>;session=<cookie>&ticket=<ticket>&proxy=false&appInstance=12/1-3/output/"; room
            // and session share one parameter, split by ";".
            url.append("room=").append(sco.getString(Sco.ID)).append(";session=").append(ctx.getCookie()).append("&ticket=").append(req.getString(Transcript.TICKET)).append("&proxy=false")
                    .append("&appInstance="+appInst);

            if(ConfigProperty.useOneTimeTokensForRTMPConnection)
                url.append("&ott=").append(rtmpToken);

            url.append("&css=").append(ConfigProperty.connectSharedSecret);

            param.set("ticket", req.getString(Transcript.TICKET));
            param.set("proxy", "false");
            param.set("appInstance", appInst);

            if(ConfigProperty.useOneTimeTokensForRTMPConnection)
                param.set("ott", rtmpToken);

            // Player options are collected separately because the launcher's htmlUrl repeats them
            // below.
            StringBuilder params = new StringBuilder(200);
            boolean offlineRec = false;

            // pac-proxy-flag comes from the account; a missing value or any error counts as false.
            String string_pacProxyFlag="false";
            try{
                string_pacProxyFlag=AclManager.getAclFieldValue(ctx, sco.getId(Sco.ACCOUNT_ID), "pac-proxy-flag");
            }
            catch(Exception e){
                string_pacProxyFlag="false";
            }
            if(string_pacProxyFlag==null){ string_pacProxyFlag="false"; }
            pacProxyFlag=string_pacProxyFlag.equals("true")?true:false;

            // Content and recordings get playback options: pbMode defaults to normal, offline also
            // passes enableAudio, height needs width, bufferTime is passed only when non-empty,
            // and smartPause only when "true".
            if (!isMeeting ){
                params.append("&fcsContent=true");
                if(req.contains("pbMode")) {
                    params.append("&pbMode=" + URLEncoder.encode(req.getString("pbMode"), "utf-8"));
                    if(req.getString("pbMode").equals("offline")){
                        offlineRec = true;

                        if(req.contains("enableAudio")){
                            params.append("&enableAudio="+URLEncoder.encode(req.getString("enableAudio"), "utf-8"));
                        }
                    }
                }else{
                    params.append("&pbMode=normal");
                }

                if(req.contains("pbEIOpen")){
                    params.append("&pbEIOpen="+URLEncoder.encode(req.getString("pbEIOpen"), "utf-8"));
                }

                if(req.contains("pbEIOverlay")){
                    params.append("&pbEIOverlay="+URLEncoder.encode(req.getString("pbEIOverlay"), "utf-8"));
                }

                if(req.contains("startPaused")){
                    params.append("&startPaused="+URLEncoder.encode(req.getString("startPaused"), "utf-8"));
                }

                if(req.contains("nsTimeBasis")){
                    params.append("&nsTimeBasis="+URLEncoder.encode(req.getString("nsTimeBasis"), "utf-8"));
                }

                if(req.contains("height") && req.contains("width")){
                    params.append("&height="+URLEncoder.encode(req.getString("height"), "utf-8")+"&width="+URLEncoder.encode(req.getString("width"), "utf-8"));
                }

                // only pass bufferTime on when it has a value
                if(req.contains("bufferTime") && (req.getString("bufferTime") != null && !req.getString("bufferTime").isEmpty())){
                    params.append("&bufferTime="+URLEncoder.encode(req.getString("bufferTime"), "utf-8"));
                }

                if(req.contains("smartPause") && req.getString("smartPause").equals("true")){
                    params.append("&smartPause="+req.getString("smartPause"));
                }

                String hasHTMLContent="false";
                try{ hasHTMLContent=AclManager.getAclFieldValue(ctx, sco.getId(Sco.ID), "recording-has-html-content"); }
                catch(Exception e){ hasHTMLContent="false"; }
                if(hasHTMLContent==null){ hasHTMLContent="false"; }
                archiveHasHTMLContent=hasHTMLContent.equals("true")?true:false;
            }

            if (req.contains("disclaimer-consent")) {
                params.append("&disclaimer-consent=" + URLEncoder.encode(req.getString("disclaimer-consent"), "utf-8"));
            }
            if (req.contains(FieldName.AF_MEETING_PASSCODE)) {
                params.append("&" + FieldName.AF_MEETING_PASSCODE + "=" + URLEncoder.encode(req.getString(FieldName.AF_MEETING_PASSCODE), "utf-8"));
            }

            // A plain override passcode is sent as a "$$" token for this session; a value that
            // already is one is passed as it is.
            if (req.contains("override:meeting-passcode")) {
                String reqPassCode = req.getStringValue("override:meeting-passcode");
                if(!reqPassCode.startsWith("$$")) {
                    String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
                    String encryptedPasscode = "$$::" +
                            CryptoUtil.encryptAESStringByInitVectorOrDefault(String.valueOf(ctx.getSession().getDatabaseId()), initVector) +
                            "::" + CryptoUtil.encryptAESStringByInitVectorOrDefault(reqPassCode, initVector);

                    params.append("&override:meeting-passcode=" + URLEncoder.encode(encryptedPasscode, "utf-8"));
                }else{
                    params.append("&override:meeting-passcode=" + URLEncoder.encode(reqPassCode, "utf-8"));
                }
            }

            // The recording passcode follows the same rule.
            if (req.contains("recording-passcode")) {
                String recPasscode=req.getString("recording-passcode");
                if(!recPasscode.startsWith("$$")) {
                    String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
                    recPasscode = "$$::" +
                            CryptoUtil.encryptAESStringByInitVectorOrDefault(String.valueOf(ctx.getSession().getDatabaseId()), initVector) +
                            "::" + CryptoUtil.encryptAESStringByInitVectorOrDefault(recPasscode, initVector);
                }

              params.append("&recording-passcode=" + URLEncoder.encode(recPasscode, "utf-8"));
            }

            if (req.contains("query")) {
                params.append("&query=" + URLEncoder.encode(req.getString("query"), "utf-8"));
            }

            if(req.contains("archiveOffset")){
            	params.append("&archiveOffset=").append(URLEncoder.encode(req.getString("archiveOffset"), "utf-8"));
            }
            
            if(req.contains("editMode")){
                params.append("&editMode=").append(URLEncoder.encode(req.getString("editMode"), "utf-8"));
            }

            url.append(params);

            // get the next content host
            if (!isMeeting) {
                // Content goes to the next content host in the round robin.
                Id   scoAccountId = sco.getId(Sco.ACCOUNT_ID);
                String connectionString = getNextContentHostConnectionString(ctx, scoAccountId);
                url.append("&conStrings=" + connectionString);
                param.set("conStrings", connectionString);
            }

            if (isMeeting) {

                url.append("&").append(evilGetAiccUrl(ctx, req, null, sco));

                // A primary host that is down fails the launch after logging; a backup host that
                // is down is logged and left out with empty names.
                Row hosts = CommServerDAL.getHostIds(ctx, sco.getId(Sco.ID));

                String       externalHostName = "";
                String           hostName     = "";
                String externalBackupHostName = "";
                String backupHostName = "";
                try {
                    externalHostName = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME);
                    hostName         = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.NAME);

                } catch (StatusException.NoAccess.NoServer e) {
                    logger.info("Primary host "+hosts.getString("primary-host-id")+" is down for sco "+sco.getId(Sco.ID).getDatabaseId());
                    logger.info("Exception thrown", e);
                    throw(e);
                }
                try{
                    externalBackupHostName = hosts.isNull("backup-host-id") ? "" : Scheduler.getHostInfo(hosts.getString("backup-host-id"), Host.EXTERNAL_NAME);
                    backupHostName = hosts.isNull("backup-host-id") ? "" : Scheduler.getHostInfo(hosts.getString("backup-host-id"), Host.NAME);

                } catch (StatusException.NoAccess.NoServer e){
                    logger.info("Backup host "+hosts.getString("backup-host-id")+" is down for sco "+sco.getId(Sco.ID).getDatabaseId());
                    logger.info("Exception thrown", e);
                }


                logger.info ("DataManager: assign {" + externalHostName + ", " + externalBackupHostName + "}");

                // A primary whose RTMP sequence contains "?" serves through local edges, which
                // changes how protos, edges and origins are built below.
                boolean fcsLocalEdge = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.RTMP_SEQUENCE).indexOf('?') != -1;
                if (fcsLocalEdge) {
                    String strippedRtmpSeq = secureRtmp(sco.getId(Sco.ACCOUNT_ID), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.RTMP_SEQUENCE), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME));
                    StringTokenizer t = new StringTokenizer(strippedRtmpSeq, ",");
                    StringBuilder result = new StringBuilder();
                    while (t.hasMoreTokens()) {
                        String s = t.nextToken();
                        if (result.length() > 0)
                            result.append(',');
                        result.append(s.substring(0, s.indexOf('?')));
                    }
                    strippedRtmpSeq = result.toString();
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, "/", "");
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME) + ":", "");
                    url.append("&protos=" + strippedRtmpSeq);
                    param.set("protos",strippedRtmpSeq);
                } else {
                    // Same stripping without the cut at "?".
                    String strippedRtmpSeq = secureRtmp(sco.getId(Sco.ACCOUNT_ID), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.RTMP_SEQUENCE), Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME));
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, "/", "");
                    strippedRtmpSeq = TextUtil.replace(strippedRtmpSeq, Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.EXTERNAL_NAME) + ":", "");
                    url.append("&protos=" + strippedRtmpSeq);
                    param.set("protos",strippedRtmpSeq);
                }


                // figure out the origins and edges for this meeting...
                StringBuilder edges = new StringBuilder();
                // It uses internal name of the servers.
                StringBuilder edgesInternal = new StringBuilder();
                // edges and origins use external names; edgesInternal the internal names, sent
                // only when useInternalNameForEdges is set.
                StringBuilder origins = new StringBuilder();

                // Returns null without a proxy; otherwise the room's edge in the proxy's zone, by
                // external and by internal name.
                String proxyHostId = getProxy (ctx, sco.getId(Sco.ID), Host.ID);
                String proxy = proxyHostId == null ? null : Scheduler.getHostInfo(proxyHostId, Host.EXTERNAL_NAME);
                // It uses internal name of the servers.
                String proxyName = proxyHostId == null ? null : Scheduler.getHostInfo(proxyHostId, Host.NAME);

                // A backup host exists: edges come from the round robin over active hosts, with
                // separate index pairs for dedicated webinar servers and other meetings.
                if (externalBackupHostName.length() > 0) {
                    boolean isSeminarWithDedicatedServer = RoomAssetManager.isSeminarWithDedicatedServer (ctx, sco.getId(Sco.ID));
                    ConfigProperty.enableDesignatedServers.booleanValue();
                    // use the webinar edges if the meeting was already launched on a webinar host
                    if (isSeminarWithDedicatedServer == false) {
                        // A meeting whose primary is already a webinar host is treated as
                        // dedicated, so it uses the webinar host list and indexes.
                        boolean alreadyLaunchedAtDedicatedServer =
                            (Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.DESIGNATED_FUNCTION) == Host.DESIGNATED_FUNCTION_WEBINAR);
                        if (alreadyLaunchedAtDedicatedServer)
                            isSeminarWithDedicatedServer = alreadyLaunchedAtDedicatedServer;
                    }

                    List activeHosts = null;
                    if (isSeminarWithDedicatedServer) {
                        if(ConfigProperty.enableDesignatedServers)
                            activeHosts = Scheduler.getActiveHosts(Host.DESIGNATED_FUNCTION_WEBINAR);
                        else
                            activeHosts = Scheduler.getActiveHosts(true);
                    } else {
                        if(ConfigProperty.enableDesignatedServers)
                            activeHosts = Scheduler.getActiveHosts(Host.DESIGNATED_FUNCTION_MEETING);
                        else
                            activeHosts = Scheduler.getActiveHosts(false);
                    }

                    LastLocalEdgeChosen lastPrimaryEdge, lastBackupEdge;
                    if (isSeminarWithDedicatedServer == true) {
                        lastPrimaryEdge = m_lastLocalPrimaryEdgeDedicatedForSeminar;
                        lastBackupEdge = m_lastLocalBackupEdgeDedicatedForSeminar;
                    } else {
                        lastPrimaryEdge = m_lastLocalPrimaryEdge;
                        lastBackupEdge = m_lastLocalBackupEdge;
                    }

                    // get the primary and backup local edge hosts

                    synchronized(lastPrimaryEdge) {

                        String primaryLocalEdge, backupLocalEdge;
                        String primaryLocalEdgeName, backupLocalEdgeName;
                        // key off of the number of active edge hosts
                        int numEdgeHosts = activeHosts.size();

                        // Round robin over pairs, traced with 4 hosts as (primary, backup): (1,0),
                        // (2,0), (3,0), (0,1), (2,1), (3,1), (0,2), (1,2), (3,2), (0,3), (1,3),
                        // (2,3), then back to (1,0). An unset index or one beyond the list size
                        // restarts at (1,0), or (0,0) with a single host.
                        if (lastPrimaryEdge.index == -1 || lastBackupEdge.index == -1 ||
                            lastPrimaryEdge.index >= numEdgeHosts || lastBackupEdge.index >= numEdgeHosts ||
                            (lastPrimaryEdge.index == numEdgeHosts - 2 && lastBackupEdge.index == numEdgeHosts - 1)) {

                            // initialize: the backup is the first edge host, the primary the second
                            lastPrimaryEdge.index =  numEdgeHosts <= 1 ? 0 : 1;
                            lastBackupEdge.index = 0;
                        } else {

                            // we know this is not the last indexed host
                            if (lastPrimaryEdge.index < numEdgeHosts - 1) {

                                lastPrimaryEdge.index++;
                                // if we're now at the backup index, then skip past it
                                if (lastPrimaryEdge.index == lastBackupEdge.index)
                                    lastPrimaryEdge.index++;

                            } else {

                                // at the end of the line
                                lastBackupEdge.index++;
                                lastPrimaryEdge.index = 0;
                            }
                        }
                        // now go ahead and get the host names
                        Row host = (Row)activeHosts.get(lastPrimaryEdge.index);

                        // Without a proxy: local edges name both hosts and origins use internal
                        // names; otherwise no edges and origins use the external names of the
                        // primary and backup hosts.
                        if (proxy == null) {
                            if (fcsLocalEdge) {
                                primaryLocalEdge = host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                primaryLocalEdgeName = host.getString(Host.NAME);

                                host = (Row)activeHosts.get(lastBackupEdge.index);
                                backupLocalEdge = host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                backupLocalEdgeName = host.getString(Host.NAME);

                                // create the origins
                                origins.append(hostName).append(":").append(ConfigProperty.fcsOriginPort)
                                       .append(",").append(backupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            } else {
                                primaryLocalEdge = "";
                                primaryLocalEdgeName = "";
                                backupLocalEdge = "";
                                backupLocalEdgeName = "";

                                // create the origins
                                origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort)
                                       .append(",").append(externalBackupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            }
                        } else {

                            if (ConfigProperty.fmsLocalEdgeWithProxy && fcsLocalEdge) {
                                primaryLocalEdge = proxy + "/?rtmp://" + host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                primaryLocalEdgeName = proxy + "/?rtmp://" + host.getString(Host.NAME);
                                
                                host = (Row)activeHosts.get(lastBackupEdge.index);
                                backupLocalEdge = proxy + "/?rtmp://" + host.getString(Host.EXTERNAL_NAME);
                                // It uses internal name of the servers.
                                backupLocalEdgeName = proxy + "/?rtmp://" + host.getString(Host.NAME);

                                // create the origins
                                origins.append(hostName).append(":").append(ConfigProperty.fcsOriginPort)
                                           .append(",").append(backupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            } else {
                                primaryLocalEdge = proxy;
                                backupLocalEdge = proxy;
                                // It uses internal name of the servers.
                                primaryLocalEdgeName = proxyName;
                                backupLocalEdgeName = proxyName;

                                // create the origins
                                origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort)
                                             .append(",").append(externalBackupHostName).append(":").append(ConfigProperty.fcsOriginPort);
                            }
                        }

                        // create the edges
                        edges.append(primaryLocalEdge).append(",").append(backupLocalEdge);
                        // It uses internal name of the servers.
                        edgesInternal.append(primaryLocalEdgeName).append(",").append(backupLocalEdgeName);

                        // On success, copy local copy back into actual copy.
                        if (isSeminarWithDedicatedServer == true) {
                            m_lastLocalPrimaryEdge = m_lastLocalPrimaryEdgeDedicatedForSeminar;
                            m_lastLocalBackupEdge = m_lastLocalBackupEdgeDedicatedForSeminar;
                        } else {
                            m_lastLocalPrimaryEdge = lastPrimaryEdge;
                            m_lastLocalBackupEdge = lastBackupEdge;
                        }
                    }

                } else if (proxy == null) {
                    // Without a backup host there is one origin: "localhost" when local edges are
                    // used, else the external host name.
                    if (fcsLocalEdge) {
                        edges.append(externalHostName);
                        // It uses internal name of the servers.
                        edgesInternal.append(hostName);
                        origins.append("localhost:").append(ConfigProperty.fcsOriginPort);
                    } else {
                        origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort);
                    }
                } else {
                    if (ConfigProperty.fmsLocalEdgeWithProxy && fcsLocalEdge) {
                        edges.append(proxy).append("/?rtmp://").append(externalHostName);
                        // It uses internal name of the servers.
                        edgesInternal.append(proxyName).append("/?rtmp://").append(hostName);
                        origins.append("localhost:").append(ConfigProperty.fcsOriginPort);
                    } else {
                        edges.append(proxy);
                        // It uses internal name of the servers.
                        edgesInternal.append(hostName);
                        origins.append(externalHostName).append(":").append(ConfigProperty.fcsOriginPort);
                    }
                }

                // origins are always sent; edges only when some were chosen.
                url.append("&origins=" + origins.toString());
                param.set("origins",origins.toString());
                if (edges.length() > 0) {
                    url.append("&edges=" + edges.toString());
                    param.set("edges",edges.toString());
                    // It uses internal name of the servers.
                    if (ConfigProperty.useInternalNameForEdges) {
                        url.append("&edgesInternal=" + edgesInternal.toString());
                        param.set("edgesInternal",edgesInternal.toString());
                    }
                }
            }

            //Add connectors if HTML client launch is enabled.
            if (ConfigProperty.htmlClientLaunchEnabled) {

               // With the HTML client enabled, connectors come from a nested acts-location
               // dispatch into the same response; both strings must be non-empty, and the response
               // status OK, for them to be added.
               ctx.dispatch("acts-location", req, resp);

               if (ActionResponse.OK == resp.getStatus() && resp.contains("acts-location-info")) {
                   Row row = (Row) resp.getResponse("acts-location-info");
                   String connectorsString = "";
                   if (row.getResultMap().containsKey("connectors-string")) {
                       connectorsString = row.getString("connectors-string");
                   }
                   String actsProtoString = "";
                   if (row.getResultMap().containsKey("acts-proto-string")) {
                       actsProtoString = row.getString("acts-proto-string");
                   }
                   if (!StringUtils.isEmpty(connectorsString) && !StringUtils.isEmpty(actsProtoString)) {
                       url.append("&connectors=" + connectorsString);
                       param.set("connectors", connectorsString);
                       url.append("&connector_proto=" + actsProtoString);
                       param.set("connector_proto", actsProtoString);
                   }
               }
            }

            url.append("&lang=" + ctx.getLanguage());
            url.append("&account_id="+accountId);

            param.set("lang",ctx.getLanguage());
            param.set("account_id", accountId);

            if (extra.contains("fcs-content")) {
                String fcsContent = "";

                // archives get an empty stream name
                if (!isArchive)
                    fcsContent = extra.getString("fcs-content");

                // Example: app instance "12/1-3/output/" and "clip.flv" give
                // "&streamName=/content/12/1-3/output/clip.flv"; recordings get "/content/" plus
                // the app instance alone.
                url.append("&streamName=/content/" + appInst + URLEncoder.encode(fcsContent, "utf-8"));
            }

            // flag to check if we should have launcher to open the html playback url or not
            Id accId = sco.getId(Sco.ACCOUNT_ID);
            boolean useAddin = true;
            if (isArchive) {
                // Recordings stop using the add-in when the account has
                // FEATURE_MEETING_PLAYBACK_USEADDIN disabled.
                if (FeatureManager.isDisabled(accId, AccountFeature.FEATURE_MEETING_PLAYBACK_USEADDIN)) {
                    useAddin = false;
                    url.append("&useAddin=false");
                    param.set("useAddin", "false");
                }

                if (ConfigProperty.spFixFlashPlayerVersion != null) {
                    url.append("&spFixFlashPlayerVersion=" + URLEncoder.encode(ConfigProperty.spFixFlashPlayerVersion));
                    param.set("spFixFlashPlayerVersion", ConfigProperty.spFixFlashPlayerVersion);
                }
            }

            // set up the launcher parameters for meetings, launcher requests, offline recordings and add-in archives
            if (isMeeting || req.contains("launcher") && req.getBoolean("launcher") || offlineRec ||
                    (isArchive && useAddin)) {

                // Launcher data is built for meetings, launcher=true requests, offline recordings
                // and recordings that use the add-in.
                if(!isMeeting) {
                    url.append("&hasHTMLContent=" + archiveHasHTMLContent);
                }

                String htmlParam = "";
                String reconnectParam = "";
                if(req.contains("reconnect") && req.getBoolean("reconnect")){
                    reconnectParam = "&reconnect=true";
                }
                if (req.contains("html-view") && !req.getBoolean("html-view")) {
                    htmlParam = "&html-view=false";
                }
                StringBuilder swfParam = new StringBuilder(200);
                url.append("&pacProxyFlag="+pacProxyFlag);

                // swf-param holds the encoded full launch URL as swfUrl and the encoded fallback
                // page with the player options as htmlUrl; mapMeetingLaunchInfo later splits it at
                // "&htmlUrl=".
                swfParam.append ("swfUrl="). append(URLEncoder.encode(ctx.getProto() + url)).append(reconnectParam)
                   .append ("&htmlUrl="). append(URLEncoder.encode(ctx.getProto() + path + "?launcher=false" + htmlParam + reconnectParam + params))
                   .append ("&mode=auto").append ("&lang=").append(ctx.getLanguage());

                if (req.contains("session")){
                    swfParam.append ("&close_meeting=javascript:window.close();");
                }

                // The custom pod flag is the inverse of the feature: a feature row present gives
                // false.
                if (ConfigProperty.htmlClientLaunchEnabled) {
                    String htmlLaunchFeature = AccountFeature.FEATURE_CUSTOM_POD_IN_HTML_CLIENT;
                    Id scoAccountId = sco.getId(Sco.ACCOUNT_ID);
                    Row row = AccountDAL.getSpecificFeature(ctx, scoAccountId, htmlLaunchFeature);
                    swfParam.append("&isHTMLCustomPodEnabled=");
                    if (row != null) {
                        swfParam.append("false");
                    } else {
                        swfParam.append("true");
                    }
                }

                if (!isMeeting) {
                    swfParam.append("&msg=view");
                    swfParam.append("&hasHTMLContent="+archiveHasHTMLContent);
                }

                extra.set("swf-param", swfParam.toString());

                extra.set("fallback-url", path+"?launcher=false");
                extra.set("use-launcher", "true");
                extra.set("custom-typekit-id", ConfigProperty.customTypekitId);
                extra.set("chrome-flash-warning-timeout", ConfigProperty.chromeFlashWarningTimeout);
            }

            extra.set("version", "6,0,65,0");
        }
        
        /**
         * Builds the AICC query for launch URLs: aicc_url to /servlet/verify (or the caller's
         * aicc_url), for content also aicc_sid, the LMS proxy query and base URL, then every other
         * request parameter URL-encoded.
         */
        private static String evilGetAiccUrl( Context ctx, ActionRequest req, String base, Row sco ) throws Exception {
            boolean isMeeting = Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE));
            boolean isPDF = false;
            String file = base;

            // A PDF keeps only its file name for the trailing file parameter, e.g.
            // "/p1/default/doc.pdf" gives "doc.pdf".
            if (!isMeeting && base != null && base.toLowerCase().endsWith( ".pdf" )) {
                isPDF = true;
                if (base.lastIndexOf('/') > 0) {
                    file = file.substring(file.lastIndexOf('/') + 1, file.length());
                }
            }

            String ticket = req.getString(Transcript.TICKET);
            StringBuilder url = new StringBuilder();

            // With a link transcript the two forms differ: "sco-id=10&link-transcript-id=20" for
            // the LMS proxy and "sco-id=10;20" inside the verify URL.
            String scoNameValuePair = req.contains("link-transcript-id") ? 
                "sco-id=" + sco.getString(Sco.ID) + 
                        "&link-transcript-id=" + req.getString("link-transcript-id") 
                : "sco-id=" + sco.getString(Sco.ID);

            String scoNameValuePairEscaped = req.contains("link-transcript-id") ? 
                "sco-id=" + sco.getString(Sco.ID) + 
                        ";" + req.getString("link-transcript-id") 
                : "sco-id=" + sco.getString(Sco.ID);

            // A caller-supplied aicc_url replaces the verify URL entirely.
            final StringBuilder aiccUrl = new StringBuilder(req.contains("aicc_url") ? "" : "/servlet/verify?" + scoNameValuePairEscaped);

            if ( !isMeeting ) {
                aiccUrl.append("&airspeed=1");
            }

            url.append( "aicc_url=" ).append( URLEncoder.encode(req.contains("aicc_url") ? req.getString("aicc_url") : ctx.getProto() + aiccUrl.toString()) );

            if ( !isMeeting ) {

                // The LMS proxy query names the sco, the ticket as sid and an empty qdata; PDFs
                // leave it out.
                final StringBuilder qu = new StringBuilder (300).append("/lmsproxy"). append("?" + scoNameValuePair);
                qu.append( "&sid=" ).append( ticket ).append( "&qdata=" );

                url.append( "&aicc_sid=" ).append( req.contains("aicc_sid") ? req.getString("aicc_sid") : URLEncoder.encode(ticket) ).append( "&airspeed=1" )
                        .append( isPDF ? "" : URLEncoder.encode( qu.toString() ) );

                // Non-PDF content also sends its folder, cut after the last "/", as baseurl and
                // the plugin file name.
                if ( base != null && !isPDF ) {
                    if (base.lastIndexOf('/') > 0) {
                        base = base.substring(0, base.lastIndexOf('/') + 1);
                    }

                    url.append( "&baseurl=" + URLEncoder.encode(base) );
                    url.append( "&plugin=plugin.swf" );
                }
            }

            // Every other request parameter is repeated in the query, including ticket and path;
            // only aicc_url and aicc_sid are left out because they were written above.
            String[] params = req.columns();

            for ( int i = 0; i < params.length; i++ ) {
                if ( !params[i].equals("aicc_url") && !params[i].equals("aicc_sid") ) {
                    url.append( "&" ).append( URLEncoder.encode(params[i]) ).append( "=" ).append( URLEncoder.encode(req.getString( params[i] )) );
                }
            }

            if ( isPDF && file != null ) {
                url.append( "&file=" + file );
            }

            return url.toString();
        }
        
        /**
         * URL-encodes, then doubles each "0" and turns "%" into "0x". Example: "a b/0" encodes to
         * "a+b%2F0", becomes "a+b%2F00", then "a+b0x2F00".
         */
        private static String lmsEscape( String s ) {
            return TextUtil.replace( TextUtil.replace( URLEncoder.encode( s ), "0", "00" ), "%", "0x" );
        }

        /**
         * The requested info of the room's edge in the proxy's zone: none without a proxy, newly
         * assigned edges for a room without one, else the primary edge, the backup when the
         * primary is down, and the proxy itself when both are down.
         */
        private static String getProxy( Context ctx, Id scoId, String infoKey ) throws Exception {

            String proxy = ctx.getProxy();
            if ( proxy == null ) {
                return null;
            }

            String zoneId = Scheduler.getEdgeZone( proxy );

            // Find the room's edge IDs
            Row edgeIds = CommServerDAL.getEdgeIds( ctx, scoId, zoneId );
            
            if ( edgeIds.isNull( "primary-edge-id" ) ) {
                // new room, so assign edges to it
                return RoomAssetManager.assignEdges( ctx, scoId, zoneId, infoKey );
            }
            
            // check for the primary edge first anyway
            String edgeId = edgeIds.getString( "primary-edge-id" );
            try {
                return Scheduler.getHostInfo( edgeId, infoKey );
            } catch ( StatusException.NoAccess.NoServer e ) {}
            
            // now we know that the primary edge is down, so if there is a backup, use it
            try {
                edgeId = edgeIds.getString( "backup-edge-id" );
                return Scheduler.getHostInfo( edgeId, infoKey );
            } catch ( StatusException.NoAccess.NoServer e ) {
                logger.info( "DATA MANAGER primary and backup edges down in zone " + zoneId + ", room " + scoId.getDatabaseId() );
                // both edges are down, so use the current proxy
                return proxy;
            }
        }
    }

    private static String getNextContentHostConnectionString(Context ctx, Id scoAccountId ) throws Exception {
        Row hostInfo = getNextContentHost();
        return getConnectionStringForHost(ctx, hostInfo, scoAccountId);
    }
    
    public static String getConnectionStringForHost (Context ctx, Row hostInfo, Id scoAccountId ) throws Exception {

        String proxy = ctx.getProxy();        
        String rtmpSeq = secureRtmp(scoAccountId, hostInfo.getString(Host.RTMP_SEQUENCE), hostInfo.getString(Host.EXTERNAL_NAME));
        if (proxy != null) {
            rtmpSeq = TextUtil.replace( rtmpSeq, hostInfo.getString(Host.EXTERNAL_NAME), proxy );
            rtmpSeq = TextUtil.replace( rtmpSeq, "localhost", hostInfo.getString(Host.EXTERNAL_NAME) );
        }
        
        return URLEncoder.encode( rtmpSeq );        
    }
    
    /**
     * Round robin over active content hosts under the m_indexOfLastFcsHost lock; the list is read
     * again on each call. With three hosts the index runs 0, 1, 2, 0, and a list that shrinks is
     * absorbed by the modulo.
     */
    public static Row getNextContentHost() throws Exception  {
        Row hostInfo = null;
        synchronized ( m_indexOfLastFcsHost ) {
            List activeHosts = null;
            if ( ConfigProperty.enableDesignatedServers ) {
                activeHosts = Scheduler.getActiveHosts(Host.DESIGNATED_FUNCTION_CONTENT);
            } else {
                activeHosts = Scheduler.getActiveHosts( false );
            }
            m_indexOfLastFcsHost.index = (m_indexOfLastFcsHost.index + 1) % activeHosts.size();
            hostInfo = (Row) activeHosts.get( m_indexOfLastFcsHost.index );
        }
        return hostInfo;
    }
    
    /**
     * Accounts with FEATURE_INSECURE_CONNECTION disabled get ConfigProperty.rtmpsSequence with
     * "/external-host" replaced by "/" plus the host's external name; other accounts keep the
     * host's own sequence.
     */
    private static String secureRtmp( Id acct, String seq, String externalHostName ) throws Exception {
        if ( !FeatureManager.isDisabled( acct, AccountFeature.FEATURE_INSECURE_CONNECTION ) ) {
            logger.info("DataManager Account " + acct.getDatabaseId() +" does not require RTMPS");
            return seq;
        }
        logger.info("DataManager Account " + acct.getDatabaseId() + " does require RTMPS");
        return TextUtil.replace( ConfigProperty.rtmpsSequence, "/external-host", "/" + externalHostName ); 
    }

    /**
     * Resolves a request path to its sco and fills basePath and folder, then enforces zone, host,
     * https and account expiry rules. Any refusal ends the mapping; a path of no sco throws
     * NoData.
     */
    private static Row getScoByUrl( Context ctx, String host, String path, StringBuilder basePath, StringBuilder folder ) throws Exception {
        String originalPath = new String( path );
        String pathPrefix = null;
        Row sco = null;
        String requestedPath = path;

        boolean hostCheck = false;

        // A relative path is treated as no sco, which lets MapContent try the custom fallback.
        if ( !path.startsWith( "/" ) ) {
            throw new StatusException.NoData();
        }

        // The trailing slash lets folder keys match at the end, e.g. "/p1/output" becomes
        // "/p1/output/" and matches "output/".
        if ( !path.endsWith( "/" ) ) {
            path = path + "/";
        }

        // Example: "/p1/output/a/b.html/" gives folder "output/", path "/p1/" and basePath
        // "/p1/output/".
        path = getMappableFolder( path, folder );
        if ( null != basePath ) {
            basePath.append( path ).append( folder );
        }

        // check for the zone redirection
        String redirectTo = ConfigProperty.getZoneRedirect( ctx.getZone(), host );
        if ( null != redirectTo ) {
            throw new StatusException.NoAccess.WrongZone( ctx.getZone() );
        }

        // A "/_a..." path that contains "/content/" is read from "/content/" on.
        if ( path.toLowerCase().startsWith( "/_a" ) && path.toLowerCase().contains("/content/")) {
            path = path.substring( path.indexOf("/content/") );
        }

        // "/content/<folder-id>/<sco-id>/" paths name the sco directly and are not host-checked.
        // The chop loop keeps up to the third slash after the first: "/content/5/9/x/" gives 9,
        // 11, 13 and "/content/5/9/"; with fewer slashes the path is kept whole.
        if ( path.toLowerCase().startsWith( "/content/" ) ) {
            
            // path is of the form: /content/<folder-id>/<sco-id>/...
            
            StringTokenizer tok = new StringTokenizer( path, "/" );
            tok.nextToken();  // skip first token, '/content'
            
            sco = ctx.fetch( new Sco().set(Sco.FOLDER_ID, tok.nextToken() ).set( Sco.ID, tok.nextToken() ) );
            
            int i, chop = 1;
            
            for ( i = 0; i < 3 && chop > 0; i++ ) {
                // chop = index into substring that ends with the 3rd slash
                chop = path.indexOf('/', chop) +1;
            }
            if ( chop > 0 ) {
                // we found the 3rd slash, so take path to be the substring up to and including that slash
                path = path.substring( 0, chop );
            }
            
        } else {
            // check if we've got tracking url
            ScoReceipt receipt = isTrackingUrlPath(path);
            // A tracking receipt path finds its sco through the receipt, which must not be
            // expired; a pending receipt action is queued.
            if (receipt != null) {
                Row receiptRow = ctx.fetch(receipt);
                sco = ctx.fetch(new Sco(receiptRow.getId(Sco.ID)));
                processReturnReceipt(ctx, receiptRow);
            } else {
                // Other paths are looked up by URL, and only those not starting with "/_a" must
                // match the account's host.
                sco = ScoManager.getScoByURL( ctx, path );
                hostCheck = !path.startsWith( "/_a" );
            }
        }

        Id account = sco.getId( Account.ID );
        Row accountInfo = ctx.fetch( new Account( account ) );

        // account can be sitting on a wrong zone
        long zone = accountInfo.getId( Account.ZONE_ID ).getDatabaseId();

        // The sco's account may live in another zone, which is refused with WrongZone.
        if ( null != ConfigProperty.getZoneRedirect( zone, host ) ) {
            throw new StatusException.NoAccess.WrongZone( zone );
        }

        // Requests to the configured secure host skip the host check; otherwise the account's
        // domain, with any port removed ("host:8443" gives "host"), must equal the request host.
        if ( hostCheck && !ConfigProperty.secureHost.equals( host ) ) {
            String scoHost = accountInfo.getString( Account.DOMAIN_NAME );
            if ( scoHost.indexOf( ':' ) > -1 ) {
                scoHost = scoHost.substring( 0, scoHost.indexOf( ':' ) );
            }
            
            if ( !scoHost.equals( host ) ) {
                throw new StatusException.NoData();
            }
        }

        // https is required when secureContentLogin is set, or when the admin protocol is https
        // and the account has FEATURE_INSECURE_CONNECTION disabled; the console port is exempt.
        if ( ConfigProperty.secureContentLogin || ConfigProperty.adminProtocol.equals( "https://" ) && FeatureManager.isDisabled( account, AccountFeature.FEATURE_INSECURE_CONNECTION ) ) {
            String reqProto = ctx.getProto();
            if ( !reqProto.toLowerCase().startsWith( "https://" ) && !ctx.isConsolePort() ) {
                throw new StatusException.NoAccess.NotSecure( originalPath );    // not secured
            }
        }

        // Access continues for 5 days past the expiry date for trial accounts and 30 days for
        // others; after that the account is reported expired.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime( accountInfo.getDate( Account.DATE_EXPIRED ) );
        cal.add( GregorianCalendar.DAY_OF_MONTH, (int) ( AccountUtils.isTrialAccount( accountInfo.getString( Account.STATUS ) ) ? 5 : 30 ) );
        Date graceDate = cal.getTime();
        if ( graceDate.before( ctx.getDate() ) ) {
            throw new StatusException.NoAccess.AccountExpired();
        }

        return sco;
    }

    /*
     * Returns true if all the conditions are met, else false.
     */
    private static boolean skipUpdateTrainingUserQuota( ActionRequest req, Row sco, String type) throws Exception {
        // Called only with Sco.TYPE_LINK: a course link launched by the launcher in pbMode normal
        // with fcsContent true skips the training user quota check in checkSco.
        boolean skipUpdateTrainingUserQuota = false;
        if ( type.equals( sco.getString( Sco.TYPE ) ) ) {
            if ( Sco.ICON_COURSE.equals( sco.getString( Sco.ICON ) )) {
                 if ( req.contains( "launcher" ) && req.contains( "pbMode" ) && ( req.getString( "pbMode" ).equals( "normal" ) ) 
                         && req.contains( "fcsContent" ) && req.getString( "fcsContent" ).equals( "true" ) ) {
                    skipUpdateTrainingUserQuota = true;
                }
            }
        }
        return skipUpdateTrainingUserQuota;
 
    }
    
    /**
     * The gate MapContent runs before making a transcript: the sco quota always, then for
     * logged-in training users the training quota, learner permission, date window, virtual
     * classroom feature, learning path and review mode. NoRetry from here is what MapContent turns
     * into review status.
     */
    private static void checkSco( Context ctx, ActionRequest req, Row sco, boolean isTraining, String folder) throws Exception {
        // check that the SCO quota is not exceeded
        QuotaManager.checkQuotaAvailable ( ctx, sco.getId( Sco.ID ), null, 2, 1L );
        
        Row scoToCheck = sco;
        
        // links and events are checked against their source sco
        if ( sco.getString( Sco.TYPE ).equals( Sco.TYPE_LINK ) 
                || sco.getString( Sco.TYPE ).equals( Sco.TYPE_EVENT ) ) {
            // An event without a source passes after the quota check alone; a link without one
            // rethrows NoData.
            try {
                scoToCheck = ctx.fetch( new Sco( sco.getId( Sco.SOURCE_ID ) ) );
            } catch ( StatusException.NoData e ) {
                if ( sco.getString( Sco.TYPE ).equals( Sco.TYPE_EVENT ) ) {
                    return;  // event without a source sco
                }
                throw e;
            }
        }
        
        // check for training folder
        if ( ( null == folder || folder.length() == 0 ) && sco.getString( Sco.TYPE ).equals( Sco.TYPE_EVENT ) ) {
            // An event opened at its root takes its training status from its source.
            isTraining = ScoLicenseTypeManager.isTraining( ctx, scoToCheck );
        }
        
        // only check for training quota in case a training user is trying to access training content
        if ( isTraining && ctx.isLoggedIn() ) {
            if ( !skipUpdateTrainingUserQuota( req, sco, Sco.TYPE_LINK ) ) {
                QuotaManager.checkQuotaAvailable ( ctx, sco.getId( Sco.ACCOUNT_ID ), AclQuota.TYPE_TRAINING_USER, 0, 1L );
            }
    
            // Guests and proxy viewers skip the learner check; other users need mask 67108864, and
            // a refusal becomes NoLearnerAccess.
            try {
                // guests and proxyviewers can access training contents
                if ( !Principal.TYPE_GUEST.equals( ctx.getUserType() )  && !Principal.TYPE_PROXY_VIEWER.equals( ctx.getUserType() ) ) {
                    // learner permission
                    ctx.checkPermissions( 67108864L, ctx.getUser() );
                }
            } catch ( StatusException.NoAccess e ) {
                throw new StatusException.NoAccess.NoLearnerAccess();
            }
            
            // Detect if we're dealing with a meeting and possibly check its start/end times
            if ( !(Sco.TYPE_MEETING.equals( scoToCheck.getString( Sco.TYPE ) ) && Sco.ICON_VIRTUAL_CLASSROOM
                    .equals( scoToCheck.getString( Sco.ICON ) ) ) ) {
                // in case that this sco has date-begin and date-end set, check if current date is in the range
                if ( !sco.isNull( Sco.DATE_BEGIN ) ) {
                    // Dates are read from the requested sco, not its source, and virtual classroom
                    // meetings skip them.
                    if ( ctx.getDate().before( sco.getDate( Sco.DATE_BEGIN ) ) ) {
                        throw new StatusException.NoAccess.ScoNotStarted();
                    }
                }
                if ( !sco.isNull( Sco.DATE_END ) ) {
                    if ( ctx.getDate().after( sco.getDate( Sco.DATE_END ) ) ) {
                        throw new StatusException.NoAccess.ScoExpired();
                    }
                }
            }


            // is VC feature enable in the account
            if ( (Sco.TYPE_MEETING.equals( scoToCheck.getString( Sco.TYPE ) ) || Sco.ICON_VIRTUAL_CLASSROOM
                .equals( scoToCheck.getString( Sco.ICON ) ) ) && !VirtualClassroomManager.isVirtualClassroomFeatureEnabled( ctx, new Account( ctx.getAccount() ) ) ) {
                throw new StatusException.NoAccess.VirtualClassroomFeatureDisabled();
            }

            // Content and curricula check learning path order, then review mode, which throws
            // NoRetry.
            if ( Sco.TYPE_CONTENT.equals( scoToCheck.getString( Sco.TYPE ) ) || Sco.TYPE_CURRICULUM.equals( scoToCheck.getString( Sco.TYPE ) ) ) {
                // Check if there is an enforcement of learning paths for this content
                LearningPathManager.checkUserLearningPathAccess(ctx, new Sco( sco.getId( Sco.ID )));
                // checks if the SCO is in review mode or not
                checkScoReviewMode(ctx, sco);
            }

        }

    }

    /**
     * checks if the path sent in URL is a URL for tracking receipt
     * @param urlPath - URL path
     * @return - the receipt if the path maps to a tracking receipt, else null
     * @throws Exception
     */
    public static ScoReceipt isTrackingUrlPath(String urlPath) throws Exception {
        ScoReceipt receipt = null;
        // Paths without "/t" are rejected before the pattern runs.
        if (-1 == urlPath.indexOf("/t")) {
            return receipt;
        }
        Matcher trackingUrlMatcher = trackingUrlPattern.matcher(urlPath);
        if (trackingUrlMatcher.lookingAt()) {
            logger.debug("URL path is tracking receipt type (" + urlPath + ")");
            receipt = new ScoReceipt(trackingUrlMatcher.group(2));
        }
        return receipt;
    }

    /**
     * process return receipt: checks its expiration and, if it has an action,
     * sets that action's status to NEW.
     * @param ctx
     * @param receipt - receipt to process
     * @throws Exception
     */
    private static void processReturnReceipt(Context ctx, Row receipt)
            throws Exception {
        // An expired receipt fails even when it carries no action.
        if ( receipt.getDate( ScoReceipt.DATE_EXPIRED ).before(ctx.getDate()) ) {
            throw new StatusException.NoAccess.ScoExpired();    // receipt is expired
        }
        if (receipt.isNull(ScoReceipt.ACTION_ID)) {
            // there is no action associated with this receipt, proceed to the SCO
            return;
        }
        
        Action sendReceipt = new Action( receipt.getId(ScoReceipt.ACTION_ID) );
        sendReceipt.set(Action.STATUS, Action.STATUS_NEW);
        ctx.update( sendReceipt );
        
        // clean up receipt's action field (to prevent from processing the same action multiple times)
        ScoReceipt scoReceipt = new ScoReceipt(receipt.getString(ScoReceipt.URL_PATH));
        scoReceipt.setNull(ScoReceipt.ACTION_ID);
        ctx.update(scoReceipt);
    }

    /**
     * Picks the access rule for a mapped request by access key, folder, sco type, icon and asset
     * type, and rewrites folder to "output/" for event images and custom logos so the caller
     * serves them from output.
     */
    private static void checkPermissions(Context ctx, ActionRequest req,
            Row scoRow, String type, String icon, StringBuilder folder)
            throws Exception {
        Id sco = scoRow.getId(Sco.ID);

        // The asset type is taken before any rewrite of folder below.
        String assetType = getAssetTypeFromFolder(folder.toString());
                
        // Access Key check
        if ( req.contains( AccessKey.ACCESS_KEY ) ){
            AccessKeyManager.checkAccessKey( ctx, sco ,  req.getString( AccessKey.ACCESS_KEY ));
        }
        // event image: the first permission check falls back to the second one
        else if ( folder.toString().equals("event/") 
                && EventManager.isEventImageInPath( req.getString( "path" ) ) ) {
            // Event images need mask 16777216 or, failing that, mask 8, and are then served from
            // output.
            try {
                ctx.checkPermissions( 16777216L, sco );
            } catch ( StatusException.NoAccess ex ) {
                ctx.checkPermissions( 8L, sco );
            }
            folder.replace( 0, folder.length(), ScoAsset.TYPE_OUTPUT + "/" );
        }
        else if (Sco.TYPE_LINK.equals(type)|| Sco.TYPE_EVENT.equals(type)){
			try {
                // An event user who is not registered is redirected to the CQ login page with
                // errMsgNotRegistered; everyone else needs mask 4.
                if(Sco.TYPE_EVENT.equals(type)&&!(EventManager.isRegistered(ctx,sco,ctx.getUser()))){
                    String eventCQPublishUrl = CQManager.getEventCQPublishUrl(ctx, scoRow.getId(Sco.ID));
                    String cqRedirectUrl = CQManager.getCQRedirectUrl(eventCQPublishUrl, scoRow, "event_login.html",  req.getMap(), ctx);
                    cqRedirectUrl = cqRedirectUrl + "&msg=errMsgNotRegistered";
                    throw new StatusException.CQRedirect(cqRedirectUrl);
                } 
				ctx.checkPermissions( 4L, sco );
			} catch ( StatusException.NoAccess.Denied ex ){
                // Denied: links fail, events pass when the user may knock. NoLogin: links fail,
                // events pass.
                if(!Sco.TYPE_EVENT.equals(type)){
        			throw ex;
                }
                else if(!EventManager.allowUserToKnock(sco,ctx)){
        			throw ex;
                }
            } catch ( StatusException.NoAccess.NoLogin ex ) {
				if(Sco.TYPE_LINK.equals(type)){
					throw ex;
				}
			}
		} else if ("custom/".equals(folder.toString())&& Sco.ICON_LOGOS.equals(icon)){
			folder.replace(0, folder.length(), ScoAsset.TYPE_OUTPUT + "/");
		} else if (ScoAsset.TYPE_SOURCE.equals(assetType)|| ScoAsset.TYPE_INPUT.equals(assetType)){
			// Source and input files of these document and package icons use the view rule; other
			// icons need mask 8.
			String[] aryViewSource = { Sco.ICON_PDF2SWF, Sco.ICON_PDF, Sco.ICON_SCORM, 
									  Sco.ICON_PRODUCER, Sco.ICON_PRODUCER_HTML,Sco.ICON_PRODUCER_HYBRID, 
									  Sco.ICON_PRESENTATION_HTML, Sco.ICON_CAPTIVATE, Sco.ICON_CAPTIVATE_HTML5,
                                      Sco.ICON_CAPTIVATE_HTML5S, Sco.ICON_CAPTIVATE_HYBRID, Sco.ICON_ATTACHMENT};

			if (Arrays.asList(aryViewSource).contains(icon)){
                checkScoViewPermissions(ctx, req, scoRow);
			} else {
				ctx.checkPermissions( 8L, sco );
			}
        } else if (ScoAsset.TYPE_OUTPUT.equals(assetType)){
			// Recording output needs mask 4 when public download is allowed or the recording uses
			// WebRTC, otherwise mask 8; other output uses the view rule.
			if (Sco.ICON_ARCHIVE.equals(icon)){
                if(!ConfigProperty.allowPublicDownloadForRecordings){
                    boolean isWebRtcRecording = isWebRTCEnabledForSco(ctx, scoRow);
                    if(isWebRtcRecording)
                        ctx.checkPermissions(4L, sco);
                    else
                        ctx.checkPermissions(8L, sco);
                }
                else
                    ctx.checkPermissions(4L, sco);
			} else	{
                checkScoViewPermissions(ctx, req, scoRow);
			}
		}
	}

	public static boolean isWebRTCEnabledForSco(Context ctx, Row scoRow) throws Exception{
		boolean isWebRtcRecording = false;
		try{
			Row row = ACLDAL.getAclFieldValueById(ctx, scoRow.getId(Sco.ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
			// A missing row or a null value means WebRTC is off.
			if (row.isNull("value"))
				isWebRtcRecording = false;
			else
				isWebRtcRecording = row.getBoolean("value");
		}catch (StatusException.NoData noDataException){
			logger.debug("No row exsists for field use-webrtc-audio-video for SCO "+scoRow.getId(Sco.ID).getDatabaseId());
			isWebRtcRecording = false;
		}
		return isWebRtcRecording;
	}

	/**
	 * The state of a recording's output asset can be ignored when no active data host holds the
	 * asset ready (or the sco has no output asset): there is then nothing to install on this node
	 * or to copy for an edit.
	 */
	public static boolean isRecordingAssetStateIgnorable(Context ctx, Id scoId) throws Exception {
		try {
			Row scoAsset = ScoDAL.getAsset(ctx, scoId, ScoAsset.TYPE_OUTPUT);
			return ClusterDAL.getAvailableAssetHosts(ctx, scoAsset.getId(Asset.ID)).rowCount() == 0;
		} catch (StatusException.NoData e) {
			return true;
		}
	}
        
    /**
     * Anonymous requests for a file whose ACL parent is a meeting or an archive, with public
     * download of meeting content off: an open download-ticket or an open meeting ticket for the
     * cookie allows mask 4, otherwise mask 8 is needed. Every other request needs mask 4.
     */
    public static void checkScoViewPermissions(Context ctx, ActionRequest req,
            Row scoRow) throws Exception {
            
        Id sco = scoRow.getId(Sco.ID);

        if (!ConfigProperty.allowPublicDownloadForMeetingContent && !ctx.isLoggedIn()) {
            Row aclRow = ctx.fetch(new Acl(sco));
            Row parentScoRow = ctx.fetch(new Sco(aclRow.getId(Acl.PARENT_ID)));
            if (parentScoRow.getString(Sco.TYPE).equals(Sco.TYPE_MEETING)
                    || parentScoRow.getString(Sco.ICON).equals(Sco.ICON_ARCHIVE)) {
                if (req.contains("download-ticket")) {
                    if (CoreDAL.isTicketOpenMeetingOrRecording(ctx, req.getString("download-ticket"),
                            ConfigProperty.maxAgeSessionExtensionForMeetings))
                        ctx.checkPermissions(4L, sco);
                    else
                        ctx.checkPermissions(8L, sco);
                } else if(CoreDAL.hasOpenMeetingTicket(ctx, ctx.getCookie(),
                        ConfigProperty.maxAgeSessionExtensionForMeetings, parentScoRow.getId(Sco.ID))) {
                    ctx.checkPermissions(4L, sco);
                } else
                    ctx.checkPermissions(8L, sco);
            } else {
                ctx.checkPermissions(4L, sco);
            }
        } else {
            ctx.checkPermissions(4L, sco);
        }
    }

    
    /**
     * Finds the longest MAPPABLE_FOLDERS key that appears as "/" + key anywhere in path, stores it
     * in folder and returns path up to the slash before it. Example: "/p1/event/login.html/"
     * matches "event/" and "event/login.html/", the longer wins, and "/p1/" is returned.
     */
    private static String getMappableFolder(String path, StringBuilder folder) {
        String bestMatch = null;
        int bestIndex = -1;
        for (final Iterator<String> i = MAPPABLE_FOLDERS.keySet().iterator();i.hasNext();) {
            final String mapFolder = i.next();
            final int index = path.indexOf("/" + mapFolder);
            if (index >= 0) {
                // Equal lengths go to the key seen later in HashMap order; each key uses its first
                // occurrence in the path.
                if (bestMatch == null || bestMatch.length() <= mapFolder.length()) {
                    bestMatch = mapFolder;
                    bestIndex = index;
                }
            }
        }
        if (bestMatch != null) {
            folder.append(bestMatch);
            // '+ 1' so that we keep the slash
            return path.substring(0, bestIndex + 1);
        } else {
            // No match clears folder and returns the path unchanged.
            folder.setLength(0);
            return path;
        }
    }

    /**
     * Returns null for any folder that is not a key, including one without the trailing slash.
     */
    public static String getAssetTypeFromFolder (String folder) {
        return MAPPABLE_FOLDERS.get(folder);
    }

    public static String getDefaultFolder () {
        return "default/";
    }

    private static String getDefaultAssetType () {
        return getAssetTypeFromFolder("default/");
    }

    /**
     * A null folder gives false.
     */
    public static boolean isValidAssetFolder (String folder) {
        return folder != null && ScoAsset.ENUM_TYPE.contains(folder);
    }

    /**
     * Returns the parent folder of "breeze-manifest.xml" among the uploaded file rows as an
     * absolute path resolved against the working directory; null when there is no manifest or it
     * sits at the top level. getUploadPath resolves files the same way, so the prefixes match.
     */
    public static String getClientBasePath(ActionRequest req)
            throws Exception {
        // determine the base folder from the manifest's location
        Iterator i = req.getRows().iterator();
        for (int j = 0; j < req.getCount("file"); j++) {
            final Row file = (Row) i.next();
            final String name = file.getString("file");
            final File f = new File(name);
            final String filename = f.getName();
            if (filename.equals("breeze-manifest.xml")) {
                String parent = f.getParent();
                if (null != parent && parent.length() > 0) {
                    return new File(parent, "/").getAbsolutePath();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Example: base "/w/pkg" and "pkg/img/a.png" resolve to "/w/pkg/img/a.png" and return
     * "/img/a.png"; without a base, or outside it, only the file name "a.png" is returned.
     */
    public static String getUploadPath (String basePath, String path)
            throws Exception {
        final File f = new File(path);
        path = f.getAbsolutePath();
        if (basePath != null && path.startsWith(basePath)) {
            return path.substring(basePath.length());
        }
        return f.getName();
    }

    public static Map getScoAssets(Context ctx, Id sco)
            throws Exception {
        return getScoAssets(ctx, sco, false, null);
    }

    /**
     * One asset per type: a type returned twice keeps the last row.
     */
    public static Map getScoAssets(Context ctx, Id sco, boolean maxVersion, String assetType)
            throws Exception {
        final Map assets = new HashMap();
        final Rows rows = ScoDAL.getScoAssets(ctx, sco, maxVersion, assetType);
        // map asset type to asset row
        for (Iterator i = rows.iterator();i.hasNext();) {
            Row asset = (Row) i.next();
            assets.put(asset.getString(ScoAsset.TYPE), asset);
        }
        return assets;
    }

    public static Asset getAsset(Context ctx, Id sco, String type)
            throws Exception {
        return new Asset(ScoDAL.getAsset(ctx, sco, type));
    }

    /**
     * Without a version the asset goes into the next version folder.
     */
    public static Asset createAsset(Context ctx, Id scoId, String type)
            throws Exception {
         return createAsset(ctx, scoId, type, NEXT_VERSION);
    }

    public static Asset createAsset(Context ctx, Id scoId, String type, long version)
            throws Exception {       
        return createAsset(ctx, scoId, type, version, null, null, null, 0L);
    }

    public static Asset createAsset(Context ctx, Id scoId, String type, String baseLicenseType,
            String elevatedLicenseId, String elevatedLicenseDateStart, long iconType) throws Exception {
        return createAsset(ctx, scoId, type, NEXT_VERSION, baseLicenseType, elevatedLicenseId, elevatedLicenseDateStart, iconType);
    }

    /**
     * newAsset only builds the row in memory; ScoDAL.createAsset stores it.
     */
    public static Asset createAsset(Context ctx, Id scoId, String type, long version, String baseLicenseType,
            String elevatedLicenseId, String elevatedLicenseDateStart, long iconType) throws Exception {
    	Asset asset = newAsset(ctx, scoId, type, version);
        return ScoDAL.createAsset(ctx, scoId, type, asset, baseLicenseType, elevatedLicenseId, elevatedLicenseDateStart, iconType);
    }

    /**
     * Example layout: account 7, sco 123, max version 2 gives "7/123-3/input/". NO_VERSIONING
     * gives "7/123-V/" for content and "7/123/" for meetings, without a type folder.
     */
    public static Asset newAsset (Context ctx, Id scoId, String type, long version)
            throws Exception {
        // NOTE: in-memory only, does not modify database
        final Sco sco = new Sco(ctx, ctx.fetch(new Sco(scoId)));
        final Id acct = getScoAccount(ctx, sco);
        // The asset id is taken at once, before anything is written.
        final Asset asset = new Asset(ctx.getNextId());
        // path = sco_account/sco-id/
        String path = acct.getDatabaseId() + "/" + sco.getDatabaseId();
        // set version, if version set to -1 then without version.
        if (version == NO_VERSIONING) {
            // virtual versions get appended with "-V", except for meetings
            if (!Sco.TYPE_MEETING.equals(sco.getString(Sco.TYPE))) {
                path += "-V";
            }
        } else {             
            // content versions get appended with "-N"; a version of 0 means the max version + 1
            if (version == NEXT_VERSION) {
                    // NEXT_VERSION is replaced by one more than the sco's current maximum version.
                    version = ScoManager.getMaxVersion(ctx, scoId) + 1;
            }
            path += "-" + version;
        }

        path += "/";

        if (version != NO_VERSIONING) {
            path += type + "/";
        }

		// update the physical path and initialize file count and byte count.
		asset.set(Asset.PHYSICAL_PATH, path)
			.set(Asset.FILE_COUNT, 0L)
			.set(Asset.BYTE_COUNT, 0L);
        
		return asset;
    }

    public static Id getScoAccount(Context ctx, Sco sco)
            throws Exception {
        return ScoDAL.getAccount(ctx, sco);
    }

    public static String getAssetAccount(Context ctx, Asset asset)
            throws Exception {
        return ScoDAL.getAssetAccount(ctx, asset);
    }

    /**
     * Encodes each segment split at "/" or "\" and joins them with "/". Example: "a b\c/d.html"
     * gives "a+b/c/d.html"; a leading "/" survives as an empty first segment, and trailing
     * separators are dropped by split.
     */
    private static String pathEncode(String path)
    throws Exception {
        final StringBuilder sb = new StringBuilder(64);

        final String[] parts = path.split("[\\/]");
        for (int i = 0;i < parts.length;i++) {
            sb.append(URLEncoder.encode(parts[i], "utf-8")).append('/');
        }
        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    /*
     * URL-encodes each segment of the given path.
     */
    public static String pathEncodePublic(String path)
    throws Exception {
        final StringBuilder sb = new StringBuilder(64);

        final String[] parts = path.split("[\\/]");
        for (int i = 0;i < parts.length;i++) {
            sb.append(URLEncoder.encode(parts[i], "utf-8")).append('/');
        }
        sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Copies each name=value pair of the parameters into extra and returns them
     * joined again with '&', leaving out the capi_player pair.
     */
    private static String setContentParameters(String parameters, Row extra)
            throws Exception {

        // Example: "a=1&capi_player=x&flag" sets a, capi_player and flag (empty) in extra and
        // returns "a=1&flag=". A value holding "=" keeps only its part up to the next "=".
        String contentParameters = "";
        String[] parts = parameters.split("&");
        for (int i = 0;i < parts.length;i++) {
            String contentParameterPairs = "";
            String[] pairs = parts[i].split("=");
            if (pairs.length > 1) {
                extra.set(pairs[0].toString(), pairs[1].toString());
                if (!pairs[0].toString().toLowerCase().equals("capi_player")) {
                    contentParameterPairs = pairs[0].toString() + "=" + pairs[1].toString();
                }
            } else {
                try {
                    extra.set(pairs[0].toString(), "");
                    contentParameterPairs = pairs[0].toString() + "=";
                } catch (Exception ex) {
                }
            }
            if (!contentParameters.equals("") && !contentParameterPairs.equals("")) {
                contentParameters += "&";
            }
            contentParameters += contentParameterPairs;
        }
        return contentParameters;
    }

    /**
     * Picks the launch file among the default folder's asset entries by mime type and fills extra
     * with fcs-content, width, height, mime-type and content-parameters. Live viewers prefer XML,
     * then SWF, then JPEG; others PDF, then SWF, then HTML; both fall back to "default.entry".
     */
    public static String getFileName(Context ctx, ActionRequest req, Row sco, Row extra)
        throws Exception {
        String assetType = getDefaultAssetType();
        String folder = getDefaultFolder();
        Map assetEntryMap = ScoDAL.getAssetEntries(ctx, sco.getId(Sco.ID), assetType);
        String key = null;
        String file = null;
        Row entry;


        // Get viewer so we pick the entry that fits it
        String viewer = req.contains("viewer") ? req.getString("viewer") : "internal";

        boolean liveApp = "live".equals(viewer);

        if(liveApp) {
            if(assetEntryMap.containsKey("text/xml")) {
                key = "text/xml";
            } else if(assetEntryMap.containsKey("application/x-shockwave-flash")) {
                key = "application/x-shockwave-flash";
            } else if (assetEntryMap.containsKey("image/jpeg")) {
                key = "image/jpeg";
            } else {
                key = "default.entry";
            }
        } else {
            if (assetEntryMap.containsKey("application/pdf")) {
                key = "application/pdf";
            } else if (assetEntryMap.containsKey("application/x-shockwave-flash")) {
                key = "application/x-shockwave-flash";
            } else if (assetEntryMap.containsKey("text/html")) {
                key = "text/html";
            } else {
                key = "default.entry";
            }
        }

        if (null == key) {
            throw new StatusException.NoData();
        }

        // FCS Content
        if (assetEntryMap.containsKey("video/x-flv")) {
            // FLV streams set fcs-content; live viewers take the size from the FLV entry, others
            // from the chosen entry.
            entry = (Row) assetEntryMap.get("video/x-flv");
            extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));
            Row sizeEntry;
            if (liveApp) {
                sizeEntry = (Row) assetEntryMap.get("video/x-flv");
            } else {
                sizeEntry = (Row) assetEntryMap.get(key);
            }
            extra.set("width", sizeEntry.getString(AssetEntry.WIDTH));
            extra.set("height", sizeEntry.getString(AssetEntry.HEIGHT));

        // Check if video/mp4 exists
        } else if (assetEntryMap.containsKey("video/mp4")) {
            // MP4 streams take their size from the MP4 entry unless its width or height is
            // missing.
            entry = (Row) assetEntryMap.get("video/mp4");
            extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));

            Row sizeEntry = (Row) assetEntryMap.get("video/mp4");
            if (sizeEntry.getString(AssetEntry.WIDTH) == null || sizeEntry.getString(AssetEntry.HEIGHT) == null) {
                sizeEntry = (Row) assetEntryMap.get(key);
            }
            extra.set("width", sizeEntry.getString(AssetEntry.WIDTH));
            extra.set("height", sizeEntry.getString(AssetEntry.HEIGHT));

        } else {
            // FlashCom streamable audio/video/jpeg
            if (assetEntryMap.containsKey("text/x-flashcom-source")) {
                // Otherwise a FlashCom source or an MP3 entry, when present, is the stream, and
                // the size comes from the chosen entry.
                entry = (Row) assetEntryMap.get("text/x-flashcom-source");
                extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));
            } else if (assetEntryMap.containsKey("audio/mpeg")) {
                entry = (Row) assetEntryMap.get("audio/mpeg");
                extra.set("fcs-content", entry.getString(AssetEntry.FILENAME));
            }

            entry = (Row) assetEntryMap.get(key);

            extra.set("width", entry.getString(AssetEntry.WIDTH));
            extra.set("height", entry.getString(AssetEntry.HEIGHT));
        }

        entry =  (Row) assetEntryMap.get(key);

        // Checking to see if the entry has h5 or swf file
        // We set the file and also the mime type accroding to the entry and the player & if its a live app or a default app
        if (entry.getString(AssetEntry.FILENAME_HTML5) != null && !entry.getString(AssetEntry.FILENAME_HTML5).isEmpty() && !liveApp) {
            // Non-live viewers use the HTML5 file when the entry has one, live viewers the SWF
            // file, and otherwise the main file, each with its own mime type.
            extra.set("mime-type", entry.getString(AssetEntry.MIMETYPE_HTML5));
            file = pathEncode(entry.getString(AssetEntry.FILENAME_HTML5));

        } else if(entry.getString(AssetEntry.FILENAME_SWF) != null && !entry.getString(AssetEntry.FILENAME_SWF).isEmpty() && liveApp) {
            extra.set("mime-type", entry.getString(AssetEntry.MIMETYPE_SWF));
            file = pathEncode(entry.getString(AssetEntry.FILENAME_SWF));

        } else {
            extra.set("mime-type", entry.getString(AssetEntry.MIMETYPE));
            file = pathEncode(entry.getString(AssetEntry.FILENAME));
        }

        extra.set("content-parameters", entry.getString(AssetEntry.PARAMETERS));
        // An absolute file is returned as is; a relative one gets "default/" in front, e.g.
        // "index.html" gives "default/index.html", and extra.base is set to "default/".
        if (file.startsWith("/")) {
            return file;
        }
        extra.set("base", folder);
        return folder + file;
    }

	/**
	 * Verify if user attempts end up in review mode if the sco type is content.
	 * Take care with training authority sco
	 *
	 * @param   ctx
	 * @param   sco to check
	 * @throws  NoAccess.NoRetry
	 */
	public static void checkScoReviewMode(Context ctx, Row sco) throws Exception {
		boolean isTraining = false;
		Row scoToCheck = sco;
		if (sco.getString(Sco.TYPE).equals(Sco.TYPE_LINK) || sco.getString(Sco.TYPE).equals(Sco.TYPE_EVENT)) {
			scoToCheck = ctx.fetch(new Sco(sco.getId(Sco.SOURCE_ID)));
		}

		// Exhausted retries throw NoRetry before the training checks.
		if (!sco.isNull(Sco.MAX_RETRIES) && ScoDAL.reachedMaxRetries(ctx, sco)) {
			throw new StatusException.NoAccess.NoRetry();
		}

		isTraining = ScoLicenseTypeManager.isTraining(ctx, scoToCheck);
		if (isTraining) {
			if (Sco.TYPE_CONTENT.equals(scoToCheck.getString(Sco.TYPE))) {
				// Training content is in review mode when the session already has a transcript for
				// it; a link's own transcript decides instead when there is no content transcript
				// or the link's is newer.
				boolean isReviewMode = true;
				Row transcript = null;
				try {
					transcript = ScoDAL.getTranscriptFromSession(ctx, scoToCheck.getId(Sco.ID), true, false);
				} catch (StatusException.NoData e) {
					isReviewMode = false;
				}

				if (sco.getString(Sco.TYPE).equals(Sco.TYPE_LINK)) {
					Row linkTranscript = null;
					try {
						linkTranscript = ScoDAL.getTranscriptByScoAndPrincipal(ctx, sco.getId(Sco.ID), ctx.getUser(), false);					
					} catch (StatusException.NoData e) {
						//Since we are in a link sco, we want to know what our state is for this link, one does not exist since we are not started
						//But if transcript exists it means this link allows us to go to review mode
						if (isReviewMode) {
							throw new StatusException.NoAccess.NoRetry();
						}
					} 
					if (linkTranscript != null) {
						boolean isLinkInReviewMode = false;
						if (linkTranscript.getString(Transcript.STATUS).equals(Transcript.STATUS_COMPLETED) || 
								linkTranscript.getString(Transcript.STATUS).equals(Transcript.STATUS_PASSED) ||
								linkTranscript.getString(Transcript.STATUS).equals(Transcript.STATUS_REVIEW)){
							isLinkInReviewMode = true;
						} else {
							isLinkInReviewMode = false;
						}

						//If there is no transcript, the user has never entered the sco, so we're in review mode only if our link is in review mode
						//If there is a transcript from this sco, the link decides only if it is more recent than the transcript
						if (transcript != null) {
							if (linkTranscript.getDate(Transcript.DATE_CREATED).after(transcript.getDate(Transcript.DATE_CREATED))) {
								isReviewMode = isLinkInReviewMode;
							}
						} else {
							isReviewMode = isLinkInReviewMode;
						}
					}
				}
				if (isReviewMode) {
					throw new StatusException.NoAccess.NoRetry();
				}

			} else if (Sco.TYPE_CURRICULUM.equals(scoToCheck.getString(Sco.TYPE))) {
				//Only an incomplete curriculum transcript allows another attempt
				try {
					// A curriculum transcript that is not incomplete stops another attempt; no
					// transcript allows one.
					Row curriculumTranscript = ScoDAL.getEvilCurriculumTranscriptFromSession(ctx, scoToCheck.getId(Sco.ID), true);
					if (!curriculumTranscript.getString(Transcript.STATUS).equals(Transcript.STATUS_INCOMPLETE))
						throw new StatusException.NoAccess.NoRetry();
				} catch (StatusException.NoData e) {
					// do not throw an error
				}
			}
		}
	}
	/**
	 * Trims the name and puts the configured prefix and a space in front, unless the lowercased
	 * name already starts with the prefix, e.g. " x " gives "<prefix> x".
	 */
	public static String fixGuestName(String guestName){
		String prefix = ConfigProperty.meetingGuestNamePrefix;
		guestName = guestName.trim();
		if (guestName.toLowerCase().startsWith(prefix)) {
			return guestName;
		}

		return prefix + " " + guestName;
	}

	/**
	 * Accepts a plain passcode equal to the stored one, or a "$$::<session>::<passcode>" token
	 * whose decrypted session equals sessionId and whose decrypted passcode equals the stored one.
	 * A null parameter is NoPasscode; a failed split or decryption, or any mismatch, is Passcode.
	 */
	private static void validateEncryptedPasscode(Context ctx, ActionRequest req, String sessionId, String validPasscode, String passcodeParam) throws Exception{
			if(passcodeParam == null){
				throw new StatusException.NoAccess.NoPasscode();
			}
			//a param starting with double dollar carries the encrypted session id and passcode
			if (passcodeParam.startsWith("$$")) {
				String decryptedSessionId = null;
                                String decryptedPasscode = null;
				try{
                                        String initVector;
                                        // The init vector is read for the sco id in the request.
                                        initVector = ACLDAL.getPasscodeInitVectorValue(ctx, req.getId(Sco.ID));
                                        decryptedPasscode = CryptoUtil.decryptAESStringByInitVectorOrDefault(passcodeParam.split("::")[2], initVector);
					decryptedSessionId = CryptoUtil.decryptAESStringByInitVectorOrDefault(passcodeParam.split("::")[1], initVector);
				}catch (Exception e) {
					throw new StatusException.Invalid.Passcode(FieldName.AF_MEETING_PASSCODE, 0);
				}
				if(!decryptedSessionId.equals(sessionId)){
					throw new StatusException.Invalid.Passcode(FieldName.AF_MEETING_PASSCODE, 0);
				}

                                if(!decryptedPasscode.equals(validPasscode)){
					throw new StatusException.Invalid.Passcode(FieldName.AF_MEETING_PASSCODE, 0);
                                }			

			} else {
				if (!passcodeParam.equals(validPasscode)) {
					throw new StatusException.Invalid.Passcode(FieldName.AF_MEETING_PASSCODE, 0);
				}
			}
	}

	public static boolean isPasscodeEncrypted(String passcode) {
		return passcode.startsWith(PASSCODE_ENCRYPT_PREFIX);
	}

	/**
	 * The "$$::session::passcode" token of a plain passcode for the current session, both parts
	 * encrypted with the sco's passcode init vector (see validateEncryptedPasscode).
	 */
	public static String getEncrytpedPasscode(Context ctx, Row sco, String passcode) throws Exception {
		String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
		return PASSCODE_ENCRYPT_PREFIX + "::" +
				CryptoUtil.encryptAESStringByInitVectorOrDefault(String.valueOf(ctx.getSession().getDatabaseId()), initVector) +
				"::" + CryptoUtil.encryptAESStringByInitVectorOrDefault(passcode, initVector);
	}

	/**
	 * Stores the completed content transcript against the curriculum of the link transcript's
	 * sco, which completes the learner's curriculum once every required item is done. A link
	 * outside any curriculum is left alone.
	 */
	public static void checkForCurriculumUpdate(Context ctx, Row trInfo, Row linkTrInfo) throws Exception {
		try {
			Sco link = new Sco();
			link.set(Sco.ID, linkTrInfo.getId(Transcript.SCO_ID));
			Row curriculum = TrainingManager.fetchCurriculumBySco(ctx, link);
			// Update the status to complete by user by making a session
			Transcript transcript = new Transcript(trInfo.getId(Transcript.ID));
			transcript.set(Transcript.BYTES_UP, 0L);
			transcript.set(Transcript.BYTES_DOWN, 0L);
			transcript.set(Transcript.SESSION_ID, trInfo.getString(Transcript.SESSION_ID));
			transcript.set(Transcript.PRINCIPAL_ID, trInfo.getString(Transcript.PRINCIPAL_ID));
			transcript.set(Transcript.SESSION_ID, trInfo.getString(Transcript.SESSION_ID));
			transcript.set(Transcript.STATUS, Transcript.STATUS_COMPLETED);
			LearningPathManager.setLearningObjectTranscript(ctx, linkTrInfo, curriculum, transcript);
		}
		catch (StatusException.NoData data) {}
	}

	/**
	 * The same page paths as the EVENT_ constants plus the catalog action name.
	 */
	public static boolean isEventUrl(String url){
		return url.endsWith("event/event_info.html") || url.endsWith("event/registration.html") || url.endsWith("event/speaker_info.html") || url.endsWith("event/login.html") || url.endsWith("show-event-catalog");
	}

	public static boolean isEventRegistration(String url){
		return url.endsWith("event/registration.html");
	}

	public static boolean isEventLogin(String url){
		return url.endsWith("event/login.html");
	}

	/**
	 * Returns the decrypted passcode for a stored value starting with "#V1#" when an init vector
	 * exists, the stored value unchanged when none exists, and "" for no passcode, any other
	 * stored form or NoData.
	 */
	public static String getDecryptedPasscodeValue(Context ctx, Id scoId) throws Exception {
		String roomPasscode = "";
		try{
			roomPasscode = ScoDAL.getPasscodeValue(ctx, scoId);
			if(roomPasscode != null && roomPasscode.startsWith("#V1#")){
				String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, scoId);
				roomPasscode = (initVector == null) ? roomPasscode : CryptoUtil.decryptAESString(roomPasscode, initVector);
                        }else{
				roomPasscode = "";
			}
		} catch (StatusException.NoData e) {
			roomPasscode = "";
		}
		return roomPasscode;
	}

	/**
	 * Proxy viewers skip. The recording's passcode field is read through acl-field-info; "#V1#"
	 * values are decrypted and passed to updateRecPasscodeAndInitVector when the init vector is
	 * blank; any lookup error leaves no passcode. With a passcode, a missing parameter adds
	 * initialpasscode and throws RecordingPasscode.
	 */
	public static void checkRecordingPasscode(Context ctx, ActionRequest req, ActionResponse resp,
			Row sco) throws Exception {
		String PASSCODE = "recording-passcode";
		String recPasscode = "";
		try {
			if(ctx.getUserType() != null && ctx.getUserType().equals(Principal.TYPE_PROXY_VIEWER)) {
				return;
			}
			ActionRequest aReq = new ActionRequest(Row.emptyRow(), ctx);
			ActionResponse aResp = new ActionResponse();
			aReq.set("filter-field-id", FieldName.AF_MEETING_PASSCODE);
			aReq.set(AclField.ID, sco.getString(Sco.ID));

			ctx.dispatch("acl-field-info", aReq, aResp);

			Map aclF = aResp.getResultMap();
			if (aclF.size() == 1 && ((Object[]) aResp.getResultMap().get("acl-fields")).length > 0) {
				Map m = (Map) ((Object[]) aResp.getResultMap().get("acl-fields"))[0];
				String pc = (String) m.get(AclField.VALUE);
				if (null != pc && pc.length() > 0) {
					if(pc.startsWith("#V1#")){
						String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
						recPasscode = CryptoUtil.decryptAESStringByInitVectorOrDefault(pc, initVector);
						if(StringUtils.isBlank(initVector)){
							ACLDAL.updateRecPasscodeAndInitVector(ctx, sco, recPasscode);
						}
					}else{
						recPasscode = pc;
					}
				}
			}
		} catch (Exception e) {
			logger.trace("Unable to get passcode for " + sco.getString(Sco.ID));
		}

		if (recPasscode != null && recPasscode.length() > 0) {
			// if passcode is required, request should set it
			String rpc = req.contains(PASSCODE) ? req.getString(PASSCODE) : null;
			if (rpc == null) {
				resp.add("initialpasscode", Row.emptyRow().set("initial", "true"));
				throw new StatusException.Invalid.RecordingPasscode("passcode", 0);
			} else {
				// Check if need decrypt passcode
				try{
					// Every sent recording-passcode value is tried; "$$" tokens count only when
					// their session part matches this session, and plain values are compared as
					// they are.
					String[] pcs = req.getMap().get(PASSCODE);
					String sessionId; 
					boolean matchedPC = false;
					String val = null;
					for(String pc: pcs){
						if(pc.startsWith("$$")){
							String[] parts = rpc.split("::");
							String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
							sessionId = String.valueOf(ctx.getSession().getDatabaseId());
							// Validate that the first part of the passcode matches the session id.
							if(!CryptoUtil.decryptAESStringByInitVectorOrDefault(parts[1], initVector).equals(sessionId)){
								continue;
							}
							val = CryptoUtil.decryptAESStringByInitVectorOrDefault(parts[2], initVector);
						}else{
							val = pc;
						}
						if(recPasscode.equals(val)) {
							matchedPC = true;
							break;
						}
					}
					// No match, or any error while checking, is reported as RecordingPasscode.
					if(!matchedPC){
						throw new StatusException.Invalid.RecordingPasscode("passcode", 0);
					}
				}catch(Exception e){
					throw new StatusException.Invalid.RecordingPasscode("passcode", 0);
				}
			}
		}
	}

	/**
	 * Action "get-identity-token": with one-time tokens on, finds the transcript of the ticket,
	 * sets its id in the request and returns the token from provide-identity-ticket; otherwise the
	 * identity-token row is empty.
	 */
	private static class GetIdentityTicket extends ActionHandler {
		@Override
		public String getName() {
			return "get-identity-ticket";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 4L;
		}

		@Override
		public String getModuleId() {
			return "SCO";
		}

		@Override
		public String getActionTraceLogLevel() {
			return "debug";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Row r = Row.emptyRow();
			if (ConfigProperty.useOneTimeTokensForRTMPConnection) {
				String ticket = req.getString(Transcript.TICKET);
				Row transcript = ScoDAL.getTranscriptByTicket(ctx, ticket);
				req.set(Transcript.ID, transcript.getId(Transcript.ID));
				ctx.dispatch("provide-identity-ticket", req, resp);
				String token = ((Map) resp.getResultMap().get("identity-ticket")).get(IdentityTicket.TOKEN).toString();
				r.set("token", token);
			}

			resp.add("identity-token", r);
		}

	}

	/**
	 * Action "provide-identity-ticket": returns the transcript's stored token or creates and
	 * stores a new one; when storing throws NoData the stored token is read again. Any other
	 * failure is logged and the response carries a null token.
	 */
	private static class ProvideIdentityTicket extends ActionHandler {
		@Override
		public String getName() {
			return "provide-identity-ticket";
		}

		@Override
		public int getUpdate() {
			return 0;
		}

		@Override
		public long getAccess() {
			return 5L;
		}

		@Override
		public String getModuleId() {
			return "SCO";
		}

		@Override
		public String getActionTraceLogLevel() {
			return "debug";
		}

		@Override
		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
			Id transcriptId = req.getId(Transcript.ID);
			String ticket = req.getString(Transcript.TICKET);

			Row identityTicket = null;
			Row itRow = null;
			String token = null;

			try {
				boolean idTokenFound = true;

				try {
					itRow = ScoDAL.getIdentityTicketByTranscript(ctx, transcriptId);
					token = itRow.getString(IdentityTicket.TOKEN);
				} catch (StatusException.NoData exNoData) {
					token = IdentityTicket.generateToken();
					try {
						ScoDAL.addIdentityTicket(ctx, transcriptId, token);
					} catch (StatusException.NoData exNoData2) {
						token = null;
						idTokenFound = false;
					}
				}

				if (!idTokenFound) {
					itRow = ScoDAL.getIdentityTicketByTranscript(ctx, transcriptId);
					token = itRow.getString(IdentityTicket.TOKEN);
				}
			} catch (Exception ex) {
				DataManager.logger.warn("Multiple identity tickets returned for transcript/ticket " + transcriptId + "/" + ticket);
			}

			Row tokenRow = Row.emptyRow();
			tokenRow.set(IdentityTicket.TOKEN,token);
			resp.add("identity-ticket", tokenRow);
		}
	}

}
