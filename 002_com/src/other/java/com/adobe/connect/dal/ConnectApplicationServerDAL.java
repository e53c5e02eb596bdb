package com.adobe.connect.dal;

import com.adobe.connect.cache.PrettyGoodCache;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.BaseServlet;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AssetChannelTicket;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.breeze.model.Transcript;
import com.lanvadex.breeze.model.User;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectApplicationServerDAL {
  private static final Logger logger = LogManager.getLogger(ConnectApplicationServerDAL.class);

  /**
   * represents the channel selected or possibly to be selected.  Has two urls:
   * one for the server to connect to, one for the client's browser to connect to
   *
   */
  private static class CASUrlWrapper {
    private final String serverApiUrl;
    private final String clientApiUrl;
    private static Gson gson = new Gson();

    private CASUrlWrapper(String serverApiUrl, String clientApiUrl) {
      this.serverApiUrl = serverApiUrl;
      this.clientApiUrl = clientApiUrl;
    }

    private static CASUrlWrapper getFromString(String encodedUrls) throws Exception {
      // The stored form is a JSON array of two strings prefixed by one character, which
      // substring(1) drops; index 0 is the server url and index 1 the client url, matching
      // toEncodedString. A shorter array throws ArrayIndexOutOfBoundsException.
      String[] urls = gson.fromJson(encodedUrls.substring(1), String[].class);
      return new CASUrlWrapper(urls[0], urls[1]);
    }

    private String toEncodedString() throws Exception {
      String[] urls = new String[2];
      urls[0] = serverApiUrl;
      urls[1] = clientApiUrl;
      // the leading space is stripped again by getFromString
      return " " + gson.toJson(urls);
    }
  }

  public static final String NO_CHANNEL_TICKET = "none";

  public static final String WEBRTC_OPTION_IS_SELECTED = "webrtc-option-is-selected";
  public static final String WEBRTC_OPTION_IS_SELECTABLE = "webrtc-option-is-selectable";
  public static final String WEBRTC_ADMIN_ACCOUNT_OPTION = "webrtc-admin-account-option-selectable";
  public static final String WEBRTC_MEETINGS_CAN_LAUNCH_IN_APP = "webrtc-meetings-can-launch-in-app";

  public static final String WEBRTC_CONNECTION_TEST_PAGE_URL = "webrtc-connection-test-page-url";

  public static final String RECORDING_USER_PERMISSION = AclEntry.VIEW;

  private static final PrettyGoodCache<CASUrlWrapper> channelTicketUrlCache =
          PrettyGoodCache.createCache("channel-ticket-url-cache");
  private static final PrettyGoodCache<String> assetIdChannelTicketCache =
          PrettyGoodCache.createCache("asset-id-channel-ticket-cache");

  /**
   * gets the url to be connected to by a client for the cluster that the given asset is being recorded on.
   * Will return null if there is no channel ticket associated with the asset (ie, no recording associated
   * with the asset yet)
   */
  public static String getCASClientUrlForAssetId(Context ctx, Id assetId) throws Exception {
    CASUrlWrapper wrapper = getCASUrlBaseForAssetId(ctx, assetId);
    return wrapper == null ? null : wrapper.clientApiUrl;
  }

  /**
   * gets the url to be connected to by connect's back end for the cluster that the given channel ticket is
   * recorded on; will return null if no such url exists for the given channel ticket
   */
  public static String getCASServerUrlForChannelTicket(Context ctx, String channelTicket) throws Exception {
    CASUrlWrapper wrapper = getCASUrlBaseForChannelTicket(ctx, channelTicket);
    return wrapper == null ? null : wrapper.serverApiUrl;
  }

  /**
   * gets the url to be connected to by a client for the cluster that the given channel ticket is recorded on;
   * will return null if no such url exists for the given channel ticket
   */
  public static String getCASClientUrlForChannelTicket(Context ctx, String channelTicket) throws Exception {
    CASUrlWrapper wrapper = getCASUrlBaseForChannelTicket(ctx, channelTicket);
    return wrapper == null ? null : wrapper.clientApiUrl;
  }

  private static CASUrlWrapper getCASUrlBaseForAssetId(Context ctx, Id assetId) throws Exception {
    String channelTicket = getChannelTicketForAssetId(ctx, assetId);
    // NO_CHANNEL_TICKET is the marker for assets whose lookup found no row; it is never passed on
    // as a real ticket.
    if (channelTicket == null || NO_CHANNEL_TICKET.equals(channelTicket))
      return null;
    return getCASUrlBaseForChannelTicket(ctx, channelTicket);
  }

  private static CASUrlWrapper getCASUrlBaseForChannelTicket(Context ctx, String channelTicket) throws Exception {

    // Only non-null wrappers are cached, so a ticket with no cluster url is queried from the
    // database on every call.
    CASUrlWrapper url = channelTicketUrlCache.cacheLookup(channelTicket);
    if (url != null)
      return url;

    Statement ps = ctx
            .prepareStatement("SELECT NCC_CLUSTER_URL from PPS_CHANNEL_TICKETS WITH (NOLOCK) where CHANNEL_TICKET=?");
    ps.setString(1, channelTicket);
    Row row = ps.getRow();
    String encodedUrls = row.getString("ncc-cluster-url");
    // A null column gives null rather than an exception; a row that is missing entirely is not
    // caught here.
    CASUrlWrapper wrapper = encodedUrls != null ? CASUrlWrapper.getFromString(encodedUrls) : null;
    if (wrapper != null) {
      channelTicketUrlCache.cacheObject(channelTicket, wrapper, ConfigProperty.webRTCChannelTicketUrlCacheTTLSeconds);
    }
    return wrapper;
  }

  /**
   * associates a channel ticket with the server and client urls of the recording cluster
   */
  public static void setCasUrlForChannelTicket(Context ctx,
                                               String channelTicket,
                                               String serverUrl,
                                               String clientUrl) throws Exception {
    CASUrlWrapper wrapper = new CASUrlWrapper(serverUrl, clientUrl);
    Statement ps = ctx
        .prepareStatement("UPDATE PPS_CHANNEL_TICKETS set NCC_CLUSTER_URL=? where CHANNEL_TICKET=?");
    ps.setString(1, wrapper.toEncodedString());
    ps.setString(2, channelTicket);
    ps.executeUpdate();
    // The cache is refreshed with the written value so readers see the new urls at once rather
    // than after the TTL.
    channelTicketUrlCache.cacheObject(channelTicket, wrapper, ConfigProperty.webRTCChannelTicketUrlCacheTTLSeconds);
  }

  public static Id getLatestScoAssetId(Context ctx, Id sco) throws Exception {
    Statement ps = ctx.prepareStatement("select top 1 asset_id from pps_sco_assets WITH (NOLOCK) where sco_id=? order by version desc");
    ps.setId(1, sco);
    Row row = ps.getRow();
    return row.getId("asset-id");
  }

  public static Row getChannelTicket(Context ctx, String channelTicket) throws Exception {
    Statement ps = ctx
            .prepareStatement("SELECT " + new AssetChannelTicket().getSelectStar() + " FROM PPS_CHANNEL_TICKETS WITH (NOLOCK) WHERE channel_ticket = ? ");
    ps.setSensitiveString(1, channelTicket);
    return ps.getRow();
  }

  public static String getChannelTicketForAssetId(Context ctx, Id assetId) throws Exception {
    String cacheKey = Long.toString(assetId.getDatabaseId());
    // A raw lookup is used so a cached NO_CHANNEL_TICKET marker is returned as a hit too, sparing
    // a database query for assets that have no ticket until the entry expires.
    PrettyGoodCache.CachedResult<String> cachedResult = assetIdChannelTicketCache.rawCacheLookup(cacheKey);

    if (cachedResult != null) {
      return cachedResult.result;
    }

    Statement ps = ctx.prepareStatement("SELECT channel_ticket from PPS_CHANNEL_TICKETS WITH (NOLOCK) where ASSET_ID=?");
    ps.setId(1, assetId);
    String channelTicket;
    try {
      Row row = ps.getRow();
      channelTicket = row.getString("channel-ticket");
    } catch (StatusException.NoData nd)  {
      // if a channel ticket does not exist this exception is expected
      channelTicket = NO_CHANNEL_TICKET;
    }

    // Both real tickets and the NO_CHANNEL_TICKET marker are cached, so a ticket created later for
    // this asset stays invisible here until the TTL runs out.
    assetIdChannelTicketCache.cacheObject(cacheKey, channelTicket, ConfigProperty.webRTCChannelTicketAssetIdCacheTTLSeconds);

    return channelTicket;
  }

  /**
   * filters out any row for which loginKey (ie "login" or "owner-login") is for the configured
   * recording user.
   */
  public static Rows filterOutRecordingSessionUser(Rows rows, String loginKey) throws Exception {
    if (ConfigProperty.enableWebRTCFeatures) {
      List<Row> newRows = new LinkedList<Row>();
      Iterator<Row> rowIterator = rows.iterator();
      while (rowIterator.hasNext()) {
        Row row = rowIterator.next();
        // A row is dropped only when it holds loginKey and that value equals the recording user
        // name; rows without the key are kept.
        if (!(row.contains(loginKey) && row.getString(loginKey).equals(ConfigProperty.webRTCRecordingUserName)))
          newRows.add(row);
      }
      // With WebRTC features off the input rows are returned unchanged.
      return Rows.getRows(newRows);
    } else {
      return rows;
    }
  }

  public static void createWebRTCRecordingSession(Context callingCtx, String channelTicket, Map<String, String> dataMap) throws Exception {
    Row assetChannelTicket = getChannelTicket(callingCtx, channelTicket);
    // Checked before the new context is opened, so a missing ticket leaves no transaction behind.
    if (assetChannelTicket == null) {
      throw new StatusException.NoData();
    }
    // A separate context owns this transaction; it is committed or failed and always closed here,
    // leaving the caller's context untouched.
    Context ctx = new Context("webrtc-recording-session");
    try {
      ctx.beginTrans();

      Row sco = new Sco(assetChannelTicket.getId(AssetChannelTicket.SCO_ID));
      sco = ctx.fetch(sco);

      Id scoAccountId = sco.getId(Sco.ACCOUNT_ID);

      Id principalId;
      // find the recording user principal for this sco's account, creating it if missing
      try {
        Row principal = PrincipalDAL.getPrincipalByLoginNoPass(ctx, ConfigProperty.webRTCRecordingUserName, scoAccountId);
        principalId = principal.getId(Principal.ID);
      } catch (StatusException.NoData nd) {
        // No recording user exists in this account yet, so an Acl, a hidden proxy-viewer Principal
        // and a User are created, all sharing one new id.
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

      Row entry = new AclEntry();
      entry.set(AclEntry.ID, sco.getId(Sco.ID));
      entry.set(AclEntry.PRINCIPAL_ID, principalId);

      // make sure recording user has the recording permission for this room
      try {
        Row existingEntry = ctx.fetch(entry);
        // An existing entry is rewritten only when its permission differs, so repeated calls do
        // not write again.
        if (!RECORDING_USER_PERMISSION.equals(existingEntry.getString(AclEntry.PERMISSION))) {
          logger.info("webrtc recording user had wrong permissions for sco " + sco.getString(Sco.ID) + ", updating from " +
          existingEntry.getString(AclEntry.PERMISSION) + " to " + RECORDING_USER_PERMISSION);
          entry.set(AclEntry.PERMISSION, RECORDING_USER_PERMISSION);
          ctx.update(entry);
        }
      } catch (StatusException.NoData nd) {
        // no permission for this user in this sco yet
        logger.info("giving webrtc recording user mini-host permissions for sco " + sco.getString(Sco.ID));
        entry.set(AclEntry.PERMISSION, RECORDING_USER_PERMISSION);
        ctx.update(entry);
      }

      // offset the id to avoid collision with any regular session id
      long sessionId = ctx.getNextId().getDatabaseId() + 10000000L;

      String cookie = BaseServlet.generateSessionCookie();

      Calendar sessionExpiration = Calendar.getInstance();
      sessionExpiration.setTime(ctx.getDate());
      sessionExpiration.add(Calendar.MINUTE, ConfigProperty.webRTCRecordingUserSessionTimeoutMinutes);

      // create a session for this recording session manually, using the offset id from above
      Statement ps =
              ctx.prepareStatement("INSERT INTO PPS_USER_SESSIONS " +
                      "   (SESSION_ID, USER_ID, SESSION_COOKIE, DATE_CREATED, IP_ADDRESS, NAME, DISABLED) " +
                      "VALUES " +
                      "   (?,?,?, CURRENT_TIMESTAMP, ?,?,?)");
      ps.setLong(1, sessionId);
      ps.setId(2, principalId);
      ps.setString(3, cookie);
      ps.setString(4, "127.0.0.1");
      ps.setString(5, ConfigProperty.webRTCRecordingUserName);
      // The sixth column is DISABLED, and it receives the expiration time computed above: now plus
      // webRTCRecordingUserSessionTimeoutMinutes.
      ps.setDate(6, sessionExpiration.getTime());
      ps.executeUpdate();

      // create a transcript
      Transcript transcript = new Transcript();
      String ticket = SecureHashUtil.getRandomString(32);
      transcript.set(Transcript.SESSION_ID, sessionId);
      transcript.set(Transcript.SCO_ID, sco.getString(Sco.ID));
      transcript.set(Transcript.ASSET_ID, assetChannelTicket.getString(AssetChannelTicket.ASSET_ID));
      transcript.set(Transcript.PRINCIPAL_ID, principalId);
      // The transcript records MINI_HOST, while the room ACL entry holds
      // RECORDING_USER_PERMISSION.
      transcript.set(Transcript.PERMISSION, AclEntry.MINI_HOST);
      transcript.set(Transcript.STATUS, Transcript.STATUS_INCOMPLETE);
      transcript.set(Transcript.TICKET, ticket);
      ctx.update(transcript);

      // dataMap is filled only after the commit, so on failure the caller gets the exception and
      // no partial data.
      ctx.commitTrans();

      dataMap.put("recordingUserTicket", ticket);
      dataMap.put("recordingUserName", ConfigProperty.webRTCRecordingUserName);
      dataMap.put("recordingUserPrincipalId", Long.toString(principalId.getDatabaseId()));
      // The cookie is passed in the url, so whoever holds this url joins the room as the recording
      // user until the session expires.
      dataMap.put("recordingUrl", ConfigProperty.adminProtocol + ConfigProperty.adminHost + sco.getString(Sco.URL) + "?session=" + cookie);
    } catch (Throwable e) {
      ctx.failTrans();
      throw e;
    } finally {
      ctx.close();
    }
  }

  public static String createAssetChannelTicket(Context ctx, Id scoId, Id assetId, Date dateCreated) throws Exception {
    String channelTicket = SecureHashUtil.getRandomString(64);
    Statement ps =
            ctx
                    .prepareStatement("INSERT INTO PPS_CHANNEL_TICKETS" +
                            "( asset_id, sco_id, channel_ticket, date_created)" +
                            " values(?,?,?,?)");
    ps.setId(1, assetId);
    ps.setId(2, scoId);
    ps.setSensitiveString(3, channelTicket);
    ps.setDate(4, dateCreated);
    ps.executeUpdate();
    return channelTicket;
  }

  public static void addRecordingScoId(Context ctx, String channelTicket, Id scoId) throws Exception {
    Statement ps =
            ctx
                    .prepareStatement("update PPS_CHANNEL_TICKETS set recording_sco_ids = concat(recording_sco_ids,'')+? where channel_ticket=?");

    // Each sco id is appended with a trailing comma, so after two calls the column reads like
    // "123,456,"; concat with '' turns a null column into an empty string before the append.
    ps.setString(1, scoId.getDatabaseId() + ",");
    ps.setString(2, channelTicket);
    ps.executeUpdate();
  }

  public static void clearWebRTCRecordingPendingStatus(Context ctx, Id scoId) throws Exception {
    Statement ps = ctx.prepareStatement("delete from pps_actions where target_acl_id=?");
    ps.setId(1, scoId);
    ps.executeUpdate();
  }

  /**
   * return true if webrtc is selectable for the given sco at all.  In order for this to be the case, the
   * sco must be a meeting or virtual classroom (or of unknown type) and webrtc must be enabled for all
   * accounts or the containing account must have enabled the AF_USE_WEBRTC field
   */
  public static boolean isWebRTCSelectableForSco(Context ctx, Row sco) throws Exception {
    if (!ConfigProperty.enableWebRTCFeatures) {
      return false;
    }
    String icon = null;
    try {
      // Wrapped in a new Sco so the icon and account fetches below act on that copy; a NoData
      // leaves the icon null, which counts as a permitted type.
      sco = new Sco(sco);
      icon = sco.contains(Sco.ICON) ? sco.getString(Sco.ICON) : ctx.fetch(sco).getString(Sco.ICON);
    } catch (StatusException.NoData nd) {
      // icon stays unknown
    }

    // check to see if sco is virtual classrooms / meetings
    if ((icon != null) &&
            !((icon.equals(Sco.ICON_MEETING)) ||
                    (icon.equals(Sco.ICON_VIRTUAL_CLASSROOM)))) {
      return false;
    }

    // check if feature is enabled for all accounts, skip account value check if it is
    boolean enabledForAllAccounts = ConfigProperty.enableWebRTCForAllAccounts;
    boolean enabledForThisAccount = false;
    if (!enabledForAllAccounts) {
      try {
        // The account id is loaded from the database only when the given row lacks it.
        if (!sco.contains(Sco.ACCOUNT_ID))
          sco = ScoDAL.getScoInfo(ctx, sco.getId(Sco.ID));
        enabledForThisAccount = ACLDAL.getAclFieldValueById(ctx, sco.getId(Sco.ACCOUNT_ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO).getBoolean("value");
      } catch (StatusException.NoData nd) {
        // just default to false
        enabledForThisAccount = false;
      }
    }

    if (!enabledForAllAccounts && !enabledForThisAccount) {
      return false;
    }
    return true;
  }

  /**
   * @return true if "use video/audio" should be checked for the given meeting in its properties
   */
  public static boolean isWebRTCEnabledForSco(Context ctx, Row sco) throws Exception {
    if (isWebRTCSelectableForSco(ctx, sco)) {
      Boolean webRTCFieldIsSet;
      try {
        webRTCFieldIsSet = ACLDAL.getAclFieldValueById(ctx, sco.getId(Sco.ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO).getBoolean("value");
      } catch (StatusException.NoData nd) {
        webRTCFieldIsSet = null;
      }
      // A missing field is passed on as null so the all-meetings default applies instead of false.
      return isWebRTCEnabledForSco(ctx, sco, webRTCFieldIsSet);
    } else {
      return false;
    }
  }

  /**
   * @param webRTCFieldValueForSco the value of the AF_USE_WEBRTC field for the given sco
   * @return true if "use video/audio" should be checked for the given meeting in its properties
   */
  public static boolean isWebRTCEnabledForSco(Context ctx, Row sco, Boolean webRTCFieldValueForSco) throws Exception {
    if (ConfigProperty.enableWebRTCForAllMeetings) {
      // if the field is set in the database, use the overridden setting.
      // otherwise, default to true.
      return (webRTCFieldValueForSco == null) ? true : webRTCFieldValueForSco;
    } else {
      // if the field is set in the database, use the overridden setting.
      // otherwise, default to false.
      return (webRTCFieldValueForSco == null) ? false : webRTCFieldValueForSco;
    }
  }

  public static void enableWebRTCForSco(Context ctx, Id scoId, boolean enabled) throws Exception {
    AclField field = new AclField(scoId, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
    field.set(AclField.VALUE, enabled);
    ctx.update(field);
  }

  public static void enableWebRTCForAccount(Context ctx, Id accountId, boolean enabled) throws Exception {
    AclField field = new AclField(accountId, FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
    field.set(AclField.VALUE, enabled);
    ctx.update(field);
  }

  /**
   * gets an appropriate row to send to the client for the getMeetingInfo method on ScoService.
   * The ticket string is optional; if it is not null, hashes of it and of the channel ticket are appended
   * to the connection test page url.
   */
  public static Row getWebRTCInfoRowForMeetingAssetId(Context ctx, Id assetId, String ticket) throws Exception {
    if (!ConfigProperty.enableWebRTCFeatures) {
      return null;
    }

    Row webRTCInfo = Row.emptyRow();
    String channelTicket = getChannelTicketForAssetId(ctx, assetId);
    // With no channel ticket the row holds only the selected flag set to false, and no test page
    // url.
    if (channelTicket == null || channelTicket.equals(ConnectApplicationServerDAL.NO_CHANNEL_TICKET)) {
      webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_OPTION_IS_SELECTED, false);
    } else {
      webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_MEETINGS_CAN_LAUNCH_IN_APP, ConfigProperty.webRTCMeetingsCanLaunchInApp);
      webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_OPTION_IS_SELECTED, true);

      String connectionTestUrl = ConfigProperty.webRTCConnectionTestPageUrl;
      if (connectionTestUrl != null) {
        if (ticket != null) {
          String hashedTicket = Hashing.sha256().hashString(ticket, StandardCharsets.UTF_8).toString();
          String hashedChannelTicket = Hashing.sha256().hashString(channelTicket, StandardCharsets.UTF_8).toString();
          // Uses "&" when the url already holds a query and "?" otherwise; only SHA-256 hex hashes
          // of both tickets go into the url, never the raw values.
          connectionTestUrl += (connectionTestUrl.indexOf("?") >= 0 ? "&" : "?") + "ti=" + hashedTicket + "&ct=" + hashedChannelTicket;
        }
        webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_CONNECTION_TEST_PAGE_URL, connectionTestUrl);
      }
    }

    return webRTCInfo;
  }

  /**
   * gets an appropriate row to send to the client for the getMeetingInfo method on ScoService.
   */
  public static Row getWebRTCInfoRow(Context ctx, Row row) throws Exception {
    try {
      if (row.contains(Sco.ID)) {
        // the row is a sco

        String icon = row.contains(Sco.ICON) ? row.getString(Sco.ICON) : null;
        boolean isArchive = icon != null && icon.equals(Sco.ICON_ARCHIVE);
        // Archives skip the selectability check and are reported as not selectable.
        if (!isArchive && !ConnectApplicationServerDAL.isWebRTCSelectableForSco(ctx, row)) {
          return null;
        }

        Row webRTCInfo = Row.emptyRow();
        webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_OPTION_IS_SELECTABLE, !isArchive);
        Boolean webRTCFieldIsSet;
        try {
          Sco scoWithFields = new Sco(ctx, row);
          // The empty-key lookup is made only for its side effect of loading the field values.
          scoWithFields.contains(""); // forces the field values to load
          // A missing value or a StatusException leaves the value null; any other non-"true"
          // value becomes false.
          String webRTCFieldValue = scoWithFields.getString(FieldName.AF_USE_WEBRTC_AUDIO_VIDEO);
          webRTCFieldIsSet = webRTCFieldValue == null ? null : Boolean.valueOf(Boolean.parseBoolean(webRTCFieldValue));
        } catch (StatusException e) {
          webRTCFieldIsSet = null;
        }
        boolean optionIsSelected = isWebRTCEnabledForSco(ctx, row, webRTCFieldIsSet);
        webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_OPTION_IS_SELECTED, optionIsSelected);
        if (optionIsSelected)
          webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_MEETINGS_CAN_LAUNCH_IN_APP,
                  ConfigProperty.webRTCMeetingsCanLaunchInApp);
        return webRTCInfo;
      } else {
        // the row is an account

        boolean enabledForAllAccounts = ConfigProperty.enableWebRTCForAllAccounts;
        boolean enabledForThisAccount = false;
        if (!enabledForAllAccounts) {
          try {
            enabledForThisAccount = ACLDAL.getAclFieldValueById(ctx, row.getId(Account.ID), FieldName.AF_USE_WEBRTC_AUDIO_VIDEO).getBoolean("value");
          } catch (StatusException.NoData nd) {
            // no field value for the account; default to false
            enabledForThisAccount = false;
          }
        }

        Row webRTCInfo = Row.emptyRow();

        // When neither flag is on, the row holds only the admin account option key.
        if (enabledForAllAccounts || enabledForThisAccount) {
          // if webRTC is enabled for this account, the account has the option to select it.  Otherwise only
          // the admin account option key is returned.
          webRTCInfo.set(WEBRTC_OPTION_IS_SELECTABLE, true);
          webRTCInfo.set(WEBRTC_OPTION_IS_SELECTED, ConfigProperty.enableWebRTCForAllMeetings);
        }

        // admin account option is selectable if we're allowing webrtc at the account level, and setting the account option
        // is not already required.
        webRTCInfo.set(ConnectApplicationServerDAL.WEBRTC_ADMIN_ACCOUNT_OPTION,
                ConfigProperty.enableWebRTCFeatures && ConfigProperty.enableWebRTCAdminAccountOption &&
                        !ConfigProperty.enableWebRTCForAllMeetings && !ConfigProperty.enableWebRTCForAllAccounts);
        return webRTCInfo;
      }
    } catch (Throwable t) {
      logger.error("unexpected exception getting webRTC values!", t);
      return null;
    }
  }
}
