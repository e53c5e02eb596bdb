/*
 * The constructor does all the work once: it decodes the Base64 text, reads it as UTF-8 JSON and
 * copies each top-level key with its string value into a map. Lookups then only read that map, and
 * getIdpData returns the original Base64 text unchanged.
 */
package com.adobe.connect.osgi.info;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.sling.commons.json.JSONException;
import org.apache.sling.commons.json.JSONObject;

/**
 * A user's social profile, read from a Base64-encoded JSON object whose
 * entries become the profile attributes.
 */
public class IDPSocialProfile {
	private Map<String,String> attributes;
	private final String base64Value;
    
    public IDPSocialProfile(String userProfileBase64) throws JSONException, UnsupportedEncodingException{
        // If the decoded text is not a JSON object, the JSONObject constructor throws
        // JSONException and no profile is created.
        String userProfileJSON = new String(Base64.decodeBase64(userProfileBase64), "UTF-8");
        this.attributes = new HashMap<String,String>();
        JSONObject userProfile = new JSONObject(userProfileJSON);
        Iterator<String> iterator = userProfile.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            this.attributes.put(key, userProfile.getString(key));
        }
        this.base64Value = userProfileBase64;
    }
    
    /**
     * Returns null for a key that is not in the map; containsAttribute tells whether the key is
     * present.
     */
    public String getAttribute(String key){
        return attributes.get(key);
    }
    
    public boolean containsAttribute(String key){
        return this.attributes.containsKey(key);
    }
    
    public String getIdpData(){
        return this.base64Value;
    }
}
