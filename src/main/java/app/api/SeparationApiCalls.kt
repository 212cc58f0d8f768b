package app.api

import app.media.FeatureFlags
import app.ralnerix.room.SeparationListResponse
import app.ralnerix.room.SeparationRecord
import app.ui.support.DeviceIds
import app.ui.support.Result

// The forms the separation screens call: the status of a separation asked at the train status
// endpoint (detail left at its default, false) and read as a separation record, and the list.

suspend fun CoverApi.getTrainStatus(separationId: String): Result<SeparationRecord> =
    getTrainStatus(separationId, DeviceIds.getImei(), FeatureFlags.keyFrom, false)

suspend fun CoverApi.getSeparationList(deviceId: String, limit: Int, per: String): Result<SeparationListResponse> =
    getSeparationList(deviceId, limit, per)
