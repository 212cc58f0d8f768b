/*
 * Wraps a file callback and passes each file straight through to it.
 */
package app.generation.result

import java.io.File

class ForwardFileCallback(val callback: (File) -> Unit) : (File) -> Unit {
    override fun invoke(it: File) {
        callback(it)
    }
}
