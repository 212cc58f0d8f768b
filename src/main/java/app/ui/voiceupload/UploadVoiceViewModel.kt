package app.ui.voiceupload

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.media.saveUriToCache
import app.ui.support.Result
import java.io.File
import java.io.IOException

/**
 * The voice upload form, shared by UploadVoiceActivity (its pickers' results) and UploadVoiceView:
 * the voice's name and creator, the picked cover image and audio, and the upload's state.
 */
class UploadVoiceViewModel : ViewModel() {
    var name: String = ""
    /**
     * Holds the creator; creator reads and writes this same field.
     */
    var source: String = ""

    /** The creator field, under the name its text watcher writes. */
    var creator: String
        get() = source
        set(value) {
            source = value
        }

    /**
     * coverUri returns this same LiveData, so a write through either name reaches the same
     * observers.
     */
    val imageUri = MutableLiveData<Uri?>()
    /**
     * Null while no audio is picked.
     */
    val audioUri = MutableLiveData<Uri?>()

    /** The cover image, under the name the pickers' listener writes. */
    val coverUri: MutableLiveData<Uri?> get() = imageUri

    /**
     * Holds no value until the first upload result is posted.
     */
    val uploadState = MutableLiveData<Result<Any>>()

    /** A copy of the picked file in the cache, named after [name] (e.g. coverImage-20240101120000.png). */
    fun uriToFile(uri: Uri, name: String): File =
        saveUriToCache(uri, name, null) ?: throw IOException("cannot read $uri")

    /** Sends the voice (POST /cover/upload) with its cover image and audio. */
    @Suppress("UNCHECKED_CAST")
    suspend fun uploadVoiceSuspend(name: String, creator: String, cover: Uri, audio: Uri): Result<Any> =
        uploadAudio(name, creator, this, cover, audio) as Result<Any>
}
