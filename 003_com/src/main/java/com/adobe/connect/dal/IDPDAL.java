package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.FieldName;

/**
 * The identity provider of the current account: the idp fields of the account (PPS_ACL_FIELDS)
 * and the settings of the providers (PPS_IDP_FIELDS).
 */
public class IDPDAL {

    /**
     * The id of the identity provider the current account signs in with; NoData when it has none.
     */
    public static String getIdpIDFromAclField(Context ctx) throws Exception {
        // NoData both when the account has no idp id and when the stored id is blank.
        return accountField(ctx, FieldName.AF_IDP_ID);
    }

    /**
     * The name of the provider behind the current account's identity provider; NoData when none
     * is set.
     */
    public static String getIdpEndProviderNameFromAclField(Context ctx) throws Exception {
        return accountField(ctx, FieldName.AF_IDP_END_PROVIDER_NAME);
    }

    /**
     * A setting (PPS_FIELD_NAMES id) of an identity provider; NoData when the provider does not
     * have it.
     */
    public static String getIdpName(Context ctx, Id idpId, long fieldId) throws Exception {
        // Unlike the account fields, a blank value here is returned as is rather than turned into
        // NoData.
        Statement ps = ctx.prepareStatement("SELECT value FROM pps_idp_fields WHERE idp_id = ? AND field_id = ?");
        ps.setId(1, idpId);
        ps.setLong(2, fieldId);
        return ps.getRow().getString("value");
    }

    /**
     * Blank or whitespace-only values count as unset, so a stored "  " gives NoData, the same as
     * no value at all.
     */
    private static String accountField(Context ctx, String field) throws Exception {
        Row row = ACLDAL.getAclFieldValueById(ctx, ctx.getAccount(), field);
        String value = row.getString("value");
        if (value == null || value.trim().isEmpty()) {
            throw new StatusException.NoData();
        }
        return value;
    }
}
