/*
 * Click handler that asks the paywall activity to restore purchases, whichever view was clicked.
 */
package paywall.view

import android.view.View
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

class ActivityActionClick(val activity: VipGuideActivity) : Function1<View, Unit> {

  override fun invoke(view: View) {
    activity.restorePurchases()
  }
}
