package com.lanvadex.airspeed;

import static com.lanvadex.airspeed.main.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvadex.airspeed.main.TestServer;

import java.io.StringReader;
import java.net.http.HttpClient;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RowTest {
    private static final HttpClient http = TestServer.client();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        api(http, "common-info");
    }

    private static Element results(String query) throws Exception {
        return new SAXBuilder().build(new StringReader(api(http, query))).getRootElement();
    }

    /**
     * As XML, a row built by hand (event-social-info's) writes every column as a child element, a
     * row of the database (event-list's account) its ids as attributes; a cluster peer that reads
     * the answer (ClusterHandler.callAction) gets the rows back.
     */
    @Test
    void handBuiltRowsWriteElementsDatabaseRowsTheirTypes() throws Exception {
        Element social = results("event-social-info&account-id=7&event-id=999999");
        assertEquals("7", social.getChild("account-social-info").getChildText("account-id"));
        assertEquals("7", ((Map<?, ?>) new ActionResponse(social).getResultMap().get("account-social-info")).get("account-id"));

        Element list = results("event-list");
        assertEquals("7", list.getChild("account").getAttributeValue("account-id"));
        assertEquals("7", ((Map<?, ?>) new ActionResponse(list).getResultMap().get("account")).get("account-id"));
    }
}
