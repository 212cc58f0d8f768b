package app.scheduler

import java.util.concurrent.TimeUnit

/** Pool sizes, idle keep-alive and task modes of a [TaskScheduler], as kotlinx.coroutines sizes its default pool. */
object SchedulerDefaults {
    /** One thread per CPU core, at least two. */
    @JvmField
    val CORE_POOL_SIZE: Int = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)

    /** Threads for work that may block; non-blocking work never uses more than the core threads. */
    const val MAX_POOL_SIZE: Int = 2_097_150

    /** An idle thread ends after 60 s. */
    @JvmField
    val IDLE_WORKER_KEEP_ALIVE_NS: Long = TimeUnit.SECONDS.toNanos(60)

    /** Task mode of CPU-bound work: it runs on the core threads. */
    const val NON_BLOCKING_CONTEXT: Int = 0

    /** Task mode of work that may block: it may get a thread of its own. */
    const val BLOCKING_CONTEXT: Int = 1
}
