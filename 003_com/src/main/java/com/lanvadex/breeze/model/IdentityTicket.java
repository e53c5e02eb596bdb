package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.security.SecureRandom;
import java.util.List;

/**
 * Model of PPS_IDENTITY_TICKETS: a one-time token that identifies a transcript to a client
 * (the media connection) and whether it was used.
 */
public class IdentityTicket extends Info
{
    /**
     * Shared by all instances. It must be declared before the constants and the static block that
     * use it.
     */
    private static final Fields fields = new Fields("PPS_IDENTITY_TICKETS");

    @Override
    protected Fields getFields()
    {
        return fields;
    }

    public static final String ID = fields.primaryKey("transcript-id");
    /**
     * Holds up to 64 characters; generateToken fills 32 of them.
     */
    public static final String TOKEN = fields.addString("token", 0, 64);
    public static final String STATUS = fields.addChar("status");
    public static final String DATE_CREATED = fields.addCreated();

    // the status takes the transcript states; the enum is registered once, by Transcript. The
    // constants are the stored codes: ScoDAL binds them as they are and its queries ask for 'N'
    public static final String STATUS_NOT_ATTEMPTED = "N";
    public static final String STATUS_COMPLETED = "C";

    static
    {
        // Runs after STATUS is set, in textual order. It makes this status share Transcript's enum
        // and loads Transcript first.
        fields.fields.get(STATUS).enums = Transcript.ENUM_STATUS;
    }

    public IdentityTicket()
    {
    }

    public IdentityTicket(Row row)
    {
        super(row);
    }

    public IdentityTicket(Id id) throws StatusException
    {
        set(ID, id);
    }

    /**
     * One generator shared by all callers; SecureRandom may be used from several threads.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * A new random token: 32 hexadecimal characters.
     */
    public static String generateToken()
    {
        // 16 random bytes, two hex digits each, give 32 characters.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
        {
            // The mask gives 0 to 255, so each byte is exactly two lowercase digits; for example
            // -1 becomes 255, then "ff".
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }

    @Override
    protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid
    {
    }
}
