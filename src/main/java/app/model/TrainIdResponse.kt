package app.model

import com.google.gson.annotations.SerializedName

/** The cover/train-id answer: the id a new voice training is sent under. */
class TrainIdResponse(
    @SerializedName("trainId") val trainId: String? = null,
)
