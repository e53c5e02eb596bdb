package com.lanvadex.airspeed.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvadex.airspeed.main.ConfigProperty;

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
}
