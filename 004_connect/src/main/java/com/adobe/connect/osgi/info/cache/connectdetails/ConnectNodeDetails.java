/*
 * Holds a lazily created, process-wide singleton that maps zone ids to server URL and db prefix,
 * plus a cluster-agnostic flag.
 */
package com.adobe.connect.osgi.info.cache.connectdetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectNodeDetails {

  private static ConnectNodeDetails INSTANCE;
  /**
   * addServerDetails replaces any existing entry for the same zone id. ConcurrentHashMap throws on
   * a null key.
   */
  Map<String, ConnectInfo> connectServerMaps = new ConcurrentHashMap<>();

  private boolean aemClusterAgnostic;

  private ConnectNodeDetails() {}

  public static synchronized ConnectNodeDetails getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new ConnectNodeDetails();
    }
    return INSTANCE;
  }

  public void addServerDetails(String zoneId, String serverURL, String dbPrefix) {
    ConnectInfo connectInfo = new ConnectInfo(serverURL, dbPrefix);
    connectServerMaps.put(zoneId, connectInfo);
  }

  public ConnectInfo getConnectServerDetails(String zoneId) {
    // A null zone id yields a ConnectInfo with null fields, while an unknown zone yields null.
    if (zoneId == null) {
      return new ConnectInfo(null, null);
    } else {
      return connectServerMaps.getOrDefault(zoneId, null);
    }
  }

  public void clearCache() {
    connectServerMaps.clear();
  }

  public void setAEMClusterAgnostic(String aemClusterAgnostic) {
    // Any value other than "true", in any case, sets false. A null argument throws
    // NullPointerException.
    this.aemClusterAgnostic = aemClusterAgnostic.equalsIgnoreCase("true");
  }

  public boolean getAEMClusterAgnostic() {
    return aemClusterAgnostic;
  }
}
