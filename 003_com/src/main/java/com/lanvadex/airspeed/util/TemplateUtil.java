package com.lanvadex.airspeed.util;

import java.util.Map;

/**
 * Fills "{name}" variables in a template with the values of a map: setting values that refer to
 * other settings, JDBC URLs, mail and iCal templates.
 */
public class TemplateUtil {

	/**
	 * Replaces every "{name}" whose name is a key of details with its value; other braces are kept
	 * as they are. A null template gives null.
	 */
	public static String formatDetails(String template, Map<String, ?> details) throws Exception {
		return formatDetails(template, details, true, true);
	}

	/**
	 * Replaces every "{name}" with details.get(name). A variable that is not in details throws when
	 * allowUnknownVariables is false; otherwise it is kept as written when keepUnknownVariables is
	 * true and dropped when it is false. A key mapped to null counts as unknown.
	 */
	public static String formatDetails(String template, Map<String, ?> details, boolean allowUnknownVariables,
			boolean keepUnknownVariables) throws Exception {
		if (template == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(template.length());
		int pos = 0;
		while (pos < template.length()) {
			// '}' is looked for only after the '{'. An unclosed '{' copies the rest of the
			// template unchanged.
			int start = template.indexOf('{', pos);
			int end = start < 0 ? -1 : template.indexOf('}', start + 1);
			if (start < 0 || end < 0) {
				sb.append(template, pos, template.length());
				break;
			}
			sb.append(template, pos, start);
			String name = template.substring(start + 1, end);
			// "{}" looks nothing up and counts as an unknown variable. For example,
			// formatDetails("{host}:{port}/{db}", {host=h, port=5432}) gives "h:5432/{db}".
			Object value = (details == null || name.isEmpty() || name.indexOf('{') >= 0) ? null : details.get(name);
			if (value != null) {
				// Scanning goes on after the variable, so braces inside a value are never replaced
				// in turn.
				sb.append(value);
				pos = end + 1;
			} else if (name.indexOf('{') >= 0) {
				// "{a{b}": the first brace opens no variable
				sb.append('{');
				// Scanning resumes just after the first brace, so the inner variable is still
				// tried. For example, "{a{b}" with b=1 gives "{a1".
				pos = start + 1;
			} else {
				if (!allowUnknownVariables) {
					throw new Exception("Unknown template variable: " + name);
				}
				if (keepUnknownVariables) {
					sb.append(template, start, end + 1);
				}
				pos = end + 1;
			}
		}
		return sb.toString();
	}
}
