/*
 * Describes a PPS_ASSET_INTERACTIONS row on top of Info. Each static constant holds the key
 * returned when its column is registered with the one shared Fields instance. Two Info.Enum tables
 * map numeric codes of the interaction-type and input-data-type columns to names. Instances are
 * built empty, from a Row, or from an Id that fills the primary key, and getFields hands the base
 * class that shared descriptor. getLocalizedTypeString turns a registered type name into a message
 * in the caller's language.
 */
package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.servlet.ui.LocalizedMessages;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Represents a Databases Table.
 */
public class AssetInteraction extends Info {
	private static final Logger logger = LogManager.getLogger(AssetInteraction.class);

	/**
	 * Shared by every instance; the constants below are registered on it in textual order while
	 * the class initialises.
	 */
	private static final Fields fields = new Fields("PPS_ASSET_INTERACTIONS");

	public static final String ID				= fields.primaryKey("interaction-id");
	
	public static final String SOURCE_INTERACTION_ID = fields.addId("source-interaction-id");
	public static final String ASSET_ID = fields.addId("asset-id");
	public static final String NAME			= fields.addString("name", 1, 64);
	public static final String TYPE			= fields.addLong("interaction-type");
	public static final String DISPLAY_SEQ		= fields.addLong("display-seq");
	public static final String DESCRIPTION	= fields.addString("description", 0, 2048) ;
	public static final String IS_REQUIRED	= fields.addBoolean("is-required");
	public static final String INPUT_DATA_TYPE = fields.addLong("input-data-type");
	public static final String DEFAULT_VALUE	= fields.addString("default-value", 0, 100);

	/**
	 * Must stay below INPUT_DATA_TYPE: static initializers run top to bottom, so declaring this
	 * earlier would pass a null key to addEnum. Its codes run 0 to 6.
	 */
	public static final Enum ENUM_INPUT_DATA_TYPE = fields.addEnum(AssetInteraction.INPUT_DATA_TYPE);
	
	public static final String DATA_TYPE_EMAIL			= ENUM_INPUT_DATA_TYPE.add(0, "email-interaction");
	public static final String DATA_TYPE_PASSWORD 		= ENUM_INPUT_DATA_TYPE.add(1, "password-interaction");
	public static final String DATA_TYPE_NUMERIC		= ENUM_INPUT_DATA_TYPE.add(2, "numeric-interaction");
	public static final String DATA_TYPE_TEXT			= ENUM_INPUT_DATA_TYPE.add(3, "text-interaction");
	public static final String DATA_TYPE_URL			= ENUM_INPUT_DATA_TYPE.add(4, "url-interaction");
	public static final String DATA_TYPE_PHONE_NUMBER	= ENUM_INPUT_DATA_TYPE.add(5, "phone-number-interaction");
	public static final String DATA_TYPE_QUIZ			= ENUM_INPUT_DATA_TYPE.add(6, "quiz-interaction");

	/**
	 * Bound to the interaction-type column; codes run 0 to 20 with no gaps, so a new type would
	 * take 21.
	 */
	public static final Enum ENUM_TYPE		= fields.addEnum(AssetInteraction.TYPE);

	public static final String TYPE_MATCHING        = ENUM_TYPE.add(0, "matching");
	public static final String TYPE_TRUE_FALSE      = ENUM_TYPE.add(1, "true-false");
	public static final String TYPE_CHOICE          = ENUM_TYPE.add(2, "choice");
	public static final String TYPE_MULTIPLE_ANSWER = ENUM_TYPE.add(3, "multiple-answer");
	public static final String TYPE_FILL_IN         = ENUM_TYPE.add(4, "fill-in");
	public static final String TYPE_PERFORMANCE     = ENUM_TYPE.add(5, "performance");
	public static final String TYPE_SEQUENCING      = ENUM_TYPE.add(6, "sequencing");
	public static final String TYPE_LIKERT          = ENUM_TYPE.add(7, "likert");
	public static final String TYPE_NUMERIC         = ENUM_TYPE.add(8, "numeric");
	public static final String TYPE_GENERIC         = ENUM_TYPE.add(9, "generic");
	public static final String TYPE_SLIDE_VIEW      = ENUM_TYPE.add(10, "slide-view");
	public static final String TYPE_LESSON_LOCATION = ENUM_TYPE.add(11, "lesson-location");
	public static final String TYPE_CORE            = ENUM_TYPE.add(12, "core");
	public static final String TYPE_FILL_IN_LONG    = ENUM_TYPE.add(13, "long-fill-in");
	public static final String TYPE_TRACKING_ID		= ENUM_TYPE.add(14, "tracking-id");
	public static final String TYPE_TELEPHONY_TOKEN	= ENUM_TYPE.add(15, "telephony-token");
	/**
	 * Registered under the name short-answer, so lookups by name must use that string rather than
	 * the constant's own wording.
	 */
	public static final String TYPE_OPEN_ENDED	    = ENUM_TYPE.add(16, "short-answer");
	public static final String TYPE_HOTSPOT			= ENUM_TYPE.add(17, "hotspot");
	public static final String TYPE_CHECKBOX		= ENUM_TYPE.add(18, "checkbox");
	public static final String TYPE_TEXT_BLOCK		= ENUM_TYPE.add(19, "text-block");
	public static final String TYPE_QUIZ			= ENUM_TYPE.add(20, "quiz");
	
	/** Constructor for Collection->*/
	public AssetInteraction() {}

	/** Constructor for Data object.*/
	public AssetInteraction(Row row) {
		// Hands the row to Info; no primary key is set here.
		super(row);
	}

	/** Constructor for Database access.*/
	public AssetInteraction(Id id) throws StatusException {
		set(ID, id);
	}

	@Override
	protected Fields getFields() {
		// The same static descriptor serves every instance, so a change to it affects all
		// AssetInteraction objects.
		return fields;
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es)
			throws StatusException.Invalid {

	}
	
	/**
	 * Only a non-null typeString that ENUM_TYPE.contains accepts reaches LocalizedMessages, which
	 * is called with ctx.getLanguage() and the name itself as the message key. For example,
	 * "choice", registered at code 2, is localized, while null or an unregistered name throws
	 * NoSuchItem carrying the string and 1.
	 */
	public static String getLocalizedTypeString(Context ctx, String typeString) throws Exception {
		if (null != typeString && "" != typeString && AssetInteraction.ENUM_TYPE.contains(typeString)) {
			// The result of getMessage is cast to String, and true is passed as the third
			// argument.
			return (String) LocalizedMessages.getMessage(ctx.getLanguage(), typeString, true);
		} else {
			throw new StatusException.Invalid.NoSuchItem(typeString, 1);
		}
		
	}
}
