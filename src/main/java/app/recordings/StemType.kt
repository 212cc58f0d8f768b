package app.recordings

/**
 * The stems a separation can produce. A finished separation unpacks one file per stem, named after
 * the constant (PlayActivity maps each file back with valueOf).
 */
enum class StemType {
    DRUMS,
    BASS,
    OTHER,
    VOCALS,
    INSTRUMENTS,
    VOCALS_ACCOMPAINMENT,
    PIANO,
    GUITAR,
}
