/*
 * Contract for a sink that registers output tracks by MediaFormat, takes sample buffers with their
 * MediaCodec.BufferInfo per track index, and reports its output path.
 */
package app.sample;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public interface SampleWriter {
    void start();

    int addTrack(@NonNull MediaFormat outputFormat, int index);

    void writeSampleData(int trackIndex, @NonNull ByteBuffer byteBuf, @NonNull MediaCodec.BufferInfo bufferInfo);

    @NonNull
    String getOutputPath();
}
