package app.recordings

import androidx.annotation.StringRes
import com.cydetro.ralnerix.R

/**
 * The stems a separation can produce. A finished separation unpacks one file per stem, named after
 * the constant (PlayActivity maps each file back with valueOf); [nameRes] is the name shown.
 */
enum class StemType(@StringRes val nameRes: Int) {
    DRUMS(R.string.stem_drums),
    BASS(R.string.stem_bass),
    OTHER(R.string.stem_other),
    VOCALS(R.string.stem_vocals),
    INSTRUMENTS(R.string.stem_instruments),
    VOCALS_ACCOMPAINMENT(R.string.stem_accompaniment),
    PIANO(R.string.stem_piano),
    GUITAR(R.string.stem_guitar),
}
