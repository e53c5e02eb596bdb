package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ENCODER_ERRORS: an error code of the encoder service and how often and after
 * how long a job that hit it is retried.
 */
public class EncoderError extends Info
{
    /**
     * One Fields set for every EncoderError.
     */
    private static final Fields fields = new Fields("PPS_ENCODER_ERRORS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ERROR_ID = fields.primaryKey("error-id");
    public static final String ERROR_NAME = fields.addString("error-name", 0, 254);
    /**
     * Both retry values are longs. The wait is counted in minutes.
     */
    public static final String RETRY_NUMBER = fields.addLong("retry-number");
    public static final String RETRY_WAIT_MINUTES = fields.addLong("retry-wait-minutes");

    public EncoderError()
    {
    }

    public EncoderError(Row row)
    {
        super(row);
    }

    /**
     * ID is ERROR_ID, so this sets the error code.
     */
    public EncoderError(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = ERROR_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
