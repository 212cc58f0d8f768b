package com.cydetro.ralnerix

import app.api.ApiClient
import app.api.CommonParamsInterceptor
import app.api.ApiExecutor
import app.api.FileRequestBody
import app.media.FeatureFlags
import app.ui.support.DeviceIds
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val standIn = BackendStandIn().start().also { ApiClient.useBaseUrl(it.baseUrl) }

    @After fun stop() = standIn.stop()

    private fun generation(modelId: String) = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("modelId", modelId).addFormDataPart("keyfrom", FeatureFlags.keyFrom)
        .addFormDataPart("imei", DeviceIds.imei()).addFormDataPart("srcUrl", "https://youtu.be/abcdefghijk").build()

    @Test fun generatedCoverIsPolledUntilDoneAndDownloaded() = runBlocking {
        val created = ApiExecutor.execute { ApiClient.coverApi.generateCover(generation("m1")) }
        assertTrue(created.message, created.isSuccess)
        var record = created.data!!
        // At most three status polls; polling stops once the record reports success.
        repeat(3) {
            if (!record.isSuccess()) record = ApiExecutor.execute {
                ApiClient.coverApi.getGenerationStatus(record.generationId, DeviceIds.imei(), true, FeatureFlags.keyFrom)
            }.data!!
        }
        assertEquals("SUCCESS", record.generationStatus)
        record.refreshModelInfo()
        assertEquals("Aria", record.modelName)
        val audio = ApiClient.api.downloadFile(record.destUrl).bytes()
        // A WAV file starts with "RIFF", so this checks that audio came back.
        assertEquals("RIFF", String(audio, 0, 4))
        // A refused request comes back as a failed Result, not a throw.
        assertFalse(ApiExecutor.execute { ApiClient.coverApi.generateCover(generation("nope")) }.isSuccess)
    }

    @Test fun trainStatusPollsSendKeyfromInTheQuery() = runBlocking {
        // One canned reply per getTrainStatus call; takeRequest then returns the requests in send
        // order.
        val server = MockWebServer().apply { repeat(2) { enqueue(MockResponse().setBody("{\"code\":0}")) }; start() }
        ApiClient.useBaseUrl(server.url("/").toString())
        ApiExecutor.execute { ApiClient.coverApi.getTrainStatus("train-1", true, DeviceIds.imei(), FeatureFlags.keyFrom) }
        // This overload takes its arguments in another order; both must still put keyfrom in the
        // query.
        ApiExecutor.execute { ApiClient.coverApi.getTrainStatus("separation-1", DeviceIds.imei(), FeatureFlags.keyFrom, false) }
        repeat(2) { assertEquals(FeatureFlags.keyFrom, server.takeRequest().requestUrl!!.queryParameter("keyfrom")) }
        server.shutdown()
    }

    @Test fun anUploadBodyClosesItsFileEachTimeItIsWritten() {
        val file = File.createTempFile("upload", ".wav").apply { writeBytes(ByteArray(20000)); deleteOnExit() }
        // Counts this process's open descriptors through /proc, so the test needs Linux.
        fun openFiles() = File("/proc/self/fd").list()!!.size
        val before = openFiles()
        repeat(20) { FileRequestBody(0, file).writeTo(Buffer()) }
        // Twenty writes left open would add twenty descriptors; "less than" leaves slack for
        // others.
        assertTrue(openFiles() < before + 20)
    }

    /** What CommonParamsInterceptor hands on, caught before it leaves. */
    private fun sent(request: Request): Request {
        var seen: Request? = null
        // The second interceptor records what CommonParamsInterceptor passed on and answers
        // itself, so nothing reaches a network.
        val client = OkHttpClient.Builder().addInterceptor(CommonParamsInterceptor()).addInterceptor(Interceptor { chain ->
            seen = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
        }).build()
        client.newCall(request).execute().close()
        return seen!!
    }

    @Test fun formPostsGetCommonParamsFirstAndTheAppsBusiness() {
        val form = FormBody.Builder().add("title", "t").add("business", "other").build()
        val body = sent(Request.Builder().url("http://127.0.0.1/x").post(form).build()).body as FormBody
        val fields = (0 until body.size).map { body.name(it) to body.value(it) }
        // Common params come first in this order, and the request's own business value is
        // replaced.
        assertEquals(listOf("keyfrom" to FeatureFlags.keyfrom, "product" to FeatureFlags.product, "model" to DeviceIds.model(),
            "imei" to DeviceIds.imei(), "title" to "t", "business" to FeatureFlags.businessValue), fields)
    }

    @Test fun paymentStatusGetsImeiAndKeyfromInTheQuery() {
        val url = sent(Request.Builder().url("http://127.0.0.1/intervip/api/user/thirdparty-payment-user-status").build()).url
        assertEquals(DeviceIds.imei(), url.queryParameter("imei"))
        // A fixed keyfrom here, not FeatureFlags.keyFrom.
        assertEquals("singup.1.0.android", url.queryParameter("keyfrom"))
    }
}
