package app.billing.subs

import android.animation.ValueAnimator
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.support.DensityKt
import app.ui.support.ViewExtensionsKt
import com.android.billingclient.api.BillingResult
import app.billing.subs.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.W_2
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import o.C_2

/**
 * Shared implementation of several callback interfaces; [mode] selects which behaviour applies.
 */
class BillingCallbackHelper(val mode: Int)
    : ConsumeResponseListener,
    J1.j_2,
    P2.j_2<Any?, Any?>,
    D4.e_2<Any>,
    Z2.m_2.b_2<Any?, Any?>,
    G3.b_2<Any?, Any?>,
    P2.g_2,
    d4.l_2.a_2
{

    // Each mode expects a different parameter type, so a mismatched mode fails with a
    // ClassCastException at the cast.
    override fun apply(param: Any?): Any {
        return when (mode) {
            7 -> {
                val db = param as SQLiteDatabase
                // Lists each transport context that has at least one event; DISTINCT keeps a
                // context once however many events it has. Rows go to a mode 8 helper.
                Z2.m_2.B(
                    db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf<String>()), BillingCallbackHelper(8))
            }
            8 -> {
                val cursor = param as Cursor
                val arrayList = ArrayList<Any?>()
                // Column 0 (_id) is selected but not read; columns 1 to 3 are backend_name,
                // priority and extras.
                while (cursor.moveToNext()) {
                    val newBuilder = S2.l_2.a()
                    newBuilder.b(cursor.getString(1))
                    newBuilder.c = c3.a_2.b(cursor.getInt(2))
                    // A null extras column leaves the field null rather than decoding an empty
                    // array.
                    newBuilder.b = cursor.getString(3)?.let { Base64.decode(it, 0) }
                    arrayList.add(newBuilder.a())
                }
                arrayList
            }
            9 -> {
                val cursor = param as Cursor
                // Only reports whether the query returned any rows.
                cursor.count > 0
            }
            else -> {
                val event = param as i5.b_2
                val encoder = com.google.firebase.messaging.q_2.a
                ByteArrayOutputStream().apply {
                    // An IOException is swallowed, so whatever bytes were written before the
                    // failure are returned, possibly an empty array.
                    try {
                        encoder.a(event, this)
                    } catch (ignored: IOException) {
                    }
                }.toByteArray()
            }
        }
    }

    override fun a(valueAnimator: ValueAnimator, view: View) {
        // The animated value is read as a nullable Float; a null value throws at the !! below.
        val animatedValue = valueAnimator.animatedValue as Float?
        when (mode) {
            24 -> {
                view.translationX = animatedValue!!
            }
            25 -> {
                view.translationY = animatedValue!!
            }
            26 -> {
                // Scales both axes by the same value so the aspect ratio is kept.
                view.scaleX = animatedValue!!
                view.scaleY = animatedValue
            }
            else -> {
                // Every mode other than 24, 25 and 26 animates alpha.
                view.alpha = animatedValue!!
            }
        }
    }

    override fun c(e: Exception?) {
    }

    override fun onConsumeResponse(billingResult: BillingResult, str: String) {
        // A failed consume is not logged here; only success is.
        if (BillingHelper.isOk(billingResult)) {
            Log.d("inner-log", "consum success")
        }
    }

    override fun b(billingResult: BillingResult, list: MutableList<Purchase>?) {
        // The response itself is ignored; only the BillingEvents object is touched.
        BillingEvents
    }

    // Modes 4 to 6 pick a transport factory; any other mode falls through to the installations
    // factory.
    override fun d(component: D4.w_2): Any {
        return when (mode) {
            4 -> TransportRegistrar.c(component)
            5 -> TransportRegistrar.b(component)
            6 -> TransportRegistrar.a(component)
            else -> FirebaseInstallationsRegistrar.a(component)
        }
    }

    override fun h(statusCode: G3.k_2<Any?>): Any {
        return when (mode) {
            // 0x193 is 403.
            20 -> 0x193
            else -> -1
        }
    }

    companion object {
        @JvmStatic
        fun addWithBaseSize(baseSize: Int, first: Int, second: Int) = W_2.s(baseSize) + first + second

        @JvmStatic
        fun scaleAndOffset(measuredSize: Int, measured: Int, target: Int, start: Int) = (measuredSize * measured) / target + start

        @JvmStatic
        fun resolveTextValue(textView: TextView, it: String, defaultFontSize: Int): Int = DensityKt.dpToPx(defaultFontSize)

        @JvmStatic
        fun resolveImageValue(imageView: ImageView, it: String, maxHeight: Int): Int = DensityKt.dpToPx(maxHeight)

        @JvmStatic
        fun appendIntToString(number: Int, str: String) = StringBuilder(str).append(number).toString()
        @JvmStatic
        fun newBuilderWithInt(count: Int, prefix: String, marker: String) = StringBuilder(prefix).append(count).append(marker)
        @JvmStatic
        fun formatIntPair(id: Int, count: Int, prefix: String, suffix: String) = StringBuilder(prefix).append(id).append(suffix).append(count).toString()
        @JvmStatic
        fun formatArgs(args: Array<Any?>, size: Int, format: String, empty: String) = String.format(format, *Arrays.copyOf(args, size))
        @JvmStatic
        fun appendBoth(builder: StringBuilder, first: String, second: String) = builder.append(first).append(second).toString()
        @JvmStatic
        fun newBuilderOf(str: String, str2: String) = StringBuilder().append(str).append(str2)

        @JvmStatic
        fun buildMappedEntry(item: X4.a_2, typeInfo: U4.c_2.b_2): U4.c_2 {
            val annotation = X4.a_2.a_3(item.a, item.b)
            if (typeInfo.b == null) {
                typeInfo.b = HashMap()
            }
            typeInfo.b!!.put(X4.d_2::class.java, annotation)
            // The map was created just above, so the empty branch never runs; the copy keeps later
            // edits to typeInfo.b out of the returned entry.
            val map: Map<Class<*>, Any> = if (typeInfo.b == null) Collections.emptyMap() else Collections.unmodifiableMap(
                HashMap(typeInfo.b))
            return U4.c_2(typeInfo.a, map, null)
        }

        @JvmStatic
        fun transferRange(originalView: C_2, originEnd: Int, newView: C_2, start: Int, top: Int) =
            ViewExtensionsKt.layoutWithGravity(newView, start, originEnd - ViewExtensionsKt.getOuterHeight(originalView), top)

        @JvmStatic
        fun sumWithVarintSize(baseSize: Int, first: Int, second: Int, third: Int) = androidx.datastore.preferences.protobuf.l_2.w(baseSize) + first + second + third
    }

}
