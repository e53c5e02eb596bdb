package com.adobe.connect.client.xmlapi;

/**
 * Exception class for APIs that communicate with connect
 */
public class APIException extends ServiceException {

    /*
     * Specific error codes
     */
    static public String ERROR_ANY = "error-any";                                                                        //should never happen - treat as unknown
    static public String ERROR_SERVER_URL_INVALID = "error-server-url-invalid";                                          //the server url you provided is not valid or cannot be resolved
    static public String ERROR_SERVER_CONNECTING = "error-server-connecting";                                            //the connection to the server failed
    static public String ERROR_API_INVALID_REQUEST = "error-api-invalid-request";                                        //request cannot be constructed because of content that cannot be loaded into XML
    static public String ERROR_API_RESPONSE_PARSING = "error-api-response-parsing";                                      //response from Connect could not be parsed
    /**
     * Declared without an explanation here; no method in these files raises it.
     */
    static public String ERROR_API_EXECUTION_REJECTED = "error-api-execution-rejected";
    static public String ERROR_NOT_AUTHORIZED = "error-not-authorized";                                                  //you are not authorized to perform this operation
    static public String ERROR_LDAP_USER_NOT_FOUND = "error-ldap-user-not-found";                                        //ldap user that you expect to exist was not found

    /**
     * The code string is passed to the parent unchanged; callers compare it against the constants
     * above.
     */
    public APIException(String message, Throwable cause, String code) {
        super(message, cause, code);
    }

    public APIException(Throwable cause, String code) {
        super(cause, code);
    }

    /**
     * Only a code is given, so any message comes from the parent class.
     */
    public APIException(String code) {
        super(code);
    }

    public APIException(String message, String code) {
        super(message, code);
    }
}
