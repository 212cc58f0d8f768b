package app.export.format

import app.base.HostActivity

/**
 * Uses the given provider's value, falling back to the host's default extras when it is absent or
 * returns null.
 */
internal fun fallbackFactory(provider: (() -> Any?)?, host: HostActivity): () -> Any? = {
    provider?.invoke() ?: host.defaultViewModelCreationExtras
}
