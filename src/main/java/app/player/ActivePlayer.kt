/*
 * Pairs one prepared MediaPlayer with its track state and source file.
 */
package app.player

import android.media.MediaPlayer

class ActivePlayer(
    val playingTrack: TrackState,
    val player: MediaPlayer,
    val filePath: String
)
