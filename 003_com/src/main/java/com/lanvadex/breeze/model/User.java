package com.lanvadex.breeze.model;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Info;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.airspeed.util.TextUtil;

import java.security.MessageDigest;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A cheesy kind of user object for auth
 */
public class User extends Info
{
	private static final Logger logger = LogManager.getLogger(User.class);
	private static final Fields fields = new Fields("PPS_USERS");
	public static final String ID = fields.primaryKey("user-id");

	public static final String PASSWORD = fields.addSensitiveString("password",0,64);
	public static final String PASSWORD_KEY = fields.addSensitiveString("password-key",1,30);		// the key to change my password
	public static final String PASSWORD_EXPIRES = fields.addDate("password-expires");
	public static final String PASSWORD_SALT = fields.addSensitiveString("password-salt",0,32);	// the string used to salt my password. null means unsalted
	public static final String LOGIN_ATTEMPTS = fields.addId("login-attempts");		// how many FAILED login attempts
	public static final String LOGIN_ATTEMPT_TIMEOUT = fields.addDate("login-attempt-timeout"); // the last date of a failed attempt
	public static final String UNLOCK_DATE = fields.addDate("unlock-date");						// the time when this account will unlock. null -> unlocked
	//For change password policy
	public static final String CHANGE_PASSWORD_ATTEMPTS = fields.addLong("change-password-attempts");	// how much change-password attempts since last success

	public static final String DEFAULT_MIN_PWD_LENGTH = "4";

	public static final String DEFAULT_MAX_PWD_LENGTH = "32";

	private static final int PASSWORD_SALT_LEN = 16;
	private static final int PASSWORD_HASH_ITERATION_COUNT = 1000;

	public static final String OPT_OUT_KEY = fields.addSensitiveString("opt-out-key", 1, 30);
	public static final String OPT_OUT_KEY_EXPIRES = fields.addDate("opt-out-key-expires");

	public static final String OPT_OUT_UPDATED = fields.addDate("opt-out-updated"); // Date to record timeStamp of last session updating User table's OPT_OUT_KEY, OPT_OUT_KEY_EXPIRES

	static
	{
		// the password, the password-key and the opt-out key are sensitive fields
		fields.fields.get(PASSWORD).special = 6;
		fields.fields.get(PASSWORD_KEY).special = 6;
		fields.fields.get(OPT_OUT_KEY).special = 6;
	}

	@Override
	protected Fields getFields()
	{
		return fields;
	}
	/**
	 * For reading
	 */
	public User()
	{
	}
	/**
	 * For reading
	 * @param from
	 */
	public User(Row from)
	{
		super(from);
	}

	public User(Context ctx, Row from)
	{
		super(ctx, from);
	}

	/**
	 * Build a key (for reading)
	 * @param userId
	 * @throws StatusException
	 */
	public User(Id userId) throws StatusException
	{
		set(ID,userId);
	}
	/**
	 * Hash the password
	 */
	@Override
	protected void validate(Context ctx, List<StatusException> es) throws StatusException.Invalid, Exception
	{
		// Only plain-text passwords are hashed. A value that already starts with "#V" counts as
		// hashed and is left alone, so saving the same row twice does not hash it twice.
		if(contains(PASSWORD) && !isNull(PASSWORD) && !getString(PASSWORD).startsWith("#V"))
		{
			//generates a random string
			String salt = getPasswordSalt();
			set(PASSWORD_SALT,salt);

			set(PASSWORD,hashPassword(getString(PASSWORD), salt));
		}
	}
	/**
	 * This method hashes passwords using "V1" Breeze algorithm.(without salt)
	 * Password hashing should be done in the following way, (SHA-1 algorithm)
	 * Step-a: compute base-64 encoding of SHA hash of the password
	 * Step-b: add "#V1#" to the hash
	 * Note: SHA algorithm returns hash as a byte array of length 20. So above statement reduces to Base64(SHA-1(password)))
	 * @param password - Password as a string
	 */
	private static String hashPassword(String password) throws Exception
	{
		// The unsalted form is "#V1#" plus 28 Base64 characters of the 20-byte SHA-1, 32
		// characters in all.
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		// The bytes come from the platform default charset, so checking a stored hash needs the
		// same charset that made it.
		sha.update(password.getBytes());
		byte[] hash = sha.digest();
		return "#V1#" + TextUtil.base64encode(hash);
	}

	/**
	 * Generates a random string for password.
	 */
	public static String getPasswordSalt() throws Exception
	{
		// The 16-character salt fits the 32-character password-salt column.
		return SecureHashUtil.getRandomString(PASSWORD_SALT_LEN);
	}

	/**
	 * This method hashes the password using "V1" Breeze algorithm.(with salt)
	 * Password hashing is done in the following way, (SHA-256 algorithm)
	 * step-a: Convert (salt + password) to a byte array
	 * step-b: Replace the bytes with their SHA-256 hash, 1000 times
	 * step-c: Return "#V1#" + base-64 encoded hash value
	 * Here (salt + password) means salt followed by password
	 * Without a salt, the unsalted SHA-1 form is used.
	 */
	public static String hashPassword(String password, String salt) throws Exception
	{
		// A null password raises a Missing error for PASSWORD rather than failing later in
		// getBytes.
		if(password == null)
			throw new StatusException.Invalid.Missing(PASSWORD, 0);

		String hashedPassword = null;

		if(salt != null)
		{
			// The salt comes first; for example, salt "ab" with password "cd" hashes the string
			// "abcd".
			String work = salt + password;
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] hash = work.getBytes();
			// There are 1000 rounds, each over the previous 32-byte output. digest() resets the
			// MessageDigest, so each round starts fresh.
			for(int i = 0; i < PASSWORD_HASH_ITERATION_COUNT; i++)
			{
				sha.update(hash);
				hash = sha.digest();
			}

			// 32 bytes encode to 44 Base64 characters, so with "#V1#" the result is 48, within the
			// 64-character column. This uses the same prefix as the unsalted SHA-1 form.
			hashedPassword = "#V1#" + TextUtil.base64encode(hash);
		}
		else
		{
			hashedPassword = hashPassword(password);
		}

		return hashedPassword;
	}
	/**
	 * This method compares the password as stored with a user-typed password string
	 * @param storedPassword
	 * @param clearPassword
	 * @param passwordSalt
	 * @return
	 */
	public static boolean comparePasswords(String storedPassword, String clearPassword, String passwordSalt)
	{
		boolean result = false;

		// If either password is null, the result is false without any hashing.
		if(storedPassword != null && clearPassword != null)
			try
			{
				String hashedPassword = hashPassword(clearPassword, passwordSalt);
				// A match is either the hash, or, for a stored value without the "#V" prefix, the
				// clear text exactly as stored.
				result = storedPassword.equals(hashedPassword)
					|| (!storedPassword.startsWith("#V") && storedPassword.equals(clearPassword));
			}
			catch(Exception e)
			{
				// Any hashing error leaves the result false, so the comparison fails instead of
				// throwing.
				logger.warn("User.comparePasswords(), exception caught, e=" + e);
			}

		return result;
	}
}
