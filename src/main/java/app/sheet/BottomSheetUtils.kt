package app.sheet

import android.content.Context

/** Sizes of the app's bottom sheets. */
object BottomSheetUtils {
    /** A collapsed sheet shows 60% of the screen height. */
    fun peekHeight(context: Context): Int = (context.resources.displayMetrics.heightPixels * 0.6f).toInt()

    /**
     * Same as peekHeight. For example, a 2400px-tall screen gives 1440px, and any fraction is
     * truncated.
     */
    fun getPeekHeight(context: Context): Int = peekHeight(context)

    /** The separation search sheet's collapsed height: the same share of the screen. */
    fun getSheetHeight(context: Context): Int = peekHeight(context)
}
