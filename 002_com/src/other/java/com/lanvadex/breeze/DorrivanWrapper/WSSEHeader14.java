/*
 * Builds the WSSE UsernameToken authorization header string for API requests, using a fresh random
 * nonce and a timestamp on each call. The password digest is a SHA-1 hash over nonce, timestamp
 * and shared secret. An app key section with its own digest is appended when both app constants
 * are set.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.lanvadex.airspeed.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import sun.misc.BASE64Encoder;

public class WSSEHeader14 extends AbstractWSSEHeader
{	
	public WSSEHeader14(String userName, String sharedSecret, String endPoint)
	{
		super(userName, sharedSecret, endPoint);
	}

	/**
	 * One shared generator serves every instance and call; each header draws 20 new nonce bytes
	 * from it.
	 */
	private static SecureRandom rand = new SecureRandom();

	private static byte[] toSHA1(byte[] data) throws NoSuchAlgorithmException
	{
		MessageDigest md = null;
		md = MessageDigest.getInstance("SHA-1");
		return md.digest(data);
	}

	/**
	 * This method generates the WSSE authentication header for
	 * a request to the Dorrivan API.
	 *
	 * @return string wsse credentials
	 */
	@Override
	public String getHeader() throws IOException
	{
		BASE64Encoder b64 = new BASE64Encoder();
		byte[] nonce = new byte[20];
		// The same formatted timestamp goes into both the digest input and the Created field, so
		// the two always match.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		String created = dateFormatter.format(new Date());
		ByteArrayOutputStream password = new ByteArrayOutputStream(40);
		// The initial part of the header string
		StringBuffer header = new StringBuffer("UsernameToken Username=\"");

		// Digest input order is nonce bytes, then timestamp text, then shared secret bytes; the
		// last two are encoded with the platform default charset.
		rand.nextBytes(nonce);
		password.write(nonce);
		password.write(created.getBytes());
		password.write(getSharedSecret().getBytes());

		header.append(getUserName());
		header.append("\", ");
		header.append("PasswordDigest=\"");
		try
		{
			header.append(b64.encode(toSHA1(password.toByteArray())));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		header.append("\", ");
		header.append("Nonce=\"");
		header.append(b64.encode(nonce));
		header.append("\", ");
		header.append("Created=\"");
		header.append(created);
		header.append("\"");

		// The app section is added only when both the app key and the app secret are non-empty.
		if (APP_KEY.length() > 0 && APP_SECRET.length() > 0)
		{
			header.append(", appkey=\"");
			header.append(APP_KEY);
			header.append("\", ");

			// The app digest hashes the same nonce with the UTF-8 app secret, and that nonce is
			// sent again as appnonce.
			String appKeyDigest = getAppKeyDigest(nonce, APP_SECRET.getBytes("UTF-8"));
			header.append("appdigest=\"");
			header.append(appKeyDigest);
			header.append("\", ");
			header.append("appnonce=\"");
			header.append(b64.encode(nonce));
			header.append("\"");
		}

		return header.toString();
	}	 

	private static String getAppKeyDigest(byte[] appNonce, byte[] appSecret) {

		try {
			//created message digester using SHA-1 algorithm
			MessageDigest messageDigester = MessageDigest.getInstance("SHA-1");
			messageDigester.reset();

			//computing the result
			messageDigester.update(appNonce);
			messageDigester.update(appSecret);
			// The base64 text is trimmed to drop any surrounding whitespace before it is placed in
			// the header.
			return TextUtil.base64encode(messageDigester.digest()).trim();
			
		} catch (NoSuchAlgorithmException e) {

			throw new RuntimeException(e);
		}
	}
}
