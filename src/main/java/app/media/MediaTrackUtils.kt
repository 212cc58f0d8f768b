package app.media

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import audio.pcm.PcmEncoder
import audio.pcm.PcmFileDecoder
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.ByteBuffer

/** Formats and muxing for the share video. */
object MediaTrackUtils {
    /** A still card needs few frames; players handle this rate everywhere. */
    const val FRAME_RATE = 25

    /**
     * The video format a track description stands for: [AudioTrackInfo.sampleRate] and
     * [AudioTrackInfo.channelCount] carry width and height, [AudioTrackInfo.trackIndex] the key-frame
     * interval in seconds, [AudioTrackInfo.profile] the codec profile.
     */
    @JvmStatic
    fun buildVideoFormat(info: AudioTrackInfo): MediaFormat =
        MediaFormat.createVideoFormat(info.mimeType, info.sampleRate, info.channelCount).apply {
            setInteger(MediaFormat.KEY_BIT_RATE, info.bitRate)
            setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, info.trackIndex)
            // A profile of 0 or less is left unset, and the encoder uses its default.
            if (info.profile > 0) setInteger(MediaFormat.KEY_PROFILE, info.profile)
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            setLong(MediaFormat.KEY_DURATION, info.durationUs)
        }

    /**
     * Writes the first video track of [video] and the first audio track of [audio] into [output]
     * (MPEG-4). Audio that MPEG-4 can't hold as it is (anything but AAC) is re-encoded to AAC first.
     */
    @JvmStatic
    fun muxAudioVideo(video: File, audio: File, output: File) {
        // This is set only when the audio is re-encoded. The finally deletes it.
        var aac: File? = null
        val videoSource = MediaExtractor().apply { setDataSource(video.path) }
        var audioSource = MediaExtractor()
        val muxer = MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // stop() throws on a muxer that never started, so it is called only after start() has run.
        var started = false
        try {
            val videoTrack = findTrack(videoSource, "video/") ?: throw IllegalStateException("no video track in ${video.name}")
            // This is set inside the try, so the video extractor and muxer are still released if
            // it fails.
            audioSource.setDataSource(audio.path)
            var audioTrack = findTrack(audioSource, "audio/") ?: throw IllegalStateException("no audio track in ${audio.name}")
            if (audioSource.getTrackFormat(audioTrack).getString(MediaFormat.KEY_MIME) != MediaFormat.MIMETYPE_AUDIO_AAC) {
                aac = toAac(audio)
                // The old extractor is released here because the finally releases only the current
                // one.
                audioSource.release()
                audioSource = MediaExtractor().apply { setDataSource(aac.path) }
                audioTrack = findTrack(audioSource, "audio/") ?: throw IllegalStateException("no audio track in ${aac.name}")
            }
            // Both tracks must be added before start(), since the muxer takes no tracks
            // afterwards.
            val videoOut = muxer.addTrack(videoSource.getTrackFormat(videoTrack))
            val audioOut = muxer.addTrack(audioSource.getTrackFormat(audioTrack))
            muxer.start()
            started = true
            copySamples(videoSource, videoTrack, muxer, videoOut)
            copySamples(audioSource, audioTrack, muxer, audioOut)
        } finally {
            videoSource.release()
            audioSource.release()
            try {
                // The inner finally still releases the muxer and deletes the AAC file when stop()
                // throws.
                if (started) muxer.stop()
            } finally {
                muxer.release()
                aac?.delete()
            }
        }
    }

    /**
     * This is the first track whose MIME starts with prefix ("audio/" matches "audio/mp4a-latm").
     * It is null when there is none.
     */
    private fun findTrack(extractor: MediaExtractor, prefix: String): Int? =
        (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith(prefix) == true
        }

    private fun copySamples(extractor: MediaExtractor, track: Int, muxer: MediaMuxer, muxerTrack: Int) {
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        // Without KEY_MAX_INPUT_SIZE, each sample gets 1 shl 20 = 1,048,576 bytes of buffer.
        val size = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1 shl 20
        val buffer = ByteBuffer.allocate(size)
        val info = MediaCodec.BufferInfo()
        while (true) {
            buffer.clear()
            val read = extractor.readSampleData(buffer, 0)
            // readSampleData returns -1 once the track has no samples left.
            if (read < 0) break
            // Offset 0 because each sample is read into the buffer's start. sampleTime is in
            // microseconds.
            info.set(0, read, extractor.sampleTime, extractor.toSampleFlags())
            muxer.writeSampleData(muxerTrack, buffer, info)
            // advance() false also ends the track. The current sample has already been written by
            // then.
            if (!extractor.advance()) break
        }
        extractor.unselectTrack(track)
    }

    /** Decodes [audio] to PCM and encodes that as AAC in a cache file next to it. */
    private fun toAac(audio: File): File {
        val decoder = PcmFileDecoder(audio.path)
        // The temporary files sit beside the input: song.mp3 gives song.mp3.pcm and
        // song.mp3.aac.m4a.
        val pcm = File(audio.parentFile, audio.name + ".pcm")
        try {
            // runBlocking holds this thread until decoding ends. Here that is the transcoder's
            // executor thread (ExportOnEnd).
            runBlocking { decoder.decodeToPCMFile(pcm.path) }
            // The output is AAC at 128,000 bit/s, keeping the decoded sample rate and channel
            // count.
            return PcmEncoder.encode(File(audio.parentFile, audio.name + ".aac.m4a").path, pcm.path,
                decoder.sampleRate, decoder.channelCount, 128_000)
        } finally {
            // The PCM file goes whether encoding succeeds or throws. muxAudioVideo deletes the AAC
            // file.
            pcm.delete()
        }
    }
}
