/*
 * Asks ApiClient for a generation's status using its generationId, the device id and the channel
 * flag, returning the call's Result unchanged.
 */
package app.ralnerix.room

import app.ui.support.Result
import com.cydetro.ralnerix.room.GenerationRecord

/**
 * 查询生成记录的状态。
 */
suspend fun queryStatus(record: GenerationRecord): Result<GenerationRecord> {
    return run {
        app.api.ApiClient.api.getGenerationStatus(
            record.generationId,
            app.ui.support.DeviceIds.deviceId,
            true,
            app.media.FeatureFlags.channel
        )
    }
}
