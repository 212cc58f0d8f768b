package app.datastore

import A7.E_2
import android.content.Context
import b0.d_2
import app.data.b_2
import e0.c_2
import e0.e_2
import e0.f_2
import kotlin.reflect.KProperty

class PreferenceDataStoreDelegate(
    val name: String,
    private val corruptionHandler: b_2<f_2>?,
    private val produceMigrations: (Context) -> List<d_2<f_2>>,
    private val scope: E_2
) {
    @Volatile
    var cachedStore: c_2? = null
    private val lock = Any()

    /**
     * Double-checked lazy creation: the volatile read skips the lock once a store exists, and the
     * second null check inside the lock keeps two threads from both creating a store.
     */
    operator fun getValue(thisRef: Context, property: KProperty<*>): c_2 {
        val cached = cachedStore
        if (cached != null) return cached

        return synchronized(lock) {
            if (cachedStore == null) {
                // Uses the application context so the cached store never holds on to the caller's
                // activity.
                val applicationContext = thisRef.applicationContext
                val migrations = produceMigrations(applicationContext)
                val fileProvider = DataStoreFileProvider(applicationContext, this)
                cachedStore = e_2.a(corruptionHandler, migrations, scope, fileProvider)
            }
            cachedStore!!
        }
    }
}
