package com.adobe.connect.campaign;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;

import java.util.HashMap;

/**
 * The marketing campaigns of an account. A campaign is an acl of PPS_CAMPAIGNS_MAP; its id is the
 * campaign id the event links carry ("campaign-id") and its name, kept with the acl's sco row, is
 * the campaign's alias.
 */
public class CampaignManager {

    /**
     * The aliases of the account's campaigns (all, or the one given), keyed by campaign id.
     */
    public static HashMap<String, String> getCampaignsAlias(Context ctx, String campaignId, Id accountId) throws Exception {
        // The mapping_id condition is added only when campaignId is given, so parameter 2 is bound
        // only then. Disabled scos are left out.
        Statement ps = ctx.prepareStatement("SELECT m.mapping_id, s.name FROM pps_campaigns_map m, pps_scos s "
                + "WHERE m.account_id = ? AND s.sco_id = m.mapping_id AND s.disabled IS NULL"
                + (campaignId == null ? "" : " AND m.mapping_id = ?"));
        ps.setId(1, accountId);
        if (campaignId != null) {
            ps.setLong(2, campaignId);
        }
        HashMap<String, String> aliases = new HashMap<String, String>();
        for (Row row : ps.getRows().toList()) {
            // Keys are mapping ids, so a later row with the same id replaces an earlier one.
            aliases.put(row.getString("mapping-id"), row.getString("name"));
        }
        return aliases;
    }
}
