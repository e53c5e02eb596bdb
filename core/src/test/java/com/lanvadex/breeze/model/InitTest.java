package com.lanvadex.breeze.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.TestServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start loads the enum tables (Init.initEnumTables): the permission bits, and the storage
 * volumes, whose loading sets up the backup managers and so registers BackupManager's actions.
 */
class InitTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void theStartLoadsTheEnumTablesAndTheBackupActions() throws Exception {
        // acl permission 2 is "view"
        long view = ConfigProperty.enumTablesDataMap.get("PPS_PERMISSIONS").get(2L).getLong("permissions-granted");
        // The view row's granted mask must include the view bit.
        assertTrue((view & Permission.ENUM_GRANTED.getEnumValue(Permission.BIT_VIEW)) != 0);
        // no tracked storage volume (fresh installation): the table has no cached rows
        assertFalse(ConfigProperty.enumTablesFullDataMap.containsKey("PPS_STORAGE_VOLUMES"));

        // access=all lists every registered action. BackupManager's actions appear only if loading
        // the storage volumes set up the backup managers.
        String actions = TestServer.api(TestServer.client(), "action-list&access=all");
        for (String action : new String[] { "copy-to-s3", "list-s3-directories", "restore-deleted-asset-s3" })
            assertTrue(actions.contains(">" + action + "<"), action + " is not registered");
    }
}
