/*
 * Maps PPS_USER_PREFERENCES rows, each holding one value string for a user id and a category, with
 * a modified date. Constructors fill either the primary key alone or the user and category,
 * optionally with the value.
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

public class UserPreference extends Info {
	private static final Logger logger = LogManager.getLogger(UserPreference.class);
	/**
	 * Not registered with fields, so it is a plain constant rather than a column.
	 */
	public static final String PREFERENCE_PATH = "preference-path"; // xml path for preferences
	
	private static final Fields fields = new Fields("PPS_USER_PREFERENCES");

	public static final String ID = fields.primaryKey("user-preference-id");
	public static final String USER_ID = fields.addId("user-id");
	public static final String PREFERENCE_CATEGORY = fields.addString("preference-category",0, 50);
	public static final String PREFERENCE_VALUE = fields.addString("preference-value",0, 5000);

	public static final String DATE_MODIFIED = fields.addModified();
	
	public UserPreference() { }
	public UserPreference(Id id) throws StatusException.Invalid {
		set(ID, id);
	}
	/**
	 * Sets the user and category only; the primary key stays unset.
	 */
	public UserPreference(Id userId, String preferenceCategory) throws StatusException{
		set(USER_ID, userId);
		set(PREFERENCE_CATEGORY, preferenceCategory);
	}
	/**
	 * The value may run to 5000 characters under its field definition.
	 */
	public UserPreference(Id userId, String preferenceCategory, String value) throws StatusException{
		set(USER_ID, userId);
		set(PREFERENCE_CATEGORY, preferenceCategory);
		set(PREFERENCE_VALUE, value);
	}
	public UserPreference(Row from){
		super(from);
	}
	
	@Override
	protected Fields getFields() {
		return fields;
	}
	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid {
	}
	
	
}
