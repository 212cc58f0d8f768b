/*
 * Implements the Play Billing consume-response and purchase-update listeners and carries static
 * helpers for integer scaling, string building and view layout. A consume response is only logged
 * when it reports success, and purchase updates are accepted without any action. The companion
 * functions are stateless and independent of the listener instance.
 */
package app.billing.subs

import android.animation.ValueAnimator
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.support.dpToPx
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shared implementation of several callback interfaces; [mode] selects which behaviour applies.
 */
class BillingCallbackHelper(val mode: Int)
    : ConsumeResponseListener,
    PurchasesUpdatedListener
{
    // Only writes a debug log when isOk holds; a failed consume produces no output or callback
    // here.
    override fun onConsumeResponse(billingResult: BillingResult, str: String) {
        if (billingResult.isOk) {
            Log.d("inner-log", "consum success")
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
    }
    companion object {
        /**
         * Multiplies before dividing so integer division truncates only once, e.g. (200, 3, 4, 10)
         * gives 600 / 4 + 10 = 160; large products can wrap around Int.
         */
        @JvmStatic
        fun scaleAndOffset(measuredSize: Int, measured: Int, target: Int, start: Int) = (measuredSize * measured) / target + start

        /**
         * The result depends only on defaultFontSize, converted to pixels by dpToPx.
         */
        @JvmStatic
        fun resolveTextValue(textView: TextView, it: String, defaultFontSize: Int): Int = dpToPx(defaultFontSize)

        /**
         * The result depends only on maxHeight, converted to pixels by dpToPx.
         */
        @JvmStatic
        fun resolveImageValue(imageView: ImageView, it: String, maxHeight: Int): Int = dpToPx(maxHeight)

        /**
         * Puts the number after the text, e.g. (5, "abc") gives "abc5".
         */
        @JvmStatic
        fun appendIntToString(number: Int, str: String) = StringBuilder(str).append(number).toString()
        @JvmStatic
        fun newBuilderWithInt(count: Int, prefix: String, marker: String) = StringBuilder(prefix).append(count).append(marker)
        /**
         * Interleaves as prefix, id, suffix, count, e.g. (7, 3, "id=", ",n=") gives "id=7,n=3".
         */
        @JvmStatic
        fun formatIntPair(id: Int, count: Int, prefix: String, suffix: String) = StringBuilder(prefix).append(id).append(suffix).append(count).toString()
        /**
         * Formats with the first size arguments; a size beyond args.size pads with nulls and a
         * negative size throws.
         */
        @JvmStatic
        fun formatArgs(args: Array<Any?>, size: Int, format: String, empty: String) = String.format(format, *Arrays.copyOf(args, size))
        @JvmStatic
        fun appendBoth(builder: StringBuilder, first: String, second: String) = builder.append(first).append(second).toString()
        @JvmStatic
        fun newBuilderOf(str: String, str2: String) = StringBuilder().append(str).append(str2)
        /**
         * Subtracts the outer height of originalView from originEnd and lays out newView with that
         * value, start and top.
         */
        @JvmStatic
        fun transferRange(originalView: AppCompatTextView, originEnd: Int, newView: AppCompatTextView, start: Int, top: Int) =
            layoutWithGravity(newView, start, originEnd - getOuterHeight(originalView), top)
    }

}
