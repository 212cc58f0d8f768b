package app.ralnerix.room

// The call forms the separation list, its poller and its rows use on a record.

fun SeparationRecord.isGenerating(): Boolean = isGenerating

fun SeparationRecord.isSuccess(): Boolean = isSuccess

fun SeparationRecord.getDisplayTitle(): String = displayTitle
