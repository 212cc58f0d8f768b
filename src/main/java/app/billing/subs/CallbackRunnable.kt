/*
 * Runnable run on the UI thread: kinds 0 and 1 report a failed product load to the owner's
 * activity, and any other kind shows an error toast.
 */
package app.billing.subs

class CallbackRunnable(
    private val owner: BillingManager,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                owner.activity?.onProductsLoadFailed()
            }
            1 -> {
                owner.activity?.onProductsLoadFailed()
            }
            else -> owner.activity?.showErrorToast()
        }

    }

}
