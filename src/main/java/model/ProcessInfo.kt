package model

/** One of the app's running processes, as a crash report lists them. */
data class ProcessInfo(
    val processName: String,
    val pid: Int,
    val importance: Int,
    val isDefaultProcess: Boolean
) {
    /**
     * Only processName is required. The other fields keep their defaults of zero and false.
     */
    class Builder {
        var processName: String? = null
        var pid: Int = 0
        var importance: Int = 0
        var isDefaultProcess: Boolean = false

        /** Throws IllegalStateException without a process name. */
        fun build(): ProcessInfo = ProcessInfo(
            checkNotNull(processName) { "Missing required properties: processName" },
            pid,
            importance,
            isDefaultProcess
        )
    }
}
