/*
 * Describes a PPS_ASSET_USER_QUESTION_RESPONSES row that links a question-id and a transcript-id
 * to a description of up to 2048 characters, with a creation-date column. validate adds no checks.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Represents a Databases Table.
 */
public class AssetUserQuestionResponse extends Info {

	private static final Logger logger = LogManager.getLogger(AssetUserQuestionResponse.class);

	private static final Fields fields = new Fields("PPS_ASSET_USER_QUESTION_RESPONSES");

	/**
	 * Registered with addId rather than primaryKey, so this descriptor declares no column through
	 * primaryKey; the Id constructor still writes to question-id.
	 */
	public static final String ID				    = fields.addId("question-id");
	public static final String DESCRIPTION			= fields.addString("description", 0, 2048);
	public static final String TRANSCRIPT_ID       = fields.addId("transcript-id");
	public static final String DATE_CREATED = fields.addCreated();

	/**Constructor for Collection->*/
	public AssetUserQuestionResponse() {}

	/**Constructor for Data object.*/
	public AssetUserQuestionResponse(Row row) {
		super(row);
	}

	/**Constructor for Database access.*/
	public AssetUserQuestionResponse(Id id) throws StatusException {
		set(ID, id);
	}

	@Override
	protected Fields getFields() {
		return fields;
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es)
			throws StatusException.Invalid {

	}
}
