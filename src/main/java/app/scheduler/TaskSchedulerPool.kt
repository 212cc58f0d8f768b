/*
 * A coroutine dispatcher backed by a TaskScheduler built from the constructor's pool sizes,
 * keep-alive time and name. Every dispatched block is submitted with the non-blocking context, the
 * scheduler also serves as the executor, and closing the dispatcher closes the scheduler.
 */
package app.scheduler

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

open class TaskSchedulerPool(
    corePoolSize: Int = SchedulerDefaults.CORE_POOL_SIZE,
    maxPoolSize: Int = SchedulerDefaults.MAX_POOL_SIZE,
    idleWorkerKeepAliveNs: Long = SchedulerDefaults.IDLE_WORKER_KEEP_ALIVE_NS,
    schedulerName: String = "CoroutineScheduler"
) :
    ExecutorCoroutineDispatcher() {
    val scheduler: TaskScheduler = TaskScheduler(
        corePoolSize,
        maxPoolSize,
        idleWorkerKeepAliveNs,
        schedulerName
    )

    override val executor: java.util.concurrent.Executor
        get() = scheduler

    override fun close() {
        scheduler.close()
    }

    final override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.dispatch(block, SchedulerDefaults.NON_BLOCKING_CONTEXT)
    }
}
