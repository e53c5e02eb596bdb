package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ASSETS: a stored file set (content, recording, upload) on the content
 * volume, with its path and sizes.
 */
public class Asset extends Info
{
    /**
     * One Fields set for every Asset.
     */
    private static final Fields fields = new Fields("PPS_ASSETS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("asset-id");
    public static final String PHYSICAL_PATH = fields.addString("physical-path", 0, 512);
    /**
     * Byte and file counts are longs, so sizes past 2 GB fit.
     */
    public static final String BYTE_COUNT = fields.addLong("byte-count");
    public static final String BYTE_COUNT_COMPRESSED = fields.addLong("byte-count-compressed");
    public static final String FILE_COUNT = fields.addLong("file-count");
    /**
     * The creation date, from addCreated. DATE_END is an ordinary date.
     */
    public static final String DATE_CREATE = fields.addCreated();
    public static final String DATE_END = fields.addDate("date-end");

    public Asset()
    {
    }

    public Asset(Row row)
    {
        super(row);
    }

    /**
     * Takes a Context as well as the row.
     */
    public Asset(Context ctx, Row row)
    {
        super(ctx, row);
    }

    /**
     * Sets only asset-id.
     */
    public Asset(Id id) throws StatusException
    {
        set(ID, id);
    }

    /** The asset that holds the default user form; a row every installation carries. */
    public static final long DEFAULT_USER_FORM_ASSET_ID = 11L;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
