/*
 * Property delegate that builds one preferences DataStore on the first read, using double-checked
 * locking, and returns that cached store on every later read of the same delegate.
 */
package app.datastore

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlin.reflect.KProperty

class PreferenceDataStoreDelegate(
    val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) {
    /**
     * Volatile so that a store assigned inside the lock is seen by the unlocked fast-path read.
     */
    @Volatile
    var cachedStore: DataStore<Preferences>? = null
    private val lock = Any()

    operator fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        val cached = cachedStore
        if (cached != null) return cached

        return synchronized(lock) {
            // Checked again under the lock because another thread may have created the store after
            // the fast-path check; skipping this would build a second store over the same file.
            if (cachedStore == null) {
                // The migrations and the file provider both get the application context rather
                // than the caller's Context.
                val applicationContext = thisRef.applicationContext
                val migrations = produceMigrations(applicationContext)
                val fileProvider = DataStoreFileProvider(applicationContext, this)
                cachedStore = PreferenceDataStoreFactory.create(corruptionHandler, migrations, scope, fileProvider)
            }
            cachedStore!!
        }
    }
}
