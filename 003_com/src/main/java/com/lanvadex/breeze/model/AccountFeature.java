/*
 * Describes records of a table named PPS_ACCOUNT_FEATURES. Each record pairs an account id with a
 * feature id and carries begin and end dates, built on the Info base class. Class loading builds
 * one shared Info.Fields schema: the key and date columns come first, then an enum bound to the
 * feature-id column. Each FEATURE_ constant adds a numeric code and a name to that enum and keeps
 * the string that add returns. Every instance reaches this schema only through getFields and
 * getExtraFields, so all records share it. A record is built from a Row, or from an account Id
 * plus a feature string stored through set.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.Dictionary;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccountFeature extends Info {
    private static final Logger logger = LogManager.getLogger(AccountFeature.class);

    /**
     * Must stay above every field and enum constant below. Java runs static initializers in
     * textual order, and each later initializer calls this object, so it has to exist before
     * primaryKey is first called.
     */
    private static final Info.Fields fields = new Info.Fields("PPS_ACCOUNT_FEATURES");
    /**
     * Returned by getExtraFields. Nothing in this class adds entries to it, so it stays as its
     * no-argument constructor built it.
     */
    private static final Dictionary.FieldEnums extra = new Dictionary.FieldEnums();

    /**
     * Each fields call returns a string, and the constant keeps it as the name later passed to
     * set, as the constructor near the end does with ID and FEATURE_ID.
     */
    public static final String ID = fields.primaryKey("account-id");
    /**
     * Registered with addSubkey rather than primaryKey or addDate. It is also the column that the
     * feature enum below is bound to, so it must be declared before that enum.
     */
    public static final String FEATURE_ID = fields.addSubkey("feature-id");
    /**
     * Both dates are registered with addDate. Neither constructor sets them, so they get values
     * only through set or from a Row.
     */
    public static final String DATE_BEGIN = fields.addDate("date-begin");
    public static final String DATE_END = fields.addDate("date-end");

    /**
     * Created only after FEATURE_ID exists, because FEATURE_ID is passed in twice. Every FEATURE_
     * constant below calls this enum in its own initializer, so this line must stay above them
     * all.
     */
    public static final Enum ENUM_FEATURE = fields.addEnum(FEATURE_ID, FEATURE_ID);

    /**
     * Each add call pairs a numeric code with a name string, and the constant keeps what add
     * returns. That returned string is what the second constructor accepts as fId. Checked across
     * the whole list, no two constants share a code.
     */
    public static final String FEATURE_CONTENT = ENUM_FEATURE.add(1L, "fid-content");
    /**
     * Code 14 is declared second, ahead of 2 through 13. Declaration order fixes the order of the
     * add calls, while the code passed in fixes the value, so the two orders can differ.
     */
    public static final String FEATURE_PRESENTATION = ENUM_FEATURE.add(14L, "fid-presentation");
    public static final String FEATURE_TRAINING = ENUM_FEATURE.add(2L, "fid-training");
    public static final String FEATURE_MEETINGS = ENUM_FEATURE.add(3L, "fid-meetings");
    public static final String FEATURE_SEMINARS = ENUM_FEATURE.add(4L, "fid-seminars");
    public static final String FEATURE_EVENTS = ENUM_FEATURE.add(5L, "fid-events");
    public static final String FEATURE_CUSTOMIZATION = ENUM_FEATURE.add(6L, "fid-customization");
    public static final String FEATURE_FLASH_PAPER = ENUM_FEATURE.add(7L, "fid-flash-paper");
    public static final String FEATURE_INSECURE_CONNECTION = ENUM_FEATURE.add(10L, "fid-non-secure-connection");
    /**
     * Uses the four-argument add, passing false and then true after the name. The same pair
     * appears on codes 46, 47, 52 to 54, 59, 160, 162, 177, 195, 196 and 212. All other entries
     * use the two-argument form.
     */
    public static final String FEATURE_SERVICE_PLAN_LINK = ENUM_FEATURE.add(13L, "fid-service-plan-link", false, true);
    public static final String FEATURE_ARCHIVE = ENUM_FEATURE.add(11L, "fid-archive");
    public static final String FEATURE_CUSTOM_PODS = ENUM_FEATURE.add(8L, "fid-meetings-custom-pods");
    public static final String FEATURE_BROADCAST = ENUM_FEATURE.add(9L, "fid-meetings-broadcast");
    public static final String FEATURE_MTG_BANDWIDTH = ENUM_FEATURE.add(12L, "fid-meetings-high-bandwidth");
    public static final String FEATURE_MEETING_PEOPLE_LIST = ENUM_FEATURE.add(15L, "fid-meeting-people-list");
    public static final String FEATURE_MEETING_NOTE = ENUM_FEATURE.add(16L, "fid-meeting-note");
    public static final String FEATURE_MEETING_FILE_SHARE = ENUM_FEATURE.add(17L, "fid-meeting-file-share");
    public static final String FEATURE_MEETING_WEB_LINKS = ENUM_FEATURE.add(18L, "fid-meeting-web-links");
    public static final String FEATURE_MEETING_QUESTIONS = ENUM_FEATURE.add(19L, "fid-meeting-questions");
    public static final String FEATURE_MEETING_POLL = ENUM_FEATURE.add(20L, "fid-meeting-poll");
    public static final String FEATURE_MEETING_CONTENT = ENUM_FEATURE.add(21L, "fid-meeting-content");
    public static final String FEATURE_MEETING_SHARED_LIBRARY = ENUM_FEATURE.add(22L, "fid-meeting-shared-library");
    public static final String FEATURE_MEETING_SHARED_UPLOAD = ENUM_FEATURE.add(23L, "fid-meeting-shared-upload");
    public static final String FEATURE_MEETING_WHITE_BOARD = ENUM_FEATURE.add(24L, "fid-meeting-white-board");
    public static final String FEATURE_MEETING_FLV = ENUM_FEATURE.add(25L, "fid-meeting-flv");
    public static final String FEATURE_MEETING_VOIP = ENUM_FEATURE.add(26L, "fid-meeting-voip");
    public static final String FEATURE_MEETING_VIDEO = ENUM_FEATURE.add(27L, "fid-meeting-video");
    public static final String FEATURE_MEETING_HOLD = ENUM_FEATURE.add(28L, "fid-meeting-hold");
    public static final String FEATURE_MEETING_SHOW_TALKER = ENUM_FEATURE.add(29L, "fid-meeting-show-talker");
    public static final String FEATURE_MEETING_SHOW_TALKER_AREA = ENUM_FEATURE.add(30L, "fid-meeting-show-talker-area");
    public static final String FEATURE_MEETING_THIRD_AREA_REC = ENUM_FEATURE.add(31L, "fid-meeting-third-area-rec");
    public static final String FEATURE_MEETING_PR_MODE = ENUM_FEATURE.add(32L, "fid-meeting-pr-mode");
    public static final String FEATURE_MEETING_PRES_ONLY = ENUM_FEATURE.add(33L, "fid-meeting-pres-only");
    public static final String FEATURE_MEETING_MANAGE_LINK = ENUM_FEATURE.add(34L, "fid-meeting-manage-link");
    public static final String FEATURE_MEETING_ROOM_BG = ENUM_FEATURE.add(35L, "fid-meeting-room-bg");
    public static final String FEATURE_MEETING_HOST_CURSORS = ENUM_FEATURE.add(36L, "fid-meeting-host-cursors");
    public static final String FEATURE_MEETING_ENHANCED_RIGHTS = ENUM_FEATURE.add(37L, "fid-meeting-enhanced-rights");

    public static final String FEATURE_MEETING_CONFERENCE_UI = ENUM_FEATURE.add(38L, "fid-meeting-conference-ui");
    public static final String FEATURE_MEETING_AUTO_PROMOTE = ENUM_FEATURE.add(39L, "fid-meeting-auto-promote");
    public static final String FEATURE_MEETING_APP_SHARING = ENUM_FEATURE.add(40L, "fid-meeting-app-sharing");
    public static final String FEATURE_MEETING_FULL_SCREEN_AFFECTS_ALL = ENUM_FEATURE.add(41L, "fid-meeting-full-screen-affects-all");
    public static final String FEATURE_MEETING_CHAT = ENUM_FEATURE.add(42L, "fid-meeting-chat");
    public static final String FEATURE_MEETING_DIALOUT = ENUM_FEATURE.add(43L, "fid-meeting-dialout");
    public static final String FEATURE_MEETING_START_MEETING_BUTTON = ENUM_FEATURE.add(44L, "fid-start-meeting-button");

    public static final String FEATURE_MEETING_DESKTOP_SCREEN_SHARING = ENUM_FEATURE.add(45L, "fid-meeting-desktop-screen-sharing");
    public static final String FEATURE_ARCHIVE_FORCE = ENUM_FEATURE.add(46L, "fid-archive-force", false, true);
    public static final String FEATURE_CHAT_TRANSCRIPTS = ENUM_FEATURE.add(47L, "fid-chat-transcripts", false, true);
    public static final String FEATURE_MEETING_AUTHSTATUS = ENUM_FEATURE.add(48L, "fid-meeting-authstatus");
    public static final String FEATURE_MEETING_IM = ENUM_FEATURE.add(49L, "fid-meeting-im");
    public static final String FEATURE_MEETING_PAUSE_ANNOTATE = ENUM_FEATURE.add(50L, "fid-meeting-pause-annotate");
    public static final String FEATURE_MEETING_BREAKOUT = ENUM_FEATURE.add(51L, "fid-meeting-breakout");
    public static final String FEATURE_MEETING_CHAT_CLEAR = ENUM_FEATURE.add(52L, "fid-meeting-chat-clear", false, true);
    public static final String FEATURE_MEETING_QA_CLEAR = ENUM_FEATURE.add(53L, "fid-meeting-qa-clear", false, true);
    public static final String FEATURE_MEETING_NOTES_CLEAR = ENUM_FEATURE.add(54L, "fid-meeting-notes-clear", false, true);
    public static final String FEATURE_TRAINING_SELFENROLL = ENUM_FEATURE.add(55L, "fid-training-selfenroll");
    public static final String FEATURE_TRAINING_OPENENROLL = ENUM_FEATURE.add(56L, "fid-training-openenroll");
    public static final String FEATURE_TRAINING_CATALOG = ENUM_FEATURE.add(57L, "fid-training-catalog");
    public static final String FEATURE_MEETING_TEL_TOKEN = ENUM_FEATURE.add(58L, "fid-meeting-tel-token");
    public static final String FEATURE_ARCHIVE_DISCLAIMER = ENUM_FEATURE.add(59L, "fid-meeting-disclaimer", false, true);
    public static final String FEATURE_MEETING_IM_CLEAR = ENUM_FEATURE.add(60L, "fid-meeting-im-clear");
    public static final String FEATURE_ARCHIVE_PUBLISH_LINK = ENUM_FEATURE.add(61L, "fid-archive-publish-link");
    public static final String FEATURE_CHARGEBACKS = ENUM_FEATURE.add(62L, "fid-chargebacks");
    /**
     * Code 198 is declared here, between 62 and 63. The next line picks the sequence up again at
     * 63, so a constant's code cannot be inferred from its position in the list.
     */
    public static final String FEATURE_MEETING_CHAT_LOG = ENUM_FEATURE.add(198L, "fid-meeting-chat-log");
    public static final String FEATURE_MEETING_INVITEE_PRESENCE = ENUM_FEATURE.add(63L, "fid-meeting-invitee-presence");
    public static final String FEATURE_MEETING_CHAT_PRIVATE = ENUM_FEATURE.add(64L, "fid-meeting-chat-private");
    public static final String FEATURE_MEETING_CHAT_PUBLIC = ENUM_FEATURE.add(65L, "fid-meeting-chat-public");
    public static final String FEATURE_MEETING_CHAT_PRESENTER = ENUM_FEATURE.add(66L, "fid-meeting-chat-presenter");
    public static final String FEATURE_MEETING_WINDOW_SCREEN_SHARING = ENUM_FEATURE.add(67L, "fid-meeting-window-screen-sharing");
    public static final String FEATURE_MEETING_APP_SCREEN_SHARING = ENUM_FEATURE.add(68L, "fid-meeting-app-screen-sharing");
    public static final String FEATURE_MEETING_PRESENCE_POLL_INTERVAL = ENUM_FEATURE.add(69L, "fid-meeting-presence-poll-interval");
    public static final String FEATURE_REPORTS = ENUM_FEATURE.add(70L, "fid-reports");
    public static final String FEATURE_EMAIL_SENDER_NOT_SYSTEM_ADMIN = ENUM_FEATURE.add(71L, "fid-email-sender-not-system-admin");
    public static final String FEATURE_MEETING_CONTENT_PDF = ENUM_FEATURE.add(72L, "fid-meeting-content-pdf");
    public static final String FEATURE_MEETING_AUDIO_CONF_BROADCAST = ENUM_FEATURE.add(73L, "fid-meeting-audio-conference-broadcast");
    /**
     * No entry uses code 74; the numbering steps from 73 straight to 75 and then runs without gaps
     * up to 105.
     */
    public static final String FEATURE_MEETING_PLAYBACK_SMARTPAUSE = ENUM_FEATURE.add(75L, "fid-meeting-playback-smartpause");
    public static final String FEATURE_MEETING_OPEN_URL_PARTICIPANTS = ENUM_FEATURE.add(76L, "fid-meeting-open-url-participants");
    public static final String FEATURE_MEETING_PLAYBACK_USEADDIN = ENUM_FEATURE.add(77L, "fid-meeting-playback-useaddin");
    public static final String FEATURE_MEETING_VTC = ENUM_FEATURE.add(78L, "fid-meeting-video-telephony");
    public static final String FEATURE_MEETING_AUDIO_CONF_TWOWAY = ENUM_FEATURE.add(79L, "fid-meeting-audio-conference-twoway");
    public static final String FEATURE_MEETING_PASSCODE_NOTALLOWED = ENUM_FEATURE.add(80L, "fid-meeting-passcode-notallowed");
    public static final String FEATURE_ARCHIVE_LOCALDOWNLOAD_NOTALLOWED = ENUM_FEATURE.add(81L, "fid-archive-localdownload-notallowed");
    public static final String FEATURE_EMAIL_SUPPRESSED = ENUM_FEATURE.add(82L, "fid-email-notification");
    public static final String FEATURE_VTC = ENUM_FEATURE.add(83L, "fid-video-telephony");
    public static final String FEATURE_EMAIL_FROM_NOT_SYSTEM_ADMIN = ENUM_FEATURE.add(84L, "fid-email-from-not-system-admin");
    public static final String FEATURE_PRODUCT_NOTIFICATION = ENUM_FEATURE.add(85L, "fid-product-notification");
    public static final String FEATURE_NON_PARTNER_SUPPORT_LINK = ENUM_FEATURE.add(86L, "fid-non-partner-support-link");
    public static final String FEATURE_MEETING_APPLICATION_SHARING_RESTRICTION = ENUM_FEATURE.add(87L, "fid-meeting-application-sharing-restriction");
    public static final String FEATURE_MANAGE_ANNUAL_ACCOUNTS_DISABLED = ENUM_FEATURE.add(88L, "fid-manage-annual-accounts-disabled");
    public static final String FEATURE_MANAGE_PPM_ACCOUNTS_DISABLED = ENUM_FEATURE.add(89L, "fid-manage-ppm-accounts-disabled");
    public static final String FEATURE_PASSWORD_MANAGEMENT_LINKS = ENUM_FEATURE.add(90L, "fid-password-management-links");
    public static final String FEATURE_SCO_SEARCH = ENUM_FEATURE.add(91L, "fid-sco-search");
    public static final String FEATURE_PERMISSION_LIST = ENUM_FEATURE.add(92L, "fid-permission-list");
    public static final String FEATURE_IDP_AUTH_DISABLED = ENUM_FEATURE.add(93L, "fid-idp-auth-disabled");
    public static final String FEATURE_IDP_CONNECT_MANAGED_USERS_DISABLED = ENUM_FEATURE.add(94L, "fid-idp-connect-managed-users-disabled");
    public static final String FEATURE_PRINCIPAL_TOS_DISABLED = ENUM_FEATURE.add(95L, "fid-principal-tos-disabled");
    public static final String FEATURE_IDP_USER_AUTO_PROVISION_DISABLED = ENUM_FEATURE.add(96L, "fid-idp-user-auto-provision-disabled");
    public static final String FEATURE_MEETING_DISPLAY_NAME_EDIT = ENUM_FEATURE.add(97L, "fid-meeting-display-name-edit");
    public static final String FEATURE_MEETING_ATTENDEES_ORDER_EDIT = ENUM_FEATURE.add(98L, "fid-meeting-attendees-order-edit");
    public static final String FEATURE_ACCOUNT_TOS = ENUM_FEATURE.add(99L, "fid-account-tos");

    public static final String FEATURE_WEBAPP_ANALYTICS_REPORT = ENUM_FEATURE.add(100L, "fid-webapp-analytics-report");

    public static final String FEATURE_MEETING_MY_INFO_EDIT = ENUM_FEATURE.add(101L, "fid-my-info-edit");
    public static final String FEATURE_RECORDING_SERVICE_DISABLED = ENUM_FEATURE.add(102L, "fid-recording-service-disabled");
    public static final String FEATURE_MP4_ENCODER_DISABLED = ENUM_FEATURE.add(103L, "fid-mp4-encoder-disabled");
    public static final String FEATURE_MEETING_PASSCODE_NOTREQUIRED = ENUM_FEATURE.add(104L, "fid-meeting-passcode-notrequired");
    public static final String FEATURE_MEETING_PAUSE_CHAT = ENUM_FEATURE.add(105L, "fid-disable-pause-chat");

    /**
     * Codes jump from 105 to 150 here. From this point they move in blocks: 150s, 160s, 170s,
     * 180s, 190s, 200s, 210s, 250s and 300s, with unused values between blocks.
     */
    public static final String FEATURE_DASHBOARD = ENUM_FEATURE.add(150L, "fid-dashboard");
    public static final String FEATURE_MEETING_RAISE_HAND = ENUM_FEATURE.add(151L, "fid-disable-raise-hand");
    public static final String FEATURE_MEETING_REACTIONS = ENUM_FEATURE.add(152L, "fid-disable-reactions");

    /**
     * Within this block, 160 and 162 use the four-argument form with false, true, while 161
     * between them uses the two-argument form.
     */
    public static final String FEATURE_ENHANCED_SECURITY = ENUM_FEATURE.add(160L, "fid-enhanced-security", false, true);
    public static final String FEATURE_MAINTENANCE_NOTIFICATION = ENUM_FEATURE.add(161L, "fid-maintenance-notification");
    public static final String FEATURE_CSRF_TOKEN_PROTECTION = ENUM_FEATURE.add(162L, "fid-csrf-protection", false, true);

    public static final String FEATURE_COMMON_INFO_WITH_COOKIE = ENUM_FEATURE.add(163L, "fid-common-info-with-cookie");

    public static final String FEATURE_SOCIAL_FOR_EVENTS_DISABLED = ENUM_FEATURE.add(170L, "fid-social-for-events-disabled");
    public static final String FEATURE_TRACKING_MEETINGOPTOUT_NOTALLOWED = ENUM_FEATURE.add(171L, "fid-tracking-meetingOptOut-notAllowed");
    public static final String FEATURE_TRACKING_MEETINGOPTOUT_OVERRIDE_NOTALLOWED = ENUM_FEATURE.add(172L, "fid-tracking-meetingOptOutOverride-notAllowed");
    public static final String FEATURE_TRACKING_EVENTOPTOUT_NOTALLOWED = ENUM_FEATURE.add(173L, "fid-tracking-eventOptOut-notAllowed");
    public static final String FEATURE_TRACKING_EVENTOPTOUT_OVERRIDE_NOTALLOWED = ENUM_FEATURE.add(174L, "fid-tracking-eventOptOutOverride-notAllowed");

    public static String FEATURE_MEETING_OUT_OF_SYNC_GAP = ENUM_FEATURE.add(175L, "fid-meeting-out-of-sync-gap");
    public static String FEATURE_MEETING_BANDWIDTH_LOCK = ENUM_FEATURE.add(176L, "fid-meeting-bandwidth-lock");
    public static String FEATURE_X_FRAME_OPTIONS_FOR_ACCOUNT = ENUM_FEATURE.add(177L, "fid-xframe-options-for-account", false, true);

    public static final String FEATURE_MEETING_LAUNCH_IN_ADDIN = ENUM_FEATURE.add(180L, "fid-launch-meeting-in-addin-disable");
    public static final String FEATURE_TRAINING_LAUNCH_IN_ADDIN = ENUM_FEATURE.add(181L, "fid-launch-training-in-addin-disable");
    public static final String FEATURE_WEBINAR_LAUNCH_IN_ADDIN = ENUM_FEATURE.add(182L, "fid-launch-webinar-in-addin-disable");
    public static final String FEATURE_MEETING_HTML_CLIENT_LAUNCH = ENUM_FEATURE.add(183L, "fid-meeting-html-client-launch-disable");
    public static final String FEATURE_TRAINING_HTML_CLIENT_LAUNCH = ENUM_FEATURE.add(184L, "fid-training-html-client-launch-disable");
    public static final String FEATURE_WEBINAR_HTML_CLIENT_LAUNCH = ENUM_FEATURE.add(185L, "fid-webinar-html-client-launch-disable");
    public static final String FEATURE_WEBAPP_AUDIO_PROFILE_HTML_CLIENT_LAUNCH = ENUM_FEATURE.add(186L, "fid-webapp-audio-profile-html-client-launch-disable");

    public static final String FEATURE_MEETING_HTML_CLIENT_LAUNCH_ENABLEALL = ENUM_FEATURE.add(190L, "fid-meeting-html-client-launch-enableAll");
    public static final String FEATURE_TRAINING_HTML_CLIENT_LAUNCH_ENABLEALL = ENUM_FEATURE.add(191L, "fid-training-html-client-launch-enableAll");
    public static final String FEATURE_WEBINAR_HTML_CLIENT_LAUNCH_ENABLEALL = ENUM_FEATURE.add(192L, "fid-webinar-html-client-launch-enableAll");

    public static final String FEATURE_CUSTOM_POD_IN_HTML_CLIENT = ENUM_FEATURE.add(193L, "fid-custom-pod-in-html-client-disable");
    public static final String FEATURE_NOTEPOD_FILTER_FOR_ACCOUNT = ENUM_FEATURE.add(194L, "fid-notepod-filter-for-account");
    /**
     * Code 197 is declared before 195 and 196, and 198 appeared far earlier in the list. Inside
     * the 190s, declaration order and code order therefore differ.
     */
    public static final String FEATURE_RECORDING_VIEW_IN_HTML_CLIENT = ENUM_FEATURE.add(197L, "fid-recording-view-in-html-cilent-disabled");

    public static final String FEATURE_CONTENT_SANITIZATION = ENUM_FEATURE.add(195L, "fid-html-content-sanitization", false, true);
    public static final String FFEATURE_BLOCK_SWF_UPLOAD = ENUM_FEATURE.add(196L, "fid-block-swf-upload", false, true);

    public static final String FEATURE_APPLICATION_STANDARD_LAUNCH = ENUM_FEATURE.add(200L, "fid-application-standard-launch-disable");
    public static final String FEATURE_APPLICATION_CLASSIC_LAUNCH = ENUM_FEATURE.add(201L, "fid-application-classic-launch-disable");
    public static final String FEATURE_APPLICATION_ROOM_LAUNCH_SETTINGS = ENUM_FEATURE.add(202L, "fid-application-room-launch-disable");
    public static final String FEATURE_WEBRTC_AV_SETTINGS = ENUM_FEATURE.add(203L, "fid-webrtc-av-disable");
    public static final String FEATURE_ENHANCED_AUDIO_IN_HTML_CLIENT = ENUM_FEATURE.add(210L, "fid-enhanced-audio-disable");

    public static final String FEATURE_MEETING_BROWSER_SHARING = ENUM_FEATURE.add(211L, "fid-meeting-browser-sharing");
    public static final String FEATURE_PERSISTENT_SESSION = ENUM_FEATURE.add(212L, "fid-persistent-session", false, true);
    /**
     * Codes run 211, 212, 213 in sequence, then jump to 251 for the next group.
     */
    public static final String FEATURE_NEW_MEEING_DEFAULT_TO_WEBRTC = ENUM_FEATURE.add(213L, "fid-new-meeting-default-to-webrtc");
    public static final String FEATURE_ENTER_URL_ROOM = ENUM_FEATURE.add(251L, "fid-allow-meeting-entry-with-url");
    public static final String FEATURE_ALLOW_PUBLIC_RECORDING = ENUM_FEATURE.add(252L, "fid-allow-public-recording-access");
    public static final String FEATURE_DISABLE_ENTRY_ROOM = ENUM_FEATURE.add(253L, "fid-disable-entry-room");
    public static final String FEATURE_DISABLE_POD_LINKS = ENUM_FEATURE.add(254L, "fid-disable-hyperlinks");
    public static final String FEATURE_DISABLE_DOCK_CHAT_PANEL = ENUM_FEATURE.add(255L, "fid-disable-dock-chat-panel");
    public static final String FEATURE_DISABLE_VIDEO_POP_OUT = ENUM_FEATURE.add(257L, "fid-disable-video-pop-out");
    /**
     * Code 256 is declared after 257. As elsewhere, only the code passed to add ties a constant to
     * its numeric value.
     */
    public static final String FEATURE_DISABLE_END_MEETING_POPUP = ENUM_FEATURE.add(256L, "fid-disable-end-meeting-popup");

    /**
     * This block starts at 300 and skips 301. The next entry is 302, and the block then runs
     * through 308 at the end of the list.
     */
    public static final String FEATURE_SKU_2023 = ENUM_FEATURE.add(300L, "fid-sku-2023");
    public static final String FEATURE_NAMED_BASE_PLANS = ENUM_FEATURE.add(302L, "fid-named-base-plan");
    public static final String FEATURE_TRAINING_PRO_PACK = ENUM_FEATURE.add(303L, "fid-training-pro-pack");
    public static final String FEATURE_WEBINAR_PRO_PACK = ENUM_FEATURE.add(304L, "fid-webinar-pro-pack");
    public static final String FEATURE_CONCURRENT_USERS = ENUM_FEATURE.add(305L, "fid-concurrent-user");
    public static final String FEATURE_CONCURRENT_LEARNERS = ENUM_FEATURE.add(306L, "fid-concurrent-learner");

    public static final String FEATURE_ONE_CLICK_CLEAR = ENUM_FEATURE.add(307L, "fid-disable-one-click-clear");

    public static final String FEATURE_SECURE_SESSION_HEADER = ENUM_FEATURE.add(308L, "fid-secure-session-header");


    @Override
    protected Fields getFields() {
        // Returns the single static schema built at class load. Every instance, however it was
        // constructed, therefore sees the same field and enum definitions, including every
        // FEATURE_ entry.
        return fields;
    }

    @Override
    protected Dictionary.FieldEnums getExtraFields() {
        // Returns the shared extra enums object, to which this class adds no entries.
        return extra;
    }

    /**
     * Leaves every field unset; values arrive later through set.
     */
    public AccountFeature() {}

    /**
     * Hands the row straight to the Info constructor; this class does nothing further with it.
     */
    public AccountFeature(Row row) {
        super(row);
    }

    /**
     * Sets the account id under ID, then the feature string under FEATURE_ID. Passing a FEATURE_
     * constant gives a name the feature enum registered; for example, FEATURE_TRAINING is the
     * string add returned for code 2 and name fid-training. DATE_BEGIN and DATE_END stay unset. If
     * either set call throws, the StatusException leaves the constructor and no instance is
     * returned.
     */
    public AccountFeature(Id acctId,
                          String fId
        ) throws StatusException {
        set(ID, acctId);
        set(FEATURE_ID, fId);
    }

    /**
     * Adds nothing to faults and throws nothing, so this type contributes no checks of its own
     * whenever this validation override is called.
     */
    @Override
    protected void validate(Context context,
                            List<StatusException> faults) throws StatusException.Invalid {
    }
}
