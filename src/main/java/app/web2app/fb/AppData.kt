/*
 * Gson data for the app_data block of each event. It holds two tracking flags that default to true
 * and a positional extinfo string list.
 */
package app.web2app.fb

import android.content.res.Resources
import com.google.gson.annotations.SerializedName

data class AppData(
    @SerializedName("advertiser_tracking_enabled") val advertiserTrackingEnabled: Boolean = true,
    @SerializedName("application_tracking_enabled") val applicationTrackingEnabled: Boolean = true,
    @SerializedName("extinfo") val extInfo: List<String>
) {

    companion object {
        /**
         * These are read once from the system Resources, when the companion is first used, so
         * later display changes are not seen.
         */
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels.toString()
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels.toString()
        val screenDensity = Resources.getSystem().displayMetrics.density.toString()
    }


}
