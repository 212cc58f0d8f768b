package app.fenrania.ui

/** What the upload list does when the recorder screen returns: it reloads the stored files. */
interface OnErrorCallback {
    fun onError()
}
