/*
 * Click callback that flips the given ImageView's selected state on every click, whichever view
 * was clicked.
 */
package app.ui.voiceupload

import android.view.View
import android.widget.ImageView
import lambdas.LambdaBase

class SelectToggleClick(private val imageView: ImageView) : LambdaBase(1), Function1<View, Unit> {
    override fun invoke(view: View) {
        imageView.isSelected = !imageView.isSelected
    }
}
