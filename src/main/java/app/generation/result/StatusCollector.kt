/*
 * Dismisses the dialog when a record succeeds; a record that is neither successful nor in progress
 * shows a failure toast first. In-progress records change nothing.
 */
package app.generation.result

import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.room.GenerationRecord
import com.cydetro.common.ToastUtils
import app.ui.dismiss
import com.cydetro.ralnerix.room.isSuccess
import com.cydetro.ralnerix.room.isInProgress
import kotlinx.coroutines.flow.FlowCollector

class StatusCollector(private val layout: BaseGeneratingLayout) : FlowCollector<GenerationRecord> {
    override suspend fun emit(value: GenerationRecord) {
        value.let { record ->
            if (record.isSuccess) {
                layout.dismiss()
            }
            // The two checks exclude each other, so at most one dismiss happens per emission.
            if (!record.isSuccess && !record.isInProgress) {
                ToastUtils.show(layout, R.string.hint_failed_to_generate_video)
                layout.dismiss()
            }
        }
    }
}
