package com.lanvadex.airspeed.main;

import com.sun.net.httpserver.HttpServer;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The core's server as 004's tests start it, a process of its own (004's ConnectServer, on
 * target/test-classpath.txt): started as TestServer starts it, so unlicensed at first (login
 * answers no-license-file), and binding sessions behind the licence check on request: GET
 * http://127.0.0.1:PORT/session?login=LOGIN lays out the licensed account (Licensed, once) and
 * answers "COOKIE CSRF-COOKIE TOKEN" of a new session bound to that user (its BREEZESESSION and
 * BreezeCCookie cookies, its CSRF token). PORT is written to the file the first
 * argument names. The account's status is set back when the process ends (TestServer's hook).
 */
public final class LicensedServer {

    private LicensedServer() {
    }

    public static void main(String[] args) throws Exception {
        TestServer.start();
        HttpServer sessions = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sessions.createContext("/session", exchange -> {
            int code = 200;
            String answer;
            try {
                String login = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("login=".length()),
                        StandardCharsets.UTF_8);
                Licensed.Session session = Licensed.login(login);
                String cookie = "";
                String csrfCookie = "";
                for (HttpCookie c : ((CookieManager) session.http.cookieHandler().get()).getCookieStore().getCookies()) {
                    if (c.getName().equals("BREEZESESSION"))
                        cookie = c.getValue();
                    if (c.getName().equals("BreezeCCookie"))
                        csrfCookie = c.getValue();
                }
                answer = cookie + " " + csrfCookie + " " + session.token;
            } catch (Exception | AssertionError e) {
                code = 500;
                answer = String.valueOf(e);
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sessions.start();
        Files.writeString(Path.of(args[0]), String.valueOf(sessions.getAddress().getPort()));
    }
}
