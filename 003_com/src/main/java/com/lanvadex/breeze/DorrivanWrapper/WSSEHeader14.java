/*
 * Builds a UsernameToken header string from the user name and shared secret held by the base
 * class. getHeader draws a fresh 20-byte nonce from a shared SecureRandom, stamps the current
 * time, and hashes nonce, time and secret with SHA-1 through toSHA1. When the inherited app key
 * and app secret are both non-empty, it appends an app digest from getAppKeyDigest over the same
 * nonce.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.lanvadex.airspeed.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class WSSEHeader14 extends AbstractWSSEHeader
{

    public WSSEHeader14(String userName, String sharedSecret, String endPoint)
    {
        super(userName, sharedSecret, endPoint);
    }

    private static SecureRandom rand = new SecureRandom();

    private static byte[] toSHA1(byte[] data) throws NoSuchAlgorithmException
    {
        MessageDigest md = null;

        md = MessageDigest.getInstance("SHA-1");

        return md.digest(data);
    }

    public String getHeader() throws IOException
    {
        byte[] nonce = new byte[20];

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        // Formatted in the JVM default time zone with the zone name appended; this exact string is
        // both hashed and sent.
        String created = dateFormatter.format(new Date());

        ByteArrayOutputStream password = new ByteArrayOutputStream(40);
        StringBuffer header = new StringBuffer("UsernameToken Username=\"");

        rand.nextBytes(nonce);

        // Digest input order is nonce bytes, then Created text, then secret in the platform
        // default charset.
        password.write(nonce);
        password.write(created.getBytes());
        password.write(getSharedSecret().getBytes());

        header.append(getUserName());
        header.append("\", ");

        header.append("PasswordDigest=\"");
        try
        {
            // If SHA-1 is unavailable, the stack trace is printed, PasswordDigest stays empty, and
            // the rest of the header is still built.
            header.append(Base64.getEncoder().encodeToString(toSHA1(password.toByteArray())));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        header.append("\", ");

        header.append("Nonce=\"");
        header.append(Base64.getEncoder().encodeToString(nonce));
        header.append("\", ");

        header.append("Created=\"");
        header.append(created);
        header.append("\"");

        // The appnonce written below repeats the same Base64 nonce sent as Nonce.
        if ((APP_KEY.length() > 0) && (APP_SECRET.length() > 0))
        {
            header.append(", appkey=\"");
            header.append(APP_KEY);
            header.append("\", ");
            String appKeyDigest = getAppKeyDigest(nonce, APP_SECRET.getBytes("UTF-8"));
            header.append("appdigest=\"");
            header.append(appKeyDigest);
            header.append("\", ");
            header.append("appnonce=\"");
            header.append(Base64.getEncoder().encodeToString(nonce));
            header.append("\"");
        }

        return header.toString();
    }

    /**
     * Returns the trimmed Base64 of SHA-1 over nonce then app secret; a missing algorithm is
     * rethrown unchecked.
     */
    private static String getAppKeyDigest(byte[] appNonce, byte[] appSecret)
    {
        try
        {
            MessageDigest messageDigester = MessageDigest.getInstance("SHA-1");
            messageDigester.reset();
            messageDigester.update(appNonce);
            messageDigester.update(appSecret);
            return TextUtil.base64encode(messageDigester.digest()).trim();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
    }

}
