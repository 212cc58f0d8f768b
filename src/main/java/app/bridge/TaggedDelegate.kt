package app.bridge

import actions.PendingAction
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Trace
import app.billing.subs.BillingHelper
import app.billing.subs.BillingManager
import app.recordings.AppSettings
import async.TaskDone
import async.TaskResult
import async.TaskStep
import callbacks.TaggedCallback
import capture.CaptureManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.messaging.f_2
import com.google.firebase.messaging.x_2
import fensatix.FensaTix
import deferral.DeferredValue
import deferral.ValueProvider
import downloads.FileFetcher
import eventstore.SqlEventStore
import eventstore.StoredEvent
import eventstore.StoredEventValue
import filecache.FileLoader
import filecache.FileSource
import guard.SyncGuard
import metrics.LogDrop
import priority.SendPriority
import purchase.BillingResultListener
import sdk.AppContextHolder
import sdk.RuntimeFlags
import signal.CancelSignal
import startup.TaggedTask
import transport.SendContext
import upload.EventUploader
import versions.NamedVersion
import versions.VersionFactory
import work.CancellableWork
import java.io.File

/**
 * One implementation shared by several single-method callbacks; where a callback
 * has more than one behaviour, [tag] picks it.
 */
class TaggedDelegate(
    val first: Any?,
    val tag: Int,
    val second: Any?
) : DeferredValue.Handler, CancelSignal.Listener, BillingResultListener, SyncGuard.Section,
    SqlEventStore.DbCall, TaskStep, TaskDone, InstanceFactory, FileFetcher.Callback {

    /**
     * Both handlers get the same provider, first before second.
     */
    override fun forwardToBoth(provider: ValueProvider) {
        (first as DeferredValue.Handler).forwardToBoth(provider)
        (second as DeferredValue.Handler).forwardToBoth(provider)
    }

    /**
     * Runs inside an open database call; the returned list holds at most batchSize events, those
     * of the query's priority first.
     */
    override fun apply(receiver: Any?): Any? {
        val db = receiver as SQLiteDatabase
        val owner = first as SqlEventStore
        val config = owner.config
        val limit = config.batchSize()
        val gcQuery = second as SendContext
        val result = owner.loadEvents(db, gcQuery, limit)
        // Fill the rest of the batch with events of the other priorities.
        for (policy in SendPriority.values()) {
            if (policy != gcQuery.priority()) {
                // Room left in the batch, e.g. batchSize 50 with 38 loaded leaves 12 for this
                // priority.
                val extra = config.batchSize() - result.size
                // Once the batch is full the remaining priorities are not queried.
                if (extra <= 0) {
                    break
                }
                result.addAll(owner.loadEvents(db, gcQuery.withPriority(policy), extra))
            }
        }
        // Builds "event_id IN (3,7,9)" from the loaded ids; with no events this reads "event_id IN
        // ()".
        val sb = StringBuilder()
        sb.append("event_id IN (")
        for (i in result.indices) {
            sb.append((result[i] as StoredEvent).id())
            if (i < result.size - 1) {
                sb.append(',')
            }
        }
        sb.append(')')
        val metadata = HashMap<Long, Set<SqlEventStore.Metadata>>()
        val metadataCursor = db.query(
            "event_metadata",
            arrayOf("event_id", "name", "value"),
            sb.toString(),
            null,
            null,
            null,
            null
        )
        // Groups metadata rows by event id into the map.
        SqlEventStore.withCursor(metadataCursor, TaggedCallback(metadata, 17))

        // Attach the loaded metadata to every event that has some.
        val eventIterator = result.listIterator()
        // Events with no metadata rows are left as loaded.
        while (eventIterator.hasNext()) {
            val event = eventIterator.next() as StoredEvent
            if (!metadata.containsKey(event.id())) {
                continue
            }

            val partialBuilder = event.event().toBuilder()
            for (entry in metadata[event.id()]!!) {
                partialBuilder.addMetadata(entry.name, entry.value)
            }
            // Replaces the event in place, keeping the list order and size.
            eventIterator.set(StoredEventValue(event.id(), event.context(), partialBuilder.build()))
        }
        return result
    }

    override fun resolveTraced(receiver: ComponentSource): Any? {
        // Tag 9 builds a named version from the context; other tags resolve through the config's
        // factory.
        if (tag == 9) {
            val context = receiver.get(Context::class.java)
            val version = (second as VersionFactory.Extractor).extract(context)
            return NamedVersion(first as String, version)
        }
        val logName = first as String
        val config = second as AppConfig
        // The trace section closes even when resolution throws.
        try {
            Trace.beginSection(logName)
            return config.factory.resolveTraced(receiver)
        } finally {
            Trace.endSection()
        }
    }

    override fun onFileReady(file: File) {
        val worker = first as FileLoader.Worker
        worker.source = second as FileSource
        worker.file = file
        // Source and file are set before the ready callback runs, so it can read them.
        worker.onReady?.run()
    }

    override fun flushEntries(): Any? {
        // Any tag other than 4 records dropped counts per source; tag 4 marks the given events as
        // sent.
        if (tag != 4) {
            val uploader = first as EventUploader
            val mapIterator = (second as HashMap<*, *>).entries.iterator()
            while (mapIterator.hasNext()) {
                val entry = mapIterator.next()
                val rawCount = entry.value
                // Each map value must be an Int count and each key a String source.
                val count = (rawCount as Int).toLong()
                val source = entry.key
                val metrics = uploader.metrics
                metrics.recordDropped(count, LogDrop.Reason.INVALID_PAYLOD, source as String)
            }
            return null
        }
        val uploader = first as EventUploader
        uploader.store.markSent(second as Iterable<*>)
        return null
    }

    override fun onBillingResult(billingResult: BillingResult) {
        val manager = first as BillingManager
        // The purchase is verified only after a successful billing result.
        if (BillingHelper.isOk(billingResult)) {
            manager.verifyPurchase(second as Purchase)
        }
    }

    /**
     * The work is cancelled before the pending action runs.
     */
    override fun cancelAndRun() {
        (first as CancellableWork).cancel()
        (second as PendingAction).run()
    }

    fun onEvent() {
        val appId = second as String
        // Nothing runs while FensaTix has marked this class as crashing.
        if (FensaTix.isObjectCrashing(CaptureManager::class.java)) {
            return
        }
        try {
            val settings = first as AppSettings?
            val settingsEnabled = settings != null && settings.enabled
            // Stays false when the flags class is marked crashing or its check throws.
            var flagEnabled = false
            if (!FensaTix.isObjectCrashing(RuntimeFlags::class.java)) {
                try {
                    RuntimeFlags.ensureInitialized()
                    flagEnabled = RuntimeFlags.captureSetting.isEnabled()
                } catch (e: Throwable) {
                    FensaTix.handleThrowable(e, RuntimeFlags::class.java)
                }
            }
            // Capture starts only when both the settings and the runtime flag allow it.
            if (settingsEnabled && flagEnabled) {
                if (FensaTix.isObjectCrashing(CaptureManager)) {
                    return
                }
                try {
                    // Starts only once per process.
                    if (!CaptureManager.started) {
                        // Set before the task is queued so a second call does not queue another.
                        CaptureManager.started = true
                        AppContextHolder.executor().execute(TaggedTask(appId, 1))
                    }
                } catch (e: Throwable) {
                    FensaTix.handleThrowable(e, CaptureManager)
                }
            }
        } catch (e: Throwable) {
            FensaTix.handleThrowable(e, CaptureManager::class.java)
        }
    }

    override fun removePending(task: TaskResult): Any? {
        val service = first as x_2
        val messageId = second as String
        // Removal is done under the service's lock.
        synchronized(service) {
            service.b.remove(messageId)
        }
        return task
    }

    override fun handleIntent(task: TaskResult) {
        // Forwards this object's intent together with the task result.
        f_2.b((first as f_2), (second as Intent), task)
    }
}
