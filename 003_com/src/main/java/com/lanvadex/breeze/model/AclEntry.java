package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACL_ENTRIES: the permission a principal holds on an acl.
 */
public class AclEntry extends Info
{
    private static final Fields fields = new Fields("PPS_ACL_ENTRIES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("acl-id");
    /**
     * Entries are keyed by acl and principal, so a principal holds one permission per acl.
     */
    public static final String PRINCIPAL_ID = fields.addKey("principal-id");
    public static final String PERMISSION = fields.addId("permission-id");

    /**
     * Each name maps to the numeric permission-id that rows store; changing a number makes
     * existing rows read as another permission.
     */
    public static final Enum ENUM_PERM = fields.addEnum(PERMISSION);
    public static final String DENIED = ENUM_PERM.add(1, "denied");
    public static final String VIEW = ENUM_PERM.add(2, "view");
    public static final String HOST = ENUM_PERM.add(3, "host");
    public static final String MINI_HOST = ENUM_PERM.add(4, "mini-host");
    public static final String MANAGE = ENUM_PERM.add(5, "manage");
    public static final String PENDING = ENUM_PERM.add(6, "pending");
    public static final String AUTHOR = ENUM_PERM.add(7, "author");
    public static final String PRESENTER = ENUM_PERM.add(8, "presenter");
    public static final String EVIL_HOST = ENUM_PERM.add(9, "evil-host");
    public static final String VIEW_HIDDEN = ENUM_PERM.add(10, "view-hidden");
    public static final String USER_REPORTS = ENUM_PERM.add(11, "user-reports");
    public static final String ACL_TAG = ENUM_PERM.add(12, "acl-tag");
    public static final String AUTHOR_EVENT_ADMIN = ENUM_PERM.add(13, "author-event-admin");
    public static final String INVITED = ENUM_PERM.add(14, "invited");
    public static final String REGISTER = ENUM_PERM.add(22, "register");

    public AclEntry()
    {
    }

    public AclEntry(Row row)
    {
        super(row);
    }

    public AclEntry(Context ctx, Row row)
    {
        super(ctx, row);
    }

    public AclEntry(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * Takes the acl first, then the principal.
     */
    public AclEntry(Id aclId, Id principalId) throws StatusException
    {
        set(ID, aclId);
        set(PRINCIPAL_ID, principalId);
    }

    /**
     * Takes the principal first, unlike the two-id constructor it delegates to with the order
     * swapped.
     */
    public AclEntry(Id principalId, Id aclId, String permission) throws StatusException
    {
        this(aclId, principalId);
        set(PERMISSION, permission);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
