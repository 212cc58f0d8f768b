package app.generation

/** Holds the [Entry] type that report lists sort by name. */
object Listing {
    /** A named entry of a listing. */
    interface Entry {
        /**
         * Report lists sort their entries by this value.
         */
        fun name(): String
    }
}
