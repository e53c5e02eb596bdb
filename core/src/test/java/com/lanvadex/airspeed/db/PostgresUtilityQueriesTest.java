package com.lanvadex.airspeed.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.main.Licensed;

import org.junit.jupiter.api.Test;

class PostgresUtilityQueriesTest {

    @Test
    void convertDropsOrRenamesTheDboOwner() {
        String saved = ConfigProperty.dbOwner;
        try {
            ConfigProperty.dbOwner = null;
            assertEquals("SELECT * FROM pps_scos", new PostgresUtilityQueries().convert("SELECT * FROM [dbo].[pps_scos]"));
            ConfigProperty.dbOwner = "connect";
            assertEquals("SELECT * FROM connect.pps_scos", new PostgresUtilityQueries().convert("SELECT * FROM dbo.pps_scos"));
        } finally {
            ConfigProperty.dbOwner = saved;
        }
    }

    @Test
    void aRequiredValueLeftOutIsMissingAndWritesNothing() throws Exception {
        Licensed.Session admin = Licensed.login(Licensed.ADMIN);
        String groups = admin.api("principal-list&filter-type=group");
        String tags = admin.api("tag-list&group-type=event");
        String group = admin.api("principal-update&type=group&has-children=1");
        assertTrue(group.contains("<invalid field=\"name\" type=\"string\" subcode=\"missing\"/>"), group);
        String tag = admin.api("tag-update&group-type=event");
        assertTrue(tag.contains("<invalid field=\"tag-name\" type=\"string\" subcode=\"missing\"/>"), tag);
        assertEquals(groups, admin.api("principal-list&filter-type=group"));
        assertEquals(tags, admin.api("tag-list&group-type=event"));
    }
}
