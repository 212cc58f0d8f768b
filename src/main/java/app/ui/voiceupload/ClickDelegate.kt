/*
 * Adapts a no-argument action to a view callback, running it on every invocation and ignoring the
 * view passed in.
 */
package app.ui.voiceupload

import android.view.View
import lambdas.LambdaBase

class ClickDelegate(private val action: () -> Unit) : LambdaBase(1), Function1<View, Unit> {
    override fun invoke(view: View) {
        action()
    }
}
