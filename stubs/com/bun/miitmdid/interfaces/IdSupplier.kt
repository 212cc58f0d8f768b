/* Stand-in for the MSA OAID SDK's identifier supplier (see core/JLibrary.kt). */
package com.bun.miitmdid.interfaces

interface IdSupplier {
    fun isSupported(): Boolean

    fun getOAID(): String
}
