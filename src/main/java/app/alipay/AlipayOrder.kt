/*
 * Gson model of an order reply, whose orderStr is the text handed to the SDK.
 */
package app.alipay

import com.google.gson.annotations.SerializedName

class AlipayOrder {

    @SerializedName("orderStr") val orderStr: String = ""
    @SerializedName("orderStatus") private val orderStatus: String = ""

    fun isTradeSuccess() = listOf("TRADE_SUCCESS").contains(orderStatus)
    /**
     * TRADE_FINISHED counts as closed, so at most one check holds.
     */
    fun isTradeClosed() = listOf("TRADE_CLOSED", "TRADE_FINISHED").contains(orderStatus)
}
