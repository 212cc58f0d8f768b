package app.export.format

/** The audio formats a mixed or separated track can be exported in; the lower-case name is the file extension. */
object AudioConverter {
    /**
     * These names must match ExportFormatLayout.Format, which maps to them by valueOf.
     */
    enum class AudioFormat {
        M4A,
        MP3
    }
}
