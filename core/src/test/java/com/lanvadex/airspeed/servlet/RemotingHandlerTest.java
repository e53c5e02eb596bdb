package com.lanvadex.airspeed.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amf.AmfMessageSerializer;
import flex.messaging.io.amf.MessageBody;

/**
 * Flash remoting (/servlet/remoting, AMF) as an edge server calls it: the body of an AMF0 request
 * holds the call (action, ticket, parameters), which the remoting gateway (stubs/remoting) hands
 * to RemotingHandler; its answer, a map with the status code, comes back as the body's result.
 */
public class RemotingHandlerTest {
    private static final String CLUSTER = "remoting-edges";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        // This is the cluster that anEdgeRegistersOverRemoting names. propertyMap is shared by
        // every test, so the entry is removed after the class.
        ConfigProperty.propertyMap.put("edge." + CLUSTER, "1");
    }

    @AfterAll
    static void stop() {
        ConfigProperty.propertyMap.remove("edge." + CLUSTER);
    }

    /** Posts one AMF0 call (its arguments) to /servlet/remoting; returns its result. */
    public static Map<?, ?> call(Object... args) throws Exception {
        // Version 0 is AMF0. The body's data is the call's arguments: action, ticket, then the
        // parameter map.
        ActionMessage message = new ActionMessage(0);
        // The answer's target is this response URI with "/onResult" appended.
        message.addBody(new MessageBody("servlet/remoting", "/1", args));
        ByteArrayOutputStream amf = new ByteArrayOutputStream();
        AmfMessageSerializer serializer = new AmfMessageSerializer();
        serializer.initialize(new SerializationContext(), amf, null);
        serializer.writeMessage(message);
        HttpResponse<byte[]> resp = TestServer.client().send(HttpRequest.newBuilder(URI.create("http://localhost:"
                + ConfigProperty.httpPort + RemotingHandler.REMOTING_PATH)).header("Content-Type", "application/x-amf")
                .POST(HttpRequest.BodyPublishers.ofByteArray(amf.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
        // The HTTP status is 200 even for a refused call. The refusal is only in the result's
        // code.
        assertEquals(200, resp.statusCode());
        ActionMessage answer = new ActionMessage();
        AmfMessageDeserializer deserializer = new AmfMessageDeserializer();
        SerializationContext flash = new SerializationContext();
        flash.instantiateTypes = false; // as a Flash client: typed objects read as plain ones
        deserializer.initialize(flash, new ByteArrayInputStream(resp.body()), null);
        deserializer.readMessage(answer, new ActionContext());
        assertEquals("/1/onResult", answer.getBody(0).getTargetURI());
        return (Map<?, ?>) answer.getBody(0).getData();
    }

    @Test
    void anEdgeRegistersOverRemoting() throws Exception {
        // A name per run, so the host list check can only match this registration.
        String name = "amfedge" + System.nanoTime() % 100000;
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("expiration_time", "60");
        params.put("cluster_id", CLUSTER);
        Map<?, ?> result = call("edge-register", "no-ticket", params);
        assertEquals("ok", result.get("code"), result.toString());
        String hosts = TestServer.console(TestServer.client(), "data-host-list");
        assertTrue(hosts.contains("<name>" + name + "</name>"), hosts);
    }

    @Test
    void aCallWithoutItsTicketIsRefused() throws Exception {
        // With the action alone, the ticket and parameters are missing.
        assertEquals("Missing required parameters", call("common-info").get("code"));
    }

    @Test
    void aCallWithANullTicketRunsInANewSession() throws Exception {
        // A null ticket is accepted where a missing one is refused.
        Map<?, ?> result = call("common-info", null, new HashMap<>());
        assertTrue(result.containsKey("common"), result.toString());
    }
}
