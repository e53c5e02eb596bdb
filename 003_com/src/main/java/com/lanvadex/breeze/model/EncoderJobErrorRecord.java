package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ENCODER_JOB_ERROR_RECORDS: an error a recording conversion job got from the
 * encoder service.
 */
public class EncoderJobErrorRecord extends Info
{
    /**
     * One Fields set for every EncoderJobErrorRecord.
     */
    private static final Fields fields = new Fields("PPS_ENCODER_JOB_ERROR_RECORDS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Each record has its own id, so a job may hold many error records.
     */
    public static final String RECORD_ID = fields.primaryKey("record-id");
    public static final String JOB_ID = fields.addId("job-id");
    /**
     * The EncoderError row for this error.
     */
    public static final String ERROR_ID = fields.addId("error-id");
    public static final String ENCODER_SERVICE_JOB_ID = fields.addString("encoder-service-job-id", 0, 254);
    public static final String DATE_CREATED = fields.addCreated();

    public EncoderJobErrorRecord()
    {
    }

    public EncoderJobErrorRecord(Row row)
    {
        super(row);
    }

    /**
     * ID is RECORD_ID, so this sets the record id, not the job id.
     */
    public EncoderJobErrorRecord(Id id) throws StatusException
    {
        set(ID, id);
    }

    public static final String ID = RECORD_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
