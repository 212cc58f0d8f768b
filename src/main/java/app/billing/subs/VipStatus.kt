package app.billing.subs

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.analytics.EventLogger
import app.media.FeatureFlags

/**
 * The Google Play VIP state: set only when the server has verified a subscription or purchase
 * (BillingManager / RestoreListener); it starts unpaid in every process.
 */
object VipStatus {
    val vipLiveData = MutableLiveData(false)

    fun isVip(): Boolean = vipLiveData.value == true

    fun setVip(vip: Boolean) {
        EventLogger.vipStatus.isVip = if (vip) "VIP" else "NOT_VIP"
        if (Looper.myLooper() == Looper.getMainLooper()) vipLiveData.value = vip else vipLiveData.postValue(vip)
    }

    /** The debug screen's switch: honoured only in a debug build. */
    fun setVipForDebug(vip: Boolean) {
        if (FeatureFlags.isDebugEnabled) setVip(vip)
    }
}
