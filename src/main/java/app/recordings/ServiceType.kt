package app.recordings

/**
 * The separation services, by the value the server keeps in a record's separationServiceType;
 * each yields the stems of the SeparationMode with the same id.
 */
enum class ServiceType(val value: String) {
    DRUMS_BASS_OTHER_VOCALS("DRUMS_BASS_OTHER_VOCALS"),
    FAST_VOCAL_INSTRUMENTS("FAST_VOCAL_INSTRUMENTS"),
    FAST_VOCAL_INSTRUMENTS_ACCOMPANIMENT("FAST_VOCAL_INSTRUMENTS_ACCOMPANIMENT"),
    DRUMS_BASS_OTHER_VOCALS_PIANO_GUITAR("DRUMS_BASS_OTHER_VOCALS_PIANO_GUITAR"),
    DRUMS_BASS_OTHER_VOCALS_ACCOMPANIMENT("DRUMS_BASS_OTHER_VOCALS_ACCOMPANIMENT"),
    DRUMS_BASS_OTHER_PIANO_GUITAR_VOCAL_ACCOMPANIMENT("DRUMS_BASS_OTHER_PIANO_GUITAR_VOCAL_ACCOMPANIMENT");

    val tracks: Array<StemType>
        get() = SeparationMode.allModes.first { it.id == value }.tracks
}
