package app.media

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.os.Build
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

fun Context.hasPermission(name: String): Boolean {
    return ContextCompat.checkSelfPermission(
        this,
        name
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Keeps only the key-frame bit; an end-of-stream sample is marked as a partial
 * frame on O and later.
 * The extractor has no codec-config bit: its bit 2 marks an encrypted sample, which is dropped.
 */
fun MediaExtractor.toSampleFlags(): Int {
    var flags = if ((this.sampleFlags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
    // The partial-frame flag exists only from O, so below O an end-of-stream sample carries at
    // most the key-frame bit.
    if ((this.sampleFlags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) flags = flags or MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
    return flags
}

fun <T> MutableLiveData<T>.setValueOnMainThread(newValue: T) {
    // The same value is skipped; an equal but new one (a fresh list whose selection moved) is not.
    if (value === newValue) return
    // On the main thread the value is set at once, so active observers get it before this returns.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        value = newValue
        return
    }
    // Off the main thread the value is posted, so an immediate read may still return the old
    // value.
    postValue(newValue)
}
