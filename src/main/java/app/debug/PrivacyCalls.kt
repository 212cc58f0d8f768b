package app.debug

import android.content.Context

/** The context-first form of [openPrivacy], as the paywalls' Terms (1) and Privacy (0) links call it. */
fun openPrivacy(context: Context, type: Int) = context.openPrivacy(type)
