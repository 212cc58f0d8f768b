package ui.separation

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.cydetro.ralnerix.ui.separation.select.SeparationGuideActivity

internal class GuideClickHandler constructor(
    private val owner: SeparationHeaderLayout,
    private val imageView: ImageView
) : (View) -> Unit {

    override fun invoke(view: View) {
        // If the grandparent is not a SeparationSheetContent, the dismiss step is skipped but the guide
        // still opens.
        val sheetContent = owner.parent.parent as? SeparationSheetContent

        sheetContent?.invokeDismissCallback()

        imageView.context.startActivity(Intent(imageView.context, SeparationGuideActivity::class.java))
    }

}
