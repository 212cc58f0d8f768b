@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.data

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

/**
 * A DataStore corruption handler: the corrupt file's data is replaced by what [produceNewData]
 * makes from the CorruptionException.
 */
class FunctionDataHolder<T>(
    val produceNewData: (CorruptionException) -> T
) : CorruptionHandler<T> {
    override suspend fun handleCorruption(context: CorruptionException): T {
        return produceNewData(context)
    }
}
