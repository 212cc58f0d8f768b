/*
 * Builds a continuation that, when resumed, runs a suspend function with a receiver and reports
 * its outcome to a given completion, without going through any dispatcher; intercepted adds the
 * context's interceptor when one applies. A function that is already a BaseContinuationImpl makes
 * its own fresh instance through create. Any other function is wrapped in a small state machine
 * driven by label. The file-level Suppress lets this code extend and call the standard library's
 * internal continuation classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal object CoroutineIntrinsics {

    @JvmStatic
    fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
        receiver: R,
        completion: Continuation<T>
    ): Continuation<Unit> {
        // create returns a new continuation bound to this receiver and completion, so the same
        // lambda can be started many times.
        if (this is BaseContinuationImpl) {
            return create(receiver, completion)
        }
        // A suspend function with a receiver is called as a plain function that takes the receiver
        // and then the continuation.
        val block = this as Function2<R, Continuation<T>, Any?>
        val context = completion.context
        // label: 0 = not started, 1 = started, 2 = completed
        return if (context === EmptyCoroutineContext) {
            // RestrictedContinuationImpl accepts only an empty context; any other context needs
            // ContinuationImpl so that it can carry an interceptor.
            object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        // On the first resume, a failure passed to start is rethrown before the
                        // block runs; the block returns either a value, which completes the
                        // coroutine, or the suspended marker.
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            block.invoke(receiver, this as Continuation<T>)
                        }
                        // The second resume delivers the suspended block's own outcome, which is
                        // passed on to completion.
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        } else {
            object : ContinuationImpl(completion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            block.invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        }
    }

    /**
     * Only a ContinuationImpl can be wrapped by its interceptor; any other continuation, or one
     * whose intercepted gives null, is returned unchanged.
     */
    @JvmStatic
    public fun <T> Continuation<T>.intercepted(): Continuation<T> =
        (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
}
