package app.record

import androidx.lifecycle.MutableLiveData

/**
 * The recording is saved and goes to the VIP gate (VipGateHandler), which uploads it. The recorder
 * raises it as isSaved.
 */
val VoiceMatchViewModel.vipGate: MutableLiveData<Boolean> get() = isSaved
