/*
 * Wraps the root element of a parsed server response together with its status code, an optional
 * subcode and the HTTP response headers. The constructor reads the status child once. Callers then
 * check getStatusCode and getStatusSubCode, read headers by name, and use getResultXML for a
 * pretty-printed copy.
 */
package com.adobe.connect.client.xmlapi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Class representing the result of a api call to connect
 */
public class APIResult {

    private final Element response;
    private final String statusCode;
    private final String statusSubCode;
    private Map<String, List<String>> headers;

    public APIResult(Element response) {
        this.response = response;
        // The response must have a status child, because its code attribute is read right away.
        Element statusElement = response.getChild("status");
        this.statusCode = statusElement.getAttributeValue("code");
        this.headers = new HashMap<String, List<String>>();
        
        // A subcode is looked for only on invalid, no-access and denied. For invalid it comes from
        // the nested invalid element; for the other two it comes from status itself. For example,
        // a status with code no-access and subcode denied yields denied. Any other code, ok
        // included, leaves the subcode null.
        if (!"ok".equals(this.statusCode)) {
            if ("invalid".equals(this.statusCode)) {
                Element invalidElement = statusElement.getChild("invalid");
                this.statusSubCode = extractSubCode(invalidElement);
            } else if ("no-access".equals(this.statusCode)) {
                this.statusSubCode = extractSubCode(statusElement);
            } else if ("denied".equals(this.statusCode)) {
                this.statusSubCode = extractSubCode(statusElement);
            } else {
                this.statusSubCode = null;
            }
        } else {
            this.statusSubCode = null;
        }
    }
    
    /**
     * Replaces the empty map set by the other constructor. getHeader and getAllHeaders use this
     * map directly, so it must not be null.
     */
    public APIResult(Element response, Map<String, List<String>> headers) {
        this(response);
        this.headers = headers;
    }

    public Element getResponse() {
        return response;
    }

    public String getResultXML() {
        return new XMLOutputter(Format.getPrettyFormat()).outputString(this.response);
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusSubCode() {
        return statusSubCode;
    }

    public Map<String, List<String>> getAllHeaders() {
        return Collections.unmodifiableMap(this.headers);
    }

    /**
     * Uses an exact, case-sensitive key lookup and returns null when the header is absent.
     */
    public List<String> getHeader(String headerName) {
        return this.headers.get(headerName);
    }

    // helper methods

    private String extractSubCode(Element element) {
        // Stays null when the element or its subcode attribute is missing.
        String subCode = null;
        if (element != null) {
            subCode = element.getAttributeValue("subcode");
        }
        return subCode;
    }

}
