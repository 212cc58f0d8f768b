/*
 * Maps any Context to an empty list, never reading the context.
 */
package app.datastore

import android.content.Context

object DefaultContextMapper : Function1<Context, Any?> {
    override fun invoke(context: Context): Any? {
        return emptyList<Any>()
    }
}
