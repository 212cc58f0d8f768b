package app.record

import androidx.lifecycle.MutableLiveData

/**
 * The microphone permission was granted: true starts the recording (TrueFlagHandler). The record
 * screen's model keeps it as isReady.
 */
val VoiceMatchViewModel.trueFlag: MutableLiveData<Boolean> get() = isReady

/**
 * The recording is saved and goes to the VIP gate (VipGateHandler), which uploads it. The recorder
 * raises it as isSaved.
 */
val VoiceMatchViewModel.vipGate: MutableLiveData<Boolean> get() = isSaved
