/*
 * Gson model of VIP state. isVip is true only for the exact string "VIP", so an absent or
 * differently cased status reads as not VIP.
 */
package app.alipay

import com.google.gson.annotations.SerializedName

class VipInfo {
    @SerializedName("vipStatus") private val vipStatus: String = ""
    @SerializedName("purchaseAt") private var purchaseAt: Long = 0
    @SerializedName("expireAt") private var expireAt: Long = 0

    fun isVip() = vipStatus == "VIP"
}
