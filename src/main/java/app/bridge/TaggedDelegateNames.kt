package app.bridge

import com.facebook.appevents.ml.Model
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.FetchedAppSettings
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentContainer

// TaggedDelegate's names for the real Firebase, datatransport and Facebook members it calls.

typealias ComponentSource = ComponentContainer
typealias AppConfig = Component<*>

fun ComponentFactory<*>.resolveTraced(receiver: ComponentContainer): Any? = create(receiver)
var ModelManager.TaskHandler.source: Model?
    get() = model
    set(value) { model = value }
var ModelManager.TaskHandler.file
    get() = ruleFile
    set(value) { ruleFile = value }
fun ClientHealthMetricsStore.recordDropped(count: Long, reason: LogEventDropped.Reason, source: String) =
    recordLogEventDropped(count, reason, source)
@Suppress("UNCHECKED_CAST")
fun EventStore.markSent(events: Iterable<*>) = recordSuccess(events as Iterable<PersistedEvent>)
val FetchedAppSettings.enabled get() = codelessEventsEnabled
