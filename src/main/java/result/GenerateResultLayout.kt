package result

import android.content.Context
import androidx.lifecycle.lifecycleScope
import app.generation.result.PromoDetailLayout
import kotlinx.coroutines.launch
import app.generation.result.observeStatus as collectStatus

/** The sheet shown when a cover is queued: the song, the voice, the wait, and "notify me". */
class GenerateResultLayout(context: Context) : PromoDetailLayout(context) {

    /** Follows the generation's row: the sheet closes once it succeeds, or fails with a toast. */
    fun observeStatus(generationId: String) {
        // Runs in this layout's lifecycleScope, which is cancelled when its lifecycle is
        // destroyed; each call adds another collector.
        lifecycleScope.launch { collectStatus(generationId) }
    }
}
