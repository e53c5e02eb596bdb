package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Model of PPS_TELE_PROVIDER_MESSAGES: a message text of a telephony provider, by code and language.
 */
public class TeleProviderMessage extends Info
{
    private static final Fields fields = new Fields("PPS_TELE_PROVIDER_MESSAGES");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("provider-id");
    /**
     * Only the provider id is declared a key. Code and language are plain columns, so the key
     * alone does not tell two messages of one provider apart.
     */
    public static final String MESSAGE_CODE = fields.addString("message-code", 1, 254);
    public static final String LANG_ID_CODE = fields.addString("lang-id-code", 0, 16);
    public static final String MESSAGE_TEXT = fields.addString("message-text", 0, 0);

    public TeleProviderMessage()
    {
    }

    public TeleProviderMessage(Row row)
    {
        super(row);
    }

    public TeleProviderMessage(Id id) throws StatusException
    {
        set(ID, id);
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
