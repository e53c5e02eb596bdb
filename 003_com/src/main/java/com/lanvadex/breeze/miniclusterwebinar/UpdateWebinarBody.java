package com.lanvadex.breeze.miniclusterwebinar;

/**
 * One patch operation of the update call, serialized by Gson; field names become the JSON keys,
 * e.g. {"op":"REPLACE","path":"/endTime","value":"2024-01-01T10:00:00Z","type":"string"}.
 */
public class UpdateWebinarBody
{
	/**
	 * Gson reads these fields by reflection; renaming one changes its JSON key.
	 */
	private String op;

	private String path;

	private String value;

	/**
	 * The type the value is given as; the update path sends every value as a string.
	 */
	private String type;

	public UpdateWebinarBody(String op, String path, String value, String type)
	{
		this.op = op;
		this.path = path;
		this.value = value;
		this.type = type;
	}
}
