package com.lanvadex.breeze.acl;

import com.adobe.connect.dal.ACLDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;
import com.lanvadex.breeze.model.AccessKey;
import com.lanvadex.breeze.model.Acl;
import com.lanvadex.breeze.model.Principal;
import com.lanvadex.breeze.model.Sco;

import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers three access-key actions; each handler is created once in the static block.
 */
public class AccessKeyManager extends ActionDispatcher
{

    private static final Logger logger = LogManager
            .getLogger(AccessKeyManager.class);


    static
    {

        // Creating the handler is enough here; the instance itself is not kept.
        new AccessKeyUpdate();
        new TemporaryAccessKeyInfo();
        new AccessKeyInfo();

    } // END static

    // Class AccessKeyUpdate

    private static class AccessKeyUpdate extends ActionHandler
    {

        public String getName()
        {
            return "accesskey-update";
        }

        public int getUpdate()
        {
            return 0;
        }

        public long getAccess()
        {
            return 2L;
        }

        public String getModuleId()
        {
            return "ACCESS_KEY";
        }

        /**
         * An existing key needs permission 8 on its ACL; when the fetch finds no data it is
         * treated as an add and needs permission 16384.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {

            try
            {
                // to update, check for permission to update the AccessKey sco;
                // to add, check for permission to add to the ACL
                Sco sco = new Sco(new Acl(req).getId(Acl.ID));
                ctx.fetch(sco);
                ctx.checkPermissions(8L, new Acl(req));
            }
            catch (StatusException.NoData e)
            {
                ctx.checkPermissions(16384L, new Acl(req));
            }
            AccessKey accessKey = new AccessKey(req);

            if (!accessKey.contains(AccessKey.ACCESS_KEY) ||
                    accessKey.getString(AccessKey.ACCESS_KEY).equals(""))
            {
                // A missing or empty key value is replaced by a random 16-character string.
                accessKey.set(AccessKey.ACCESS_KEY, SecureHashUtil.getRandomString(16));
            }
            // With optional explicitly false, at least one of expiry date or parent ACL must be
            // given, else the parent field is reported missing.
            if (req.contains("optional") && !req.getBoolean("optional")
                    && ((!req.contains(AccessKey.DATE_EXPIRED)
                    || req.getString(AccessKey.DATE_EXPIRED).length() == 0)
                    && (!req.contains(AccessKey.PARENT_ACL_ID)
                    || req.getString(AccessKey.PARENT_ACL_ID).length() == 0)))
            {
                throw new StatusException.Invalid.Missing(req.realName(AccessKey.PARENT_ACL_ID), 4);
            }

            if (!req.contains(AccessKey.PARENT_ACL_ID) ||
                    req.getString(AccessKey.PARENT_ACL_ID).equals(""))
            {
                // With no parent given, the key's own ACL is used as its parent.
                accessKey.set(AccessKey.PARENT_ACL_ID, accessKey.getId(AccessKey.ACL_ID));
            }
            if (!req.contains(AccessKey.DATE_EXPIRED) ||
                    req.getString(AccessKey.DATE_EXPIRED).equals(""))
            {
                // An empty expiry is stored as null instead of parsing an empty string.
                accessKey.set(AccessKey.DATE_EXPIRED, (Date) null);
            }
            ctx.update(accessKey);

        }

    } // END class AccessKeyUpdate

    // Class TemporaryAccessKeyInfo

    private static class TemporaryAccessKeyInfo extends ActionHandler
    {

        public String getName()
        {
            return "temp-accesskey-info";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 5L;
        }

        public String getModuleId()
        {
            return "ACCESS_KEY";
        }

        /**
         * Derives a temporary key as SHA-256 of the shared secret, a space and the session cookie,
         * so it changes with the session.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {

            String ticket;

            ticket = ctx.getCookie();

            Row tempKey = Row.emptyRow();

            tempKey.set("temp-access-key",
                    TextUtil
                            .generateMessageDigest(ConfigProperty.connectSharedSecret + " " + ticket,
                                    "SHA-256"));

            resp.add("temp-access-key", tempKey);

        } // END execute

    } // END class TemporaryAccessKeyInfo

    // Class AccessKeyInfo

    private static class AccessKeyInfo extends ActionHandler
    {

        public String getName()
        {
            return "accesskey-info";
        }

        public int getUpdate()
        {
            return 1;
        }

        public long getAccess()
        {
            return 1L;
        }

        public String getModuleId()
        {
            return "ACCESS_KEY";
        }

        /**
         * Needs permission 4 on the ACL, then returns every matching key and the group named by
         * each key's parent ACL.
         */
        public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
        {
            AccessKey key = new AccessKey(req);
            Id acl = key.getId(AccessKey.ACL_ID);
            ctx.checkPermissions(4L, acl);
            Rows keys = ctx.fetchRows(key);
            Iterator iter = keys.iterator();
            while (iter.hasNext())
            {
                Row row = (Row) iter.next();
                Principal group = new Principal(row.getId(AccessKey.PARENT_ACL_ID));
                try
                {
                    resp.add("access-key-group", ctx.fetch(group));
                }
                catch (StatusException e)
                {
                    // ignore
                }
            }
            resp.add("access-keys", "access-key", keys);
        } // end execute

    } // END class AccessKeyInfo

    /**
     * Validate a Key, throws an exception if the key is invalid.
     * 
     * @param ctx
     * @param key
     * @param action
     * @return the AccessKey Row
     * @throws Exception
     */
    public static AccessKey checkAccessKey(Context ctx, String key, String action)
            throws Exception
    {
        // Any lookup failure, including a null row, ends up as NotAvailable instead of passing out
        // the original error.
        AccessKey row = null;
        String ak_action = null;

        // we don't care if an invalid key exception is thrown. We'll just get null back
        try
        {
            row = ACLDAL.getAccessKey(ctx, key);
            ak_action = row.getString(AccessKey.ACTION);
        }
        catch (Exception e)
        {

            ak_action = null;
        }

        // A null action accepts any key that has an action; otherwise the key's action must match
        // exactly.
        if (ak_action == null || (action != null && !action.equals(ak_action)))
        {
            throw new StatusException.NoAccess.NotAvailable();
        }

        return row;
    }

    /**
     * Validate a AccessKey with an ACL ID.
     * if the AccessKey for the ACL is not found, then access is denied.
     * 
     * We could use this method to verify that an access key works for a particular ACL. If you already have validated the
     * ID then we could verify that the key works for that ACL.
     * 
     * @param ctx
     * @param aclId
     * @param key
     * @return
     * @throws Exception
     */
    public static AccessKey checkAccessKey(Context ctx, Id aclId, String key) throws Exception
    {
        try
        {
            AccessKey accessKey = ACLDAL.getAccessKey(ctx, key);
            // test that the keys aclID matches the input aclID
            if (accessKey.getId(AccessKey.ACL_ID).getDatabaseId() != aclId.getDatabaseId())
            {
                throw new StatusException.NoAccess.Denied();
            }
            return accessKey;
        }
        catch (StatusException.NoData e)
        {
            throw new StatusException.NoAccess.Denied();
        }

    }

} // END class AccessKeyManager


// END AccessKeyManager.java
