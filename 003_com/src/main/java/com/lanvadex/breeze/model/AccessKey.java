package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACCESS_KEYS: a key that opens an acl (a sco or an account) to its holder
 * for one action.
 */
public class AccessKey extends Info
{
    private static final Fields fields = new Fields("PPS_ACCESS_KEYS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("acl-id");
    /**
     * Another name for the primary key, the same column as ID.
     */
    public static final String ACL_ID = ID;
    public static final String ACCESS_KEY = fields.addString("access-key", 1, 64);
    public static final String PARENT_ACL_ID = fields.addId("parent-acl-id");
    public static final String ACTION = fields.addString("action", 0, 60);
    public static final String DATE_EXPIRED = fields.addDate("date-expired");

    static
    {
        // The access key string also identifies a row, so a key can be looked up from the string
        // alone, as AccessKey(String) sets it.
        fields.setKey(ACCESS_KEY);
    }

    public AccessKey()
    {
    }

    public AccessKey(Row row)
    {
        super(row);
    }

    public AccessKey(Id id) throws StatusException
    {
        set(ID, id);
    }

    public AccessKey(String accessKey)
    {
        set(ACCESS_KEY, accessKey);
    }

    /**
     * Values of ACTION: XML API access as an ordinary user or as a super user.
     */
    public static final String ACTION_API_XML = "api-xml";
    public static final String ACTION_API_XML_SUPER_USER = "api-xml-super-user";

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
