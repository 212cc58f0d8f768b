package app.upload

/**
 * The state of an upload that a screen follows: [status] 0 idle, 1 uploading with [progress]
 * percent sent, 2 done. The custom-voice screens read the status as [id].
 */
class UploadState(val status: Int, val progress: Int) {
    /**
     * The same as status: 0, 1 or 2.
     */
    val id: Int
        get() = status

    companion object {
        /**
         * JvmField exposes these as static fields. DEFAULT is the same instance as IDLE, so
         * identity checks match either name.
         */
        @JvmField
        val IDLE = UploadState(0, 0)

        /** The separation screens' name for [IDLE]. */
        @JvmField
        val DEFAULT = IDLE

        /**
         * Progress is 100, so a bar bound to it shows full.
         */
        @JvmField
        val SUCCESS = UploadState(2, 100)
    }
}
