/*
 * Stand-in, not product code: the game-event collector at https://analytics.example that the
 * SDK's event cache (analysis.FileCache) uploads to. It keeps every event posted, in order.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServer {
    private static final List<JSONObject> events = new ArrayList<>();

    public static void start() throws IOException {
        StubServer.route("analytics.example", "/", exchange -> {
            try {
                JSONArray posted = new JSONObject(StubServer.body(exchange)).getJSONArray("events");
                synchronized (AnalyticsServer.class) {
                    for (int i = 0; i < posted.length(); i++) {
                        events.add(posted.getJSONObject(i));
                    }
                }
                StubServer.reply(exchange, 200, "{\"code\":0}");
            } catch (JSONException e) {
                StubServer.reply(exchange, 400, "{\"code\":400,\"msg\":\"" + e.getMessage() + "\"}");
            }
        });
    }

    /** The events posted so far. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }
}
