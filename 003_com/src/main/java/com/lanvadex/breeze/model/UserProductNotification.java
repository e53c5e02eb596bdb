package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_USER_PRODUCT_NOTIFICATIONS: whether a principal has been shown a product
 * notification, and in which version.
 */
public class UserProductNotification extends Info
{
    private static final Fields fields = new Fields("PPS_USER_PRODUCT_NOTIFICATIONS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * One row per principal and notification: the principal id and the notification id together
     * make the key.
     */
    public static final String ID = fields.primaryKey("principal-id");
    public static final String NOTIFICATION_ID = fields.addSubkey("notification-id");
    public static final String STATUS = fields.addChar("status");
    public static final String VERSION = fields.addLong("version");
    public static final String DATE_NOTIFIED = fields.addDate("date-notified");

    // keyed by notification-id, the first key column a row read back holds (fields in name order)
    public static final Enum ENUM_STATUS = fields.addEnum(NOTIFICATION_ID, STATUS);
    /**
     * The status is stored as one character: 'A' for active, 'N' for notified.
     */
    public static final String STATUS_ACTIVE = ENUM_STATUS.add('A', "active");
    public static final String STATUS_NOTIFIED = ENUM_STATUS.add('N', "notified");

    public UserProductNotification()
    {
    }

    public UserProductNotification(Row row)
    {
        super(row);
    }

    /**
     * Sets only the principal id. The two-id constructor sets both key columns.
     */
    public UserProductNotification(Id id) throws StatusException
    {
        set(ID, id);
    }

    public UserProductNotification(Id principalId, Id notificationId) throws StatusException
    {
        set(ID, principalId);
        set(NOTIFICATION_ID, notificationId);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
