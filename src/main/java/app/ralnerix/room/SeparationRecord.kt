/*
 * Describes one voice separation job as both a Room row and a Gson-parsed server object, with
 * status checks built on the status string. mergeFrom copies the result URL and checksum from the
 * in-memory destMap, falls back to another record's values, and takes that record's local path.
 */
package app.ralnerix.room

import android.content.Context
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.export.format.AudioConverter
import app.recordings.ServiceType
import com.google.gson.annotations.SerializedName
import java.io.File
import java.util.Locale

/**
 * AI人声分离数据类
 * @param destPath 文件在本地手机中的存储路径
 */
@Entity(tableName = "separation_record")
data class SeparationRecord(
    @PrimaryKey @SerializedName("separationId") val id: String = "",

    @SerializedName("title") val title: String = "",

    @SerializedName("separationServiceType") val serviceType: String = "",

    @SerializedName("separationStatus") var status: String = "", //分离状态

    @SerializedName("createdAt") val createdAt: String = "", //创建时间

    @SerializedName("estimatedCompletedAt") val estimatedCompletedAt: Long = 0,

    @SerializedName("completedAt") val completedAt: Long = 0,

    @SerializedName("srcUrl") val srcUrl: String = "",

    @SerializedName("destUrl") var destUrl: String = "",

    @SerializedName("destMd5") var destMd5: String = "",

    @Transient var destPath: String = "",
) {
    /**
     * Room does not store this; it is only filled from JSON, so a record loaded from the database
     * has it null.
     */
    @SerializedName("separationDestDTOMap") @Ignore var destMap: SeparationResponse? = null //分离完成结果

    val displayTitle
        get() = title.ifBlank { id }

    val isGenerating
        get() = status == Status.GENERATING || status == Status.IN_QUEUE
    val isSuccess
        get() = status == Status.SUCCESS

    fun shareFile(context: Context, format: AudioConverter.AudioFormat?): File {
        // If the format's name is MP3 and id is abc, this is /abc_mix.mp3 under the share folder.
        val fileName = "/$id" + "_mix." + format?.name?.lowercase(Locale.ROOT)
        val shareDir = context.getExternalFilesDir("share")
        return File(shareDir, fileName)
    }

    fun markFailed() {
        status = Status.FAILURE
    }

    /**
     * This is a Lazy, not a delegate: read .value, which is null when no ServiceType value equals
     * serviceType.
     */
    val serviceTypeEnum = lazy {
        ServiceType.values().find { it.value == serviceType }
    }

    fun mergeFrom(source: SeparationRecord) {
        destUrl = destMap?.separation?.destUrl ?: source.destUrl
        destMd5 = destMap?.separation?.destMd5 ?: source.destMd5
        // Gson skips this transient field, so only the source record can supply the local path.
        destPath = source.destPath;
    }

    private object Status {
        val SUCCESS = "SUCCESS";
        val GENERATING = "GENERATING";
        val FAILURE = "FAILURE";
        val IN_QUEUE = "IN_QUEUE";
    }

    companion object {
        val EMPTY = SeparationRecord(id = "empty")
    }
}
