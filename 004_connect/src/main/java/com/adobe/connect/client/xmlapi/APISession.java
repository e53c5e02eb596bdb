package com.adobe.connect.client.xmlapi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that makes calls to the Connect API Servlet
 */
public class APISession {

    protected final static Logger log = LoggerFactory.getLogger(APISession.class);
    
    public static String BREEZE_COOKIE_NAME = "BREEZESESSION";

    private ServerInfo serverInfo;
    
    public APISession(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }
    
    /**
     * Performs a multi-part post
     *
     * @param file
     * @param apiRequest
     * @return
     * @throws APIException
     */
    public APIResult multiPartApiPost(File file, APIRequest apiRequest) throws APIException {

        String action = apiRequest.getAPIName().toString();
        Map<String, String[]> requestParameters = apiRequest.getParams();

        PostMethod filePost = null;
        InputStream filePostResultStream = null;

        try {

            log.debug("invoking connect xml api " +serverInfo.getBaseURLString());
            String apiUrlString = serverInfo.getBaseURLString()  + "/api/xml";
            String queryString = createQueryString(action, requestParameters);

            // For multipart posts, parameters go in the query string because the body holds only
            // the file.
            filePost = new PostMethod(apiUrlString + queryString);
            Part[] parts = {
                new FilePart(file.getName(), file)
            };

            filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
            
            if (requestParameters.containsKey("breeze-session-cookie")) {
                filePost.setRequestHeader("Cookie", BREEZE_COOKIE_NAME + "=" + requestParameters.get("breeze-session-cookie")[0]);
            }
            
            HttpClient httpClient = new HttpClient();
            // The HTTP status is not checked here; any body that parses as XML becomes a result.
            httpClient.executeMethod(filePost);
            filePostResultStream = filePost.getResponseBodyAsStream();

            SAXBuilder builder = createResponseBuilder();
            Document doc = builder.build(filePostResultStream);

            //Extract the root element from doc
            Element responseElement = (Element) doc.getRootElement().detach();
            return new APIResult(responseElement);

        } catch (HttpException ex) {
            log.warn("Http Error connecting to server");
            log.error("Exception Trace", ex);
            throw new APIException("Error connecting to server", ex, APIException.ERROR_SERVER_CONNECTING);
        } catch (IOException ioe) {
            log.warn("IO Error connecting to server");
            log.error("Exception Trace", ioe);
            throw new APIException("Error connecting to server", ioe, APIException.ERROR_SERVER_CONNECTING);
        } catch (JDOMException je) {
            log.warn("Error parsing API response");
            log.error("Exception Trace", je);
            throw new APIException("Error parsing API response", je, APIException.ERROR_API_RESPONSE_PARSING);
        } finally {
            if (filePost != null) {
                filePost.releaseConnection();
            }
            if (filePostResultStream != null) {
                try {
                    filePostResultStream.close();
                } catch (IOException ex) {
                    log.warn("IO Error closing stream");
                    log.error("Exception Trace", ex);
                    // A failure while closing replaces any exception or return value from the try
                    // block.
                    throw new APIException("Error connecting to server", ex, APIException.ERROR_ANY);
                }
            }
        }
    }

    /**
     * Performs a post
     *
     * @param apiRequest
     * @return
     * @throws APIException
     */
    public APIResult apiPost(APIRequest apiRequest) throws APIException {
        return apiPost(apiRequest, null);
    }
    
    public APIResult apiPost(APIRequest apiRequest, String overrideSession) throws APIException {
        
        String action = apiRequest.getAPIName().toString();
        Map<String, String[]> requestParameters = apiRequest.getParams();
        
        try {
            // custom validations for each type of session
            doValidations(action, requestParameters);

            String apiUrlString = serverInfo.getBaseURLString()  + "/api/xml";
            // The override session is appended to the URL as a query parameter; other parameters
            // still go in the XML body.
            if (overrideSession != null) {
                apiUrlString += "?session=" + overrideSession;
            }

            URL apiURL = new URL(apiUrlString);

            // create connection
            HttpURLConnection apiURLConnection = (HttpURLConnection)apiURL.openConnection();
            
            log.info("API request:" + apiURLConnection + action + requestParameters);
            try {
                InputStream apiResultStream = openConnectionCheckRedirects(apiURLConnection,action,requestParameters);
                SAXBuilder builder = createResponseBuilder();
                Document doc = builder.build(apiResultStream);
                Element responseElement = (Element) doc.getRootElement().detach();
                
                // extension point for response processing (ie: cookie extraction etc).
                doResponseProcessing(responseElement, apiURLConnection);
                
                log.info("API response:" + new XMLOutputter().outputString(responseElement));
                
                Map<String, List<String>> headers = APIUtils.getAllHeaders(apiURLConnection);
                return new APIResult(responseElement, headers);
            } finally {
                // The connection is disconnected on both success and failure. After a redirect
                // this is the first connection; later hops are disconnected inside the redirect
                // loop.
                apiURLConnection.disconnect();
            }

        } catch (IllegalDataException ide) {
            log.warn("Error while creating XML request - illegal characters");
            log.error("Exception Trace", ide);
            throw new APIException("Error while creating XML request", ide, APIException.ERROR_API_INVALID_REQUEST);
        } catch (IllegalStateException ise) {
            log.warn("Error while setting all trust manager");
            log.error("Exception Trace", ise);
            throw new APIException("Error connecting to server", ise, APIException.ERROR_SERVER_CONNECTING);
        } catch (SecurityException se) {
            log.warn("Invalid redirection while connecting to server");
            log.error("Exception Trace", se);
            throw new APIException("Error connecting to server", se, APIException.ERROR_SERVER_CONNECTING);
        } catch (MalformedURLException mue) {
            log.warn("Malformed URL Error connecting to server");
            log.error("Exception Trace", mue);
            throw new APIException("Error connecting to server", mue, APIException.ERROR_SERVER_CONNECTING);
        } catch (ProtocolException pe) {
            log.warn("Protocol Error connecting to server");
            log.error("Exception Trace", pe);
            throw new APIException("Error connecting to server", pe, APIException.ERROR_SERVER_CONNECTING);
        } catch (IOException ioe) {
            log.warn("IO Error connecting to server");
            log.error("Exception Trace", ioe);
            throw new APIException("Error connecting to server", ioe, APIException.ERROR_SERVER_CONNECTING);
        } catch (JDOMException je) {
            log.warn("Error parsing API response");
            log.error("Exception Trace", je);
            throw new APIException("Error parsing API response", je, APIException.ERROR_API_RESPONSE_PARSING);
        }
    }

    /*
     * Non-validating builder that neither loads external DTDs nor resolves external entities
     */
    private SAXBuilder createResponseBuilder() {
        // Turning off external DTD and entity loading keeps the parser from fetching resources
        // named by the server's XML.
        SAXBuilder builder = new SAXBuilder(false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder;
    }

    /**
     * Posts the request to the connection, opens an InputStream to it, and checks for redirects. Redirects to
     * protocols other than HTTP and HTTPS are prohibited, and redirect depth is limited to help contain damage due
     * to infinite or malicious redirection loops.
     *
     * @param httpConnection the initial connection
     * @param action the API action name
     * @param requestParameters the request parameters
     * @return an InputStream for the last URL in the redirect chain
     * @throws java.io.IOException if an error occurs in opening the connection stream.
     * @throws SecurityException if an invalid redirect is encountered
     * @throws SecurityException if the redirect depth limit is exceeded
     */
    private InputStream openConnectionCheckRedirects(HttpURLConnection httpConnection,String action,Map<String, String[]> requestParameters)
            throws IOException {
        int redirects = 0;
        InputStream in = null;

        // the request is posted again to every location we are being sent to
        boolean isRedirected = false;
        // The body is rebuilt and posted again on every hop because an output stream cannot be
        // reused on a new connection.
        do {
            // Create xml document
            Element actionsElement = createActionXML(action, requestParameters);

            addRequestDetails(action, requestParameters, actionsElement, httpConnection);

            OutputStream apiURLConnectionOutputStream = httpConnection.getOutputStream();
            String logRequest = "";
            try {
                logRequest = new XMLOutputter(Format.getPrettyFormat()).outputString(actionsElement);
                
                // Password fields are masked before logging; other values are logged as is.
                log.info("Posting to Connect:" + XMLUtil.obfuscateConnectRequest(new String[]{"password", "password-verify", "passwordHint"}, logRequest));
            } catch (RuntimeException e) {
                log.error("Error while parsing XML " + logRequest, e);
            }
            new XMLOutputter().output(actionsElement, apiURLConnectionOutputStream);
            apiURLConnectionOutputStream.close();

            // redirects are followed by hand below
            httpConnection.setInstanceFollowRedirects(false);

            // of course, we'll need to know if we've been redirected
            in = httpConnection.getInputStream();

            int stat = httpConnection.getResponseCode();
            isRedirected = false; // unless proven otherwise, below

            // peek for redirects on response codes 300-307, except 304 (not modified) and 306 (unused)
            if ((stat >= 300) && (stat <= 307) && (stat != 306) && (stat != 304)) {

                log.info("Http redirect detected :" +redirects + ", stat:" + stat);
                
                // a redirect
                isRedirected = true;

                // retrieve the new location, and hop to it
                URL base = httpConnection.getURL();

                String loc = httpConnection.getHeaderField("Location");
                URL target = null;
                if (loc != null) {
                    target = new URL(base, loc);
                }
                
                httpConnection.disconnect();

                // reject a missing target, targets other than HTTP or HTTPS, other hosts, HTTPS to HTTP, and too many redirects
                if ((target == null) || (!target.getProtocol().equals("http") && !target.getProtocol().equals("https"))
                        || !target.getHost().equalsIgnoreCase(base.getHost())
                        || (base.getProtocol().equals("https") && !target.getProtocol().equals("https")) || redirects >=5) {
                    throw new SecurityException("Illegal URL redirect, protocol:" + (target == null ? null : target.getProtocol()) + ", redirect count:" + redirects);
                }

                // follow the redirect
                httpConnection = (HttpURLConnection) target.openConnection();
                redirects++;
            }

        } while (isRedirected);

        return in;
    }

    /**
     * @return the serverInfo
     */
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * @param serverInfo the serverInfo to set
     */
    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }
    
    
    // Methods that can be overridden in subclasses

    /**
     * A hook to provide the ability to add request details to the connection for specific subclasses.  
     * ie : Set a cookie header etc..
     */
    protected void addRequestDetails(String action, Map<String, String[]> requestParameters, Element actionsElement, HttpURLConnection apiURLConnection) throws ProtocolException {
        // Runs on every hop, so each new connection also gets the POST method, cookie and content
        // type.
        apiURLConnection.setRequestMethod("POST");
        apiURLConnection.setDoOutput(true);
        if(requestParameters!=null && requestParameters.containsKey("breeze-session-cookie")) {
            apiURLConnection.setRequestProperty("Cookie", BREEZE_COOKIE_NAME + "=" +requestParameters.get("breeze-session-cookie")[0]);
        }
        apiURLConnection.setRequestProperty("Content-type", "application/xml");
    }
    
    /**
     * A hook that can be extended to add in sub class specific processing of the response
     * @param responseElement
     * @param apiURLConnection
     */
    protected void doResponseProcessing(Element responseElement, HttpURLConnection apiURLConnection) {
    }
    
    
    // can be overridden by sub classes to perform validations

    /**
     * Sub classes can override this for any pre requisites for their subtype to make the post.
     * For instance SessionUser will check to see that the session exists.
     *
     * @param action
     * @param requestParameters
     */
    protected void doValidations(String action, Map<String, String[]> requestParameters) throws APIException {
    }

   
    // helper methods
    private Element createActionXML(String action, Map<String, String[]> requestParameters) {
        Element actionsElement = new Element("actions");
        actionsElement.setAttribute("mode", "single");

        Element actionElement = new Element("action");
        actionsElement.addContent(actionElement);
        actionElement.setAttribute("name", action);

        if (requestParameters != null) {
            //if the user wannts to use accessKey explicitly
            if (requestParameters.containsKey("accesskey")) {
                actionsElement.setAttribute("accesskey", requestParameters.get("accesskey")[0]);
            }
        }

        if (requestParameters != null) {

            Iterator<Map.Entry<String, String[]>> iterator = requestParameters.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String[]> parameter = iterator.next();

                if (parameter.getKey().equals("accesskey")) {
                    continue;
                }

                String[] parameterValues = parameter.getValue();

                // A parameter with several values becomes several param elements with the same
                // name.
                for (String value : parameterValues) {
                    Element parameterElement = new Element("param");
                    actionElement.addContent(parameterElement);
                    parameterElement.setAttribute("name", parameter.getKey());
                    parameterElement.addContent(value);
                }
            }
        }
        return actionsElement;
    }

    private String createQueryString(String action, Map<String, String[]> requestParameters) {
        StringBuilder queryString = new StringBuilder("?");
        queryString.append("action=" + action);
        
        if (requestParameters != null) {
            //if the user wannts to use accessKey explicitly
            if (requestParameters.containsKey("accesskey")) {
                queryString.append("&accesskey=" + encodeQueryValue(requestParameters.get("accesskey")[0]));
            }
        }
        
        if (requestParameters != null) {
            Iterator<Map.Entry<String, String[]>> iterator = requestParameters.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String[]> parameter = iterator.next();

                if (parameter.getKey().equals("accesskey")) {
                    continue;
                }

                String[] parameterValues = parameter.getValue();

                for (String value : parameterValues) {
                    queryString.append("&"
                                + parameter.getKey() + "=" + encodeQueryValue(value));
                }
            }
        }

        // the query string itself may hold the access key or passwords
        log.debug("Query string created for action " + action);
        return queryString.toString();
    }

    private static String encodeQueryValue(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
