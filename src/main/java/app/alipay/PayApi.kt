package app.alipay

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The pay API (Alipay for the China build): pay pages, app-pay order strings (the test variants
 * charge the one-penny test prices) and the device's payment status.
 */
interface PayApi {

    @FormUrlEncoded
    @POST("/intervip/api/alipay/pay-url")
    @Headers("api:pay-url")
    suspend fun createPayUrl(@Field("productId") productId: String, @Field("platform") platform: String, @Field("appName") appName: String): ResponseWrapper<PayUrl>

    @FormUrlEncoded
    @POST("/intervip/api/alipay/test/pay-url")
    @Headers("api:pay-url-test")
    suspend fun createTestPayUrl(@Field("productId") productId: String, @Field("platform") platform: String, @Field("appName") appName: String): ResponseWrapper<PayUrl>

    @FormUrlEncoded
    @POST("/intervip/api/alipay/order")
    @Headers("api:order")
    suspend fun createOrder(@Field("productId") productId: String, @Field("appName") appName: String): ResponseWrapper<AlipayOrder>

    @FormUrlEncoded
    @POST("/intervip/api/alipay/test/order")
    @Headers("api:order-test")
    suspend fun createTestOrder(@Field("productId") productId: String, @Field("appName") appName: String): ResponseWrapper<AlipayOrder>

    /** Whether this device has paid (CommonParamsInterceptor adds imei and keyfrom); outTradeNo narrows it to one order. */
    @GET("/intervip/api/user/thirdparty-payment-user-status")
    @Headers("api:payment-status")
    suspend fun getPaymentStatus(@Query("appName") appName: String, @Query("outTradeNo") outTradeNo: String?): ResponseWrapper<VipInfo>
}
