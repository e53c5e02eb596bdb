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

public class DataManager extends ActionDispatcher {

    /**
     * This handler is registered with an empty body, so calling sco-build succeeds without
     * changing anything.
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
    private static final String EVENT_FOLDER_NAME = "event";
    private static final String EVENT_INFO = "event/event_info.html";
    private static final String EVENT_REGISTRATION = "event/registration.html";
    private static final String EVENT_SPEAKER = "event/speaker_info.html";
    private static final String EVENT_LOGIN = "event/login.html";
    private static final String EVENT_CATALOG = "show-event-catalog";
    public static final String CQ_EVENT_INFO = "event_landing.html";
    public static final String CQ_EVENT_REGISTRATION = "event_registration.html";
    public static final String CQ_EVENT_SPEAKER = "speaker_info.html";
    public static final String CQ_EVENT_LOGIN = "event_login.html";
    public static final String PBMODE = "pbMode";
    public static final String PBMODE_EDIT = "edit";
    public static final String PBMODE_OFFLINE = "offline";
    public static final String PBMODE_ORIGINAL = "original";
    public static final String PBMODE_NORMAL = "normal";
    public static final String PBMODE_ZAPPA = "zappa";
    private static final String CUSTOM_FOLDER_NAME = "custom";
    private static final String CUSTOM_PATH = "/custom/";
    /**
     * An optional "/_a" segment with optional digits, then a "/t" segment with six non-space
     * characters, a dot, and six more non-space characters.
     */
    private static final Pattern trackingUrlPattern = Pattern.compile("(/_a\\d*)?(/t\\S{6}\\.\\S{6}/)");
    private static final String PASSCODE_ENCRYPT_PREFIX = "$$";

    /**
     * The index is held in a mutable holder so that a static final-style reference can be shared
     * and updated in place. It starts at -1, meaning no host has been chosen yet.
     */
    private static class LastFCSChosen {
        int index = -1; // index of last fcs chosen
    }

    static private LastFCSChosen m_indexOfLastFcsHost = new LastFCSChosen();

    private static final String HTML_CLIENT_PARAM = "inHtmlClient";
    private static final String APPLICATION_STANDARD_VIEW_PARAM = "inApplicationStandardView";
    private static final String HTML_CLIENT_CLUSTER_KILL_SWITCH = "htmlClientDisabled";
    private static final String SHOW_LOGIN_LOGO = "showLoginLogo";
    private static final String HTML_RECORDING_PLAYBACK_PARAM = "isHTMLRecordingPlayback";
    private static final String RECORDING_PLAYBACK_HAS_ANY_PARENT = "recordingPlaybackHasAnyParent";
    private static final String HTML_MEDIA_PLAYER_URL = "/common/ccapps/mediaPlayer/index.html";
    // Maps a URL folder prefix to the asset type it is stored under.
    private static final Map<String, String> MAPPABLE_FOLDERS;
    private static final String DEFAULT_FOLDER = "default/";
    public static final long NO_VERSIONING = -1L;
    public static final long NEXT_VERSION = 0L;

    static {
        new MapContent();
        new GetLatestAssetSco();
        new AssetUpdate();
        new AssetInfo();
        new AssetEntryUpdate();
        new ScoAssets();
        new ScoBuild();
        new ScoUpload();
        new scoArchiveEdit();
        new MapUpload();
        new MeetingPasscodeValidate();
        new LogDisclaimerConsent();
        new MapInfo();
        MAPPABLE_FOLDERS = new HashMap<>();
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_INPUT + "/", ScoAsset.TYPE_INPUT);
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_OUTPUT + "/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_SOURCE + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(ScoAsset.TYPE_ANNOTATION + "/", ScoAsset.TYPE_ANNOTATION);
        // Event pages are stored as source assets, so they map to the source type even though they
        // sit under their own folder prefix.
        MAPPABLE_FOLDERS.put(EVENT_FOLDER_NAME + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(EVENT_INFO + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(EVENT_REGISTRATION + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(EVENT_SPEAKER + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(EVENT_LOGIN + "/", ScoAsset.TYPE_SOURCE);
        MAPPABLE_FOLDERS.put(CUSTOM_FOLDER_NAME + "/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("flash/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("info/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("download/", ScoAsset.TYPE_OUTPUT);
        MAPPABLE_FOLDERS.put("src/", ScoAsset.TYPE_OUTPUT);
        // The default folder constant already ends in a slash, so it is put as it stands, not with
        // a slash added like the other keys.
        MAPPABLE_FOLDERS.put(DEFAULT_FOLDER, ScoAsset.TYPE_OUTPUT);
        new GetIdentityTicket();
        new ProvideIdentityTicket();
    }

    /**
     * Tracks the last chosen edge index, starting at -1 for none. Seminar and non-seminar traffic,
     * each split into primary and backup, keep separate instances.
     */
    private static class LastLocalEdgeChosen {
        int index = -1;
    }

    /**
     * Maps a path containing /custom/ onto the web common directory instead of a SCO. Returns
     * false and leaves the mapping untouched when the path has no /custom/ segment.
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
        // Files under the web common directory are shared, so the mapping is marked as not
        // modifiable.
        mapping.set("modify", false);
        // Clear the sco-specific fields.
        mapping.setNull("tree");
        mapping.setNull("sco-id");
        mapping.setNull("transcript-id");
        mapping.setNull("ticket");
        return true;
    }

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
         * Translates an event folder key, which carries a trailing slash like the keys of
         * MAPPABLE_FOLDERS, to its page name. Any other folder, including the bare "event/"
         * folder, gives null.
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

    }

    private static LastLocalEdgeChosen m_lastLocalPrimaryEdge = new LastLocalEdgeChosen();

    private static LastLocalEdgeChosen m_lastLocalBackupEdge = new LastLocalEdgeChosen();

    static private LastLocalEdgeChosen m_lastLocalPrimaryEdgeDedicatedForSeminar = new LastLocalEdgeChosen();

    static private LastLocalEdgeChosen m_lastLocalBackupEdgeDedicatedForSeminar = new LastLocalEdgeChosen();

}
