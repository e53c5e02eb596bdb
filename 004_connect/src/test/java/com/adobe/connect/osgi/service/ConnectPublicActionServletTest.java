package com.adobe.connect.osgi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.osgi.ConnectHost;

import org.junit.jupiter.api.Test;

/** The health checks, with the server at a port where nothing listens. */
class ConnectPublicActionServletTest {

    @Test
    void selfCheckAnswersAndServerCheckReportsTheUnreachableServer() throws Exception {
        try (ConnectHost host = new ConnectHost("http://localhost:1")) {
            ConnectPublicActionServlet servlet = new ConnectPublicActionServlet();
            host.bind(servlet, "bindRepository", host.repository);
            host.init(servlet);
            // self-health-check needs no server.
            assertEquals("I am OK", host.send(servlet, "action", "self-health-check").getOutputAsString().trim());
            String check = host.send(servlet, "action", "cps-health-check").getOutputAsString();
            // The two spaces after the colon are part of the message as matched. The reason names
            // the configured URL.
            assertTrue(check.contains("<status>FAILED</status><reason>problem in connecting with cps server:  "
                    + "http://localhost:1</reason>"), check);
            assertTrue(check.contains("<configInfo>Connect server url = http://localhost:1</configInfo>"), check);
        }
    }
}
