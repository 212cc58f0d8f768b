/* Stand-in for the MSA OAID SDK's listener interface (see core/JLibrary.kt). */
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, supplier: IdSupplier?)
}
