package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_PRODUCT_NOTIFICATIONS: a notice shown to the users of an account (or to all,
 * for maintenance) between two dates; each change raises its version.
 */
public class ProductNotification extends Info
{
    /**
     * Shared by all instances and declared before the constants that call it.
     */
    private static final Fields fields = new Fields("PPS_PRODUCT_NOTIFICATIONS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("notification-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");
    public static final String TYPE = fields.addLong("notification-type");
    public static final String MESSAGE = fields.addString("notification-message", 0, 4000);
    /**
     * Each change of the notice raises this number.
     */
    public static final String VERSION = fields.addLong("notification-version");
    /**
     * The notice is shown between START_DATE and END_DATE.
     */
    public static final String START_DATE = fields.addDate("start-date");
    public static final String END_DATE = fields.addDate("end-date");

    /**
     * Its numbers are what TYPE holds: 0 for an account notice, 1 for maintenance.
     */
    public static final Enum ENUM_TYPE = fields.addEnum(TYPE);
    public static final String TYPE_ACCOUNT_NOTIF = ENUM_TYPE.add(0, "account-notification");
    public static final String TYPE_MAINTENANCE_NOTIF = ENUM_TYPE.add(1, "maintenance-notification");

    public ProductNotification()
    {
    }

    public ProductNotification(Row row)
    {
        super(row);
    }

    /**
     * Sets only the notification key.
     */
    public ProductNotification(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
