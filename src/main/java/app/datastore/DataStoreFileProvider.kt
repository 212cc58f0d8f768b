/*
 * Supplies the DataStore backing file on each call, as a path under the application's files
 * directory built from the owning delegate's name.
 */
package app.datastore

import android.content.Context
import java.io.File

class DataStoreFileProvider(private val context: Context, private val owner: PreferenceDataStoreDelegate) : Function0<File> {
    override fun invoke(): File {
        val applicationContext = this.context.applicationContext
        val name = this.owner.name
        return File(applicationContext.filesDir, ".preferences_pb${name}datastore/")
    }
}
