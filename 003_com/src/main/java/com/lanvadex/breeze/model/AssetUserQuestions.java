/*
 * Describes a PPS_ASSET_USER_QUESTIONS row keyed by question-id that ties a question description
 * of up to 2048 characters to a sco-id and a transcript-id, with a creation-date column. Objects
 * are built empty, from a Row, or from the question Id, and validate adds no checks.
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
public class AssetUserQuestions extends Info {

	private static final Logger logger = LogManager.getLogger(AssetUserQuestions.class);

	private static final Fields fields = new Fields("PPS_ASSET_USER_QUESTIONS");

	/**
	 * The same question-id name is registered with addId in AssetUserQuestionResponse, and both
	 * classes also carry transcript-id.
	 */
	public static final String ID				    = fields.primaryKey("question-id");
	public static final String SCO_ID			= fields.addId("sco-id");
	public static final String DESCRIPTION			= fields.addString("description", 0, 2048);
	public static final String TRANSCRIPT_ID       = fields.addId("transcript-id");
	public static final String DATE_CREATED = fields.addCreated();

	/**Constructor for Collection->*/
	public AssetUserQuestions() {}

	/**Constructor for Data object.*/
	public AssetUserQuestions(Row row) {
		super(row);
	}

	/**Constructor for Database access.*/
	public AssetUserQuestions(Id id) throws StatusException {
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
