package com.adobe.connect.osgi.service;

public interface ConnectService {

    public APIProvider getAPIProvider(String principalId);

    public String getConnectServerUrl();
}
