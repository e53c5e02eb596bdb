/*
 * Sends one analytics API call over HTTP. callMethod posts the JSON text to the endpoint with the
 * method name in the query string and returns the whole response body as a string. The constructor
 * picks the WSSE header builder that matches ConfigProperty.analyticsApiVersion, and callMethod
 * asks it for the header on each request. A 401 reply is turned into a PasswordExpired status, and
 * other HTTP failures surface as the IOException.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DorrivanFunctionCaller
{
    private String m_userName;
    private String m_sharedSecret;
    private String m_endPoint;
    AbstractWSSEHeader wsseHeader;
    public DorrivanFunctionCaller (String userName, String sharedSecret, String endPoint)
    {
        m_userName = userName;
        m_sharedSecret = sharedSecret;
        m_endPoint = endPoint;

        // callMethod needs wsseHeader, which is set only for versions 1.3 and 1.4.
        if (ConfigProperty.analyticsApiVersion.equals("1.3"))
        {
            wsseHeader = new WSSEHeader13(m_userName, m_sharedSecret, m_endPoint );
        }
        else if (ConfigProperty.analyticsApiVersion.equals("1.4"))
        {
            wsseHeader = new WSSEHeader14(m_userName, m_sharedSecret, m_endPoint );
        }
    }

    private static final Logger logger = LogManager.getLogger(DorrivanFunctionCaller.class);

    public String callMethod(String method, String data ) throws IOException, StatusException
    {
        // The method name is appended without URL encoding, so it must already be valid in a query
        // string.
        URL url = new URL(m_endPoint + "?method=" + method);
        logger.info("DORRIVAN REQUEST:" + data);
        logger.info("DORRIVAN API METHOD:" + method);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        connection.addRequestProperty("X-WSSE", wsseHeader.getHeader() );
        if ((ConfigProperty.analyticsApiVersion.equals("1.3")))
        {
        //This is only used on v1.3
            //The value of the header is only used if it exists on the config file
            for (Map.Entry<String, String> entry:  ConfigProperty.customAnalyticsHeaders.entrySet())
            {
                if(!(entry.getValue().isEmpty()))
                {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                    logger.info("DORRIVAN HEADER REQUEST:" + entry.getKey() + "=" + entry.getValue());
                }

            }
        }

        connection.setConnectTimeout(30*1000);
        // Enabling output makes HttpURLConnection send the request as a POST once the body stream
        // is opened. The timeout above bounds only connecting.
        connection.setDoOutput(true);

        logger.info("DORRIVAN URL:" + url);

        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        try {
            wr.write(data);
            wr.flush();
        } finally {
            wr.close();
        }

        StringBuffer sBuffer = new StringBuffer();
        try
        {
            // getInputStream throws IOException for an error status such as 4xx or 5xx, which
            // routes those replies into the catch below, where the response code is read.
            InputStream in = connection.getInputStream();
            BufferedReader res = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String inputLine;
                while ((inputLine = res.readLine()) != null)
                {
                    // readLine drops line breaks, so a multi-line body is returned joined on one
                    // line.
                    sBuffer.append(inputLine);
                }
            }
            finally
            {
                res.close();
            }
        }
        catch (IOException e)
        {
             logger.info("CheckingDorrivanCreds::Dorrivan returned response code: "
                    + connection.getResponseCode() + " for API call: " + url + " Response message: "
                    + connection.getResponseMessage());

            if (connection.getResponseCode() == 401)
            {
                throw new StatusException.NoAccess.PasswordExpired(null, null);
            }

            throw e;
        }

        logger.info("DORRIVAN RESPONSE:" + sBuffer.toString());

        return sBuffer.toString();
    }
}
