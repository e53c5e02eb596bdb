/*
 * Manages channel tickets, the sessions of hidden recording users, and the audio/video option
 * flags for meetings, backed by PPS_CHANNEL_TICKETS, PPS_USER_SESSIONS and ACL field rows. A
 * channel ticket ties an asset and sco to a stored pair of server and client URLs. Two
 * process-wide caches keep asset-to-ticket and ticket-to-URL lookups off the database, and the URL
 * setter writes through to its cache. The two session methods run their writes in their own
 * Context transaction: each finds or creates a hidden per-account user, grants it access, inserts
 * a session row and returns URLs through the caller's map. The remaining methods combine global
 * ConfigProperty switches, account features and per-account or per-sco ACL fields into the Row
 * flags that callers read.
 */
package com.adobe.connect.dal;

import com.adobe.connect.cache.PrettyGoodCache;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.BaseServlet;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.acl.QuotaManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.Asset;
import com.lanvadex.breeze.model.AssetChannelTicket;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.ScoAsset;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.User;
import com.lanvadex.breeze.sco.ScoLicenseTypeManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectApplicationServerDAL {
	
	private static final Logger logger = LogManager.getLogger(ConnectApplicationServerDAL.class);

	/**
	 * Sentinel stored in the asset cache and returned when an asset has no channel ticket row, so
	 * callers must treat it like null.
	 */
	public static final String NO_CHANNEL_TICKET = "none";

	/**
	 * Keys written into the info Rows built below; the anonymize keys are also read from the
	 * caller's map in createWebRTCRecordingSession.
	 */
	public final static String WEBRTC_OPTION_IS_SELECTED = "webrtc-option-is-selected";
	public final static String WEBRTC_OPTION_IS_SELECTABLE = "webrtc-option-is-selectable";

	public final static String ENHANCED_NOISE_SUPPRESSION_IS_SELECTED = "enhanced-noise-supression-is-selected";
	public final static String ENHANCED_NOISE_SUPPRESSION_IS_SELECTABLE = "enhanced-noise-supression_is-selectable";

	public final static String ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS = "webrtc-anonymize-recordings-options";
	public final static String ANONYMIZE_RECORDING = "anonymize-recording";
	public final static String ANONYMIZE_ALL_RECORDINGS = "anonymize-all";
	public final static String PROVIDE_OPTION_TO_ANONYMIZE_ON_RECORDING_START = "option-to-anonymize";
	public final static String HOST_ANONYMIZATION_OPTION = "host-anonymization-option";

	public final static String WEBRTC_ADMIN_ACCOUNT_OPTION = "webrtc-admin-account-option-selectable";
	public final static String WEBRTC_MEETINGS_CAN_LAUNCH_IN_APP = "webrtc-meetings-can-launch-in-app";
	public final static String WEBRTC_CONNECTION_TEST_PAGE_URL = "webrtc-connection-test-page-url";

	/**
	 * Permission the recording user must hold on the sco; createWebRTCRecordingSession rewrites
	 * any other stored permission to this one.
	 */
	public static final String RECORDING_USER_PERMISSION = AclEntry.VIEW;

	public final static String ACCOUNT_ANONYMIZE_RECORDING = "account-anonymize-recordings";
	public final static String WEBRTC_RECORDING_RESOLUTION = "webrtc-recording-resolution";
	public final static String WEBRTC_FULL_HD_RECORDING_DISABLED = "webrtc-full-hd-recording-disabled";
	public final static String SHOW_ENTRY_PAGE_FOR_MEETING_ROOM = "show-entry-page";
	public final static String IS_ENTRY_PAGE_FOR_SELECTED_MEETING_ROOM = "is-entry-page-selected";
	public final static String IS_EASE_OF_USE_ENABLED = "is-ease-of-use-enabled";
	public final static String USE_LIVEKIT_AUDIO_VIDEO = "use-livekit-audio-video";

	/**
	 * Holds the server and client URL pair kept in a ticket's NCC_CLUSTER_URL column and in
	 * channelTicketUrlCache; both fields are final, so a cached instance does not change after it
	 * is stored.
	 */
	private static class CASUrlWrapper {
		private final String serverApiUrl;
		private final String clientApiUrl;
		private static Gson gson = new Gson();

		private CASUrlWrapper(String serverApiUrl, String clientApiUrl) {
			this.serverApiUrl = serverApiUrl;
			this.clientApiUrl = clientApiUrl;
		}

		/**
		 * Reverses toEncodedString: drops the first character (the leading space) and parses the
		 * rest as a JSON string array, with index 0 the server URL and index 1 the client URL. For
		 * the stored text ` ["s","c"]` the result has server "s" and client "c".
		 */
		private static CASUrlWrapper getFromString(String str) throws Exception {
			String[] urls = gson.fromJson(str.substring(1), String[].class);
			return new CASUrlWrapper(urls[0], urls[1]);
		}

		/**
		 * Writes a single space followed by the JSON array [server, client]; getFromString depends
		 * on that one-character prefix, so both must change together.
		 */
		private String toEncodedString() throws Exception {
			String[] sarr = {this.serverApiUrl, this.clientApiUrl};
			return " " + gson.toJson(sarr);
		}
	}

	/**
	 * Ticket-to-URL cache, filled both by reads and by setCasUrlForChannelTicket; entries live for
	 * webRTCChannelTicketUrlCacheTTLSeconds.
	 */
	private static final PrettyGoodCache<CASUrlWrapper> channelTicketUrlCache = PrettyGoodCache.createCache("channel-ticket-url-cache");
	/**
	 * Cache from asset database id to ticket; it also holds NO_CHANNEL_TICKET for assets without a
	 * ticket, so misses are cached too.
	 */
	private static final PrettyGoodCache<String> assetIdChannelTicketCache = PrettyGoodCache.createCache("asset-id-channel-ticket-cache");

	/**
	 * Resolves the asset to its ticket and then to the cached or stored URL pair; null when the
	 * asset has no ticket or the ticket has no URL.
	 */
	public static String getCASClientUrlForAssetId(Context ctx, Id assetId) throws Exception {
		CASUrlWrapper wrapper = getCASUrlBaseForAssetId(ctx, assetId);
		return wrapper == null ? null : wrapper.clientApiUrl;
	}

	public static String getCASServerUrlForChannelTicket(Context ctx, String channelTicket) throws Exception {
		CASUrlWrapper wrapper = getCASUrlBaseForChannelTicket(ctx, channelTicket);
		return wrapper == null ? null : wrapper.serverApiUrl;
	}
	public static String getCASClientUrlForChannelTicket(Context ctx, String channelTicket) throws Exception {
		CASUrlWrapper wrapper = getCASUrlBaseForChannelTicket(ctx, channelTicket);
		return wrapper == null ? null : wrapper.clientApiUrl;
	}

	/**
	 * Both null and the NO_CHANNEL_TICKET sentinel end the lookup here, so the sentinel is never
	 * used as a ticket key.
	 */
	private static CASUrlWrapper getCASUrlBaseForAssetId(Context ctx, Id assetId) throws Exception {
		String channelTicket = getChannelTicketForAssetId(ctx, assetId);
		if (channelTicket != null && !ConnectApplicationServerDAL.NO_CHANNEL_TICKET.equals(channelTicket)) {
			return getCASUrlBaseForChannelTicket(ctx, channelTicket);
		}
		return null;
	}

	private static CASUrlWrapper getCASUrlBaseForChannelTicket(Context ctx, String channelTicket) throws Exception {
		// A cache hit skips the query; a ticket whose column is null is not cached, so each later
		// call for it queries again.
		CASUrlWrapper url = channelTicketUrlCache.cacheLookup(channelTicket);
		if (url != null) {
			return url;
		}

		Statement ps = ctx.prepareStatement(
				"SELECT NCC_CLUSTER_URL from PPS_CHANNEL_TICKETS WITH (NOLOCK) where CHANNEL_TICKET=?");
		ps.setSensitiveString(1, channelTicket);
		Row row = ps.getRow();

		String str = row.getString("ncc-cluster-url");
		final CASUrlWrapper wrapper;
		if (str != null) {
			wrapper = CASUrlWrapper.getFromString(str);
			// Only parsed, non-null pairs are cached, using the URL cache TTL.
			channelTicketUrlCache.cacheObject(channelTicket, wrapper, ConfigProperty.webRTCChannelTicketUrlCacheTTLSeconds);
		} else {
			wrapper = null;
		}
		return wrapper;
	}

	/**
	 * Overwrites the stored pair and then puts the same wrapper in the cache, so later reads
	 * through this cache see the new URLs at once instead of an entry that has not yet expired.
	 */
	public static void setCasUrlForChannelTicket(Context ctx, String channelTicket, String serverUrl, String clientUrl) throws Exception {
		CASUrlWrapper wrapper = new CASUrlWrapper(serverUrl, clientUrl);
		Statement ps = ctx.prepareStatement(
				"UPDATE PPS_CHANNEL_TICKETS set NCC_CLUSTER_URL=? where CHANNEL_TICKET=?");
		ps.setString(1, wrapper.toEncodedString());
		ps.setSensitiveString(2, channelTicket);
		ps.executeUpdate();
		channelTicketUrlCache.cacheObject(channelTicket, wrapper, ConfigProperty.webRTCChannelTicketUrlCacheTTLSeconds);
	}

	/**
	 * Picks the asset row with the highest version for the sco; for versions 1, 2 and 3 it returns
	 * the asset of version 3.
	 */
	public static Id getLatestScoAssetId(Context ctx, Id sco) throws Exception {
		Statement ps = ctx.prepareStatement("select top 1 asset_id from pps_sco_assets WITH (NOLOCK) where sco_id=? order by version desc");
		ps.setId(1, sco);
		return ps.getRow().getId("asset-id");
	}

	/**
	 * Returns every AssetChannelTicket column for the ticket; createWebRTCRecordingSession reads
	 * its SCO_ID and ASSET_ID.
	 */
	public static Row getChannelTicket(Context ctx, String channelTicket) throws Exception {
		Statement ps = ctx.prepareStatement("SELECT " + new AssetChannelTicket().getSelectStar()
				+ " FROM PPS_CHANNEL_TICKETS WITH (NOLOCK) WHERE channel_ticket = ? ");
		ps.setSensitiveString(1, channelTicket);
		return ps.getRow();
	}

	public static String getChannelTicketForAssetId(Context ctx, Id assetId) throws Exception {
		// The key is the asset's numeric database id as text.
		String cacheKey = Long.toString(assetId.getDatabaseId());
		PrettyGoodCache.CachedResult<String> cachedResult = assetIdChannelTicketCache.rawCacheLookup(cacheKey);
		// Any cached entry is returned as is, including the NO_CHANNEL_TICKET sentinel.
		if (cachedResult != null) {
			return cachedResult.result;
		}

		String channelTicket;
		Statement ps = ctx.prepareStatement("SELECT channel_ticket from PPS_CHANNEL_TICKETS WITH (NOLOCK) where ASSET_ID=?");
		ps.setId(1, assetId);
		try {
			Row row = ps.getRow();
			channelTicket = row.getString("channel-ticket");
		} catch (StatusException.NoData e) {
			// A missing row becomes the sentinel rather than null, so the miss can be cached and
			// is not queried again until the TTL ends.
			channelTicket = NO_CHANNEL_TICKET;
		}

		// Uses the asset-id TTL, separate from the URL cache TTL.
		assetIdChannelTicketCache.cacheObject(cacheKey, channelTicket, ConfigProperty.webRTCChannelTicketAssetIdCacheTTLSeconds);
		return channelTicket;
	}

	/**
	 * With WebRTC features off the input Rows come back unchanged; otherwise a new Rows is built
	 * without the rows whose loginKey column equals the recording user's name. Rows lacking that
	 * column are kept, and the edit-recording user is not filtered.
	 */
	public static Rows filterOutRecordingSessionUser(Rows rows, String loginKey) throws Exception {
		if (ConfigProperty.enableWebRTCFeatures) {
			List<Row> newRows = new LinkedList<>();
			Iterator<Row> r = rows.iterator();
			while (r.hasNext()) {
				Row row = r.next();
				// contains is checked first so rows without the column are kept instead of
				// reaching getString.
				if (row.contains(loginKey) && row.getString(loginKey).equals(ConfigProperty.webRTCRecordingUserName)) {
					continue;
				}
				newRows.add(row);
			}
			return Rows.getRows(newRows);
		} else {
			return rows;
		}
	}

	/**
	 * Builds a download URL that carries a new session cookie for the hidden edit-recording user.
	 * The sco is fetched with the caller's context first, so a missing sco fails before any write;
	 * all writes then run in a separate transaction that is failed on any Throwable and always
	 * closed. Reads dataMap "version" and adds "downloadUrl".
	 */
	public static void createWebRTCEditRecordingSession(Context callingCtx, Id scoID, Map<String,String> dataMap) throws Exception {
		Row recordingScoRow = callingCtx.fetch(new Sco(scoID));
		if (recordingScoRow == null) {
			throw new StatusException.NoData();
		}

		// A new Context keeps these inserts in their own transaction, independent of the caller's.
		Context ctx = new Context("webrtc-edit-recording-session");
		try {
			ctx.beginTrans();
			// The principal is looked up and created under the calling context's account, not the
			// sco row's account.
			Id scoAccountId = callingCtx.getAccount();

			Id principalId;
			try {
				Row principal = PrincipalDAL.getPrincipalByLoginNoPass(ctx, ConfigProperty.webRTCEditRecordingUserName, scoAccountId);
				principalId = principal.getId(Principal.ID);
			} catch (StatusException.NoData e) {
				// First use for an account: this one new id keys the Acl node parented to the
				// account, the hidden proxy-viewer Principal and the User row.
				principalId = ctx.getNextId();

				Acl acl = new Acl();
				acl.set(Acl.ID, principalId);
				acl.set(Acl.PARENT_ID, scoAccountId);
				ctx.update(acl);

				Principal principal = new Principal();
				principal.set(Principal.ID, principalId);
				principal.set(Principal.IS_HIDDEN, true);
				principal.set(Principal.TYPE, Principal.TYPE_PROXY_VIEWER);
				principal.set(Principal.NAME, ConfigProperty.webRTCEditRecordingUserName);
				principal.set(Principal.LOGIN, ConfigProperty.webRTCEditRecordingUserName);
				principal.set(Principal.ACCOUNT_ID, scoAccountId);
				ctx.update(principal);

				User user = new User();
				user.set(User.ID, principalId);
				ctx.update(user);
			}

			// Grants MANAGE on the recording sco, more than the VIEW given to the plain recording
			// user.
			Row entry = new AclEntry();
			entry.set(AclEntry.ID, scoID);
			entry.set(AclEntry.PRINCIPAL_ID, principalId);
			entry.set(AclEntry.PERMISSION, AclEntry.MANAGE);
			ctx.update(entry);

			// setup session
			long sessionId = ctx.getNextId().getDatabaseId() + 10000000;
			// The session id is the next id plus a fixed offset of 10000000; the cookie is new on
			// each call and becomes the credential in the returned URL.
			String cookie = BaseServlet.generateSessionCookie();
			Calendar sessionExpiration = Calendar.getInstance();
			sessionExpiration.setTime(ctx.getDate());
			// Expiry is the context's current date plus
			// webRTCEditRecordingUserSessionTimeoutMinutes, e.g. 10:00 plus 30 gives 10:30; it is
			// bound to the sixth placeholder, the DISABLED column.
			sessionExpiration.add(Calendar.MINUTE, ConfigProperty.webRTCEditRecordingUserSessionTimeoutMinutes);
			Statement ps = ctx.prepareStatement(
					"INSERT INTO PPS_USER_SESSIONS " +
							"   (SESSION_ID, USER_ID, SESSION_COOKIE, DATE_CREATED, IP_ADDRESS, NAME, DISABLED) VALUES " +
							"   (?,?,?, CURRENT_TIMESTAMP, ?,?,?)");
			ps.setLong(1, sessionId);
			ps.setId(2, principalId);
			ps.setSensitiveString(3, cookie);
			// The session row records the loopback address and the edit user's name.
			ps.setString(4, "127.0.0.1");
			ps.setString(5, ConfigProperty.webRTCEditRecordingUserName);
			ps.setDate(6, sessionExpiration.getTime());
			ps.executeUpdate();

			// The commit comes before the URL is built, so the session row exists before the
			// cookie is handed out.
			ctx.commitTrans();

			// By default the cookie goes in a parameter named session on the admin host; when
			// session headers are on and the sco's account has not disabled the secure header
			// feature, the account's own domain and its derived header name are used instead.
			String sessionHeader = "session";
			String accountDomain = ConfigProperty.adminHost;
			if (ConfigProperty.useSessionHeader && !FeatureManager.isDisabled(recordingScoRow.getId(Sco.ACCOUNT_ID), AccountFeature.FEATURE_SECURE_SESSION_HEADER)) {
				accountDomain = CoreDAL.getAccountDomain(ctx, scoAccountId);
				sessionHeader = Context.getSessionHeaderName(Context.fixHostHeader(accountDomain));
			}

			// set the secure session cookie
			String downloadUrl = ConfigProperty.adminProtocol + accountDomain + recordingScoRow.getString(Sco.URL) + ScoAsset.TYPE_OUTPUT + "/output.zip?download=zip&selectionType=recording&recordingVersion=" + dataMap.get("version");
			// With header "session" and cookie "k", the URL ends in "&session=k".
			downloadUrl += "&" + sessionHeader + "=" + cookie;
			dataMap.put("downloadUrl", downloadUrl);

		} catch (Throwable e) {
			// Rolls back on any failure, including Errors, then rethrows the original.
			ctx.failTrans();
			throw e;
		} finally {
			ctx.close();
		}	
	}

	/**
	 * Sets up the hidden recording user for the sco behind a channel ticket: ensures VIEW access,
	 * inserts a session and a Transcript carrying a random callback ticket, then returns the user
	 * name, principal id, ticket and a recording URL through dataMap. Reads the anonymize keys
	 * from the same map.
	 */
	public static void createWebRTCRecordingSession(Context callingCtx, String channelTicket, Map<String,String> dataMap) throws Exception {
		Row assetChannelTicket = getChannelTicket(callingCtx, channelTicket);
		// A missing ticket ends the call here, before a new Context is opened.
		if (assetChannelTicket == null) {
			throw new StatusException.NoData();
		}

		Context ctx = new Context("webrtc-recording-session");
		try {
			ctx.beginTrans();
			Row sco = new Sco(assetChannelTicket.getId(AssetChannelTicket.SCO_ID));
			sco = ctx.fetch(sco);
			// Unlike the edit-session method, the principal belongs to the sco's own account.
			Id scoAccountId = sco.getId(Sco.ACCOUNT_ID);

			Id principalId;
			try {
				Row principal = PrincipalDAL.getPrincipalByLoginNoPass(ctx, ConfigProperty.webRTCRecordingUserName, scoAccountId);
				principalId = principal.getId(Principal.ID);
			} catch (StatusException.NoData e) {
				principalId = ctx.getNextId();

				Acl acl = new Acl();
				acl.set(Acl.ID, principalId);
				acl.set(Acl.PARENT_ID, scoAccountId);
				ctx.update(acl);

				Principal principal = new Principal();
				principal.set(Principal.ID, principalId);
				principal.set(Principal.IS_HIDDEN, true);
				principal.set(Principal.TYPE, Principal.TYPE_PROXY_VIEWER);
				principal.set(Principal.NAME, ConfigProperty.webRTCRecordingUserName);
				principal.set(Principal.LOGIN, ConfigProperty.webRTCRecordingUserName);
				principal.set(Principal.ACCOUNT_ID, scoAccountId);
				ctx.update(principal);

				User user = new User();
				user.set(User.ID, principalId);
				ctx.update(user);
			}

			// making sure the principal has view access
			Row entry = new AclEntry();
			entry.set(AclEntry.ID, sco.getId(Sco.ID));
			entry.set(AclEntry.PRINCIPAL_ID, principalId);
			try {
				// An existing entry with another permission is rewritten to VIEW and logged, a
				// missing entry is created with VIEW, and a VIEW entry is left untouched, so
				// repeated calls do not stack grants.
				Row storedEntry = ctx.fetch(entry);
				if (!ConnectApplicationServerDAL.RECORDING_USER_PERMISSION.equals(storedEntry.getString(AclEntry.PERMISSION))) {
					logger.info("webrtc recording user had wrong permissions for sco " + sco .getString(Sco.ID) + ", updating from " + storedEntry.getString(AclEntry.PERMISSION) + " to " + ConnectApplicationServerDAL.RECORDING_USER_PERMISSION);
					entry.set(AclEntry.PERMISSION, ConnectApplicationServerDAL.RECORDING_USER_PERMISSION);
					ctx.update(entry);
				}
			} catch (StatusException.NoData e) {
				logger.info("giving webrtc recording user view permissions for sco " + sco.getString(Sco.ID));
				entry.set(AclEntry.PERMISSION, ConnectApplicationServerDAL.RECORDING_USER_PERMISSION);
				ctx.update(entry);
			}

			// setup session
			long sessionId = ctx.getNextId().getDatabaseId() + 10000000;
			String cookie = BaseServlet.generateSessionCookie();
			Calendar sessionExpiration = Calendar.getInstance();
			sessionExpiration.setTime(ctx.getDate());
			sessionExpiration.add(Calendar.MINUTE, ConfigProperty.webRTCRecordingUserSessionTimeoutMinutes);
			Statement ps = ctx.prepareStatement(
					"INSERT INTO PPS_USER_SESSIONS " +
							"   (SESSION_ID, USER_ID, SESSION_COOKIE, DATE_CREATED, IP_ADDRESS, NAME, DISABLED) VALUES " +
							"   (?,?,?, CURRENT_TIMESTAMP, ?,?,?)");
			ps.setLong(1, sessionId);
			ps.setId(2, principalId);
			ps.setSensitiveString(3, cookie);
			ps.setString(4, "127.0.0.1");
			ps.setString(5, ConfigProperty.webRTCRecordingUserName);
			ps.setDate(6, sessionExpiration.getTime());
			ps.executeUpdate();

			// setup session for call back
			Transcript transcript = new Transcript();
			// 32-character random ticket, stored on the Transcript and returned as
			// recordingUserTicket so a later callback can be matched to this session, sco and
			// asset.
			String ticket = SecureHashUtil.getRandomString(32);
			transcript.set(Transcript.SESSION_ID, sessionId);
			transcript.set(Transcript.SCO_ID, sco.getString(Sco.ID));
			transcript.set(Transcript.ASSET_ID, assetChannelTicket.getString(AssetChannelTicket.ASSET_ID));
			transcript.set(Transcript.PRINCIPAL_ID, principalId);
			transcript.set(Transcript.PERMISSION,AclEntry.VIEW);
			// The transcript starts as incomplete with VIEW permission and points at the session
			// id inserted above.
			transcript.set(Transcript.STATUS,Transcript.STATUS_INCOMPLETE);
			transcript.set(Transcript.TICKET, ticket);
			ctx.update(transcript);

			ctx.commitTrans();

			String sessionHeader = "session";
			String accountDomain = ConfigProperty.adminHost;
			// Here both the feature check and the domain lookup use the sco's account.
			if (ConfigProperty.useSessionHeader && !FeatureManager.isDisabled(scoAccountId, AccountFeature.FEATURE_SECURE_SESSION_HEADER)) {
				accountDomain = CoreDAL.getAccountDomain(ctx, scoAccountId);
				sessionHeader = Context.getSessionHeaderName(Context.fixHostHeader(accountDomain));
			}

			// set the secure session cookie
			String recordingUrl = ConfigProperty.adminProtocol + accountDomain + sco.getString(Sco.URL);
			// The cookie is the first query parameter, so the anonymize flag is appended with &.
			recordingUrl += "?" + sessionHeader + "=" + cookie;

			// Either flag is enough: the host's "anonymize-recording" value "true", or the account
			// option "anonymize-all"; host "false" with account "anonymize-all" still adds
			// &anonymize=true.
			boolean isAnonymizedByHost = dataMap.containsKey(ConnectApplicationServerDAL.ANONYMIZE_RECORDING) && "true".equals(dataMap.get(ConnectApplicationServerDAL.ANONYMIZE_RECORDING));
			boolean isAnonymizedByAccount = dataMap.containsKey(ConnectApplicationServerDAL.ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS) && ConnectApplicationServerDAL.ANONYMIZE_ALL_RECORDINGS.equals(dataMap.get(ConnectApplicationServerDAL.ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS));
			if (isAnonymizedByAccount || isAnonymizedByHost) {
				recordingUrl += "&anonymize=true";
			}

			dataMap.put("recordingUserTicket", ticket);
			dataMap.put("recordingUserName", ConfigProperty.webRTCRecordingUserName);
			// The principal id is returned as its numeric database id in text form.
			dataMap.put("recordingUserPrincipalId", Long.toString(principalId.getDatabaseId()));
			dataMap.put("recordingUrl", recordingUrl);

		} catch (Throwable e) {
			ctx.failTrans();
			throw e;
		} finally {
			ctx.close();
		}
	}

	/**
	 * Creates the ticket row in the caller's context and transaction; the 64-character random
	 * ticket is returned and is the key for all later ticket lookups. No URL is set here;
	 * setCasUrlForChannelTicket fills NCC_CLUSTER_URL.
	 */
	public static String createAssetChannelTicket(Context ctx, Id scoId, Id assetId, Date dateCreated) throws Exception {
		String channelTicket = SecureHashUtil.getRandomString(64);
		Statement ps = ctx.prepareStatement("INSERT INTO PPS_CHANNEL_TICKETS" +
				"( asset_id, sco_id, channel_ticket, date_created) values(?,?,?,?)");
		ps.setId(1, assetId);
		ps.setId(2, scoId);
		ps.setSensitiveString(3, channelTicket);
		ps.setDate(4, dateCreated);
		ps.executeUpdate();
		return channelTicket;
	}

	public static void addRecordingScoId(Context ctx, String channelTicket, Id scoId) throws Exception {
		// concat with an empty string turns a NULL column into '' before + appends, so the column
		// grows as a comma-terminated list: starting empty, ids 42 then 57 give "42,57,".
		// Duplicates are not checked.
		Statement ps = ctx.prepareStatement("update PPS_CHANNEL_TICKETS set recording_sco_ids = concat(recording_sco_ids,'')+? where channel_ticket=?");
		ps.setString(1, scoId.getDatabaseId() + ",");
		ps.setSensitiveString(2, channelTicket);
		ps.executeUpdate();
	}

	public static void clearWebRTCRecordingPendingStatus(Context ctx, Id scoId) throws Exception {
		// Deletes every pps_actions row whose target is the sco, not only rows of one action type.
		Statement ps = ctx.prepareStatement("delete from pps_actions where target_acl_id=?");
		ps.setId(1, scoId);
		ps.executeUpdate();
	}

	/**
	 * Takes a duration in milliseconds and writes it as HH:MM:SS to both duration fields of the
	 * recording and to the first linked archive sco found. An empty string counts as zero; other
	 * non-integer text makes parseInt throw before anything is written.
	 */
	public static void updateRecordingDuration(Context ctx, Id recordingScoId, String duration) throws Exception {
		duration = duration.length() == 0 ? "0" : duration;
		float dur = Integer.parseInt(duration);
		// Divides by 1000 and rounds to the nearest second: "3723456" becomes 3723.456, rounded to
		// 3723, formatted as 01:02:03 (3723/3600=1, 3723/60%60=2, 3723%60=3). Hours are not
		// wrapped, so 100 hours prints as 100:00:00.
		int recordingDuration = Math.round(dur / 1e3f);
		String recordingDurStr = new Formatter().format("%02d:%02d:%02d", new Object[]{recordingDuration / 3600, recordingDuration / 60 % 60, recordingDuration % 60}).toString();
		AclField recordingDurationField = new AclField(recordingScoId, FieldName.AF_DURATION);
		recordingDurationField.set(AclField.VALUE, recordingDurStr);
		ctx.update(recordingDurationField);
		recordingDurationField = new AclField(recordingScoId, FieldName.AF_RECORDING_DURATION);
		recordingDurationField.set(AclField.VALUE, recordingDurStr);
		ctx.update(recordingDurationField);

		logger.info("Recording file duration for recordingScoId: " + recordingScoId.getDatabaseId() + " is: " + recordingDuration + "(seconds). Final duration string: " + recordingDurStr);

		// Only the first archive link is updated; further rows are ignored.
		Rows rows = MeetingDAL.getArchiveLinks(ctx, recordingScoId);
		Iterator<Row> iter = rows.iterator();

		if (iter.hasNext()) {
			Row recordingLinkInfo = iter.next();

			Sco recordingLinkScoId = new Sco(recordingLinkInfo.getId(Sco.ID));
			AclField recordingDurationFieldLink = new AclField(recordingLinkScoId, FieldName.AF_DURATION);
			recordingDurationFieldLink.set(AclField.VALUE, recordingDurStr);
			ctx.update(recordingDurationFieldLink);

			recordingDurationFieldLink = new AclField(recordingScoId, FieldName.AF_RECORDING_DURATION);
			recordingDurationFieldLink.set(AclField.VALUE, recordingDurStr);
			ctx.update(recordingDurationFieldLink);

			logger.info("Recording file duration for recordingScoId(Forced Recording Published Link): " + recordingLinkScoId.getDatabaseId() + " is: " + recordingDuration + "(seconds). Final duration string: " + recordingDurStr);
		}
	}

	/**
	 * Stores the output asset's byte count and charges the account's quota by the change in the
	 * sco's stored size. byteCount must parse as a long.
	 */
	public static void updateRecordingSize(Context ctx, Id recordingScoId, String byteCount) throws Exception {
		// get current storage used by the recording
		long currentScoUserStorage = ACLDAL.getScoUserStorageKb(ctx, recordingScoId);

		// set the sco's output file size in asset table
		long fileSizeBytes = Long.parseLong(byteCount);
		// The storage reading above must come before this update, because the quota change is the
		// after-minus-before difference.
		Row outputAssetRow = ScoDAL.getAsset(ctx, recordingScoId, ScoAsset.TYPE_OUTPUT);
		Asset outputAsset = new Asset(outputAssetRow.getId(Asset.ID));
		outputAsset.set(Asset.BYTE_COUNT, fileSizeBytes);
		ctx.update(outputAsset);
		logger.info("Recording file bytes for recordingScoId: " + recordingScoId.getDatabaseId() + " is: " + fileSizeBytes + "(bytes).");

		// calculate the change in storage used by the recording
		Row recordingScoInfo = ctx.fetch(new Sco(recordingScoId));
		Id accountId = recordingScoInfo.getId(Sco.ACCOUNT_ID);
		long newScoUserStorage = ACLDAL.getScoUserStorageKb(ctx, recordingScoId);
		// E.g. 500 KB before and 800 KB after gives +300 for the quota; a shrink gives a negative
		// change.
		long diskQuotaChange = newScoUserStorage - currentScoUserStorage;

		// apply change
		if (diskQuotaChange != 0) {
			// A zero change skips the quota call.
			QuotaManager.incrementQuota(ctx, recordingScoId, null, 0, diskQuotaChange, ctx.isSku23(accountId));
		}
	}

	/**
	 * Three states, so an unset account field can be told apart from an explicit false.
	 */
	private static enum WebrtcAccountEnabledStatus {
		explicitlyEnabled,
		explicitlyDisabled,
		notSet;
	}

	/**
	 * Decides whether a sco may use WebRTC: the global feature switch must be on, the sco's icon
	 * must be a meeting type, and then the account field is combined with the all-accounts switch.
	 * An icon that is absent and cannot be fetched does not block the check.
	 */
	public static boolean isWebRTCSelectableForSco(Context ctx, Row sco) throws Exception {
		if (ConfigProperty.enableWebRTCFeatures) {
			String icon = null;
			// scos that are not meetings can't be selected
			try {
				// The row is rewrapped as a Sco; the icon comes from the row if present, otherwise
				// from a fetch, and a NoData fetch leaves icon null.
				sco = new Sco(sco);
				icon = sco.contains(Sco.ICON) ? sco.getString(Sco.ICON) : ctx.fetch(sco).getString(Sco.ICON);
			} catch (StatusException.NoData data) {
			}
			if (icon != null && !ScoLicenseTypeManager.isIconMeetingType(icon)) {
				return false;
			}

			boolean enabledForAllAccounts = ConfigProperty.enableWebRTCForAllAccounts;
			WebrtcAccountEnabledStatus enabledForThisAccount;
			try {
				// The account id is loaded through getScoInfo only when the passed row lacks it.
				if (!sco.contains(Sco.ACCOUNT_ID)) {
					sco = ScoDAL.getScoInfo(ctx, sco.getId(Sco.ID));
				}
				// A missing account field gives notSet. With all-accounts on, the result is true
				// unless explicitlyDisabled; with it off, it is true only for explicitlyEnabled.
				enabledForThisAccount = ACLDAL.getAclFieldValueById(ctx, sco.getId(Sco.ACCOUNT_ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO).getBoolean("value") ? WebrtcAccountEnabledStatus.explicitlyEnabled : WebrtcAccountEnabledStatus.explicitlyDisabled;
			} catch (StatusException.NoData e) {
				enabledForThisAccount = WebrtcAccountEnabledStatus.notSet;
			}

			// if webrtc is enabled for all accounts, only disable if explicitlyDisabled
			// if webrtc is not enabled for all accounts, only enabled if explicitlyEnabled
			return (enabledForAllAccounts && !enabledForThisAccount.equals(WebrtcAccountEnabledStatus.explicitlyDisabled)) || enabledForThisAccount.equals(WebrtcAccountEnabledStatus.explicitlyEnabled);
		} else {
			return false;
		}
	}

	/**
	 * For a selectable sco, reads the sco's own field (null when absent), fills a null through the
	 * three-argument overload, then lets account features override it; a very large seminar room
	 * is enabled in every case. A non-selectable sco returns false without these lookups.
	 */
	public static boolean isWebRTCEnabledForSco(Context ctx, Row sco) throws Exception {
		if (isWebRTCSelectableForSco(ctx, sco)) {
			Boolean webRTCFieldIsSet;
			try {
				webRTCFieldIsSet = ACLDAL.getAclFieldValueById(ctx, sco.getId(Sco.ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO).getBoolean("value");
			} catch (StatusException.NoData e) {
				webRTCFieldIsSet = null;
			}

			webRTCFieldIsSet = isWebRTCEnabledForSco(ctx, sco, webRTCFieldIsSet);

			return isWebRTCForced(
				ctx,
				sco.contains(Sco.ACCOUNT_ID)
					? sco.getId(Sco.ACCOUNT_ID)
					: ctx.getAccount(),
				webRTCFieldIsSet)
			|| ScoManager.isVeryLargeSeminarRoom(ctx, sco);
		} else {
			// not selectable -- definitely not enabled
			return false;
		}
	}

	/**
	 * A null field takes enableWebRTCForAllMeetings as its default; a set field wins either way.
	 * ctx and sco are not read.
	 */
	public static boolean isWebRTCEnabledForSco(Context ctx, Row sco, Boolean webRTCFieldIsSet) throws Exception {
		if (ConfigProperty.enableWebRTCForAllMeetings) {
			return webRTCFieldIsSet == null ? true : webRTCFieldIsSet;
		} else {
			return webRTCFieldIsSet == null ? false : webRTCFieldIsSet;
		}
	}

	/**
	 * Stores the per-sco field that isWebRTCEnabledForSco and getWebRTCInfoRow read.
	 */
	public static void enableWebRTCForSco(Context ctx, Id scoId, boolean enabled) throws Exception {
		AclField field = new AclField(scoId, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
		field.set(AclField.VALUE, enabled);
		ctx.update(field);
	}

	/**
	 * Stores the account field read by isWebRTCSelectableForSco; per-sco fields are not touched.
	 */
	public static void enableWebRTCForAccount(Context ctx, Id accountId, boolean enabled) throws Exception {
		AclField field = new AclField(accountId, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
		field.set(AclField.VALUE, enabled);
		ctx.update(field);
	}

	// returns a row containing whether webrtc is selected and maybe a url for webrtc connection test
	public static Row getWebRTCInfoRowForMeetingAssetId(Context ctx, Id assetId, String ticket) throws Exception {
		// Returns null when WebRTC features are off; otherwise the selected flag is true only if
		// the asset has a channel ticket.
		if (ConfigProperty.enableWebRTCFeatures) {
			Row webRTCInfo = Row.emptyRow();
			String channelTicket = getChannelTicketForAssetId(ctx, assetId);
			if (channelTicket != null && !channelTicket.equals(NO_CHANNEL_TICKET)) {
				webRTCInfo.set(WEBRTC_MEETINGS_CAN_LAUNCH_IN_APP, ConfigProperty.webRTCMeetingsCanLaunchInApp);
				webRTCInfo.set(WEBRTC_OPTION_IS_SELECTED, true);
				String connectionTestUrl = ConfigProperty.webRTCConnectionTestPageUrl;
				if (connectionTestUrl != null) {
					if (ticket != null) {
						// Ticket and channel ticket are sent as SHA-256 hex digests, not raw; the
						// separator is & if the configured URL already has a ?, else ?, so a base
						// ending in "/test" gets "?ti=<hash>&ct=<hash>".
						String hashedTicket = Hashing.sha256().hashString(ticket, StandardCharsets.UTF_8).toString();
						String hashedChannelTicket = Hashing.sha256().hashString(channelTicket, StandardCharsets.UTF_8).toString();
						connectionTestUrl += (connectionTestUrl.indexOf("?") >= 0 ? "&" : "?") + "ti=" + hashedTicket + "&ct=" + hashedChannelTicket;
					}
					// Without a meeting ticket the configured URL is set with no parameters.
					webRTCInfo.set(WEBRTC_CONNECTION_TEST_PAGE_URL, connectionTestUrl);
				}
			} else {
				webRTCInfo.set(WEBRTC_OPTION_IS_SELECTED, false);
			}
			return webRTCInfo;
		} else {
			return null;
		}
	}

	/**
	 * The WebRTC settings feature forces true and takes precedence; failing that, the classic
	 * launch feature forces false; with neither, the passed value is returned.
	 */
	public static boolean isWebRTCForced(Context ctx, Id accountId, boolean optionIsSelected) throws Exception {
		Row webRTCSettingsFeature = AccountDAL.getSpecificFeature(ctx, accountId, AccountFeature.FEATURE_WEBRTC_AV_SETTINGS);
		Row classicLaunchFeature = AccountDAL.getSpecificFeature(ctx, accountId, AccountFeature.FEATURE_APPLICATION_CLASSIC_LAUNCH);

		// account features override the selected option
		if (webRTCSettingsFeature != null) {
			optionIsSelected = true;
		} else if (classicLaunchFeature != null) {
			optionIsSelected = false;
		}
		return optionIsSelected;
	}

	// returns a row describing the webrtc options for a sco row or an account row
	public static Row getWebRTCInfoRow(Context ctx, Row row) throws Exception {
		// Any Throwable is logged and turned into null, so callers get null both for
		// non-selectable scos and for failures.
		try {
			if (row.contains(Sco.ID)) {
				// this is a sco row

				String icon = row.contains(Sco.ICON) ? row.getString(Sco.ICON) : null;

				// Archive scos skip the selectability check and are marked not selectable; their
				// selected flag is the stored field alone, without defaults, account features or
				// the seminar override.
				boolean isArchive = (icon != null && icon.equals(Sco.ICON_ARCHIVE));

				if (!isArchive && !isWebRTCSelectableForSco(ctx, row)) {
					return null;
				}

				Row webRTCInfo = Row.emptyRow();
				setAccountAnonymizeInObject(webRTCInfo, ctx, row);
				webRTCInfo.set(WEBRTC_OPTION_IS_SELECTABLE, !isArchive);

				Sco scoWithFields = new Sco(ctx, row);
				scoWithFields.contains(""); // force fields to be fetched so they can be accessed via getString

				Boolean webRTCFieldIsSet;
				try {
					// parseBoolean maps any text other than "true" (ignoring case) to false; a
					// StatusException from getString is taken as an absent field and gives null.
					webRTCFieldIsSet = Boolean.parseBoolean(scoWithFields.getString(FieldName.AF_USE_WEBRTC_AUDIO_VIDEO));
				} catch (StatusException e) {
					webRTCFieldIsSet = null;
				}

				// The LiveKit flag is written only when the cluster switch is on; a missing field
				// gives false.
				if (ConfigProperty.enableLivekitForCluster) {
					boolean livekitEnabledForSco = false;
					try {
						livekitEnabledForSco = "true".equalsIgnoreCase(scoWithFields.getString(FieldName.AF_USE_LK_AUDIO_VIDEO));
					} catch (StatusException e) {}
					webRTCInfo.set(USE_LIVEKIT_AUDIO_VIDEO, livekitEnabledForSco);
				}

				try {
					webRTCInfo.set(ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS, scoWithFields.getString(FieldName.AF_ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS));
				} catch (StatusException ex) {} // field wasn't set -- nothing to do

				// Starting value kept for archives: null becomes false.
				boolean optionIsSelected = (webRTCFieldIsSet == null) ? false : webRTCFieldIsSet;
				if (!isArchive) {
					// Non-archives go through the same chain as isWebRTCEnabledForSco: default
					// from the all-meetings switch, then account features, then the seminar
					// override, which also sets "very-large-seminar".
					optionIsSelected = isWebRTCEnabledForSco(ctx, row, webRTCFieldIsSet);
					optionIsSelected = isWebRTCForced(
						ctx,
						row.contains(Sco.ACCOUNT_ID)
							? row.getId(Sco.ACCOUNT_ID)
							: ctx.getAccount(),
						optionIsSelected
					);

					boolean isVeryLargeSeminar = ScoManager.isVeryLargeSeminarRoom(ctx, row);
					if (isVeryLargeSeminar) {
						optionIsSelected = true;
						webRTCInfo.set("very-large-seminar", true);
					}
				}

				webRTCInfo.set(WEBRTC_OPTION_IS_SELECTED, optionIsSelected);
				if (optionIsSelected) {
					// The launch-in-app flag is added only when WebRTC is selected.
					webRTCInfo.set(WEBRTC_MEETINGS_CAN_LAUNCH_IN_APP, ConfigProperty.webRTCMeetingsCanLaunchInApp);
				}
				addEnahancedNoiseSuppressionFlag(ctx, webRTCInfo, row);
				showEnableEntryPageFlag(ctx, webRTCInfo, row);
				return webRTCInfo;
			} else {
				// this is an account row

				boolean enabledForAllAccounts = ConfigProperty.enableWebRTCForAllAccounts;
				// With all-accounts on, the account field is not read.
				boolean enabledForThisAccount = false;
				if (!enabledForAllAccounts) {
					try {
						enabledForThisAccount = ACLDAL.getAclFieldValueById(ctx, row.getId(Account.ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO).getBoolean("value");
					} catch (StatusException.NoData e) {
						enabledForThisAccount = false;
					}
				}

				Row webRTCInfo = Row.emptyRow();
				setAccountAnonymizeInObject(webRTCInfo, ctx, row);
				// account may allow meetings to select webrtc or may force it to be on (or off)
				if (enabledForAllAccounts || enabledForThisAccount) {
					webRTCInfo.set(WEBRTC_OPTION_IS_SELECTABLE, true);
					// A selectable account reports the all-meetings switch as its default
					// selection; otherwise neither key is set.
					webRTCInfo.set(WEBRTC_OPTION_IS_SELECTED, ConfigProperty.enableWebRTCForAllMeetings);
				}
				// The admin option is shown only when both feature switches are on and neither
				// global all-meetings nor all-accounts override is set.
				webRTCInfo.set(WEBRTC_ADMIN_ACCOUNT_OPTION, ConfigProperty.enableWebRTCFeatures && ConfigProperty.enableWebRTCAdminAccountOption && !ConfigProperty.enableWebRTCForAllMeetings && !ConfigProperty.enableWebRTCForAllAccounts);

				addEnahancedNoiseSuppressionFlag(ctx, webRTCInfo, row);
				showEnableEntryPageFlag(ctx, webRTCInfo, row);

				return webRTCInfo;
			}
		} catch (Throwable e) {
			logger.error("unexpected exception getting webRTC values!", e);
			return null;
		}

	}

	/**
	 * With the config switch off both flags are false. With it on, the account field decides and a
	 * read failure counts as true; for a sco row the sco field also counts (absent or failing as
	 * true), and selected is account AND sco, so account true with sco false gives selectable
	 * true, selected false. Errors while writing the flags are logged, not thrown.
	 */
	public static void addEnahancedNoiseSuppressionFlag(Context ctx, Row webRTCInfo, Row row) {
		boolean enabledForThisAccount = ConfigProperty.isEnhancedNoiseSuppression;
		if (enabledForThisAccount) {
			try {
				enabledForThisAccount = ACLDAL.getAclFieldValueById(ctx, row.getId(Account.ID), FieldName.AF_ENHANCED_NOISE_SUPPRESSION).getBoolean("value");
			}  catch (Exception e) {
				enabledForThisAccount = true;
			}
		}

		try {
			if (row.contains(Sco.ID)) {
				boolean enabledForThisSco = true;
				try {
					enabledForThisSco = ACLDAL.getAclFieldValueById(ctx, row.getId(Sco.ID), FieldName.AF_ENHANCED_NOISE_SUPPRESSION).getBoolean("value");
				}  catch (Exception e) {
					enabledForThisSco = true;
				}

				webRTCInfo.set(ENHANCED_NOISE_SUPPRESSION_IS_SELECTABLE, enabledForThisAccount);
				webRTCInfo.set(ENHANCED_NOISE_SUPPRESSION_IS_SELECTED, enabledForThisAccount & enabledForThisSco);
			}
			else {
				webRTCInfo.set(ENHANCED_NOISE_SUPPRESSION_IS_SELECTABLE, enabledForThisAccount);
				webRTCInfo.set(ENHANCED_NOISE_SUPPRESSION_IS_SELECTED, enabledForThisAccount);
			}

		} catch (Exception e) {
			logger.error("unexpected exception getting enahancedNoiseSuppressionFlag values!", e);
		}
	}

	/**
	 * Returns ANONYMIZE_ALL_RECORDINGS when the account field is true, else null; a missing field
	 * or any other error also gives null.
	 */
	public static String getAccountRecordingAnonymizationOption(Context ctx, Id accountId) {
		boolean accountAnonymizeRecordingEnabled = false;
		try {
			accountAnonymizeRecordingEnabled = ACLDAL.getAclFieldValueById(ctx, accountId, FieldName.AF_ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS).getBoolean("value");
		} catch (StatusException.NoData e) {
		} catch (Exception e) {
		}
		if (accountAnonymizeRecordingEnabled) {
			return ConnectApplicationServerDAL.ANONYMIZE_ALL_RECORDINGS;
		}
		return null;
	}

	/**
	 * Copies the account field into ACCOUNT_ANONYMIZE_RECORDING; if the field can't be read the
	 * key stays unset rather than false.
	 */
	protected static void setAccountAnonymizeInObject(Row webRTCInfo, Context ctx, Row row) {
		try {
			boolean anonymizeRecordingAccountValue = ACLDAL.getAclFieldValueById(ctx, row.getId(Account.ID), FieldName.AF_ANONYMIZE_WEBRTC_RECORDINGS_OPTIONS).getBoolean("value");
			webRTCInfo.set(ConnectApplicationServerDAL.ACCOUNT_ANONYMIZE_RECORDING, anonymizeRecordingAccountValue);
		} catch (Exception e) {}
	}

	/**
	 * Uses the context's account, not the row's, for the feature check. With the
	 * disable-entry-room feature, both shown and ease-of-use are false and the selected key is not
	 * set. Otherwise the page is shown and the sco field picks the mode: true gives selected true
	 * and ease-of-use false, false gives the reverse, and a missing field gives selected false
	 * with ease-of-use true.
	 */
	public static void showEnableEntryPageFlag(Context ctx, Row webRTCInfo, Row row) throws Exception {

		Id accountId = ctx.getAccount();
		Row hideEntryScreenForThisAccount = AccountDAL.getSpecificFeature(ctx, accountId, AccountFeature.FEATURE_DISABLE_ENTRY_ROOM);
		if (hideEntryScreenForThisAccount != null) {
			webRTCInfo.set(ConnectApplicationServerDAL.SHOW_ENTRY_PAGE_FOR_MEETING_ROOM, false);
			webRTCInfo.set(ConnectApplicationServerDAL.IS_EASE_OF_USE_ENABLED, false);
		} else {
			boolean enabledForThisSco = true;
			try {
				enabledForThisSco = ACLDAL.getAclFieldValueById(ctx, row.getId(Sco.ID), FieldName.AF_ENABLE_ENTRY_PAGE).getBoolean("value");
				webRTCInfo.set(ConnectApplicationServerDAL.IS_EASE_OF_USE_ENABLED, !enabledForThisSco);
			}  catch (Exception e) {
				enabledForThisSco = false;
				webRTCInfo.set(ConnectApplicationServerDAL.IS_EASE_OF_USE_ENABLED, true);
			}

			webRTCInfo.set(ConnectApplicationServerDAL.SHOW_ENTRY_PAGE_FOR_MEETING_ROOM, true);
			webRTCInfo.set(ConnectApplicationServerDAL.IS_ENTRY_PAGE_FOR_SELECTED_MEETING_ROOM, enabledForThisSco);
		}
	}
}
