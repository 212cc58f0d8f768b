package app.api

import app.ui.support.Result

// The callers' names for one call through ApiExecutor: off the main thread, a throw becomes a failed Result.

suspend fun <T> safeApiCall(block: suspend () -> Result<T>): Result<T> = ApiExecutor.execute(block)

@JvmName("safeApiCallOf")
suspend fun <T> (suspend () -> Result<T>).safeApiCall(): Result<T> = ApiExecutor.execute(this)

suspend fun <T> executeApiCall(block: suspend () -> Result<T>): Result<T> = ApiExecutor.execute(block)

suspend fun <T> withIo(block: suspend () -> Result<T>): Result<T> = ApiExecutor.execute(block)
