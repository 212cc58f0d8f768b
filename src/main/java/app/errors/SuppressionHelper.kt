/*
 * Attaches one throwable to another as a suppressed exception through reflection, looking up
 * Throwable's methods once, when AddSuppressedLookup is first used.
 */
package app.errors

import java.lang.reflect.Method

open class SuppressionHelper {
    /**
     * When no single-argument addSuppressed(Throwable) method was found, the safe call skips
     * invoke and nothing happens.
     */
    open fun suppress(cause: Throwable, exception: Throwable) {
        AddSuppressedLookup
            .addSuppressedMethod
            ?.invoke(cause, exception)
    }

    object AddSuppressedLookup {
        @JvmField
        val addSuppressedMethod: Method?

        @Suppress("unused")
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods
                .find {
                    it.name == "addSuppressed" &&
                            it.parameterTypes.singleOrNull() == Throwable::class.java
                }
            getSuppressedMethod = throwableMethods
                .find { it.name == "getSuppressed" }
        }
    }
}
