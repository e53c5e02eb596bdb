/*
 * Implements the server actions for events as nested ActionHandler subclasses. Each handler
 * declares an action name, update and access levels and the EVENT module. Its execute method
 * checks permissions through the Context, reads or writes rows, and fills the ActionResponse. The
 * static block instantiates each handler when the class loads. Publishing and cancelling both work
 * through the public REGISTER ACL entry and the EventDetail status, which isEventPublished,
 * event-info and event-register read back. Registration finds or creates the principal, logs it
 * in, records a transcript and then, in one transaction, grants PENDING or VIEW and sends the
 * matching notification before adding the user to event groups.
 */
package com.lanvadex.breeze.event;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CommServerDAL;
import com.adobe.connect.dal.EventDAL;
import com.adobe.connect.dal.IDPSocialProviderDAL;
import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.dal.ReportingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.idp.IDPManager;
import com.adobe.connect.omniture.OmnitureManager;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.ClusterHandler;
import com.lanvadex.airspeed.servlet.IDPHandler;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;
import com.lanvadex.airspeed.servlet.ui.XSLTExtensions;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.account.AccountManager;
import com.lanvadex.breeze.account.AccountUtils;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.builder.Scheduler;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclQuota;
import com.lanvadex.breeze.model.Action;
import com.lanvadex.breeze.model.ActionPrincipalStatus;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetInteraction;
import com.lanvadex.breeze.model.EmailDetail;
import com.lanvadex.breeze.model.EnumTimeZone;
import com.lanvadex.breeze.model.EventDetail;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.GroupMember;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Preferences;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.ScoShortcut;
import com.lanvadex.breeze.model.SocialTracking;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.TranscriptInteraction;
import com.lanvadex.breeze.model.Tree;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.principal.PrincipalManager;
import com.lanvadex.breeze.sco.LeadsReport;
import com.lanvadex.breeze.sco.NotificationManager;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import com.lanvadex.breeze.sco.ScoManager;
import com.lanvadex.breeze.sco.TrackingManager;
import com.lanvadex.breeze.timezone.TimezoneManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class keeps no instance state, only constants and static helpers that the handlers share,
 * such as policy lookup, event group lookup, registration availability and knock rules.
 */
public class EventManager extends ActionDispatcher
{
    private static final Logger logger = LogManager.getLogger(EventManager.class);

    /**
     * These are the two new-registrant policy values stored in the AF_EVENT_GUEST_POLICY field.
     * getEventNewRegistrantsPolicyInfo compares stored strings with them exactly, so any other
     * stored account value turns on the per-event choice instead.
     */
    public static final String EVENT_GUEST_POLICY_TYPE_GUEST     = "guest";
    public static final String EVENT_GUEST_POLICY_TYPE_USER      = "full-user";

    /**
     * getEventNewRegistrantsPolicyInfo writes EVENT_GUEST_POLICY_TYPE_GUEST directly in its
     * fallback branches and does not read this constant, so changing this value alone does not
     * change that fallback.
     */
    public static final String DEFAULT_EVENT_GUEST_POLICY        = EVENT_GUEST_POLICY_TYPE_GUEST;

    /**
     * isEventImageInPath matches these fragments with a plain substring test. Each ends in a dot,
     * so a fragment matches any extension; for example '/x/event/event_listing.png' matches the
     * logo fragment.
     */
    public static final String EVENT_LOGO_PATH                   = "/event/event_listing.";
    public static final String EVENT_BANNER_SMALL_PATH          = "/event/event_banner_small.";

    public static final String EVENT_BANNER_LARGE_PATH          = "/event/event_banner_large.";
    public static final String EVENT_SPEAKER_IMAGE_PATH      = "/event/speaker_image.";

    /**
     * These are the column names read from each row that EventDAL.getEmailStatusCount returns in
     * fetch-pending-emails-count; one holds the status and the other its count.
     */
    private static final String ACTION_STATUS = "action-status";
    private static final String STATUS_COUNT = "status-count";

    /**
     * Creates one instance of each of the 24 nested handlers when the class is loaded. The
     * instances are not stored anywhere in this class.
     */
    static
    {
        new EventStagedList();
        new EventInfo();
        new EventRegistrationDetails();
        new EventRegister();
        new EventLogin();
        new EventPublish();
        new EventList();
        new GetEvents();
        new EventListDashboard();
        new EventSyncGroup();
        new EventVersionUpdate();
        new EventGuestRegister();
        new UpdateEventDetails();
        new EventDetails();
        new EventsCancel();
        new EventsAttendance();
        new EventSocialInfo();
        new EventGuestInvite();
        new GetMyAndSharedEvents();
        new EventResolveMsg();
        new EventGuestPolicyInfo();
        new RetrySendingEmail();
        new FetchPendingEmailsCount();
        new EngagementDashboardReport();
    }

    // A method to check and determine whether the passed sco is an event and whether the event has been published
    public static boolean isEventPublished(Context ctx, Row sco) throws Exception
    {
        // An event counts as published only when the public principal holds a REGISTER entry on
        // its ACL. EventPublish creates that entry and EventsCancel deletes it. The fetch serves
        // only as an existence test, and NoData means not published.
        if (Sco.TYPE_EVENT.equals(sco.getString(Sco.TYPE)))
        {
            AclEntry entry = new AclEntry();
            entry.set(AclEntry.ID, sco.getId(Sco.ID));
            entry.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
            entry.set(AclEntry.PERMISSION, AclEntry.REGISTER);
            try
            {
                ctx.fetch(entry);
                return true;
            }
            catch (StatusException.NoData e)
            {
                return false;
            }
        }
        // A sco that is not of event type is reported as unpublished, whatever its ACL holds.
        return false;
    }

    public static boolean isEventImageInPath(String path)
    {
        // A null path returns false rather than throwing. Any one of the four image fragments
        // anywhere in the path is enough to return true.
        boolean inPath = false ;

        if( null != path && (path.contains(EVENT_LOGO_PATH) || path.contains(EVENT_BANNER_SMALL_PATH) || path.contains(EVENT_BANNER_LARGE_PATH) || path.contains(EVENT_SPEAKER_IMAGE_PATH)))
        {
            inPath = true;
        }

        return inPath ;
    }

    /**
     * Lists the scos that can be registered for under the given sco-id. The preview flag is passed
     * on only when it is present and true, and the request Filter narrows the list.
     */
    private static class EventStagedList extends ActionHandler
    {
        public String getName()
        {
            return "event-staged-list";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // The list goes into the response before the optional language switch below. A
            // filter-sco-id that does not exist therefore fails the action with NoData after the
            // list has already been added.
            resp.add("scos", "sco", EventDAL.listRegisterableScos(ctx, req.getId(Sco.ID), req.contains("preview") && req.getBoolean("preview"), new Filter(req)));

            // Use the language of the filtered sco, if one is given.
            if (req.contains("filter-sco-id"))
            {
                Id scoId = req.getId("filter-sco-id");
                Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(scoId)));
                ctx.setLang(scoInfo.getString(Sco.LANG));
            }
        }
    }

    /**
     * This helper and the three after it pass their arguments straight to the EventDAL method of
     * the same name and return its result unchanged.
     */
    public static boolean isEvent(Context ctx, Id acl) throws Exception {
        return EventDAL.isEvent(ctx, acl);
    }

    public static Id getEventFromContent(Context ctx, Id acl) throws Exception
    {
        return EventDAL.getEventFromContent(ctx, acl);
    }

    public static Id getEventContent(Context ctx, Id acl) throws Exception
    {
        return EventDAL.getEventContent(ctx, acl);
    }

    public static boolean isEventContent(Context ctx, Id acl) throws Exception
    {
        return EventDAL.isEventContent(ctx, acl);
    }

    /**
     * Builds the 'event-info' row for an event page. It holds sco and account data, page URLs,
     * image paths, the registered count, the new-registrant policy, whether approval is required
     * and a tracking signature.
     */
    private static class EventInfo extends ActionHandler
    {
        public String getName()
        {
            return "event-info";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id scoId = req.getId(Sco.ID);
            // set-preferences defaults to true when absent. When it is false, no preferences, time
            // zone or language are applied to the context, and the sco is only fetched.
            boolean setPreferences = req.contains("set-preferences") ? req.getBoolean("set-preferences") : true;

            // Access is first tried with mask 16777216. Only if that fails is the event checked
            // for cancellation, after which mask 8 is required. A caller who passes the first
            // check can read a cancelled event without sending include-cancelled.
            try {
                ctx.checkPermissions(16777216L, scoId);
            }
            catch(StatusException.NoAccess noAccessException)
            {
                try
                {
                    EventDetail eventDetail = new EventDetail();
                    eventDetail.set(EventDetail.EVENT_ID, scoId);
                    Row eventDetailRow = ctx.fetch(eventDetail);
                    // Status 1 raises Cancelled here. With include-cancelled=true the caller may
                    // still continue, but must pass the mask 8 check below.
                    if (eventDetailRow.getLong(EventDetail.EVENT_STATUS) == 1L
                        && !(req.contains("include-cancelled") && req.getBoolean("include-cancelled")))
                    {
                        throw new StatusException.NoAccess.Cancelled();
                    }
                }
                catch (StatusException.NoData e)
                {
                    // no-op
                }
                // This check is reached when no EventDetail row exists, when the event is not
                // cancelled, or when cancelled events were requested. NoAccess from it ends the
                // action.
                ctx.checkPermissions(8L, scoId);
            }

            Row scoInfo = null;

            if (setPreferences)
            {
                try
                {
                    // Preferences are keyed by the sco id. If the preferences row, or the
                    // time-zone row for its language, is missing, NoData skips the whole block.
                    // Neither 'preferences' nor 'time-zone-name-info' is then added, and the
                    // context time zone stays unchanged.
                    Preferences preferences = new Preferences(req.getId(Sco.ID));
                    Row preferencesInfo = ctx.fetch(preferences);
                    EnumTimeZone timeZoneRow = new EnumTimeZone();
                    timeZoneRow.set(EnumTimeZone.TIME_ZONE_ID, preferencesInfo.getString(EnumTimeZone.TIME_ZONE_ID));
                    timeZoneRow.set(EnumTimeZone.LANG_ID, Preferences.getLangId(preferencesInfo.getString(Preferences.LANG)));
                    Row timezoneInfo = ctx.fetch(timeZoneRow);
                    String timezoneName = timezoneInfo.getString(EnumTimeZone.NAME);
                    String javaId = timezoneInfo.getString(EnumTimeZone.JAVA_ID);
                    String offset = TimezoneManager.getOffset(javaId);
                    // The display name is the offset from TimezoneManager, a space, and the
                    // localized zone name.
                    timezoneName = offset + " " + timezoneName;
                    resp.add("preferences", preferencesInfo);
                    Row timezoneNameInfo = Row.emptyRow();
                    timezoneNameInfo.set("time-zone-name", timezoneName);
                    resp.add("time-zone-name-info", timezoneNameInfo);

                    // The context time zone is taken from AclManager for the sco, separately from
                    // the preferences row used above for the display name.
                    ctx.setTimezone(AclManager.getTimeZone(ctx, req.getId(Sco.ID)));
                }
                catch (StatusException.NoData e)
                {
                    // no-op
                }

                // The sco language becomes the context language, so localized text produced later
                // in this request uses the event's language.
                scoInfo = new Sco(ctx, ctx.fetch(new Sco(scoId)));
                ctx.setLang(scoInfo.getString(Sco.LANG));
            }
            else
            {
                scoInfo = new Sco(ctx, ctx.fetch(new Sco(scoId)));
            }

            // The stored name is unescaped before it is copied into eventInfo, so the response
            // carries the plain name.
            scoInfo.set(Sco.NAME, XSLTExtensions.unEscapeHtml(scoInfo.getString(Sco.NAME)));

            Row eventInfo = Row.emptyRow();
            eventInfo.set(Sco.NAME, scoInfo.getString(Sco.NAME));
            eventInfo.set(Sco.DESCRIPTION, scoInfo.getString(Sco.DESCRIPTION));
            eventInfo.set(Sco.DATE_BEGIN, scoInfo.getString(Sco.DATE_BEGIN));
            eventInfo.set(Sco.DATE_END, scoInfo.getString(Sco.DATE_END));
            eventInfo.set(Sco.DATE_MODIFIED, scoInfo.getString(Sco.DATE_MODIFIED));
            eventInfo.set(Sco.URL, scoInfo.getString(Sco.URL));
            // Both login URLs are built by concatenation: '/_a', the account id, the sco URL, then
            // the page. For example, account 123 and URL '/e1/' give '/_a123/e1/event/login.html'.
            eventInfo.set("login-url", "/_a" + scoInfo.getString(Sco.ACCOUNT_ID) + scoInfo.getString(Sco.URL) + "event/login.html");
            eventInfo.set("registration-login-url", "/_a" + scoInfo.getString(Sco.ACCOUNT_ID) + scoInfo.getString(Sco.URL) + "event/registration_login.html");

            // If the source sco is not there then keep going.
            if(!scoInfo.isNull(Sco.SOURCE_ID))
            {
                try
                {
                    // Only the source sco's type is copied, and it goes under Sco.TYPE.
                    // eventInfo's type therefore describes the content behind the event, not the
                    // event sco itself. A missing source sco is only logged.
                    Row sourceScoInfo = ctx.fetch(new Sco(scoInfo.getId(Sco.SOURCE_ID)));
                    eventInfo.set(Sco.TYPE, sourceScoInfo.getString(Sco.TYPE));
                }
                catch(StatusException.NoData e)
                {
                    logger.info("EventManager.EventInfo:  no data for the event's source_sco_id = " + scoInfo.getId(Sco.SOURCE_ID).getDatabaseId());
                }
            }

            if(Sco.TYPE_EVENT.equals(scoInfo.getString(Sco.TYPE)))
            {
                eventInfo.set(FieldName.AF_EVENT_INFO, scoInfo.getString(FieldName.AF_EVENT_INFO));
            }

            // The account row supplies the name and id. Its login-same-as-email setting decides
            // whether the page treats the login as an email address.
            Row accountInfo = ctx.fetch(new Account(scoInfo.getId(Sco.ACCOUNT_ID)));
            eventInfo.set("account-name", accountInfo.getString(Account.NAME));
            eventInfo.set(Account.ID, accountInfo.getString(Account.ID));

            // "login-same-as-email" is treated as YES if the account has no setting for it
            Account accountSettings = new Account(ctx, accountInfo);
            accountSettings.contains("");

            boolean loginIsEmail = accountSettings.contains("login-same-as-email") ? accountSettings.getString("login-same-as-email").equals("yes") : true;
            eventInfo.set("login-is-email", loginIsEmail);
            // The domain name is prefixed with the configured admin protocol string in lower case.
            eventInfo.set(Account.DOMAIN_NAME, ConfigProperty.adminProtocol.toLowerCase() + accountInfo.getString(Account.DOMAIN_NAME));

            // The event group is the ACL id on the event's MY_SCO shortcut, the same lookup that
            // getEventGroupForEvent performs. A missing shortcut throws NoData and fails the whole
            // action.
            ScoShortcut eventGroupShortcut = new ScoShortcut();
            eventGroupShortcut.set(ScoShortcut.SCO_ID, scoId);
            eventGroupShortcut.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);
            Row shortcutInfo = ctx.fetch(eventGroupShortcut);
            eventInfo.set(GroupMember.GROUP_ID, shortcutInfo.getId(ScoShortcut.ACL_ID));

            EventDetail eventDetails = new EventDetail();
            eventDetails.set(EventDetail.EVENT_ID, scoId);

            // Every field from here to the catch depends on the EventDetail row. If that row is
            // missing, these fields, the registered count and the new-registrant policy are all
            // left out, and only a log line records it.
            try
            {
                Row eventDetailsInfo = ctx.fetch(eventDetails);
                eventInfo.set(EventDetail.SPEAKER_NAME, eventDetailsInfo.getString(EventDetail.SPEAKER_NAME));
                eventInfo.set(EventDetail.SPEAKER_BRIEF_OVERVIEW, eventDetailsInfo.getString(EventDetail.SPEAKER_BRIEF_OVERVIEW));
                eventInfo.set(EventDetail.SPEAKER_DETAILED_OVERVIEW, eventDetailsInfo.getString(EventDetail.SPEAKER_DETAILED_OVERVIEW));
                eventInfo.set(EventDetail.CQ_EVENT_TEMPLATE, eventDetailsInfo.getString(EventDetail.CQ_EVENT_TEMPLATE));
                eventInfo.set(EventDetail.EVENT_CATEGORY, eventDetailsInfo.getString(EventDetail.EVENT_CATEGORY));
                eventInfo.set(EventDetail.PASSWORD_BYPASS, eventDetailsInfo.getString(EventDetail.PASSWORD_BYPASS));
                eventInfo.set(EventDetail.REGISTRATION_TYPE, eventDetailsInfo.getString(EventDetail.REGISTRATION_TYPE));
                eventInfo.set(EventDetail.IS_REGISTRATION_LIMIT_ENABLED, eventDetailsInfo.getString(EventDetail.IS_REGISTRATION_LIMIT_ENABLED));
                eventInfo.set(EventDetail.REGISTRATION_LIMIT, eventDetailsInfo.getString(EventDetail.REGISTRATION_LIMIT));

                // The count comes from a COUNT query on the REGISTERED group of the sco. The
                // result column is named after the lower-cased ResultType, that is 'count'.
                Long numberOfRegisteredUsers = ScoManager.getPrincipalbyScoGroup(ctx, scoId, ScoManager.ScoPrincipalGroup.REGISTERED, null, DBRows.ResultType.COUNT).getRow().getLong(DBRows.ResultType.COUNT.toString().toLowerCase());
                eventInfo.set("number-registered-users", numberOfRegisteredUsers.longValue());

                eventInfo.set(EventDetail.EVENT_STATUS, eventDetailsInfo.getString(EventDetail.EVENT_STATUS));
                eventInfo.set(EventDetail.IS_SOCIAL_ENABLED, eventDetailsInfo.getBoolean(EventDetail.IS_SOCIAL_ENABLED));
                // Each of the four images is added only when its stored file name is non-empty.
                // Its URL is '/_a' + account id + sco URL + 'event/' + file name. The matching alt
                // text is added only together with its image.
                String eventLogo = eventDetailsInfo.getString(EventDetail.IMG_EVENT_LISTING);
                if (null !=eventLogo && StringUtils.isNotEmpty(eventLogo))
                {
                    eventInfo.set("event-logo", "/_a" + scoInfo.getString(Sco.ACCOUNT_ID) + scoInfo.getString(Sco.URL) + "event/" + eventLogo);

                    String eventLogoAltText = eventDetailsInfo.getString(EventDetail.IMG_EVENT_LISTING_ALT_TEXT);
                    if (null != eventLogoAltText && StringUtils.isNotEmpty(eventLogoAltText) )
                    {
                        eventInfo.set("event-logo-alt-text", eventLogoAltText);
                    }
                }

                String speakerImage = eventDetailsInfo.getString(EventDetail.IMG_SPEAKER);
                if ( null != speakerImage && StringUtils.isNotEmpty(speakerImage))
                {
                    eventInfo.set("speaker-image", "/_a" + scoInfo.getString(Sco.ACCOUNT_ID) + scoInfo.getString(Sco.URL) + "event/" + speakerImage);

                    String speakerImageAltText = eventDetailsInfo.getString(EventDetail.IMG_SPEAKER_ALT_TEXT);
                    if ( null != speakerImageAltText && StringUtils.isNotEmpty(speakerImageAltText) )
                    {
                        eventInfo.set("speaker-image-alt-text", speakerImageAltText);
                    }
                }

                String smallBanner = eventDetailsInfo.getString(EventDetail.IMG_EVENT_BANNER_SMALL);
                if ( null != smallBanner && StringUtils.isNotEmpty(smallBanner) )
                {
                    eventInfo.set("event-banner-small", "/_a" + scoInfo.getString(Sco.ACCOUNT_ID) + scoInfo.getString(Sco.URL) + "event/" + smallBanner);

                    String smallBannerAltText = eventDetailsInfo.getString(EventDetail.IMG_EVENT_BANNER_SMALL_ALT_TEXT);
                    if ( null != smallBannerAltText && StringUtils.isNotEmpty(smallBannerAltText) )
                    {
                        eventInfo.set("event-banner-small-alt-text", smallBannerAltText);
                    }
                }
                
                String largeBanner = eventDetailsInfo.getString(EventDetail.IMG_EVENT_BANNER_LARGE);
                if ( null != largeBanner && StringUtils.isNotEmpty(largeBanner) )
                {
                    eventInfo.set("event-banner-large", "/_a" + scoInfo.getString(Sco.ACCOUNT_ID) + scoInfo.getString(Sco.URL) + "event/" + largeBanner);

                    String largeBannerAltText = eventDetailsInfo.getString(EventDetail.IMG_EVENT_BANNER_LARGE_ALT_TEXT);
                    if ( null != largeBannerAltText && StringUtils.isNotEmpty(largeBannerAltText) )
                    {
                        eventInfo.set("event-banner-large-alt-text", largeBannerAltText);
                    }
                }

                // The policy comes from the account setting and, when the account allows a
                // per-event choice, from the sco's own field.
                String eventNewRegistrantsPolicy = EventManager.getEventNewRegistrantsPolicy(ctx, scoInfo);
                eventInfo.set(FieldName.AF_EVENT_GUEST_POLICY, eventNewRegistrantsPolicy);
            }
            catch(StatusException.NoData e)
            {
                logger.info("EventManager.EventInfo:  no event detail data for event with sco_id = " + scoId.getDatabaseId());
            }

            // Approval counts as not required only when logged-in users hold a VIEW entry on the
            // event ACL. registrationRequiresApproval, by contrast, fetches the logged-in entry
            // without fixing its permission.
            boolean requireApproval = true;
            AclEntry loginAccessEntry = new AclEntry();
            loginAccessEntry.set(AclEntry.ID, scoId);
            loginAccessEntry.set(AclEntry.PRINCIPAL_ID, Principal.ID_LOGGED_IN);
            loginAccessEntry.set(AclEntry.PERMISSION, AclEntry.VIEW);
            try
            {
                ctx.fetch(loginAccessEntry);
                requireApproval = false;
            }
            catch(StatusException.NoData e)
            {
                //no-op
            }
            eventInfo.set("require-approval", requireApproval);

            //Adding SC tracking signature
            eventInfo.set("sc-tracking-sco-name-signature", OmnitureManager.getSCReportsTrackingSignature(ctx, scoId));

            resp.add("event-info", eventInfo);
        }
    }

    /**
     * Describes the registration form. 'user-fields' holds login, password and name fields chosen
     * by login style, password bypass, guest policy and identity-provider flags. 'event-fields'
     * holds the event's own questions, and asset-response-info adds the output asset's responses.
     */
    private static class EventRegistrationDetails extends ActionHandler
    {
        public String getName()
        {
            return "event-registration-details";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id scoId = req.getId(Sco.ID);

            // This uses the same access fallback as event-info, mask 16777216 then mask 8, but
            // without the cancellation check.
            try
            {
                ctx.checkPermissions(16777216L, scoId );
            }
            catch(StatusException.NoAccess noAccessException)
            {
                ctx.checkPermissions(8L, scoId );
            }

            Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(scoId)));
            scoInfo.set(Sco.NAME, XSLTExtensions.unEscapeHtml(scoInfo.getString(Sco.NAME)));
            Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
            // The account id is written into the request, which is later handed to the dispatched
            // login and asset-response-info actions.
            req.set(Sco.ACCOUNT_ID, accountId);
            String eventLang = scoInfo.getString(Sco.LANG);

            Id principalId = null;
            List<Row> userInfo = new ArrayList<Row>();
            Account account = new Account(accountId);
            Row accountInfo = ctx.fetch(account);

            // "login-same-as-email" is treated as YES if the account has no setting for it
            Account accountSettings = new Account(ctx, accountInfo);
            accountSettings.contains("");
            // An account without the setting is treated as using the email as login, which changes
            // both the login field type and whether a separate email field is shown.
            boolean loginIsEmail = accountSettings.contains("login-same-as-email") ? accountSettings.getString("login-same-as-email").equals("yes") : true;

            Row contact = null;

            EventDetail eventDetail = new EventDetail();
            eventDetail.set(EventDetail.EVENT_ID, scoId);
            // Unlike event-info, a missing EventDetail row here fails the action with NoData.
            Row eventDetailRow = ctx.fetch(eventDetail);
            boolean isPasswordBypassEvent = eventDetailRow.getBoolean(EventDetail.PASSWORD_BYPASS);
            String newRegistrantsUserPolicy = EventManager.getEventNewRegistrantsPolicy(ctx, scoInfo);

            // DISPLAY_SEQ orders the built-in fields: login -99, first name -98, last name -97,
            // password -96, password-verify -95, email -94. The list below is assembled in a
            // different order, so list position does not match this sequence.
            Row fname = Row.emptyRow();
            fname.set(AssetInteraction.TYPE, AssetInteraction.TYPE_FILL_IN);
            fname.set(AssetInteraction.NAME, "first-name");
            fname.set(AssetInteraction.DESCRIPTION, (String)LocalizedMessages.getMessage(eventLang, "event-registration-user-first-name"));
            fname.set(AssetInteraction.DISPLAY_SEQ, "-98");
            fname.set(AssetInteraction.IS_REQUIRED, "true");
            fname.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_TEXT);

            Row lname = Row.emptyRow();
            lname.set(AssetInteraction.TYPE, AssetInteraction.TYPE_FILL_IN);
            lname.set(AssetInteraction.NAME, "last-name");
            lname.set(AssetInteraction.DESCRIPTION, (String)LocalizedMessages.getMessage(eventLang, "event-registration-user-last-name"));
            lname.set(AssetInteraction.DISPLAY_SEQ, "-97");
            lname.set(AssetInteraction.IS_REQUIRED, "true");
            lname.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_TEXT);

            Row email = Row.emptyRow();
            email.set(AssetInteraction.TYPE, AssetInteraction.TYPE_FILL_IN);
            email.set(AssetInteraction.NAME, "email");
            email.set(AssetInteraction.DESCRIPTION, (String)LocalizedMessages.getMessage(eventLang, "event-registration-email"));
            email.set(AssetInteraction.DISPLAY_SEQ, "-94");
            email.set(AssetInteraction.IS_REQUIRED, "true");
            email.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_EMAIL);

            // When credentials are supplied, login is dispatched first, so the isLoggedIn test
            // below can see the resulting session.
            if( req.contains("login") && req.contains("password") )
            {
                ctx.dispatch("login", req, resp);
            }

            boolean idpAuth = req.contains("idp-auth") && req.getBoolean("idp-auth");
            boolean isPreview = req.contains("preview") && req.getBoolean("preview");

            // A logged-in caller outside preview gets the name and email fields pre-filled from
            // contact info, with '' for any missing value, plus the session cookie. No login or
            // password fields are added in this case.
            if( ctx.isLoggedIn(false) && !isPreview )
            {
                principalId = ctx.getUser();
                Principal principal = new Principal();
                principal.set(Principal.ID, principalId);
                Row principalInfo = ctx.fetch(principal);

                resp.add("user-info", principalInfo);

                contact = PrincipalManager.getContactInfo(ctx,principalId);
                Row sessionInfo = Row.emptyRow();

                if( contact.contains(FieldName.AF_FIRST_NAME) )
                {
                    fname.set("response", contact.getString(FieldName.AF_FIRST_NAME));
                }
                else
                {
                    fname.set("response", "");
                }
                if( contact.contains(FieldName.AF_LAST_NAME) )
                {
                    lname.set("response", contact.getString(FieldName.AF_LAST_NAME));
                }
                else
                {
                    lname.set("response", "");
                }
                if( contact.contains(FieldName.AF_EMAIL) )
                {
                    email.set("response", contact.getString(FieldName.AF_EMAIL));
                }
                else
                {
                    email.set("response", "");
                }
                sessionInfo.set("session", ctx.getCookie());
                resp.add("session", sessionInfo);
            }
            else
            {
                // Anonymous or preview callers get a login field. It is typed as email when logins
                // are emails or the event bypasses passwords, and as text otherwise.
                Row login = Row.emptyRow();
                login.set(AssetInteraction.TYPE, AssetInteraction.TYPE_FILL_IN);
                login.set(AssetInteraction.NAME, "login");
                login.set(AssetInteraction.DISPLAY_SEQ, "-99");
                login.set(AssetInteraction.IS_REQUIRED, "true");
                if( loginIsEmail || isPasswordBypassEvent )
                {
                    login.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_EMAIL);
                    login.set(AssetInteraction.DESCRIPTION, (String)LocalizedMessages.getMessage(eventLang, "event-registration-email"));
                }
                else
                {
                    login.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_TEXT);
                    login.set(AssetInteraction.DESCRIPTION, (String)LocalizedMessages.getMessage(eventLang, "event-registration-login"));
                }

                userInfo.add(login);

                // Password and password-verify are asked for unless the event bypasses passwords
                // under guest policy, and never for identity-provider sign-in. For example, a
                // bypass event with 'full-user' policy still asks for a password, while a bypass
                // event with 'guest' policy does not.
                if ((!isPasswordBypassEvent || "full-user".equals(newRegistrantsUserPolicy)) && !idpAuth )
                {
                    Row password = Row.emptyRow();
                    password.set(AssetInteraction.TYPE, AssetInteraction.TYPE_FILL_IN);
                    password.set(AssetInteraction.NAME, "password");
                    password.set(AssetInteraction.DESCRIPTION, (String)LocalizedMessages.getMessage(eventLang, "event-registration-user-password"));
                    password.set(AssetInteraction.DISPLAY_SEQ, "-96");
                    password.set(AssetInteraction.IS_REQUIRED, "true");
                    password.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_PASSWORD);

                    userInfo.add(password);

                    Row passwordVerify = Row.emptyRow();
                    passwordVerify.set(AssetInteraction.TYPE, AssetInteraction.TYPE_FILL_IN);
                    passwordVerify.set(AssetInteraction.NAME, "password-verify");
                    passwordVerify.set(AssetInteraction.DESCRIPTION, (String)LocalizedMessages.getMessage(eventLang, "event-registration-user-password-verify"));
                    passwordVerify.set(AssetInteraction.DISPLAY_SEQ, "-95");
                    passwordVerify.set(AssetInteraction.IS_REQUIRED, "true");
                    passwordVerify.set(AssetInteraction.INPUT_DATA_TYPE, AssetInteraction.DATA_TYPE_PASSWORD);

                    userInfo.add(passwordVerify);
                }
            }

            userInfo.add(fname);
            userInfo.add(lname);
            // A separate email field is added only when the login is not an email, the event does
            // not bypass passwords and sign-in is not by identity provider. Under the same
            // conditions the pre-filled email of a logged-in user is left out too.
            if( !loginIsEmail && !isPasswordBypassEvent && !idpAuth)
            {
                userInfo.add(email);
            }

            resp.add("user-fields", "field", userInfo);

            // principalId is still null unless the caller was logged in and not previewing.
            resp.add("event-fields", "field", EventDAL.getAssetInteractionsForSco(ctx, accountId, scoId, principalId, new Filter(req), eventLang));

            // The request's sco-asset type is set to output before delegating to
            // asset-response-info.
            req.set(ScoAsset.TYPE, ScoAsset.TYPE_OUTPUT);
            ctx.dispatch("asset-response-info", req, resp);
        }
    }

    /**
     * Registers the requester for an event. It validates dates, status, duplicates and limits,
     * checks required answers, then signs in or creates the principal and records a transcript and
     * answers. A transaction then grants PENDING or VIEW and sends the matching notification, and
     * after the commit the user joins the event groups.
     */
    private static class EventRegister extends ActionHandler
    {
        public String getName()
        {
            return "event-register";
        }

        public int getUpdate()
        {
            return 2;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public boolean allowsSessionCreation()
        {
            return true;
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if ( req.contains(Principal.LOGIN) )
            {
                req.set(Principal.LOGIN, req.getString(Principal.LOGIN).trim());
            }

            Id scoId = req.getId(Sco.ID);

            Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(req.getId(Sco.ID))));
            scoInfo.set(Sco.NAME, XSLTExtensions.unEscapeHtml(scoInfo.getString(Sco.NAME)));

            Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);
            boolean isMarketoAccount = AccountManager.isMarketoAccount(ctx, accountId);
            // Registration proceeds when the account is of the special type tested by
            // AccountManager and enablePostEventRegistration is set, or when the context date is
            // not after the event end. The first clause reduces to that type test and the flag.
            // Otherwise ScoExpired is thrown at the end.
            if (isMarketoAccount && (!isMarketoAccount || ConfigProperty.enablePostEventRegistration) || !ctx.getDate().after(scoInfo.getDate(Sco.DATE_END)))
            {
                req.set(Sco.ACCOUNT_ID, accountId);
                EventDetail eventDetail = new EventDetail();
                eventDetail.set(EventDetail.EVENT_ID, scoId);

                Row eventDetailRow = ctx.fetch(eventDetail);
                // The request's registration questions are handed to the tracking update before
                // the cancellation and duplicate checks, so this also runs for requests refused
                // below.
                OmnitureManager.updateRegistrationQuestions(ctx, req);

                // A cancelled event (status 1) refuses new registrations whatever its dates.
                if (eventDetailRow.getLong(EventDetail.EVENT_STATUS) == 1L)
                {
                    throw new StatusException.NoAccess.Cancelled();
                }

                Long previouslyRegisteredUsersCount = 0L;
                Row accountInfo = ctx.fetch(new Account(accountId));
                String login = req.getString(Principal.LOGIN);

                // A login already in the REGISTERED group is refused. The message is
                // 'already-registered-login' when eventRegistrationAvailability gives CAN_JOIN,
                // and 'already-registered' otherwise.
                boolean isAlreadyRegistered = ScoManager.getPrincipalbyScoGroup(ctx, scoId, ScoManager.ScoPrincipalGroup.REGISTERED, login, DBRows.ResultType.EXISTS).getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
                if(isAlreadyRegistered)
                {
                    if (eventRegistrationAvailability(eventDetailRow, ctx).equals(RegistrationAvailability.CAN_JOIN))
                    {
                        throw new StatusException.Invalid.NotAllowed("already-registered-login", 0);
                    }
                    else
                    {
                        throw new StatusException.Invalid.NotAllowed("already-registered", 0);
                    }
                }

                boolean isTrialAccount = AccountUtils.isTrialAccount(accountInfo.getString(Account.STATUS));
                boolean isRegistrationLimitEnabled = eventDetailRow.getBoolean(EventDetail.IS_REGISTRATION_LIMIT_ENABLED);

                // The registered count is only queried when a cap applies; otherwise
                // previouslyRegisteredUsersCount stays 0. checkForRegistrationLimitNotification
                // returns early whenever the limit is disabled, so that 0 never drives a
                // notification.
                if(isTrialAccount || isRegistrationLimitEnabled)
                {
                    previouslyRegisteredUsersCount = ScoManager.getPrincipalbyScoGroup(ctx, scoId, ScoManager.ScoPrincipalGroup.REGISTERED, null, DBRows.ResultType.COUNT).getRow().getLong(DBRows.ResultType.COUNT.toString().toLowerCase());

                    if (isTrialAccount)
                    {
                        // Trial accounts are capped at 100 registrations, and the event's own
                        // limit is not consulted for them. For example, with 100 already
                        // registered, the next attempt gets LimitReached.
                        if (previouslyRegisteredUsersCount >= 100)
                        {
                            throw new StatusException.NoAccess.LimitReached();
                        }
                    } else {
                        // At or above the event limit, the owner notifications are checked first
                        // and then LimitReached is thrown. For example, with limit 50 and 50
                        // registered, the 51st registrant is refused.
                        int regLimit = (int)eventDetailRow.getLong(EventDetail.REGISTRATION_LIMIT);
                        if (previouslyRegisteredUsersCount >= regLimit)
                        {
                            checkForRegistrationLimitNotification(ctx, accountId, scoInfo, eventDetailRow, previouslyRegisteredUsersCount);
                            throw new StatusException.NoAccess.LimitReached();
                        }
                    }
                }

                // interactionList is built lazily from the request rows the first time a required
                // question is met. It maps each answered interaction id to true. Every required
                // question must appear there, or MissingIntercation is thrown with the missing id.
                Map<Long, Boolean> interactionList = null;
                Rows assetInteractions = EventDAL.getAssetInteractionsForSco(ctx, accountId, scoId, new Filter(req));

                Id trackingInteractionId = null;
                ActionRequest reqWithTrackingInteraction = null;
                ArrayList<String> interactionIds = new ArrayList<String>();
                ArrayList<String> responses = new ArrayList<String>();

                Iterator<Row> iter = assetInteractions.iterator();
                while( iter.hasNext() )
                {
                    AssetInteraction assetInteraction = new AssetInteraction(iter.next());
                    if( assetInteraction.getBoolean(AssetInteraction.IS_REQUIRED) )
                    {
                        if( interactionList == null )
                        {
                            interactionList = new HashMap<Long, Boolean>();
                            Iterator rowIter = req.getRows().iterator();
                            while (rowIter.hasNext())
                            {
                                Row reqRow = (Row)rowIter.next();
                                interactionList.put(reqRow.getId(AssetInteraction.ID).getDatabaseId(), true);
                            }
                        }

                        Id assetInteractionId = assetInteraction.getId(AssetInteraction.ID);
                        if( !interactionList.containsKey(assetInteractionId.getDatabaseId()) )
                        {
                            throw new StatusException.Invalid.MissingIntercation(AssetInteraction.ID, 0, assetInteractionId.getDatabaseId());
                        }
                    }
                    else if (AccountManager.isMarketoAccount(ctx, scoInfo.getId(Sco.ACCOUNT_ID)))
                    {
                        // For accounts of the special type, optional questions named title,
                        // company-name and industry-name take their answers from request fields of
                        // the same name. interactionIds and responses grow in step, so index i in
                        // one belongs to index i in the other.
                        if (assetInteraction.getString(AssetInteraction.NAME).equals("title") && req.contains("title"))
                        {
                            interactionIds.add(assetInteraction.getString(AssetInteraction.ID));
                            responses.add(req.getString("title"));
                        }
                        else if (assetInteraction.getString(AssetInteraction.NAME).equals("company-name") && req.contains("company-name"))
                        {
                            interactionIds.add(assetInteraction.getString(AssetInteraction.ID));
                            responses.add(req.getString("company-name"));
                        }
                        else if (assetInteraction.getString(AssetInteraction.NAME).equals("industry-name") && req.contains("industry-name"))
                        {
                            interactionIds.add(assetInteraction.getString(AssetInteraction.ID));
                            responses.add(req.getString("industry-name"));
                        }
                    }

                    // A tracking-id question is remembered only when a campaign-id is sent. If
                    // several exist, the last one in the list wins.
                    if (AssetInteraction.TYPE_TRACKING_ID.equals(assetInteraction.getString(AssetInteraction.TYPE)) && req.contains("campaign-id"))
                    {
                        trackingInteractionId = assetInteraction.getId(AssetInteraction.ID);
                    }
                }

                if (trackingInteractionId != null)
                {
                    // The tracking answer gets its own request built from a copy of the first
                    // request row, so its interaction id and response do not overwrite req's
                    // fields.
                    Row newRow = Row.copyRow(req.getRows().next());
                    newRow.set(TranscriptInteraction.INTERACTION_ID, trackingInteractionId);

                    String campaignId = null;
                    if (req.contains("campaign-id"))
                    {
                        campaignId = req.getString("campaign-id");
                        if (campaignId != null)
                        {
                            // The campaign id is URL-decoded as UTF-8; for example 'spring%20sale'
                            // becomes 'spring sale'.
                            campaignId = URLDecoder.decode(campaignId, "UTF-8");
                        }
                    }

                    newRow.set(TranscriptInteraction.RESPONSE, campaignId);

                    reqWithTrackingInteraction = new ActionRequest(newRow, ctx);
                }

                // If idpSource and token parameters are passed, sign up the event while
                // verifying the social credentials concerned.
                String idpSource = req.contains(SocialTracking.IDP_SOURCE)
                                    ? req.getString(SocialTracking.IDP_SOURCE)
                                    : null;

                String token = req.contains("token")
                                    ? req.getString("token")
                                    : null;

                // Social registration needs both a non-empty idp source and a non-empty token;
                // either one missing or empty means a normal registration.
                boolean isIDPRegistration = (idpSource!=null && !idpSource.isEmpty() && token!=null && !token.isEmpty());
                if (isIDPRegistration)
                {
                    logger.info("EventManager: Validating the social registration request.");
                    try
                    {
                        // Any exception from the provider lookup or the token validation, and a
                        // token that fails validation, ends with NotAllowed 'not-allowed-social'.
                        // The catch also turns the inner NotAllowed into a fresh one with the same
                        // key.
                        IDPManager.getSocialProvderForAnEvent(ctx, accountId, eventDetailRow.getId(EventDetail.EVENT_ID), idpSource);
                        if (!IDPHandler.validateSSOUser(ctx, login, token))
                        {
                            logger.error("EventManager: Invalid token for social registration.");
                            throw new StatusException.Invalid.NotAllowed("not-allowed-social", 0);
                        }
                    }
                    catch(Exception e)
                    {
                        logger.error("EventManager: Social registration request is not valid.");
                        throw new StatusException.Invalid.NotAllowed("not-allowed-social", 0);

                    }
                    logger.info("EventManager: Social registration request is valid.");
                }

                // Passwordless registration covers password-bypass events and social sign-in. A
                // request counts as setting a password when it carries password-verify, not
                // password.
                boolean isPasswordBypassEvent = eventDetailRow.getBoolean(EventDetail.PASSWORD_BYPASS);
                boolean isPasswordlessRegistration = ( isPasswordBypassEvent || isIDPRegistration);
                String newRegistrantsUserPolicy = EventManager.getEventNewRegistrantsPolicy(ctx, scoInfo);
                boolean requestContainsPassword = req.contains("password-verify");

                logger.info("EventManager: attempt to login user " + login + " from account " +accountId.getDatabaseId());
                Row principal = null;

                try
                {
                    logger.debug("EventManager: fecthing user " + login + " from account " + accountId.getDatabaseId());
                    // An existing principal is fetched without a password check and echoed as
                    // 'principal' in the response.
                    principal = PrincipalManager.getPrincipalByLoginNoPass(ctx, login, accountId);
                    logger.info("EventManager: retrieved user " + principal.getString(Principal.ID));
                    resp.add("principal", principal);
                } catch (StatusException.NoData e) {
                    logger.info("EventManager: User " + login + " for account " + accountId.getDatabaseId() + " does not exists. Checking for policy and password.");
                    // With no principal for this login in the account, one is created through
                    // updateGuestUser when sign-in is social, password-verify was sent, or the
                    // policy is guest. Under 'full-user' policy without password-verify, the
                    // request fails with Missing 'password'.
                    if(isIDPRegistration || requestContainsPassword || EVENT_GUEST_POLICY_TYPE_GUEST.equals(newRegistrantsUserPolicy))
                    {
                         logger.info("EventManager: Creating a new '" + newRegistrantsUserPolicy + "' ...");
                         // The last argument is true when no password-verify was sent. The created
                         // principal is not stored in the local variable, so every login branch
                         // below is skipped for it.
                         PrincipalManager.updateGuestUser(ctx, req, resp, !requestContainsPassword);
                    }
                    else
                    {
                        logger.error("EventManager: Policy for newly registered users is 'full-user' in which case password is required. There is a missing 'password' in this request.");
                        throw new StatusException.Invalid.Missing("password", 0);
                    }
                }

                // A caller already logged in as this exact principal, compared by database id,
                // skips all login steps.
                if( principal != null
                    && ctx.isLoggedIn(false)
                    && (ctx.getUser().getDatabaseId() == principal.getLong(Principal.ID)))
                {
                    logger.debug("EventManager: user " + principal.getString(Principal.ID) + " is already logged in. No actions required.");
                }
                else
                {
                    // On the passwordless path, social sign-in logs the principal in directly. A
                    // bypass event does the same only for guest principals; any other type gets
                    // Duplicate 'password-required'.
                    if( principal != null && isPasswordlessRegistration && !requestContainsPassword)
                    {
                        if(isIDPRegistration)
                        {
                            logger.debug("EventManager: Undergoing social registration workflow.");
                            PrincipalManager.loginUser(ctx, principal.getId(Principal.ID), false);

                        } else if(isPasswordBypassEvent) {
                            if(!principal.getString(Principal.TYPE).equals(Principal.TYPE_GUEST))
                            {
                                logger.error("EventManager: Passwordless login is not allowed for a non-guest user. Returning a password-required error.");
                                throw new StatusException.Invalid.Duplicate("password-required", 0);
                            }

                            logger.debug("EventManager: Event does not require password. Passwordless login for the (guest) user " + principal.getString(Principal.ID));
                            PrincipalManager.loginUser(ctx, principal.getId(Principal.ID), false);
                        }
                    }
                    else
                    {
                        if( principal != null ) // if has a user info in the db
                        {
                            // For an existing guest, the lookup with a null password succeeds only
                            // for a user record that has no password, and that record is then
                            // updated from the request. NoData means a password exists, so the
                            // normal login is dispatched instead, and any NoData from it becomes
                            // Duplicate 'login'.
                            if(principal.getString(Principal.TYPE).equals(Principal.TYPE_GUEST))
                            {
                                try
                                {
                                    logger.debug("EventManager: Checking whether the principal " + principal.getString(Principal.ID) + " exists only as an invited user");
                                    User user = new User(principal.getId(Principal.ID));
                                    user.setNull(User.PASSWORD);
                                    PrincipalManager.getUsersByLogin(
                                        ctx, 
                                        new Principal(principal),
                                        user).getRow();

                                    logger.debug("EventManager: Principal " + principal.getString(Principal.ID) + " exists only as an invited user. Updating and setting new password.");
                                    PrincipalManager.updateGuestUser(ctx, req, resp, !requestContainsPassword);
                                    
                                } catch(StatusException.NoData passwordlessUserNotFound) {
                                    logger.debug("EventManager: Executing a standard login for user " + principal.getString(Principal.ID));
                                    try {
                                        logger.debug("EventManager: Executing a standard login for user " + principal.getString(Principal.ID));
                                        ctx.dispatch("login", req, resp);
                                    } catch(StatusException.NoData loginExc) {
                                        logger.error("EventManager: Login for user " + principal.getString(Principal.ID) + " failed.");
                                        throw new StatusException.Invalid.Duplicate("login", 0);
                                    }
                                }
                            } else {
                                // Principals that are not guests always go through the dispatched
                                // login, and a NoData from it is mapped to Duplicate 'login' as
                                // above.
                                logger.debug("EventManager: Executing a standard login for user " + principal.getString(Principal.ID));
                                try {
                                    logger.debug("EventManager: Executing a standard login for user " + principal.getString(Principal.ID));
                                    ctx.dispatch("login", req, resp);
                                } catch(StatusException.NoData loginExc) {
                                    logger.error("EventManager: Login for user " + principal.getString(Principal.ID) + " failed.");
                                    throw new StatusException.Invalid.Duplicate("login", 0);
                                }
                            }
                        }
                    }
                }

                logger.info("EventManager: User is successfully logged in.");

                try
                {
                    // The extra email field is stored only for accounts of the special type when
                    // the context has a user. Any exception is logged, and the registration goes
                    // on.
                    if (req.contains("marketo-email") && AccountManager.isMarketoAccount(ctx, scoInfo.getId(Sco.ACCOUNT_ID)) && ctx.getUser()!=null)
                    {
                        // update the marketo email in acl_field so that the marketo filter can work right on the reports displayed in the dashboard
                        AclField field = new AclField();
                        field.set(AclField.ID, ctx.getUser());
                        field.set(AclField.FIELD_ID, FieldName.AF_MARKETO_EMAIL);
                        field.set(AclField.VALUE, req.getString("marketo-email").trim());
                        ctx.update(field);
                    }
                }
                catch (Exception e)
                {
                    logger.error("Not able to set marketo email  ", e);
                }

                // Only when the response's 'principal' is a guest is the display name refreshed
                // from the request's first and last name.
                if (resp.contains("principal") && ((Row)resp.getResponse("principal")).getString(Principal.TYPE).equals(Principal.TYPE_GUEST) )
                {
                    updatePrincipalName(ctx, req);
                }

                // A transcript is recorded for this session, sco and user, linked to the sco's
                // output asset or to null when there is none. It is closed as completed inside the
                // transaction below.
                Transcript newTranscript = new Transcript();
                newTranscript.set(Transcript.SESSION_ID, ctx.getSession());
                newTranscript.set(Transcript.SCO_ID, req.getId(Sco.ID));
                newTranscript.set(Transcript.PRINCIPAL_ID, ctx.getUser ());
                Asset asset = new Asset(ScoDAL.getAsset(ctx, req.getId(Sco.ID), ScoAsset.TYPE_OUTPUT));
                newTranscript.set(Transcript.ASSET_ID, (asset != null) ? asset.getId(Asset.ID) : null);
                ctx.update(newTranscript);

                if(AccountManager.isMarketoAccount(ctx, scoInfo.getId(Sco.ACCOUNT_ID)))
                {
                    // The mapped answers are written through a request built from req's map plus
                    // the parallel interaction-id and response arrays, with a score of 0.
                    if (!interactionIds.isEmpty() && !responses.isEmpty())
                    {
                        Map<String,String[]> rowEntries = req.getMap();
                        String[] arr = new String[interactionIds.size()];
                        rowEntries.put(TranscriptInteraction.INTERACTION_ID, interactionIds.toArray(arr));
                        arr = new String[responses.size()];
                        rowEntries.put(TranscriptInteraction.RESPONSE, responses.toArray(arr));
                        ActionRequest newReq = new ActionRequest(rowEntries, ctx);
                        newReq.set(TranscriptInteraction.SCORE, 0L);
                        TrackingManager.updateTranscriptInteraction(ctx, newReq, resp);
                    }
                }

                // Answers sent directly under interaction-id are recorded with score 0. The
                // separate tracking-id answer follows if one was prepared.
                if (req.contains(TranscriptInteraction.INTERACTION_ID))
                {
                    req.set(TranscriptInteraction.SCORE, 0L);
                    TrackingManager.updateTranscriptInteraction(ctx, req, resp);
                }

                if ((reqWithTrackingInteraction != null) && (reqWithTrackingInteraction.contains(TranscriptInteraction.INTERACTION_ID)))
                {
                    reqWithTrackingInteraction.set(TranscriptInteraction.SCORE, 0L);
                    TrackingManager.updateTranscriptInteraction(ctx, reqWithTrackingInteraction, resp);
                }

                Id eventGroup = null;
                // eventGroupIsPrimary starts false and is not assigned again in this method.
                Boolean eventGroupIsPrimary = false;
                Row principalInfo = null;

                boolean error = false;

                try
                {
                    // From here on, the work runs in one transaction. An exception sets error, and
                    // finally calls failTrans. A normal end or an early return leaves error false,
                    // so finally commits and, when principalInfo was read, pushes the
                    // registration-complete tracking event.
                    ctx.beginTrans();
                    // The check is made for the user who is now logged in, which may differ from
                    // the caller at the start of the request.
                    ctx.checkPermissions(16777216, scoId);

                    principalInfo = ctx.fetch(new Principal(ctx.getUser ()))  ;

                    // A user from another account cannot register, even when logged in. The
                    // comparison is between database ids of the event's account and the
                    // principal's account.
                    if (scoInfo.getId(Sco.ACCOUNT_ID).getDatabaseId() != principalInfo.getId(Principal.ACCOUNT_ID).getDatabaseId())
                    {
                        logger.info("EventManager: user " + principalInfo.getString(Principal.ID) + " from account " + principalInfo.getString(Principal.ACCOUNT_ID)+ " can't register for event " + scoInfo.getString(Sco.NAME)+ " [" +scoInfo.getString(Sco.ID)+"]");
                        throw new StatusException.NoAccess();
                    }



                    //update transcript (set the status and the close date)
                    try {
                        // The transcript found for this session is marked completed with the
                        // context date. If none is found, registration continues.
                        Row transcript = TrackingManager.getTranscriptFromSession(ctx, req.getId(Sco.ID), false, false);
                        ctx.update(new Transcript(transcript.getId(Transcript.ID)).set(Transcript.STATUS, Transcript.STATUS_COMPLETED).set(Transcript.DATE_CLOSED, ctx.getDate()));
                    } catch (StatusException.NoData e) {
                        //no-op
                    }


                    AclEntry myPermissions = new AclEntry();
                    myPermissions.set(AclEntry.ID, scoId);
                    myPermissions.set(AclEntry.PRINCIPAL_ID, ctx.getUser ());
                    Row currentPerm = null;

                    try
                    {
                        // A user with a DENIED entry leaves silently. error stays false, so
                        // finally commits, and no permission, email or group change is made.
                        currentPerm = ctx.fetch(myPermissions);
                        if (AclEntry.DENIED.equals(currentPerm.getString(AclEntry.PERMISSION)))
                            return;
                    }
                    catch (StatusException.NoData e)
                    {
                        //no-op
                    }

                    AclEntry loggedInUserPerm = new AclEntry();
                    loggedInUserPerm.set(AclEntry.ID, scoId);
                    loggedInUserPerm.set(AclEntry.PRINCIPAL_ID, Principal.ID_LOGGED_IN);
                    Row loggedInPermInfo;

                    String perm = null;

                    try
                    {
                        // perm is the logged-in users' entry on the event. A null value means
                        // approval is required, VIEW means registrants are approved at once, and
                        // any other value fails with Invalid.Format.
                        loggedInPermInfo = ctx.fetch(loggedInUserPerm);
                        perm = loggedInPermInfo.getString(AclEntry.PERMISSION);
                    }
                    catch(StatusException.NoData e)
                    {
                        //no-op
                    }

                    Row template = null;
                    boolean vcal = false;
                    boolean vcalRSVP = true;
                    String vcalStart = null;
                    String vcalEnd = null;
                    // details collects the marker values and addressing for the notification.
                    // emailStatus is stored after sending as a complete status for the current
                    // user and the chosen action, with its subject.
                    Map details = new HashMap();
                    // filter-out-status 'aborted' is put on req before each notification lookup
                    // builds its Filter from req.
                    req.set("filter-out-status", "aborted");
                    ActionPrincipalStatus emailStatus = new ActionPrincipalStatus();
                    emailStatus.set(ActionPrincipalStatus.PRINCIPAL_ID, ctx.getUser ());
                    emailStatus.set(ActionPrincipalStatus.STATUS, Action.STATUS_COMPLETE);

                    if (perm == null)
                    {
                        // The user's own entry is written only when there is none or it is
                        // INVITED; any other existing permission is kept. Clearing the permission
                        // cache lets later checks in this request see the new entry.
                        if (currentPerm == null || AclEntry.INVITED.equals(currentPerm.getString(AclEntry.PERMISSION)))
                        {
                            // no permission or overwriting permission
                            AclEntry newPerms = new AclEntry (scoId, ctx.getUser ());
                            newPerms.set(AclEntry.PERMISSION, AclEntry.PENDING);
                            ctx.update(newPerms);
                            ctx.clearPermissionCache();
                        }

                        addUserSocialProfileForEvent(ctx, scoId, idpSource);

                        // send pending notification to the user
                        try
                        {
                            // When getNotifyInfo finds no PERMISSION_PENDING action for the event,
                            // NoData returns early. The transaction still commits, so the PENDING
                            // entry is kept and no email is sent.
                            template = NotificationManager.getNotifyInfo(ctx, scoId, Action.PERMISSION_PENDING, new Filter(req));
                            emailStatus.set(ActionPrincipalStatus.ID, template.getId(Action.ID));
                            details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.PERMISSION_PENDING);
                        }
                        catch(StatusException.NoData e)
                        {
                            return;
                        }
                    }
                    else
                    {
                        if (!perm.equals(AclEntry.VIEW))
                        {
                            // ACL specifies an invalid preset
                            throw new StatusException.Invalid.Format(AclEntry.PERMISSION, 4);
                        }
                        else
                        {
                            // On the approved path an absent or INVITED entry becomes VIEW, by the
                            // same replacement rule as on the pending path.
                            if (currentPerm == null || AclEntry.INVITED.equals(currentPerm.getString(AclEntry.PERMISSION)))
                            {
                                // no permission or overwriting permission
                                AclEntry newPerms = new AclEntry (scoId, ctx.getUser ());
                                newPerms.set(AclEntry.PERMISSION, AclEntry.VIEW);
                                ctx.update(newPerms);
                                ctx.clearPermissionCache();
                            }

                            // The event group is looked up only for event-type scos, and is used
                            // after the commit to add memberships.
                            if (Sco.TYPE_EVENT.equals(scoInfo.getString(Sco.TYPE)))
                            {
                                eventGroup = getEventGroupForEvent(ctx,scoId);
                            }

                            // When the event's source is a training, the registrant also gets VIEW
                            // on the source, unless fetching that entry finds one already. A
                            // missing source sco throws NoData and rolls back.
                            if(Sco.TYPE_EVENT.equals(scoInfo.getString(Sco.TYPE)) && ScoManager.isTraining(ctx,ctx.fetch(new Sco(scoInfo.getId(Sco.SOURCE_ID)))))
                            {
                                AclEntry entry = new AclEntry(scoInfo.getId(Sco.SOURCE_ID), ctx.getUser ());
                                entry.set(AclEntry.PERMISSION, AclEntry.VIEW);
                                try
                                {
                                    ctx.fetch(entry);
                                }
                                catch(StatusException.NoData e)
                                {
                                    ctx.update(entry);
                                }
                            }

                            addUserSocialProfileForEvent(ctx, scoId, idpSource);

                            // Limit and threshold notifications are checked here only for approved
                            // registrations. They are given the count taken before this
                            // registration.
                            checkForRegistrationLimitNotification(ctx, accountId, scoInfo, eventDetailRow, previouslyRegisteredUsersCount);

                            // send approval notification to the user
                            try
                            {
                                // The approved action's vcal flags are read as case-insensitive
                                // 'true'. RSVP stays true when its field is absent, and the ISO
                                // start and end dates are filled only when vcal is on.
                                template = new Action(ctx, NotificationManager.getNotifyInfo(ctx, scoId, Action.PERMISSION_APPROVED, new Filter(req)));
                                emailStatus.set(ActionPrincipalStatus.ID, template.getId(Action.ID));
                                details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.PERMISSION_APPROVED);
                                vcal = ("true".equalsIgnoreCase(template.getString(FieldName.AF_AD_EMAIL_VCAL))) ? true : false;
                                if (template.contains(FieldName.AF_AD_EMAIL_VCAL_RSVP))
                                    vcalRSVP = ("true".equalsIgnoreCase(template.getString(FieldName.AF_AD_EMAIL_VCAL_RSVP))) ? true : false;
                                if (vcal)
                                {
                                    vcalStart = template.getString(FieldName.AF_AD_DATE_BEGIN_ISO_8601);
                                    vcalEnd = template.getString(FieldName.AF_AD_DATE_END_ISO_8601);
                                }

                            }
                            catch(StatusException.NoData e)
                            {
                                // With no PERMISSION_APPROVED action, the VIEW entry and group
                                // lookups are committed without an email, and group membership is
                                // skipped because this return also skips the code after the
                                // finally.
                                return;
                            }
                        }
                    }

                    // template is set on both paths that reach this point. Its subject field, the
                    // registrant's email field, the event owner's email and the full-name field
                    // are all fetched, and any one missing throws and fails the transaction.
                    Row subjectField = ctx.fetch(new AclField(template.getId(Action.ID), FieldName.AF_AD_EMAIL_SUBJECT));
                    Row emailField = ctx.fetch(new AclField(ctx.getUser (), FieldName.AF_EMAIL));
                    details.put(FieldName.AF_AD_EMAIL_TO, emailField.getString(AclField.VALUE));
                    details.put(FieldName.AF_AD_USER_ID, String.valueOf( ctx.getUser ().getDatabaseId() ));

                    String body;
                    String subject;

                    Row acl = ctx.fetch(new Acl(scoId));
                    details.put(FieldName.AF_AD_USER_EMAIL, ctx.fetch(new AclField(acl.getId(Acl.OWNER_PRINCIPAL_ID), FieldName.AF_EMAIL)).getString(AclField.VALUE));

                    details.put(FieldName.AF_AD_DOCUMENT_NAME, scoInfo.getString(Sco.NAME));
                    details.put(FieldName.AF_AD_DOCUMENT_URL, scoInfo.getString(Sco.URL));
                    details.put(FieldName.AF_AD_DATE_BEGIN, scoInfo.getString(Sco.DATE_BEGIN));
                    details.put(FieldName.AF_AD_EMAIL_VCAL, Boolean.toString(vcal));
                    details.put(FieldName.AF_AD_EMAIL_VCAL_RSVP, Boolean.toString(vcalRSVP));
                    details.put(FieldName.AF_AD_DATE_BEGIN_ISO_8601, vcalStart);
                    details.put(FieldName.AF_AD_DATE_END_ISO_8601, vcalEnd);
                    details.put(FieldName.AF_AD_USER_FULL_NAME, ctx.fetch(new AclField(template.getId(Action.ID), FieldName.AF_AD_USER_FULL_NAME)).getString(AclField.VALUE));
                    body = template.getString(Action.BODY);

                    // Marker replacement gets a copy of details, so anything it does to its map
                    // leaves details unchanged. The resolved subject is then stored in details and
                    // on emailStatus.
                    subject = NotificationManager.replaceMarkersWithScoInfo(ctx, scoInfo.getString(Sco.LANG), scoInfo, ctx.getUser (), subjectField.getString(AclField.VALUE), new HashMap(details), false);
                    details.put(FieldName.AF_AD_EMAIL_SUBJECT, subject);
                    emailStatus.set(ActionPrincipalStatus.EMAIL_SUBJECT, subject );

                    // A null body is passed to sendEMail as it is; only a non-null body has its
                    // markers replaced.
                    if (body != null)
                    {
                        body = NotificationManager.replaceMarkersWithScoInfo(ctx, scoInfo.getString(Sco.LANG), scoInfo, ctx.getUser (), body, new HashMap(details), false);
                    }
                    try
                    {
                        // The template reference plus the sco id, and the BCC addresses, are
                        // optional. Each is added only when the action has the field.
                        Row bodyField = ctx.fetch(new AclField(template.getId(Action.ID), FieldName.AF_CQ_EMAIL_TEMPLATE));
                        details.put(FieldName.AF_CQ_EMAIL_TEMPLATE, bodyField.getString(AclField.VALUE));
                        details.put(FieldName.AF_EMAIL_SCO_ID, scoInfo.getString(Sco.ID));
                    }
                    catch(StatusException.NoData ex)
                    {
                        // no-op
                    }
                    try
                    {
                        Row bccField = ctx.fetch(new AclField(template.getId(Action.ID), FieldName.AF_BCC_EMAILS));
                        details.put(FieldName.AF_BCC_EMAILS, bccField.getString(AclField.VALUE));
                    }
                    catch(StatusException.NoData ex)
                    {
                        // no-op
                    }

                    Row emailDetail = null;
                    try {
                        // The email detail row is looked up by the action id only when the
                        // template row carries one.
                        if(template.contains(Action.ID))
                        {
                            emailDetail = ctx.fetch(new EmailDetail(template.getId(Action.ID)));
                        }
                    }
                    catch (StatusException.NoData e)
                    {
                        // no-op
                    }

                    // An exception from sending or from writing the email status sets error, so
                    // the permission changes made above are rolled back with it.
                    BatchManager.sendEMail(ctx, body, ctx.getUser (), details, null, emailDetail);
                    ctx.update(emailStatus);
                }
                catch(Exception e)
                {
                    error = true;
                    // The exception is rethrown unchanged after error is set, so the caller sees
                    // the original failure.
                    throw e;
                }
                finally
                {
                    if(error)
                    {
                        ctx.failTrans();
                    }
                    else
                    {
                        ctx.commitTrans();
                        if( principalInfo != null ) {
                            OmnitureManager.pushRegistrationCompleteEvent(ctx, req, principalInfo);
                        }
                    }
                }

                // Group updates run only after a successful commit and only on the approved path
                // for event-type scos. The user joins the event group through
                // group-membership-update, then the event's registration groups.
                if(eventGroup != null)
                {
                    ActionRequest member = new ActionRequest(new HashMap(), ctx);
                    member.set(GroupMember.GROUP_ID, eventGroup);
                    member.set(GroupMember.PRINCIPAL_ID, ctx.getUser());
                    member.set("is-member", true);
                    ctx.dispatch("group-membership-update", member, new ActionResponse());
                    EventManager.addPrincipalsToEventRegisterationGroups(ctx, Stream.of(ctx.getUser()).collect(Collectors.toList()), scoId);
                    if (eventGroupIsPrimary == true)
                    {
                        QuotaManager.updateQuota(ctx, eventGroup, null, 0, PrincipalManager.getUserMembersCount(ctx, eventGroup));
                    }
                }
            }
            else
            {
                throw new StatusException.NoAccess.ScoExpired();
            }
        }

        /**
         * Records which social provider this user used for the event. With no idp source, nothing
         * is written. It is called on both the pending and the approved path.
         */
        private void addUserSocialProfileForEvent(Context ctx, Id scoId, String idpSource) throws Exception
        {
            if(idpSource != null && !idpSource.isEmpty())
            {
                SocialTracking data = new SocialTracking();
                data.set(SocialTracking.EVENT_ID, scoId);
                data.set(SocialTracking.PARTICIPATNT_ID , ctx.getUser());
                data.set(SocialTracking.IDP_SOURCE, idpSource);
                EventDAL.createTrackingForSocial(ctx, data);
            }
        }

        /**
         * Rebuilds the display name from the request's first and last name, keeping the stored
         * value for a half that was not sent, and saves the changed name fields. The principal row
         * is updated even when neither name was sent.
         */
        private void updatePrincipalName(Context ctx, ActionRequest req) throws Exception
        {
            Principal principal = new Principal(ctx.getUser ());
            // get old name
            Principal principalInfo = new Principal(ctx, ctx.fetch(principal));

            AclField fname = new AclField(ctx.getUser (), FieldName.AF_FIRST_NAME);
            AclField lname = new AclField(ctx.getUser (), FieldName.AF_LAST_NAME);

            if(req.contains(FieldName.AF_FIRST_NAME) && req.contains(FieldName.AF_LAST_NAME))
            {
                principal.set(Principal.NAME, TextUtil.getFullName(req.getString(FieldName.AF_FIRST_NAME),req.getString(FieldName.AF_LAST_NAME)));
                fname.set(AclField.VALUE, req.getString(FieldName.AF_FIRST_NAME));
                lname.set(AclField.VALUE, req.getString(FieldName.AF_LAST_NAME));
                ctx.update(fname);
                ctx.update(lname);
            }
            else if(req.contains(FieldName.AF_FIRST_NAME))
            {
                // For example, request first name A with stored last name B gives
                // TextUtil.getFullName(A, B), and only the first-name field is rewritten.
                principal.set(Principal.NAME, TextUtil.getFullName(req.getString(FieldName.AF_FIRST_NAME),principalInfo.getString(FieldName.AF_LAST_NAME)));
                fname.set(AclField.VALUE, req.getString(FieldName.AF_FIRST_NAME));
                ctx.update(fname);
            }
            else if(req.contains(FieldName.AF_LAST_NAME))
            {
                principal.set(Principal.NAME, TextUtil.getFullName(principalInfo.getString(FieldName.AF_FIRST_NAME), req.getString(FieldName.AF_LAST_NAME)));
                lname.set(AclField.VALUE, req.getString(FieldName.AF_LAST_NAME));
                ctx.update(lname);
            }
            ctx.update(principal);
        }

        /**
         * Can send two owner notifications. A threshold warning goes out when the count reaches
         * THRESHOLD_REG_LIMIT_PCT percent of the limit, and a limit mail goes out once the limit
         * is reached. Nothing happens when the limit is disabled.
         */
        private void checkForRegistrationLimitNotification(Context ctx, Id accountId, Row scoInfo, Row eventDetailInfo, Long previouslyRegisteredUserCount) throws Exception
        {
            boolean regLimitEnabled;
            regLimitEnabled = eventDetailInfo.getBoolean(EventDetail.IS_REGISTRATION_LIMIT_ENABLED);
            if(!regLimitEnabled)
            {
                return;
            }
            // The count is read again here, so it includes the current registration when called
            // after the VIEW entry was written.
            Long currentRegisteredUsersCount = ScoManager.getPrincipalbyScoGroup(ctx, scoInfo.getId(Sco.ID), ScoManager.ScoPrincipalGroup.REGISTERED, null, DBRows.ResultType.COUNT).getRow().getLong(DBRows.ResultType.COUNT.toString().toLowerCase());

            // The cast applies to the product, and integer division follows. Limit 250 at 80
            // percent gives 20000/100 = 200, and limit 7 at 50 percent gives 350/100 = 3, rounded
            // down.
            int thresoldUserCount = (int)(eventDetailInfo.getLong(EventDetail.REGISTRATION_LIMIT) * eventDetailInfo.getLong(EventDetail.THRESHOLD_REG_LIMIT_PCT))/100;

            // A percentage of zero or less turns off the threshold mail.
            if (eventDetailInfo.getLong(EventDetail.THRESHOLD_REG_LIMIT_PCT) > 0 && currentRegisteredUsersCount >= thresoldUserCount)
            {
                Map details = new HashMap();
                details.put(FieldName.AF_AD_EMAIL_TO, ScoManager.getScoOwnerEmail(ctx, scoInfo.getId(Sco.ID)));
                details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.THRESHOLD_NOTIF_EVENT_REGISTER);
                details.put(FieldName.AF_AD_USER_EMAIL, getAccountOwenerMailId(ctx,accountId));

                // Each marker map is a fresh copy of details plus num-registerd-users. The count
                // can therefore appear in the rendered subject and body while details itself never
                // holds it.
                Map<String, String> detailsMap = new HashMap(details);
                detailsMap.put("num-registerd-users", currentRegisteredUsersCount.toString());
                String subject = (String)LocalizedMessages.getMessage(scoInfo.getString(Sco.LANG), "threshold-notification-event-register-subject", false);
                subject = NotificationManager.replaceMarkersWithScoInfo(ctx, scoInfo.getString(Sco.LANG), scoInfo, null, subject, detailsMap, false);
                details.put(FieldName.AF_AD_EMAIL_SUBJECT, subject);

                detailsMap = new HashMap(details);
                detailsMap.put("num-registerd-users", currentRegisteredUsersCount.toString());
                String body = (String)LocalizedMessages.getMessage(scoInfo.getString(Sco.LANG), "threshold-notification-event-register-body", false);
                body = NotificationManager.replaceMarkersWithScoInfo(ctx, scoInfo.getString(Sco.LANG), scoInfo, null, body, detailsMap, false);

                // A previous count below the threshold means this registration crossed it, so the
                // mail is sent. Otherwise the mail is sent only when no threshold action exists
                // yet for the event's ACL. For example, threshold 200 with previous 199 and
                // current 200 sends at once.
                if(previouslyRegisteredUserCount < thresoldUserCount)
                {
                    BatchManager.sendEMail(ctx, body, scoInfo.getId(Sco.ID), details, ctx.getDate(), null);
                } else {
                    Rows regitrationLimitActions = EventDAL.getActionByTargetAcl(ctx, scoInfo.getId(Sco.ID), Action.THRESHOLD_NOTIF_EVENT_REGISTER);
                    if(regitrationLimitActions.rowCount() == 0)
                    {
                        BatchManager.sendEMail(ctx, body, scoInfo.getId(Sco.ID), details, ctx.getDate(), null);
                    }
                }
            }

            // The limit mail is sent at most once per event, because an existing limit action on
            // the event's ACL stops it. The comparison truncates the stored limit to int.
            if(currentRegisteredUsersCount >= ((int)eventDetailInfo.getLong(EventDetail.REGISTRATION_LIMIT)))
            {
                Rows regitrationLimitactions = EventDAL.getActionByTargetAcl(ctx, scoInfo.getId(Sco.ID), Action.LIMIT_NOTIF_EVENT_REGISTER);
                if(regitrationLimitactions.rowCount() > 0)
                {
                    return;
                }
                Map<String, String> details = new HashMap();
                details.put(FieldName.AF_AD_EMAIL_TO, ScoManager.getScoOwnerEmail(ctx, scoInfo.getId(Sco.ID)));
                details.put(FieldName.AF_AD_EMAIL_TEMPLATE, Action.LIMIT_NOTIF_EVENT_REGISTER);
                details.put(FieldName.AF_AD_USER_EMAIL, getAccountOwenerMailId(ctx,accountId));

                Map<String, String> detailsMap = new HashMap(details);
                detailsMap.put("num-registerd-users", currentRegisteredUsersCount.toString());
                String subject = (String)LocalizedMessages.getMessage(scoInfo.getString(Sco.LANG), "limit-notification-event-register-subject", false);
                subject = NotificationManager.replaceMarkersWithScoInfo(ctx, scoInfo.getString(Sco.LANG), scoInfo, null, subject, detailsMap, false);
                details.put(FieldName.AF_AD_EMAIL_SUBJECT, subject);

                String body = (String)LocalizedMessages.getMessage(scoInfo.getString(Sco.LANG), "limit-notification-event-register-body", false);
                detailsMap = new HashMap(details);
                detailsMap.put("num-registerd-users", currentRegisteredUsersCount.toString());
                body = NotificationManager.replaceMarkersWithScoInfo(ctx, scoInfo.getString(Sco.LANG), scoInfo, null, body, detailsMap, false);

                BatchManager.sendEMail(ctx, body, scoInfo.getId(Sco.ID), details, ctx.getDate(), null);
            }
        }

        /**
         * For account database id 7 this returns the configured system email. Otherwise it returns
         * the account's email field, and a missing field throws NoData.
         */
        private String getAccountOwenerMailId (Context ctx, Id account)  throws  Exception
        {
            if (account.getDatabaseId() == Long.parseLong("7"))
            {
                return ConfigProperty.systemEmail;
            }

            AclField aclField = new AclField();
            aclField.set(AclField.ID, account);
            aclField.set(AclField.FIELD_ID, FieldName.AF_EMAIL);
            return    ctx.fetch(aclField).getString(AclField.VALUE);
        }
    }

    /**
     * A utility method to add the specified principalIds to the registration groups of the given eventId, if the group exists.
     * @param ctx
     * @param principalIds
     * @param eventId
     * @throws Exception
     */
    public static void addPrincipalsToEventRegisterationGroups(Context ctx, List<Id> principalIds, Id eventId) throws Exception {
            // Nothing happens unless the config flag is set. The registration groups are the
            // group-type principals returned for the event group, and each principal is added to
            // each of them; for example, 2 principals and 3 groups give 6 membership updates.
            if (ConfigProperty.addPrincipalsToEventRegistrationGroups)
            {
                Id eventGroup = getEventGroupForEvent(ctx, eventId);
                List<Id> eventRegistrationGroups = getGroupIdsFromGroupList(PrincipalDAL.getPrincipalGroups(ctx, eventGroup).toList());
                for (Id principalId : principalIds)
                {
                    addPrincipalToRegistrationGroups(ctx, principalId, eventRegistrationGroups);
                }
            }
    }

    private static Id getEventGroupForEvent(Context ctx, Id eventId) throws Exception
    {
        // The event group is the ACL id of the event's MY_SCO shortcut. NoData is thrown when the
        // shortcut does not exist.
        ScoShortcut eventGroupShortcut = new ScoShortcut();
        eventGroupShortcut.set(ScoShortcut.SCO_ID, eventId);
        eventGroupShortcut.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);
        Row shortcutInfo = ctx.fetch(eventGroupShortcut);
        Id eventGroup = shortcutInfo.getId(ScoShortcut.ACL_ID);
        return eventGroup;
    }

    private static List<Id> getGroupIdsFromGroupList(List<Row> eventRegistrationGroups) throws Exception
    {
        // Keeps only entries whose type is group and drops user entries; the output order follows
        // the input list.
        List<Id> groupIds = new ArrayList<>();
        for (Row eventGroup : eventRegistrationGroups)
        {
            if (eventGroup.getString(Principal.TYPE).equals(Principal.TYPE_GROUP))
            {
                groupIds.add(eventGroup.getId(Principal.ID));
            }
        }
        return groupIds;
    }

    private static void addPrincipalToRegistrationGroups(Context ctx, Id principalId, List<Id> eventRegistrationGroupIds) throws Exception
    {
        // One row is reused for every group, with only the group id changed before each
        // GroupMember is built. is-member true adds the principal, and confirm-group-removal false
        // goes with each update.
        Row principalToAddToRegistrationGroups = Row.emptyRow();
        principalToAddToRegistrationGroups.set(Principal.ID, principalId);
        principalToAddToRegistrationGroups.set("is-member", true);
        principalToAddToRegistrationGroups.set("confirm-group-removal", false);

        for(Id eventGroupId : eventRegistrationGroupIds) {
            principalToAddToRegistrationGroups.set(GroupMember.GROUP_ID, eventGroupId);
            GroupMember registrationGroupMember = new GroupMember(principalToAddToRegistrationGroups);
            ctx.update(registrationGroupMember);
        }
    }

    /**
     * Signs a registered user who is not denied into an event before it ends. It returns the entry
     * URL, plus the session header name after a standard login.
     */
    private static class EventLogin extends ActionHandler
    {
        public String getName()
        {
            return "event-login";
        }

        public int getUpdate()
        {
            return 2;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public boolean allowsSessionCreation()
        {
            return true;
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id scoId = req.getId(Sco.ID);
            Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(req.getId(Sco.ID))));

            // The end check uses the context date. After the end, ScoExpired is thrown before any
            // other check.
            if (!ctx.getDate().after(scoInfo.getDate(Sco.DATE_END)))
            {

                ctx.checkPermissions(16777216L, scoId);

                Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);

                req.set(Sco.ACCOUNT_ID, accountId);

                EventDetail eventDetail = new EventDetail();
                eventDetail.set(EventDetail.EVENT_ID, scoId);

                // User must be registered to proceed with the login.
                Boolean isRegistered = isRegistered(ctx, scoId, req.getString(Principal.LOGIN));
                if (!isRegistered)
                {
                    throw new StatusException.Invalid.NotAllowed("not-registered", 0);
                }

                // A denied user is not allowed to log in.
                Boolean isDenied = isDenied(ctx, scoId, req.getString(Principal.LOGIN));
                if (isDenied)
                {
                    throw new StatusException.Invalid.NotAllowed("denied", 0);
                }

                // Authenticate the user
                Row eventDetailRow = ctx.fetch(eventDetail);
                // The detail row is fetched only after both group checks. A missing row throws
                // NoData.
                boolean isPasswordBypassEvent = eventDetailRow.getBoolean(EventDetail.PASSWORD_BYPASS);
                boolean requestContainsPassword = req.contains(User.PASSWORD) && req.getString(User.PASSWORD) != null && !req.getString(User.PASSWORD).isEmpty();

                logger.info("EventManager: attempt to login user");
                boolean isAuthHeaderRequired = false;
                // Password-free login applies to bypass events when no non-empty password is sent
                // and is-user is not true. Only guest principals may use it; other types get
                // NotAllowed 'password'.
                if ( isPasswordBypassEvent  &&  !requestContainsPassword  && !( req.contains("is-user") && req.getBoolean("is-user")) )
                {
                    String login = req.getString(Principal.LOGIN);
                    logger.debug("EventManager: fecthing user " + login + " from account " + accountId.getDatabaseId());
                    Row principal = PrincipalManager.getPrincipalByLoginNoPass(ctx, login, accountId);
                    logger.info("EventManager: retrieved user " + principal.getString(Principal.ID));

                    if(!principal.getString(Principal.TYPE).equals(Principal.TYPE_GUEST))
                    {
                        logger.error("EventManager: Passwordless login is not allowed for a non-guest user. Returning a password-required error.");
                        throw new StatusException.Invalid.NotAllowed("password", 0);
                    }

                    logger.debug("EventManager: Event does not require password. Passwordless login for the (guest) user " + principal.getString(Principal.ID));
                    PrincipalManager.loginUser(ctx, principal.getId(Principal.ID), false);
                }
                else
                {
                    logger.debug("EventManager: Executing a standard login for user");
                    // Every other case dispatches the normal login, and only this path sets
                    // isAuthHeaderRequired.
                    ctx.dispatch("login", req, resp);
                    isAuthHeaderRequired = true;
                }

                logger.info("EventManager: User is successfully logged in.");

                // Without view permission the user may only enter if knocking is allowed.
                try
                {
                    // A user without mask 4 on the event may still enter when allowUserToKnock
                    // returns true. Any exception from that check rethrows the original NoAccess.
                    ctx.checkPermissions(4L, scoId);
                }
                catch (StatusException.NoAccess ex)
                {
                    try
                    {
                        if(!allowUserToKnock(scoId, ctx))
                        {
                            throw ex;
                        }
                    } catch(Exception ex2)  {
                        throw ex;
                    }
                }

                // get the url for the sub-domain
                String urlPrefix = ConfigProperty.adminProtocol.toLowerCase();
                // The entry URL is the domain name from EventDAL.getBasicAccountInfo, built with
                // the lower-cased admin protocol, followed by the sco URL.
                Row domainInfo = EventDAL.getBasicAccountInfo(ctx, accountId, urlPrefix);

                // construct the entry-url
                String entryUrl = domainInfo.getString("domain-name") + scoInfo.getString(Sco.URL);

                Row eventEntryInfo = Row.emptyRow();
                eventEntryInfo.set("entry-url", entryUrl);

                // get the header name
                String headerName = Context.getSessionHeaderName(ctx.getAccountDomain());

                // the session header name is only returned after a standard login
                if( isAuthHeaderRequired && headerName != null )
                {
                    eventEntryInfo.set("authses", headerName);
                }

                resp.add("session", eventEntryInfo);
            }
            else
                throw new StatusException.NoAccess.ScoExpired();
        }
    }

    /**
     * Publishes an event. It checks seminar capacity when relevant, grants the public REGISTER
     * entry that isEventPublished tests, marks the event not cancelled, and resends notifications
     * blocked by an earlier cancel. It runs on the 'build' queue.
     */
    private static class EventPublish extends ActionHandler
    {
        public String getName()
        {
            return "event-publish";
        }

        public String getQueue()
        {
            return "build";
        }

        public int getUpdate()
        {
            return 0;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id sco = req.getId(Sco.ID);

            // The caller needs mask 8 on the event sco.
            ctx.checkPermissions(8L, sco);

            Row scoInfo = new Sco(sco);
            scoInfo = ctx.fetch(scoInfo);

            /**
             * if seminar check whether resources are available or not, if not then
             * give error message.
             */
            if (!AccountManager.isMarketoAccount(ctx, scoInfo.getId(Sco.ACCOUNT_ID)) && ScoLicenseTypeManager.isSeminar(ctx, scoInfo.getId(Sco.SOURCE_ID)))
            {
                long expSeminarLoad = 0;

                 // get the number of seats for seminar license
                Row quota = QuotaManager.getSeminarQuota(ctx,scoInfo.getId(Sco.SOURCE_ID), AclQuota.TYPE_CONCURRENT_USER_PER_MEETING);
                // The seminar's concurrent-user quota limit is used as the expected load for the
                // event's begin-to-end interval. This check runs before any ACL or status change,
                // so a failure leaves the event as it was.
                expSeminarLoad = quota.getLong(AclQuota.LIMIT);

                // check for session for conflict
                ScoManager.checkSessionConflictAndLoad(ctx, scoInfo, expSeminarLoad, scoInfo.getDate(Sco.DATE_BEGIN), scoInfo.getDate(Sco.DATE_END));
            }

            AclEntry entry = new AclEntry();
            entry.set(AclEntry.ID, sco);
            entry.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
            entry.set(AclEntry.PERMISSION, AclEntry.REGISTER);

            ctx.update(entry);

            EventDetail eventDetails = new EventDetail();
            eventDetails.set(EventDetail.EVENT_ID, sco);
            eventDetails.set(EventDetail.EVENT_STATUS, EventDetail.EVENT_STATUS_NOT_CANCELLED);
            // A second mask 8 check is made against the EventDetail row itself before its status
            // is written.
            ctx.checkPermissions(8, eventDetails);

            // Mark the event as not cancelled.
            ctx.update(eventDetails);

            // Resend the notifications that were blocked while the event was cancelled.
            EventDAL.resendBlockedNotifications(ctx, sco);
        }
    }

    /**
     * Lists an account's events filtered by id, tag, folder, date, publication and privacy,
     * optionally keeping only those the caller can edit. It adds their tags, owner folders and
     * basic account info.
     */
    private static class EventList extends ActionHandler
    {
        public String getName()
        {
            return "event-list";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            // An account-id in the request takes the place of the context account.
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            boolean getUnpublished = false;
            boolean showPrivate = true;
            String[] eventIds = null;
            String[] tags = null;
            Id subTag = null;
            Date beginDate = null;
            Date endDate = null;
            Id folderId = null;
            String tagRequirement = "all";
            boolean includeRemoteCQEvents = false;

            /*
             * Add narrow-down criteria ie. specific start and end date of event, event tag filtering and other features
             */
            if (req.contains("event-id"))
            {
                // These multi-valued parameters are read from the request map, so every event-id
                // or tag-id value sent is passed on.
                Map<String,String[]> eventIdMap = req.getMap();
                eventIds = eventIdMap.get("event-id");
            }
            if (req.contains("tag-id"))
            {
                Map<String,String[]> tagMap = req.getMap();
                tags = tagMap.get("tag-id");
            }
            if (req.contains("sub-filter-tag-id"))
            {
                subTag = req.getId("sub-filter-tag-id");
            }
            
            if (req.contains(Sco.FOLDER_ID))
            {
                folderId = req.getId(Sco.FOLDER_ID);
                // A folder filter needs mask 4 on that folder.
                ctx.checkPermissions(4L, folderId);
            }
            
            if (req.contains("get-unpublished"))
            {
                getUnpublished = req.getBoolean("get-unpublished");
            }
            
            // Unpublished events are returned only to callers with mask 4 on the account's event
            // tree; other callers get NoAccess.
            if (getUnpublished)
            {
                Id eventTree = ScoManager.getTreeByType(ctx, Tree.TYPE_EVENT,accountId).getId(Tree.ID);
                ctx.checkPermissions(4L, eventTree);
            }

            if (req.contains("show-private"))
            {
                showPrivate = req.getBoolean("show-private");
            }
            
            // tag-requirement accepts only 'any' or 'none'; any other value keeps the default
            // 'all'.
            if (req.contains("tag-requirement"))
            {
                String operator = req.getString("tag-requirement");
                if (operator.equals("any"))
                {
                    tagRequirement = operator;
                }
                else if (operator.equals("none"))
                {
                    tagRequirement = operator;
                }
            }
            
            if (req.contains(Sco.DATE_BEGIN))
                {
                    beginDate = req.getDate(Sco.DATE_BEGIN);
                }
            
            if (req.contains(Sco.DATE_END))
            {
                endDate = req.getDate(Sco.DATE_END);
            }

            if (req.contains("include-remote-cq-events"))
            {

                includeRemoteCQEvents = req.getBoolean("include-remote-cq-events");
            }

            boolean sortByOwner = false;
            String sortOwnerOrder = "";
            // sort-owner is accepted only as 'asc' or 'desc', case-insensitive. It is removed from
            // the request before the Filter is built, so it affects only the owner-folder query.
            if (req.contains("sort-owner")) {
                sortByOwner = true;
                sortOwnerOrder = req.getString("sort-owner");
                if (!sortOwnerOrder.equalsIgnoreCase("asc") && !sortOwnerOrder.equalsIgnoreCase("desc")) {
                    sortByOwner = false;
                    sortOwnerOrder = "";
                }
                req.remove("sort-owner");
            }
            
            // filter-name is always HTML-escaped before the Filter is built, while get-events
            // escapes it only when it contains HTML.
            if (req.contains("filter-name")) {
                req.set("filter-name", XSLTExtensions.escapeHtml(req.getString("filter-name")));
            }

            Rows rows = EventDAL.getEventList(ctx, accountId, eventIds, tags, subTag, tagRequirement, folderId, beginDate, endDate, getUnpublished, showPrivate, includeRemoteCQEvents, null, false, false, new Filter(req));

            // With editable-by-me set, rows failing the mask 8 check are dropped without an error.
            if (req.contains("editable-by-me") && req.getBoolean("editable-by-me"))
            {
                List<Row> rowList = new ArrayList<Row>();
                Iterator<Row> itr = rows.iterator();

                while (itr.hasNext())
                {
                    Row row = itr.next();
                    try
                    {
                        ctx.checkPermissions(8L, row.getId(Sco.ID));
                        rowList.add(row);
                    }
                    catch (StatusException.NoAccess access)
                    {
                        // no-op
                    }
                }

                rows = Rows.getRows(rowList);
            }

            resp.add("event-list", "event", rows);
			
			// Tags and owner folders are fetched for the database ids of the rows that remain.
			// Both lookups are skipped when the list is empty.
			Iterator<Row> it = rows.iterator();
            List<Long> eventIdList = new ArrayList<Long>();

            while (it.hasNext()) 
            {
                Id aclId = it.next().getId(Sco.ID);
                eventIdList.add(aclId.getDatabaseId());
            }

            if(eventIdList.size() > 0)
            {
                Rows eventTags = EventDAL.getTagList(ctx, eventIdList);
                resp.add("tags", "tag", eventTags);
            }

            boolean includeOwnerFolder = req.contains("include-owner") ? req.getBoolean("include-owner") : false;
            if(eventIdList.size() > 0 && includeOwnerFolder)
            {
                Rows userSco = EventDAL.getUserFolder(ctx, accountId, eventIdList, sortByOwner, sortOwnerOrder);
                resp.add("user-sco", "folder", userSco);
            }

            String urlPrefix = ConfigProperty.adminProtocol.toLowerCase();
            resp.add("account", EventDAL.getBasicAccountInfo(ctx, accountId, urlPrefix));
        }
    }

    /**
     * Returns an account's events through EventDAL.getEvents. The folder filter defaults to the
     * caller's shared events shortcut, and each name is unescaped.
     */
    private static class GetEvents extends ActionHandler
    {
        public String getName()
        {
            return "get-events";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();

            if(!req.contains("filter-folder-id"))
            {
                HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);
                Id sharedEventsFolderId = scoShortcuts.get(Tree.TYPE_EVENT);
                // With no shortcut of that type, the map lookup gives null and null is set as the
                // folder filter.
                req.set("filter-folder-id", sharedEventsFolderId);
            }
            if (req.contains("filter-name") && TextUtil.stringContainHtml(req.getString("filter-name"))){
                req.set("filter-name", XSLTExtensions.escapeHtml(req.getString("filter-name")));
            }

            Rows rows = EventDAL.getEvents(ctx, accountId, new Filter(req));

            Iterator<Row> it = rows.iterator();
            List events = new ArrayList();

            while( it.hasNext() )
            {
                // Rows are copied before the name is changed. A failure to unescape keeps the row
                // with its stored name and logs the error.
                Row row = Row.copyRow(it.next());
                try
                {
                    row.set(Sco.NAME, XSLTExtensions.unEscapeHtml(row.getString(Sco.NAME)));
                }
                catch (Exception e)
                {
                    logger.error("unexpected exception in get events for event " + row.getId(Sco.ID).getDatabaseId() + " " + e.getMessage());
                }

                events.add(row);
            }

            resp.add("events", "event", events);
        }
    }

    /**
     * Builds the dashboard list of events with invited, registered and attended counts per event,
     * a display status, and lead counts when completed events are requested.
     */
    private static class EventListDashboard extends ActionHandler
    {
        public String getName()
        {
            return "my-dashboard-event-list";
        }

        public int getUpdate()
        {
            return 1;
        }
   
        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            if (!ctx.isLoggedIn())
            {
                throw new StatusException.NoAccess.NoLogin();
            }

            // show-only-my-events defaults to true when absent, which limits results to the
            // caller's My Events folder. A missing folder shortcut is refused with Denied.
            boolean showOnlyMyEvents = !req.contains("show-only-my-events") || req.getBoolean("show-only-my-events");
            boolean roleCheck = req.contains("perform-role-check") && req.getBoolean("perform-role-check");

            Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : ctx.getAccount();
            List<String> includeParentFolderIds = null;

            if(showOnlyMyEvents)
            {
                HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap(ctx);
                Id myEventsFolderId = scoShortcuts.get(Tree.TYPE_MY_EVENTS);

                if( myEventsFolderId == null )
                {
                    logger.error("my events folder not present ");
                    throw new StatusException.NoAccess.Denied();
                }

                includeParentFolderIds = Collections.singletonList(String.valueOf(myEventsFolderId.getDatabaseId()));
            }

            // Unpublished events are included unless completed events are requested.
            boolean getUnpublished = true;
            boolean isShowCompleted = false;
            if (req.contains("show-completed"))
            {
                isShowCompleted = req.getBoolean("show-completed");
                getUnpublished = !isShowCompleted;
            }

             Rows rows = EventDAL.getEventList(ctx, accountId, null, null, null, "all", null, null, null, getUnpublished, true, false, includeParentFolderIds, isShowCompleted, roleCheck, new Filter(req));
             // Reverses the icon enum map from name-to-code into code-to-name. When two names
             // share a code, the first one met is kept.
             Map<Long, String> invertedIconEnumMap = Sco.ENUM_ICON.getMap()
                    .entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (oldValue, newValue) -> oldValue ));

             Iterator<Row> it = rows.iterator();
            List eventList = new ArrayList();
            long sequence = 1;
            // Any exception for one event logs and drops that row. display-seq is incremented only
            // for rows that are kept, so they are numbered 1, 2, 3 without gaps.
            while( it.hasNext() )
            {
                Row row = Row.copyRow(it.next());
                try
                {
                    row.set(Sco.NAME, XSLTExtensions.unEscapeHtml(row.getString(Sco.NAME)));

                    // invited is the INVITED group count, registered is the row count of
                    // getRegisterdUsers, and attended is the row count of the attended report
                    // keyed by the event's source id.
                    Row invitedCount = ScoManager.getPrincipalbyScoGroup(ctx, row.getId(Sco.ID), ScoManager.ScoPrincipalGroup.INVITED, null, DBRows.ResultType.COUNT).getRow();
                    row.set("invited", invitedCount.getLongObject("count").longValue());

                    row.set("registered", EventDAL.getRegisterdUsers(ctx, row.getString(Sco.ID)).rowCount());

                    Row eventAttParam = Row.emptyRow();
                    eventAttParam.set(Sco.SOURCE_ID, row.getString(Sco.SOURCE_ID));

                    row.set("attended", ReportingDAL.getReportEventAttended(ctx, new ActionRequest(eventAttParam,ctx), new Sco(row.getId(Sco.ID))).rowCount());

                    String eventStatus = getEventStatus(ctx,row);
                    row.set("event-display-status", eventStatus);

                    // The numeric source icon code is replaced by its name, and an unknown code
                    // becomes null.
                    if (row.contains("source-sco-icon")) {
                        row.set("source-sco-icon", invertedIconEnumMap.get(row.getLong("source-sco-icon")));
                    }

                    if (isShowCompleted)
                    {
                        Row leadParam = Row.emptyRow();
                        leadParam.set(Sco.ID, row.getString(Sco.ID));

                        LeadsReport leadsReport = new LeadsReport(ctx, new ActionRequest(leadParam, ctx));
                        Row leadsCount = leadsReport.GetLeadsCount();
                        row.set("leadcount", leadsCount.getLong("leadcount"));
                    }

                    row.set("display-seq", sequence++);
                    eventList.add(row);

                }
                catch (Exception e)
                {
                    logger.error("unexpected exception in dashboard event list for event "+ row.getId(Sco.ID).getDatabaseId() +" " +e.getMessage());
                }
            }

            resp.add("event-list", "event", eventList);
        }
    }

    /**
     * Derives the display status in this order: the cancelled code, 'expired' after the end date,
     * 'active' when public access holds the register permission, 'inactive' when a source sco is
     * set, and otherwise 'no-selected-content'. Any exception is logged and null is returned.
     */
    private static String getEventStatus(Context ctx, Row eRow) {

        try {
            EventDetail eventDetails = new EventDetail(eRow.getId(Sco.ID));
            Row eventDetailsInfo = ctx.fetch(eventDetails);

            if (EventStatus.CANCELLED.getStatusCode().equals(eventDetailsInfo.getString("event-status"))) {
                return EventStatus.CANCELLED.getStatusCode();
            }

            if (ctx.getDate().after(eRow.getDate(Sco.DATE_END))) {
                return "expired";
            }

            Row permParam = Row.emptyRow();
            // The public permission is read by dispatching permissions-info filtered to
            // public-access. Only the first returned permission row is examined.
            permParam.set("acl-id", eRow.getId(Sco.ID).getDatabaseId()).set("filter-principal-id", "public-access");
            ActionResponse perRes = new ActionResponse();
            ctx.dispatch("permissions-info", new ActionRequest(permParam, ctx), perRes);

            if (perRes.getStatus() == ActionResponse.OK) {
                Row permissions = ((Rows) perRes.getResponse("permissions")).getRow();
                if ((permissions.contains("permission-id")) && "register".equals(permissions.getString("permission-id"))){
                    return "active";
                }
            }

            if (eRow.contains(Sco.SOURCE_ID)) {
                return "inactive";
            }
            return "no-selected-content";
        }
        catch (Exception e)
        {
            logger.error("getEventStatus ",e);
        }
        return null;
    }

    /**
     * Brings the event group's membership in line with EventDAL. New members are added and, for
     * training sources, given VIEW on the source; former members are then removed.
     */
    private static class EventSyncGroup extends ActionHandler
    {
        public String getName()
        {
            return "event-sync-group";
        }

        public int getUpdate()
        {
            return 2;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id sco = req.getId(Sco.ID);
            ctx.checkPermissions(8L, sco);
            Row scoInfo = ctx.fetch(new Sco(sco));
            ScoShortcut eventGroupShortcut = new ScoShortcut();
            eventGroupShortcut.set(ScoShortcut.SCO_ID, sco);
            eventGroupShortcut.set(ScoShortcut.TYPE, Tree.TYPE_MY_SCO);
            Row shortcutInfo = ctx.fetch(eventGroupShortcut);
            Id eventGroup = shortcutInfo.getId(ScoShortcut.ACL_ID);

            try
            {
                // When no principal exists for the group id, the action returns without changing
                // anything.
                ctx.fetch(Principal.class, eventGroup.getDatabaseId());
            }
            catch (StatusException.NoData nde)
            {
                return;
            }

            Rows principalsToAdd = EventDAL.getNewGroupMembers(ctx, sco, eventGroup);

            boolean isTraining = false;
            try{
                // A missing source sco is treated as not training instead of failing the sync.
                isTraining = ScoManager.isTraining(ctx,ctx.fetch(new Sco(scoInfo.getId(Sco.SOURCE_ID))));
            } catch(StatusException.NoData e)
            {
                isTraining=false;
            }

            Iterator iter = principalsToAdd.iterator();
            while(iter.hasNext())
            {
                Row principal = (Row)iter.next();
                ActionRequest member = new ActionRequest(new HashMap(), ctx);
                member.set(GroupMember.GROUP_ID, eventGroup);
                member.set(GroupMember.PRINCIPAL_ID, principal.getId(Principal.ID));
                member.set("is-member", true);
                ctx.dispatch("group-membership-update", member, new ActionResponse());

                if(isTraining)
                {
                    AclEntry entry = new AclEntry(scoInfo.getId(Sco.SOURCE_ID), principal.getId(Principal.ID));
                    entry.set(AclEntry.PERMISSION, AclEntry.VIEW);
                    try
                    {
                        // VIEW on the source is written only when fetching that entry finds none,
                        // so running the sync again does not rewrite existing entries.
                        ctx.fetch(entry);
                    }
                    catch(StatusException.NoData e)
                    {
                        ctx.update(entry);
                    }
                }
            }

            Rows principalsToRemove = EventDAL.getFormerGroupMembers(ctx, sco, eventGroup);
            iter = principalsToRemove.iterator();

            while (iter.hasNext())
            {
                Row principal = (Row)iter.next();
                ActionRequest member = new ActionRequest(new HashMap(), ctx);
                member.set(GroupMember.GROUP_ID, eventGroup);
                member.set(GroupMember.PRINCIPAL_ID, principal.getId(Principal.ID));
                member.set("is-member", false);
                ctx.dispatch("group-membership-update", member, new ActionResponse());
            }
        }
    }

    /**
     * Records the sco's current output asset as the event version; the caller needs mask 8 on the
     * sco.
     */
    private static class EventVersionUpdate extends ActionHandler
    {
        public String getName()
        {
            return "event-version-update";
        }

        public int getUpdate()
        {
            return 0;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id sco = req.getId(Sco.ID);
            ctx.checkPermissions(8L, sco);
            Row currentOutput = ScoManager.getAsset(ctx, sco, ScoAsset.TYPE_OUTPUT);
            EventDAL.updateEventVersion(ctx, sco, currentOutput.getId(Asset.ID));
        }
    }

    private static class EventGuestRegister extends ActionHandler
    {
        public String getName()
        {
            return "event-guest-register";
        }

        public int getUpdate()
        {
            return 0;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public boolean allowsSessionCreation()
        {
            return true;
        }

        /**
         * Refuses expired events first, then creates or updates a guest from the request and logs
         * it in. Its registration answers are recorded as optional.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(req.getId(Sco.ID))));
            if (ctx.getDate().after(scoInfo.getDate(Sco.DATE_END)))
            {
                throw new StatusException.NoAccess.ScoExpired();
            }
            PrincipalManager.updateGuestUser(ctx, req, resp);
            ctx.dispatch("login", req, resp);
            //record registration question
            req.set("optional", true);
            TrackingManager.updateTranscriptInteraction(ctx, req, resp);
        }
    }

    /**
     * Saves the EventDetail fields from the request after applying clear markers and validating
     * the registration limit.
     */
    private static class UpdateEventDetails extends ActionHandler
    {
        public String getName() { return "event-details-update" ; }

        public int getUpdate()
        {
            return 0;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            //Use event-details module and update the info as per the request.
            EventDetail eventDetails = new EventDetail(req);
            ctx.checkPermissions(8L, eventDetails);

            Rows rows = req.getRows();
            Iterator<Row> i = rows.iterator();
            while (i.hasNext())
            {
                Row row = i.next();
                // When a row names a field in 'clear' that the request does not already set, that
                // field is saved as an empty string.
                if(row.contains("clear"))
                {
                    //The clear field is used when a text field is cleared completely on the web page.
                    //In this case this field is set to "" in db.
                    //This is required as currently webpage does not send a field if user has entered "" in it.
                    String clearField = row.getString("clear");

                    if (clearField==null || !eventDetails.contains(clearField))
                    {
                        eventDetails.set(clearField, "");
                    }
                }
            }

            // An absent or empty limit skips validation, and regLimit stays 0. A non-integer or a
            // value below 1 becomes Invalid.Format; for example '0', '-5' and 'ten' all fail.
            int regLimit = 0;
            if (eventDetails.contains(EventDetail.REGISTRATION_LIMIT)  && eventDetails.getString(EventDetail.REGISTRATION_LIMIT).length() > 0)
            {
                try
                {
                    regLimit = Integer.parseInt(eventDetails.getString(EventDetail.REGISTRATION_LIMIT));
                    if(regLimit < 1)
                    {
                        throw new NumberFormatException("Invalid value specified by user");
                    }
                }
                catch(NumberFormatException e)
                {
                    logger.info("Invalid value submitted by user \"" +eventDetails.getString(EventDetail.REGISTRATION_LIMIT) +"\"");
                    throw new StatusException.Invalid.Format(EventDetail.REGISTRATION_LIMIT, 1);
                }
            }

            // Trial accounts cannot set a limit above 100, and no account can set it below the
            // current registered count. For example, 40 registered and a new limit of 30 gives
            // Range reporting 40.
            if (regLimit > 0)
            {
                Long registeredUserCount = ScoManager.getPrincipalbyScoGroup(ctx, eventDetails.getId(EventDetail.EVENT_ID), ScoManager.ScoPrincipalGroup.REGISTERED, null, DBRows.ResultType.COUNT).getRow().getLong(DBRows.ResultType.COUNT.toString().toLowerCase());
                Row accountInfo = ctx.fetch(new Account(ctx.getAccount()));

                if(AccountUtils.isTrialAccount(accountInfo.getString(Account.STATUS)) && regLimit > 100)
                {
                    throw new StatusException.Invalid.Range(EventDetail.REGISTRATION_LIMIT, 1, "" + registeredUserCount, "100" );
                }
                else if (regLimit > Integer.MAX_VALUE )
                {
                    throw new StatusException.Invalid.Format(EventDetail.REGISTRATION_LIMIT, 1);
                }


                else if(regLimit < registeredUserCount)
                {
                    throw new StatusException.Invalid.Range(EventDetail.REGISTRATION_LIMIT, 1, "" + registeredUserCount, null );
                }
            }
              ctx.update(eventDetails);
        }
    }

    /**
     * Returns the EventDetail row for the requested event, or an empty row when none exists. The
     * caller needs mask 4.
     */
    private static class EventDetails extends ActionHandler
    {
        public String getName()
        {
            return "event-details-info";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            EventDetail eventDetails = new EventDetail(req);
            ctx.checkPermissions(4L, eventDetails);
            Row eventDetailsInfo;
            try {
                eventDetailsInfo = ctx.fetch(eventDetails);
            }
            catch (StatusException.NoData e)
            {
                eventDetailsInfo = Row.emptyRow();
            }

            resp.add("event-details", eventDetailsInfo);
        }
    }

    /**
     * Cancels each listed event. It removes the public REGISTER entry, blocks the event's
     * notifications through EventDAL and sets the cancelled status; EventPublish reverses these
     * steps.
     */
    private static class EventsCancel extends ActionHandler
    {
        public String getName()
        {
            return "events-cancel";
        }

        public int getUpdate()
        {
            return 0;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            //For each event selected to be cancelled set the is-event-cancelled flag.

            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext())
            {
                Sco sco = new Sco(ctx, i.next());
                Row scoInfo = ctx.fetch(new Sco(sco.getId(Sco.ID)));
                // Scos that are not events are skipped with a log line, so a mixed list still
                // cancels its events. A sco that does not exist throws NoData and stops the loop.
                if (!Sco.TYPE_EVENT.equals(scoInfo.getString(Sco.TYPE)))
                {
                    // In case the user has passed sco-id other than the one corresponding
                    // to event.
                    logger.info("events-cancel: scoId=" + sco.getId(Sco.ID).getDatabaseId() + " type=" + scoInfo.getString(Sco.TYPE) + " is not of event type. Ignoring request.");
                }
                else
                {
                    ctx.checkPermissions(8L, sco.getId(Sco.ID));

                    // Block out acl register permission for public
                    AclEntry entry = new AclEntry();
                    entry.set(AclEntry.ID, sco.getId(Sco.ID));
                    entry.set(AclEntry.PRINCIPAL_ID, Principal.ID_PUBLIC);
                    entry.set(AclEntry.PERMISSION, AclEntry.REGISTER);
                    ctx.delete(entry);

                    // Update the action table, set all notifications to blocked
                    EventDAL.cancelEventNotifications(ctx, sco );

                    // Set the cancelled flag for the event
                    EventDetail eventDetails = new EventDetail();
                    eventDetails.set(EventDetail.EVENT_ID, sco.getId(Sco.ID));
                    eventDetails.set(EventDetail.EVENT_STATUS, EventDetail.EVENT_STATUS_CANCELLED);
                    ctx.checkPermissions(8, eventDetails);
                    // This function set's the events status to is-event-cancelled.
                    ctx.update(eventDetails);
                }
            }
        }
    }

    /**
     * Collects the event attendance of one principal per request row into a single
     * 'event-attendance' list.
     */
    private static class EventsAttendance extends ActionHandler
    {
        public String getName()
        {
            return "events-attendance";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            List<Row> resultRows = new ArrayList<Row>();
            Iterator<Row> i = req.getRows().iterator();
            while (i.hasNext())
            {
                Row row = i.next();
                Id principalId = null;
                Id accountId = null;

                if(row.contains(Account.ID))
                {
                    accountId = row.getId(Account.ID);
                }
                else
                {
                    accountId = ctx.getAccount();
                }

                // The principal comes from principal-id if present, otherwise from a lookup by
                // login in the row's account, otherwise the current user. Mask 4 on that principal
                // is required.
                if(row.contains(Principal.ID))
                    principalId = row.getId(Principal.ID);
                else if (row.contains(Principal.LOGIN))
                {
                    String principalIdStr = PrincipalManager.getPrincipalIDByLogin(ctx, String.valueOf(accountId.getDatabaseId()), row.getString(Principal.LOGIN));

                    // The looked-up id string is put into a row so that getId can read it back as
                    // an Id.
                    Row tempRow = Row.emptyRow();
                    tempRow.set(Principal.ID, principalIdStr);
                    principalId = tempRow.getId(Principal.ID);
                }
                else
                    principalId = ctx.getUser ();
                ctx.checkPermissions(4L, principalId);
                Iterator<Row> itr = EventDAL.getEventsAttendance(ctx, principalId, accountId).iterator() ;
                while (itr.hasNext())
                {
                    resultRows.add(itr.next());
                }
            }
            resp.add("event-attendance", "event", resultRows);
        }
    }

    /**
     * Reports whether social sign-in is enabled for the account and, when an EventDetail row
     * exists, for the event. The event's providers are added when both allow it.
     */
    private static class EventSocialInfo extends ActionHandler
    {
        public String getName()
        {
            return "event-social-info";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {

            Id accountId;
            // An account-id that fails to parse falls back to the context account instead of
            // failing.
            if(req.contains(Account.ID))
            {
                try
                {
                    accountId = req.getId(Account.ID);
                }
                catch(StatusException.Invalid e)
                {
                    accountId = ctx.getAccount();
                }
            }
            else
            {
                accountId = ctx.getAccount();
            }

            Id eventId = req.getId(EventDetail.EVENT_ID);
            EventDetail eventDetail = new EventDetail(req);

            Row eventDetailsInfo = null;
            boolean socialPerEvent = false;
            boolean eventExists = false;

            try
            {
                eventDetailsInfo = ctx.fetch(eventDetail);
                eventExists = true;
            }
            catch(StatusException.NoData e)
            {
                logger.info("EventManager.EventSocialInfo: no event detail data for event with event_id = " + eventId.getDatabaseId());
            }

            // The event counts as enabled only when the account value and the event's flag are
            // both true. A missing EventDetail row leaves the event flag false and omits the event
            // parts of the response.
            boolean socialPerAccount = FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_SOCIAL_FOR_EVENTS_DISABLED);
            if(eventDetailsInfo != null)
            {
                socialPerEvent = eventDetailsInfo.getBoolean(EventDetail.IS_SOCIAL_ENABLED);
            }

            boolean isSocialEnabled = socialPerAccount && socialPerEvent;
            Row isAccountEnabled = Row.emptyRow();
            isAccountEnabled.set("enabled", socialPerAccount);
            isAccountEnabled.set(Account.ID, accountId);
            resp.add("account-social-info", isAccountEnabled);

            if(eventExists)
            {
                Row isEventEnabled = Row.emptyRow();
                isEventEnabled.set("enabled", isSocialEnabled);
                isEventEnabled.set(EventDetail.EVENT_ID, eventId);
                resp.add("event-social-info", isEventEnabled);

                if(isSocialEnabled)
                {
                    Rows socialProviders = IDPSocialProviderDAL.getAllSocialProvidersForAnEvent(ctx, accountId, eventId);
                    resp.add("event-social-providers", "idp-social-provider", socialProviders);
                }
            }
        }
    }


    /**
     * Invites guests to an event by delegating to guest-import with permission-id INVITED. The
     * caller needs mask 8 and the sco must be an event; event-register later replaces an INVITED
     * entry.
     */
    private static class EventGuestInvite extends ActionHandler
    {
        public String getName()
        {
            return "event-guest-invite";
        }

        public int getUpdate()
        {
            return 2;
        }

        public long getAccess()
        {
            return 0L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Sco sco = new Sco(req.getId(Sco.ID));
            ctx.checkPermissions(8L, sco);

            Row scoInfo = ctx.fetch(sco);
            if( !scoInfo.getString(Sco.TYPE).equals(Sco.TYPE_EVENT) )
            {
                throw new StatusException.Invalid.InvalidType(Sco.ID);
            }

            req.getString("guest-details");
            req.set("permission-id", AclEntry.INVITED);

            ctx.dispatch("guest-import", req, resp);
        }
    }

    /**
     * Returns the events in the caller's My Events and shared events folders, each searched
     * recursively. A folder that has no shortcut or cannot be viewed is left out of the response.
     */
    private static class GetMyAndSharedEvents extends ActionHandler
    {
        public String getName()
        {
            return "get-my-and-shared-events";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.getUser ();

            HashMap<String, Id> scoShortcuts = ScoManager.getScoShortcutsMap( ctx );
            Id myEventsFolderId = scoShortcuts.get(Tree.TYPE_MY_EVENTS);
            Id sharedEventsFolderId = scoShortcuts.get(Tree.TYPE_EVENT);

            if ( myEventsFolderId != null )
            {
                ArrayList<Row> eventsList = getEventsInFolderRecursive( ctx, myEventsFolderId );
                if ( eventsList != null )
                    resp.add("my-events", "event", eventsList);
            }

            if ( sharedEventsFolderId != null )
            {
                ArrayList<Row> eventsList = getEventsInFolderRecursive( ctx, sharedEventsFolderId );
                if ( eventsList != null )
                    resp.add("shared-events", "event", eventsList);
            }
        }
    }

    private static ArrayList<Row> getEventsInFolderRecursive( Context ctx,
                                                              Id folderId ) throws Exception
    {
        // Walks the folder depth first, collecting events and descending into subfolders. It
        // returns null for a null folder or when mask 4 fails, so unreadable subfolders add
        // nothing.
        if ( folderId == null )
            return null;

        try {
            ctx.checkPermissions(4L, folderId);
        }
        catch (StatusException.NoAccess e) {
            return null;
        }

        ArrayList<Row> eventsList = new ArrayList<Row>();
        Rows events = EventDAL.getEventsByFolder(ctx, folderId, true);
        Iterator<Row> iter = events.iterator();

        while( iter.hasNext() )
        {
            Row row = iter.next();
            // Rows with any other type code are ignored.
            Long type = row.getLongObject(Sco.TYPE);
            // 16 marks an event, -1 a folder
            if ( type.longValue() == 16L )
            {
                eventsList.add(row);
            }
            else if ( type.longValue() == -1L )
            {
                Id subFolderId = row.getId(Sco.ID);

                ArrayList<Row> subFolderEvents = getEventsInFolderRecursive( ctx, subFolderId );
                if( subFolderEvents != null )
                    eventsList.addAll(subFolderEvents);
            }
        }
        return eventsList;
    }

    public static String getAsset(Context ctx, Asset asset, String fileName) throws Exception
    {
        // The path is plain concatenation of the content path, the asset's physical path and
        // fileName, with no separators added. The result is the absolute path, or null when no
        // such file exists.
        String assetFilePath = ConfigProperty.contentPath + asset.getString(Asset.PHYSICAL_PATH) + fileName;
        File assetFile = new File(assetFilePath);
        if(!assetFile.exists())
            return  null;

        return assetFile.getAbsolutePath();
    }


    /**
     * Schedules the action that activates the event ahead of its begin time.
     *
     * @param ctx
     * @param scoInfo
     * @throws Exception
     */
    public static void scheduleActivateEventInAdvanceAction(Context ctx, Row scoInfo) throws Exception
    {
        // The run time is the begin date minus eventActivationTimeBeforeSchedule minutes. For
        // example, begin 10:00 UTC with 30 gives 09:30 UTC; a begin date closer than that gives a
        // time already past.
        logger.info("scheduleActivateEventInAdvanceAction for event scoId:" + scoInfo.getId(Sco.ID).getDatabaseId());
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(scoInfo.getDate(Sco.DATE_BEGIN));
        calendar.add(Calendar.MINUTE,-ConfigProperty.eventActivationTimeBeforeSchedule);

        BatchManager.activateEventInAdvanceAction(ctx, scoInfo, calendar.getTime());
    }

    /**
     * Sends the event details to the host of the running meeting behind the event.
     *
     * @param ctx
     * @param action
     * @return
     * @throws Exception
     */
    public static Date executeActivateEventInAdvanceAction(Context ctx, Action action) throws Exception
    {
        // Returns null on every path that does not throw. The event is taken from the action's ACL
        // id, and a cancelled event ends at once.
        Id eventScoId = action.getId(Action.ACL_ID);
        Row eventSco = ctx.fetch(new Sco(eventScoId));
        logger.debug("executeActivateEventInAdvanceAction: eventScoId=" + eventScoId);

        EventDetail eventDetails = new EventDetail();
        eventDetails.set(EventDetail.EVENT_ID, eventScoId);
        Row eventDetailsInfo = ctx.fetch(eventDetails);

        if (EventDetail.EVENT_STATUS_CANCELLED.equals(eventDetailsInfo.getString(EventDetail.EVENT_STATUS)))
        {
            logger.info("Event is cancelled, return.");
            return null;
        }

        // Only meeting sources are handled; other source types return null.
        Row meetingSco = ctx.fetch(new Sco(eventSco.getId(Sco.SOURCE_ID)));
        if (Sco.TYPE_MEETING.equals(meetingSco.getString(Sco.TYPE)))
        {
            Row hosts = CommServerDAL.getHostIds(ctx, meetingSco.getId(Sco.ID));
             //get host info for this meeting
            String hostName = "";
            String ticket = "";
            try
            {
                // No primary host id means the meeting has not started, so the method returns.
                // NoServer from the host lookup also ends quietly.
                if (hosts.getString("primary-host-id") == null)
                {
                    logger.info("Meeting meetingScoId:"+meetingSco.getId(Sco.ID).getDatabaseId() + " has not been started yet. No need to send event details to FMS for eventScoId:"+eventScoId.getDatabaseId());
                    return null;
                }
                hostName = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.NAME);
                ticket = Scheduler.getHostInfo(hosts.getString("primary-host-id"), Host.TICKET);
            }
            catch (StatusException.NoAccess.NoServer e)
            {
                logger.info("Couldn't find the host for Meeting :" + meetingSco.getId(Sco.ID).getDatabaseId() + ". Can't send event details to FMS for eventScoId:" + eventScoId.getDatabaseId());
                return null;
            }
            // send the event details to the meeting's host
            ActionRequest sendEventDetailsReq = new ActionRequest(new HashMap(), ctx);
            // The event and meeting ids are sent to send-event-details-to-meeting on that host
            // with its ticket, and a status other than OK becomes InternalError.
            sendEventDetailsReq.set("eventScoId", eventScoId);
            sendEventDetailsReq.set("meetingScoId", meetingSco.getId(Sco.ID));
            ActionResponse sendEventDetailsResp = ClusterHandler.callAction(ctx, hostName, ticket, "send-event-details-to-meeting", sendEventDetailsReq);
            if (ActionResponse.OK == sendEventDetailsResp.getStatus())
            {
                return null;
            }
            throw new StatusException.InternalError(new Exception("Server " + hostName + " responded with status:" + sendEventDetailsResp.getStatus()));
        }
        return null;
    }

    /**
     * If no permission is set on the event for logged in users then the event is treated
     * to require approval.
     * @param scoId
     * @param ctx
     * @return
     * @throws Exception
     */
    private static boolean registrationRequiresApproval(Id scoId, Context ctx) throws Exception
    {
        // Any logged-in entry, whatever its permission, means no approval; only the absence of
        // that entry requires approval.
        AclEntry loggedInUserPerm = new AclEntry();
        loggedInUserPerm.set(AclEntry.ID, scoId);
        loggedInUserPerm.set(AclEntry.PRINCIPAL_ID, Principal.ID_LOGGED_IN);
        boolean approvalRequired;
        try {
            ctx.fetch(loggedInUserPerm);
            approvalRequired = false;
        }
        catch (StatusException.NoData e)
        {
            approvalRequired = true;
        }
        return approvalRequired;
    }


    public static boolean allowUserToKnock(Id scoId, Context ctx) throws Exception
    {
        // Returns false when the user already has mask 4 on the event. Otherwise it returns true
        // only for meeting sources that require approval and have an advance or advance-and-intime
        // registration type. Missing rows throw NoData.
        try
        {
            ctx.checkPermissions(4L, scoId);
            return false;
        }
        catch (StatusException.NoAccess ex)
        {
            EventDetail eventDetail = new EventDetail(scoId);
            Row eventDetailInfo = ctx.fetch(eventDetail);
            Row scoInfo = ctx.fetch(new Sco(scoId));
            Row sourceScoInfo = ctx.fetch(new Sco(scoInfo.getId(Sco.SOURCE_ID)));

            return Sco.TYPE_MEETING.equals(sourceScoInfo.getString(Sco.TYPE)) &&
                registrationRequiresApproval(scoId,ctx) &&
                eventDetailInfo.contains(EventDetail.REGISTRATION_TYPE) &&
                (EventDetail.REGISTRATION_TYPE_ADVANCE.equals(eventDetailInfo.getString(EventDetail.REGISTRATION_TYPE)) ||
                 EventDetail.REGISTRATION_TYPE_ADVANCE_AND_INTIME.equals(eventDetailInfo.getString(EventDetail.REGISTRATION_TYPE)));
        }
    }

    public static boolean isDenied(Context ctx, Id scoId, String login) throws Exception
    {
        // Both group checks ask ScoManager whether the login is in the DENIED or REGISTERED group
        // of the sco, and read the boolean 'exists' column.
        return ScoManager.getPrincipalbyScoGroup(ctx, scoId, ScoManager.ScoPrincipalGroup.DENIED, login, DBRows.ResultType.EXISTS).getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
    }

    public static boolean isRegistered(Context ctx, Id scoId, String login) throws Exception
    {
        return ScoManager.getPrincipalbyScoGroup(ctx, scoId, ScoManager.ScoPrincipalGroup.REGISTERED, login, DBRows.ResultType.EXISTS).getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
    }

    public static boolean isRegistered(Context ctx, Id scoId, Id userId) throws Exception {
        // Resolves the user's login and reuses the login-based check. A missing principal throws
        // NoData.
        Row principalRow = ctx.fetch(Principal.class, userId.getDatabaseId());
        String login = principalRow.getString(Principal.LOGIN);

        return isRegistered(ctx, scoId, login);
    }

    /**
     * toString gives lower-case names with hyphens; for example CAN_JOIN becomes 'can-join'.
     * valueOfCustom reverses that, and an unknown name throws IllegalArgumentException from
     * Enum.valueOf.
     */
    public enum RegistrationAvailability
    {
        TOO_LATE, // The event has already ended.
        CAN_JOIN, // The user can join the event right away.
        SUBMIT, // The user can only submit the registration.
        NOT_STARTED; // The event has not started yet.

        @Override
        public String toString()
        {
             return super.toString().toLowerCase().replace('_','-');
        }

        public static RegistrationAvailability valueOfCustom(String customName) {
            return Enum.valueOf(RegistrationAvailability.class, customName.toUpperCase().replace('-','_'));
        }
    }


    public static EventManager.RegistrationAvailability eventRegistrationAvailability(Row eventDetailRow, Context ctx) throws Exception
    {
        // Uses the system clock rather than the context date. After the end date it returns
        // TOO_LATE. An on-demand event gives CAN_JOIN only once it has begun, needs no approval
        // and uses advance-and-intime. Every other case gives SUBMIT, and NOT_STARTED is never
        // returned here.
        Id scoId = eventDetailRow.getId(EventDetail.EVENT_ID);
        Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(scoId)));
        Date beginDate = scoInfo.getDate(Sco.DATE_BEGIN);
        Date endDate = scoInfo.getDate(Sco.DATE_END);
        String eventCategory = eventDetailRow.getString(EventDetail.EVENT_CATEGORY);
        Boolean requireApproval = registrationRequiresApproval(scoId,ctx);
        String registrationType = eventDetailRow.getString(EventDetail.REGISTRATION_TYPE);
        Date currentDate = new Date();

        if(currentDate.after(endDate))
        {
            return RegistrationAvailability.TOO_LATE;
        }
        if(eventCategory.equals(EventDetail.EVENT_TYPE_ONDEMAND))
        {
            if(currentDate.before(beginDate))
            {
                // the on-demand event has not begun yet
                return RegistrationAvailability.SUBMIT;
            }
            if(requireApproval)
            {
                return RegistrationAvailability.SUBMIT;
            }
            if(!requireApproval && registrationType.equals(EventDetail.REGISTRATION_TYPE_ADVANCE_AND_INTIME))
            {
                return RegistrationAvailability.CAN_JOIN;
            }
            else if(!requireApproval && registrationType.equals(EventDetail.REGISTRATION_TYPE_ADVANCE))
            {
                return RegistrationAvailability.SUBMIT;
            }
        }

        // Event type is Live
        else if(eventCategory.equals(EventDetail.EVENT_TYPE_LIVE))
        {
            if(registrationType.equals(EventDetail.REGISTRATION_TYPE_ADVANCE_AND_INTIME))
            {
                // start time in minutes from current time.
                long timeToStart = (beginDate.getTime() - currentDate.getTime())/(60*1000);

                if(timeToStart <= 15)
                {
                    return RegistrationAvailability.CAN_JOIN;
                }
                else
                {
                    return RegistrationAvailability.SUBMIT;
                }
            }
        }
        return RegistrationAvailability.SUBMIT;
    }


    /**
     * For an event with an EventDetail row, resolves the markers in raw-msg using the event's
     * language and the current user. With fetch-event-owner-email present, it also returns the ACL
     * owner's email.
     */
    private static class EventResolveMsg extends ActionHandler
    {
        public String getName()
        {
            return "event-resolve-msg";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "EVENT";
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            Id eventId = req.getId(EventDetail.EVENT_ID);
            EventDetail eventDetail = new EventDetail(req);

            Row eventDetailsInfo = null;
            boolean eventExists = false;

            try
            {
                eventDetailsInfo = ctx.fetch(eventDetail);
                eventExists = true;
            }
            catch (StatusException.NoData e)
            {
                logger.info("EventManager.EventResolveMsg: no event detail data for event with event_id = " + eventId.getDatabaseId());
            }

            // Without an EventDetail row the action adds nothing to the response, and neither
            // request option is honoured.
            if(eventExists)
            {
                if(req.contains("raw-msg"))
                {
                    Row resolvedMsg = Row.emptyRow();
                    String msg = req.getString("raw-msg");

                    if (msg != null)
                    {
                        Row scoInfo = new Sco(ctx, ctx.fetch(new Sco(eventId)));
                        msg = NotificationManager.replaceMarkersWithScoInfo(ctx, scoInfo.getString(Sco.LANG), scoInfo, ctx.getUser (), msg , null, true);
                        resolvedMsg.set("msg", msg);
                        resp.add("resolved-msg", resolvedMsg);
                    }
                }

                if(req.contains("fetch-event-owner-email"))
                {
                    Row acl = ctx.fetch(new Acl(eventId));
                    String eventOwnerEmail = ctx.fetch(new AclField(acl.getId(Acl.OWNER_PRINCIPAL_ID), FieldName.AF_EMAIL)).getString(AclField.VALUE);
                    Row ownerEmail = Row.emptyRow();
                    ownerEmail.set("email", eventOwnerEmail);
                    resp.add("eventOwnerEmail", ownerEmail);
                }
            }
        }
    }

    /**
     * Returns the new-registrant policy and whether the per-event choice is enabled for the sco,
     * or for the account alone when the sco id does not exist.
     */
    private static class EventGuestPolicyInfo extends ActionHandler
    {

        @Override
        public String getName() {
            return "event-guest-policy-info";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public long getAccess() {
            return 4L;
        }

        @Override
        public String getModuleId() {
            return "EVENT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
                throws Exception
        {

            Id scoId = req.getId(Sco.ID);
            Row scoInfo = null;
            try {
                scoInfo = new Sco(ctx, ctx.fetch(new Sco(scoId)));
            } catch (StatusException.NoData noData) { //This happens when the scoId supplied is invalid. Since we fallback to the
                                      //account level setting in such cases, lets set-up scoInfo
                                      //such that only the accountId part is populated.
                req.getId(Account.ID); // <--- We need this to throw an appropriate error if accountId is not supplied
                scoInfo = new Sco(req);
            }

            Row policyInfo = EventManager.getEventNewRegistrantsPolicyInfo(ctx, scoInfo);
            resp.add("event-guest-policy-info", policyInfo );
        }
    }

    public static String getEventNewRegistrantsPolicy(Context ctx, Row scoInfo) throws Exception
    {
        // Returns only the policy string that getEventNewRegistrantsPolicyInfo works out.
        return getEventNewRegistrantsPolicyInfo(ctx, scoInfo).getString(FieldName.AF_EVENT_GUEST_POLICY);
    }

    private static Row getEventNewRegistrantsPolicyInfo(Context ctx, Row scoInfo)
            throws Exception
    {
        // The account setting is checked first. If absent, the policy is guest. 'full-user' or
        // 'guest' forces that policy, and any other value enables the per-event choice. In that
        // choice the sco's field 'guest' gives guest, any other non-null value gives full-user,
        // and an absent or null field gives guest. is-choice-enabled is true only in that case.
        Row returnValue = Row.emptyRow();
        boolean isChoiceEnabled = false;
        String accountLevelSetting = null;
        String newRegistrantsPolicy = null;

        // scoInfo must carry an account id. event-guest-policy-info builds it from the request
        // when the sco itself cannot be fetched.
        Id accountId = scoInfo.getId(Sco.ACCOUNT_ID);

        try
        {
            AclField accountGuestPolicy = new AclField(accountId, FieldName.AF_EVENT_GUEST_POLICY);
            accountLevelSetting = ctx.fetch(accountGuestPolicy).getString(AclField.VALUE);
        }
        catch (StatusException.NoData noData) {
            logger.debug("Account level setting for new event registrants is not set: approriate AclField entry not found. Ignoring and using the default value: 'guest'");
        }

        if( accountLevelSetting==null )
        {
            // The policy was not set by the user for the account.
            newRegistrantsPolicy = EVENT_GUEST_POLICY_TYPE_GUEST;
        }
        else if(EVENT_GUEST_POLICY_TYPE_USER.equals(accountLevelSetting))
        {
            // The policy for the account has been set to grant full access to
            // to new users.
            newRegistrantsPolicy = EVENT_GUEST_POLICY_TYPE_USER;
        }
        else if ( EVENT_GUEST_POLICY_TYPE_GUEST.equals(accountLevelSetting))
        {
            // The policy for the account was set to treats new user as guests.
            newRegistrantsPolicy = EVENT_GUEST_POLICY_TYPE_GUEST;
        }
        else
        {
            // Act according to the sco level policy.
            isChoiceEnabled = true;
            if (scoInfo.contains(FieldName.AF_EVENT_GUEST_POLICY) && !scoInfo.isNull(FieldName.AF_EVENT_GUEST_POLICY))
            {
                if ( EVENT_GUEST_POLICY_TYPE_GUEST.equals(scoInfo.getString(FieldName.AF_EVENT_GUEST_POLICY)))
                {
                    newRegistrantsPolicy = EVENT_GUEST_POLICY_TYPE_GUEST;
                }
                else
                {
                    newRegistrantsPolicy = EVENT_GUEST_POLICY_TYPE_USER;
                }
            }
            else {
                // Select the default policy if none has been set for the event.
                newRegistrantsPolicy = EVENT_GUEST_POLICY_TYPE_GUEST;
            }
        }

        returnValue.set(FieldName.AF_EVENT_GUEST_POLICY, newRegistrantsPolicy);
        returnValue.set("is-choice-enabled", isChoiceEnabled);
        return returnValue;
    }

    /**
     * Puts a failed email action for the event back to status new. checkFailedAction first
     * confirms that the action is in error status and belongs to the sco.
     */
    private static class RetrySendingEmail extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "retry-sending-email";
        }

        @Override
        public int getUpdate()
        {
            return 2;
        }

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "EVENT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(8,req.getId(Sco.ID));
            Action failedAction = new Action(checkFailedAction(ctx,req));
            failedAction.set(Action.STATUS, Action.STATUS_NEW);
            ctx.update(failedAction);

        }
    }
    
    /**
     * Returns one row whose field names are action statuses and whose values are their counts, for
     * a verified failed action of the sco. For example, rows (s1, 3) and (s2, 10) give s1=3 and
     * s2=10, and a repeated status keeps its last count.
     */
    private static class FetchPendingEmailsCount extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "fetch-pending-emails-count";
        }

        @Override
        public int getUpdate()
        {
            return 1;
        }

        @Override
        public long getAccess()
        {
            return 4L;
        }

        @Override
        public String getModuleId()
        {
            return "EVENT";
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            ctx.checkPermissions(8,req.getId(Sco.ID));
            Rows emailStatusCountRows = EventDAL.getEmailStatusCount(ctx,checkFailedAction(ctx,req));
            List<Row> emailStatusCountList = emailStatusCountRows.toList();
            Row emailStatusesRow = Row.emptyRow();
            for (Row emailStatus : emailStatusCountList)
            {
               emailStatusesRow.set(emailStatus.getString(ACTION_STATUS), emailStatus.getString(STATUS_COUNT));
            }   
            resp.add("number-of-emails", emailStatusesRow);
        }
    }
    
    /**
     * Reports whether the engagement dashboard is enabled, which needs both the account-level
     * value (default true) and the event-level value (default false). It also reports the event's
     * state from its status and dates.
     */
    private static class EngagementDashboardReport extends ActionHandler
    {
        @Override
        public String getName()
        {
            return "engagement-dashboard-report-enabled";
        }

        @Override
        public int getUpdate()
        {
            return 1;
        }

        @Override
        public long getAccess()
        {
            return 1L;
        }

        @Override
        public String getModuleId()
        {
            return "EVENT";
        }
        
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception 
        {
            req.getId(Account.ID);
            Id eventScoId = req.getId(Sco.ID);
            boolean accountLevelEngagementValue = isEngagementDashboardReportEnabled(ctx, eventScoId, FieldName.AF_ENGAGEMENT_DASHBOARD_ACCOUNT_LEVEL, true);
            boolean isEngagedEvent = isEngagementDashboardReportEnabled(ctx, eventScoId, FieldName.AF_ENGAGEMENT_ENABLED_EVENT, false);
            
            Row engagementDashboardReport = Row.emptyRow();
            engagementDashboardReport.set("isEngagementDashboardEnabled", (accountLevelEngagementValue && isEngagedEvent));
            
            //calculate whether event is completed
            Row eventInfo = EventDAL.getEventCurrentStatus(ctx,eventScoId);
            EventStatus eventStatus =  EventStatus.INVALID;
            boolean waitingAtPlatformEnd = false;
            // The state stays INVALID when no event info is returned, or when the begin date is
            // missing or exactly equal to now.
            if(eventInfo != null)
            {
                boolean isCancelled = EventDetail.EVENT_STATUS_CANCELLED.equals(eventInfo.getString(EventDetail.EVENT_STATUS));
                if(isCancelled)
                {
                    eventStatus = EventStatus.CANCELLED;
                }
                else
                {
                    Date beginDate = null;
                    Date endDate = null;

                    try
                    {
                        beginDate =  eventInfo.getDate("date-begin");
                        endDate = eventInfo.getDate("date-end");
                    }
                    catch (Exception e)
                    {
                        logger.error("Error parsing event dates "+e.getMessage());
                    }

                    Date now = new Date();
                    if ( beginDate != null && beginDate.after(now))
                    {
                        eventStatus = EventStatus.SCHEDULED;
                    }
                    else if (beginDate != null && beginDate.before(now ))
                    {
                        if ( (endDate != null && endDate.after(now)) )
                        {
                            eventStatus = EventStatus.RUNNING;
                        }
                        else
                        {
                            // After the end, waitingAtPlatformEnd is true while now is within
                            // platformWaitingTime minutes past the end. For example, end 10:00, a
                            // wait of 30 and now 10:20 give true, with the state COMPLETED.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(endDate);
                            calendar.add(Calendar.MINUTE, ConfigProperty.platformWaitingTime);
                            Date newEndDate = calendar.getTime();
                            if (newEndDate.after(now))
                            {
                                waitingAtPlatformEnd = true;
                            }
                            eventStatus = EventStatus.COMPLETED;
                        }
                    }
                }
            }
            engagementDashboardReport.set("waitingAtPlatformEnd",waitingAtPlatformEnd);
            engagementDashboardReport.set("eventState",eventStatus.getStatusCode());
            resp.add("engagement-dashboard-report-enabled", engagementDashboardReport);
        }
    }
    
   public static boolean isEngagementDashboardReportEnabled (Context ctx, Id scoId, String fieldId, boolean defaultValue)
    {
        // Returns defaultValue when the config flag is off, the sco id is null, or reading the ACL
        // field throws. Otherwise it returns the field's boolean 'value'.
        boolean accountLevelEngagementValue = defaultValue;
        if(ConfigProperty.enabledEngagementDashboard)
        {
            Row accountLevelEngagementFeature = null;
            try 
            {
                if (scoId != null)
                {
                    accountLevelEngagementFeature = ACLDAL.getAclFieldValueById(ctx,
                                                                                scoId, fieldId);
                    accountLevelEngagementValue = accountLevelEngagementFeature.getBoolean("value");
                }
            } 
            catch (Exception e)
            {
                logger.info("Account Level Engagement Dashboard Feature is not configured for this account.");
            }
        }
        return accountLevelEngagementValue;
    }
    private static Id checkFailedAction(Context ctx, ActionRequest req) throws Exception
    {
        // Returns the requested action id only when that action is in error status and its ACL id
        // string equals the requested sco's database id. Otherwise NoData is thrown, which both
        // callers pass on.
        Id failedEmailActionId = req.getId(Action.ID);
        Action failedAction = new Action(failedEmailActionId);
        Row failedActionInfo = ctx.fetch(failedAction);
        if (failedActionInfo.getString(Action.STATUS).equals(Action.STATUS_ERROR) && failedActionInfo.getString(Action.ACL_ID).equals(String.valueOf(req.getId(Sco.ID).getDatabaseId())))
        {
            return failedEmailActionId;
        }
        throw new StatusException.NoData();
    }
}
