@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * Adapts a lambda into a DataSource; every load call runs the lambda again, so nothing is cached
 * between loads.
 */
class FunctionDataHolder<T>(
    val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    override suspend fun handleCorruption(context: CorruptionException): T {
        return produceNewData(context)
    }
}
