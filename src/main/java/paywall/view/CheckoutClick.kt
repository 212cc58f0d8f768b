/*
 * Checkout button handler that takes the product currently shown by the activity's layout as the
 * selection and starts the purchase flow for it. It then looks up that product in the subscription
 * config and logs an InitiateCheckout event built from the matching entry.
 */
package paywall.view

import android.view.View
import app.billing.subs.ProductUtils
import app.billing.subs.getSkuInfo
import app.web2app.fb.FacebookEvent
import app.web2app.fb.Web2AppManager
import com.cydetro.ralnerix.ui.subscription.VipGuideActivity

class CheckoutClick(val activity: VipGuideActivity) : Function1<View, Unit> {

  override fun invoke(view: View) {
    val currentSku = activity.layout?.currentSku
    activity.selectedProduct = currentSku
    activity.launchBuyFlow(activity.layout?.currentSku)
    val productId = activity.layout?.currentSku?.let { ProductUtils.getProductId(it) }
    val config = activity.subscriptionConfig.getSkuInfo(productId)
    // No event is logged when getSkuInfo returns null, for example when there is no config entry
    // for that product id.
    if (config != null) {
      Web2AppManager.logFbEvent(FacebookEvent.fromSku("InitiateCheckout", config))
    }
  }
}
