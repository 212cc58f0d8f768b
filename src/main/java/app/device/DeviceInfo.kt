package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.UUID

/**
 * The device and app facts the log SDK sends with every batch, read once per context; plus the
 * SDK's small key/value store (its preference file, falling back to the manifest's meta-data,
 * where keys such as YDSTATS_APP_KEY and YDSTATS_VENDOR are set).
 */
class DeviceInfo private constructor(ctx: Context) {
    @JvmField
    val context: Context = ctx.applicationContext ?: ctx

    @JvmField
    val connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /**
     * ?: "" keeps every field non-null for the batch.
     */
    @JvmField val brand: String = Build.BRAND ?: ""
    @JvmField val model: String = Build.MODEL ?: ""
    @JvmField val product: String = Build.PRODUCT ?: ""
    @JvmField val sdkVersion: String = Build.VERSION.SDK_INT.toString()

    /** The OS version, e.g. "15". */
    @JvmField val machineId: String = Build.VERSION.RELEASE ?: ""

    /**
     * context and packageName must stay declared above deviceUUID, whose initializer reads them
     * while the object is being built.
     */
    @JvmField val packageName: String = context.packageName

    @JvmField val appVersion: String = runCatching {
        context.packageManager.getPackageInfo(packageName, 0).versionName
    }.getOrNull() ?: ""

    @SuppressLint("HardwareIds")
    @JvmField val androidId: String =
        runCatching { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull() ?: ""

    /** "mcc+mnc" of the SIM, e.g. "46001"; empty without one. */
    @JvmField val simOperator: String = runCatching { telephony?.simOperator }.getOrNull() ?: ""

    @JvmField val carrierName: String = runCatching { telephony?.networkOperatorName }.getOrNull() ?: ""

    @JvmField val countryIso: String = runCatching { telephony?.networkCountryIso }.getOrNull() ?: ""

    /** Pixels, "widthxheight". */
    @JvmField val screenSize: String = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

    /** A random id made on first use and kept in the SDK's store. */
    @JvmField val deviceUUID: String = getString(KEY_UUID) ?: UUID.randomUUID().toString().also { putString(KEY_UUID, it) }

    /** The stored value of [key], else the manifest meta-data of that name, else null. */
    fun getString(key: String): String? {
        // A stored value wins over the manifest's meta-data.
        prefs().getString(key, null)?.let { return it }
        // Meta-data of any type comes back as its toString, e.g. an integer 5 reads as "5".
        return runCatching {
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        }.getOrNull()
    }

    fun putString(key: String, value: String?) {
        // Writes share prefs.PrefsLock.LOCK with the SDK's other writers. apply saves in the
        // background, and a null value removes the key.
        synchronized(prefs.PrefsLock.LOCK) {
            prefs().edit().putString(key, value).apply()
        }
    }

    private fun prefs() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** A ConnectivityManager network type as the batch's "ct" code. */
    enum class NetworkType(@JvmField val code: Int) {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        companion object {
            @JvmStatic
            fun fromType(type: Int): NetworkType = when (type) {
                ConnectivityManager.TYPE_ETHERNET -> ETHERNET
                // WiMAX is counted as WIFI.
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> WIFI
                ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN,
                ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_MOBILE_MMS,
                ConnectivityManager.TYPE_MOBILE_SUPL -> MOBILE
                else -> UNKNOWN
            }
        }
    }

    companion object {
        private const val PREFS = "ydstats_device"
        private const val KEY_UUID = "YDSTATS_DEVICE_UUID"

        @Volatile
        private var instance: DeviceInfo? = null

        /** The facts of [context]'s app, read once and then shared. */
        @JvmStatic
        fun of(context: Context): DeviceInfo =
            instance ?: synchronized(this) { instance ?: DeviceInfo(context).also { instance = it } }

        /** The instance made by [of]; throws IllegalStateException before that. */
        @JvmStatic
        fun getInstance(): DeviceInfo = checkNotNull(instance) { "DeviceInfo.of(context) must be called first" }
    }
}
