/*
 * Click callback that forwards every click to the owner's onUploadClick, whichever view was
 * clicked.
 */
package app.ui.voiceupload

import android.view.View
import lambdas.LambdaBase

class ViewClickListener(private val owner: UploadVoiceView) : LambdaBase(1), Function1<View, Unit> {
    override fun invoke(view: View) {
        owner.onUploadClick()
    }
}
