package com.adobe.connect.osgi.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectUtilTest {

    @Test
    void serverDatesAreReadAndWrittenInTheServersForm() {
        Date date = ConnectUtil.parseDate("2010-03-04T10:00:00.000-08:00").getTime();
        // 10:00 at UTC-8 is 18:00 UTC, which is 1267725600000 ms since the epoch.
        assertEquals(1267725600000L, date.getTime());
        // Formatting under a German locale must still give text that parseDate reads back to the
        // same instant.
        assertEquals(date, ConnectUtil.parseDate(ConnectUtil.formatDateTime(date, Locale.GERMANY)).getTime());
    }

    @Test
    void onlyTextParametersGoToTheServer() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", new String[] {"create-event-template"});
        params.put("connect-session-id", "breez123");
        // Not a String or String[], so it is dropped.
        params.put("jcr-session", new Object());
        params.put("name", new String[] {"summit"});
        params.put("create-new", "true");
        Map<String, String[]> sent = ConnectUtil.actionToCommandParams(params);
        // Only name and create-new are left. action and connect-session-id are dropped, and the
        // plain String "true" becomes a one-element array.
        assertEquals(2, sent.size());
        assertArrayEquals(new String[] {"summit"}, sent.get("name"));
        assertArrayEquals(new String[] {"true"}, sent.get("create-new"));
    }
}
