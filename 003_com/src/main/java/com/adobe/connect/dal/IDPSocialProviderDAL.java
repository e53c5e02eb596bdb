package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;

/**
 * The social identity providers (PPS_IDP_SOCIAL_PROVIDERS) events may let their registrants sign
 * in with. As with the cloud storage providers, a provider is on for an acl (an account or an
 * event) unless a PPS_IDP_SOCIAL_PROVIDER_DETAILS row of that acl turns it off.
 */
public class IDPSocialProviderDAL {

    /**
     * The providers on for both the account and the event: "social-id" and "name".
     */
    public static Rows getAllSocialProvidersForAnEvent(Context ctx, Id accountId, Id eventId) throws Exception {
        // One details row under either id turns a provider off, so an event can narrow what its
        // account offers but never turn back on a provider the account turned off.
        Statement ps = ctx.prepareStatement("SELECT p.idp_social_provider_id AS social_id, p.idp_social_provider_name AS name "
                + "FROM pps_idp_social_providers p "
                + "WHERE NOT EXISTS (SELECT 1 FROM pps_idp_social_provider_details d "
                + "WHERE d.idp_social_provider_id = p.idp_social_provider_id AND d.account_id IN (?, ?)) "
                + "ORDER BY p.idp_social_provider_id");
        ps.setId(1, accountId);
        ps.setId(2, eventId);
        return ps.getRows();
    }

    /**
     * Gives a copy of an event the provider choice of its source.
     */
    public static void duplicateSocialProvidersToAnEvent(Context ctx, Id accountId, Id sourceEventId, Id eventId) throws Exception {
        // Copies the source event's off-rows to the new event, skipping providers already off for
        // the account or the new event, so running it twice adds no duplicate rows.
        Statement ps = ctx.prepareStatement("INSERT INTO pps_idp_social_provider_details (account_id, idp_social_provider_id) "
                + "SELECT ?, s.idp_social_provider_id FROM pps_idp_social_provider_details s WHERE s.account_id = ? "
                + "AND s.idp_social_provider_id NOT IN "
                + "(SELECT a.idp_social_provider_id FROM pps_idp_social_provider_details a WHERE a.account_id IN (?, ?))");
        ps.setId(1, eventId);
        ps.setId(2, sourceEventId);
        ps.setId(3, accountId);
        ps.setId(4, eventId);
        ps.executeUpdates();
    }
}
