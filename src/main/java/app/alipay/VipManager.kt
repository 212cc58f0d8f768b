package app.alipay

import android.os.Looper
import androidx.lifecycle.MutableLiveData

object VipManager {
    val vipStatus = MutableLiveData<Boolean>()

    fun setVip(value: Boolean) {
        // Skips unchanged values so observers and AppState are not updated twice.
        if (vipStatus.value != value) {
            val name = if (value) "VIP" else "NOT_VIP"
            AppState.vipStatus.isVip = name
            // LiveData.setValue is only allowed on the main thread; other threads must post.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                vipStatus.value = value
            } else {
                vipStatus.postValue(value)
            }
        }
    }
}
