/*
 * Stand-in backend, statistics part: the click counts the app reports for its content (not the
 * real backend).
 *
 *   /reg/statistics/click_count  type (1 article, 4 event, 5 start advertisement), id
 *                                -> msg; the count of (type, id) goes up by one; no type or id: -1
 */
package cn.velmeria.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsModule implements StubServer.Module {

    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.path("/reg/statistics/click_count", this::clickCount);
    }

    /** How many clicks the app reported for the content. */
    public int getClickCount(int type, String id) {
        return clicks.getOrDefault(type + "/" + id, 0);
    }

    private JSONObject clickCount(StubServer.Request r) throws Exception {
        String type = r.get("type");
        String id = r.get("id");
        if (type.isEmpty() || id.isEmpty()) {
            return StubServer.error(-1, "bad click count");
        }
        clicks.merge(type + "/" + id, 1, Integer::sum);
        return StubServer.ok().put("msg", "ok");
    }
}
