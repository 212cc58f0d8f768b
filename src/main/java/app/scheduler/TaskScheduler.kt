package app.scheduler

import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A thread pool for coroutine work: non-blocking tasks share at most [corePoolSize] threads (the
 * rest wait in a queue), blocking tasks get further threads up to [maxPoolSize]. Idle threads end
 * after [idleWorkerKeepAliveNs]; threads are named "<schedulerName>-worker-<n>".
 */
class TaskScheduler(
    corePoolSize: Int,
    maxPoolSize: Int,
    idleWorkerKeepAliveNs: Long,
    val schedulerName: String
) : Executor, Closeable {
    init {
        require(corePoolSize >= 1) { "Core pool size $corePoolSize should be at least 1" }
        require(maxPoolSize >= corePoolSize) { "Max pool size $maxPoolSize should be greater than or equals to core pool size $corePoolSize" }
    }

    private val threadCount = AtomicInteger()

    private val threadFactory = { runnable: Runnable ->
        Thread(runnable, "$schedulerName-worker-${threadCount.incrementAndGet()}").apply { isDaemon = true }
    }

    private val cpuPool = ThreadPoolExecutor(
        corePoolSize, corePoolSize, idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS,
        LinkedBlockingQueue(), threadFactory
    ).apply { allowCoreThreadTimeOut(true) }

    private val blockingPool = ThreadPoolExecutor(
        0, (maxPoolSize - corePoolSize).coerceAtLeast(1), idleWorkerKeepAliveNs, TimeUnit.NANOSECONDS,
        SynchronousQueue(), threadFactory
    )

    override fun execute(command: Runnable) = dispatch(command, SchedulerDefaults.NON_BLOCKING_CONTEXT)

    /** Runs [block] on the pool of [taskMode]; after [close] this throws RejectedExecutionException. */
    fun dispatch(block: Runnable, taskMode: Int) {
        if (cpuPool.isShutdown) throw RejectedExecutionException("$schedulerName was terminated")
        if (taskMode == SchedulerDefaults.BLOCKING_CONTEXT) blockingPool.execute(block) else cpuPool.execute(block)
    }

    /** Stops taking work and waits up to 10 s for the running tasks to finish. */
    override fun close() {
        cpuPool.shutdown()
        blockingPool.shutdown()
        cpuPool.awaitTermination(10, TimeUnit.SECONDS)
        blockingPool.awaitTermination(10, TimeUnit.SECONDS)
    }
}
