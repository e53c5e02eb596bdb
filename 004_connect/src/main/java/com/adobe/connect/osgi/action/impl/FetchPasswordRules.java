/*
 * Fetches the password policy from the Connect server, optionally for one account, and returns it
 * as a PasswordRules object under "password-rules". The constructor compiles six child-element
 * paths under password-rules. execute posts a PASSWORD_RULES request and passes the response
 * element to parseCommandResult. That method reads each path through ConnectUtil.parseField and
 * builds the result from the six strings. Every value stays a string; no length or flag is
 * converted here.
 */
package com.adobe.connect.osgi.action.impl;

import com.adobe.connect.client.xmlapi.APIException;
import com.adobe.connect.client.xmlapi.APIName;
import com.adobe.connect.client.xmlapi.APIRequest;
import com.adobe.connect.client.xmlapi.APIResult;
import com.adobe.connect.client.xmlapi.APISession;
import com.adobe.connect.osgi.action.Action;
import com.adobe.connect.osgi.info.PasswordRules;
import com.adobe.connect.osgi.service.exception.ConnectServiceException;
import com.adobe.connect.osgi.service.exception.FailureCode;
import com.adobe.connect.osgi.util.APIUtil;
import com.adobe.connect.osgi.util.ConnectUtil;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchPasswordRules implements Action {
    protected static final Logger log = LoggerFactory.getLogger(FetchPasswordRules.class);

    /**
     * Two paths cover special characters, one for password-requires-special-chars and one for
     * password-requires-special-characters. Each result goes to PasswordRules as a separate
     * argument.
     */
    private final XPath PASSWORD_MAX_LENGTH;
    private final XPath PASSWORD_MIN_LENGTH;
    private final XPath PASSWORD_REQUIRES_CAPITAL_LETTER;
    private final XPath PASSWORD_REQUIRES_DIGIT;
    private final XPath PASSWORD_REQUIRES_SPECIAL_CHARS;
    private final XPath PASSWORD_REQUIRES_SPECIAL_CHARACTERS;

    public FetchPasswordRules() throws ConnectServiceException {

        // A compile error in any of the six paths is rethrown as INTERNAL_ERROR, so construction
        // fails as a whole.
        try {
            this.PASSWORD_REQUIRES_CAPITAL_LETTER = XPath.newInstance("./password-rules/password-requires-capital-letter");
            this.PASSWORD_REQUIRES_DIGIT = XPath.newInstance("./password-rules/password-requires-digit");
            this.PASSWORD_MIN_LENGTH = XPath.newInstance("./password-rules/password-min-length");
            this.PASSWORD_MAX_LENGTH = XPath.newInstance("./password-rules/password-max-length");
            this.PASSWORD_REQUIRES_SPECIAL_CHARS = XPath.newInstance("./password-rules/password-requires-special-chars");
            this.PASSWORD_REQUIRES_SPECIAL_CHARACTERS = XPath.newInstance("./password-rules/password-requires-special-characters");

        } catch (JDOMException e) {
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR,
                    "Exception while instantiating password rules", e);
        }
    }


    public Map<String, Object> execute(Map<String, Object> params) throws ConnectServiceException, APIException {

        String connectServerUrl = (String)params.get("connect-server-url");
        String connectSessionId = (String)params.get("connect-session-id");
        // account-id is optional here: it is read now but sent only when present.
        String accountId = (String)params.get("account-id");

        APISession connectAPISession = null;
        if (connectSessionId != null) {
            connectAPISession = APIUtil.createAPISession(connectSessionId, connectServerUrl);
        } else {
            connectAPISession = APIUtil.createAPISession(connectServerUrl);
        }

        final Map<String, String[]> commandParams = new HashMap<String, String[]>();
        // Unlike FetchDorrivanAccountInfo, a missing account id leaves the parameter out entirely
        // instead of sending an array with a null element.
        if (accountId != null)
            commandParams.put("account-id", new String[]{accountId});

        // No filters are used for this request.
        final APIRequest command = new APIRequest(APIName.PASSWORD_RULES, null, commandParams);

        APIResult result = connectAPISession.apiPost(command);
        log.info("*** Response from Connect:\n"+ result.getResultXML());

        // No status check comes before parsing; the response element is read as returned.
        final PasswordRules passwordRules = parseCommandResult( result.getResponse());

        final Map<String, Object> responseMap = new HashMap<String, Object>();
        responseMap.put("password-rules", passwordRules);

        return responseMap;
    }


    private PasswordRules parseCommandResult(Element passwordRulesElement)
        throws ConnectServiceException
    {
        // Every one of these is assigned before the constructor call, so the null defaults never
        // reach PasswordRules.
        String minLength = null;
        String maxLength = null;
        String requiresCapitalLetter = null;
        String requiresDigit = null;
        String specialChar = null;
        String requiresSpecialCharacters = null;

        try
        {
            // The paths are relative to the response element, so each resolves to a child of its
            // password-rules element. parseField decides what an absent element yields.
            minLength =  ConnectUtil.parseField(PASSWORD_MIN_LENGTH, passwordRulesElement);
            maxLength =  ConnectUtil.parseField(PASSWORD_MAX_LENGTH, passwordRulesElement);
            requiresCapitalLetter =  ConnectUtil.parseField(PASSWORD_REQUIRES_CAPITAL_LETTER, passwordRulesElement);
            requiresDigit = ConnectUtil.parseField(PASSWORD_REQUIRES_DIGIT, passwordRulesElement);
            specialChar = ConnectUtil.parseField(PASSWORD_REQUIRES_SPECIAL_CHARS, passwordRulesElement);
            requiresSpecialCharacters = ConnectUtil.parseField(PASSWORD_REQUIRES_SPECIAL_CHARACTERS, passwordRulesElement);

            // Argument order matters: min before max, then capital letter, digit and the two
            // special-character values, in the order the paths were read.
            return new PasswordRules(minLength, maxLength, requiresCapitalLetter, requiresDigit, specialChar, requiresSpecialCharacters);
        }
        catch(JDOMException e)
        {
            // Any JDOMException from evaluating a path becomes INTERNAL_ERROR with the cause
            // attached.
            throw new ConnectServiceException(
                    FailureCode.INTERNAL_ERROR,
                    "Exception while fetching password rules", e);
        }

    }

}
