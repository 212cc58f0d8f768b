/*
 * Returns a lambda that reads the host's view model store each time it is called, not once.
 */
package app.export.format

import app.base.HostActivity

internal fun viewModelStoreGetter(host: HostActivity): () -> Any? = {
    host.viewModelStore
}
