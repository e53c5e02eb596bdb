package com.lanvadex.airspeed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ActionRequestTest {

    /** Handlers cast each row of a multi-row request to ActionRequest (e.g. FeatureManager's feature-check). */
    @Test
    void rowsAreActionRequestsOnePerPosition() throws Exception {
        Map<String, String[]> params = new LinkedHashMap<>();
        params.put("principal-id", new String[] {"1", "2"});
        params.put("is-member", new String[] {"true"});
        Iterator<Row> rows = new ActionRequest(params, null).getRows().iterator();

        ActionRequest second = null;
        for (int i = 0; i < 2; i++)
            second = (ActionRequest) rows.next();
        assertEquals("2", second.getString("principal-id"));
        assertEquals("true", second.getString("is-member"));
        assertEquals(false, rows.hasNext());
    }
}
