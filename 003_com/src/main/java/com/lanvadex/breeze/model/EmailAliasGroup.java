package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_EMAIL_ALIAS_GROUPS: a group of email aliases of an account (the sender
 * addresses of event emails).
 */
public class EmailAliasGroup extends Info
{
    /**
     * One Fields set for every EmailAliasGroup.
     */
    private static final Fields fields = new Fields("PPS_EMAIL_ALIAS_GROUPS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String GROUP_ID = fields.primaryKey("group-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");
    public static final String GROUP_TYPE = fields.addString("group-type", 0, 60);
    public static final String GROUP_DESCRIPTION = fields.addString("group-description", 0, 254);
    public static final String DISABLED = fields.addDisabled();

    /**
     * The key is ACCOUNT_ID with GROUP_TYPE, so an account has at most one group of a type.
     */
    static
    {
        // an account's group of a type is fetched by these two (NotificationManager.updateEmailAliasGroup)
        fields.setKey(ACCOUNT_ID);
        fields.setKey(GROUP_TYPE);
    }

    public EmailAliasGroup()
    {
    }

    public EmailAliasGroup(Row row)
    {
        super(row);
    }

    /**
     * Sets ID, which is GROUP_ID, declared below; as a static constant it is ready before any
     * instance exists.
     */
    public EmailAliasGroup(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = GROUP_ID;
    /**
     * The GROUP_TYPE value for the group that holds event email aliases.
     */
    public static final String GROUP_EVENT = "event";

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
