package prefs

/** The one lock that writes to the SDK's preference file are made under. */
object PrefsLock {
    /**
     * JvmField exposes a static field, so Java code synchronizes on this same object.
     */
    @JvmField
    val LOCK = Any()
}
