package app.sample;

/**
 * Holds the bounds as given; nothing checks that start is at most end.
 */
public class LongRange {
    public final long start;
    public final long end;

    public LongRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
