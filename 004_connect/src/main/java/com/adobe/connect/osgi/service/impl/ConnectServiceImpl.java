/*
 * Builds API providers for a Connect session. It rereads the Connect server address from the
 * repository through ContentUtils on every call and keeps the last address read, so
 * getConnectServerUrl can report it.
 */
package com.adobe.connect.osgi.service.impl;

import com.adobe.connect.osgi.service.APIProvider;
import com.adobe.connect.osgi.service.ConnectActionServlet;
import com.adobe.connect.osgi.service.ConnectService;
import com.adobe.connect.osgi.util.ContentUtils;

import javax.jcr.RepositoryException;

import org.apache.sling.jcr.api.SlingRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectServiceImpl implements ConnectService {
    
    private static Logger logger = LoggerFactory.getLogger(ConnectActionServlet.class);

    private SlingRepository repository = null;
    private String connectBaseUrl = null;  

    public ConnectServiceImpl(SlingRepository repository) {
        this.repository = repository;
    }

    /**
     * If the repository read fails, the error is only logged, and the previously stored address is
     * passed on; that address is null before any successful read.
     */
    public APIProvider getAPIProvider(String connectSessionId) {
        try {
            connectBaseUrl = ContentUtils.getConnectServer(repository);
        }catch (RepositoryException ex) {            
            logger.error("Unable to read connect server url from repository.");
        }

        return new APIProviderImpl(connectSessionId, connectBaseUrl);
    }

    /**
     * Returns null until getAPIProvider has run with a successful repository read.
     */
    public String getConnectServerUrl() {
        return connectBaseUrl;
    }
}
