package app.io

/** Report files are named "<timestamp>...": the first PREFIX_LENGTH characters (seconds, 10 digits) order them. */
object FileNameConfig {
    /**
     * Fixed-width, ten-digit seconds sort the same as text and as time.
     */
    const val PREFIX_LENGTH = 10
}
