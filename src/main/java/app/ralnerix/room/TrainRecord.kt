/*
 * Describes one voice training job as a Room row and a Gson-parsed object, with status checks, a
 * remaining-time estimate and conversion into a CoverModel. coverModels comes only from JSON, so
 * updateModelId has to run on a parsed record before it is stored, or modelId stays empty.
 */
package app.ralnerix.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlin.math.roundToInt

/**
 * AI训练数据类
 */
@Entity(tableName = "train_record")
data class TrainRecord(

    @PrimaryKey @ColumnInfo(name = "train_id") @SerializedName("trainId") val trainId: String = "", //训练ID

    @ColumnInfo(name = "model_id") var modelId: String = "", //模型ID

    @ColumnInfo(name = "model_name") @SerializedName("modelName") var modelName: String = "", //训练名 = 模型名

    @ColumnInfo(name = "model_avatar") @SerializedName("modelAvatar") var modelAvatar: String = "", //模型头像

    @ColumnInfo(name = "status") @SerializedName("processStatus") var processStatus: String = "", //完成状态

    @ColumnInfo(name = "created_at") @SerializedName("createdAt") val createdAt: Long = 0, //创建时间

    @ColumnInfo(name = "estimated_at") @SerializedName("estimatedCompletedAt") var estimatedCompletedAt: Long = 0, //预计完成时间

    @ColumnInfo(name = "completed_at") @SerializedName("completedAt") val completedAt: Long = 0,
) {
    @Ignore @SerializedName("coverModels") private var coverModels: MutableList<CoverModel>? = null //对应的模型列表

    fun updateModelId() {
        // Uses the first cover model; with no list or an empty one, modelId becomes an empty
        // string.
        modelId = coverModels?.getOrNull(0)?.modelId ?: ""
    }

    fun markFailed() {
        processStatus = Status.FAILURE
    }

    val isSuccess
        get() = processStatus == Status.SUCCESS

    /**
     * PACKAGING counts as still generating.
     */
    val isGenerating
        get() = processStatus == Status.GENERATING || processStatus == Status.PACKAGING

    val remainingMinutes: Int
        get() {
            val diff = estimatedCompletedAt - System.currentTimeMillis()
            // Example: 150000 ms left gives 2.5 minutes, rounded to 3. 20000 ms gives 0, and a
            // past estimate gives a negative value; both are raised to 1.
            val min = (diff / 1000 / 60f).roundToInt()
            return if (min < 1) 1 else min
        }

    // 转换为 my_voice 标签下的模型
    fun toVoiceModel(): CoverModel {
        return CoverModel(
            modelId = modelId,
            tagId = "my_voice",
            modelName = modelName,
            modelAvatar = modelAvatar,
            createdAt = createdAt,
        ).apply {
            // Links the model back to this record; the two converters differ only in tagId.
            tag = this@TrainRecord
        }
    }

    // 转换为不带标签的模型
    fun toModel(): CoverModel {
        return CoverModel(
            modelId = modelId,
            tagId = "",
            modelName = modelName,
            modelAvatar = modelAvatar,
            createdAt = createdAt,
        ).apply {
            tag = this@TrainRecord
        }
    }

    private object Status {
        val SUCCESS = "SUCCESS" //训练成功
        val GENERATING = "GENERATING" //正在生成
        val PACKAGING = "PACKAGING" //正在打包
        val FAILURE = "FAILURE" //失败
    }
}
