/*
 * Stand-in for the MSA OAID SDK's MdidSdkHelper (see JLibrary.kt): it reports, through the
 * listener, that the identifier service is not supported here.
 */
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    /** The SDK's result code for "this device does not support the identifier service". */
    const val INIT_ERROR_DEVICE_NOSUPPORT = 1008612

    private object Unsupported : IdSupplier {
        override fun isSupported(): Boolean = false
        override fun getOAID(): String = ""
    }

    @JvmStatic
    fun InitSdk(context: Context?, isDebug: Boolean, listener: IIdentifierListener?): Int {
        listener?.OnSupport(false, Unsupported)
        return INIT_ERROR_DEVICE_NOSUPPORT
    }
}
