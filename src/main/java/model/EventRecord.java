package model;

/**
 * A timed event still open: the text collected for it and its start time (ms), which becomes its
 * duration when it is written out.
 */
public class EventRecord {
    public String content;
    /**
     * Until the record is written out, this holds the start time, not a duration.
     */
    public long durationMS;

    public EventRecord(String content, long startMS) {
        this.content = content;
        this.durationMS = startMS;
    }
}
