package app.alipay

import com.google.gson.annotations.SerializedName

/** The pay API's answer to a pay-URL request: the page that takes the payment. */
class PayUrl(
    @SerializedName("payUrl") val payUrl: String? = null,
    @SerializedName("outTradeNo") val outTradeNo: String? = null,
)
