package lambdas

/** The base of Kotlin's compiled lambdas (an arity and Function), which the view stylers extend. */
typealias LambdaBase = kotlin.jvm.internal.Lambda<Unit>
