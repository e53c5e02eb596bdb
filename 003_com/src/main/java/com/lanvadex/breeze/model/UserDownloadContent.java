/*
 * Maps PPS_USER_DOWNLOAD_CONTENT rows, each linking a SCO id and a content name to a transcript id
 * and a creation date.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

/**
 * Rows to show who downloaded an attachment
 */
public class UserDownloadContent extends Info
{
	private static final Fields fields = new Fields("PPS_USER_DOWNLOAD_CONTENT");

	public static final String SCO_ID = fields.primaryKey("sco-id");
	//Name attribute of AttachmentItem
	public static final String CONTENT_NAME = fields.addString("content-name",0,256);
	public static final String TRANSCRIPT_ID = fields.addKey("transcript-id");
	public static final String DATE_CREATED = fields.addCreated();

	static
	{
		// Runs after CONTENT_NAME is registered as a plain string, so the field already exists
		// when setKey marks it.
		fields.setKey(CONTENT_NAME);
	}
	
	@Override
	protected Fields getFields()
	{
		return fields;
	}
	/**
	 * For reading
	 */
	public UserDownloadContent()
	{
	}
	/**
	 * For reading
	 * @param from
	 */
	public UserDownloadContent(Row from)
	{
		super(from);
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es)  throws StatusException.Invalid
	{
	}
}
