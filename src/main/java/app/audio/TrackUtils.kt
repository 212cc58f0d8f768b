package app.audio

/**
 * Each field is the maximum across decoders, taken separately; an empty list throws.
 */
fun List<AudioDecoder>.computeMaxFormat(): AudioConfig {
    return AudioConfig(
        maxOf { it.sampleRate },
        maxOf { it.channelCount },
        maxOf { it.durationUs },
        maxOf { it.bitrate }
    )
}
