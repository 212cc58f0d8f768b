/*
 * Holds the upload flow's state. uploadState starts at 0, becomes 1 when an upload starts, and
 * becomes 2 or 3 when it settles. closestTimbre receives the completed result, and the two Result
 * holders carry the upload and status answers.
 */
package app.record

import androidx.lifecycle.MutableLiveData
import app.ui.support.Result
import app.widget.RecordViewModel

abstract class VoiceMatchViewModel : RecordViewModel() {

    abstract val timbreName: String
    abstract val topK: Int
    abstract val requestType: String

    val uploadState: MutableLiveData<Int> = MutableLiveData(0)

    val closestTimbre: MutableLiveData<ImageItemList?> = MutableLiveData(null)

    companion object {
    }

    val submitResult: MutableLiveData<Result<ImageItemList>> = MutableLiveData()

    val processResult: MutableLiveData<Result<ImageItemList>> = MutableLiveData()

}
