package app.network

import org.json.JSONObject

/** The server's answer to a report upload: its JSON body, or the error when the upload failed. */
class UploadResponse(
    @JvmField val body: JSONObject?,
    @JvmField val error: String?
)
