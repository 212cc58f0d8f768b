package app.cyveto.result

import com.cydetro.ralnerix.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.graphics.createBitmap
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import app.celebrity.CelebrityViewModel
import app.media.loadBitmapSync
import app.media.saveBitmap
import app.media.shareFile
import app.ui.promo.IconTitlePanel
import app.ui.support.LifecycleViewGroup
import app.ui.support.ViewFactory
import app.ui.support.applyGradientOnLayout
import app.ui.support.centerCompoundDrawables
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getOuterHeight
import app.ui.support.launchInScope
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CyveToResultLayout(context: Context) : LifecycleViewGroup(context) {

    /**
     * The cast runs when this view is constructed, so the context must be a ComponentActivity. The
     * view model is scoped to that activity and shared with its other users.
     */
    private val viewModel by (this.context as ComponentActivity).viewModels<CelebrityViewModel>()

    val titleBar = IconTitlePanel(context).also {
        it.layoutParams = MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        it.setTitle(R.string.celeb_test_result_screen_title)
        addView(it)
    }

    val scrollView = ScrollView(context).also {
        it.layoutParams = MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        it.addView(HomeCardView(context))
        addView(it)
    }

    val shareButton = ViewFactory.textView(this, MATCH_PARENT, 44.dpToPx()) {
        setMarginsWithDefaults(
            marginStart = 16.dpToPx(),
            marginTop = 10.dpToPx(),
            marginEnd = 16.dpToPx()
        )
        setText(R.string.results_share)
        setTextColor(Color.WHITE)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_white, 0, 0, 0)
        gravity = Gravity.CENTER
        compoundDrawablePadding = 8.dpToPx()
        // Waits for layout because centering the drawable needs the button's final width.
        doOnLayout { centerCompoundDrawables() }

        // 22dp is exactly half of the button's 44dp height.
        applyGradientOnLayout(22.dpToPxFloat(), resources.getIntArray(R.array.result_button_bg))
        // Each click builds a fresh ShareResultLayout, so no bitmap state carries over between
        // shares.
        setOnDebouncedClickListener {
            val imageLayout = ShareResultLayout(context)
            lifecycleScope.launchInScope {
                // A null list or null items ends the job silently; take(4) also accepts lists with
                // fewer than four entries.
                val matches = viewModel.imageList.value
                    ?.items
                    ?.take(4) ?: return@launchInScope

                // Writes the loaded bitmap into the view model's own match objects; matches
                // without an imagePath keep whatever bitmap they already had.
                matches.forEach { match ->
                    match.imagePath?.let { path ->
                        match.bitmap = loadBitmapSync(context, ShareImage.imageSize, path)
                    }
                }
                imageLayout.setData(matches)

                // Measuring, laying out and drawing the view are done on the main thread.
                withContext(Dispatchers.Main) {
                    val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(
                        this@CyveToResultLayout.resources.displayMetrics.widthPixels,
                        View.MeasureSpec.EXACTLY
                    )
                    // Fixed height regardless of device. At density 3 this gives 812 × 3 = 2436px,
                    // with the width set to the screen's pixel width.
                    val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(
                        812.dpToPx(),
                        View.MeasureSpec.EXACTLY
                    )
                    imageLayout.measure(widthSpec, heightSpec)
                    val imgWidth = imageLayout.measuredWidth
                    val imgHeight = imageLayout.measuredHeight
                    imageLayout.layout(0, 0, imgWidth, imgHeight)

                    // The bitmap matches the laid-out size, and the view is drawn directly without
                    // being attached to a window.
                    val bitmap = createBitmap(imgWidth, imgHeight)
                    imageLayout.draw(Canvas(bitmap))
                    val dir = context.getExternalFilesDir("share")
                    val file = saveBitmap(dir, bitmap)
                    val intentContext = context
                    // If saving returns null, nothing is shared and no message is shown.
                    if (file != null) shareFile(intentContext, file, "image/*")
                }
            }
        }
    }

    /**
     * Nothing to do here, because all children are created in the property initializers.
     */
    override fun setupViews() {}

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        titleBar.layoutWithGravity(0, (titleBar.layoutParams as? MarginLayoutParams)?.topMargin ?: 0, Gravity.START)
        scrollView.layoutWithGravity(
            (scrollView.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            titleBar.bottom + ((scrollView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0),
            Gravity.START
        )

        // y = height minus the button's outer height, so its bottom margin stays inside the
        // parent.
        shareButton.layoutWithGravity(
            (shareButton.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            b - t - shareButton.getOuterHeight(),
            Gravity.START
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // measureChild ignores margins, unlike the other two children.
        measureChild(titleBar, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(shareButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // The used height reserves only the title bar, so the scroll view extends under the share
        // button.
        measureChildWithMargins(
            scrollView, widthMeasureSpec, 0, heightMeasureSpec, titleBar.getOuterHeight()
        )
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
