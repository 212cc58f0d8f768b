/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, "miit_mdid"), which is not served by any
 * package registry: the same entry points, answering as the SDK does on a device without the
 * MSA identifier service, i.e. "not supported" and no OAID.
 */
package com.bun.miitmdid.core

import android.content.Context

object JLibrary {
    /** Loads the SDK's native part; here there is none to load. */
    @JvmStatic
    fun InitEntry(context: Context?) {
    }
}
