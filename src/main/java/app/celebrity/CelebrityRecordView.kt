/*
 * Shows two same-sized rounded images stacked at one spot and cycles them with a leftward slide.
 * When the top image's slide ends, that view is moved beneath the other and given a new bitmap
 * from the shared CelebrityViewModel. The view that was underneath, now on top, then starts the
 * same animation. Both views share the one slideAnimation object, so once it is started on the top
 * child the cycle repeats by itself until the animation is cleared.
 */
package app.celebrity

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.view.children
import app.ui.support.applyCornerRadius
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.shapeableImageView

/**
 * Two stacked images; the top one slides out and is moved to the back with a fresh bitmap.
 */
class CelebrityRecordView(context: Context) : ViewGroup(context) {

    companion object {
        /**
         * Reads the activity-scoped view model lazily, so it is resolved on first use while the
         * image fields initialize.
         */
        private val CelebrityRecordView.viewModel: CelebrityViewModel
            get() = viewModelDelegate.value
    }

    /**
     * Requires the context to be a ComponentActivity; the view model instance is shared with
     * anything else in that activity that asks for CelebrityViewModel.
     */
    private val viewModelDelegate = (context as ComponentActivity).viewModels<CelebrityViewModel>()

    private val size = 166

    private val imageFront = shapeableImageView(
        width = dpToPx(size),
        height = dpToPx(size)
    ) {
        // The 84 dp radius is more than half of the 166 dp side (83 dp), so the rounded corners
        // meet and the image looks circular.
        applyCornerRadius(dpToPxFloat(84))
        setImageBitmap(viewModel.loadIcon(context))
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    private val imageBack = shapeableImageView(
        width = dpToPx(size),
        height = dpToPx(size)
    ) {
        applyCornerRadius(dpToPxFloat(84))
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageBitmap(viewModel.loadIcon(context))
    }

    /**
     * The end X of -1 relative to the parent moves the view left by the full parent width, so it
     * leaves the bounds entirely; fillAfter keeps it there until clearAnimation is called.
     */
    val slideAnimation: TranslateAnimation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, // fromX
        Animation.RELATIVE_TO_PARENT, -1f, // toX
        Animation.RELATIVE_TO_SELF, 0f, // fromY
        Animation.RELATIVE_TO_SELF, 0f // toY
    ).apply {
        duration = 500
        fillAfter = true
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Swap the drawables but keep reference to current front one
                val currentFront = (this@CelebrityRecordView.children.first() as ImageView).drawable
                val movingImage = this@CelebrityRecordView.children.last() as ImageView
                // Get the bitmap that will become the new front image from the view model
                val newFrontDrawable = viewModel.loadIcon(context)

                // Clear the animation from the moving image
                movingImage.clearAnimation()
                // Removing and re-adding at index 0 puts the slid-out view beneath the other one
                // in drawing order, since later children draw on top.
                this@CelebrityRecordView.removeView(movingImage)
                movingImage.setImageDrawable(currentFront)
                this@CelebrityRecordView.addView(movingImage, 0)
                // Set the bitmap from viewModel to front image
                (this@CelebrityRecordView.children.first() as ImageView).setImageBitmap(newFrontDrawable)
                (this@CelebrityRecordView.children.last() as View).startAnimation(slideAnimation)

            }
        })
    }

    /**
     * Both children are placed at the same point with centered gravity, so they overlap exactly
     * and only the top one is visible.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        imageFront.layoutWithGravity(0, 0, Gravity.CENTER)
        imageBack.layoutWithGravity(0, 0, Gravity.CENTER)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(imageFront, widthMeasureSpec, heightMeasureSpec)
        measureChild(imageBack, widthMeasureSpec, heightMeasureSpec)
        // Height is the image's outer height resolved against the parent's constraint; both images
        // have the same size, so reading the back image covers both.
        setMeasuredDimension(widthMeasureSpec, resolveSize(imageBack.outerHeight, heightMeasureSpec))
    }
}
