/*
 * Sets up an AAC-LC encoder and an MPEG-4 muxer for one output file, using the sample rate, bit
 * rate and channel count from the config. The codec is configured here but not started; callers
 * start it, feed it PCM, and keep the track index, end-of-input state and timestamps of their
 * encode loop in the mutable fields.
 */
package app.audio

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer

class AacEncoder(outPutFilePath: String, val config: AudioConfig, val listener: EncodeProgressListener? = null) {
    val encoder: MediaCodec
    val muxer: MediaMuxer

    init {
        this.muxer = MediaMuxer(outPutFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val mediaFormat = MediaFormat()
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, config.sampleRate)
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate)
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, config.channelCount)
        // Each encoder input buffer may hold up to 256 KiB of PCM.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 256)
        this.encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    var audioTrackIndex: Int = 0
    var inputDone: Boolean = false
    var lastPresentationTimeUs: Long = 0L
    var inputTimeUs: Long = 0L
}
