package app.billing.subs

import app.alipay.VipInfo
import app.ui.support.Result
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The Google Play purchase verification endpoints of the backend (CoverApi extends this): the
 * server checks the purchase token and answers the device's VIP state.
 */
interface SuggestViewModel {

    @FormUrlEncoded
    @POST("/intervip/api/googleplay/subscription/verify")
    @Headers("api:verify-subscription")
    fun verifySubscription(
        @Field("productId") productId: String,
        @Field("purchaseToken") purchaseToken: String,
        @Field("verifyType") verifyType: String,
        @Field("appsflyerId") appsflyerId: String,
        @Field("deviceId") deviceId: String,
        @Field("appName") appName: String,
    ): Call<Result<VipInfo>>

    @FormUrlEncoded
    @POST("/intervip/api/googleplay/order/verify")
    @Headers("api:verify-order")
    fun verifyOrder(
        @Field("productId") sku: String,
        @Field("purchaseToken") purchaseToken: String,
        @Field("verifyType") verifyType: String,
        @Field("appsflyerId") appsflyerId: String,
        @Field("deviceId") deviceId: String,
        @Field("appName") appName: String,
    ): Call<Result<VipInfo>>
}
