/*
 * Converts between JSON text, JSONObject and XML text with the org.json library. Parse or
 * conversion failures become return values instead of exceptions: null for an unparsable JSON
 * string, and an empty string when XML conversion fails.
 */
package com.lanvadex.breeze.DorrivanWrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class JsonUtils
{
    public static JSONObject getJsonObjectFromString(String jsonString)
    {
        JSONObject jsonObj = null;
        try
        {
            jsonObj = new JSONObject(jsonString);
        }
        catch (JSONException e)
        {
            return jsonObj;
        }
        return jsonObj;
    }

    public static String getXmlFromJsonString(String jsonString)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(jsonString);
            return XML.toString(jsonObj);
        }
        catch (JSONException excep)
        {
            return "";
        }
    }

    public static String getXmlFromJsonObj(JSONObject jsonObj)
    {
        try
        {

            return XML.toString(jsonObj);
        }
        catch (JSONException e)
        {
            return "";
        }
    }
}
