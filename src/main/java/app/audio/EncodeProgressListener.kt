package app.audio

/** Progress of a mix or encode: started, percent done (0..100), finished. */
interface EncodeProgressListener {
    fun onStart()

    fun onProgress(progress: Int)

    /** Called as the encoding ends; the export's progress dialog closes here. */
    fun onEnd()

    fun onComplete() = onEnd()
}
