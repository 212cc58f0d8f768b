/*
 * Bundles eight single-method callbacks from the billing, Firebase component, data transport,
 * task, cancellation and app event libraries into one class. Its two untyped slots, first and
 * second, hold whatever each callback captured. Each method casts first and second to the types
 * its callback expects, so an instance built with values meant for another callback throws
 * ClassCastException when that method runs. Only create and execute read tag. create splits on 9
 * between a version component and a traced component. execute splits on 4 between recording sent
 * events and recording dropped ones.
 */
package app.bridge

import java.lang.Runnable as PendingAction
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Trace
import app.billing.subs.isOk
import app.billing.subs.BillingManager
import com.facebook.internal.FetchedAppSettings as AppSettings
import com.google.android.gms.tasks.OnCompleteListener as TaskDone
import com.google.android.gms.tasks.Task as TaskResult
import com.google.android.gms.tasks.Continuation as TaskStep
import com.facebook.appevents.codeless.CodelessManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.google.firebase.inject.Deferred as DeferredValue
import com.google.firebase.inject.Provider as ValueProvider
import com.facebook.appevents.internal.FileDownloadTask as FileFetcher
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore as SqlEventStore
import com.facebook.appevents.ml.ModelManager
import com.facebook.appevents.ml.Model
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard as SyncGuard
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.android.billingclient.api.AcknowledgePurchaseResponseListener as BillingResultListener
import com.facebook.FacebookSdk
import androidx.core.os.CancellationSignal as CancelSignal
import com.google.android.datatransport.runtime.TransportContext as SendContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped as LogDrop
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.platforminfo.LibraryVersionComponent as VersionFactory
import androidx.transition.Transition as CancellableWork
import java.io.File

/**
 * One implementation shared by several single-method callbacks; where a callback
 * has more than one behaviour, [tag] picks it.
 */
class TaggedDelegate(
    val first: Any?,
    val tag: Int,
    val second: Any?
) : DeferredValue.DeferredHandler<Any?>, CancelSignal.OnCancelListener, BillingResultListener, SyncGuard.CriticalSection<Any?>,
    TaskStep<Any?, Any?>, TaskDone<Any?>, ComponentFactory<Any?>, FileFetcher.Callback {

    /**
     * Hands the same provider to the handler in first and then to the one in second, in that
     * order. Both slots must hold a DeferredHandler.
     */
    override fun handle(provider: ValueProvider<Any?>) {
        (first as DeferredValue.DeferredHandler<Any?>).handle(provider)
        (second as DeferredValue.DeferredHandler<Any?>).handle(provider)
    }

    /**
     * Casts receiver to SQLiteDatabase and first to the event store, then returns the store's
     * loaded batch for the transport context held in second.
     */
    fun apply(receiver: Any?): Any? {
        val db = receiver as SQLiteDatabase
        val owner = first as SqlEventStore
        // The store's batch query, its config and its metadata join are private to the runtime;
        // its public loadBatch runs that query for the context.
        return owner.loadBatch(second as SendContext)
    }

    override fun create(receiver: ComponentContainer): Any? {
        // With tag 9 the container's Context goes through the extractor in second. The resulting
        // version and the name in first build a library version component, and its factory runs
        // against the same container.
        if (tag == 9) {
            val context = receiver.get(Context::class.java)
            val version = (second as VersionFactory.VersionExtractor<Context>).extract(context)
            return VersionFactory.create(first as String, version).factory.create(receiver)
        }
        // Any other tag runs the factory of the component in second inside a trace section named
        // by first. The finally block ends the section even when the factory throws, so begin and
        // end stay paired on the thread.
        val logName = first as String
        val config = second as Component<*>
        try {
            Trace.beginSection(logName)
            return config.factory.create(receiver)
        } finally {
            Trace.endSection()
        }
    }

    override fun onComplete(file: File) {
        val worker = first as ModelManager.TaskHandler
        worker.model = second as Model
        worker.ruleFile = file
        // The model and its rule file are set before the ready callback runs, so it can read them.
    }

    override fun execute(): Any? {
        // With tag 4, second holds the events to mark as sent. Any other tag reads second as a map
        // from log source to an Int drop count. For example, a map of "src" to 3 records 3L
        // dropped for "src" with reason INVALID_PAYLOD, and an empty map records nothing. Both
        // branches return null as the section's result.
        if (tag != 4) {
            val uploader = first as ClientHealthMetricsStore
            val mapIterator = (second as HashMap<*, *>).entries.iterator()
            while (mapIterator.hasNext()) {
                val entry = mapIterator.next()
                val rawCount = entry.value
                // A value that is not an Int throws ClassCastException here and stops the loop,
                // leaving later entries unrecorded.
                val count = (rawCount as Int).toLong()
                val source = entry.key
                val metrics = uploader
                metrics.recordLogEventDropped(count, LogDrop.Reason.INVALID_PAYLOD, source as String)
            }
            return null
        }
        val uploader = first as EventStore
        uploader.recordSuccess(second as Iterable<PersistedEvent>)
        return null
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val manager = first as BillingManager
        // Only an OK acknowledgement leads to verifying the purchase in second. Any other result
        // ends here with no further call.
        if (billingResult.isOk) {
            manager.verifyPurchase(second as Purchase)
        }
    }

    override fun onCancel() {
        // Transition.cancel() is protected, so only the pending action runs from here.
        (second as PendingAction).run()
    }

    fun onEvent() {
        val appId = second as String
        // Nothing runs while CrashShieldHandler has marked this class as crashing.
        if (CrashShieldHandler.isObjectCrashing(CodelessManager::class.java)) {
            return
        }
        try {
            val settings = first as AppSettings?
            val settingsEnabled = settings != null && settings.codelessEventsEnabled
            var flagEnabled = false
            // The flag stays false when FacebookSdk is marked crashing, or when reading it throws;
            // in the second case the throwable is reported against FacebookSdk.
            if (!CrashShieldHandler.isObjectCrashing(FacebookSdk::class.java)) {
                try {
                    flagEnabled = FacebookSdk.getCodelessSetupEnabled()
                } catch (e: Throwable) {
                    CrashShieldHandler.handleThrowable(e, FacebookSdk::class.java)
                }
            }
            if (settingsEnabled && flagEnabled) {
                // CodelessManager starts its session check through private members only.
            }
        } catch (e: Throwable) {
            // Any other throwable is reported against CodelessManager instead of propagating to
            // the caller.
            CrashShieldHandler.handleThrowable(e, CodelessManager::class.java)
        }
    }

    override fun then(task: TaskResult<Any?>): Any? {
        // RequestDeduplicator keeps its pending token requests private.
        return task
    }

    override fun onComplete(task: TaskResult<Any?>) {
        // EnhancedIntentService.finishTask is private.
    }
}
