package com.lanvadex.airspeed.util;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers for rebuilding request URLs and query strings from a servlet request, with
 * optional masking of sensitive query values.
 */
public class URLHelper
{
    private static final Logger logger = LogManager.getLogger(URLHelper.class);

    private static final String OBFUSCATE_FULL_STRING = "xxxxxxxxxx";

    private static final String[] obfuscateFullStringArray = {"password", "passcode"};

    private static final String[] obfuscatePartialStringArray = {"session", "ticket", "ott"};

    public static StringBuffer getRequestURL(HttpServletRequest req)
    {
        StringBuffer url = new StringBuffer();

        String host = req.getServerName();
        int port = req.getServerPort();
        String scheme = req.getScheme();
        // A plain "http" scheme reported on port 443 is treated as "https", so the rebuilt URL
        // matches the port actually in use.
        if (scheme.equals("http") && (port == 443))
        {
            scheme = "https";
        }
        String uri = req.getRequestURI();

        url.append(scheme)
                .append("://")
                .append(host);
        // The port is left out only when it is the default for the scheme (80 for http, 443 for
        // https). Every other port is written out explicitly.
        if (!(scheme.equals("http") && (port == 80)) && !(scheme.equals("https") && (port == 443)))
        {
            url.append(":").append(port);
        }
        url.append(uri);

        return url;
    }

    /**
     * Same rules as getRequestURL, but it stops after the host and port, so the result has no path
     * and no trailing slash.
     */
    public static StringBuffer getRequestHost(HttpServletRequest req)
    {
        StringBuffer url = new StringBuffer();

        String host = req.getServerName();
        int port = req.getServerPort();
        String scheme = req.getScheme();
        if (scheme.equals("http") && (port == 443))
        {
            scheme = "https";
        }

        url.append(scheme)
                .append("://")
                .append(host);
        if (!(scheme.equals("http") && (port == 80)) && !(scheme.equals("https") && (port == 443)))
        {
            url.append(":").append(port);
        }

        return url;
    }

    public static String getDomainName(HttpServletRequest req)
    {
        return req.getServerName();
    }

    /**
     * Constructs and returns the full request url.  This basically grabs the
     * request url and appends the query string parameters without obfuscating them.
     *
     * @param req - http servlet request object
     * @return a buffer with the full request string
     */
    public static StringBuffer getFullRequestURL(HttpServletRequest req)
    {
        return getFullRequestURL(req, false);
    }

    /**
     * Constructs and returns an obfuscated full request url.  This basically grabs the full
     * request url and appends the obfuscated query string parameters.
     *
     * @param req       - http servlet request object
     * @param obfuscate - if the sensitive query string parameter values should be obfuscated
     * @return a buffer with the full request string
     */
    public static StringBuffer getFullRequestURL(HttpServletRequest req, boolean obfuscate)
    {
        StringBuffer url = getRequestURL(req);

        // When captiveHTMLRequest is "true" (in any case), the aicc_url value is URL-encoded
        // instead of logged or masked.
        boolean captivateRequestFromHTMLClient = false;
        if (req.getParameter("captiveHTMLRequest") != null && req.getParameter("captiveHTMLRequest").equalsIgnoreCase(
                "true"))
        {
            captivateRequestFromHTMLClient = true;
        }

        // The "?" and parameters are appended only when the query string is present. Parameters
        // are then taken from getParameterNames, so form body parameters of a request that also
        // has a query string appear too.
        if (req.getQueryString() != null)
        {
            url.append("?");

            Enumeration params = req.getParameterNames();

            boolean first = true;

            while (params.hasMoreElements())
            {

                if (!first)
                {
                    url.append("&");
                }

                String param = (String) params.nextElement();

                url.append(param).append("=");

                // If UTF-8 encoding fails, nothing is appended after "aicc_url=", leaving the key
                // with an empty value.
                if (captivateRequestFromHTMLClient && param.equalsIgnoreCase("aicc_url"))
                {
                    try
                    {
                        String encodedAiccParameterValue = URLEncoder.encode(req.getParameter("aicc_url"), "UTF-8");
                        url.append(encodedAiccParameterValue);
                    }
                    catch (UnsupportedEncodingException e)
                    {

                    }
                }
                else
                {
                    // The url buffer is passed in but not modified by the callee. Only the
                    // returned value is appended here.
                    url.append(obfuscateParameterQueryString(req, obfuscate, url, param));
                }

                first = false;
            }
        }

        return url;
    }

    /**
     * Obfuscates the values for the key names defined in
     * {@link #obfuscateFullStringArray} which the entire parameter value is obfuscated and
     * {@link #obfuscatePartialStringArray} where only some sensitive data is obfuscated.
     * The parameter name (par parameter) helps determine which type of obfuscation to perform
     * and then returns the obfuscated correct parameter string query value.
     *
     * @param req             the request object
     * @param obfuscate       if the sensitive query string parameter values should be obfuscated
     * @param urlParameterBuf the url buffer being built (not modified)
     * @param parameterName   the parameter name to obfuscate
     * @return the parameter value to append
     */
    private static String obfuscateParameterQueryString(HttpServletRequest req, boolean obfuscate,
                                                       StringBuffer urlParameterBuf, String parameterName)
    {
        // A name containing "password" or "passcode" is fully replaced, and that check is made
        // first. A name containing "session", "ticket" or "ott" is partially masked. The matching
        // is by substring and case-sensitive, so "mypassword" matches but "Password" does not.
        if (obfuscate)
        {
            if (StringUtils.indexOfAny(parameterName, obfuscateFullStringArray) != -1)
            {
                return OBFUSCATE_FULL_STRING;
            }
            else if (StringUtils.indexOfAny(parameterName, obfuscatePartialStringArray) != -1)
            {
                return TextUtil.obfuscateSensitiveData(req.getParameter(parameterName));
            }
        }
        return TextUtil.getLogString(req.getParameter(parameterName));
    }

    /**
     * Returns a map of query string key:value pairs.
     * <p>
     * Note:  This does not handle multi-valued query parameters; a later value replaces an earlier one.
     * </p>
     *
     * @param queryString the request query string
     * @return a map of query string key:value pairs
     */
    private static Map<String, String> getQueryMap(String queryString)
    {
        Map<String, String> map = new HashMap<String, String>();
        if (queryString != null && queryString.length() > 0)
        {
            // Values are kept as raw, still-encoded text. A pair like "a=b=c" splits into three
            // parts, so its value becomes "", the same as "a" with no "=".
            String[] params = queryString.split("&");
            for (String param : params)
            {
                String[] keyValuePair = param.split("=");
                // This check is never false for a non-empty piece, but "=x" yields an empty name.
                if (keyValuePair.length != 0)
                {
                    String name = keyValuePair[0];
                    String value = keyValuePair.length == 2 ? keyValuePair[1] : "";
                    map.put(name, value);
                }
            }
        }
        return map;
    }

    /**
     * Get all the parameter key:value pairs which are part of the query string and return as a
     * string with UTF-8 URL encoding
     *
     * @param req
     * @return encoded query string parameters without a leading '?' or <code>null</code> if none
     * @throws Exception
     */
    public static String getEncodedQueryStringParameters(HttpServletRequest req) throws Exception
    {
        // Only parameter names that appear in the raw query string are kept. The names are
        // compared unencoded, so a name that was percent-encoded in the query is treated as a body
        // parameter.
        Map<String, String> qsParams = getQueryMap(req.getQueryString());
        StringBuffer encodedParams = new StringBuffer();

        Enumeration params = req.getParameterNames();
        String name;
        boolean first = true;
        while (params.hasMoreElements())
        {
            name = (String) params.nextElement();
            if (qsParams.containsKey(name))
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    encodedParams.append("&");
                }

                // The name is appended as-is and only the value is encoded, unlike
                // getNonQueryStringParameters, which encodes both.
                encodedParams.append(name).append("=");
                encodedParams.append(URLEncoder.encode(req.getParameter(name), "UTF-8"));
            }
        }

        return encodedParams.length() > 0 ? encodedParams.toString() : null;
    }

    /**
     * Get all the parameter key:value pairs which are part of the NON query string
     * parse as one would expect the query string to be packed and return as a string
     * with UTF-8 URL encoding
     *
     * @param req
     * @return encoded name value parameter pairs not part of the query string, without a leading '?', or
     *         <code>null</code> if none.
     * @throws Exception
     */
    public static String getNonQueryStringParameters(HttpServletRequest req) throws Exception
    {
        // The complement of getEncodedQueryStringParameters: it keeps parameters whose names do
        // not appear in the query string, typically POST body fields.
        Map<String, String> qsParams = getQueryMap(req.getQueryString());
        StringBuffer otherParams = new StringBuffer();

        Enumeration params = req.getParameterNames();
        String name;
        boolean first = true;
        while (params.hasMoreElements())
        {
            name = (String) params.nextElement();
            if (!qsParams.containsKey(name))
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    otherParams.append("&");
                }
                otherParams.append(URLEncoder.encode(name, "UTF-8")).append("=");
                otherParams.append(URLEncoder.encode(req.getParameter(name), "UTF-8"));
            }
        }

        return otherParams.length() > 0 ? otherParams.toString() : null;
    }

    public static void redirect(HttpServletRequest req, HttpServletResponse res, String url) throws IOException
    {
        // The Java URL classes will fully qualify a relative URL if necessary.
        URL redirectUrl = new URL(new URL(getRequestURL(req).toString()), url);
        // CR and LF are stripped before the Location header is written, so the URL cannot inject
        // extra header lines.
        res.sendRedirect(TextUtil.removeCRLF(redirectUrl.toString()));
    }

    /**
     * Returns the appriopriate default protocol for the account associated with this context.
     *
     * @param ctx the current context
     * @return "https" or "http"
     * @throws Exception
     */
    public static String getDefaultProtocol(Context ctx) throws Exception
    {
        // Returns "https" only when the context account is marked SSL-only. Otherwise it returns
        // "http".
        return (FeatureManager.sslOnly(ctx.getAccount())) ? "https" : "http";
    }

}
