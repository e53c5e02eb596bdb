package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_RECORDING_CONVERSION_JOBS: a job that converts a recording (source sco) into a
 * video (sco) through the encoder service, with its state and retries.
 */
public class RecordingConversionJob extends Info
{
    /**
     * Shared by all instances. It must be declared first, because each constant below is built
     * from it during class initialisation.
     */
    private static final Fields fields = new Fields("PPS_RECORDING_CONVERSION_JOBS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String JOB_ID = fields.primaryKey("job-id");
    /**
     * SCO_ID is the video produced; SOURCE_SCO_ID is the recording converted.
     */
    public static final String SCO_ID = fields.addId("sco-id");
    public static final String SOURCE_SCO_ID = fields.addId("source-sco-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");
    public static final String PRINCIPAL_ID = fields.addId("principal-id");
    public static final String JOB_STATUS = fields.addChar("job-status");
    /**
     * These encoder columns hold what the encoder service reports for the job: its id, status
     * text, progress and error.
     */
    public static final String ENCODER_SERVICE_JOB_ID = fields.addString("encoder-service-job-id", 0, 254);
    public static final String ENCODER_SERVICE_JOB_STATUS = fields.addString("encoder-service-job-status", 0, 60);
    public static final String ENCODER_SERVICE_JOB_PROGRESS = fields.addLong("encoder-service-job-progress");
    public static final String ENCODER_SERVICE_JOB_PARAMS = fields.addString("encoder-service-job-params", 0, 0);
    public static final String ENCODER_SERVICE_ERROR_CODE = fields.addLong("encoder-service-error-code");
    public static final String ENCODER_SERVICE_ERROR_MESSAGE = fields.addString("encoder-service-error-message", 0, 4000);
    public static final String REC_SERVICE_HOST_NAME = fields.addString("rec-service-host-name", 0, 254);
    public static final String REC_SERVICE_IP_ADDRESS = fields.addString("rec-service-ip-address", 0, 64);
    /**
     * The retry count, with the time of the last retry.
     */
    public static final String RETRY_NUMBER = fields.addLong("retry-number");
    public static final String DATE_RETRY = fields.addDate("date-retry");
    /**
     * Minutes debited and credited for the conversion.
     */
    public static final String DEBIT_MINUTE = fields.addLong("debit-minute");
    public static final String CREDIT_MINUTE = fields.addLong("credit-minute");
    public static final String DATE_CREATED = fields.addCreated();
    public static final String DATE_MODIFIED = fields.addModified();
    public static final String DISABLED = fields.addDisabled();

    /**
     * The chars given to add are what JOB_STATUS stores: Q, P, D, C and E. Changing a letter
     * changes the meaning of rows already stored.
     */
    public static final Enum ENUM_JOB_STATUS = fields.addEnum(JOB_STATUS);
    public static final String STATUS_QUEUE = ENUM_JOB_STATUS.add('Q', "job-queued");
    public static final String STATUS_PENDING = ENUM_JOB_STATUS.add('P', "job-pending");
    public static final String STATUS_DOWNLOADING = ENUM_JOB_STATUS.add('D', "job-downloading");
    public static final String STATUS_COMPLETED = ENUM_JOB_STATUS.add('C', "job-completed");
    public static final String STATUS_ERROR = ENUM_JOB_STATUS.add('E', "job-error");

    public RecordingConversionJob()
    {
    }

    public RecordingConversionJob(Row row)
    {
        super(row);
    }

    /**
     * Passes the context to Info along with the row.
     */
    public RecordingConversionJob(Context ctx, Row row)
    {
        super(ctx, row);
    }

    /**
     * Sets only the job key.
     */
    public RecordingConversionJob(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * An alias so code that asks for ID gets the job key.
     */
    public static final String ID = JOB_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
