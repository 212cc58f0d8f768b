package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a batch of logs goes and what it carries besides the logs. Kept as JSON with each stored
 * log. A flat server gets the events' extras at top level and, when its params hold an http
 * "server_url", the batch as plain form fields; other servers get the encrypted batch at the
 * configured log server.
 */
public class DefaultServer {
    public boolean flat;
    /** Form fields sent with each batch (may hold "server_url"). */
    public Map<String, String> params = new HashMap<>();
    /** Query parameters sent with each batch. */
    public Map<String, String> commonParams = new HashMap<>();

    /** A flat server whose batches go as plain form fields to serverUrl. */
    public static DefaultServer plain(String serverUrl) {
        DefaultServer server = new DefaultServer();
        server.flat = true;
        // The "server_url" key makes a flat server post its batches as plain form fields there.
        server.params.put("server_url", serverUrl);
        return server;
    }

    public boolean isFlat() {
        return flat;
    }

    public Map<String, String> getBodyParams() {
        // A null map (e.g. left null by JSON) gives a fresh empty one that is not stored, so
        // callers need no null check.
        return params != null ? params : new HashMap<String, String>();
    }

    public Map<String, String> getCommonParams() {
        return commonParams != null ? commonParams : new HashMap<String, String>();
    }
}
