package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_REPORT_EXPORT_TEMPLATES: a template of an account for exporting a report
 * (the columns are in {@link ReportExportTemplateColumns}).
 */
public class ReportExportTemplates extends Info
{
    private static final Fields fields = new Fields("PPS_REPORT_EXPORT_TEMPLATES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String TEMPLATE_ID = fields.primaryKey("template-id");
    public static final String ACCOUNT_ID = fields.addId("account-id");
    public static final String REPORT_TYPE = fields.addLong("report-type");
    public static final String DISABLED = fields.addDisabled();

    /**
     * Only code 1 is defined here. A report type stored under any other number has no name in this
     * enum.
     */
    public static final Enum ENUM_REPORT_TYPE = fields.addEnum(REPORT_TYPE);
    public static final String REPORT_TYPE_EVENT_EXPORT = ENUM_REPORT_TYPE.add(1, "event-export");

    public ReportExportTemplates()
    {
    }

    public ReportExportTemplates(Row row)
    {
        super(row);
    }

    public ReportExportTemplates(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * This alias is declared after the constructors. The Id constructor reads it only at run time,
     * after class initialization, so set(ID, id) fills template-id.
     */
    public static final String ID = TEMPLATE_ID;

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
