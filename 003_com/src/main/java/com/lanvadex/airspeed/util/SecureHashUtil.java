package com.lanvadex.airspeed.util;

import java.security.SecureRandom;

/**
 * Random strings for session cookies, tickets, tokens, salts and generated passwords.
 */
public class SecureHashUtil {

	/**
	 * 36 symbols, so each character carries about 5.17 bits; a length of 32 gives about 165 bits.
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Returns a string of the given length made of lowercase letters and digits drawn from a
	 * SecureRandom. A length of 0 or less gives "".
	 */
	public static String getRandomString(int length) {
		// Math.max keeps a negative length from reaching the StringBuilder constructor, which
		// would throw for a negative capacity.
		StringBuilder sb = new StringBuilder(Math.max(length, 0));
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
