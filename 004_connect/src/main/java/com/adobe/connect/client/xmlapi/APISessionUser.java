/*
 * Keeps a logged-in session with the server by holding the session cookie and sending it on each
 * call. login posts the credentials. After the first response whose status is ok,
 * doResponseProcessing reads the Set-Cookie header and stores the cookie value, and
 * addRequestDetails then attaches it to later requests. doValidations rejects every action except
 * login while no cookie is held, so login must come first. logout clears the cookie even when the
 * logout call fails.
 */
package com.adobe.connect.client.xmlapi;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Class that makes calls to the Connect API 
 */
public class APISessionUser extends APISession {

    /**
     * Null means not logged in. The value comes from the first ok response or from
     * setConnectSessionCookie.
     */
    private String connectSessionCookie;
    
    public APISessionUser(ServerInfo serverInfo) {
        super(serverInfo);
    }
 
    /**
     * Logs in at once. A failed post throws here, but a login the server rejects only leaves the
     * cookie null.
     */
    public APISessionUser(ServerInfo serverInfo, UserInfo userInfo) throws APIException {
        super(serverInfo);
        login(userInfo.getLogin(), userInfo.getPassword(), userInfo.getAccountId());
    }
    
    public void setConnectSessionCookie(String breezeSessionCookie) {
        this.connectSessionCookie = breezeSessionCookie;
    }
    
    public String getConnectSessionCookie() {
        return this.connectSessionCookie;
    }
    
    public APIResult login(String login, String password, String accountId) throws APIException {
        //Call the login API 
        Map<String, String[]> loginParameters = new HashMap<String, String[]>();
        loginParameters.put("login", new String[]{login});
        loginParameters.put("password", new String[]{password});
        // account-id is sent only when a non-empty value is given.
        if (accountId != null && !"".equals(accountId)) {
            loginParameters.put("account-id", new String[]{accountId});
        }
        
        // Passes doValidations because the action string is login.
        return super.apiPost(new APIRequest(APIName.LOGIN, null, loginParameters));
    }

    public APIResult logout() {
        APIResult apiResult = null;
        try {
            apiResult = super.apiPost(new APIRequest(APIName.LOGOUT, null, new HashMap<String, String[]>()));
        } catch (APIException e) {
            log.warn("Exception while logging out", e);
        }
        // Set to null so that a later login lets doResponseProcessing take a new cookie.
        this.connectSessionCookie = null;
        return apiResult;
    }
    
    // override API posting methods to provision for session user
    
    protected void addRequestDetails(String action, Map<String, String[]> requestParameters, Element actionsElement, HttpURLConnection apiURLConnection) throws ProtocolException {
        super.addRequestDetails(action, requestParameters, actionsElement, apiURLConnection);
        
        // setRequestProperty replaces any Cookie header the base class set from a
        // breeze-session-cookie parameter, so the held cookie wins.
        if (this.connectSessionCookie != null) {
            apiURLConnection.setRequestProperty("Cookie", BREEZE_COOKIE_NAME + "=" + this.connectSessionCookie);
        }
    }
    
    protected void doResponseProcessing(Element responseElement, HttpURLConnection apiURLConnection) {
        super.doResponseProcessing(responseElement, apiURLConnection);

        //take the session cookie from the first successful response
        if (this.connectSessionCookie == null && "ok".equals(responseElement.getChild("status").getAttributeValue("code"))) {
            setSessionKey(apiURLConnection);
        }
    }

    protected void doValidations(String action, Map<String, String[]> requestParameters) throws APIException {
        super.doValidations(action, requestParameters);

        // Only login may run without a cookie, so logout also fails here when no session is held.
        if (!"login".equals(action) && this.connectSessionCookie == null) {
            log.warn("Not logged in");
            throw new APIException("Not logged in");
        }
    }
    
   // helpers 

    /*
     * If the connection get a cookie set it as a session.    
     */
    private void setSessionKey(URLConnection connection) {
        // Expects a Set-Cookie header. For BREEZESESSION=abc123;HttpOnly;path=/ the tokens split
        // on '=' are BREEZESESSION, abc123;HttpOnly;path and /.
        String breezesessionString = connection.getHeaderField("Set-Cookie");
        StringTokenizer st = new StringTokenizer(breezesessionString,"=");
        String sessionName = null;
        // A name and a value need at least two tokens; with fewer, nothing is stored.
        if (st.countTokens() > 1) {
            sessionName = st.nextToken();
        }

        if (sessionName != null && sessionName.equals(BREEZE_COOKIE_NAME)) {
            String breezesessionNext = st.nextToken();
            // Keeps the text before the first ';', so abc123;HttpOnly;path gives abc123. The value
            // must be followed by ';'.
            int semiIndex = breezesessionNext.indexOf(';');
            this.connectSessionCookie = breezesessionNext.substring(0,semiIndex);
        }
    }
}
