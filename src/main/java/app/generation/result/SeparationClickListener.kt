/*
 * On tap, has the view model fetch the file and open the separation guide with it.
 */
package app.generation.result

import android.content.Context
import android.view.View

class SeparationClickListener(
    val layout: GenerationResultLayout,
    val context: Context
) : (View) -> Unit {
    override fun invoke(it: View) {
        layout.viewModel.fetchFile(OpenSeparationGuideCallback(context), context)
    }
}
