/*
 * Builds a ProductOffer through its Builder with only the given MediaType set, and returns it.
 */
package app.intent

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType as MediaType
import androidx.activity.result.PickVisualMediaRequest as ProductOffer

fun createBody(mediaType: MediaType): ProductOffer {
    val builder = ProductOffer.Builder()
    builder.setMediaType(mediaType)
    val body = builder.build()
    return body
}
