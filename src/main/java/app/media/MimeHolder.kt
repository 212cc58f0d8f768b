package app.media

/** A media track's format: its track type or index, and its MIME type (e.g. "video/avc", "audio/mp4a-latm"). */
open class MimeHolder(val type: Int, val mimeType: String)
