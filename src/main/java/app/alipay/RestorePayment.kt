package app.alipay

/**
 * One payment-status check of [AliPayActivity.checkPaymentStatus]: asks the pay API whether this
 * device ([imei], sent under [keyFrom] by CommonParamsInterceptor) has paid, or, with
 * [outTradeNo], whether that order is paid. True when paid, false to keep polling. A paid device
 * (no order given) is VIP: VipManager reports it.
 */
class RestorePayment(
    private val activity: AliPayActivity,
    private val keyFrom: String,
    private val imei: String,
    private val outTradeNo: String?,
) : suspend () -> Boolean? {
    override suspend fun invoke(): Boolean {
        val paid = activity.payApi.getPaymentStatus("singupcn", outTradeNo).data?.isVip() == true
        if (paid && outTradeNo == null) VipManager.setVip(true)
        return paid
    }
}
