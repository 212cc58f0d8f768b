package app.sample;

/**
 * A span of sample times (microseconds, as SampleSource gives them).
 * Holds the bounds as given; nothing checks that start is at most end.
 */
public class SampleTimeRange {
    public final long start;
    public final long end;

    public SampleTimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
