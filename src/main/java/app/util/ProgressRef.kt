package app.util

/** A mutable progress counter shared with a suspend step, e.g. the microseconds of audio mixed so far. */
class ProgressRef(var value: Long = 0L)
