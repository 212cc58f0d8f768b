package app.device

import java.io.PrintWriter
import java.io.StringWriter

object StackTraces {
    /** The throwable's full printed stack, causes included. */
    @JvmStatic
    fun format(t: Throwable?): String {
        // Null gives an empty string, not "null".
        if (t == null) return ""
        val writer = StringWriter()
        PrintWriter(writer).use { t.printStackTrace(it) }
        return writer.toString()
    }
}
