package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;
import java.util.UUID;

/**
 * Model of PPS_CLOUD_STOR_REQUEST: a request of a consumer to reach a cloud storage provider,
 * its key and the access token it got.
 */
public class CloudStorRequest extends Info
{
    /**
     * One Fields set for every CloudStorRequest.
     */
    private static final Fields fields = new Fields("PPS_CLOUD_STOR_REQUEST");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String CLOUD_STOR_REQUEST_ID = fields.primaryKey("cloud-stor-request-id");
    /**
     * setConsumerId fills this with a random UUID string of 36 characters, within the 254 limit.
     * It replaces any value already set.
     */
    public static final String CLOUD_STOR_CONSUMER_ID = fields.addString("cloud-stor-consumer-id", 0, 254);
    public static final String CLOUD_STOR_PROVIDER = fields.addString("cloud-stor-provider", 0, 254);
    /**
     * The key and the access token use addSensitiveString, unlike the other strings here. The
     * token allows up to 4000 characters.
     */
    public static final String CLOUD_STOR_KEY = fields.addSensitiveString("cloud-stor-key", 0, 254);
    public static final String CLOUD_STOR_KEY_EXPIRES = fields.addDate("cloud-stor-key-expires");
    public static final String CLOUD_STOR_ACCESS_TOKEN = fields.addSensitiveString("cloud-stor-access-token", 0, 4000);
    public static final String TRANSCRIPT_ID = fields.addId("transcript-id");

    public CloudStorRequest()
    {
    }

    public CloudStorRequest(Row row)
    {
        super(row);
    }

    /**
     * Sets ID, which is CLOUD_STOR_REQUEST_ID, defined below. As a static constant it is ready
     * before any instance exists.
     */
    public CloudStorRequest(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = CLOUD_STOR_REQUEST_ID;

    /**
     * Gives a request that names no consumer a new consumer id of its own.
     */
    public void setConsumerId()
    {
        set(CLOUD_STOR_CONSUMER_ID, UUID.randomUUID().toString());
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
