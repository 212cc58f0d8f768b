/*
 * Sends one multipart form request. It carries device and source identifiers, the typed names, and
 * the cover and audio files, which the view model resolves from their Uris.
 */
package app.ui.voiceupload

import android.net.Uri
import app.api.ApiClient
import app.media.FeatureFlags
import app.ui.support.DeviceIds
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Builds the multipart form with the names, cover image and audio file, and uploads it.
 */
suspend fun uploadAudio(
    audioName: String,
    creatorName: String,
    viewModel: UploadVoiceViewModel,
    coverUri: Uri,
    audioUri: Uri
): Any? {
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
    builder.addFormDataPart("imei", DeviceIds.getImei())
    builder.addFormDataPart("keyfrom", FeatureFlags.keyFrom)
    builder.addFormDataPart("audioName", audioName)
    builder.addFormDataPart("creatorName", creatorName)
    
    // Both Uris are turned into files before any file part is added.
    val coverFile = viewModel.uriToFile(coverUri, "coverImage")
    val audioFile = viewModel.uriToFile(audioUri, "audioFile")
    
    // Both file parts use the multipart/form-data media type as their content type, not a type
    // chosen per file.
    builder.addFormDataPart("coverImage", coverFile.name, coverFile.asRequestBody(MultipartBody.FORM))
    builder.addFormDataPart("audioFile", audioFile.name, audioFile.asRequestBody(MultipartBody.FORM))
    
    // Returns whatever uploadCover returns, typed as Any?.
    return ApiClient.service.uploadCover(builder.build())
}
