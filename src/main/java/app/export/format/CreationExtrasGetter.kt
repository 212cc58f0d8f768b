/*
 * Builds a lambda that returns the provider's extras when both the provider and its result are
 * non-null, and otherwise the host's defaults.
 */
package app.export.format

import androidx.lifecycle.viewmodel.CreationExtras
import app.base.HostActivity

internal fun creationExtrasGetter(provider: (() -> CreationExtras?)?, host: HostActivity): () -> CreationExtras = {
    provider?.invoke() ?: host.defaultViewModelCreationExtras
}
