package com.lanvadex.airspeed.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import com.lanvadex.airspeed.main.ConfigProperty;

/**
 * AES encryption of the values the server keeps for itself: sensitive settings (stored with the
 * "#V1#" prefix), meeting and recording passcodes and encrypted field values.
 *
 * The key is the 256-bit AES key that ConfigProperty.initKey() loads from AESKey256 in the keys
 * path. An init vector is a string of 16 characters whose bytes are the CBC init vector; each
 * stored value keeps the vector it was encrypted with (INIT_VECTOR in the settings, the
 * init-vector column of a setting row, the passcode init vector field). Cipher text is base64.
 */
public class CryptoUtil {

	/**
	 * Init vector used where a value carries none of its own.
	 */
	public static final String defaultInitializationVector = "0123456789abcdef";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int INIT_VECTOR_LENGTH = 16;
	private static final String INIT_VECTOR_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Returns a new random init vector of 16 letters and digits.
	 */
	public static String getRandomInitVector() {
		StringBuilder sb = new StringBuilder(INIT_VECTOR_LENGTH);
		for (int i = 0; i < INIT_VECTOR_LENGTH; i++) {
			sb.append(INIT_VECTOR_CHARS.charAt(random.nextInt(INIT_VECTOR_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Encrypts the UTF-8 bytes of value and returns them base64 encoded, without the "#V1#"
	 * prefix (callers add it). A null value gives null.
	 */
	public static String encryptAESString(String value, String initVector) throws Exception {
		if (value == null) {
			return null;
		}
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, initVector);
		return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Reverses encryptAESString. A leading "#V1#" prefix is dropped first. Text that is not cipher
	 * text of this key and init vector (for example a digest stored in place of an encrypted value)
	 * throws IllegalBlockSizeException.
	 */
	public static String decryptAESString(String value, String initVector) throws Exception {
		if (value == null) {
			return null;
		}
		if (value.startsWith(ConfigProperty.PASSWORD_ENCRYPT_PREFIX)) {
			value = value.substring(ConfigProperty.PASSWORD_ENCRYPT_PREFIX.length());
		}
		byte[] data;
		try {
			data = Base64.getDecoder().decode(value.trim());
		} catch (IllegalArgumentException e) {
			throw new IllegalBlockSizeException("value is not base64 encoded cipher text");
		}
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, initVector);
		try {
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (BadPaddingException e) {
			throw new IllegalBlockSizeException("value is not cipher text of this key and init vector");
		}
	}

	/**
	 * Encrypts with the given init vector, or with the default one when it is blank.
	 */
	public static String encryptAESStringByInitVectorOrDefault(String value, String initVector) throws Exception {
		return encryptAESString(value, orDefault(initVector));
	}

	/**
	 * Decrypts with the given init vector, or with the default one when it is blank.
	 */
	public static String decryptAESStringByInitVectorOrDefault(String value, String initVector) throws Exception {
		return decryptAESString(value, orDefault(initVector));
	}

	private static String orDefault(String initVector) {
		return (initVector == null || initVector.trim().isEmpty()) ? defaultInitializationVector : initVector;
	}

	private static Cipher getCipher(int mode, String initVector) throws Exception {
		SecretKey key = ConfigProperty.AESKey;
		if (key == null) {
			throw new IllegalStateException("AES key is not loaded, see ConfigProperty.initKey()");
		}
		byte[] iv = initVector.getBytes(StandardCharsets.UTF_8);
		if (iv.length != INIT_VECTOR_LENGTH) {
			throw new IllegalArgumentException("init vector must be " + INIT_VECTOR_LENGTH + " bytes long");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}
}
