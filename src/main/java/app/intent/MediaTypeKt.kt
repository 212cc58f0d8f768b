package app.intent

import app.media.MediaOptions.MediaType

/**
 * Only the media type is carried over; the builder is used just to pass the value through.
 */
fun createBody(mediaType: MediaType): ProductOffer {
    val builder = ProductOffer.Builder()
    builder.mediaType = mediaType
    val body = ProductOffer()
    body.mediaType = builder.mediaType
    return body
}
