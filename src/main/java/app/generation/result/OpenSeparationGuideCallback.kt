/*
 * Opens the separation guide screen for a fetched file, passing its absolute path under
 * "file_path".
 */
package app.generation.result

import android.content.Context
import android.content.Intent
import com.cydetro.ralnerix.ui.generate.GenerationResultActivity
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity
import java.io.File

class OpenSeparationGuideCallback(val context: Context) : (File) -> Unit {
    override fun invoke(it: File) {
        // Nothing launches unless the context is a GenerationResultActivity with a non-null
        // detailLauncher.
        val intent = Intent(context, SeparationGuideActivity::class.java)
        intent.putExtra("file_path", it.absolutePath)
        (context as? GenerationResultActivity)?.detailLauncher?.launch(intent)
    }
}
