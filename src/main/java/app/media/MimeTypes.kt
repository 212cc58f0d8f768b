package app.media

/** The audio types the document pickers offer (Intent.EXTRA_MIME_TYPES). */
object MimeTypes {
    @JvmField
    val SUPPORTED_MIME_TYPES = arrayOf(
        "audio/mpeg", "audio/mp4", "audio/x-m4a", "audio/aac", "audio/wav", "audio/x-wav", "audio/flac", "audio/ogg",
    )

    val supportedMimeTypes: Array<String>
        get() = SUPPORTED_MIME_TYPES
}
