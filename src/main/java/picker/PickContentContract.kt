package picker

/** The separation screen's pickers start their intent for a result (androidx's StartActivityForResult). */
typealias PickContentContract = androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
