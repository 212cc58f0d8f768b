/*
 * Base activity for the voice-match screen: it uploads the newest recording and connects the view
 * model's LiveData to the handlers that carry the flow onward. The flow runs from submitRecording
 * into submitResult, which ProcessStatusHandler handles, then into processResult, where
 * ProcessResultHandler repeats status requests until uploadState reaches 2 or 3. The gate,
 * permission and VIP-result callbacks lead back into submitRecording or into a recording toggle.
 */
package app.record

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import androidx.core.view.WindowCompat
import android.os.Bundle
import androidx.lifecycle.Observer
import app.api.ApiClient
import app.api.ApiExecutor
import app.media.FeatureFlags
import app.media.setValueOnMainThread
import app.base.HostActivity
import app.ui.support.DeviceIds
import app.ui.support.applyInsetsListener
import app.ui.support.doOnDestroy
import app.ui.SingleChildLayout
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

abstract class VoiceMatchActivity : HostActivity() {

    abstract val viewModel: VoiceMatchViewModel

    fun submitRecording() {
        val recordings = RecordStorage.getRecords()
        // With no recording, only a toast is shown and uploadState is left as it was.
        if (recordings.isEmpty()) {
            ToastUtils.showToast(this, R.string.no_recording_file)
            return
        }

        val recording = RecordStorage.getRecords().last()
        val topK = viewModel.topK
        val requestType = viewModel.requestType

        // uploadState goes to 1 before the request starts; the result handlers later move it to 2
        // or 3.
        setValueOnMainThread(viewModel.uploadState, 1)

        ApiExecutor.launchRequest(viewModel, viewModel.submitResult) {
            val builder = MultipartBody.Builder()
            builder.addFormDataPart("topK", topK.toString())
            builder.addFormDataPart("imei", DeviceIds.getDeviceId())
            builder.addFormDataPart("keyfrom", FeatureFlags.keyFrom)
            // Each comma-separated entry becomes its own requestType part, so "a,b" yields two
            // parts, "a" and "b".
            val types = requestType.split(",")
            for (t in types) {
                builder.addFormDataPart("requestType", t)
            }
            val body = recording.asRequestBody(MultipartBody.FORM)
            builder.addFormDataPart("audioFile", recording.name, body)
            ApiClient.coverApi.findClosestTimbre(builder.build())
        }
    }

    lateinit var layout: SingleChildLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layout = SingleChildLayout(this).also { setContentView(it) }
        window.setBackgroundDrawableResource(R.drawable.gradient_bg_with_pattern)
        // A color of 0 is fully transparent. With decor fitting turned off, the content draws
        // behind both bars and the insets listener pads the layout instead.
        window.statusBarColor = 0
        window.navigationBarColor = 0
        WindowCompat.setDecorFitsSystemWindows(window, false)
        applyInsetsListener(layout, true, true, true, true)

        viewModel.uploadState.observe(this, Observer(UploadStateHandler(this)))

        viewModel.isReady.observe(this, Observer(RecordToggleHandler(this)))

        viewModel.vipGate.observe(this, Observer(VipGateHandler(this)))

        viewModel.submitResult.observe(this, Observer(ProcessStatusHandler(this)))

        viewModel.processResult.observe(this, Observer(ProcessResultHandler(this)))

        doOnDestroy(this) {
            viewModel.recorderHolder.release()
        }
    }

    abstract fun onRecordingStarted()
    abstract fun onRecordingStopped()
    abstract fun onRecordingCancelled()

    /**
     * Both launchers are registered in property initializers, during construction, which meets the
     * rule that registerForActivityResult be called before the activity is started.
     */
    val vipLauncher = registerForActivityResult(StartActivityForResult(), ResultObserver<ActivityResult>(this, 0))

    val permissionLauncher = registerForActivityResult(RequestPermission(), ResultObserver<Boolean>(this, 1))
}
