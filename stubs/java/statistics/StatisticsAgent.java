/*
 * Stand-in for the maker's statistics SDK: there is no collector here, so each event is logged
 * and recorded in memory, in the order it came.
 */
package statistics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatisticsAgent {
    /** One recorded event. */
    public static final class Event {
        public final String appId;
        public final String category;
        public final String eventId;
        public final Map<String, String> values;

        Event(String appId, String category, String eventId, Map<String, String> values) {
            this.appId = appId;
            this.category = category;
            this.eventId = eventId;
            this.values = values;
        }
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private StatisticsAgent() {
    }

    public static void onEvent(Context context, String appId, String eventId, Map<String, String> values) {
        record(appId, null, eventId, values);
    }

    public static void onCommon(Context context, String appId, String category, String eventId, Map<String, String> values) {
        record(appId, category, eventId, values);
    }

    private static void record(String appId, String category, String eventId, Map<String, String> values) {
        Log.i("StatisticsAgent", appId + " " + category + " " + eventId + " " + values);
        EVENTS.add(new Event(appId, category, eventId, values));
    }
}
