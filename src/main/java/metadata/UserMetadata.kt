package metadata

/** Who was using the app and the custom keys set for them, to go with a crash report. */
class UserMetadata(
    val userId: String? = null,
    val customKeys: Map<String, String> = emptyMap()
)
