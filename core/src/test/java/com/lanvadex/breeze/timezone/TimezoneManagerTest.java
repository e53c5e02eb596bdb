package com.lanvadex.breeze.timezone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.connect.dal.EnumTimeZoneDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.TestServer;

import java.time.ZoneId;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * timezones-update: the start runs it (Main, TimezoneManager.timezoneSynchronizer) and stores the
 * time zones the JVM knows and the table lacks; called again, it finds nothing new.
 */
class TimezoneManagerTest {
    @BeforeAll
    static void start() throws Exception {
        // The start runs the time zone sync once, before the test reads the table.
        TestServer.start();
    }

    @Test
    void theStartStoredTheJvmsZonesAndASecondRunAddsNone() throws Exception {
        Context ctx = new Context("timezones-test");
        try {
            long max = EnumTimeZoneDAL.getMaxTimeZoneId(ctx);
            // Once the start has stored every zone the JVM knows, the highest id is at least the
            // number of those zones.
            assertTrue(max >= ZoneId.getAvailableZoneIds().size(), "max id " + max);
            assertTrue(TestServer.console(TestServer.client(), "timezones-update").contains("<status code=\"ok\""));
            // A second run finds no new zones, so the highest id stays the same.
            assertEquals(max, EnumTimeZoneDAL.getMaxTimeZoneId(ctx).longValue());
        } finally {
            ctx.close();
        }
    }
}
