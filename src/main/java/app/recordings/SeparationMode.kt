/*
 * Defines the stem-separation presets. Each mode pairs an id string with the ordered stems it
 * produces and a fastMode flag. allModes holds six presets, and the serviceName extension exposes
 * a mode's id as the service name sent with a request.
 */
package app.recordings

/**
 * The order of tracks follows the arrays in allModes. fastMode defaults to true, so only presets
 * that pass false turn it off.
 */
class SeparationMode(
    val id: String,
    val tracks: Array<StemType>,
    val fastMode: Boolean = true
) {
    companion object {
        /**
         * Only the first two entries set fastMode to false. The other four use the default.
         * Several stems repeat across presets, and each id lists its stem names joined by
         * underscores.
         */
        val allModes = arrayOf(
            SeparationMode(
                id = "DRUMS_BASS_OTHER_VOCALS",
                tracks = arrayOf(
                    StemType.DRUMS,
                    StemType.BASS,
                    StemType.OTHER,
                    StemType.VOCALS,
                ),
                fastMode = false
            ),
            SeparationMode(
                id = "FAST_VOCAL_INSTRUMENTS",
                tracks = arrayOf(
                    StemType.VOCALS,
                    StemType.INSTRUMENTS,
                ),
                fastMode = false
            ),
            SeparationMode(
                id = "FAST_VOCAL_INSTRUMENTS_ACCOMPANIMENT",
                tracks = arrayOf(
                    StemType.VOCALS,
                    StemType.INSTRUMENTS,
                    StemType.VOCALS_ACCOMPAINMENT
                )
            ),
            SeparationMode(
                id = "DRUMS_BASS_OTHER_VOCALS_PIANO_GUITAR",
                tracks = arrayOf(
                    StemType.DRUMS,
                    StemType.BASS,
                    StemType.OTHER,
                    StemType.VOCALS,
                    StemType.PIANO,
                    StemType.GUITAR
                )
            ),
            SeparationMode(
                id = "DRUMS_BASS_OTHER_VOCALS_ACCOMPANIMENT",
                tracks = arrayOf(
                    StemType.DRUMS,
                    StemType.BASS,
                    StemType.OTHER,
                    StemType.VOCALS,
                    StemType.VOCALS_ACCOMPAINMENT
                )
            ),
            SeparationMode(
                id = "DRUMS_BASS_OTHER_PIANO_GUITAR_VOCAL_ACCOMPANIMENT",
                tracks = arrayOf(
                    StemType.DRUMS,
                    StemType.BASS,
                    StemType.OTHER,
                    StemType.VOCALS,
                    StemType.PIANO,
                    StemType.GUITAR,
                    StemType.VOCALS_ACCOMPAINMENT
                )
            ),
        )
    }
}

/** The separationService a request sends: the mode's id, which the server keeps as the record's service type. */
val SeparationMode.serviceName: String
    get() = id
