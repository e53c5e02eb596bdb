/*
 * Routes closed-caption text for a meeting and manages the caption tokens that external captioning
 * providers use. handleCCData looks up the host running the sco's active meeting. On this host it
 * dispatches the "send-cc-message" action, which pushes the request over RTMP to the meeting
 * instance. On another host it POSTs the text to that host's caption service URL. The token
 * handlers create or reuse, and disable, a CCAPPProvider row per sco and provider meeting id, and
 * the isClosedCaptioningEnabled overloads combine the global config flag with an account-level
 * check.
 */
package com.lanvadex.breeze.ccapp;

import com.adobe.connect.dal.ACLDAL;
import com.adobe.connect.dal.CCAppDAL;
import com.adobe.connect.dal.MeetingDAL;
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
import com.lanvadex.breeze.model.Sco;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CCAPPManager extends ActionDispatcher {
	
	private static final Logger logger = LogManager.getLogger(CCAPPManager.class);
	/**
	 * Sent as "method-name" in the request that sendCCMessage forwards to the meeting instance.
	 */
	private static final String AMS_CC_METHOD_NAME = "sendCCMessage";
	/**
	 * Path placed between the host name and the token query in every caption URL built by
	 * createClosedCaptioningURL.
	 */
	private static final String CCHANDLER = "/service/ccsvc";

	static {
		// Each handler is instantiated once, when the class loads; sendCCMessage is instead
		// instantiated by every CCAPPManager construction.
		new CCAppCreateToken();
		new CCAppDisableToken();
		new GetVitacParams();
	}

	public CCAPPManager() {
        new sendCCMessage();
    }
	
	/**
	 * Builds a fresh request holding the token, sco id, message and method name and dispatches it
	 * through the context to the sendCCMessage handler; any status other than OK becomes
	 * ErrorInForwarding.
	 */
	private static void sendCCMessegeAppServer(Context ctx, Id scoID, CaptionsData captionData) throws StatusException, Exception {
		ActionRequest req2 = new ActionRequest(new HashMap(), ctx);
		req2.set("token", captionData.getToken());
		req2.set(CCAPPProvider.SCO_ID, scoID);
		req2.set("message",captionData.getMessage());
		req2.set("method-name", AMS_CC_METHOD_NAME);
		ActionResponse resp = new ActionResponse();
		ctx.dispatch("send-cc-message", req2, resp);
		if(!(ActionResponse.OK == resp.getStatus())){
            throw new StatusException.CCCaptioningError.ErrorInForwarding();
        }
	}
	
    /**
     * When no active meeting host is found for the sco, the lookup row is null and the captions
     * are dropped without error.
     */
    public static void handleCCData(Context ctx, Id scoId, CaptionsData captionData) throws StatusException, Exception {
		Row hostScoMapInfo = MeetingDAL.getActiveMeetingHostInfoBySco(ctx, scoId);
		
		if (hostScoMapInfo != null) {
			Id hostID = hostScoMapInfo.getId(Host.ID);
			// Hosts are compared by database id to decide whether the meeting runs on this server.
			if (hostID.getDatabaseId() == ConfigProperty.hostId.getDatabaseId()) {
				// The sco id comes from the host mapping row, not from the scoId argument.
				Id scoID = hostScoMapInfo.getId(CCAPPProvider.SCO_ID);
				sendCCMessegeAppServer(ctx, scoID, captionData);
			} else {
				String externalName = hostScoMapInfo.getString(Host.NAME);
				String token = captionData.getToken();
				String ccURL = createClosedCaptioningURL(externalName, token);
				logger.info("internal CPS request forwarding with hostname"+ externalName);
				forwardInternalCPSRequest(ccURL, captionData);
			}
        }
	}
	
	//Forwarding the External Captioning Provider request  to internal CPS
	public static void forwardInternalCPSRequest(String ccURL, CaptionsData captiondata) throws Exception {
		URL finalURL;
		// A host name or token that does not form a valid URL makes this throw before any
		// connection is opened.
		finalURL = new URL(ccURL);
		BufferedReader in = null;
		BufferedOutputStream out = null;

		try {
				URLConnection connection = finalURL.openConnection();
				HttpURLConnection http = (HttpURLConnection) connection;
				http.setRequestMethod("POST");
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "text/plane" );
				// The token travels both as a header and in the URL query built by
				// createClosedCaptioningURL.
				http.setRequestProperty("token", captiondata.getToken());
				String payload = captiondata.getMessage();
				byte[] payloadBytes = payload.getBytes("UTF-8");
				// The length counts UTF-8 bytes, not characters, so "é" adds 2.
				http.setRequestProperty("Content-Length", String.valueOf(payloadBytes.length));

				// The body must be written before getInputStream, which completes the request and
				// waits for the reply; a non-success HTTP status makes that call throw.
				connection.getOutputStream().write(payloadBytes);
				
				in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuffer response = new StringBuffer();
				String inputLine;

				// The reply is read to its end, so the method returns only after the remote host
				// has answered in full.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
		} finally {
			// Closing again in finally covers the exception paths; a second close on the reader
			// after the normal close has no effect.
			if(in != null)
				in.close();
			
			if(out != null)
				out.close();
		
		}
	
	
	}
		
	private static String createClosedCaptioningURL(String externalName,
			String token) {
		String proto = ConfigProperty.internalCPSProto;
		String ccURL = proto + "://" + externalName + CCHANDLER + "?token="+ token;
		return ccURL;
	}

	/**
	 * Handles the "send-cc-message" action that sendCCMessegeAppServer dispatches.
	 */
	private static class sendCCMessage extends ActionHandler {

        public long getAccess() {
            return 5L;
        }

        public String getModuleId() {
            return null;
        }

        public String getName() {
            return "send-cc-message";
        }

        public int getUpdate() {
            return 1;
        }

        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
         
            // The account comes from the request when present, otherwise it is looked up from the
            // sco.
            Id accountId = (req.contains(Account.ID)) ? req.getId(Account.ID) : MeetingDAL.getAccount(ctx, req.getId(Sco.ID));
            String instanceName = RTMPManager.getMeetingInstance(accountId, req.getId(Sco.ID));

            // The whole request map is sent as a "meetingAction" to the meeting instance; the
            // reply is not examined, so OK is reported whenever sendMessage returns normally.
            Map response = (Map) RTMPHandler.sendMessage(instanceName, "meetingAction", req.getMap(), false, false, false);
            Row re = Row.emptyRow();
            re.set("status", "OK");
            resp.add("send-cc-message",re);
        }

    }

	/**
	 * Handles "ccapp-create-token", returning a caption token for a sco and provider meeting id,
	 * and the URL that carries it.
	 */
	private static class CCAppCreateToken extends ActionHandler {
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

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			Id scoID = req.getId(CCAPPProvider.SCO_ID);
			// Permission 8 on the sco is checked before anything is read or written; a failure
			// throws and ends the action.
			ctx.checkPermissions(8L, scoID);
			Id principalID = req.getId(CCAPPProvider.PRINCIPAL_ID);
			// The account id is stored only when a new provider row is created.
			Id accountID = (req.contains(Account.ID)) ? req
					.getId(Account.ID) : MeetingDAL.getAccount(ctx,
					req.getId(Sco.ID));
			String providerMeetingId = req
					.getString(CCAPPProvider.PROVIDER_MEETING_ID);

			String token;
			CCAPPProvider ccAppProvider = new CCAPPProvider();
			try {
				// check if the ccapp provider already exists for this sco
				Row providerByScoId = CCAppDAL
						.getCCProviderByScoIdAndMeetingProviderId(ctx, scoID,
								providerMeetingId);
				// When a provider already exists, its token and fields are copied into the
				// response object, and nothing is written.
				token = providerByScoId.getString(CCAPPProvider.TOKEN);
				// dont generate a new token
				ccAppProvider.set(CCAPPProvider.CCAPP_PROVIDER_ID, providerByScoId.getId(CCAPPProvider.CCAPP_PROVIDER_ID));
				ccAppProvider.set(CCAPPProvider.PROVIDER_MEETING_ID, providerByScoId.getString(CCAPPProvider.PROVIDER_MEETING_ID));
				ccAppProvider.set(CCAPPProvider.TOKEN, token);
				ccAppProvider.set(CCAPPProvider.SCO_ID, providerByScoId.getId(CCAPPProvider.SCO_ID));
				ccAppProvider.set(CCAPPProvider.ACCOUNT_ID, providerByScoId.getId(CCAPPProvider.ACCOUNT_ID));
				ccAppProvider.set(CCAPPProvider.PRINCIPAL_ID, providerByScoId.getId(CCAPPProvider.PRINCIPAL_ID));
				ccAppProvider.set(CCAPPProvider.DISABLED, providerByScoId.getDate(CCAPPProvider.DISABLED));
				ccAppProvider.set(CCAPPProvider.DATE_MODIFIED, providerByScoId.getDate(CCAPPProvider.DATE_MODIFIED));
			} catch (StatusException.NoData e) {
				// generate a new token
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
			// The URL is built from the account's domain name, whereas handleCCData builds it from
			// the meeting host's name.
			String domainName = ctx.fetch(new Account(accountID)).getString(Account.DOMAIN_NAME);
			String ccUrlToken = createClosedCaptioningURL(domainName, token);
		
			Row response = Row.emptyRow();
			response.set("token-created", "OK");
			Row ccUrlTokenRow = Row.emptyRow();
			ccUrlTokenRow.set("ccUrlToken", ccUrlToken);
			// The response carries the provider row under the handler name and the caption URL row
			// under "ccUrlToken".
			resp.add(getName(), ccAppProvider);
			resp.add("ccUrlToken", ccUrlTokenRow);
		}
	}

	/**
	 * Handles "ccapp-disable-token", marking the provider for a sco and provider meeting id as
	 * disabled.
	 */
	private static class CCAppDisableToken extends ActionHandler {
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

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			Id scoId = req.getId(CCAPPProvider.SCO_ID);

			ctx.checkPermissions(8L, scoId);
			String providerMeetingId = req
					.getString(CCAPPProvider.PROVIDER_MEETING_ID);
			
			Row response = Row.emptyRow();
				
				try{
					
			    	 // Throws NoData when no provider exists; that case is answered with a message
			    	 // rather than an error.
			    	 Row providerByScoId = CCAppDAL.getCCProviderByScoIdAndMeetingProviderId(ctx, scoId, providerMeetingId);
					 
					 Id ccProviderId = providerByScoId.getId(CCAPPProvider.CCAPP_PROVIDER_ID);
					 // The object carries only the provider id and the two fields set below before
					 // it is saved.
					 CCAPPProvider ccAppProvider = new CCAPPProvider(ccProviderId);
					 ccAppProvider.set(CCAPPProvider.DISABLED, true);
					 ccAppProvider.set(CCAPPProvider.DATE_MODIFIED, ctx.getDate());
					 ctx.update(ccAppProvider);
					 response.set("token-disabled", "Token disabled");
			    	} catch (StatusException.NoData e) {
			    		response.set("token-disabled", "Deleted provider has no token to disable");
				}
			resp.add(getName(), response);
		}
	}
	
	/**
	 * Starts at true, so a null account id or a failed ACL lookup, which is only logged, leaves
	 * captioning reported as enabled.
	 */
	public static boolean isClosedCaptioningEnabled(Context ctx, Id accountID) {
		boolean accountLevelCCValue = true;
		if (ConfigProperty.closedCaptioningEnabled) {
			Row accountLeveCCFeature = null;
			try {
				if (accountID != null) {
					accountLeveCCFeature = ACLDAL
							.getAclFieldValueById(
									ctx,
									accountID,
									FieldName.AF_CLOSED_CAPTIONING_FEATURE_ACCOUNT_LEVEL);
					// The stored ACL "value" decides the result when the global flag is on and the
					// lookup succeeds.
					accountLevelCCValue = accountLeveCCFeature
							.getBoolean("value");
				}
			} catch (Exception e) {
				logger.info("Account Level CC Feature is not configured for this accont.");
			}
		}
		return accountLevelCCValue;
	}

	/**
	 * Starts at false; the result becomes true only when the global flag is on and the lookup
	 * finds a row for the token, and exceptions are logged and leave it false.
	 */
	public static boolean isClosedCaptioningEnabled(Context ctx, String token) {
		boolean accountLevelCCValue = false;
		if (ConfigProperty.closedCaptioningEnabled) {
			Row accountLeveCCFeature = null;
			try {
				accountLeveCCFeature = CCAppDAL.isCCEnabledAccount(ctx, token);
				if(accountLeveCCFeature !=null){
					accountLevelCCValue = true;
				}
			} catch (Exception e) {
				logger.info("Account Level CC Feature is not configured for this accont.");
			}
		}
		return accountLevelCCValue;
	}
	
	/**
	 * Returns three configured values under fixed keys and reads nothing from the request.
	 */
	private static class GetVitacParams extends ActionHandler {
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

		public void execute(Context ctx, ActionRequest req, ActionResponse resp)
				throws Exception {
			Row response = Row.emptyRow();
			
		
			String vitacToken = ConfigProperty.vitacToken;
			String vitacNewStoryChevron = ConfigProperty.vitacNewStoryChevron;
			String vitacNewSpeakerChevron = ConfigProperty.vitacNewSpeakerChevron;
			
			response.set("vitac-token", vitacToken);
			response.set("vitac-new-story-chevron", vitacNewStoryChevron);
			response.set("vitac-new-speaker-chevron", vitacNewSpeakerChevron);
			
			resp.add(getName(), response);
		}
	}
	
}
