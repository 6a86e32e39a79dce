package com.syvitia.util;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads one top-level value by key from a JSON object or an XML document; a missing key gives "".
 */
public class DataInterchangeFormatUtils {

    public static String getValueByKeyFromJson(String json, String key) throws JSONException {
        // Numbers and booleans come back as their text; malformed JSON throws rather than giving
        // "".
        return new JSONObject(json).optString(key, "");
    }

    /**
     * The text of the first element named key, wherever it is in the document.
     */
    public static String getValueByKeyFromXml(String xml, String key) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                // nextText returns the element's text and throws when the element holds child
                // elements.
                return parser.nextText();
            }
        }
        return "";
    }
}
