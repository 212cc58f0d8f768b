package app.cache

/** A report kept in the cache, known by when it was made (seconds; null when unknown). */
class CachedReport(val timestamp: Long?)
