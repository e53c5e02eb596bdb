/*
 * Reads rows of pps_ccapp_provider that are not disabled, keyed by token, by token and sco id, or
 * by sco id and provider meeting id. Each method binds its parameters in placeholder order and
 * returns at most one row through getRow.
 */
package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;

public class CCAppDAL {

    public static Row isCCEnabledAccount(Context ctx, String token) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 sco_id, account_id FROM pps_ccapp_provider WHERE token = ? AND disabled is NULL");
        // The token is bound through setSensitiveString while the other string parameters in this
        // class use setString.
        ps.setSensitiveString(1, token);
        return ps.getRow();
    }

    public static Row getCCInfoProviderId(Context ctx, String token, Id scoID) throws Exception {
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 ccapp_provider_id FROM pps_ccapp_provider WHERE token = ? AND sco_id=? AND disabled IS NULL");
        ps.setSensitiveString(1, token);
        ps.setId(2, scoID);
        return ps.getRow();
    }

    public static Row getCCProviderByScoIdAndMeetingProviderId(Context ctx, Id scoId, String providerMeetingId) throws Exception {
        // Unlike the other two lookups this selects every column, so callers read the fields they
        // need from the returned Row.
        Statement ps = ctx
                .prepareStatement("SELECT TOP 1 * FROM pps_ccapp_provider WHERE sco_id = ? AND provider_meeting_id = ? AND disabled IS NULL");
        ps.setId(1, scoId);
        ps.setString(2, providerMeetingId);
        return ps.getRow();
    }
}
