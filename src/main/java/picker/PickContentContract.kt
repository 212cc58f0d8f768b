package picker

/** The separation screen's pickers start their intent for a result: the app's ResultCallback contract. */
typealias PickContentContract = app.intent.ResultCallback
