/*
 * A base view for dialog contents that holds a replaceable dismiss callback, NoOp until a host
 * sets one, so subclasses can close whatever window shows them.
 */
package app.ui

import android.content.Context
import app.ui.support.LifecycleViewGroup

abstract class DismissCallbackDialog(
    context: Context
) : LifecycleViewGroup(context) {
    private var dismissCallback: () -> Unit = NoOp

    fun invokeDismissCallback() {
        dismissCallback.invoke()
    }

    override fun setupViews() {}

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    object NoOp : () -> Unit {
        override fun invoke() {}
    }
}
