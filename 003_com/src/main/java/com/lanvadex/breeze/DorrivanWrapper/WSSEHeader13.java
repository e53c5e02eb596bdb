package com.lanvadex.breeze.DorrivanWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds the WS-Security UsernameToken header of the version 1.3 API. The nonce is the class
 * wide UUID prefix with a counter, so no two headers share one; the digest is SHA-1 over nonce,
 * creation time (UTC, ISO 8601) and shared secret, in that order.
 */
public class WSSEHeader13 extends AbstractWSSEHeader
{

    public WSSEHeader13(String userName, String sharedSecret, String endPoint)
    {
        super(userName, sharedSecret, endPoint);
    }

    /**
     * The counter is static, so all instances share one sequence, and incrementAndGet keeps nonces
     * distinct across threads.
     */
    private static final AtomicLong nonceCounter = new AtomicLong(NONCE_INCREMENTER);

    private static byte[] toSHA1(byte[] data) throws NoSuchAlgorithmException
    {
        MessageDigest md = null;

        md = MessageDigest.getInstance("SHA-1");

        return md.digest(data);
    }

    public String getHeader() throws IOException
    {
        // The nonce is the prefix, a dash and the next counter value; these same bytes are hashed
        // and then sent Base64 encoded.
        byte[] nonce = (NONCE_PREFIX_UUID.toString() + "-" + nonceCounter.incrementAndGet()).getBytes("UTF-8");

        // A new formatter is made per call because SimpleDateFormat is not thread safe. The 'Z' is
        // a literal, so the zone must be set to UTC.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The exact created string is hashed and also sent, so both must come from this one value.
        String created = dateFormatter.format(new Date());

        ByteArrayOutputStream password = new ByteArrayOutputStream(80);
        StringBuffer header = new StringBuffer("UsernameToken Username=\"");

        // The order nonce, created, secret is part of the digest; swapping any two of them changes
        // it.
        password.write(nonce);
        password.write(created.getBytes("UTF-8"));
        password.write(getSharedSecret().getBytes("UTF-8"));

        header.append(getUserName());
        header.append("\", ");

        header.append("PasswordDigest=\"");
        // If SHA-1 is unavailable the digest is left empty and the header is still returned.
        try
        {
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

        return header.toString();
    }
}
