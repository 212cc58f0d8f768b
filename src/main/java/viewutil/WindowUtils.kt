package viewutil

import android.view.Window
import androidx.core.view.WindowCompat

/** Window settings of the full-screen paywalls. */
object WindowUtils {
    /** Dark status bar icons when [light] (for a light background); light icons otherwise. */
    fun setLightStatusBar(window: Window, light: Boolean) {
        // Only the icons' colour changes; the bar's background is left as is.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
    }

    /** false lets the content draw behind the system bars (edge to edge). */
    fun setDecorFitsSystemWindows(window: Window, fits: Boolean) {
        // With false, the content must handle the bars' insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, fits)
    }
}
