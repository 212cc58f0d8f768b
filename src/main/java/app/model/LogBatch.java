package app.model;

import java.util.HashMap;
import java.util.Map;

import app.util.Clock;

/**
 * Logs of one server uploaded together: their JSON array, how many, the device fields sent with
 * them, and, for a failed batch, how often and on which day it was last tried.
 */
public class LogBatch {
    public DefaultServer server;
    /** The logs as one JSON array, e.g. [{"event_id":"a"},{"event_id":"b"}]. */
    public String content;
    /**
     * This is the number of logs in content.
     */
    public int count;
    public HashMap<String, String> headers;
    public int retryTimes;
    /** The day of the last try, "yyyy-MM-dd". */
    public String retryDate;
    public Map extras;

    public DefaultServer getServer() {
        return server;
    }

    public int getRetries() {
        return retryTimes;
    }

    public void setRetries(int retries) {
        retryTimes = retries;
    }

    /** Records the time of a try; only its day is kept. */
    public void setTimestamp(long millis) {
        // Only the day is kept, so all tries on one day share the same retryDate.
        retryDate = Clock.formatDate(millis);
    }
}
