/*
 * Provides a per-session API provider and the configured server URL.
 */
package com.adobe.connect.osgi.service;

public interface ConnectService {

    public APIProvider getAPIProvider(String connectSessionId);

    public String getConnectServerUrl();
}
