package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.osgi.ConnectHost;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;

import org.junit.jupiter.api.Test;

/** The service the bundle registers for pages, with the server at a port where nothing listens. */
class ConnectServiceTest {

    @Test
    void providerUsesTheConfiguredServerAndAsksNothingForNoEvents() throws Exception {
        try (ConnectHost host = new ConnectHost("http://localhost:1")) {
            // Activator.start registers the service through the host's bundle context into
            // host.services, keyed by interface name.
            new Activator().start(host.bundleContext);
            ConnectService service = (ConnectService) host.services.get(ConnectService.class.getName());
            APIProvider provider = service.getAPIProvider("breez123");
            assertEquals("http://localhost:1", service.getConnectServerUrl());
            // An empty event id array gives an empty list without a server call. With port 1, any
            // call would fail.
            assertTrue(provider.getEventList(new String[0], "7", null, null, null, null, null, null, false, null, null,
                    10, 0, false).isEmpty());
            ConnectServiceException failure = assertThrows(ConnectServiceException.class, () -> provider.getEvent("1001"));
            // An unreachable server surfaces as API_ERROR.
            assertEquals(FailureCode.API_ERROR, failure.getErrorCode());
        }
    }
}
