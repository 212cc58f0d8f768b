package app.celebrity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts both metric updaters of the view model side by side in the given scope.
 */
class MetricsUpdateCoroutine(private val viewModel: CelebrityViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both updaters are launched as separate children, so invoke returns without waiting and
        // neither blocks the other.
        scope.launch { this@MetricsUpdateCoroutine.viewModel.runRandomValue() }
        scope.launch { this@MetricsUpdateCoroutine.viewModel.runCounter() }
    }
}
