/*
 * Sends analytics events to Mixpanel, Facebook app events and Crashlytics Answers through static
 * methods. init must run before any other method, since they all use the static Mixpanel and
 * Facebook loggers it creates. Every e overload funnels into e(String, Map), which sends the full
 * field map to Mixpanel and copies the fields into the other two services by type.
 */
package jedi.force.batterylightsaber;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Stats {

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    private static final String TAG = "LightBatteryStats";

    private static boolean isInited = false;
    private static AppEventsLogger sFBLogger;
    private static MixpanelAPI sMixPanel;

    /**
     * Identifies both the Mixpanel user and the profile with the library's own distinct id, and
     * also stores that id on the profile as "did".
     */
    public static void init (Context ctx) {
        FacebookSdk.sdkInitialize(ctx);

        Fabric.with(ctx, new Crashlytics());
        Fabric.with(ctx, new Answers());

        sFBLogger = AppEventsLogger.newLogger(ctx);
        sMixPanel = MixpanelAPI.getInstance(ctx, MIXPANEL_TOKEN);

        String distinctId = sMixPanel.getDistinctId();
        sMixPanel.identify(distinctId);
        sMixPanel.getPeople().identify(distinctId);
        sMixPanel.getPeople().set("did", distinctId);
    }

    public static void set (String field, Object value) {
        sMixPanel.getPeople().set(field, value);
    }

    public static void inc (String field, double value) {
        sMixPanel.getPeople().increment(field, value);
    }

    public static void e (String name, Map<String, Object> fields) {

        if (fields == null) {
            fields = new HashMap<String, Object>(4);
        }
        // Added to every event; when the caller passes a map, it is added to that map too.
        fields.put("Debug", 0);
        sMixPanel.trackMap(name, fields);

        Bundle params = new Bundle();

        CustomEvent ev = new CustomEvent(name);

        Iterator<String> keys = fields.keySet().iterator();
        while (keys.hasNext()) {
            String field = keys.next();
            Object v = fields.get(field);
            // Numbers go to both Answers and the Facebook bundle, stored as doubles in the bundle;
            // strings and other values go to Answers only. Example: e("StockItemChanged", "sku",
            // "saber_3") sends sku and Debug to Mixpanel and Answers, but the Facebook params hold
            // only Debug = 0.0.
            if (v instanceof Number) {
                Number n = (Number) v;
                ev.putCustomAttribute(field, n);
                params.putDouble(field, n.doubleValue());
            } else if (v instanceof String) {
                ev.putCustomAttribute(field, (String) v);
            } else {
                // Any other value is sent as its toString text.
                ev.putCustomAttribute(field, v.toString());
            }

        }
        sFBLogger.logEvent(name, params);

        Answers.getInstance().logCustom(ev);
    }

    public static void e (String name) {
        e(name, null);
    }

    public static void e (String name, String k1, Object v1) {
        Map<String, Object> fields = new HashMap<String, Object>(8);
        fields.put(k1, v1);

        e(name, fields);
    }
    /**
     * A later pair with the same key as an earlier one replaces it.
     */
    public static void e (String name, String k1, Object v1, String k2, Object v2) {

        Map<String, Object> fields = new HashMap<String, Object>(8);
        fields.put(k1, v1);
        fields.put(k2, v2);

        e(name, fields);
    }
    public static void e (String name, String k1, Object v1, String k2, Object v2, String k3, Object v3) {

        Map<String, Object> fields = new HashMap<String, Object>(8);
        fields.put(k1, v1);
        fields.put(k2, v2);
        fields.put(k3, v3);

        e(name, fields);
    }
    /**
     * Pushes queued Mixpanel and Facebook events; Answers has no flush here.
     */
    public static void flush () {
        sMixPanel.flush();
        sFBLogger.flush();
    }
}
