package app.net

import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Runs the SDK's uploads and teardown off the caller's thread, on up to four background threads. */
class TaskExecutor : Executor {
    private val count = AtomicInteger()
    /**
     * Core and max are both 4 and the queue is unbounded, so extra tasks wait. Idle threads end
     * after 30 seconds.
     */
    private val pool = ThreadPoolExecutor(
        4, 4, 30, TimeUnit.SECONDS, LinkedBlockingQueue()
    ) { runnable -> Thread(runnable, "log-task-${count.incrementAndGet()}").apply { isDaemon = true } }
        .apply { allowCoreThreadTimeOut(true) }

    override fun execute(command: Runnable) {
        pool.execute(command)
    }
}
