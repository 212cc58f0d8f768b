package app.media

/** The audio formats the app's document pickers offer (and the server takes). */
object MimeTypes {
    @JvmField
    val SUPPORTED_MIME_TYPES: Array<String> = arrayOf(
        "audio/mpeg", "audio/mp4", "audio/x-m4a", "audio/aac", "audio/wav", "audio/x-wav", "audio/flac", "audio/ogg",
    )

    /**
     * This returns the same array, so edits made through either name show in both.
     */
    val supportedMimeTypes: Array<String> get() = SUPPORTED_MIME_TYPES
}
