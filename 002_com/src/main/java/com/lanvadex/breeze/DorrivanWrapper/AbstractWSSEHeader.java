/*
 * Base for building the X-WSSE header value from a user name, shared secret and endpoint.
 * Subclasses implement getHeader and read the stored values through the getters, along with the
 * app key and secret taken from ConfigProperty.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public abstract class AbstractWSSEHeader
{
    private String m_userName;
    private String m_sharedSecret;
    private String m_endPoint;

    public AbstractWSSEHeader(String userName, String sharedSecret, String endPoint)
    {
        m_userName = userName;
        m_sharedSecret = sharedSecret;
        m_endPoint = endPoint;
    }

    protected static final String APP_KEY = ConfigProperty.siteCatalystAppKey;
    protected static final String APP_SECRET = ConfigProperty.siteCatalystAppSecret;
    protected static final int NONCE_INCREMENTER = 0;
    /**
     * Created once when the class loads, so every header instance in the same class loader shares
     * this UUID.
     */
    protected static final UUID NONCE_PREFIX_UUID = UUID.randomUUID();

    public String getUserName()
    {
        return m_userName;
    }

    public String getSharedSecret()
    {
        return m_sharedSecret;
    }

    public String getEndPoint()
    {
        return m_endPoint;
    }

    public abstract String getHeader() throws UnsupportedEncodingException, IOException;
}
