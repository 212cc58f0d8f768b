/*
 * Renames a separation record through the API. On success, the returned record is merged with the
 * local one through mergeFrom and saved through the song DAO; on failure, a toast is shown.
 */
package app.media

import app.ralnerix.room.SeparationRecord
import app.api.ApiClient
import app.api.safeApiCall
import app.ui.support.Result
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.RalneRixDatabase
import com.cydetro.common.ToastUtils

suspend fun renameRecord(record: SeparationRecord, newName: String) {
    val id = record.id
    val request: suspend () -> Result<SeparationRecord> = { ApiClient.api.renameSeparation(id, newName) }
    val result = request.safeApiCall()
    if (result.isSuccess) {
        val data: SeparationRecord? = result.data()
        data?.mergeFrom(record)
        val dao = RalneRixDatabase.getInstance().songDao
        dao.save(result.data())
    } else {
        ToastUtils.show(R.string.ai_api_rename_fail)
    }
}
