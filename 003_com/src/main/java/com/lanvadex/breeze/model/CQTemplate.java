/*
 * Describes a PPS_CQ_TEMPLATES row owned by an account and a principal. It holds names, a path, a
 * one-character template type and access flag, sharing and responsive flags, and created, modified
 * and disabled columns. Two Info.Enum tables map the character codes of type and access to names.
 * The template key can be set from a String or an Id, and getFields is public here so code outside
 * the class hierarchy can read the descriptor.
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
public class CQTemplate extends Info {
	private static final Logger logger = LogManager.getLogger(CQTemplate.class);

	private static final Fields fields = new Fields("PPS_CQ_TEMPLATES");

	public static final String TEMPLATE_ID		= fields.primaryKey("template-id");
	public static final String ACCOUNT_ID		= fields.addId("account-id");
	public static final String PRINCIPAL_ID		= fields.addId("principal-id");
	public static final String NAME				= fields.addString("name", 0, 256);
	public static final String DISPLAY_NAME		= fields.addString("display-name", 0, 256);
	public static final String PATH				= fields.addString("path", 0, 256);
	public static final String TEMPLATE_TYPE	= fields.addChar("template-type");
	public static final String ACCESS			= fields.addChar("access");
	public static final String IS_SHARED		= fields.addBoolean("is-shared");
	/**
	 * Declared after TEMPLATE_TYPE so the key exists when addEnum runs. Codes are characters: 'M'
	 * for the email type and 'E' for the event type.
	 */
	public static final Info.Enum ENUM_TYPE		= fields.addEnum(CQTemplate.TEMPLATE_TYPE);
	public static final String TYPE_EMAIL		= ENUM_TYPE.add('M', "template-type-email");
	public static final String TYPE_EVENT		= ENUM_TYPE.add('E', "template-type-event");
	/**
	 * Access codes 'S' for shared and 'O' for owner sit beside the separate boolean IS_SHARED
	 * column.
	 */
	public static final Info.Enum ENUM_ACCESS	= fields.addEnum(CQTemplate.ACCESS);
	public static final String ACCESS_SHARED	= ENUM_ACCESS.add('S', "shared");
	public static final String ACCESS_OWNER		= ENUM_ACCESS.add('O', "owner");
	public static final String DATE_CREATED		= fields.addCreated();
	public static final String DATE_MODIFIED	= fields.addModified();
	public static final String DISABLED			= fields.addDisabled();
	/**
	 * A string of 1 to 10 characters, not a boolean column.
	 */
	public static final String IS_RESPONSIVE_TEMPLATE	= fields.addString("is-responsive-template", 1, 10);
	
	public CQTemplate() {
	}

	public CQTemplate(Row row) {
		super(row);
	}

	public CQTemplate(Context ctx, Row row) {
		// Passes both the context and the row on to Info.
		super(ctx, row);
	}

	/**
	 * Both this constructor and the Id one write TEMPLATE_ID; this form passes the text to set as
	 * it is.
	 */
	public CQTemplate(String id) throws StatusException {
		set(TEMPLATE_ID, id);
	}

	public CQTemplate(Id id) throws StatusException {
		set(TEMPLATE_ID, id);
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid {
	}

	@Override
	public Fields getFields() {
		return fields;
	}

}
