/*
 * Click handler bound to one product: it records that product as the activity's selected product,
 * then starts the purchase flow for it.
 */
package paywall.view

import android.view.View
import app.billing.subs.ProductCompact
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

class ApplySkuOnClick(val activity: VipGuideActivity, val sku: ProductCompact) :
    Function1<View, Unit> {

  override fun invoke(view: View) {
    activity.selectedProduct = sku
    activity.launchBuyFlow(sku)
  }
}
