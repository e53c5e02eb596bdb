package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_REPORT_EXPORT_TEMPLATE_COLUMNS: a column of a report export template: which
 * header it shows, in which place, under which name and with which default value.
 */
public class ReportExportTemplateColumns extends Info
{
    /**
     * Shared by all instances. It must be declared before the constants and the header enum that
     * use it.
     */
    private static final Fields fields = new Fields("PPS_REPORT_EXPORT_TEMPLATE_COLUMNS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    /**
     * A row is one column of a template, keyed by template-id with column-order as subkey. Two
     * columns of one template cannot share a position.
     */
    public static final String TEMPLATE_ID = fields.primaryKey("template-id");
    public static final String COLUMN_ORDER = fields.addSubkey("column-order");
    /**
     * Says which header the column shows, as one of the numbers of ENUM_HEADER below.
     */
    public static final String HEADER_ID = fields.addLong("header-id");
    /**
     * These may be empty, up to 254 characters each.
     */
    public static final String HEADER_CUSTOM_NAME = fields.addString("header-custom-name", 0, 254);
    public static final String COLUMN_DEFAULT_VALUE = fields.addString("column-default-value", 0, 254);

    /**
     * The numbers 1 to 20 are what HEADER_ID stores. Renumbering or reusing one changes which
     * header every saved template shows, so new headers take the next free number.
     */
    public static final Enum ENUM_HEADER = fields.addEnum(HEADER_ID);
    public static final String EVENT_CSV_HEADER_TYPE_PRINCIPAL_ID = ENUM_HEADER.add(1, "csv-header-principal-id");
    public static final String EVENT_CSV_HEADER_TYPE_LOGIN = ENUM_HEADER.add(2, "csv-header-login");
    public static final String EVENT_CSV_HEADER_TYPE_NAME = ENUM_HEADER.add(3, "csv-header-name");
    public static final String EVENT_CSV_HEADER_TYPE_FIRST_NAME = ENUM_HEADER.add(4, "csv-header-first-name");
    public static final String EVENT_CSV_HEADER_TYPE_LAST_NAME = ENUM_HEADER.add(5, "csv-header-last-name");
    public static final String EVENT_CSV_HEADER_TYPE_REGISTRATION_DATE = ENUM_HEADER.add(6, "csv-header-registration-date");
    public static final String EVENT_CSV_HEADER_TYPE_ATTENDANCE_STATUS = ENUM_HEADER.add(7, "csv-header-attendance-status");
    public static final String EVENT_CSV_HEADER_TYPE_FIRST_IN_TIME = ENUM_HEADER.add(8, "csv-header-first-in-time");
    public static final String EVENT_CSV_HEADER_TYPE_LAST_OUT_TIME = ENUM_HEADER.add(9, "csv-header-last-out-time");
    public static final String EVENT_CSV_HEADER_TYPE_DURATION = ENUM_HEADER.add(10, "csv-header-duration");
    public static final String EVENT_CSV_HEADER_TYPE_PERMISSIONS = ENUM_HEADER.add(11, "csv-header-permissions");
    public static final String EVENT_CSV_HEADER_TYPE_IS_LEAD = ENUM_HEADER.add(12, "csv-header-is-lead");
    public static final String EVENT_CSV_HEADER_TYPE_CAMPAIGN_ID = ENUM_HEADER.add(13, "csv-header-campaign-id");
    public static final String EVENT_CSV_HEADER_TYPE_CAMPAIGN_ALIAS = ENUM_HEADER.add(14, "csv-header-campaign-alias");
    public static final String EVENT_CSV_HEADER_TYPE_REGISTRATION_QUESTIONS = ENUM_HEADER.add(15, "csv-header-registration-questions");
    public static final String EVENT_CSV_HEADER_TYPE_POLL_QUESTIONS = ENUM_HEADER.add(16, "csv-header-poll-questions");
    public static final String EVENT_CSV_HEADER_TYPE_QANDA_HEADER = ENUM_HEADER.add(17, "csv-header-qanda-header");
    public static final String EVENT_CSV_HEADER_TYPE_FILESDOWNLOAD_HEADER = ENUM_HEADER.add(18, "csv-header-filesdownload-header");
    public static final String EVENT_CSV_HEADER_TYPE_SOCIAL_HEADER = ENUM_HEADER.add(19, "csv-header-social-header");
    /**
     * Marks a column with no data of its own; COLUMN_DEFAULT_VALUE can supply what it shows.
     */
    public static final String EVENT_CSV_HEADER_TYPE_BLANK_COLUMN = ENUM_HEADER.add(20, "csv-header-blank-column");

    public ReportExportTemplateColumns()
    {
    }

    public ReportExportTemplateColumns(Row row)
    {
        super(row);
    }

    /**
     * Sets only the template key; column-order stays unset.
     */
    public ReportExportTemplateColumns(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * An alias so code that asks for ID gets the template key.
     */
    public static final String ID = TEMPLATE_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
