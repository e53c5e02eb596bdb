/*
 * Handles closed-captioning actions, each looked up by the name its handler returns, and routes
 * caption text for a meeting room to whichever server hosts that meeting. handleCCData finds the
 * room's active host. When that host is this server it dispatches send-cc-message in-process,
 * which relays the message to the meeting instance over RTMP. Otherwise it POSTs the text to the
 * other host's /service/ccsvc URL. Token handlers create or disable a per-room provider record
 * whose token goes into that URL, auto-caption handlers pass start, stop and preference events to
 * a channel, and the static is* helpers read account-level ACL flags with fixed fallbacks.
 */
package com.lanvadex.breeze.ccapp;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CCAppDAL;
import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ScoDAL;
import com.adobe.connect.webrtc.CASEventQueue;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.rtmp.RTMPHandler;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.meeting.RTMPManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.CCAPPProvider;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Host;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * Class to manage CCAPP Manager requests
 */
public class CCAPPManager extends ActionDispatcher {
    private static final Logger logger = LogManager.getLogger(CCAPPManager.class);
    private static final String AMS_CC_METHOD_NAME = "sendCCMessage";
    /**
     * Service path on the receiving host; createClosedCaptioningURL writes the same path into its
     * URL as a literal.
     */
    private static final String CCHANDLER = "/service/ccsvc";

    /**
     * Creating a CCAPPManager instantiates the send-cc-message handler; the other handlers are
     * instantiated by the static block once, when the class is initialized.
     */
    public CCAPPManager(){
        new sendCCMessage();
    }

    /**
     * Target of the in-process dispatch in sendCCMessegeAppServer: the name passed to ctx.dispatch
     * there matches the value getName returns here.
     */
    private static class sendCCMessage extends ActionHandler {
        @Override
        public long getAccess() {
            return 5L;
        }

        @Override
        public String getModuleId() {
            return null;
        }

        @Override
        public String getName() {
            return "send-cc-message";
        }

        @Override
        public int getUpdate() {
            return 1;
        }

        @Override
        public void execute(Context ctx, ActionRequest req, ActionResponse resp)
        throws Exception {
            // The account comes from the request when present; otherwise it is looked up from the
            // room's sco id, so one of the two must be in the request.
            final Id accountId = req.contains(Account.ID) ? req.getId(Account.ID) : MeetingDAL.getAccount(ctx, req.getId(Sco.ID));
            // The meeting instance is resolved from account plus room, so the same room under a
            // different account resolves to a different instance.
            final String instanceName = RTMPManager.getMeetingInstance(accountId, req.getId(Sco.ID));
            // The whole request map is relayed as a "meetingAction", including token, roomId,
            // isDiarized, message and method-name as set by sendCCMessegeAppServer. Any exception
            // here propagates, so the OK row below is only added once sendMessage has returned.
            final Map response = (Map) RTMPHandler.sendMessage(instanceName, "meetingAction", req.getMap(), false, false, false);
            Row re = Row.emptyRow();
            re.set("status", "OK");
            resp.add("send-cc-message", re);
        }
    }

    static {
        // Instantiates the remaining six handlers; none of these objects is kept in a field by
        // this class.
        new CCAppCreateToken();
        new CCAppDisableToken();
        new GetVitacParams();
        new StartAutoCaptions();
        new StopAutoCaptions();
        new UpdateCaptioningPreferences();
        new FetchCaptioningLocaleList();
    }

    /**
     * Builds a fresh in-process request for the local send-cc-message handler, then turns a non-OK
     * status into a captioning forwarding error for the caller of handleCCData.
     */
    private static void sendCCMessegeAppServer(final Context ctx, final Id scoID, final CaptionsData captionData)throws StatusException, Exception {
        final ActionRequest req = new ActionRequest(new HashMap(), ctx);
        req.set("token", captionData.getToken());
        // roomId is optional and only copied when set, while token, isDiarized, sco id and message
        // are set even when null.
        if (captionData.getRoomId() != null) {
            req.set("roomId", captionData.getRoomId());
        }
        req.set("isDiarized", captionData.getDiarized());
        req.set(CCAPPProvider.SCO_ID, scoID);
        req.set("message", captionData.getMessage());
        req.set("method-name", "sendCCMessage");
        final ActionResponse resp = new ActionResponse();
        ctx.dispatch("send-cc-message", req, resp);
        // Any status other than OK, not just an exception, becomes ErrorInForwarding.
        if (ActionResponse.OK != resp.getStatus()) {
            throw new StatusException.CCCaptioningError.ErrorInForwarding();
        }
    }

    /**
     * Routes one caption message to the server hosting the room's active meeting. When no active
     * meeting host row exists for the sco, the method returns without sending anything and without
     * an error.
     */
    public static void handleCCData(final Context ctx, final Id scoId, final CaptionsData captionData)throws StatusException, Exception {
        final Row hostScoMapInfo = MeetingDAL.getActiveMeetingHostInfoBySco(ctx, scoId);
        if (hostScoMapInfo != null) {
            final Id hostID = hostScoMapInfo.getId(Host.ID);
            final Id configHostID = ConfigProperty.hostId;
            // Compares database ids, not Id objects: a host row id with database id 7 and a
            // configured host id with database id 7 count as local, and the message stays
            // in-process.
            if (hostID.getDatabaseId() == configHostID.getDatabaseId()) {
                // The sco id forwarded is the one stored in the host row, not the scoId argument.
                final Id scoID = hostScoMapInfo.getId(CCAPPProvider.SCO_ID);
                sendCCMessegeAppServer(ctx, scoID, captionData);
            }
            else {
                final String externalName = hostScoMapInfo.getString(Host.NAME);
                final String token = captionData.getToken();
                // The forwarded URL has the form <proto>://<host
                // name>/service/ccsvc?token=<token>, followed by &roomId=<roomId> only when a room
                // id is set, and always by &isDiarized=<flag>.
                String ccURL = createClosedCaptioningURL(externalName, token);
                if (captionData.getRoomId() != null) {
                    ccURL += "&roomId=" + captionData.getRoomId();
                }
                ccURL += "&isDiarized=" + captionData.getDiarized();
                CCAPPManager.logger.info("internal CPS request forwarding with hostname" + externalName);
                forwardInternalCPSRequest(ccURL, captionData);
            }
        }
    }

    /**
     * Sends the caption text as the body of an HTTP POST and reads the reply to the end. Failures
     * surface as exceptions to handleCCData's caller rather than as a return value.
     */
    public static void forwardInternalCPSRequest(final String ccURL, final CaptionsData captiondata)throws Exception {
        final URL finalURL = new URL(ccURL);
        BufferedReader in = null;
        BufferedOutputStream out = null;
        try {
            final URLConnection connection = finalURL.openConnection();
            // The cast requires the URL's protocol to produce an HttpURLConnection, as http and
            // https do. Any other internalCPSProto value fails here with a ClassCastException.
            final HttpURLConnection http = (HttpURLConnection)connection;
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/plane");
            // The token travels both in the query string and in this header.
            http.setRequestProperty("token", captiondata.getToken());
            final String payload = captiondata.getMessage();
            final byte[] payloadBytes = payload.getBytes("UTF-8");
            // Content-Length is the UTF-8 byte count, not the character count. For example, a
            // five-character message with one accented letter is six bytes.
            http.setRequestProperty("Content-Length", String.valueOf(payloadBytes.length));
            // Reading getInputStream next makes the request complete, and it throws an IOException
            // when the server answers with an HTTP error status.
            connection.getOutputStream().write(payloadBytes);
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            final StringBuffer response = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
        }
        finally {
            // Closes the reader when the body could not be read completely, for example when
            // getInputStream threw before the normal close ran.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private static String createClosedCaptioningURL(final String externalName, final String token) {
        final String proto = ConfigProperty.internalCPSProto;
        final String ccURL = proto + "://" + externalName + "/service/ccsvc" + "?token=" + token;
        return ccURL;
    }

    /**
     * Returns the caption provider record for a room and provider meeting id, creating and storing
     * one with a new token when none exists yet. It also returns the URL that caption senders post
     * to.
     */
    private static class CCAppCreateToken extends ActionHandler  {
        public CCAppCreateToken() {
        }

        public String getName() {
            return "ccapp-create-token";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "ACCOUNT";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            final Id scoID = req.getId(CCAPPProvider.SCO_ID);
            // The permission check on the sco runs before any lookup or write, so an unauthorized
            // caller changes nothing.
            ctx.checkPermissions(8L, scoID);

            Id principalID;
            try {
                // Only a malformed principal id falls back to the account's admin user, and that
                // fallback reads Account.ID from the request directly.
                principalID = req.getId(CCAPPProvider.PRINCIPAL_ID);
            }
            catch (StatusException.Invalid.Format e) {
                Row admin = ScoDAL.getAdminUser(ctx, req.getId(Account.ID));
                principalID = admin.getId(Principal.ID);
            }
            final Id accountID = req.contains(Account.ID) ? req.getId(Account.ID) : MeetingDAL.getAccount(ctx, req.getId(Sco.ID));
            final String providerMeetingId = req.getString(CCAPPProvider.PROVIDER_MEETING_ID);
            final CCAPPProvider ccAppProvider = new CCAPPProvider();
            String token;

            try {
                // An existing record is copied field by field into a new object only for the
                // response and is not written back. A record that was previously disabled is
                // returned as it is, still disabled, with its old token.
                final Row providerByScoId = CCAppDAL.getCCProviderByScoIdAndMeetingProviderId(ctx, scoID, providerMeetingId);
                token = providerByScoId.getString(CCAPPProvider.TOKEN);
                ccAppProvider.set(CCAPPProvider.CCAPP_PROVIDER_ID, providerByScoId.getId(CCAPPProvider.CCAPP_PROVIDER_ID));
                ccAppProvider.set(CCAPPProvider.PROVIDER_MEETING_ID, providerByScoId.getString(CCAPPProvider.PROVIDER_MEETING_ID));
                ccAppProvider.set(CCAPPProvider.TOKEN, token);
                ccAppProvider.set(CCAPPProvider.SCO_ID, providerByScoId.getId(CCAPPProvider.SCO_ID));
                ccAppProvider.set(CCAPPProvider.ACCOUNT_ID, providerByScoId.getId(CCAPPProvider.ACCOUNT_ID));
                ccAppProvider.set(CCAPPProvider.PRINCIPAL_ID, providerByScoId.getId(CCAPPProvider.PRINCIPAL_ID));
                ccAppProvider.set(CCAPPProvider.DISABLED, providerByScoId.getBoolean(CCAPPProvider.DISABLED));
                ccAppProvider.set(CCAPPProvider.DATE_MODIFIED, providerByScoId.getDate(CCAPPProvider.DATE_MODIFIED));
            }
            catch (StatusException.NoData e2) {
                // When no record exists, a new one is stored with a 30-character random token, a
                // fresh id, the request's ids, DISABLED false and the current date.
                token = SecureHashUtil.getRandomString(30);
                ccAppProvider.set(CCAPPProvider.CCAPP_PROVIDER_ID, ctx.getNextId());
                ccAppProvider.set(CCAPPProvider.PROVIDER_MEETING_ID, providerMeetingId);
                ccAppProvider.set(CCAPPProvider.TOKEN, token);
                ccAppProvider.set(CCAPPProvider.SCO_ID, scoID);
                ccAppProvider.set(CCAPPProvider.ACCOUNT_ID, accountID);
                ccAppProvider.set(CCAPPProvider.PRINCIPAL_ID, principalID);
                ccAppProvider.set(CCAPPProvider.DISABLED, false);
                ccAppProvider.set(CCAPPProvider.DATE_MODIFIED, ctx.getDate());
                ctx.update(ccAppProvider);
            }

            // The returned URL uses the account's domain name as host. handleCCData, by contrast,
            // uses the meeting host's name.
            final String domainName = ctx.fetch(new Account(accountID)).getString(Account.DOMAIN_NAME);
            final String ccUrlToken = createClosedCaptioningURL(domainName, token);
            final Row response  = Row.emptyRow();
            response.set("token-created", "OK");
            final Row ccUrlTokenRow = Row.emptyRow();
            ccUrlTokenRow.set("ccUrlToken", ccUrlToken);
            // The response holds the provider record under the handler name and the URL in a
            // separate ccUrlToken row.
            resp.add(getName(), ccAppProvider);
            resp.add("ccUrlToken", ccUrlTokenRow);
        }
    }

    /**
     * Marks the room's provider record as disabled, keeping the row and its token. Disabling is
     * reported rather than treated as an error when no record exists.
     */
    private static class CCAppDisableToken extends ActionHandler  {
        public CCAppDisableToken() {
        }

        public String getName() {
            return "ccapp-disable-token";
        }

        public int getUpdate() {
            return 2;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "ACCOUNT";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            final Id scoId = req.getId(CCAPPProvider.SCO_ID);
            ctx.checkPermissions(8L, scoId);
            final String providerMeetingId = req.getString(CCAPPProvider.PROVIDER_MEETING_ID);
            Row response = Row.emptyRow();
            try {
                final Row providerByScoId = CCAppDAL.getCCProviderByScoIdAndMeetingProviderId(ctx, scoId, providerMeetingId);
                final Id ccProviderId = providerByScoId.getId(CCAPPProvider.CCAPP_PROVIDER_ID);
                // The update object carries only the record id, the DISABLED flag and the
                // modification date.
                final CCAPPProvider ccAppProvider = new CCAPPProvider(ccProviderId);
                ccAppProvider.set(CCAPPProvider.DISABLED, true);
                ccAppProvider.set(CCAPPProvider.DATE_MODIFIED, ctx.getDate());
                ctx.update(ccAppProvider);
                response.set("token-disabled", "Token disabled");
            }
            catch (StatusException.NoData e) {
                // A missing record still produces a successful response, with an explanatory
                // message instead of an error.
                response.set("token-disabled", "Deleted provider has no token to disable");
            }
            resp.add(getName(), response);
        }
    }
    
    /**
     * Starts at true, and only an ACL value read while the global closed-captioning switch is on
     * can change it. With the switch off, a null account or a failing lookup (including a null
     * row), true is returned and the failure is only logged.
     */
    public static boolean isClosedCaptioningEnabled(Context ctx, Id accountID) {
        boolean accountLevelCCValue = true;
        if (ConfigProperty.closedCaptioningEnabled) {
            Row accountLeveCCFeature = null;
            try {
                if (accountID != null) {
                    accountLeveCCFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_CLOSED_CAPTIONING_FEATURE_ACCOUNT_LEVEL);
                    accountLevelCCValue = accountLeveCCFeature.getBoolean("value");
                }

            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level CC Feature is not configured for this accont.");
            }
        }
        return accountLevelCCValue;
    }

    /**
     * The opposite default applies here: true only when the global switch is on and a row is found
     * for the token. A missing row, any exception or the switch being off all give false.
     */
    public static boolean isClosedCaptioningEnabled(Context ctx, String token) {
        boolean accountLevelCCValue = false;
        if (ConfigProperty.closedCaptioningEnabled) {
            Row accountLeveCCFeature = null;
            try {
                accountLeveCCFeature = CCAppDAL.isCCEnabledAccount(ctx, token);
                if(accountLeveCCFeature != null){
                	accountLevelCCValue = true;
                }
                
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level CC Feature is not configured for this accont.");
            }
        }
        return accountLevelCCValue;
    }

    /**
     * Returns three configured values under the handler's name; no request fields are read.
     */
    private static class GetVitacParams extends ActionHandler  {
        public GetVitacParams() {
        }

        public String getName() {
            return "get-vitac-params";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "ACCOUNT";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            Row response = Row.emptyRow();
            final String vitacToken = ConfigProperty.vitacToken;
            final String vitacNewStoryChevron = ConfigProperty.vitacNewStoryChevron;
            final String vitacNewSpeakerChevron = ConfigProperty.vitacNewSpeakerChevron;
            response.set("vitac-token", vitacToken);
            response.set("vitac-new-story-chevron", vitacNewStoryChevron);
            response.set("vitac-new-speaker-chevron", vitacNewSpeakerChevron);
            resp.add(getName(), response);
        }
    }

    /**
     * Like the other auto-captioning readers below, this returns its default unless the global
     * auto-captioning switch is on, the account id is non-null and the ACL lookup succeeds. The
     * default here is true.
     */
    public static boolean isAutoCaptioningEnabled(Context ctx, Id accountID) {
        boolean accountLevelAutoCCValue = true;
        if (ConfigProperty.autoCaptioningEnabled) {
            Row accountLeveAutoCCFeature = null;
            try {
                if (accountID != null) {
                    accountLeveAutoCCFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_FEATURE_ACCOUNT_LEVEL);
                    accountLevelAutoCCValue = accountLeveAutoCCFeature.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Specific Auto Captioning Flag is not configured for this accont.");
            }
        }
        return accountLevelAutoCCValue;
    }

    /**
     * The default is false, so an account with no stored value does not start with auto captions
     * on.
     */
    public static boolean isAutoCaptioningDefault(Context ctx, Id accountID) {
        boolean accountLevelAutoCCValue = false;
        if (ConfigProperty.autoCaptioningEnabled) {
            Row accountLeveAutoCCFeature = null;
            try {
                if (accountID != null) {
                    accountLeveAutoCCFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_DEFAULT_ACCOUNT_LEVEL);
                    accountLevelAutoCCValue = accountLeveAutoCCFeature.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this accont.");
            }
        }
        return accountLevelAutoCCValue;
    }

    /**
     * The default is true; the lookup and fallback rules match isAutoCaptioningEnabled.
     */
    public static boolean isAutoCaptioningAllowHost(Context ctx, Id accountID) {
        boolean accountLevelAutoCCAllowHostValue = true;
        if (ConfigProperty.autoCaptioningEnabled) {
            Row accountLeveAutoCCAllowHostFeature = null;
            try {
                if (accountID != null) {
                    accountLeveAutoCCAllowHostFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_ALLOW_HOST_ACCOUNT_LEVEL);
                    accountLevelAutoCCAllowHostValue = accountLeveAutoCCAllowHostFeature.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this accont.");
            }
        }
        return accountLevelAutoCCAllowHostValue;
    }

    /**
     * The default is false; any exception, including reading from a null row, leaves it false.
     */
    public static boolean isAutoCaptioningAllRoomsOn(Context ctx, Id accountID) {
        boolean accountLevelAutoCCAllRoomsOnValue = false;
        if (ConfigProperty.autoCaptioningEnabled) {
            Row accountLevelAutoCCAllRoomsOnFeature = null;
            try {
                if (accountID != null) {
                    accountLevelAutoCCAllRoomsOnFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_ALL_ROOMS_ON_ACCOUNT_LEVEL);
                    accountLevelAutoCCAllRoomsOnValue = accountLevelAutoCCAllRoomsOnFeature.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this accont.");
            }
        }
        return accountLevelAutoCCAllRoomsOnValue;
    }

    /**
     * The default is false, matching isAutoCaptioningAllRoomsOn.
     */
    public static boolean isAutoCaptioningAllRoomsOff(Context ctx, Id accountID) {
        boolean accountLevelAutoCCAllRoomsOffValue = false;
        if (ConfigProperty.autoCaptioningEnabled) {
            Row accountLevelAutoCCAllRoomsOffFeature = null;
            try {
                if (accountID != null) {
                    accountLevelAutoCCAllRoomsOffFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_ALL_ROOMS_OFF_ACCOUNT_LEVEL);
                    accountLevelAutoCCAllRoomsOffValue = accountLevelAutoCCAllRoomsOffFeature.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this accont.");
            }
        }
        return accountLevelAutoCCAllRoomsOffValue;
    }

    /**
     * The default is true.
     */
    public static boolean isAutoCaptioningAllowHostWhenOn(Context ctx, Id accountID) {
        boolean accountLevelAutoCCAllowHostWhenOnValue = true;
        if (ConfigProperty.autoCaptioningEnabled) {
            Row accountLevelAutoCCAllowHostWhenOnFeature = null;
            try {
                if (accountID != null) {
                    accountLevelAutoCCAllowHostWhenOnFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_ALLOW_HOST_WHEN_ON_ACCOUNT_LEVEL);
                    accountLevelAutoCCAllowHostWhenOnValue = accountLevelAutoCCAllowHostWhenOnFeature.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this accont.");
            }
        }
        return accountLevelAutoCCAllowHostWhenOnValue;
    }

    /**
     * The default is true.
     */
    public static boolean isAutoCaptioningAllowHostWhenOff(Context ctx, Id accountID) {
        boolean accountLevelAutoCCAllowHostWhenOffValue = true;
        if (ConfigProperty.autoCaptioningEnabled) {
            Row accountLevelAutoCCAllowHostWhenOffFeature = null;
            try {
                if (accountID != null) {
                    accountLevelAutoCCAllowHostWhenOffFeature = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_ALLOW_HOST_WHEN_OFF_ACCOUNT_LEVEL);
                    accountLevelAutoCCAllowHostWhenOffValue = accountLevelAutoCCAllowHostWhenOffFeature.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this accont.");
            }
        }
        return accountLevelAutoCCAllowHostWhenOffValue;
    }
    
    /**
     * The default is false, so room-level language selection stays allowed unless the account's
     * flag says otherwise.
     */
    public static boolean isRoomLevelLangSelectionDisabled(Context ctx, Id accountID) {
        boolean roomLevelLangSelectionDisabled = false;
        if (ConfigProperty.autoCaptioningEnabled) {
            try {
                if (accountID != null) {
                    Row roomLevelLangSelectionDisabledRow = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_DISABLE_ROOM_LEVEL_LANG_SELECTION);
                    roomLevelLangSelectionDisabled = roomLevelLangSelectionDisabledRow.getBoolean("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this account.");
            }
        }
        return roomLevelLangSelectionDisabled;
    }
    
    /**
     * Falls back to "en" when the switch is off, the account is null or the lookup throws;
     * otherwise it returns whatever string value is stored.
     */
    public static String getLanguageSelectedAtAccount(Context ctx, Id accountID) {
        String languageSelectedAtAccount = "en";
        if (ConfigProperty.autoCaptioningEnabled) {
            try {
                if (accountID != null) {
                    Row languageSelectedAtAccountRow = ACLDAL.getAclFieldValueById(ctx, accountID, FieldName.AF_AUTO_CAPTIONING_LANGUAGE_SELECTED);
                    languageSelectedAtAccount = languageSelectedAtAccountRow.getString("value");
                }
            } catch (Exception e) {
                CCAPPManager.logger.info("Account Level Auto Captioning Feature is not configured for this account.");
            }
        }
        return languageSelectedAtAccount;
    }

    /**
     * Sends a startAutoCaptions event over the caller's channel with the post URL, room ids and
     * language. When there is no usable channel ticket, nothing is sent and the response stays
     * empty.
     */
    private static class StartAutoCaptions extends ActionHandler  {
        public StartAutoCaptions() {
        }

        public String getName() {
            return "start-auto-captions";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "ACCOUNT";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            String cpsCaptionPostUrl = req.getStringValue("cpsCaptionPostUrl");
            String roomScoId = req.getString(CCAPPProvider.SCO_ID);
            String meetingLanguage = req.getStringValue("language");
            String roomId = req.getStringValue("roomId");
            
			/*
			 * Replace the protocol of the given URL with the configured admin protocol,
			 * keeping the rest of the URL.
			 */
            if (cpsCaptionPostUrl != null && !cpsCaptionPostUrl.isEmpty()) {
                // Only the segment after the first "://" (and before any second one) is kept,
                // appended directly to adminProtocol with no separator added here. A URL without
                // "://" passes through unchanged.
                final String[] s_URL = cpsCaptionPostUrl.split("://");
                if (s_URL.length > 1) {
                    cpsCaptionPostUrl = ConfigProperty.adminProtocol + s_URL[1];
                }
            }
            String channelTicket = req.getStringValue("channel-ticket");
            Row.emptyRow();
            
            Map<String, String> obj = new HashMap<String, String>();
            obj.put("cpsCaptionPostUrl", cpsCaptionPostUrl);
            obj.put("roomScoId", roomScoId);
            obj.put("language", meetingLanguage);
            obj.put("roomId", roomId);
            // Timestamps and diarization are always requested when captions are started from this
            // handler.
            obj.put("enableTimestampsDiarization", "true");
            
            // A null ticket or the literal "none" means no channel is established, so the event is
            // skipped without an error.
            if (channelTicket != null && !channelTicket.equals("none")) {
                CASEventQueue.sendEstablishedChannelEvent(channelTicket, "startAutoCaptions", obj);
            }  
        }
    }
    
    /**
     * Sends a stopAutoCaptions event for the room. It skips sending under the same ticket rule as
     * the start handler.
     */
    private static class StopAutoCaptions extends ActionHandler  {
        public StopAutoCaptions() {
        }

        public String getName() {
            return "stop-auto-captions";
        }

        public int getUpdate() {
            return 1;
        }

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return "ACCOUNT";
        }

        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            String channelTicket = req.getStringValue("channel-ticket");
            String roomScoId = req.getString(CCAPPProvider.SCO_ID);
            String roomId = req.getStringValue("roomId");
            Row.emptyRow();
            
            // roomScoId and roomId are put even when null, since HashMap accepts null values.
            Map<String, String> obj = new HashMap<String, String>();
            obj.put("roomScoId", roomScoId);
            obj.put("roomId", roomId);
            if (channelTicket != null && !channelTicket.equals("none")) {
                CASEventQueue.sendEstablishedChannelEvent(channelTicket, "stopAutoCaptions", obj);
            }  
        }
    }
    
    /**
     * Forwards changed captioning preferences for a room. Only the optional fields the caller
     * supplied are included, so the receiver can tell a missing setting from a change.
     */
    private static class UpdateCaptioningPreferences extends ActionHandler  {
        public UpdateCaptioningPreferences() {
        }
        
        public String getName() {
            return "update-captioning-preferences";
        }
        
        public int getUpdate() {
            return 1;
        }
        
        public long getAccess() {
            return 5L;
        }
        
        public String getModuleId() {
            return "ACCOUNT";
        }
        
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            String channelTicket = req.getStringValue("channel-ticket");
            String roomScoId = req.getString(CCAPPProvider.SCO_ID);
            String meetingLanguage = req.getStringValue("language");
            String clearCaptions = req.getStringValue("clear-captions");
            String roomId = req.getStringValue("roomId");
            
            Map<String, String> obj = new HashMap<String, String>();
            obj.put("roomScoId", roomScoId);
            // clearCaptions and language are added only when present; roomScoId and roomId are
            // always put, possibly as null.
            if (clearCaptions!= null) {
                CCAPPManager.logger.info("UpdateCaptioningPreferences: flag received clearCaptions: " + clearCaptions);
                obj.put("clearCaptions", clearCaptions);
            }
            if (meetingLanguage != null) {
                CCAPPManager.logger.info("UpdateCaptioningPreferences: flag received meetingLanguage: " + meetingLanguage);
                obj.put("language", meetingLanguage);
            }
            obj.put("roomId", roomId);
            // Same ticket rule as the other auto-caption handlers: without a usable ticket the
            // preferences are silently not sent.
            if (channelTicket != null && !channelTicket.equals("none")) {
                CASEventQueue.sendEstablishedChannelEvent(channelTicket, "updateCaptioningPreferences", obj);
            }
        }
    }
    
    /**
     * Lists the configured auto-captioning languages as XML, each with its display name in its own
     * language.
     */
    private static class FetchCaptioningLocaleList extends ActionHandler  {
        public FetchCaptioningLocaleList() {
        }
        
        public String getName() {
            return "captioning-locale-list";
        }
        
        public int getUpdate() {
            return 1;
        }
        
        public long getAccess() {
            return 5L;
        }
        
        public String getModuleId() {
            return "ACCOUNT";
        }
        
        public void execute(final Context ctx, final ActionRequest req, final ActionResponse resp) throws Exception {
            Element captioningLocaleList = new Element("captioningLocales");
            final String captioningLocales = ConfigProperty.autoCaptioningLanguageList;
            // A null or empty configuration yields an empty captioningLocales element rather than
            // an error.
            if (captioningLocales != null && !captioningLocales.isEmpty()) {
                String[] captioningLocaleArray = captioningLocales.split(",");
                for (String captioningLocale : captioningLocaleArray) {
                    // Each comma-separated entry is used as given, without trimming. For example,
                    // "fr" becomes an element with id "fr" whose text is the French name of
                    // French.
                    Locale locale = new Locale(captioningLocale);
                    Element captioningLocaleElement = new Element("captioningLocale");
                    captioningLocaleElement.setAttribute("id", captioningLocale);
                    captioningLocaleElement.addContent(locale.getDisplayName(locale));
                    captioningLocaleList.addContent(captioningLocaleElement);
                }

            }
            resp.add(captioningLocaleList);
        }
    }

}
