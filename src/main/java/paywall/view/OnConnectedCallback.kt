package paywall.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Tells the custom-voice flow that a purchase was paid: [paid] emits the time of each payment. */
object OnConnectedCallback {
    private val paidAt = MutableLiveData<Long>()
    val paid: LiveData<Long> get() = paidAt

    fun notifyPaid() {
        // postValue may be called from any thread; values posted before the main thread delivers
        // them collapse into the last.
        paidAt.postValue(System.currentTimeMillis())
    }
}
