/*
 * Helpers for request senders: they build a commons HttpClient with the given timeouts and turn a
 * localhost URL into one that names this host's IP address.
 */
package com.adobe.connectpro.components.http;

import com.adobe.connectpro.components.log.Log;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class SendRequestBase {
    private static final Log logger = Log.getLog(SendRequestBase.class);

    protected HttpClient getHttpClient(int timeout) {
        HttpClient httpClient = new HttpClient();
        HttpConnectionManagerParams connectionParams = httpClient.getHttpConnectionManager().getParams();
        connectionParams.setConnectionTimeout(timeout);
        connectionParams.setSoTimeout(timeout);
        // The pool wait is half the timeout by integer shift, so 10 gives 5 and 1 gives 0.
        httpClient.getParams().setConnectionManagerTimeout(timeout >> 1);
        return httpClient;
    }

    /**
     * The result is checked by constructing a URL, which throws MalformedURLException if it is
     * badly formed; getLocalHost may throw UnknownHostException, and both reach the caller.
     */
    protected String getReplyUrl(String url) throws MalformedURLException, UnknownHostException {
        String replyUrl = url;
        
        int localhostIndex = replyUrl.indexOf("localhost");
        if ( localhostIndex != -1 ) {
            InetAddress address = InetAddress.getLocalHost();
            String ipString = address.getHostAddress();
            replyUrl = replyUrl.substring(0, localhostIndex) + ipString + replyUrl.substring(localhostIndex  + 9) ;
        }
        // this is just to check if the replyUrl is well formed
        new URL(replyUrl);
        return replyUrl;
    }

}
