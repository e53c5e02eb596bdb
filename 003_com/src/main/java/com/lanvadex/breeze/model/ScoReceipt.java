package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SCO_RECEIPTS: a tracking URL handed out for a sco; opening it before it expires
 * runs its action (sends the receipt).
 */
public class ScoReceipt extends Info
{
    private static final Fields fields = new Fields("PPS_SCO_RECEIPTS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * There is no numeric primary key. The url path, made the key below, identifies the row, so a
     * second receipt with the same path addresses the same row.
     */
    public static final String URL_PATH = fields.addString("url-path", 1, 254);
    public static final String ACTION_ID = fields.addId("action-id");
    public static final String DATE_EXPIRED = fields.addDate("date-expired");

    static
    {
        fields.setKey(URL_PATH);
    }

    public ScoReceipt()
    {
    }

    public ScoReceipt(Row row)
    {
        super(row);
    }

    /**
     * This takes the path rather than an Id, because the path is the whole key.
     */
    public ScoReceipt(String urlPath)
    {
        set(URL_PATH, urlPath);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
