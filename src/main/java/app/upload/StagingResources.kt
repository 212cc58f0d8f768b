/*
 * Builds a Facebook Graph POST to me/staging_resources that uploads an image as a single PNG part
 * named "file". A file Uri is opened read-only as a descriptor, and a content Uri is passed on as
 * it is. Any other scheme throws.
 */
package app.upload

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.AccessToken
import com.facebook.HttpMethod
import java.io.File
import java.io.FileNotFoundException

object StagingResources {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createStagingResource(accessToken: AccessToken?, imageUri: Uri, callback: GraphRequest.Callback?): GraphRequest {
        val path = imageUri.path

        // The scheme match ignores case; a file Uri with a null path fails the content check too,
        // so it ends in the exception.
        if ("file".equals(imageUri.scheme, ignoreCase = true) && path != null) {
            val file = File(path)
            // Throws FileNotFoundException when the file cannot be opened.
            val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            val part = GraphRequest.ParcelableResourceWithMimeType(fileDescriptor, "image/png")
            val parameters = Bundle(1)
            parameters.putParcelable("file", part)
            return GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback)
        } else if ("content".equals(imageUri.scheme, ignoreCase = true)) {
            val part = GraphRequest.ParcelableResourceWithMimeType(imageUri, "image/png")
            val parameters = Bundle(1)
            parameters.putParcelable("file", part)
            return GraphRequest(accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback)
        }

        throw FacebookException("The image Uri must be either a file:// or content:// Uri")
    }
}
