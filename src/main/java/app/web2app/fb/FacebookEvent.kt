/*
 * Builds one event record for Gson. Each construction makes a new id and a timestamp in seconds.
 * It reads fbc and fbp from MMKV through FacebookUser, and gathers app data from the running
 * package and the device. The app data comes through BaseApp.getInstance(), so the app must be set
 * up before an event is built with defaults. Web2AppManager sends the result.
 */
package app.web2app.fb

import android.os.Build
import app.analytics.getVersionName
import app.base.BaseApp
import app.billing.subs.SkuInfo
import app.ui.support.DeviceIds
import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

data class FacebookEvent(
    @SerializedName("event_name") val event: String,
    @SerializedName("event_id") val eventId: String = UUID.randomUUID()
        .toString()
        .replace("-", "")
        .take(32),
    @SerializedName("event_time") val eventTime: Long = System.currentTimeMillis() / 1000,
    @SerializedName("user_data") val user: FacebookUser = FacebookUser(),
    @SerializedName("custom_data") val customData: FacebookCustomData? = null,
    @SerializedName("action_source") val actionSource: String = "app",
    @SerializedName("app_data") val appData: AppData = defaultAppData()
) {

    companion object {

        /**
         * Creates an event carrying the given [SkuInfo] as custom data.
         */
        fun fromSku(event: String, sku: SkuInfo): FacebookEvent {
            // Currency is always USD, whatever the SKU. A price of "4.99" parses to 4.99, while
            // "4,99" or "$4.99" becomes 0.0 instead of throwing.
            return FacebookEvent(
                event = event,
                customData = FacebookCustomData(
                    contentIds = listOf(sku.sku),
                    value = sku.price.toDoubleOrNull() ?: 0.0,
                    currency = "USD"
                )
            )
        }

        // ── Private helper ────────────────────────────────────────────────────

        private fun defaultAppData(): AppData {
            val app = BaseApp.getInstance()
            // Looks up this app's own package with no flags, only to read its integer version code
            // as text.
            val versionCode = app.packageManager
                .getPackageInfo(app.packageName, 0)
                .versionCode
                .toString()

            // Entries go out in this fixed order, empty slots included, so adding or removing one
            // shifts every later position. The time zone appears twice: as a short display name
            // that changes with daylight time, and as its ID.
            return AppData(
                extInfo = listOf(
                    "a2",
                    app.packageName,
                    versionCode,
                    app.getVersionName(),
                    Build.VERSION.SDK_INT.toString(),
                    DeviceIds.deviceModel(),
                    Locale.getDefault().toString(),
                    Calendar.getInstance().let { it.timeZone.getDisplayName(it.timeZone.inDaylightTime(it.time), TimeZone.SHORT) },
                    "",
                    AppData.screenWidth,
                    AppData.screenHeight,
                    AppData.screenDensity,
                    Runtime.getRuntime().availableProcessors().toString(),
                    "",
                    "",
                    Calendar.getInstance().timeZone.id
                )
            )
        }
    }
}
