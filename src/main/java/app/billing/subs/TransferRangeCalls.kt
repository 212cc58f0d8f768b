package app.billing.subs

import androidx.appcompat.widget.AppCompatTextView

/** The extension form of [BillingCallbackHelper.transferRange], with this view as the original. */
fun AppCompatTextView.transferRange(originEnd: Int, newView: AppCompatTextView, start: Int, gravity: Int) =
    BillingCallbackHelper.transferRange(this, originEnd, newView, start, gravity)
