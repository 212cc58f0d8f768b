/*
 * Click handler for one product that stores it as the activity's selected product and then
 * launches the purchase flow with it, the same steps ApplySkuOnClick takes.
 */
package paywall.view

import android.view.View
import app.billing.subs.ProductCompact
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

class SelectSkuOnClick(val activity: VipGuideActivity, val sku: ProductCompact) :
    Function1<View, Unit> {

  override fun invoke(view: View) {
    activity.selectedProduct = sku
    activity.launchBuyFlow(sku)
  }
}
