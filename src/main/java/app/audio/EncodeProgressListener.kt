package app.audio

/** Progress of a mix or encode: started, percent done (0..100), finished. */
interface EncodeProgressListener {
    fun onStart()

    fun onProgress(progress: Int)

    fun onComplete()
}
