package app.util

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** Runs report work on [threads] background threads of its own. */
class ReportExecutor(threads: Int) : Executor {
    private val count = AtomicInteger()
    /**
     * There is at least one thread, even for a count of 0 or less. The threads are named report-1,
     * report-2, …, and as daemons they don't keep the process alive.
     */
    private val pool = Executors.newFixedThreadPool(threads.coerceAtLeast(1)) { r ->
        Thread(r, "report-${count.incrementAndGet()}").apply { isDaemon = true }
    }

    override fun execute(command: Runnable) {
        pool.execute(command)
    }
}
