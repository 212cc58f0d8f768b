/*
 * setVip copies the flag into AppState as a VIP or NOT_VIP string and publishes it through
 * LiveData, with a read-only view for observers.
 */
package app.alipay

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object VipManager {
    val vipStatus = MutableLiveData<Boolean>()
    /** vipStatus under the name VipStatus gives it (MainActivity observes this one). */
    val vipLiveData: LiveData<Boolean> get() = vipStatus

    fun setVip(value: Boolean) {
        // Repeated values are dropped, so AppState and observers change only on a real change. The
        // first call always passes because the value starts null.
        if (vipStatus.value != value) {
            val name = if (value) "VIP" else "NOT_VIP"
            AppState.vipStatus.isVip = name
            // postValue hands the value to the main thread, since LiveData's setValue may only be
            // called there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                vipStatus.value = value
            } else {
                vipStatus.postValue(value)
            }
        }
    }
}
