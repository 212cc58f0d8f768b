package app.media

/**
 * The build's switches and the channel values that go with every request (the build configuration).
 * Every keyfrom-style value is `<product>.<versionName>.android`, as CommonParamsInterceptor builds it.
 */
object FeatureFlags {
    const val VERSION_NAME = "1.0"

    /** The product prefix of keyfrom, the same as BaseApp.product. */
    const val prefix = "singup"

    /**
     * This is "singup.1.0.android". Every alias below is this same string, so changing prefix or
     * VERSION_NAME changes them all.
     */
    const val keyFrom = "$prefix.$VERSION_NAME.android"
    const val keyfrom = keyFrom
    const val channel = keyFrom
    const val current = keyFrom
    const val genre = keyFrom
    const val locale = keyFrom
    const val suggestVariant = keyFrom
    const val separationListFlag = keyFrom
    const val subscribeChannel = keyFrom
    /**
     * product is the bare prefix, without version or platform.
     */
    const val product = prefix

    /** The business that assets (the training seconds) are counted under. */
    const val appId = "ai_cover"
    const val businessValue = appId

    /** Where the Alipay page returns to once paid. */
    const val returnUrl = "ralnerix://pay/result"

    const val isVipEnabled = true
    /** Whether the voice tests' VIP gate also reads the Alipay VIP state (VipManager). */
    const val vipCheckEnabled = isVipEnabled
    const val isDebugEnabled = false
    const val adEnabled = false
    const val ADD_MODEL_IMG = true
    const val headingGradient = true
    const val useAlternateGradient = false
    const val isSubscribePriceLow = false
    const val useEarlySku = false
    const val enabled = true
    const val isEnabled = true
}
