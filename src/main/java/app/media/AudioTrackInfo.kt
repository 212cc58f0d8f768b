/*
 * Holds one audio track's format values, its index and its duration, each zero until set.
 */
package app.media

class AudioTrackInfo(type: Int, mimeType: String) : MimeHolder(type, mimeType) {
    var sampleRate: Int = 0
    var channelCount: Int = 0
    var bitRate: Int = 0
    var profile: Int = 0
    var trackIndex: Int = 0
    var durationUs: Long = 0L
}
