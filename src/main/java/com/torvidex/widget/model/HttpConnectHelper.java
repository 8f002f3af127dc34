/*
 * Fetches a response body over HTTP and reads typed values from org.json objects, returning
 * fallbacks instead of throwing. The static getters let a parser step through nested objects:
 * getObject returns null for a missing key, and the value getters accept that null and return
 * their fallback.
 */
package com.torvidex.widget.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.torvidex.widget.constants.WidgetConstants;

/**
 * Helper class for HTTP connection
 *
 */
public class HttpConnectHelper {

    /**
     * Any status other than 200 yields an empty string rather than an exception; I/O errors while
     * connecting or reading propagate after the finally block disconnects.
     */
    public String sendQuery(String query) throws IOException {
        String result = "";

        URL searchURL = new URL(query);
        HttpURLConnection httpURLConnection = (HttpURLConnection)searchURL.openConnection();
        try {
            if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()), 8192);

                String str;
                // readLine drops line terminators, so a body spread over several lines is joined
                // without separators, which leaves JSON valid because line breaks there are only
                // whitespace.
                while((str = reader.readLine()) != null){
                    result += str;
                }
                reader.close();
            }
        } finally {
            // also closes the reader's stream when reading fails
            httpURLConnection.disconnect();
        }
        return result;
    }

    /**
     * Returns null when the key is absent or its value is not an object.
     */
    public static JSONObject getObject(String tagName, JSONObject jObj)
    {
        JSONObject subObj = null;
        try
        {
            subObj = jObj.getJSONObject(tagName);
        } catch (JSONException e){
            Log.d(WidgetConstants.TAG, "cannot find object " + tagName +" in "+ jObj.toString());
        }
        return subObj;
    }

    /**
     * Falls back to the text "Unknown", not null, when the key is missing or an argument is null;
     * org.json coerces numbers, so a numeric field 60 comes back as "60".
     */
    public static String getString(String tagName, JSONObject jObj)
    {
        String jsonStringValue = "Unknown";
        if (tagName != null && jObj != null)
        {
            try
            {
                jsonStringValue = jObj.getString(tagName);
            }
            catch (JSONException e)
            {
                Log.d(WidgetConstants.TAG, "cannot find String " + tagName +" in "+ jObj.toString());
            }
        }
        return jsonStringValue;
    }

    /**
     * Unlike getString, returns null on a missing key or null argument, so callers can tell
     * absence from a value.
     */
    public static Double getDouble(String tagName, JSONObject jObj)
    {
        Double jsonDoubleValue = null;
        if (tagName != null && jObj != null)
        {
            try
            {
                jsonDoubleValue = jObj.getDouble(tagName);
            }
            catch (JSONException e)
            {
                Log.d(WidgetConstants.TAG, "cannot find double " + tagName +" in "+ jObj.toString());
            }
        }
        return jsonDoubleValue;
    }

    /**
     * Same null fallback as getDouble; org.json converts a non-integral number to int instead of
     * failing, so 1013.7 yields 1013.
     */
    public static Integer getInteger(String tagName, JSONObject jObj)
    {
        Integer jsonIntegerValue = null;
        if (tagName != null && jObj != null)
        {
            try
            {
                jsonIntegerValue = jObj.getInt(tagName);
            }
            catch (JSONException e)
            {
                Log.d(WidgetConstants.TAG, "cannot find integer" + tagName +" in "+ jObj.toString());
            }
        }
        return jsonIntegerValue;
    }

}
