package app.device

import android.content.Context
import android.telephony.TelephonyManager

/** The query parameters a log batch carries: collected in [values], a null value sent as "". */
class RequestParams(ctx: Context) {
    @JvmField
    val context: Context = ctx.applicationContext ?: ctx

    @JvmField
    val telephonyManager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    @JvmField
    var values: HashMap<String, String> = HashMap()

    fun add(key: String, value: String?) {
        // Null is stored as "", so every added key is sent; adding a key again replaces its value.
        values[key] = value ?: ""
    }
}
