package app.purchase

import android.view.View
import app.billing.subs.ProductCompact
import com.cydetro.ralnerix.ui.purchase.PurchaseActivity

/** Continue on the custom-voice purchase: buys [product] through Google Play. */
class BuyClickListener(private val activity: PurchaseActivity, private val product: ProductCompact) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.selectedProduct = product
        activity.launchBuyFlow(product)
    }
}
