package app.ui.voiceupload

import android.net.Uri
import app.api.ApiClient
import app.media.Constants
import app.ui.support.DeviceIds
import http.FilePartBody
import http.MultipartRequest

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
    val builder = MultipartRequest.MultipartRequestBuilder()
    builder.addFormField("imei", DeviceIds.getImei())
    builder.addFormField("keyfrom", Constants.keyFrom)
    builder.addFormField("audioName", audioName)
    builder.addFormField("creatorName", creatorName)
    
    // Both files are made before any part is added, so a failed copy stops the upload before it is
    // sent.
    val coverFile = viewModel.uriToFile(coverUri, "coverImage")
    val audioFile = viewModel.uriToFile(audioUri, "audioFile")
    
    builder.addFilePart("coverImage", coverFile.name, FilePartBody(MultipartRequest.formType, coverFile))
    builder.addFilePart("audioFile", audioFile.name, FilePartBody(MultipartRequest.formType, audioFile))
    
    return ApiClient.service.uploadCover(builder.build())
}
