package app.api

import app.ui.support.Result

// The callers' names for one call through Executor2: off the main thread, a throw becomes a failed Result.

suspend fun <T> safeApiCall(block: suspend () -> Result<T>): Result<T> = Executor2.execute(block)

@JvmName("safeApiCallOf")
suspend fun <T> (suspend () -> Result<T>).safeApiCall(): Result<T> = Executor2.execute(this)

suspend fun <T> executeApiCall(block: suspend () -> Result<T>): Result<T> = Executor2.execute(block)

suspend fun <T> withIo(block: suspend () -> Result<T>): Result<T> = Executor2.execute(block)
