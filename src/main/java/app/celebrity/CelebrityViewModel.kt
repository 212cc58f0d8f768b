/*
 * Supplies the values the celebrity screen animates and cycles through icon assets, on top of
 * VoiceMatchViewModel with its own topK, requestType and timbreName. runCounter steps counter
 * once, and runRandomValue posts random percentages until cancelled. loadIcon lists and shuffles
 * the icons once, then hands them out in turn.
 */
package app.celebrity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import app.media.setValueOnMainThread
import app.record.VoiceMatchViewModel
import java.io.IOException
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class CelebrityViewModel : VoiceMatchViewModel() {
    override val topK: Int = 4
    override val requestType: String = "ARTIST"
    override val timbreName: String = "VoiceTestCelebrity"

    var job: Job? = null
    val randomValue = MutableLiveData(0)
    val counter = MutableLiveData(10)

    var iconFiles = emptyArray<String>()
    var iconIndex = 0

    suspend fun runCounter() {
        // 81 steps at 80 ms each take about 6.5 s and leave the counter at 90.
        for (i in 10..90) {
            delay(80L)
            counter.setValueOnMainThread(i)
        }
    }

    suspend fun runRandomValue() {
        delay(500L)

        // Runs until the coroutine is cancelled. Each delay is a point where cancellation can take
        // effect.
        while (true) {
            // The upper bound is exclusive, so values range from 10 to 89.
            randomValue.setValueOnMainThread(Random.nextInt(10, 90))
            delay(500L)
        }
    }

    fun loadIcon(context: Context): Bitmap? {
        val assets = context.assets

        // The folder is listed only while the cache is empty, so a failed or empty listing is
        // retried on the next call.
        if (iconFiles.isEmpty()) {
            iconFiles = try {
                assets.list("cyveto/icon")?.takeIf { it.isNotEmpty() }?.also { it.shuffle() } ?: emptyArray()
            } catch (e: IOException) {
                emptyArray()
            }
        }

        // The index advances even when the asset cannot be opened
        return try {
            val name = iconFiles[iconIndex]
            // Wraps round: with 5 files, index 4 goes back to 0.
            iconIndex = (iconIndex + 1) % iconFiles.size
            // use closes the stream. decodeStream returns null for data it cannot decode.
            assets.open("cyveto/icon/" + name).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
