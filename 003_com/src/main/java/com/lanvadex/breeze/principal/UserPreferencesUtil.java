/*
 * Reads, writes and deletes values inside a JSON preference string, addressed by a dot-separated
 * path such as a.b.c. Each method parses the string with Gson, walks the path one key at a time
 * and returns the whole document reserialized, so callers store the result in place of the old
 * text.
 */
package com.lanvadex.breeze.principal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.UserPreference;

import org.apache.commons.lang3.StringUtils;

public class UserPreferencesUtil {
	public static String readPreference(String preferenceValue, String preferencePath) {

		// A null document or a blank path returns the input unchanged, so a blank path yields the
		// whole document text.
		if (preferenceValue == null || StringUtils.isBlank(preferencePath)) {
			return preferenceValue;
		}

		String[] keys = preferencePath.split("\\.");
		JsonElement element = JsonParser.parseString(preferenceValue);

		for (String key : keys) {
			// A missing key, or a non-object along the path, gives null. For {"a":{"b":1}}, path
			// a.b.c reaches the number 1 and returns null.
			if (!element.isJsonObject() || !element.getAsJsonObject().has(key)) {
				return null;
			}

			element = element.getAsJsonObject().get(key);
		}

		// Strings come back unquoted, while objects and arrays come back as JSON text. On
		// {"a":{"b":"x"}}, path a.b gives x and path a gives {"b":"x"}.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	public static String updatePreference(String preferenceValue, String preferencePath, String newValue)
			throws StatusException.Invalid.IllegalValue {
		boolean isNewValueIllegal = false;
		JsonElement newValueJsonElement = null;

		if (newValue == null) {
			isNewValueIllegal = true;
		} else {
			try {
				newValueJsonElement = JsonParser.parseString(newValue);
			} catch(JsonSyntaxException ex) {
				isNewValueIllegal = true;
			}
		}

		// Replacing the whole document requires an object, so with a blank path a blank,
		// non-object or unparsable newValue is rejected.
		if (StringUtils.isBlank(preferencePath)
				&& (StringUtils.isBlank(newValue) || newValueJsonElement == null || !newValueJsonElement.isJsonObject())) {
			isNewValueIllegal = true;
		}

		if (isNewValueIllegal) {
			throw new StatusException.Invalid.IllegalValue(UserPreference.PREFERENCE_VALUE, 0);
		}

		if (StringUtils.isBlank(preferencePath)) {
			return newValue;
		}

		// A missing document starts as an empty object, so the first write creates it.
		if (StringUtils.isBlank(preferenceValue)) {
			preferenceValue = "{}";
		}

		String[] keys = preferencePath.split("\\.");
		JsonElement rootElement = JsonParser.parseString(preferenceValue);
		JsonObject current = rootElement.getAsJsonObject();

		for (int i = 0; i < keys.length - 1; i++) {
			String key = keys[i];

			// Absent or non-object intermediate keys are overwritten by fresh objects. Writing
			// a.b=1 into {"a":5} gives {"a":{"b":1}}.
			if (!current.has(key) || !current.get(key).isJsonObject()) {
				JsonObject newObject = new JsonObject();
				current.add(key, newObject);
			}

			current = current.getAsJsonObject(key);
		}

		String lastKey = keys[keys.length - 1];

		// A blank newValue is stored as that string itself, not as parsed JSON.
		if (StringUtils.isBlank(newValue)) {
			current.addProperty(lastKey, newValue);
		} else if (newValueJsonElement.isJsonPrimitive()) {
			// Primitives are rebuilt by kind, so booleans and numbers keep their JSON type while a
			// quoted "true" stays a string.
			JsonPrimitive primitive = newValueJsonElement.getAsJsonPrimitive();

			if (primitive.isBoolean()) {
				current.add(lastKey, new JsonPrimitive(primitive.getAsBoolean()));
			} else if (primitive.isNumber()) {
				current.add(lastKey, new JsonPrimitive(primitive.getAsNumber()));
			} else {
				current.add(lastKey, new JsonPrimitive(primitive.getAsString()));
			}
		} else {
			current.add(lastKey, newValueJsonElement);
		}

		return rootElement.toString();
	}

	public static String deletePreference(String preferenceValue, String preferencePath) {

		// A blank document has nothing to delete and is returned as is. A blank path clears the
		// whole document to an empty object.
		if (StringUtils.isBlank(preferenceValue)) {
			return preferenceValue;
		}

		if (StringUtils.isBlank(preferencePath)) {
			return "{}";
		}

		String[] keys = preferencePath.split("\\.");
		JsonElement rootElement = JsonParser.parseString(preferenceValue);
		JsonElement current = rootElement;

		for (int i = 0; i < keys.length - 1; i++) {
			String key = keys[i];

			// A broken path leaves the content unchanged but still returns it reserialized.
			if (!current.isJsonObject() || !current.getAsJsonObject().has(key)) {
				return rootElement.toString();
			}

			current = current.getAsJsonObject().get(key);
		}

		// Removing an absent last key, or one under a non-object, changes nothing.
		if (current.isJsonObject()) {
			String lastKey = keys[keys.length - 1];
			JsonObject jsonObject = current.getAsJsonObject();

			if (jsonObject.has(lastKey)) {
				jsonObject.remove(lastKey);
			}
		}

		return rootElement.toString();
	}
}
