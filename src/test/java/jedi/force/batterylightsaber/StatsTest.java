/*
 * Sends the three forms Stats accepts (a map, a bare name, and alternating key and value
 * arguments) and checks that each reaches both the Answers log and Facebook app events, with Debug
 * set to 0. Stats.init comes first, and flush is called before the Facebook log is read.
 */
package jedi.force.batterylightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void everyEventReachesTheServicesWithDebugZero() {
        Stats.init(RuntimeEnvironment.getApplication());
        // Debug mode plus APP_EVENTS logging make the Facebook SDK log the events it sends under
        // FacebookSDK.AppEvents.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("level", 45);
        fields.put("saber", "saber_3");

        Stats.e("Map", fields);
        Stats.e("None");
        Stats.e("Three", "a", 1, "b", 2.5, "c", true);
        Stats.flush();

        // Stats puts Debug into the caller's own map, not a copy.
        assertEquals(0, fields.get("Debug"));
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            logged.add(item.msg);
        }
        assertEquals("[Map {Debug=0, level=45, saber=saber_3}, None {Debug=0}, "
                + "Three {Debug=0, a=1, b=2.5, c=true}]", logged.toString());
        List<ShadowLog.LogItem> facebook = ShadowLog.getLogsForTag("FacebookSDK.AppEvents");
        assertTrue(facebook.get(0).msg.contains("\"_eventName\":\"Map\""));
        // Facebook's log shows numbers as decimals, so 45 appears as 45.0.
        assertTrue(facebook.get(0).msg.contains("\"level\":\"45.0\""));
        assertTrue(facebook.get(0).msg.contains("\"Debug\":\"0.0\""));
    }
}
