package app.generation.result

import app.analytics.EventLogger
import app.media.AudioTrackInfo
import com.cydetro.ralnerix.room.GenerationRecord

/**
 * logEvent in its compiled default-argument form: bits 1 to 4 of [mask] mark type, source, action
 * and value as not given.
 */
fun EventLogger.logEvent(name: String, type: String?, source: String?, action: String?, value: String?, mask: Int) =
    logEvent(
        name,
        type.takeIf { mask and 2 == 0 },
        source.takeIf { mask and 4 == 0 },
        action.takeIf { mask and 8 == 0 },
        value.takeIf { mask and 16 == 0 },
    )

/** How the result screen's events name the cover: its song's title. */
fun GenerationRecord.label(): String = srcTitle

/** The track's duration in microseconds, under the name the share video sets it by. */
var AudioTrackInfo.audioDurationUs: Long
    get() = durationUs
    set(value) {
        // Writes durationUs, so both names always read and write the same value.
        durationUs = value
    }
