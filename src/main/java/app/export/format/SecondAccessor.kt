package app.export.format

import activity.HostActivity

/**
 * Reads the host's default factory at each call.
 */
internal fun secondAccessor(host: HostActivity): () -> Any? = {
    host.defaultViewModelProviderFactory
}
