/*
 * Contract for reading media samples: pick a track, seek by time, then read each sample's data,
 * time and flags, stepping forward frame by frame. The defaults assume a single track and no
 * cleanup.
 */
package app.sample;

import android.media.MediaFormat;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public interface SampleSource {
    default int getTrackCount() { return 1; }

    @NonNull
    MediaFormat getFormat();

    void setSelectedTrack(int track);

    void setSampleTimeUs(long sampleTimeUs);

    void readSampleData(@NonNull ByteBuffer byteBuf);

    int getSelectedTrack();

    long getSampleTimeUs();

    int getSampleFlags();

    void advanceByFrameDuration();

    default void release() {}

    @NonNull
     static SampleTimeRange fullRange() {
        return new SampleTimeRange(0, Long.MAX_VALUE);
    }
}
