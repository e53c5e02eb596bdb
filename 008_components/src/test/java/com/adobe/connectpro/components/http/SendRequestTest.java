package com.adobe.connectpro.components.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SendRequestTest {
    private HttpServer server;
    /**
     * Each request that reaches the listener is recorded here as "METHOD path". The queue is
     * bounded at 10, which is ample for one request per test.
     */
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
    private String base;

    @BeforeEach
    void startListener() throws Exception {
        // Port 0 lets the system pick a free loopback port; the real port is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @AfterEach
    void stopListener() {
        // The property points at this test's listener, whose port changes every run, so it must
        // not outlive the test.
        System.clearProperty("email.service.url");
        server.stop(0);
    }

    @Test
    void clientSendsItsRequest() throws Exception {
        GetMethod get = new GetMethod(base + "/status");
        assertEquals(200, new SendRequestBase().getHttpClient(5000).executeMethod(get));
        assertEquals("ok", get.getResponseBodyAsString());
        // poll waits up to 5 seconds because the handler runs on the server's thread, not the
        // test's.
        assertEquals("GET /status", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void sendEmailRequestPutsToTheEmailService() throws Exception {
        System.setProperty("email.service.url", base + "/cpaux/email");
        // SendEmailRequest sends to the URL held in this property; the request has to arrive as a
        // PUT on that exact path.
        new SendEmailRequest().sendEmailRequest("a@example.com", "1", "2", "3", "4", new HashMap<>());
        assertEquals("PUT /cpaux/email", received.poll(5, TimeUnit.SECONDS));
    }
}
