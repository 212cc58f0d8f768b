package app.model

import app.ralnerix.room.TrainRecord
import com.google.gson.annotations.SerializedName

/** The cover/train/status/list answer: the device's voice trainings. */
class TrainListResponse(
    @SerializedName("trains") val trains: List<TrainRecord>? = null,
)
