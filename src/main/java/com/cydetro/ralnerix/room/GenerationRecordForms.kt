package com.cydetro.ralnerix.room

// The forms the generation card, the result sheet and the status watcher read a record in.

val GenerationRecord.isSuccess: Boolean get() = isSuccess()

/**
 * Inside this getter, isInProgress() resolves to the member function, not to this property.
 */
val GenerationRecord.isInProgress: Boolean get() = isInProgress()

fun GenerationRecord.getSrcTitle(): String = srcTitle

fun GenerationRecord.getGenerationId(): String = generationId

/** The line under the song title: the voice model the cover is sung in. */
val GenerationRecord.subtitle: String get() = modelName
