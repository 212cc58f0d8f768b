package app.ui.support

import android.view.View
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope

/** A rounded pill filled with the colours left to right, its content clipped to it. */
fun View.applyOutline(radius: Float, colors: IntArray) {
    DrawableUtils.applyGradientBackground(this, radius, colors)
    // The gradient background alone does not clip children. The outline provider together with
    // clipToOutline rounds the content as well.
    outlineProvider = RoundedOutlineProvider(radius)
    clipToOutline = true
}

/**
 * The ViewModel-first form of the extension.
 */
fun launchInLifecycleScope(viewModel: ViewModel, action: suspend CoroutineScope.() -> Unit) =
    viewModel.launchInLifecycleScope(action)
