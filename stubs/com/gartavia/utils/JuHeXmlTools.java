/*
 * Stand-in, not product code: the aggregator host SDK's JuHeXmlTools. It reads a value from an
 * XML file in the host's assets, written as <juhe_config><KEY>value</KEY>...</juhe_config>.
 */
package com.gartavia.utils;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class JuHeXmlTools {
    /** The text of the first element named key, or "" when the file or the element is missing. */
    public static String readXmlMsg(Activity activity, String file, String key) {
        try (InputStream in = activity.getAssets().open(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            Log.e("JuHeXmlTools", "read " + file + " failed", e);
        }
        return "";
    }
}
