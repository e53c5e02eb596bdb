package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ACTION_PRINCIPAL_STATUS: how an action (an email) went for one principal.
 */
public class ActionPrincipalStatus extends Info
{
    /**
     * One Fields set for every row of PPS_ACTION_PRINCIPAL_STATUS.
     */
    private static final Fields fields = new Fields("PPS_ACTION_PRINCIPAL_STATUS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("action-id");
    /**
     * With action-id as key and principal-id as subkey, there is one status row per action and
     * principal.
     */
    public static final String PRINCIPAL_ID = fields.addSubkey("principal-id");
    public static final String STATUS = fields.addChar("status");
    public static final String EMAIL_SUBJECT = fields.addString("email-subject", 0, 0);
    /**
     * Set by the field layer as the creation date.
     */
    public static final String DATE_CREATED = fields.addCreated();

    /**
     * Touching Action.ENUM_STATUS initialises Action first, so its statuses are all registered
     * before this link is made.
     */
    static
    {
        // the status takes the action states; the enum is registered once, by Action
        fields.fields.get(STATUS).enums = Action.ENUM_STATUS;
    }

    public ActionPrincipalStatus()
    {
    }

    public ActionPrincipalStatus(Row row)
    {
        super(row);
    }

    public ActionPrincipalStatus(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
