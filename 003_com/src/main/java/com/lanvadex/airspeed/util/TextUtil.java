package com.lanvadex.airspeed.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.lanvadex.airspeed.main.ConfigProperty;

/**
 * String helpers used all over the server: replacing, masking and formatting for logs, CSV
 * parsing, digests and base64, password rule checks.
 */
public class TextUtil {

	/**
	 * Comma separated "Class.method" names (as passed to shouldMethodUseStoredProcedure) that run
	 * their plain SQL even when DB_USE_STORED_PROCEDURES is on.
	 */
	private static final String STORED_PROCEDURE_EXCLUDED_METHODS = "DB_STORED_PROCEDURE_EXCLUDED_METHODS";

	/**
	 * Whitespace is allowed after '<', so "< div" counts as HTML, and so does "x < y".
	 */
	private static final Pattern HTML_PATTERN = Pattern.compile("<\\s*[a-zA-Z!/?]");

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	/**
	 * Replaces every occurrence of from in s by to, literally. A null s gives null; a null or empty
	 * from leaves s unchanged; a null to counts as "".
	 */
	public static String replace(String s, String from, String to) {
		if (s == null || from == null || from.isEmpty()) {
			return s;
		}
		// String.replace works on literal text and replaces every occurrence. For example,
		// replace("a.a", ".", "") gives "aa".
		return s.replace(from, to == null ? "" : to);
	}

	public static boolean isBlankOrNull(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Masks a session id, ticket or key for the log: the first four characters are kept and the
	 * rest is replaced by the obfuscation text. Values of eight characters or fewer are masked
	 * whole. Null stays null.
	 */
	public static String obfuscateSensitiveData(String value) {
		if (value == null) {
			return null;
		}
		// A value of 8 characters or fewer is masked whole. This way the 4 kept characters are
		// always fewer than half the value; a 9 character value keeps "abcd" of "abcdefghi".
		if (value.length() <= 8) {
			return ConfigProperty.SENSITIVE_STRING_OBFUSCATED_TEXT;
		}
		return value.substring(0, 4) + ConfigProperty.SENSITIVE_STRING_OBFUSCATED_TEXT;
	}

	/**
	 * A request parameter value as it may go into the log: line breaks become '_', so one value
	 * can not forge further log lines.
	 */
	public static String getLogString(String value) {
		if (value == null) {
			return null;
		}
		// Each line break becomes one '_', so the length is kept: "a\r\nb" gives "a__b".
		// removeCRLF drops them instead.
		return value.replace('\r', '_').replace('\n', '_');
	}

	public static String removeCRLF(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\r", "").replace("\n", "");
	}

	/**
	 * Encodes '|' as "%7C", which is not allowed unencoded in a redirect URL.
	 */
	public static String encodeVerticalBar(String s) {
		return replace(s, "|", "%7C");
	}

	/**
	 * Renders a map for the log as "{key=value, ...}". Arrays are shown element by element, and the
	 * values of keys naming a password or passcode are masked.
	 */
	public static String mapToString(Map<?, ?> map) {
		if (map == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		Iterator<? extends Map.Entry<?, ?>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<?, ?> entry = iter.next();
			String key = String.valueOf(entry.getKey());
			sb.append(key).append('=');
			// Locale.ROOT keeps the lowercasing the same in every locale. Keys such as
			// "newPassword" or "PASSCODE" are masked, and nested maps are masked the same way.
			String lowerKey = key.toLowerCase(Locale.ROOT);
			if (lowerKey.contains("password") || lowerKey.contains("passcode")) {
				sb.append(ConfigProperty.SENSITIVE_STRING_OBFUSCATED_TEXT);
			} else {
				sb.append(valueToString(entry.getValue()));
			}
			if (iter.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.append('}').toString();
	}

	public static String arrayToString(Object[] array) {
		return Arrays.deepToString(array);
	}

	private static String valueToString(Object value) {
		// Only object arrays are expanded. A primitive array such as byte[] goes through
		// String.valueOf.
		if (value instanceof Object[]) {
			return Arrays.deepToString((Object[]) value);
		}
		if (value instanceof Map) {
			return mapToString((Map<?, ?>) value);
		}
		return String.valueOf(value);
	}

	/**
	 * Joins the values with commas, for example a list of e-mail addresses.
	 */
	public static String toCsvString(Collection<?> values) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Values are not quoted, and a null element is written as "null". A value containing ','
		// reads back as two fields in csvParse.
		for (Object value : values) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Splits one CSV line into its fields. Fields may be quoted with '"'; inside quotes a doubled
	 * quote is a literal quote and commas do not split. An unterminated quote throws.
	 */
	public static List<String> csvParse(String line) throws Exception {
		List<String> tokens = new ArrayList<String>();
		if (line == null) {
			return tokens;
		}
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		// A quote opens quoting anywhere in a field. For example, x"y,z" gives the single field
		// "xy,z", and "a,""b""" gives [a, "b"].
		while (i < line.length()) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"') {
					if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				// Empty fields are kept: "a,,b" gives [a, "", b].
				tokens.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
			i++;
		}
		if (quoted) {
			throw new Exception("CSV line has an unterminated quoted field: " + line);
		}
		// The last field is always added, so "" gives [""] and "a," gives [a, ""]. Only a null
		// line gives an empty list.
		tokens.add(field.toString());
		return tokens;
	}

	/**
	 * Hex digest (lowercase) of the UTF-8 bytes of s with the given algorithm, for example
	 * "SHA-256". A null s gives null.
	 */
	public static String generateMessageDigest(String s, String algorithm) throws NoSuchAlgorithmException {
		if (s == null) {
			return null;
		}
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		byte[] hash = digest.digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// The mask undoes sign extension, so the byte 0xA5 (-91) becomes "a5". The result is
			// always twice the digest length, for example 64 characters for SHA-256.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	public static String base64encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// Standard alphabet with padding and no line breaks.
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes base64 text; line breaks and other characters outside the base64 alphabet are
	 * skipped.
	 */
	public static byte[] base64decode(String s) {
		if (s == null) {
			return null;
		}
		return Base64.getMimeDecoder().decode(s);
	}

	/**
	 * Random string of lowercase letters and digits, for example the base of a sco URL.
	 */
	public static String generateRandomString(int length) {
		return SecureHashUtil.getRandomString(length);
	}

	/**
	 * "first last", each part trimmed and joined by a space (so never empty: guest-import's blank
	 * names pass the principal's name check until it sets the name to the e-mail).
	 */
	public static String getFullName(String firstName, String lastName) {
		String first = firstName == null ? "" : firstName.trim();
		String last = lastName == null ? "" : lastName.trim();
		// For example, (" Ann ", null) gives "Ann ", and two blanks give " ".
		return first + " " + last;
	}

	/**
	 * True when the text contains something that starts an HTML tag, comment or declaration:
	 * '<' followed by a letter, '/', '!' or '?'.
	 */
	public static boolean stringContainHtml(String s) {
		return s != null && HTML_PATTERN.matcher(s).find();
	}

	public static String removeInvalidXMLCharacters(String s) {
		return XMLUtil.sanitizeXMLData(s);
	}

	/**
	 * Content of a localized message element as XML text (the element's own tags left out).
	 */
	public static String elementToString(org.jdom.Element element) {
		if (element == null) {
			return null;
		}
		return new org.jdom.output.XMLOutputter().outputString(element.getContent());
	}

	/**
	 * Content of a localized message element as XML text (the element's own tags left out).
	 */
	public static String elementToString(org.jdom2.Element element) {
		if (element == null) {
			return null;
		}
		return new org.jdom2.output.XMLOutputter().outputString(element.getContent());
	}

	/**
	 * Cuts a file name extension at the first ':', so "exe:stream" (an NTFS alternate data
	 * stream) is checked as "exe".
	 */
	public static String stripColonChar(String s) {
		if (s == null) {
			return null;
		}
		int colon = s.indexOf(':');
		return colon < 0 ? s : s.substring(0, colon);
	}

	/**
	 * True for a non-empty string of ASCII letters, digits and '_' only.
	 */
	public static boolean isLettersOrDigitsOrUnderscore(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// ASCII only: letters and digits of other scripts are rejected here, while hasDigits
			// and hasCapitalLetters accept them.
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasDigits(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// Character.isDigit also counts digits of other scripts.
			if (Character.isDigit(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasCapitalLetters(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (Character.isUpperCase(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when s contains at least one of the characters of chars. An empty set of characters
	 * requires nothing.
	 */
	public static boolean hasChar(String s, String chars) {
		if (chars == null || chars.isEmpty()) {
			return true;
		}
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "512 B", "1.5 KB", "2.0 GB"...
	 */
	public static String formatBytes(long bytes) {
		// Both bounds keep small negative values in bytes too.
		if (bytes < 1024 && bytes > -1024) {
			return bytes + " B";
		}
		double value = bytes;
		int unit = 0;
		// Stops at PB, so Long.MAX_VALUE gives "8192.0 PB".
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.ROOT keeps '.' as the decimal point. Rounding can show the next unit's size:
		// 1048575 bytes gives "1024.0 KB".
		return String.format(Locale.ROOT, "%.1f %s", value, UNITS[unit]);
	}

	/**
	 * Whether a DAL method that has a stored procedure variant uses it (the caller has already
	 * checked DB_USE_STORED_PROCEDURES): true unless its name is listed in
	 * DB_STORED_PROCEDURE_EXCLUDED_METHODS.
	 */
	public static boolean shouldMethodUseStoredProcedure(String methodName) {
		String excluded = ConfigProperty.propertyMap.get(STORED_PROCEDURE_EXCLUDED_METHODS);
		if (excluded == null || methodName == null) {
			return true;
		}
		for (String name : excluded.split(",")) {
			// Names in the property are trimmed and compared ignoring case.
			if (name.trim().equalsIgnoreCase(methodName)) {
				return false;
			}
		}
		return true;
	}
}
