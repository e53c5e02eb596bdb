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
import com.lanvadex.airspeed.util.CryptoUtil;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.IdentityTicket;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds static checks shared by SCO actions and registers two nested handlers: get-identity-ticket
 * and provide-identity-ticket.
 */
public class DataManager extends ActionDispatcher {

	private static final Logger logger = LogManager.getLogger(DataManager.class);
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

		// The retry limit is read from the original sco, not its source, so a link or event keeps
		// its own attempt count.
		if (!sco.isNull(Sco.MAX_RETRIES) && ScoDAL.reachedMaxRetries(ctx, sco)) {
			throw new StatusException.NoAccess.NoRetry();
		}

		isTraining = ScoDAL.isTraining(ctx, scoToCheck);
		if (isTraining) {
			if (Sco.TYPE_CONTENT.equals(scoToCheck.getString(Sco.TYPE))) {
				boolean isReviewMode = true;
				Row transcript = null;
				try {
					// NoData here means the user never entered the content, so the start value of
					// review mode is cleared.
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
							// A link transcript overrides the content transcript only if it was
							// created strictly later; equal dates keep the content result.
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
					// A missing curriculum transcript is treated as a first attempt and is let
					// through.
					Row curriculumTranscript = ScoDAL.getEvilCurriculumTranscriptFromSession(ctx, scoToCheck.getId(Sco.ID), true);
					if (!curriculumTranscript.getString(Transcript.STATUS).equals(Transcript.STATUS_INCOMPLETE))
						throw new StatusException.NoAccess.NoRetry();
				} catch (StatusException.NoData e) {
					// do not throw an error
				}
			}
		}
	}
	public static String fixGuestName(String guestName){
		String prefix = ConfigProperty.meetingGuestNamePrefix;
		guestName = guestName.trim();
		// The prefix check ignores case on the name but not on the prefix, so a prefix with
		// capitals never matches. In that case the prefix is added again.
		if (guestName.toLowerCase().startsWith(prefix)) {
			return guestName;
		}

		return prefix + " " + guestName;
	}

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
                                        initVector = ACLDAL.getPasscodeInitVectorValue(ctx, req.getId(Sco.ID));
                                        // The param must hold at least three parts split on "::":
                                        // part 1 is the session id and part 2 is the passcode.
                                        // Fewer parts raise an index error, which is reported as
                                        // an invalid passcode.
                                        decryptedPasscode = CryptoUtil.decryptAESStringByInitVectorOrDefault(passcodeParam.split("::")[2], initVector);
					decryptedSessionId = CryptoUtil.decryptAESStringByInitVectorOrDefault(passcodeParam.split("::")[1], initVector);
				}catch (Exception e) {
					throw new StatusException.Invalid.Passcode(FieldName.AF_MEETING_PASSCODE, 0);
				}
				// The session check comes before the passcode check, so an encrypted passcode
				// taken from another session is refused even when it is correct.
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

	public static boolean isEventUrl(String url){
		// Matches only on the end of the URL, so query strings or trailing slashes make this
		// false.
		return url.endsWith("event/event_info.html") || url.endsWith("event/registration.html") || url.endsWith("event/speaker_info.html") || url.endsWith("event/login.html") || url.endsWith("show-event-catalog");
	}

	public static boolean isEventRegistration(String url){
		return url.endsWith("event/registration.html");
	}

	public static boolean isEventLogin(String url){
		return url.endsWith("event/login.html");
	}

	public static String getDecryptedPasscodeValue(Context ctx, Id scoId) throws Exception {
		String roomPasscode = "";
		try{
			roomPasscode = ScoDAL.getPasscodeValue(ctx, scoId);
			// Only values marked "#V1#" count as stored passcodes; any other stored value gives an
			// empty string. If no init vector exists, the marked value is returned still
			// encrypted.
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

	public static void checkRecordingPasscode(Context ctx, ActionRequest req, ActionResponse resp,
			Row sco) throws Exception {
		String PASSCODE = "recording-passcode";
		String recPasscode = "";
		try {
			// Proxy viewers skip the recording passcode check entirely.
			if(ctx.getUserType() != null && ctx.getUserType().equals(Principal.TYPE_PROXY_VIEWER)) {
				return;
			}
			ActionRequest aReq = new ActionRequest(Row.emptyRow(), ctx);
			ActionResponse aResp = new ActionResponse();
			aReq.set("filter-field-id", FieldName.AF_MEETING_PASSCODE);
			aReq.set(AclField.ID, sco.getString(Sco.ID));

			ctx.dispatch("acl-field-info", aReq, aResp);

			Map aclF = aResp.getResultMap();
			// The passcode is used only when the result map has exactly one entry and at least one
			// acl field. Otherwise recPasscode stays empty and no passcode is required.
			if (aclF.size() == 1 && ((Object[]) aResp.getResultMap().get("acl-fields")).length > 0) {
				Map m = (Map) ((Object[]) aResp.getResultMap().get("acl-fields"))[0];
				String pc = (String) m.get(AclField.VALUE);
				if (null != pc && pc.length() > 0) {
					if(pc.startsWith("#V1#")){
						String initVector = ACLDAL.getPasscodeInitVectorValue(ctx, sco.getId(Sco.ID));
						recPasscode = CryptoUtil.decryptAESStringByInitVectorOrDefault(pc, initVector);
						// A blank init vector means the value was decrypted with the default. It
						// is then stored again together with a new init vector.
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
				// The initialpasscode marker is added before the throw, so the caller can tell a
				// first prompt from a wrong entry.
				resp.add("initialpasscode", Row.emptyRow().set("initial", "true"));
				throw new StatusException.Invalid.RecordingPasscode("passcode", 0);
			} else {
				// Check if need decrypt passcode
				try{
					String[] pcs = (String[]) req.getMap().get(PASSCODE);
					String sessionId; 
					boolean matchedPC = false;
					String val = null;
					for(String pc: pcs){
						if(pc.startsWith("$$")){
							// This splits rpc, the first request value, rather than pc, so every
							// "$$" entry is checked against the first value's parts.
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
					if(!matchedPC){
						throw new StatusException.Invalid.RecordingPasscode("passcode", 0);
					}
				}catch(Exception e){
					throw new StatusException.Invalid.RecordingPasscode("passcode", 0);
				}
			}
		}
	}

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
			// With one-time tokens turned off, an empty identity-token row is returned.
			if (ConfigProperty.useOneTimeTokensForRTMPConnection) {
				String ticket = req.getString(Transcript.TICKET);
				// Maps the ticket to its transcript, then hands the transcript id on to
				// provide-identity-ticket through the same request.
				Row transcript = ScoDAL.getTranscriptByTicket(ctx, ticket);
				req.set(Transcript.ID, transcript.getId(Transcript.ID));
				ctx.dispatch("provide-identity-ticket", req, resp);
				// The value is read from the response of the nested dispatch, so it depends on
				// that handler adding "identity-ticket".
				String token = ((Map) resp.getResultMap().get("identity-ticket")).get(IdentityTicket.TOKEN).toString();
				r.set("token", token);
			}

			resp.add("identity-token", r);
		}

	}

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
					// No ticket exists yet, so a new token is generated and stored for this
					// transcript.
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
