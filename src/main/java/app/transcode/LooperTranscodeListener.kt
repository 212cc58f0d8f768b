package app.transcode

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Future

/**
 * Hands a job's callbacks over to [looper]'s thread; once the request ends (completed, cancelled
 * or failed) its future is dropped from [requests].
 */
class LooperTranscodeListener(
    private val requests: MutableMap<String, Future<*>>,
    private val listener: TranscodeListener,
    looper: Looper,
) : TranscodeListener {
    /**
     * Every callback is posted through this one handler, so the wrapped listener runs only on the
     * looper's thread, in arrival order.
     */
    private val handler = Handler(looper)

    override fun onStarted(id: String) {
        handler.post { listener.onStarted(id) }
    }

    override fun onProgress(id: String, progress: Float) {
        handler.post { listener.onProgress(id, progress) }
    }

    override fun onCompleted(id: String) {
        handler.post {
            // The request is dropped on the looper thread just before its outcome callback, so the
            // listener no longer finds it in the map.
            requests.remove(id)
            listener.onCompleted(id)
        }
    }

    override fun onCancelled(id: String) {
        handler.post {
            requests.remove(id)
            listener.onCancelled(id)
        }
    }

    override fun onError(id: String, cause: Throwable?) {
        handler.post {
            requests.remove(id)
            listener.onError(id, cause)
        }
    }
}
