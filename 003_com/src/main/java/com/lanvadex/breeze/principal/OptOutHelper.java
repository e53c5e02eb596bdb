package com.lanvadex.breeze.principal;

import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.batch.BatchManager;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AclEntry;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;

import java.util.HashMap;
import java.util.Map;

/**
 * Opting out of event invitations. A principal's choice is the event-invitations-opt-out field
 * on the principal; a request to change it is confirmed by mail with a one-time key (see
 * request-opt-out-status-change and opt-out-status-change).
 */
public class OptOutHelper
{
    /**
     * True when the requested opt-out status differs from the stored one; no stored value counts
     * as not opted out.
     */
    public static boolean optOutStatusChanged(Context ctx, Id principalId, boolean requestedOptOut) throws Exception
    {
        // Example: a stored value that is missing or anything but "true" reads as not opted out,
        // so requesting true counts as a change.
        return isOptedOut(ctx, principalId) != requestedOptOut;
    }

    /**
     * Queues the confirmation mail to the principal. Its detail fields carry what the
     * confirmation needs: the account, login, requested status and the one-time key.
     */
    public static void sendOptOutConfirmationEmail(Context ctx, ActionRequest req, Row accountInfo, Row principalInfo,
            String optOutKey, boolean requestedOptOut) throws Exception
    {
        Id principalId = principalInfo.getId(Principal.ID);
        String login = principalInfo.getString(Principal.LOGIN);

        // The address is the principal's email field; a guest without one is known by a login
        // that is the address.
        String email = AclManager.getAclFieldValueByAclId(ctx, principalId, FieldName.AF_EMAIL);
        // The login is used when the field is null or empty.
        if (email == null || email.isEmpty()) {
            email = login;
        }

        Map<String, String> details = new HashMap<String, String>();
        details.put(FieldName.AF_AD_EMAIL_TO, email);
        details.put(FieldName.AF_AD_OPT_OUT_KEY, optOutKey);
        details.put(FieldName.AF_AD_USER_LOGIN, login);
        details.put(FieldName.AF_AD_USER_FULL_NAME, principalInfo.getString(Principal.NAME));
        details.put(FieldName.AF_AD_ACCOUNT_ID, accountInfo.getString(Account.ID));
        details.put(FieldName.AF_AD_ACCOUNT_NAME, accountInfo.getString(Account.NAME));
        details.put(FieldName.AF_AD_BASE_URL, ConfigProperty.adminProtocol + accountInfo.getString(Account.DOMAIN_NAME));
        // Stored as "true" or "false", the form isOptedOut parses back.
        details.put(FieldName.AF_EVENT_INVITATIONS_OPT_OUT, String.valueOf(requestedOptOut));
        details.put(FieldName.AF_AD_EMAIL_SUBJECT, requestedOptOut ? "Confirm opting out of event invitations"
                : "Confirm opting in to event invitations");

        // Only the mail is queued here; this method does not change the opt-out field.
        BatchManager.sendEMail(ctx, null, principalId, details, null);
    }

    /**
     * A principal who opted out of event invitations is not invited to an event by a permission
     * change; removing or changing any other permission still applies.
     */
    public static boolean canAutoChangePrincipalRoleForEvent(Context ctx, Id eventId, Id principalId, String permission)
            throws Exception
    {
        // Any permission but invited is never blocked by an opt-out.
        if (!AclEntry.INVITED.equals(permission)) {
            return true;
        }
        return !isOptedOut(ctx, principalId);
    }

    private static boolean isOptedOut(Context ctx, Id principalId) throws Exception
    {
        // parseBoolean accepts only "true", ignoring case; null or any other value gives false.
        return Boolean.parseBoolean(AclManager.getAclFieldValueByAclId(ctx, principalId,
                FieldName.AF_EVENT_INVITATIONS_OPT_OUT));
    }
}
