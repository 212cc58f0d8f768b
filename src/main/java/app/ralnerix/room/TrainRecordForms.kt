package app.ralnerix.room

// The call forms the training-status poller uses on a record.

fun TrainRecord.isGenerating(): Boolean = isGenerating

fun TrainRecord.isSuccess(): Boolean = isSuccess
