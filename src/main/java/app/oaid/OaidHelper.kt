package app.oaid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

/**
 * The device's OAID (China's advertising id) from the MSA SDK: [enabled] once the SDK reported a
 * supported device, [oaid] its value. [initialized] is set by the caller that loads the SDK once.
 */
object OaidHelper {
    @JvmField
    @Volatile
    var initialized = false

    @JvmField
    @Volatile
    var enabled = false

    @JvmField
    @Volatile
    var oaid: String = ""

    @JvmStatic
    fun loadOaid(context: Context) {
        try {
            // The answer comes through OnSupport, which sets the volatile fields read on other
            // threads.
            MdidSdkHelper.InitSdk(context, false, object : IIdentifierListener {
                override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
                    // An unsupported device, or a null supplier or id, gives an empty OAID.
                    val value = if (isSupport) supplier?.getOAID().orEmpty() else ""
                    oaid = value
                    // enabled needs both support and a non-empty value.
                    enabled = isSupport && value.isNotEmpty()
                }
            })
        } catch (e: Throwable) {
            // An SDK that fails to load leaves the OAID off.
            enabled = false
        }
    }
}
