package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_ASSET_ENTRIES: the entry files of an asset (the file to open, in SWF and
 * HTML5 form), their types, size and parameters.
 */
public class AssetEntry extends Info
{
    /**
     * One Fields set for every AssetEntry.
     */
    private static final Fields fields = new Fields("PPS_ASSET_ENTRIES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * Same id as Asset. Together with the filename subkey, this lets an asset carry many entry
     * rows.
     */
    public static final String ID = fields.primaryKey("asset-id");
    public static final String FILENAME = fields.addString("filename", 0, 512);
    public static final String MIMETYPE = fields.addString("mimetype", 0, 128);
    /**
     * The SWF and HTML5 names and types are separate columns from FILENAME and MIMETYPE, with the
     * same limits of 512 and 128.
     */
    public static final String FILENAME_SWF = fields.addString("filename-swf", 0, 512);
    public static final String MIMETYPE_SWF = fields.addString("mimetype-swf", 0, 128);
    public static final String FILENAME_HTML5 = fields.addString("filename-html5", 0, 512);
    public static final String MIMETYPE_HTML5 = fields.addString("mimetype-html5", 0, 128);
    public static final String WIDTH = fields.addLong("width");
    public static final String HEIGHT = fields.addLong("height");
    public static final String PARAMETERS = fields.addString("parameters", 0, 0);

    /**
     * Marking FILENAME as subkey makes (asset-id, filename) the row's identity. Two entries with
     * the same filename in one asset would name the same row.
     */
    static
    {
        // an asset has several entries, one a file
        fields.fields.get(FILENAME).special = Info.Field.SUBKEY;
    }

    public AssetEntry()
    {
    }

    public AssetEntry(Row row)
    {
        super(row);
    }

    /**
     * Sets only asset-id; FILENAME is needed as well to name one entry.
     */
    public AssetEntry(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
