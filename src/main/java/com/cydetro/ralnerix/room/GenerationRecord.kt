/*
 * Holds one generation job, both as a Room row and as an object that Gson builds from the API's
 * JSON. Nested response objects land in the ignored fields, and refreshModelInfo flattens them
 * into the stored columns. The status checks compare generationStatus strings, and refreshStatus
 * polls the server only while a job is queued or generating.
 */
package com.cydetro.ralnerix.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.api.ApiExecutor
import app.ralnerix.room.CoverModel
import app.ralnerix.room.CoverWrapper
import app.ralnerix.room.queryStatus
import org.json.JSONObject
import com.google.gson.annotations.SerializedName
import kotlin.math.roundToInt

@Entity(tableName = "generation_record")
data class GenerationRecord(
    @SerializedName("generationId") @PrimaryKey val generationId: String = "",
    @SerializedName("generationStatus") @ColumnInfo var generationStatus: String = "",
    @SerializedName("srcId") @ColumnInfo val srcId: String = "",
    @SerializedName("srcTitle") @ColumnInfo val srcTitle: String = "",
    @SerializedName("srcUrl") @ColumnInfo val srcUrl: String = "",
    @ColumnInfo var modelId: String = "",
    @ColumnInfo var modelName: String = "",
    @ColumnInfo var modelAvatar: String = "",
    @SerializedName("destUrl") @ColumnInfo var destUrl: String = "",
    @SerializedName("createdAt") @ColumnInfo val createdAt: Long = 0,
    @SerializedName("estimatedCompletedAt") @ColumnInfo val estimatedCompletedAt: Long = 0,
    @SerializedName("completedAt") @ColumnInfo val completedAt: Long = 0,
) {
    /**
     * Room does not store these fields; only Gson fills them.
     */
    @Ignore
    @SerializedName("generationDestMap")
    private var generationDestMap: CoverWrapper? = null

    @Ignore
    @SerializedName("coverModel")
    private var coverModel: CoverModel? = null

    @Ignore
    @SerializedName("statusReason")
    private var statusReason: String? = null

    // 在反序列化后手动赋值destUrl
    fun refreshModelInfo() {
        // Call this after parsing, or the model and destUrl columns stay empty; a missing nested
        // object yields empty strings.
        modelId = coverModel?.modelId.orEmpty()
        modelName = coverModel?.modelName.orEmpty()
        modelAvatar = coverModel?.modelAvatar.orEmpty()
        destUrl = generationDestMap?.cover?.destUrl.orEmpty()
    }



    // 添加一个方法来获取剩余时间（分钟）
    fun getRemainingMinutes(): Int {
        // Example: an estimate 90,000 ms ahead gives 90 s, then 1.5 min, which rounds to 2; a past
        // estimate gives zero or a negative number.
        val remainingSeconds = (estimatedCompletedAt - System.currentTimeMillis()) / 1000
        return (remainingSeconds / 60f).roundToInt()
    }

    // 检查是否处于进行中状态
    fun isInProgress(): Boolean {
        return generationStatus == "GENERATING" || generationStatus == "IN_QUEUE"
    }

    fun isCode1910Failure(): Boolean {
        if (generationStatus == "FAILURE-1910") {
            return true
        }
        // statusReason must be a JSON object string, or JSONObject throws out of this method; a
        // null reason gives false.
        return statusReason?.let { reason ->
            val json = JSONObject(reason)
            val code = json.optString("code")
            code == "1910"
        } == true
    }

    fun isSuccess(): Boolean {
        return generationStatus == "SUCCESS"
    }

    /**
     * 更新生成状态
     */
    suspend fun refreshStatus() {
        if (!this.isInProgress()) return
        // A failed query leaves the record untouched; on success the returned data replaces the
        // stored row.
        val result = ApiExecutor.execute { queryStatus(this) }
        if (!result.isSuccess()) return
        val database = RalneRixDatabase.instance
        database.userDao.update(result.data)
    }

    /**
     * Sets the status so isCode1910Failure is true without a reason, and so isInProgress is false
     * and refreshStatus skips polling.
     */
    fun markAsFailed1910() {
        this.generationStatus = "FAILURE-1910"
    }

    companion object {
        /**
         * Its status is empty, so isInProgress is false and refreshStatus returns at once.
         */
        val PLACEHOLDER = GenerationRecord(generationId = "placeholder")
    }
}
