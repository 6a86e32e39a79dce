/*
 * Fetches a URL with an HTTP GET and parses the whole response body as one JSON object.
 * getJSONFromUrlByGet runs three stages in order (connect into the static stream field, read it
 * into a string, parse), and each stage logs its own failure and lets the next stage run on what
 * it has, so a failure anywhere ends in a null result rather than an exception.
 */
package com.syvitia.sdk.instagram.utils;

import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGInstagramJSONParser {
    private static final String TAG = "JSONParser";
    /**
     * Held in a static field, so the stream is shared by every instance and every call.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    public IGGInstagramJSONParser() {

    }

    public JSONObject getJSONFromUrlByGet(String url) {

        // Making HTTP request
        try {
            URL objectURL = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) objectURL.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.connect();
            is = httpURLConnection.getInputStream();
        } catch (Exception e) {
        	LogUtils.e(TAG, "", e);
        }

        // Starting empty means a failed read hands "" to the parser, which JSONObject rejects, so
        // the method then returns null.
        String response = "";
        try {
            // The body is decoded as UTF-8, the charset of the JSON it holds.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line is rejoined with "\n"; a two-line body
                // "a" and "b" becomes "a\nb\n".
                sb.append(line + "\n");
            }
            is.close();
            response = sb.toString();
            LogUtils.i(TAG, "tmpJson:" + response);
        } catch (Exception e) {
        	LogUtils.e(TAG, "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        JSONObject result = null;
        try {
            result = new JSONObject(response);
        } catch (JSONException e) {
        	LogUtils.e(TAG, "Error parsing data " + e.toString());
        }

        // return JSON object, or null if parsing failed
        return result;

    }
}
