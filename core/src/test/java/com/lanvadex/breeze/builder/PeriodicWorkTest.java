package com.lanvadex.breeze.builder;

import static com.lanvadex.airspeed.main.TestServer.find;
import static com.lanvadex.breeze.sco.ReportsTest.sql;
import static com.lanvadex.breeze.sco.TrackingManagerTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.breeze.meeting.RoomAssetManager;
import com.lanvadex.breeze.model.Sco;
import com.lanvadex.okta.client.ReplayAttackSSOUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * The periodic work the scheduler runs from the server's start (the tests' server sweeps every
 * second, hosted.ini): sessions left behind are ended, old tickets, nonces, tokens and temporary
 * cache folders deleted.
 */
class PeriodicWorkTest {
    /** Waits (at most 20 s) until done says so. */
    static void await(Callable<Boolean> done) throws Exception {
        // This polls every 250 ms and checks done before the deadline. The final assert calls done
        // once more, so a condition met just after 20 s still passes.
        for (long end = System.currentTimeMillis() + 20_000; !done.call() && System.currentTimeMillis() < end;)
            Thread.sleep(250);
        assertTrue(done.call());
    }

    /** A session of a host whose heartbeat stopped (failed) is ended; one stuck closing on this host is reset. */
    @Test
    void sessionsLeftBehindAreEnded() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        String meetings = find(admin.api("sco-shortcuts"), "sco-id=\"(\\d+)\" type=\"meetings\"");
        String[] rooms = new String[2];
        Context ctx = new Context("meeting-session");
        try {
            for (int i = 0; i < 2; i++) {
                rooms[i] = find(admin.api("sco-update&type=meeting&folder-id=" + meetings + "&name=Left" + System.nanoTime()), "sco-id=\"(\\d+)\"");
                RoomAssetManager.startSession(ctx, ctx.fetch(new Sco().set(Sco.ID, rooms[i])), false);
            }
        } finally {
            ctx.close();
        }
        // This is a host id that varies per run. For example, a nanoTime remainder of 12345 gives
        // 900012345.
        long host = 900000000L + System.nanoTime() % 100000000L;
        // Status 'X' with an expiry a day ago is a host whose heartbeat stopped, so its sessions
        // are to be ended.
        sql("INSERT INTO pps_enum_data_hosts (host_id, type, name, status, zone_id, date_expired)"
                + " VALUES (?, 0, ?, 'X', ?, DATEADD(day, -1, GETUTCDATE()))", host, "dead" + host, ConfigProperty.builderZone);
        // The first room's session is moved onto the dead host.
        sql("UPDATE pps_sco_active_hosts SET host_id = ? WHERE sco_id = ?", host, rooms[0]);
        // The second room is left on this host, stuck closing ('S') since a day ago, which is past
        // any reset delay.
        sql("UPDATE pps_sco_active_hosts SET status = 'S', date_modified = DATEADD(day, -1, GETUTCDATE()) WHERE sco_id = ?", rooms[1]);
        try {
            await(() -> !admin.api("report-active-meetings").contains("sco-id=\"" + rooms[0] + "\""));
            // A stuck closing session is reset to 'D'.
            await(() -> "D".equals(query("SELECT status FROM pps_sco_active_hosts WHERE sco_id = ?", rooms[1]).getString("status")));
        } finally {
            // The invented host row is removed even when a wait fails.
            sql("DELETE FROM pps_enum_data_hosts WHERE host_id = ?", host);
        }
    }

    /** The controller's cleanups: an expired identity ticket, an old SAML nonce and a day-old telephony token. */
    @Test
    void oldTicketsNoncesAndTokensAreDeleted() throws Exception {
        TestServer.start();
        long id = 900000000L + System.nanoTime() % 100000000L;
        // This ticket is an hour old and due for deletion. The next one is new and must survive,
        // which is checked after the sweep.
        sql("INSERT INTO pps_identity_tickets (transcript_id, token, status, date_created) VALUES (?, 'old', 'N', DATEADD(hour, -1, GETUTCDATE()))", id);
        sql("INSERT INTO pps_identity_tickets (transcript_id, token, status, date_created) VALUES (?, 'new', 'N', GETUTCDATE())", id + 1);
        // This token is two days old, past the day the sweep keeps.
        sql("INSERT INTO pps_telephony_tokens (transcript_id, sco_id, token, date_created) VALUES (?, 0, 'old', DATEADD(day, -2, GETUTCDATE()))", id);
        String nonce = "nonce" + id;
        // The first sight of the nonce records it. The second is then a replay, which proves the
        // row exists before the sweep.
        assertFalse(ReplayAttackSSOUtil.isSAMLResponseIsReplayAttack(nonce, DateTime.now().minusHours(1), "7"));
        assertTrue(ReplayAttackSSOUtil.isSAMLResponseIsReplayAttack(nonce, DateTime.now().minusHours(1), "7"));

        // their periods are at least 10 minutes and 10 hours: shortened here for the test
        int tickets = ConfigProperty.oneTimeTokenCleanupSweeperSleepLength, nonces = ConfigProperty.samlNonceCleanupSweeperSleepLength;
        // These are static settings read by the running sweepers. Shortening them lets both sweeps
        // run within the 20 s wait.
        ConfigProperty.oneTimeTokenCleanupSweeperSleepLength = ConfigProperty.samlNonceCleanupSweeperSleepLength = 1000;
        try {
            await(() -> query("SELECT COUNT(*) AS n FROM pps_identity_tickets WHERE transcript_id = ?", "" + id).getLong("n") == 0
                    && query("SELECT COUNT(*) AS n FROM pps_telephony_tokens WHERE transcript_id = ?", "" + id).getLong("n") == 0
                    && query("SELECT COUNT(*) AS n FROM pps_saml_assertions WHERE saml_nonce = ?", nonce).getLong("n") == 0);
        } finally {
            // The settings are restored even on failure, since the periods are shared by the whole
            // test server.
            ConfigProperty.oneTimeTokenCleanupSweeperSleepLength = tickets;
            ConfigProperty.samlNonceCleanupSweeperSleepLength = nonces;
        }
        assertEquals("new", query("SELECT token FROM pps_identity_tickets WHERE transcript_id = ?", "" + (id + 1)).getString("token"));
        // With its row deleted, the same nonce is no longer a replay.
        assertFalse(ReplayAttackSSOUtil.isSAMLResponseIsReplayAttack(nonce, DateTime.now().plusHours(1), "7"));
    }

    /** A temporary cache file older than CACHE_TEMP_AGE days is deleted by this host's asset sweep; a new one stays. */
    @Test
    void anOldTempCacheFileIsDeleted() throws Exception {
        TestServer.start();
        // nanoTime keeps the folder name unique per run.
        File dir = new File(ConfigProperty.contentTempPath, "sweep" + System.nanoTime()), old = new File(dir, "old"), fresh = new File(dir, "new");
        assertTrue(dir.mkdir() && old.createNewFile() && fresh.createNewFile());
        // The file is dated one day past the limit. With cacheTempAge 7 it is 8 × 86,400,000 ms
        // old, and the long literal keeps the product from overflowing int.
        assertTrue(old.setLastModified(System.currentTimeMillis() - (ConfigProperty.cacheTempAge + 1) * 86_400_000L));
        await(() -> !old.exists());
        // Both deletes succeed only if the new file survived the sweep and nothing else is left in
        // the folder.
        assertTrue(fresh.delete() && dir.delete());
    }
}
