/*
 * Defines the set of named per-acl fields. It is a dictionary row type for PPS_FIELD_NAMES with an
 * id, an XML name and a version, plus an enum, ENUM_FIELDS, that pairs each field name with a
 * numeric id. Class initialization builds the Fields description, adjusts the xml-name column,
 * creates the enum over the id column, then registers each entry through ENUM_FIELDS.add in
 * declaration order. At run time getFieldId turns a registered name into its id. getSelect,
 * getInsert and getUpdate use that id against pps_acl_fields, where each value is keyed by acl id
 * and field id. getInsert and getUpdate take their three parameters in the same order: value, acl
 * id, field id.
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

/**
 * Plugs into Dictionary.FieldEnum by supplying its table description through getFields, name-to-id
 * lookup through getFieldId, and SQL text for pps_acl_fields through getSelect, getInsert and
 * getUpdate. The validate hook is left empty, so instances of this class add no checks of their
 * own.
 */
public class FieldName extends Dictionary.FieldEnum
{
    private static final Logger logger = LogManager.getLogger(FieldName.class);

    /**
     * One description shared by every instance. It must be created before any column or enum
     * below, because Java runs static initializers top to bottom and each following initializer
     * calls a method on it.
     */
    private static final Fields fields = new Fields("PPS_FIELD_NAMES");
    /**
     * Primary key column of PPS_FIELD_NAMES. Its key is also passed to addEnum further down, so
     * the enum's numbers are values of this column. The Id constructor writes the key through it.
     */
    public static final String ID = fields.primaryKey("field-id");
    /**
     * String column for a field's XML name, declared with the arguments 1 and 60 as given. The
     * static block below looks this column up by the key stored here, so this line must stay above
     * that block.
     */
    public static final String XML_NAME = fields.addString("xml-name", 1, 60);
    /**
     * Long column of the same table; nothing in this class reads or writes it directly.
     */
    public static final String VERSION = fields.addLong("version");

    /**
     * Sits after XML_NAME is assigned and before ENUM_FIELDS is created, because static blocks and
     * field initializers execute in source order. Moved above the XML_NAME line, it would look up
     * a key that has not been assigned yet.
     */
    static
    {
        // Reaches into the member map of the shared Fields description and changes the special
        // setting of the xml-name entry in place. Every instance sees the change, since they all
        // share the one description.
        FieldName.fields.fields.get(FieldName.XML_NAME).special = 2;
    }

    /**
     * Enum built over the ID column. It must follow ID, which it takes as its argument. Each add
     * call below registers one name against one number, and getFieldId later resolves names
     * through this same object.
     */
    public static final Info.Enum ENUM_FIELDS = fields.addEnum(ID);

    /**
     * The number given to add is what getSelect writes into pps_acl_fields.field_id, so changing a
     * number here points the name at different stored rows. For example, getFieldId("email")
     * resolves to 1 and getSelect then filters on field_id = 1.
     */
    public static final String AF_EMAIL = ENUM_FIELDS.add(1L, "email");
    public static final String AF_FIRST_NAME = ENUM_FIELDS.add(2L, "first-name");
    public static final String AF_LAST_NAME = ENUM_FIELDS.add(3L, "last-name");
    /**
     * Entries are not registered in ascending order: this one takes 24 and the next takes 504.
     * Lookup goes by name, so where an entry sits in the file does not change the number its name
     * resolves to.
     */
    public static final String AF_MANAGER = ENUM_FIELDS.add(24L, "x-manager");
    public static final String AF_USER_SUSPENDED = ENUM_FIELDS.add(504L, "user-suspended");
    
    /**
     * Entries 4 to 8 are registered consecutively. The last two have names beginning with x-, like
     * the x-manager entry above; lookups must include that prefix.
     */
    public static final String AF_SCO_TAG = ENUM_FIELDS.add(4L, "sco-tag");
    public static final String AF_KEYWORDS = ENUM_FIELDS.add(5L, "keywords");
    public static final String AF_LEARN_TIME = ENUM_FIELDS.add(6L, "learning-time");
    public static final String AF_EMAIL2 = ENUM_FIELDS.add(7L, "x-email-2");
    public static final String AF_EMAIL3 = ENUM_FIELDS.add(8L, "x-email-3");
    
    /**
     * Ids in this block jump from 117 to 165, 391 and 323. Only the pairing of number and name
     * matters for lookups, not the order of declaration.
     */
    public static final String AF_PASSING_SCORE = ENUM_FIELDS.add(114L, "passing-score");
    public static final String AF_DURATION = ENUM_FIELDS.add(115L, "duration");
    public static final String AF_SECTION_COUNT = ENUM_FIELDS.add(116L, "section-count");
    public static final String AF_MAX_SCORE = ENUM_FIELDS.add(117L, "max-score");
    public static final String AF_PDF_MODIFIED = ENUM_FIELDS.add(165L, "pdf-modified");
    public static final String AF_MAX_QUESTIONS = ENUM_FIELDS.add(391L, "max-questions");
    public static final String AF_SUSPEND_ROOM = ENUM_FIELDS.add(323L, "suspend-room");
    
    /* Strings substituted in emails */
    public static final String AF_AD_USER_FULL_NAME          = ENUM_FIELDS.add(38L, "user-full-name");            // SCO, User name
    /**
     * Each registered name here serves twice in getSelect: it is resolved to its id for the WHERE
     * clause, and it is passed through Dictionary.xmlToDb to name the result column. Renaming an
     * entry therefore changes both the id looked up and the column alias in the generated SQL.
     */
    public static final String AF_AD_USER_EMAIL              = ENUM_FIELDS.add(39L, "user-email");                // SCO, Email address of user
    public static final String AF_AD_WARNINGS                = ENUM_FIELDS.add(40L, "warnings");                  // User-creation Warnings
    public static final String AF_AD_EMAIL_SUBJECT           = ENUM_FIELDS.add(41L, "email-subject");             // Email Subject
    public static final String AF_AD_PASSWORD_KEY            = ENUM_FIELDS.add(43L, "password-key");
    public static final String AF_AD_BASE_URL                = ENUM_FIELDS.add(44L, "base-url");
    public static final String AF_AD_USER_CREATOR            = ENUM_FIELDS.add(45L, "user-creator");
    public static final String AF_AD_USER_IS_ADMINISTRATOR   = ENUM_FIELDS.add(46L, "user-is-administrator");
    public static final String AF_AD_QUOTA_PACKAGE_NAME      = ENUM_FIELDS.add(47L, "quota-package-name");
    public static final String AF_AD_DATE_BEGIN_ISO_8601     = ENUM_FIELDS.add(48L, "date-begin-iso-8601");       // SCO, Date begin in ISO 8601 format
    public static final String AF_AD_DATE_END_ISO_8601       = ENUM_FIELDS.add(49L, "date-end-iso-8601");         // SCO, Date end in ISO 8601 format
    public static final String AF_AD_ACCOUNT_ID              = ENUM_FIELDS.add(50L, "account-id");                // Account Id
    public static final String AF_AD_ACCOUNT_NAME            = ENUM_FIELDS.add(51L, "account-name");              // Account Name
    public static final String AF_AD_ACCOUNT_URL             = ENUM_FIELDS.add(52L, "account-url");
    public static final String AF_AD_ACCOUNT_STATUS          = ENUM_FIELDS.add(53L, "account-status");            // Account Status
    public static final String AF_AD_ACCOUNT_LENGTH_ACTIVE   = ENUM_FIELDS.add(54L, "account-length-active");     // Number of days account has been active
    public static final String AF_AD_COMPANY                 = ENUM_FIELDS.add(55L, "company");
    /**
     * Cost center takes 131 while its neighbours use 55 and 56, so ids in this block are not
     * contiguous. Two names given the same number would read and write the same pps_acl_fields
     * rows through getSelect, getInsert and getUpdate.
     */
    public static final String AF_AD_COST_CENTER             = ENUM_FIELDS.add(131L, "cost-center");
    public static final String AF_AD_DOCUMENT_ID             = ENUM_FIELDS.add(56L, "document-id");               // SCO, Document ID
    public static final String AF_AD_DOCUMENT_NAME           = ENUM_FIELDS.add(57L, "document-name");             // SCO, Document name
    public static final String AF_AD_DOCUMENT_URL            = ENUM_FIELDS.add(58L, "document-url");              // SCO, Document URL
    public static final String AF_AD_DOCUMENT_DOWNLOAD_URL   = ENUM_FIELDS.add(59L, "document-download-url");     // Document Download URL
    public static final String AF_AD_EMAIL_TO                = ENUM_FIELDS.add(60L, "email-to");                  // Email recipient address
    public static final String AF_AD_USER_ID                 = ENUM_FIELDS.add(61L, "user-id");                   // SCO, user id
    public static final String AF_AD_USER_LOGIN              = ENUM_FIELDS.add(62L, "user-login");                // SCO, user login
    public static final String AF_AD_USER_PASSWORD           = ENUM_FIELDS.add(63L, "user-password");
    public static final String AF_AD_EMAIL_TEMPLATE          = ENUM_FIELDS.add(69L, "email-template");            // Email template name
    public static final String AF_AD_ACCOUNT_FEATURES        = ENUM_FIELDS.add(70L, "account-features");
    public static final String AF_AD_RECIPIENT_TYPE          = ENUM_FIELDS.add(71L, "recipient-type");            // Recipient type
    public static final String AF_AD_TRACKING_URL            = ENUM_FIELDS.add(72L, "tracking-url");              // The URL used for tracking email usage
    public static final String AF_AD_DATE_BEGIN              = ENUM_FIELDS.add(73L, "date-begin");                // SCO, field begin date
    public static final String AF_AD_DATE_END                = ENUM_FIELDS.add(74L, "date-end");                  // SCO, field-end date
    
    /**
     * The email-substitution entries continue after a gap: 89 to 91 here, then 339 to 357, and 500
     * at the end of the block.
     */
    public static final String AF_AD_EMAIL_VCAL              = ENUM_FIELDS.add(89L, "email-vcal");                // SCO, Email vCal
    public static final String AF_AD_USER_CREATOR_FULL_NAME  = ENUM_FIELDS.add(90L, "user-creator-full-name");
    public static final String AF_BCC_EMAILS                 = ENUM_FIELDS.add(91L, "bcc-emails");
    /**
     * Rich-text entries 339 and 340, followed by login-attempt and suspension entries 341 and 342.
     * They are registered among the email entries, but nothing in this class treats them
     * differently from any other entry.
     */
    public static final String AF_AD_RICH_TEXT_ASSETS        = ENUM_FIELDS.add(339L, "rich-text-assets-path");    // Where rich text assets live inside the content archive
    public static final String AF_AD_RICH_TEXT_EMAIL         = ENUM_FIELDS.add(340L, "is-rich-text-email");       // Is the email in this content archive a Rich Text email
    public static final String AF_AD_LOGIN_ATTEMPTS          = ENUM_FIELDS.add(341L, "login-attempts");           // times user tried to login
    public static final String AF_AD_MINUTES_SUSPENDED       = ENUM_FIELDS.add(342L, "minutes-suspended");        // time in minutes user has been suspended
    public static final String AF_AD_USER_FIRST_NAME         = ENUM_FIELDS.add(346L, "user-first-name");          // user first name
    public static final String AF_AD_REPLY_TO                = ENUM_FIELDS.add(347L, "reply-to");                 // reply to override
    public static final String AF_AD_FROM_NAME               = ENUM_FIELDS.add(348L, "from-name");                // from name override
    public static final String AF_AD_SUPPORT_URL             = ENUM_FIELDS.add(351L, "support-url");              // support url of the account
    public static final String AF_AD_SUPPORT_CONTACT         = ENUM_FIELDS.add(354L, "support-contact");          // support email of the account
    public static final String AF_AD_OPT_OUT_KEY             = ENUM_FIELDS.add(356L, "opt-out-key");              //               opt out key for an attendee
    public static final String AF_AD_ACCOUNT_CONTACT         = ENUM_FIELDS.add(357L, "account-contact");              //               Account Principal name for an account
    /**
     * Takes 500. The numbers 501 to 504 belong to entries declared in other blocks of this class,
     * so the ids around 500 are spread over several places in the file.
     */
    public static final String AF_AD_ACTION_RETRY_COUNT      = ENUM_FIELDS.add(500L, "action-retry-count");              //               action retry count 
    
    /**
     * Account colour and identity entries 64 to 68, declared after ids as high as 500. Lookups do
     * not depend on where an entry sits in the file.
     */
    public static final String AF_BANNER_COLOR               = ENUM_FIELDS.add(64L, "account-banner-color");
    public static final String AF_HEADER_COLOR               = ENUM_FIELDS.add(65L, "account-header-color");
    public static final String AF_BACKGROUND_COLOR           = ENUM_FIELDS.add(66L, "account-background-color");
    public static final String AF_ACCOUNT_COMPANY            = ENUM_FIELDS.add(67L, "account-company");
    public static final String AF_CUSTOMER_ID                = ENUM_FIELDS.add(68L, "customer-id");

    /**
     * The single entry at 75; the telephony profile and server entries are registered separately,
     * at 204 and 208.
     */
    public static final String AF_TELEPHONY_ADAPTOR          = ENUM_FIELDS.add(75L, "telephony-adaptor");

    /**
     * Account and password policy entries. The numbers run 93 to 99, 102, 103 and 166, then jump
     * to 343, 1245, 501 to 503, 510, 104 and 126. Any gap between them carries no meaning for
     * lookups.
     */
    public static final String AF_LOGIN_SAME_AS_EMAIL = ENUM_FIELDS.add(93L, "login-same-as-email");
    public static final String AF_PWD_DAYS_TO_EXPIRE = ENUM_FIELDS.add(94L, "password-days-to-expire");
    public static final String AF_PWD_REQUIRES_DIGIT = ENUM_FIELDS.add(95L, "password-requires-digit");
    public static final String AF_PWD_REQUIRES_CAP_LETTER = ENUM_FIELDS.add(96L, "password-requires-capital-letter");
    /**
     * The name password-requires-special-chars (97) and, further down,
     * password-requires-special-characters (501) are separate entries. getFieldId resolves each to
     * its own id, so a value stored under one is not read through the other.
     */
    public static final String AF_PWD_REQUIRES_SPECIAL_CHAR = ENUM_FIELDS.add(97L, "password-requires-special-chars");
    public static final String AF_PWD_MIN_LENGTH = ENUM_FIELDS.add(98L, "password-min-length");
    public static final String AF_PWD_MAX_LENGTH = ENUM_FIELDS.add(99L, "password-max-length");
    public static final String AF_PRICING_MODEL_TRAINING = ENUM_FIELDS.add(102L, "pricing-model-training");
    public static final String AF_PRICING_MODEL_MEETING = ENUM_FIELDS.add(103L, "pricing-model-meeting");
    public static final String AF_CHARGEBACKS = ENUM_FIELDS.add(166L, "chargebacks");
    public static final String AF_PWD_NUMBER_TRACKED = ENUM_FIELDS.add(343L, "password-number-tracked");
    public static final String AF_PWD_POLICIES_NEW_USERS_ONLY = ENUM_FIELDS.add(1245L, "password-policies-new-users-only");
    /**
     * Separate from the shorter-named special-chars entry at 97. Callers must pick the exact
     * registered string, or getSelect filters on the other id.
     */
    public static final String AF_PWD_REQUIRES_SPECIAL_CHARACTERS = ENUM_FIELDS.add(501L, "password-requires-special-characters");
    /**
     * Has no AF_ prefix, unlike its neighbours, but is registered through ENUM_FIELDS.add in the
     * same way, with number 502.
     */
    public static final String NORMALIZED_ACCOUNT_ID = ENUM_FIELDS.add(502L, "normalized-account-id");
    /**
     * The constant's name differs from its registered name, suspend-until-reset. That string is
     * what lookups must pass, and it resolves to 503.
     */
    public static final String AF_PWD_SUSPEND_USER_LOGIN = ENUM_FIELDS.add(503L, "suspend-until-reset");
    public static final String AF_PWD_SUSPENDED_TIME = ENUM_FIELDS.add(510L, "suspended-at-time");
    public static final String AF_EVENT_INFO = ENUM_FIELDS.add(104L, "event-info");
    public static final String AF_EVENT_GUEST_POLICY = ENUM_FIELDS.add(126L, "event-guest-policy");

    /**
     * Both registered names begin with x-tel and take 76 and 120. As with the other x- entries,
     * the prefix is part of the name a lookup must pass.
     */
    public static final String AF_TEL_SIGNUP_TEXT            = ENUM_FIELDS.add(76L, "x-tel-sign-up-text");
    public static final String AF_TEL_MSG_ENABLE_TEXT        = ENUM_FIELDS.add(120L, "x-tel-msg-enable-text");

    /**
     * Meeting colour entries use 82, 84 and 85, then 105 to 107. The trailing notes describe each
     * one; the numbers are all that getFieldId returns for them.
     */
    public static final String AF_MEETING_BGCOLOR_COLOR      = ENUM_FIELDS.add(82L, "meeting-bg-color");           // For Meeting in webapp BG color
    public static final String AF_MEETING_TITLE_COLOR        = ENUM_FIELDS.add(84L, "meeting-title-color");        // For Meeting in webapp Title color
    public static final String AF_MEETING_BTN_ROLLOVER_COLOR = ENUM_FIELDS.add(85L, "meeting-rollover-color");     // For Meeting in webapp Rollover color
    public static final String AF_MEETING_MENU_HIGHLIGHT1_COLOR = ENUM_FIELDS.add(105L, "meeting-menu-highlight1-color");     // Highlight1 color for meeting menu 
    public static final String AF_MEETING_MENU_HIGHLIGHT2_COLOR = ENUM_FIELDS.add(106L, "meeting-menu-highlight2-color");     // Highlight2 color for meeting menu
    public static final String AF_MEETING_PILL_LOGO_URL         = ENUM_FIELDS.add(107L, "meeting-pill-logo-url");     // Custom logo for meeting
    
    public static final String AF_LOGIN_TEXT_COLOR           = ENUM_FIELDS.add(108L, "login-text-color");
    public static final String AF_LOGIN_GUEST_ENTRY_TEXT_COLOR        = ENUM_FIELDS.add(109L, "login-guest-entry-text-color");
    public static final String AF_LOGIN_FORM_COLOR           = ENUM_FIELDS.add(110L, "login-form-color");
    public static final String AF_BANNER_TOP_LINK_COLOR           = ENUM_FIELDS.add(111L, "banner-top-link-color");
    public static final String AF_BANNER_NAV_TEXT_COLOR           = ENUM_FIELDS.add(112L, "banner-nav-text-color");
    public static final String AF_BANNER_NAV_SEL_COLOR           = ENUM_FIELDS.add(113L, "banner-nav-sel-color");
    public static final String AF_MEETING_LOCKED_TEMPLATE        = ENUM_FIELDS.add(118L, "meeting-pods-layouts-locked");
	public static final String AF_BUTTON_TEXT_COLOR           = ENUM_FIELDS.add(128L, "button-text-color");
	public static final String AF_BUTTON_BACKGROUND_COLOR           = ENUM_FIELDS.add(129L, "button-background-color");
    /**
     * The first entry in the file that passes a third argument, true, to add; entries without it
     * call the two-argument form. What that flag changes is decided inside Info.Enum.
     */
    public static final String AF_SHOW_LOGIN_LOGO        = ENUM_FIELDS.add(600L, "show-login-logo", true);     // show login logo flag
    /**
     * Meeting colour entries 601 to 605, each registered with the two-argument add, unlike the
     * login-logo entry just above.
     */
    public static final String AF_HTML_MEETING_APPBAR_COLOR           = ENUM_FIELDS.add(601L, "html-meeting-appbar-color");
    public static final String AF_HTML_MEETING_APPBAR_TEXT_COLOR           = ENUM_FIELDS.add(602L, "html-meeting-appbar-text-color");
    public static final String AF_HTML_MEETING_PODBAR_COLOR           = ENUM_FIELDS.add(603L, "html-meeting-podbar-color");
    public static final String AF_HTML_MEETING_PODBAR_TEXT_COLOR           = ENUM_FIELDS.add(604L, "html-meeting-podbar-text-color");
    public static final String AF_HTML_MEETING_BACKGROUND_COLOR           = ENUM_FIELDS.add(605L, "html-meeting-bg-color");
    /**
     * Self-registration and self-enrollment entries take 150 to 152; 153 is skipped before the
     * next block starts at 154.
     */
    public static final String AF_SELF_REG_ENABLED           	= ENUM_FIELDS.add(150L, "self-reg-enabled");
    public static final String AF_SELF_GUEST_POLICY          	= ENUM_FIELDS.add(151L, "self-reg-guest-policy");
    public static final String AF_SELF_ENROLL_ENABLED        	= ENUM_FIELDS.add(152L, "self-enroll-enabled");
    
    /**
     * The registered name vc_course_sco_id uses underscores where most names use hyphens. Lookups
     * must pass it with the underscores, as written here.
     */
    public static final String AF_VC_COURSE_SCO_ID           	= ENUM_FIELDS.add(154L, "vc_course_sco_id");
    public static final String AF_REQ_REGISTRATION_APPROVAL 	= ENUM_FIELDS.add(155L, "req-registration-approval");
    
    public static final String AF_REGISTRATION_EMAIL_NOTIFY 	= ENUM_FIELDS.add(156L, "registration-email-notify");
    
    /**
     * Takes 324 although it is declared between 156 and 157, next to the notification entry it
     * extends. Lookup by name is unaffected by that placement.
     */
    public static final String AF_REGISTRATION_EMAIL_NOTIFY_ENROLLEE = ENUM_FIELDS.add(324L, "registration-email-notify-enrollee");
    
    /**
     * Recording disclaimer text is split across many entries: parts 1 and 2 here (157 to 160),
     * part 3 at 163 and 164, and parts 4 to 6 at 182 to 187. Each part has an on variant and an
     * off variant.
     */
    public static final String AF_REC_DISCLAIMER_ON_PART1 	    = ENUM_FIELDS.add(157L, "recording-disclaimer-message-on-part1");
    public static final String AF_REC_DISCLAIMER_ON_PART2 	    = ENUM_FIELDS.add(158L, "recording-disclaimer-message-on-part2");
    public static final String AF_REC_DISCLAIMER_OFF_PART1 	    = ENUM_FIELDS.add(159L, "recording-disclaimer-message-off-part1");
    public static final String AF_REC_DISCLAIMER_OFF_PART2 	    = ENUM_FIELDS.add(160L, "recording-disclaimer-message-off-part2");
    
    public static final String AF_SOURCE_SCO_NAME 	        = ENUM_FIELDS.add(161L, "source-sco-name");
    public static final String AF_SOURCE_SCO_NAV 	        = ENUM_FIELDS.add(162L, "source-sco-nav");
    
    public static final String AF_REC_DISCLAIMER_ON_PART3 	    = ENUM_FIELDS.add(163L, "recording-disclaimer-message-on-part3");
    public static final String AF_REC_DISCLAIMER_OFF_PART3 	    = ENUM_FIELDS.add(164L, "recording-disclaimer-message-off-part3");
    public static final String AF_EXTERNAL_URL                  = ENUM_FIELDS.add(167L, "external-url");
    public static final String AF_TC_SHORTCUT_SCO_ID            = ENUM_FIELDS.add(169L, "training-catalog-shortcut-sco-id");
    public static final String AF_REGISTRATION_EMAIL_NOTIFY_ADDRESS = ENUM_FIELDS.add(170L, "registration-email-notify-address");
    public static final String AF_RECORDING_EDITED              = ENUM_FIELDS.add(171L, "recording-edited");
    
    /**
     * Quota and notification entries registered with consecutive numbers from 172 to 181, in
     * declaration order.
     */
    public static final String AF_QUOTA_TYPE                    = ENUM_FIELDS.add(172L, "quota-type");
    public static final String AF_THRESHOLD_PCT                 = ENUM_FIELDS.add(173L, "threshold-pct");
    public static final String AF_RECORD_DATE                   = ENUM_FIELDS.add(174L, "record-date");
    public static final String AF_QUOTA_LIMIT                   = ENUM_FIELDS.add(175L, "quota-limit");
    public static final String AF_MEETING_NAME                  = ENUM_FIELDS.add(176L, "meeting-name");
    public static final String AF_LAST_NOTIF_MAIL_DATE          = ENUM_FIELDS.add(177L, "last-notif-mail-date");
    public static final String AF_ACCOUNT_EXPIRY_LOGIN_NOTIF    = ENUM_FIELDS.add(178L, "account-expiry-login-notif");
    public static final String AF_ACCOUNT_EXPIRY_EMAIL_NOTIF    = ENUM_FIELDS.add(179L, "account-expiry-email-notif");
    public static final String AF_NOTIFICATIONS_MAIL_ID         = ENUM_FIELDS.add(180L, "notifications-email-id");
    public static final String AF_DONT_SHOW_LOGIN_NOTIF         = ENUM_FIELDS.add(181L, "dont-show-login-notif");
    
    
    public static final String AF_REC_DISCLAIMER_ON_PART4       = ENUM_FIELDS.add(182L, "recording-disclaimer-message-on-part4");
    public static final String AF_REC_DISCLAIMER_OFF_PART4      = ENUM_FIELDS.add(183L, "recording-disclaimer-message-off-part4");
    public static final String AF_REC_DISCLAIMER_ON_PART5       = ENUM_FIELDS.add(184L, "recording-disclaimer-message-on-part5");
    public static final String AF_REC_DISCLAIMER_OFF_PART5      = ENUM_FIELDS.add(185L, "recording-disclaimer-message-off-part5");
    public static final String AF_REC_DISCLAIMER_ON_PART6       = ENUM_FIELDS.add(186L, "recording-disclaimer-message-on-part6");
    public static final String AF_REC_DISCLAIMER_OFF_PART6      = ENUM_FIELDS.add(187L, "recording-disclaimer-message-off-part6");
    /**
     * Takes 188; the edited-duration entry at 189 pairs with recording-edited at 171.
     */
    public static final String AF_UPDATE_LINKED_ITEM            = ENUM_FIELDS.add(188L, "update-linked-item");
    public static final String AF_RECORDING_EDITED_DURATION     = ENUM_FIELDS.add(189L, "recording-edited-duration");
    public static final String AF_ACCOUNT_EXPIRY_NUM_OF_DAYS_OPTION = ENUM_FIELDS.add(190L, "account-expiry-num-of-days-option");
    public static final String AF_AD_MANAGE_ENROLLEES_URL = ENUM_FIELDS.add(191L, "manage-enrollees-url-for-training-catalog");
    public static final String AF_BACKGROUND_INSET_COLOR = ENUM_FIELDS.add(192L, "account-background-inset-color");
    public static final String AF_TAB_UNSELECTED_COLOR = ENUM_FIELDS.add(193L, "account-tab-unselected-color");
    /**
     * Burst-pack and overage entries 194 to 196, followed by threshold-absolute and quota-type-id
     * at 197 and 198.
     */
    public static final String AF_BURST_PACK_ENABLED = ENUM_FIELDS.add(194L, "burst-pack-enabled");
    public static final String AF_OVERAGE_ALLOCATION_SCHEME = ENUM_FIELDS.add(195L, "overage-allocation-scheme");
    public static final String AF_OVERAGE_ALLOCATED_TO = ENUM_FIELDS.add(196L, "overage-allocated-to");
    public static final String AF_THRESHOLD_ABSOLUTE = ENUM_FIELDS.add(197L, "threshold-absolute");
    public static final String AF_QUOTA_TYPE_ID = ENUM_FIELDS.add(198L, "quota-type-id");
    /**
     * Live audio buffer settings take 199 to 203, one entry per setting.
     */
    public static final String AF_MEETING_LIVE_AUDIO_BUFFER = ENUM_FIELDS.add(199L, "meeting-live-audio-buffer");
    public static final String AF_MEETING_LIVE_AUDIO_BUFFER_TIME = ENUM_FIELDS.add(200L, "meeting-live-audio-buffer-time");
    public static final String AF_MEETING_LIVE_AUDIO_SILENCE = ENUM_FIELDS.add(201L, "meeting-live-audio-silence");
    public static final String AF_MEETING_LIVE_AUDIO_INTERACTIVE_BUFFER_TIME = ENUM_FIELDS.add(202L, "meeting-live-audio-interactive-buffer-time");
    public static final String AF_MEETING_LIVE_AUDIO_ADAPTIVE_BUFFERING = ENUM_FIELDS.add(203L, "meeting-live-audio-adaptive-buffering");
    public static final String AF_TELEPHONY_PROFILE = ENUM_FIELDS.add(204L, "telephony-profile");
    public static final String AF_PDF2SWF_PAGE_TIMEOUT = ENUM_FIELDS.add(207L, "pdf2swf-page-timeout");
    public static final String AF_TELE_SERVER = ENUM_FIELDS.add(208L, "telephony-server");
    /**
     * Screen-share settings. The dynamic-codec entry takes 284 but is declared between 209 and
     * 210, so the block's ids are not ascending.
     */
    public static final String AF_MEETING_SS_ACCOUNT_SETTINGS_ENABLED = ENUM_FIELDS.add(209L, "meeting-ss-account-settings-enabled");
    public static final String AF_MEETING_SS_DYNAMIC_CODEC = ENUM_FIELDS.add(284L, "meeting-ss-dynamic-codec");
    public static final String AF_MEETING_SS_PERFORMANCE = ENUM_FIELDS.add(210L, "meeting-ss-performance");
    public static final String AF_MEETING_SS_KEYFRAME_INTERVAL = ENUM_FIELDS.add(211L, "meeting-ss-keyframe-interval");
    /**
     * Takes 218; the app-session timeout, further down, is a separate entry at 408.
     */
    public static final String AF_WEB_SESSION_TIMEOUT_MINUTES = ENUM_FIELDS.add(218L, "web-session-timeout-minutes");
    
    public static final String AF_MEETING_APPBAR_COLOR = ENUM_FIELDS.add(220L, "meeting-appbar-color");
    public static final String AF_MEETING_FOCUS_COLOR = ENUM_FIELDS.add(221L, "meeting-focus-color");
    public static final String AF_MEETING_APPBAR_TEXT_COLOR = ENUM_FIELDS.add(222L, "meeting-appbar-text-color");
    /**
     * The meeting passcode takes 223. Its init vector is a separate entry at 406, so the two
     * values occupy distinct pps_acl_fields rows.
     */
    public static final String AF_MEETING_PASSCODE = ENUM_FIELDS.add(223L, "meeting-passcode");
    public static final String AF_RECORDING_LOCALDOWNLOAD          = ENUM_FIELDS.add(224L, "recording-localdownload");
    public static final String AF_CONNECT_VERSION              = ENUM_FIELDS.add(226L, "connect-version");
    
    /**
     * The constant is named for an HTML body, but it is registered as has-raw-email-body with
     * number 227. That string is the one getFieldId accepts.
     */
    public static final String AF_EMAIL_HTML_BODY              = ENUM_FIELDS.add(227L, "has-raw-email-body");
    public static final String AF_PRODUCT_NOTIFICATION_ADMIN_REMINDER              = ENUM_FIELDS.add(228L, "product-notification-admin-reminder");
    /**
     * Camera settings: an account switch, keyframe interval, performance and dynamic resolution
     * set at 229 to 232. These are followed by quality, fps and max resolution for the low,
     * medium, standard and high levels, three consecutive ids per level from 233 to 244.
     */
    public static final String AF_MEETING_CAMERA_ACCOUNT_SETTINGS_ENABLED = ENUM_FIELDS.add(229L, "meeting-camera-account-settings-enabled");
    public static final String AF_MEETING_CAMERA_KEYFRAME_INTERVAL = ENUM_FIELDS.add(230L, "meeting-camera-keyframe-interval");
    public static final String AF_MEETING_CAMERA_PERFORMANCE = ENUM_FIELDS.add(231L, "meeting-camera-performance");
    /**
     * The constant name spells RESOULTION while the registered name spells resolution; the
     * registered string is the one lookups use.
     */
    public static final String AF_MEETING_CAMERA_DYNAMIC_RESOULTION_SET = ENUM_FIELDS.add(232L, "meeting-camera-dynamic-resolution-set");
    public static final String AF_MEETING_CAMERA_LOW_QUALITY = ENUM_FIELDS.add(233L, "meeting-camera-low-quality");
    public static final String AF_MEETING_CAMERA_LOW_FPS = ENUM_FIELDS.add(234L, "meeting-camera-low-fps");
    public static final String AF_MEETING_CAMERA_LOW_MAX_RESOLUTION = ENUM_FIELDS.add(235L, "meeting-camera-low-max-resolution");
    public static final String AF_MEETING_CAMERA_MEDIUM_QUALITY = ENUM_FIELDS.add(236L, "meeting-camera-medium-quality");
    public static final String AF_MEETING_CAMERA_MEDIUM_FPS = ENUM_FIELDS.add(237L, "meeting-camera-medium-fps");
    public static final String AF_MEETING_CAMERA_MEDIUM_MAX_RESOLUTION = ENUM_FIELDS.add(238L, "meeting-camera-medium-max-resolution");
    public static final String AF_MEETING_CAMERA_STANDARD_QUALITY = ENUM_FIELDS.add(239L, "meeting-camera-standard-quality");
    public static final String AF_MEETING_CAMERA_STANDARD_FPS = ENUM_FIELDS.add(240L, "meeting-camera-standard-fps");
    public static final String AF_MEETING_CAMERA_STANDARD_MAX_RESOLUTION = ENUM_FIELDS.add(241L, "meeting-camera-standard-max-resolution");
    public static final String AF_MEETING_CAMERA_HIGH_QUALITY = ENUM_FIELDS.add(242L, "meeting-camera-high-quality");
    public static final String AF_MEETING_CAMERA_HIGH_FPS = ENUM_FIELDS.add(243L, "meeting-camera-high-fps");
    public static final String AF_MEETING_CAMERA_HIGH_MAX_RESOLUTION = ENUM_FIELDS.add(244L, "meeting-camera-high-max-resolution");
    public static final String AF_PARTNER_SUPPORT_LINK = ENUM_FIELDS.add(245L, "partner-support-link");
    /**
     * Application-sharing restriction entries: an option at 246, then one entry per platform at
     * 247 and 248.
     */
    public static final String AF_MEETING_APPLICATION_SHARING_RESTRICTION_OPTION = ENUM_FIELDS.add(246L, "meeting-application-sharing-restriction-option");
    public static final String AF_MEETING_APPLICATION_SHARING_RESTRICTION_WIN = ENUM_FIELDS.add(247L, "meeting-application-sharing-restriction-win");
    public static final String AF_MEETING_APPLICATION_SHARING_RESTRICTION_MAC = ENUM_FIELDS.add(248L, "meeting-application-sharing-restriction-mac");
    
    /**
     * Takes 250, after the jump from 248.
     */
    public static final String AF_EMAIL_SCO_ID = ENUM_FIELDS.add(250L, "email-sco-id");
    
    public static final String AF_MEETING_PODBAR_COLOR = ENUM_FIELDS.add(260L, "meeting-podbar-color");
    public static final String AF_MEETING_PODBAR_TEXT_COLOR = ENUM_FIELDS.add(261L, "meeting-podbar-text-color");
    
    public static final String AF_ACCOUNT_LOGIN_HELP_LINK       = ENUM_FIELDS.add(262L, "account-login-help-link"); 
    public static final String AF_ACCOUNT_WEBAPP_HELP_LINK      = ENUM_FIELDS.add(263L, "account-webapp-help-link"); 
    
    /**
     * OAuth settings 265 to 275, one entry per setting, including a consumer key and a consumer
     * secret. Only names and ids are defined here; getSelect reads the matching values from
     * pps_acl_fields.
     */
    public static final String AF_OAUTH_ACCESSTOKEN_URL                 = ENUM_FIELDS.add(265L, "oauth-accesstoken-url"); 
    public static final String AF_OAUTH_AUTHORIZATION_URL               = ENUM_FIELDS.add(266L, "oauth-authorization-url"); 
    public static final String AF_OAUTH_CONSUMER_KEY                    = ENUM_FIELDS.add(267L, "oauth-consumer-key"); 
    public static final String AF_OAUTH_CONSUMER_SECRET                 = ENUM_FIELDS.add(268L, "oauth-consumer-secret"); 
    public static final String AF_OAUTH_DOMAIN_URL                      = ENUM_FIELDS.add(269L, "oauth-domain-url"); 
    public static final String AF_OAUTH_ERROR_LANDING_PAGE              = ENUM_FIELDS.add(270L, "oauth-error-landing-page"); 
    public static final String AF_OAUTH_RESOURCE_URL                    = ENUM_FIELDS.add(271L, "oauth-resource-url"); 
    public static final String AF_OAUTH_SCOPE                           = ENUM_FIELDS.add(272L, "oauth-scope");
    public static final String AF_OAUTH_SECURE                          = ENUM_FIELDS.add(273L, "oauth-secure"); 
    public static final String AF_OAUTH_SIGNATURE_METHOD                = ENUM_FIELDS.add(274L, "oauth-signature-method"); 
    public static final String AF_OAUTH_USERPROFILE_IN_ACCTOKEN_RESP    = ENUM_FIELDS.add(275L, "oauth-userprofile-in-acctoken-resp"); 
    
    /**
     * Identity-provider entries 276 to 280, then 283. The numbers 281 and 282 are not registered
     * anywhere in this class.
     */
    public static final String AF_IDP_AUTHENTICATED_USER                = ENUM_FIELDS.add(276L, "idp-authenticated-user");
    public static final String AF_IDP_ID                                = ENUM_FIELDS.add(277L, "idp-id"); 
    public static final String AF_IDP_NAME                              = ENUM_FIELDS.add(278L, "idp-name");  
    public static final String AF_IDP_TYPE                              = ENUM_FIELDS.add(279L, "idp-type"); 
    public static final String AF_IDP_END_PROVIDER_NAME                 = ENUM_FIELDS.add(280L, "idp-end-provider-name");
    public static final String AF_OAUTH_IS_IDP_END_PROVIDER             = ENUM_FIELDS.add(283L, "oauth-is-idp-end-provider"); 
    
    /**
     * The constant carries CQ, but the registered name is event-template with number 302. The next
     * entry's registered name does carry the cq- prefix.
     */
    public static final String AF_CQ_EVENT_TEMPLATE             = ENUM_FIELDS.add(302L, "event-template"); 
    public static final String AF_CQ_EMAIL_TEMPLATE             = ENUM_FIELDS.add(303L, "cq-email-template"); 
    public static final String AF_IS_PREVIEW             = ENUM_FIELDS.add(304L, "is-preview"); 
    public static final String AF_RECORDING_STATUS_PAUSED_TIMESTAMP             = ENUM_FIELDS.add(305L, "recording-status-paused-timestamp"); 
    public static final String AF_RECORDING_PAUSED_DURATION             = ENUM_FIELDS.add(306L, "recording-paused-duration"); 
    public static final String AF_RECORDING_DURATION             = ENUM_FIELDS.add(307L, "recording-duration"); 
    public static final String AF_SEQ_NUMBER             = ENUM_FIELDS.add(308L, "seq-number"); 
    public static final String AF_RECIPIENT_GROUP             = ENUM_FIELDS.add(309L, "recipient-group"); 
    public static final String AF_RELATIVE_DATE             = ENUM_FIELDS.add(310L, "relative-date"); 
    public static final String AF_SEMINAR_EXPECTED_LOAD        = ENUM_FIELDS.add(311L, "seminar-expected-load"); 
    public static final String AF_CQ_EVENT_MICROSITE           = ENUM_FIELDS.add(312L, "cq-event-microsite"); 
    
    // Dorrivan
    public static final String AF_DORRIVAN_ADOBE_USERNAME      = ENUM_FIELDS.add(313L, "dorrivan-adobe-username"); 
    /**
     * Entries 313 to 318 hold a username, shared secret and endpoint, once for each of the two
     * variants named in their constants. They are stored as ordinary pps_acl_fields values through
     * getInsert and getUpdate.
     */
    public static final String AF_DORRIVAN_ADOBE_SHAREDSECRET  = ENUM_FIELDS.add(314L, "dorrivan-adobe-sharedsecret"); 
    public static final String AF_DORRIVAN_ADOBE_ENDPOINT      = ENUM_FIELDS.add(315L, "dorrivan-adobe-endpoint"); 
    public static final String AF_DORRIVAN_CUSTOM_USERNAME     = ENUM_FIELDS.add(316L, "dorrivan-custom-username"); 
    public static final String AF_DORRIVAN_CUSTOM_SHAREDSECRET = ENUM_FIELDS.add(317L, "dorrivan-custom-sharedsecret"); 
    public static final String AF_DORRIVAN_CUSTOM_ENDPOINT     = ENUM_FIELDS.add(318L, "dorrivan-custom-endpoint"); 
    
    
    /**
     * Takes 319; no other entry in this class uses that number.
     */
    public static final String AF_MEETING_ASSET_HOST_EXPIRY  = ENUM_FIELDS.add(319L, "meeting-asset-host-expiry"); 
    
    /**
     * Takes 322. The account migration step entries are registered far later, from 1206 on.
     */
    public static final String  AF_ACCOUNT_MIGRATION_COUNT = ENUM_FIELDS.add(322L, "account-migration-count");
    
    public static final String AF_REMOTE_CQ_PUBLISH_SERVER = ENUM_FIELDS.add(325L, "remote-cq-publish-server"); 
    /**
     * Widescreen resolution entries 326 to 330 pair with the camera levels above, one per level.
     * The set entry's constant keeps the RESOULTION spelling, while its registered name does not.
     */
    public static final String AF_MEETING_CAMERA_DYNAMIC_WIDESCREEN_RESOULTION_SET = ENUM_FIELDS.add(326L, "meeting-camera-dynamic-widescreen-resolution-set");
    /**
     * The space before .add is only layout; this is the same call as on every other line.
     */
    public static final String AF_MEETING_CAMERA_LOW_MAX_WIDESCREEN_RESOLUTION = ENUM_FIELDS  .add(327L, "meeting-camera-low-max-widescreen-resolution");
    public static final String AF_MEETING_CAMERA_MEDIUM_MAX_WIDESCREEN_RESOLUTION = ENUM_FIELDS.add(328L, "meeting-camera-medium-max-widescreen-resolution");
    public static final String AF_MEETING_CAMERA_STANDARD_MAX_WIDESCREEN_RESOLUTION = ENUM_FIELDS.add(329L, "meeting-camera-standard-max-widescreen-resolution");
    public static final String AF_MEETING_CAMERA_HIGH_MAX_WIDESCREEN_RESOLUTION = ENUM_FIELDS.add(330L, "meeting-camera-high-max-widescreen-resolution");
    public static final String AF_SEMINAR_EXTENSION_COUNT  = ENUM_FIELDS.add(331L, "seminar-extension-count"); 
    
    /** Default Connect MP4 Conversion Properties */
    public static final String AF_ACCOUNT_DEFAULT_MP4_CONVERSION_WIDTH = ENUM_FIELDS.add(332L, "recording-conversion-width");
    public static final String AF_ACCOUNT_DEFAULT_MP4_CONVERSION_HEIGHT = ENUM_FIELDS.add(333L, "recording-conversion-height");
    public static final String AF_ACCOUNT_DEFAULT_MP4_CONVERSION_OVERALL_BITRATE = ENUM_FIELDS.add(334L, "recording-conversion-overall-bitrate");
    
    /**
     * Screen-share settings per level, 335 to 338, covering the same four levels used by the
     * camera entries.
     */
    public static final String AF_MEETING_SS_LOW_SETTINGS = ENUM_FIELDS.add(335L, "meeting-screenshare-low-settings");
    public static final String AF_MEETING_SS_MEDIUM_SETTINGS = ENUM_FIELDS.add(336L, "meeting-screenshare-medium-settings");
    public static final String AF_MEETING_SS_STANDARD_SETTINGS = ENUM_FIELDS.add(337L, "meeting-screenshare-standard-settings");
    public static final String AF_MEETING_SS_HIGH_SETTINGS = ENUM_FIELDS.add(338L, "meeting-screenshare-high-settings");
    /**
     * The registered names meeting-optOut and event-optOut mix in a capital letter. Lookups must
     * pass them in that form.
     */
    public static final String AF_MEETING_OPTOUT = ENUM_FIELDS.add(344L, "meeting-optOut");
    public static final String AF_EVENT_OPTOUT = ENUM_FIELDS.add(345L, "event-optOut");
    
    /** Whether meeting playback should pause when the audio or video streams are paused */
    public static final String AF_MEETING_PLAYBACK_SMARTPAUSE = ENUM_FIELDS.add(349L, "meeting-playback-smartpause");
    
    /** The gap between audio and screenshare/camera streams when meeting playback is started */
    public static final String AF_MEETING_OUT_OF_SYNC_GAP = ENUM_FIELDS.add(350L, "meeting-out-of-sync-gap");
    
    public static final String AF_MEETING_VIDEO_QUALITY_OPTION = ENUM_FIELDS.add(352L, "meeting-video-quality-option");
    public static final String AF_MEETING_SCREEN_SHARE_QUALITY_OPTION = ENUM_FIELDS.add(353L, "meeting-screen-share-quality-option");

    public static final String AF_EVENT_INVITATIONS_OPT_OUT = ENUM_FIELDS.add(355L, "event-invitations-opt-out");

    /**
     * The constant mentions VCAL and RSVP, but the registered name is email-ical-rsvp-required
     * with number 358.
     */
    public static final String  AF_AD_EMAIL_VCAL_RSVP        = ENUM_FIELDS.add(358L, "email-ical-rsvp-required");
    
    /** Flag specifies whether the guided hint should be shown for host in mobile */
    public static final String  AF_AUTO_SHOW_GUIDED_HINT        = ENUM_FIELDS.add(359L, "auto_show_guided_hint");
    
    /**Flag specifies whether NAMED VC LICENSE ENABLED or NOT*/
    public static final String  AF_NAMED_VC_LICENSE_ENABLED        = ENUM_FIELDS.add(360L, "named-vc-license-enabled");

    
    /** Specifies whether named webinar 100 enabled for the account*/
    public static final String  AF_NAMED_WEBINAR_100_ENABLED        = ENUM_FIELDS.add(361L, "named-webinar-100-enabled");
    /**Specifies whether named webinar 500 enabled for the account */
    public static final String  AF_NAMED_WEBINAR_500_ENABLED        = ENUM_FIELDS.add(362L, "named-webinar-500-enabled");
    /**Specifies whether named webinar 1000 enabled for the account */    
    public static final String  AF_NAMED_WEBINAR_1000_ENABLED        = ENUM_FIELDS.add(363L, "named-webinar-1000-enabled");
    /**Specifies whether named webinar 25 enabled for the account */    
    public static final String  AF_NAMED_WEBINAR_25_ENABLED        = ENUM_FIELDS.add(364L, "named-webinar-25-enabled");
    
    /**Specfies X-Frame-Options Mode */
    public static final String AF_XFRAMES_OPTIONS = ENUM_FIELDS.add(365L, "x-frames-options");
    
    /**Specfies X-Frame-Options Option pair */
    public static final String AF_XFRAMES_OPTIONS_ALLOWFROM_URI = ENUM_FIELDS.add(366L, "x-frames-options-allowfrom-uri");

    /**Allow correction of client machine time stamp during start event.*/
    public static final String  AF_AUTO_CORRECT_TIME_STAMP             = ENUM_FIELDS.add(367L, "auto-correct-time-stamp");
    
    /**
     * An autoswitch flag at 368 and its threshold count at 369 are separate entries. Each is read
     * through its own field_id in getSelect.
     */
    public static final String  AF_MEETING_VIDEO_AUTOSWITCH_TO_FILMSTRIP = ENUM_FIELDS.add(368L, "meeting-video-autoswitch-to-filmstrip");
    public static final String  AF_MEETING_VIDEO_STREAMS_THRESHOLD_COUNT_FOR_AUTOSWITCH = ENUM_FIELDS.add(369L, "meeting-video-streams-threshold-count-for-autoswitch");

    /**
     * Worst-quality entries per level take 380 to 383, and minimum worst-quality entries take 384
     * to 387. The HD level gets its own pair of these further down, at 396 and 397.
     */
    public static final String AF_MEETING_CAMERA_LOW_WORSTQUALITY = ENUM_FIELDS.add(380L, "meeting-camera-low-worstquality");
    public static final String AF_MEETING_CAMERA_MEDIUM_WORSTQUALITY = ENUM_FIELDS.add(381L, "meeting-camera-medium-worstquality");
    public static final String AF_MEETING_CAMERA_STANDARD_WORSTQUALITY = ENUM_FIELDS.add(382L, "meeting-camera-standard-worstquality");
    public static final String AF_MEETING_CAMERA_HIGH_WORSTQUALITY = ENUM_FIELDS.add(383L, "meeting-camera-high-worstquality");
    
    public static final String AF_MEETING_CAMERA_LOW_MIN_WORSTQUALITY = ENUM_FIELDS.add(384L, "meeting-camera-low-min-worstquality");
    public static final String AF_MEETING_CAMERA_MEDIUM_MIN_WORSTQUALITY = ENUM_FIELDS.add(385L, "meeting-camera-medium-min-worstquality");
    public static final String AF_MEETING_CAMERA_STANDARD_MIN_WORSTQUALITY = ENUM_FIELDS.add(386L, "meeting-camera-standard-min-worstquality");
    public static final String AF_MEETING_CAMERA_HIGH_MIN_WORSTQUALITY = ENUM_FIELDS.add(387L, "meeting-camera-high-min-worstquality");
    
    /**
     * Takes 388 to 390, then 392 and 393. The number 391 is held by max-questions near the top of
     * the file.
     */
    public static final String AF_MEETING_VIDEO_AUTO_CORRECTION = ENUM_FIELDS.add(388L, "meeting-video-auto-correction");
    public static final String AF_MEETING_PLAYBACK_TELEPHONY_SMARTPAUSE = ENUM_FIELDS.add(389L, "meeting-playback-telephony-smartpause");
    public static final String AF_HTML5_SUPPORT_IN_MEETING = ENUM_FIELDS.add(390L, "html5-support-in-meeting");
    public static final String AF_RECORDING_HTML_CONTENT = ENUM_FIELDS.add(392L, "recording-has-html-content");
    public static final String AF_HTML5_SUPPORT_IN_VC = ENUM_FIELDS.add(393L, "html5-support-in-vc");
    
    /**
     * Another entry that passes true as the third argument, with number 394.
     */
    public static final String AF_PAC_PROXY_FLAG = ENUM_FIELDS.add(394L, "pac-proxy-flag", true);

    /**
     * HD camera entries 395 to 402 mirror the per-level quality, worst-quality, fps and resolution
     * entries. They add an enable flag at 401 and a stream cap at 402.
     */
    public static final String AF_MEETING_CAMERA_HD_QUALITY = ENUM_FIELDS.add(395L, "meeting-camera-hd-quality");
    public static final String AF_MEETING_CAMERA_HD_WORSTQUALITY = ENUM_FIELDS.add(396L, "meeting-camera-hd-worstquality");
    public static final String AF_MEETING_CAMERA_HD_MIN_WORSTQUALITY = ENUM_FIELDS.add(397L, "meeting-camera-hd-min-worstquality");
    public static final String AF_MEETING_CAMERA_HD_FPS = ENUM_FIELDS.add(398L, "meeting-camera-hd-fps");
    public static final String AF_MEETING_CAMERA_HD_MAX_RESOLUTION = ENUM_FIELDS.add(399L, "meeting-camera-hd-max-resolution");
    public static final String AF_MEETING_CAMERA_HD_MAX_WIDESCREEN_RESOLUTION = ENUM_FIELDS.add(400L, "meeting-camera-hd-max-widescreen-resolution");
    public static final String AF_MEETING_CAMERA_HD_ENABLED = ENUM_FIELDS.add(401L, "meeting-camera-hd-enabled");
    public static final String AF_MEETING_CAMERA_MAX_HD_STREAMS = ENUM_FIELDS.add(402L, "meeting-camera-max-hd-streams");
    
    public static final String AF_OKTA_AUTH             = ENUM_FIELDS.add(403L, "okta-auth");
    
    public static final String AF_FORCE_VP6_FOR_CAMERA = ENUM_FIELDS.add(404L, "force-vp6-for-camera");
    public static final String AF_FORCE_VP6_FOR_SCREENSHARE = ENUM_FIELDS.add(405L, "force-vp6-for-screenshare");
    
    /**
     * Registered apart from meeting-passcode (223), so the passcode and its init vector are
     * separate entries, each with its own id.
     */
    public static final String AF_MEETING_PASSCODE_INIT_VECTOR = ENUM_FIELDS.add(406L, "meeting-passcode-init-vector");

    public static final String AF_MEETING_PLAYBACK_STREAM_LAG_SMARTPAUSE = ENUM_FIELDS.add(407L, "meeting-playback-stream-lag-smartpause");
    
    /** Specifies connect app session timeout in minutes **/
    public static final String AF_CONNECT_APP_SESSION_TIMEOUT_MINUTES = ENUM_FIELDS.add(408L, "connect-app-session-timeout-minutes");
    
    /** Specified whether meetingHTMLLaunch (allowed from ACS)*/
    public static final String AF_MEETING_HTML_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(410L, "meetingHTMLLaunch", true);

    /** Specified whether trainingHTMLLaunch (allowed from ACS)*/
    public static final String AF_TRAINING_HTML_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(411L, "trainingHTMLLaunch", true);    
    
    /** Specified whether webinarHTMLLaunch (allowed from ACS)*/
    public static final String AF_WEBINAR_HTML_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(412L, "webinarHTMLLaunch", true);

    /** Specified whether meetingApplicationStandardLaunch (allowed from ACS)*/
    public static final String AF_MEETING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(800L, "meetingApplicationStandardLaunch", true);
    
    /** Specified whether trainingApplicationStandardLaunch (allowed from ACS)*/
    public static final String AF_TRAINING_APPLICATION_STANDARD_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(801L, "trainingApplicationStandardLaunch", true);

    /** Specified whether webinarApplicationStandardLaunch (allowed from ACS)*/
    public static final String AF_WEBINAR_APPLICATION_STANDARD_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(802L, "webinarApplicationStandardLaunch", true);
    
    /** Specified whether meetingBrowserClassicLaunch (allowed from ACS)*/
    public static final String AF_MEETING_BROWSER_CLASSIC_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(806L, "meetingBrowserClassicLaunch", true);
    
    /** Specified whether trainingBrowserClassicLaunch (allowed from ACS)*/
    public static final String AF_TRAINING_BROWSER_CLASSIC_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(807L, "trainingBrowserClassicLaunch", true);    
    
    /** Specified whether webinarBrowserClassicLaunch (allowed from ACS)*/
    public static final String AF_WEBINAR_BROWSER_CLASSIC_LAUNCH_NOTALLOWED = ENUM_FIELDS.add(808L, "webinarBrowserClassicLaunch", true);
    
    /** Specified enhanced Audio Feature is enable or not */
    public static final String AF_ENHANCED_AUDIO_ENABLE = ENUM_FIELDS.add(810L, "enhancedAudioEnable");
    
    /** Specified recording enhanced Audio Feature is enable or not */
    public static final String AF_RECORDING_ENHANCED_AUDIO_ENABLE = ENUM_FIELDS.add(811L, "recordingEnhancedAudioEnable");
    
	/** Specified recording standard view is enable or not */
    public static final String AF_RECORDING_STANDARD_VIEW_ENABLE = ENUM_FIELDS.add(812L, "recordingStandardViewEnable");

    /**
     * Named enableEnhancedAudio with number 902. It is a different entry from enhancedAudioEnable
     * at 810, so the two names resolve to different rows.
     */
    public static final String AF_ENABLE_ENHANCED_AUDIO = ENUM_FIELDS.add(902L, "enableEnhancedAudio");

    /** Specified whether account-level-sso-enable */
    public static final String AF_SAML_FEATURE_ACCOUNT_LEVEL = ENUM_FIELDS.add(413L, "account-level-sso-enable", true);

    /**
     * Takes 820. It uses the two-argument add, unlike the launch entries at 800 to 808, which pass
     * true.
     */
    public static final String AF_DEFAULT_APPLICATION_VIEW_TO_CLASSIC = ENUM_FIELDS.add(820L, "default-application-view-to-classic");
    
    // X-Frame-Options settings to prevent clickjacking
  
    public static final String  AF_XFRAMES_OPTIONS_DIFFERENT_FOR_CPS_AND_CQ      = ENUM_FIELDS.add(450L, "x-frames-options-different-for-cps-and-cq");
    /**
     * Second-variant X-Frame-Options entries 451 and 452 parallel x-frames-options (365) and its
     * allow-from entry (366). The entry at 450, declared just above, is a separate name of its
     * own.
     */
    public static final String  AF_XFRAMES_OPTIONS_CQ         = ENUM_FIELDS.add(451L, "x-frames-options-cq");
    public static final String  AF_XFRAMES_OPTIONS_ALLOWFROM_URI_CQ    = ENUM_FIELDS.add(452L, "x-frames-options-allowfrom-uri-cq");
    
    /**
     * Takes 460. Its value is stored and read like any other entry through pps_acl_fields.
     */
    public static final String AF_CSRF_XML_API_URL_PATH = ENUM_FIELDS.add(460L, "csrf-xml-api-url-path");
    
    /**
     * Takes 505, between the suspension entry at 504 and the recording-playback entry at 506.
     */
    public static final String AF_ACCESS_LEVEL_ALL_ACCOUNT_MEMBERS_DISABLED = ENUM_FIELDS.add(505L, "access-level-all-account-members-disabled");
    
    /* Account Level Recording Playback Launch Prevention */
    public static final String AF_RECORDING_PLAYBACK_LAUNCH_ACCOUNT_LEVEL = ENUM_FIELDS.add(506L, "account-level-recording-playback-enable");
   
    /* Account Level Content Sanitization */
    public static final String AF_CONTENT_SANITIZATION = ENUM_FIELDS.add(507L, "account-level-content-sanitization-enable");

    /**
     * Has no AF_ prefix but is registered like the rest, with number 508. The preload conversion
     * entry is a separate name at 752.
     */
    public static final String DISABLE_HYBRID_PPT_CONVERSION = ENUM_FIELDS.add(508L, "disable-hybrid-ppt-conversion");

    /**Specfies bulk email limit */
    public static final String AF_BULK_EMAIL_LIMIT = ENUM_FIELDS.add(550L, "account-level-bulk-email-limit");
    
    /**Specfies domains from which links in emails sent by external users can come */
    public static final String AF_EMAIL_LINK_DOMAINS = ENUM_FIELDS.add(551L, "account-level-email-link-domains");

    /** User's account URL link */
    public static final String LINKED_ACCOUNT_URL = ENUM_FIELDS.add(701L, "linked-account-url");

    /** User's account URL link name */
    public static final String LINKED_ACCOUNT_LABEL = ENUM_FIELDS.add(702L, "linked-account-label");

   /**Specified closed Captioning feature enabled or not (allowed from ACS)*/
   public static final String AF_CLOSED_CAPTIONING_FEATURE_ACCOUNT_LEVEL = ENUM_FIELDS.add(751L, "account-level-closed-captioning-enable", true);

  /**Specified Auto Captioning  feature enabled or not (allowed from ACS)*/
   public static final String AF_AUTO_CAPTIONING_FEATURE_ACCOUNT_LEVEL = ENUM_FIELDS.add(753L, "account-level-auto-captioning-enable");

   /**Specified Auto Captioning  allowed to host or not (allowed from ACS)*/
   public static final String AF_AUTO_CAPTIONING_ALLOW_HOST_ACCOUNT_LEVEL = ENUM_FIELDS.add(754L, "account-level-auto-captioning-allow-host");
   
   /**Specified Auto Captioning  default value for captioning or not for all rooms (allowed from ACS)*/
   public static final String AF_AUTO_CAPTIONING_DEFAULT_ACCOUNT_LEVEL = ENUM_FIELDS.add(755L, "account-level-auto-captioning-default");
   
   /**Allowed Auto-captioning from all rooms within the account */
   public static final String AF_AUTO_CAPTIONING_ALL_ROOMS_ON_ACCOUNT_LEVEL = ENUM_FIELDS.add(756L, "account-level-auto-captioning-all-rooms-on");
   
   /**Not allowed Auto-captioning from all rooms within the account */
   public static final String AF_AUTO_CAPTIONING_ALL_ROOMS_OFF_ACCOUNT_LEVEL = ENUM_FIELDS.add(757L, "account-level-auto-captioning-all-rooms-off");
   
   /**Allowed Auto-captioning for host when account level on */
   public static final String AF_AUTO_CAPTIONING_ALLOW_HOST_WHEN_ON_ACCOUNT_LEVEL = ENUM_FIELDS.add(758L, "account-level-auto-captioning-allow-host-when-on");
   
   /**Allowed Auto-captioning for host when account level off */
   public static final String AF_AUTO_CAPTIONING_ALLOW_HOST_WHEN_OFF_ACCOUNT_LEVEL = ENUM_FIELDS.add(759L, "account-level-auto-captioning-allow-host-when-off");
   
   /**Not allowed Auto-captioning language selection at room level within the account */
   public static final String AF_AUTO_CAPTIONING_DISABLE_ROOM_LEVEL_LANG_SELECTION = ENUM_FIELDS.add(760L, "account-level-auto-captioning-disable-room-lang-selection");
   
   /**Account level language of the auto captioning */
   public static final String AF_AUTO_CAPTIONING_LANGUAGE_SELECTED = ENUM_FIELDS.add(761L, "account-level-auto-captioning-lang");

   /**Specified Broadcast Control  feature allowed or not (allowed from ACS)*/
   public static final String AF_BROADCAST_CONTROL_FEATURE_ACCOUNT_LEVEL = ENUM_FIELDS.add(762L, "account-level-broadcast-control-enable");
  
   /**Allow Broadcast Control from all rooms within the account */
   public static final String AF_BROADCAST_CONTROL_ALL_ROOMS_ON_ACCOUNT_LEVEL = ENUM_FIELDS.add(763L, "account-level-broadcast-control-all-rooms-on");

   /**Pre Load Hybrid PPT conversion*/
   public static final String AF_PRELOAD_HYBRID_PPT_CONVERSION = ENUM_FIELDS.add(752L, "account-level-preload-hybrid-ppt-conversion");

    /** Use WebRTC for AUDIO/VIDEO*/
    public static final String AF_USE_WEBRTC_AUDIO_VIDEO = ENUM_FIELDS.add(1000L, "use-webrtc-audio-video", true);
    
    /** Indicates if the recording is CAS WebRTC capable or not **/
    public static final String AF_CAS_DELIVERED_RECORDING = ENUM_FIELDS.add(1001L, "cas-delivered-recording", true);
    
    /** Indicates account level flag of new recording processsing **/
    public static final String AF_CREATE_CAS_DELIVERED_RECORDINGS = ENUM_FIELDS.add(1002L, "create-cas-delivered-recordings");
    
    /** Specified whether mobileLaunchAllowed (allowed from ACS)*/
    public static final String AF_MOBILE_LAUNCH_ALLOWED = ENUM_FIELDS.add(1003L, "mobileLaunchAllowed", true);

    /* Download Control for Content of a meeting */
    public static final String AF_DOWNLOAD_CONTROL_FOR_CONTENT = ENUM_FIELDS.add(903L, "download-control-for-content");
    
    /** Force Classic Application View App launch **/
    public static final String AF_FORCE_CLASSIC_APP_LAUNCH = ENUM_FIELDS.add(1004L, "forceClassicAppLaunch", true);
    
    /** Forcing Start room event is from connectpro proto launch **/
    public static final String AF_FORCE_CONNECTPRO_PROTO_LAUNCH = ENUM_FIELDS.add(1005L, "forceConnectProProtoLaunch", true);

    /**
     * Passes true as the third argument, like the WebRTC entries at 1000, 1001 and 1003 to 1005.
     */
    public static final String AF_ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS = ENUM_FIELDS.add(1006L, "anonymize-webrtc-recordings", true);
    
    /**
     * The registered name is spelled enable-meeting-feeedback-settings, with three e's. Only that
     * exact string resolves to 1007.
     */
    public static final String AF_ENABLE_MEETING_FEEDBACK_SETTINGS = ENUM_FIELDS.add(1007L, "enable-meeting-feeedback-settings");

    /**FEATURE FOR WEBRTC OPT OUT **/
     public static final String AF_OPT_OUT_WEBRTC = ENUM_FIELDS.add(999L, "opt-out-webrtc");
    
    /**
     * Takes 1008. The WebRTC opt-out entry declared just above uses 999, so numbers around here
     * are not in declaration order.
     */
    public static final String AF_IS_LARGE_MEETING = ENUM_FIELDS.add(1008L, "is-large-meeting");
    
     /**Feature for trynow CTA */
     public static final String AF_TRYNOW_CTA_WEBRTC = ENUM_FIELDS.add(1009L, "account-level-trynow-cta");
     
     /**
      * Takes 1010 and is followed by the recording-download entry at 1011; both use the
      * two-argument add.
      */
     public static final String AF_AV_PUBLISHER_ALLOWED = ENUM_FIELDS.add(1010L, "av-publisher-allowed");
     
     public static final String AF_DOWNLOAD_RECORDING_ACCESS = ENUM_FIELDS.add(1011L, "download-recording-access");

     /**
      * Entries 1012 to 1014 use camel-case or hyphenated names and all pass true as the third
      * argument.
      */
     public static final String AF_ENHANCED_NOISE_SUPPRESSION = ENUM_FIELDS.add(1012L, "enhancedNoiseSuppression", true);
     
     public static final String AF_ENABLE_ENTRY_PAGE = ENUM_FIELDS.add(1013L, "enableEntryPage", true);

     public static final String AF_DEFAULT_ROOM_LAUNCH_IN_BROWSER = ENUM_FIELDS.add(1014L, "default-room-launch-in-browser", true);

     /**
      * The constant ends in TS, but the registered name is recording-process with number 1015. The
      * original-version and full-HD entries follow at 1016 and 1017.
      */
     public static final String AF_RECORDING_PROCESS_TS = ENUM_FIELDS.add(1015L, "recording-process");
     public static final String AF_RECORDING_ORIGINAL_VERSION = ENUM_FIELDS.add(1016L, "original-recording-version");
     public static final String AF_WEBRTC_RECORDING_FULL_HD_DISABLED = ENUM_FIELDS.add(1017L, "webrtc-recording-full-hd-disabled");

     /**
      * Takes 1020; 1018 and 1019 are not registered in this class.
      */
     public static final String AF_ENABLE_NCUI = ENUM_FIELDS.add(1020L, "enable-ncui");

     /**
      * Entries 1150 to 1153. Only the first passes true as the third argument; the other three use
      * the two-argument form.
      */
     public static final String AF_IS_MARKETO = ENUM_FIELDS.add(1150L, "is-marketo", true);
     public static final String AF_REF_MARKETO_ACCOUNT_ID = ENUM_FIELDS.add(1151L, "ref-marketo-account-id");
     public static final String AF_MARKETO_EMAIL = ENUM_FIELDS.add(1152L, "marketo-email");
     public static final String AF_MARKETO_ACCOUNT_CREATED = ENUM_FIELDS.add(1153L, "marketo-account-created");

     /**
      * Timed quiz entries 1060 to 1062. The quiz duration is a separate entry at 1253.
      */
     public static final String AF_NATIVE_QUIZ_IS_TIMED = ENUM_FIELDS.add(1060L, "native-quiz-is-timed");
     public static final String AF_NATIVE_QUIZ_START_TIME = ENUM_FIELDS.add(1061L, "native-quiz-start-time");
     public static final String AF_NATIVE_QUIZ_END_TIME = ENUM_FIELDS.add(1062L, "native-quiz-end-time");

    /**
     * Takes 509 although it is declared among entries numbered above 1000. Lookup by name is
     * unaffected.
     */
    public static final String ENTER_ROOM_MEMBERS_WITHOUT_HOST = ENUM_FIELDS.add(509L, "enter-room-members-without-host");

    /** Indicating whether the AEM template should be used for sending event registration emails */
    public static final String AF_AEM_EVENT_MICROSITE = ENUM_FIELDS.add(1021L, "aem-event-microsite");
    
    /** Indicating whether the responsive AEM event template should be used */
    public static final String AF_USE_AEM_EVENT_RESPONSIVE = ENUM_FIELDS.add(1022L, "use-aem-event-responsive");

    /** Used to show the navigation to the new type event catalog page */
    public static final String AF_USE_RESPONSIVE_EVENT_CATALOG = ENUM_FIELDS.add(1023L, "use-responsive-event-catalog");
    
    /** Indicating whether responsive events (RWD) are used for new events */
    public static final String AF_USE_RESPONSIVE_EVENT_FOR_NEW_EVENT = ENUM_FIELDS.add(1024L, "use-responsive-event-for-new-event");


    /** Named Webinar base plan */
	public static final String AF_NAMED_BASE_PLAN_TYPE = ENUM_FIELDS.add(1201L, "named-base-plan-type");
    /** Specifies whether named webinar upgrade 500 enabled for the account */
    public static final String  AF_NAMED_UPGRADE_500_ENABLED        = ENUM_FIELDS.add(1202L, "named-upgrade-500-enabled");
    /**Specifies whether named webinar upgrade 1000 enabled for the account */    
    public static final String  AF_NAMED_UPGRADE_1000_ENABLED        = ENUM_FIELDS.add(1203L, "named-upgrade-1000-enabled");
    /**Specifies whether named webinar upgrade 1500 enabled for the account */    
    public static final String  AF_NAMED_UPGRADE_1500_ENABLED        = ENUM_FIELDS.add(1204L, "named-upgrade-1500-enabled");
	/** Specifies when the shared events quota was last updated */
    public static final String AF_SHARED_EVENTS_QUOTA_UPDATE_TIMESTAMP = ENUM_FIELDS.add(1205L, "shared-events-quota-update-timestamp");
    
    /**
     * Migration state entries. These are the current step and its status, the original account
     * status, the lock holder, and two completion flags, numbered 1206 to 1211.
     */
    public static final String AF_ACCOUNT_MIGRATION_CURRENT_STEP = ENUM_FIELDS.add(1206L, "account-migration-current-step");
    public static final String AF_ACCOUNT_MIGRATION_CURRENT_STEP_STATUS = ENUM_FIELDS.add(1207L, "account-migration-current-step-status");
    public static final String AF_ORIGINAL_ACCOUNT_STATUS = ENUM_FIELDS.add(1208L, "original-account-status");
    public static final String AF_ACCOUNT_LOCKED_BY = ENUM_FIELDS.add(1209L, "account-locked-by");
    public static final String AF_SEMINAR_MIGRATION_COMPLETE = ENUM_FIELDS.add(1210L, "seminar-migration-complete");
    public static final String AF_VC_MIGRATION_COMPLETE = ENUM_FIELDS.add(1211L, "vc-migration-complete");   
    /**
     * Pre-migration snapshots start here and run to 1221: four enabled flags, limit and soft-limit
     * pairs for two quotas, a pricing model and a disable timestamp.
     */
    public static final String AF_PRE_MIGRATION_TRAINING_ENABLED = ENUM_FIELDS.add(1212L, "pre-migration-training-enabled");
    public static final String AF_PRE_MIGRATION_SEMINARS_ENABLED = ENUM_FIELDS.add(1213L, "pre-migration-seminars-enabled");
    public static final String AF_PRE_MIGRATION_EVENTS_ENABLED = ENUM_FIELDS.add(1214L, "pre-migration-events-enabled");
    public static final String AF_PRE_MIGRATION_PRESENTATION_ENABLED = ENUM_FIELDS.add(1215L, "pre-migration-presentation-enabled");
    /**
     * Each quota keeps two entries, a limit and a soft limit, with consecutive numbers: 1216 and
     * 1217 here, then 1218 and 1219.
     */
    public static final String AF_PRE_MIGRATION_LIVE_USER_QUOTA_LIMIT = ENUM_FIELDS.add(1216L, "pre-migration-live-user-quota-limit");
    public static final String AF_PRE_MIGRATION_LIVE_USER_QUOTA_SOFT_LIMIT = ENUM_FIELDS.add(1217L, "pre-migration-live-user-quota-soft-limit");
    public static final String AF_PRE_MIGRATION_CONCURRENT_USER_PER_MEETING_QUOTA_LIMIT = ENUM_FIELDS.add(1218L, "pre-migration-concurrent-user-per-meeting-quota-limit");
    public static final String AF_PRE_MIGRATION_CONCURRENT_USER_PER_MEETING_QUOTA_SOFT_LIMIT = ENUM_FIELDS.add(1219L, "pre-migration-concurrent-user-per-meeting-quota-soft-limit");
    public static final String AF_PRE_MIGRATION_PRICING_MODEL_MEETING = ENUM_FIELDS.add(1220L, "pre-migration-pricing-model-meeting");
    public static final String AF_PRE_MIGRATION_SEMINAR_SESSIONS_DISABLED_DATETIME = ENUM_FIELDS.add(1221L, "pre-migration-seminar-sessions-disabled-datetime");

    /**
     * The failure count and rollback status take 1222 and 1224, with education-plan registered
     * between them at 1223.
     */
    public static final String AF_SKU23_MIGRATION_FAILURE_COUNT = ENUM_FIELDS.add(1222L, "sku23-migration-failure-count");
    public static final String AF_EDUCATION_PLAN = ENUM_FIELDS.add(1223L, "education-plan");  
    public static final String AF_SKU23_MIGRATION_ROLLBACK_STATUS = ENUM_FIELDS.add(1224L, "sku23-migration-rollback-status");
    
    /** Only for legacy accounts , tells whether to show a user and which is the primary principal for this account */
    public static final String AF_IS_LEGACY_PRIMARY_PRINCIPAL = ENUM_FIELDS.add(1225L, "is-legacy-primary-principal");
    
    /**
     * Group-visibility entries take 1226 and 1227. The next block jumps to 1230, while 1228 and
     * 1229 are declared or skipped elsewhere.
     */
    public static final String AF_HIDE_OLD_SKU_GROUPS = ENUM_FIELDS.add(1226L, "hide-old-sku-groups");
    public static final String AF_SHOW_MEMBERS_OLD_NEW_GROUPS = ENUM_FIELDS.add(1227L, "show-members-old-new-groups");  

    /**
     * Takes 1230 and 1231. The entries at 1228 and 1232 are declared after these.
     */
    public static final String AF_NCUI_APPBAR_COLOR = ENUM_FIELDS.add(1230L, "ncui-appbar-color");
    public static final String AF_NCUI_APPBAR_TEXT_COLOR = ENUM_FIELDS.add(1231L, "ncui-appbar-text-color");

    /** Used to identify when to use the LK picker **/
    public static final String  AF_USE_LK_AUDIO_VIDEO = ENUM_FIELDS.add(1228L, "use-lk-audio-video");

    /** Used to specify that the account does not want to pick up BoR with the mixed stream check **/
    public static final String  AF_DISABLE_MIXED_AUDIO_BOR = ENUM_FIELDS.add(1232L, "disable-mixed-audio-bor");

    /** Used to identify whether transcription  is enabled **/
    public static final String AF_IS_TRANSCRIPTION_ENABLED = ENUM_FIELDS.add(1233L, "transcription-enabled");

    /** Used in webrtc live streaming. Fallback to websocket field for stream details and not through WebRTC dynamic messaging.  **/
    public static final String AF_WEBSOCKET_FALLBACK = ENUM_FIELDS.add(1234L, "websocketFallback", false);
    /**
     * Passes false explicitly as the third argument, as the entry above it does. Every other entry
     * in this file that passes a third argument passes true.
     */
    public static final String AF_FORCED_WEBSOCKET_FALLBACK = ENUM_FIELDS.add(1235L, "forcedWebsocketFallback", false);

    //Used in manual and auto closed captioning, if auto captioning service is enabled, then it will be true, else false.
    public static final String AF_IS_AUTO_CC_ENABLED  = ENUM_FIELDS.add(1236L, "autoCC-enabled");
    
    /**
     * Takes 1237, between the auto-caption flag at 1236 and the event-capacity entry at 1238.
     */
    public static final String  AF_MINI_CLUSTER_RESERVED = ENUM_FIELDS.add(1237L, "mini-cluster-reserved");
    
    public static final String AF_MARKETO_EVENT_CAPACITY = ENUM_FIELDS.add(1238L, "marketo-event-capacity");

	/** Controls whether to full caption transcript need to be sent to host once meeting ends **/
    public static final String AF_FULL_CAPTION_TRANSCRIPT = ENUM_FIELDS.add(1239L, "account-level-full-caption-transcript");

    /**
     * HTML meeting logo text and two background entries, 1240 to 1242.
     */
    public static final String AF_HTML_MEETING_LOGO_ALT_TEXT           = ENUM_FIELDS.add(1240L, "html-meeting-logo-alt-text");
    public static final String AF_HTML_MEETING_ADOBE_VBG           = ENUM_FIELDS.add(1241L, "html-meeting-adobe-vbg");
    public static final String AF_HTML_MEETING_ORGANIZATIONAL_VBG           = ENUM_FIELDS.add(1242L, "html-meeting-organizational-vbg");

/********************** - Engagement dashboard account level flag - start  ****************************************/

    /** Flag specifies whether the engagement dashboard is enabled at account level*/
    public static final String  AF_ENGAGEMENT_DASHBOARD_ACCOUNT_LEVEL        = ENUM_FIELDS.add(1243L, "engagement-dashboard-account-level");

    /** Flag specifies whether the engagement dashboard url created or not */
    public static final String AF_ENGAGEMENT_ENABLED_EVENT = ENUM_FIELDS.add(1244L, "engagement-enabled-event");
/********************** - Engagement dashboard account level flag - end  ****************************************/

    /** The time when host starts broadcast **/
    public static final String AF_BROADCAST_START_TIME = ENUM_FIELDS.add(1246L, "broadcast-start-time");

    /** The time when broadcast ends **/
    public static final String AF_BROADCAST_END_TIME = ENUM_FIELDS.add(1247L, "broadcast-end-time");

    //Minimum version of user for engagement dashboard send message allowed
    public static final String AF_ENGAGEMENT_SESSION_MIN_VERSION = ENUM_FIELDS.add(1250L, "engagement-session-min-version");
    /**
     * Takes 1249 although it is declared after the entry at 1250. Lookups depend only on the
     * name-to-number pairing.
     */
    public static final String AF_RECORDING_REPLACED = ENUM_FIELDS.add(1249L, "recording-replaced");
    /**
     * Takes 1251 and continues the sequence after 1250.
     */
    public static final String AF_SIMULCAST_MODE = ENUM_FIELDS.add(1251L, "simulcast-mode");
    
    /**
     * Takes 1252 and 1253; the timed-quiz duration sits here, apart from the other quiz entries at
     * 1060 to 1062.
     */
    public static final String AF_MS_LOGIN = ENUM_FIELDS.add(1252L, "ms-login");
    public static final String AF_TIMED_QUIZ_DURATION = ENUM_FIELDS.add(1253L, "timed-quiz-duration");
    
    /**
     * Entries 1254 to 1258: an enable flag, three identifiers (one named as a secret id), and an
     * add-in flag. Their values are stored like any other entry.
     */
    public static final String AF_ENABLE_OUTLOOK_ON_PREM = ENUM_FIELDS.add(1254L, "enable-outlook-on-prem");
    public static final String AF_OUTLOOK_ON_PREM_CLIENT_ID = ENUM_FIELDS.add(1255L, "outlook-on-prem-client-id");
    public static final String AF_OUTLOOK_ON_PREM_TENANT_ID = ENUM_FIELDS.add(1256L, "outlook-on-prem-tenant-id");
    public static final String AF_OUTLOOK_ON_PREM_SECRET_ID = ENUM_FIELDS.add(1257L, "outlook-on-prem-secret-id");
    public static final String AF_ENABLE_OUTLOOK_ADDIN = ENUM_FIELDS.add(1258L, "enable-outlook-addin");
	
	/**
	 * Delegates to the superclass no-argument constructor; no column is set here.
	 */
	public FieldName()
    {
    	super();
    }
    
    /**
     * Hands the given Row to the superclass constructor, which decides how its columns are taken
     * over.
     */
    public FieldName(Row row)
    {
    	super(row);
    }
    
    /**
     * Runs the implicit no-argument superclass constructor first, then sets the primary key column
     * to id. A StatusException from set reaches the caller, leaving the object unused.
     */
    public FieldName(Id id) throws StatusException
    {
		this.set(FieldName.ID, id);
    }

	/**
	 * Returns the single static description, so every instance reports the same table, columns and
	 * enum.
	 */
	@Override
	protected Fields getFields()
	{
		return fields;
	}
	
	/**
	 * The value of a named field of the acl whose id is the SQL expression alias, as a select-list
	 * column named after the field (email: EMAIL).
	 */
	@Override
	public String getSelect(String field, String alias) throws Exception
	{
		// Worked trace: getSelect("email", "a.id") builds "(SELECT value FROM pps_acl_fields WHERE
		// acl_id = a.id AND field_id = 1) AS " followed by Dictionary.xmlToDb("email"). The id
		// comes from getFieldId, and the alias text is placed into the SQL exactly as passed.
		return "(SELECT value FROM pps_acl_fields WHERE acl_id = " + alias + " AND field_id = "
				+ getFieldId(field) + ") AS " + Dictionary.xmlToDb(field);
	}

	/** The id (PPS_FIELD_NAMES.FIELD_ID) of a field name of ENUM_FIELDS. */
	@Override
	public long getFieldId(String name) throws Exception
	{
		// Delegates to ENUM_FIELDS, so the result is the number registered with add for that name.
		// Whatever getEnumValue does for a name it does not hold is what callers of getFieldId and
		// getSelect see.
		return ENUM_FIELDS.getEnumValue(name);
	}

	/** Writes a field of an acl: value, acl id, field id. */
	@Override
	public String getInsert()
	{
		// The parameters are ordered value, acl id, field id, the same order getUpdate uses, so
		// both statements take the same three values in the same order.
		return "INSERT INTO pps_acl_fields (value, acl_id, field_id) VALUES (?, ?, ?)";
	}

	/** Changes a field of an acl: value, acl id, field id. */
	@Override
	public String getUpdate()
	{
		// Changes the value of exactly the row chosen by the acl id and field id pair; the
		// parameters share getInsert's order.
		return "UPDATE pps_acl_fields SET value = ? WHERE acl_id = ? AND field_id = ?";
	}

	/**
	 * Empty body: it adds nothing to exs and throws nothing, so this hook accepts every instance
	 * as it is.
	 */
	@Override
	protected void validate(Context ctx, List<StatusException> exs) throws StatusException.Invalid
	{
	}
}
