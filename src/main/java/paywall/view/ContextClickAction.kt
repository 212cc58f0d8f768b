/*
 * Click handler that calls openPrivacy with the held context and the argument 1.
 */
package paywall.view

import android.content.Context
import android.view.View
import app.debug.openPrivacy

class ContextClickAction(val context: Context) : Function1<View, Unit> {

  override fun invoke(view: View) {
    openPrivacy(context, 1)
  }
}
