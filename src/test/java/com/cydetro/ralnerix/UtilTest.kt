package com.cydetro.ralnerix

import app.crash.CrashReport
import app.crash.ReportUtils
import app.net.BaseRequest
import app.net.HttpSender
import app.util.ReportFileFilter
import audio.pcm.toByteArray
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ShortBuffer

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    @Test fun pcmIsWrittenAsLittleEndian16Bit() {
        // 0x1234 becomes 34 12 and -1 becomes FF FF, low byte first.
        val samples = ShortBuffer.wrap(shortArrayOf(0x1234, -1))
        // Moves the position to 1; both samples must still appear in the output.
        samples.get() // the whole buffer is written, wherever its position is
        assertArrayEquals(byteArrayOf(0x34, 0x12, -1, -1), samples.toByteArray())
    }

    @Test fun savedReportIsFoundByItsKindAndReadBack() {
        val report = CrashReport(IllegalStateException("boom"), CrashReport.Type.CrashShield, null)
        report.save()
        // A report without a stack is not kept.
        CrashReport(null as Throwable?, CrashReport.Type.CrashShield, null).save()
        val dir = ReportUtils.reportDirectory()!!
        // The filter picks files by report kind, so the CrashShield report is not listed as an
        // ANR.
        assertEquals(0, dir.listFiles(ReportFileFilter(ReportFileFilter.TYPE_ANR))!!.size)
        val loaded = CrashReport(dir.listFiles(ReportFileFilter(ReportFileFilter.TYPE_CRASH_SHIELD))!!.single())
        assertTrue(loaded.isValid())
        // The timestamp survives the save and the reload.
        assertEquals(report.timestamp, loaded.timestamp)
        assertTrue(loaded.toString().contains("boom"))
    }

    @Test fun uploadPostsFormFieldsAndCommonQuery() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"success\":true}"))
            val request = object : BaseRequest() {
                override fun getServerUrl() = server.url("/log").toString()
                // The space in the query value is form-encoded as "+".
                override fun getCommonParams() = mapOf("appKey" to "k 1")
                override fun getBodyParams() = mapOf("batchLog" to "[{\"a\":1}]")
            }
            val response = HttpSender().send(request)
            assertEquals(200, response.statusLine.statusCode)
            assertEquals("{\"success\":true}", response.entity.content.readBytes().decodeToString())
            val recorded = server.takeRequest()
            assertEquals("/log?appKey=k+1", recorded.path)
            // The body is form-encoded as well: [ { " : ] become %5B %7B %22 %3A %5D.
            assertEquals("batchLog=%5B%7B%22a%22%3A1%7D%5D", recorded.body.readUtf8())
        }
    }
}
