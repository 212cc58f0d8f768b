/*
 * Holds a mutable VIP flag as a string, defaulting to NOT_VIP.
 */
package app.alipay

class VipStatus(
    var isVip: String = "NOT_VIP"
)
