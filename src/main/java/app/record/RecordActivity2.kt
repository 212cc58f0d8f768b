package app.record

import L7.D_2
import L7.z_2
import Q.U_2
import android.os.Bundle
import androidx.lifecycle.Observer
import app.api.ApiClient
import app.api.Executor2
import app.media.FeatureFlags
import app.media.setValueOnMainThread
import app.storage.RecordStorage
import app.ui.support.DeviceIds
import app.ui.support.applyInsetsListener
import app.ui.support.doOnDestroy
import app.ui.SingleChildLayout
import com.cydetro.ralnerix.R
import com.cydetro.common.ToastUtils
import e7.y_2
import app.intent.h_2
import g.e_2
import g.f_2

abstract class RecordActivity2 : d.h_2() {

    abstract val viewModel: RecordViewModel

    /**
     * Upload flow: state 1, then submitResult, then ProcessStatusHandler, then repeated
     * processResult polls until state 2 or 3.
     */
    fun submitRecording() {
        val audioFile = RecordStorage.getRecordFiles()
        // With no recording file, nothing is uploaded and uploadState is left unchanged.
        if (audioFile.isEmpty()) {
            ToastUtils.showToast(this, R.string.no_recording_file)
            return
        }

        val audioFile2 = y_2.u(RecordStorage.getRecordFiles())
        val topK = viewModel.topK
        val requestType = viewModel.requestType

        // Set before the request starts, so observers show uploading while the call runs.
        setValueOnMainThread(viewModel.uploadState, 1)

        Executor2.launchRequest(viewModel, viewModel.submitResult) {
            val builder = z_2.a_2()
            builder.a("topK", topK.toString())
            builder.a("imei", DeviceIds.getDeviceId())
            builder.a("keyfrom", FeatureFlags.keyFrom)
            // A comma-separated requestType becomes repeated "requestType" form parts, e.g. "a,b"
            // sends two parts.
            val types = requestType.split(",")
            for (t in types) {
                builder.a("requestType", t)
            }
            val body = D_2(z_2.h, audioFile2)
            builder.b("audioFile", audioFile2.name, body)
            val req = builder.c()
            ApiClient.coverApi.findClosestTimbre(req)
        }
    }

    lateinit var layout: SingleChildLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layout = SingleChildLayout(this).also { setContentView(it) }
        window.setBackgroundDrawableResource(R.drawable.gradient_bg_with_pattern)
        window.statusBarColor = 0
        window.navigationBarColor = 0
        U_2.a(window, false)
        applyInsetsListener(layout, true, true, true, true)

        // Each LiveData gets its own handler; submitResult and processResult together form the
        // upload and poll chain.
        viewModel.uploadState.observe(this, Observer(UploadStateHandler(this)))

        viewModel.trueFlag.observe(this, Observer(TrueFlagHandler(this)))

        viewModel.vipGate.observe(this, Observer(VipGateHandler(this)))

        viewModel.submitResult.observe(this, Observer(ProcessStatusHandler(this)))

        viewModel.processResult.observe(this, Observer(ProcessResultHandler(this)))

        // The recorder is released only when the activity is destroyed.
        doOnDestroy(this) {
            viewModel.recorderHolder.release()
        }
    }

    abstract fun onRecordingStarted()
    abstract fun onRecordingStopped()
    abstract fun onRecordingCancelled()

    /**
     * Both launchers share ResultObserver; the type argument, 0 for VIP and 1 for permission,
     * picks how the result is read.
     */
    val vipLauncher = u(ResultObserver(this, 0), f_2()) as h_2

    val permissionLauncher = u(ResultObserver(this, 1), e_2()) as h_2
}
