/*
 * Describes a PPS_ASSET_RESPONSES row keyed by interaction-id, with a response text, a
 * description, a display order and a native-quiz-correct-answer number. validate cuts an over-long
 * response down to 64 characters, and the static block marks display-seq as a key on the shared
 * descriptor.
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
public class AssetResponse extends Info {
	private static final Logger logger = LogManager.getLogger(AssetResponse.class);

	private static final Fields fields = new Fields("PPS_ASSET_RESPONSES");

	public static final String ID				    = fields.primaryKey("interaction-id");
	public static final String RESPONSE				= fields.addString("response", 1, 64);
	public static final String DESCRIPTION			= fields.addString("description", 1, 2048);
	public static final String DISPLAY_SEQ			= fields.addLong("display-seq");
	public static final String NATIVE_QUIZ_CORRECT_ANSWER	= fields.addLong("native-quiz-correct-answer");

	/**Constructor for Collection->*/
	public AssetResponse() {}

	/**Constructor for Data object.*/
	public AssetResponse(Row row) {
		super(row);
	}

	/**Constructor for Database access.*/
	public AssetResponse(Id id) throws StatusException {
		set(ID, id);
	}

	@Override
	protected Fields getFields() {
		return fields;
	}

	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid {
		// Absent or null responses skip the block. A 100-character response keeps characters 0 to
		// 63. When es then holds exactly one entry, that entry is removed, while two or more
		// entries are left untouched.
		if (contains(RESPONSE) && !isNull(RESPONSE)) {
			String response = getString(RESPONSE);
			if (response.length() > 64) {
				set(RESPONSE, response.substring(0, 64));
				if (es.size() == 1)
					es.remove(0);
			}
		}	
	}
	
	static {
		// Runs after the field initializers above, so DISPLAY_SEQ already holds its key when
		// setKey reads it.
		fields.setKey(DISPLAY_SEQ);
	}
}
