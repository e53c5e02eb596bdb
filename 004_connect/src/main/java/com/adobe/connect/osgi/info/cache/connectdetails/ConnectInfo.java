package com.adobe.connect.osgi.info.cache.connectdetails;

/**
 * Immutable pair of server URL and database prefix of one zone, both stored exactly as passed.
 */
public class ConnectInfo {

  /**
   * Neither value is checked, so null or a trailing slash is kept as given.
   */
  private final String serverUrl;
  private final String dbPrefix;

  public ConnectInfo(String serverUrl, String dbPrefix) {
    this.serverUrl = serverUrl;
    this.dbPrefix = dbPrefix;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public String getDbPrefix() {
    return dbPrefix;
  }
}
