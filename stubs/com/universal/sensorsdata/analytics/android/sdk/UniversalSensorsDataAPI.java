/*
 * Stand-in, not product code: the analytics SDK (it can't be had here). It sends nothing; it
 * records what it is given, so a test or the example can read it: every tracked event with its
 * properties merged over the super properties, in order.
 */
package com.universal.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UniversalSensorsDataAPI {

    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return name + " " + properties;
        }
    }

    /** Everything tracked so far, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private static final UniversalSensorsDataAPI instance = new UniversalSensorsDataAPI();

    private final JSONObject superProperties = new JSONObject();
    private UniversalSensorsDataDynamicSuperProperties dynamicProperties;

    public static void startWithConfigOptions(Context context, UNSAConfigOptions configOptions) {
    }

    public static UniversalSensorsDataAPI sharedInstance() {
        return instance;
    }

    public static UniversalSensorsDataAPI sharedInstance(Context context) {
        return instance;
    }

    public void trackFragmentAppViewScreen() {
    }

    public void showUpWebView(WebView webView, boolean isSupportJellyBean) {
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void registerDynamicSuperProperties(UniversalSensorsDataDynamicSuperProperties properties) {
        dynamicProperties = properties;
    }

    public void login(String id) {
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicProperties != null) {
            merge(all, dynamicProperties.getDynamicSuperProperties());
        }
        merge(all, properties);
        events.add(new Event(eventName, all));
    }

    public void trackTimerStart(String eventName) {
    }

    public void trackTimerEnd(String eventName) {
        trackTimerEnd(eventName, null);
    }

    public void trackTimerEnd(String eventName, JSONObject properties) {
        track(eventName, properties);
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.get(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
