package com.lanvadex.breeze.principal;

import com.jclark.xsl.sax.XMLOutputHandler;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of access level 5 answer not-available on the XML API to a session of an account
 * (API_ACCESS_LEVEL 4; ENABLE_RESTRICTED_ACCESS_LEVEL): the account's pages call them. A page
 * (HTMLHandler, after MultipartHandler has stored an upload as "tempfile") dispatches its actions on
 * the context of the caller's session; this does the same for a session of the test server.
 */
final class Pages {
    private Pages() {
    }

    /** "action&name=value..." (values URL-encoded) run as a page runs it; the answer as XML. */
    static String run(Licensed.Session session, String query) throws Exception {
        // The session's BREEZESESSION cookie ties the context to its login. The cookie stays null
        // when the client holds none.
        String cookie = null;
        for (HttpCookie c : ((CookieManager) session.http.cookieHandler().get()).getCookieStore().getCookies())
            if (c.getName().equals("BREEZESESSION"))
                cookie = c.getValue();
        // The first part is the action; the rest are name=value pairs. A repeated name appends, so
        // "a&x=1&x=2" gives x = [1, 2]. A part without "=" throws at kv[1].
        String[] parts = query.split("&");
        Map<String, String[]> params = new HashMap<>();
        for (String part : Arrays.asList(parts).subList(1, parts.length)) {
            String[] kv = part.split("=", 2);
            String[] old = params.getOrDefault(kv[0], new String[0]);
            String[] values = Arrays.copyOf(old, old.length + 1);
            values[old.length] = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            params.put(kv[0], values);
        }
        // A context like that of a POST to /api/xml from localhost on the configured HTTP port.
        Context ctx = new Context("/api/xml", cookie, "localhost", "127.0.0.1", "http://", "POST", null, "en", false,
                "localhost", null, ConfigProperty.httpPort);
        try {
            ActionResponse resp = new ActionResponse();
            // This dispatches directly, as a page does, rather than through the XML API, so
            // actions of access level 5 run instead of answering not-available.
            ActionDispatcher.dispatch(List.of(parts[0]), ctx, List.of(new ActionRequest(params, ctx)), resp);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The answer is written out as the same XML the API would return.
            resp.parse(new XMLOutputHandler(out), true, true);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            // The context is closed even when dispatch throws.
            ctx.close();
        }
    }
}
