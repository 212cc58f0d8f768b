package app.audio

/** The output format of a mix: sample rate (Hz), channels, duration (us) and bit rate (bit/s). */
data class AudioConfig(
    val sampleRate: Int,
    val channelCount: Int,
    val durationUs: Long,
    val bitrate: Int
)
