package com.adobe.connectpro.components.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SendRequestTest {
    private HttpServer server;
    private final BlockingQueue<String> received = new ArrayBlockingQueue<>(10);
    private String base;

    @BeforeEach
    void startListener() throws Exception {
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
        System.clearProperty("email.service.url");
        server.stop(0);
    }

    @Test
    void clientSendsItsRequest() throws Exception {
        GetMethod get = new GetMethod(base + "/status");
        assertEquals(200, new SendRequestBase().getHttpClient(5000).executeMethod(get));
        assertEquals("ok", get.getResponseBodyAsString());
        assertEquals("GET /status", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void sendEmailRequestPutsToTheEmailService() throws Exception {
        System.setProperty("email.service.url", base + "/cpaux/email");
        new SendEmailRequest().sendEmailRequest("a@example.com", "1", "2", "3", "4", new HashMap<>());
        assertEquals("PUT /cpaux/email", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void sendEmailRequestSendsTheEmailsParameters() throws Exception {
        BlockingQueue<String> queries = new ArrayBlockingQueue<>(1);
        server.createContext("/cpaux/email", exchange -> {
            queries.add(String.valueOf(exchange.getRequestURI().getQuery()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        System.setProperty("email.service.url", base + "/cpaux/email");
        HashMap<String, String> detail = new HashMap<>();
        detail.put(HttpParamConstants.EMAIL_PARAMS.EMAIL_TYPE_ID, "5");
        detail.put(HttpParamConstants.EMAIL_PARAMS.EMAIL_FROM, "host@example.com");
        new SendEmailRequest().sendEmailRequest("a@example.com", "1", "2", "3", "4", detail);
        assertEquals(Set.of("emailTo=a@example.com", "emailTemplateId=1", "accountId=2", "clusterId=3", "nodeId=4",
                "emailTypeId=5", "emailFrom=host@example.com"), Set.of(queries.poll(5, TimeUnit.SECONDS).split("&")));
    }
}
