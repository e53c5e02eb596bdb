package com.lanvadex.breeze.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;
import com.lanvadex.airspeed.servlet.ClusterHandler;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Group: the asset jobs that the hosts of a cluster call on each other (cluster API, this host's
 * ticket, reached at 127.0.0.2). No content asset can be made without a login, so the peer names
 * the asset itself ("asset-info"), as the asset verifier does, with a folder this host holds.
 */
class ClusterManagerTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static ActionResponse call(String action, String... params) throws Exception {
        ActionRequest req = new ActionRequest(new HashMap<String, Object>(), null);
        for (int i = 0; i < params.length; i += 2)
            req.set(params[i], params[i + 1]);
        return ClusterHandler.callAction(null, "127.0.0.2", ConfigProperty.hostTicket, action, req);
    }

    private static long cachedAssets() throws Exception {
        return ((Row) call("asset-debug").getResponse("assets")).getLong("asset-count");
    }

    private static String newId() {
        // This is a per-run asset id. A nanoTime remainder of 1234 gives "901234".
        return String.valueOf(900000 + System.nanoTime() % 90000);
    }

    @Test
    void aPeerInstallsInvalidatesAndDeletesAnAssetFolderHere() throws Exception {
        String id = newId();
        // The path is relative to the content folder and ends with a slash. Install echoes it back
        // unchanged.
        String path = "7/" + id + "/" + id + "/";
        File folder = new File(ConfigProperty.contentPath, path);
        folder.mkdirs();
        Files.writeString(new File(folder, "a.txt").toPath(), "asset");

        // the folder is on this host already ("server" is this host): only the cache and the host table learn it
        ActionResponse installed = call("asset-install", "asset-id", id, "asset-info", "true", "physical-path", path,
                "server", ConfigProperty.hostName);
        assertSame(ActionResponse.OK, installed.getStatus());
        assertEquals(path, ((Row) installed.getResponse("asset")).getString("physical-path"));
        assertSame(ActionResponse.OK, call("asset-invalidate", "asset-id", id).getStatus());

        long cached = cachedAssets();
        assertSame(ActionResponse.OK, call("asset-cache-invalidate", "asset-id", id).getStatus());
        // Invalidating the cache entry drops the cached count by exactly one. This holds only if
        // no other asset is cached or evicted meanwhile.
        assertEquals(cached - 1, cachedAssets());

        assertSame(ActionResponse.OK, call("asset-delete", "asset-id", id, "asset-info", "true", "physical-path", path).getStatus());
        // Delete removes the folder from disk, not only the records.
        assertFalse(folder.exists());
        assertSame(ActionResponse.OK, call("metadata-deploy", "account-id", "7").getStatus());
    }

    /** The raw reply of the cluster API, as the peer reads it. */
    private static String cluster(String query) throws Exception {
        // This is plain HTTP on the cluster port, with the ticket in the query. query may carry
        // further "&name=value" params after the action.
        return TestServer.client().send(HttpRequest.newBuilder(URI.create("http://127.0.0.2:" + ConfigProperty.clusterPort
                + "/api/cluster?ticket=" + ConfigProperty.hostTicket + "&action=" + query)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The verifier runs only at start (or as the orphan sweeper); a path must stay in the content folder. */
    @Test
    void installRulesAndTheVerifier() throws Exception {
        // The verifier refuses to run when asked through the API.
        assertTrue(cluster("asset-verify").contains("<status code=\"no-access\" subcode=\"denied\""));
        String install = "asset-install&asset-info=true&asset-id=";
        // A path climbing out of the content folder is rejected as an illegal value.
        String body = cluster(install + newId() + "&physical-path=../../keys/&server=" + ConfigProperty.hostName);
        assertTrue(body.contains("<invalid field=\"physical-path\" type=\"string\" subcode=\"illegal-value\""), body);
        String id = newId();
        // A server name unknown to the host table is refused.
        body = cluster(install + id + "&physical-path=7/1/" + id + "/&server=no-such-host");
        assertTrue(body.contains("<status code=\"no-access\" subcode=\"no-server\""), body);
        // no host has it and there is no backup: nothing to install it from
        id = newId();
        // Without a server, the install has no source.
        assertTrue(cluster(install + id + "&physical-path=7/1/" + id + "/").contains("<status code=\"no-data\""));
        assertTrue(cluster("asset-deploy&asset-id=" + newId()).contains("<status code=\"no-data\""));
    }
}
