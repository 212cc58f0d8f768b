package app.audio

/** Progress of a mix or encode: started, percent done (0..100), finished. */
interface EncodeProgressListener {
    fun onStart()

    fun onProgress(progress: Int)

    /** The work is done; the export closes its progress dialog here. */
    fun onEnd()
}
