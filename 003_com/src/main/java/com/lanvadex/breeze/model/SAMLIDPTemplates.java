package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_SAML_IDP_TEMPLATES: a SAML identity provider template (name and URL) of an account.
 */
public class SAMLIDPTemplates extends Info
{
    private static final Fields fields = new Fields("PPS_SAML_IDP_TEMPLATES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String TEMPLATE_ID = fields.primaryKey("template-id");
    /**
     * Here ID names the account column, not the primary key. Code that reads or sets ID works on
     * account-id, and the template itself is addressed through TEMPLATE_ID.
     */
    public static final String ID = fields.addId("account-id");
    public static final String SAML_NAME = fields.addString("saml-name", 0, 254);
    public static final String TEMPLATE_URL = fields.addString("template-url", 0, 1024);
    public static final String DISABLED = fields.addDisabled();

    public SAMLIDPTemplates()
    {
    }

    public SAMLIDPTemplates(Row row)
    {
        super(row);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
