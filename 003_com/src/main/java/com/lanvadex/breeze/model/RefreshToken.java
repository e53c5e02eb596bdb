/*
 * Declares the refresh token record. It holds a token id key, session and user ids, and three
 * sensitive strings of up to 100 characters for the token's parameter value, parameter name and
 * URL. It also holds a status char and created and expiry dates. The status enum pairs 'N' with
 * not-attempted and 'C' with completed. Rows come in through the Row constructors.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

public class RefreshToken extends Info
{
	private static final Fields fields = new Fields("PPS_REFRESH_TOKENS");

	@Override
	protected Fields getFields()
	{
		return fields;
	}

    public static final String TOKEN_ID = fields.primaryKey("token-id");
	public static final String SESSION_ID = fields.addId("session-id");
	public static final String USER_ID = fields.addId("user-id");
	public static final String TOKEN_PARAM_VALUE = fields.addSensitiveString("token-param-value", 0, 100);
	public static final String TOKEN_PARAM_NAME = fields.addSensitiveString("token-param-name", 0, 100);
	public static final String TOKEN_URL = fields.addSensitiveString("token-url", 0, 100);
	public static final String STATUS = fields.addChar("status");
	public static final String DATE_CREATED = fields.addCreated();
	public static final String DATE_EXPIRED = fields.addDate("date-expired");


	public static final Enum ENUM_STATUS = fields.addEnum(TOKEN_ID, STATUS);
	public static final String STATUS_NOT_ATTEMPTED = ENUM_STATUS.add('N', "not-attempted");
	public static final String STATUS_COMPLETED = ENUM_STATUS.add('C', "completed");

	public RefreshToken()
	{
	}

	public RefreshToken(Context ctx, Row row)
	{
		super(ctx, row);
	}

	public RefreshToken(Row row)
	{
		super(row);
	}

	/**
	 * Empty, so saving a token adds nothing to es whatever its field values are.
	 */
	@Override
	protected void validate(Context ctx, List<StatusException> es) throws Exception
	{
	}
}
