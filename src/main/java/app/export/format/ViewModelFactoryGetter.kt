/*
 * Returns a lambda that reads the host's default view model factory each time it is called.
 */
package app.export.format

import app.base.HostActivity

internal fun viewModelFactoryGetter(host: HostActivity): () -> Any? = {
    host.defaultViewModelProviderFactory
}
