package app.recordings

// The separation modes under the names the request screen uses: OptionItem.all is the list it
// shows, ProductCatalog.items the same list in the same order, read for the service a row requests.

typealias OptionItem = SeparationMode

typealias ProductCatalog = SeparationMode

val SeparationMode.Companion.all: Array<SeparationMode>
    get() = allModes

val SeparationMode.Companion.items: Array<SeparationMode>
    get() = allModes

/** The separationService a request sends: the mode's id, which the server keeps as the record's service type. */
val SeparationMode.serviceName: String
    get() = id

val SeparationMode.trackTypes: Array<StemType>
    get() = tracks
