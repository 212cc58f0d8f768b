/*
 * Per-stem settings, starting at volume 50 and active.
 */
package app.player

import app.recordings.StemType

class TrackState(
    val track: StemType
) {
    var volume: Int = 50
    var active: Boolean = true

    companion object
}
