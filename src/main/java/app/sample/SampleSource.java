package app.sample;

import android.media.MediaFormat;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public interface SampleSource {
    int getTrackCount();

    @NonNull
    MediaFormat getFormat();

    void selectTrack(int index);

    void seekTo(long timeUs);

    void readSampleData(@NonNull ByteBuffer byteBuf);

    int getSampleTrackIndex();

    long getSampleTime();

    void release();

    @NonNull
     static LongRange fullRange() {
        // The range spans 0 to Long.MAX_VALUE, so every non-negative time falls inside it.
        return new LongRange(0, Long.MAX_VALUE);
    }
}
