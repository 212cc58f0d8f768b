/*
 * Click handler that calls openPrivacy with the argument 0, then logs the subs_buyPage_privacy
 * analytics event.
 */
package paywall.view

import android.content.Context
import android.view.View
import app.analytics.EventLogger
import app.debug.openPrivacy

class PrivacyLinkClick(val context: Context) : Function1<View, Unit> {

  override fun invoke(view: View) {
    openPrivacy(context, 0)
    EventLogger.logEvent2("subs_buyPage_privacy")
  }
}
