package app.fenrania.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.children
import androidx.core.view.marginLeft
import androidx.core.view.marginTop
import androidx.core.widget.doAfterTextChanged
import app.ui.createImageButton
import app.ui.createLabel
import app.ui.createSubtitle
import app.ui.showDialogWithDefaults
import app.ui.support.LifecycleViewGroup
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.editText
import app.ui.support.getColorCompat
import app.ui.support.getCenterY
import app.ui.support.getHalfMeasuredHeight
import app.ui.support.imageView
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.setRoundedBackground
import app.ui.support.textView
import app.upload.UploadState
import com.bumptech.glide.Glide
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import com.cydetro.ralnerix.ui.purchase.PurchaseActivity

/**
 * The last step of a custom voice: its name and avatar, then the upload. The avatar comes from
 * the photo picker (the activity's ActivityCallback type 2 hands it to [setAvatarUri]); the upload
 * shows its progress in [UploadProgressView] and, once the server has the training, the screen
 * closes with RESULT_OK so the home page shows it under "my voice". With no training time left the
 * custom voice purchase opens instead.
 */
class VoiceNameView(context: Context) : LifecycleViewGroup(context) {
    /**
     * Only works inside a CustomVoiceActivity; any other context throws ClassCastException.
     */
    private val activity = context as CustomVoiceActivity
    private val viewModel = activity.viewModel
    private var progressView: UploadProgressView? = null

    private val backView = createImageButton(R.drawable.ic_icon_custom_back).apply {
        setOnDebouncedClickListener { activity.onBackPressedDispatcher.onBackPressed() }
    }

    private val titleView = createSubtitle(R.string.custom_name_title)

    private val avatarView = imageView(dpToPx(96), dpToPx(96)) {
        setMarginsWithDefaults(top = dpToPx(32))
        scaleType = ImageView.ScaleType.CENTER_CROP
        // Clips the image to the rounded background. A 96 dp view with a 48 dp radius gives a full
        // circle.
        clipToOutline = true
        setRoundedBackground(dpToPxFloat(48), getColorCompat(R.color.surface_high))
        setImageResource(R.drawable.ic_avatar_add)
        setOnDebouncedClickListener {
            // Opens the picker for images only. The result reaches setAvatarUri through the
            // activity.
            activity.takePictureLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    private val avatarHint = textView {
        setMarginsWithDefaults(top = dpToPx(8))
        setTextColor(getColorCompat(R.color.text_secondary))
        textSize = 12f
        setText(R.string.custom_avatar_hint)
    }

    private val nameInput = editText(MATCH_PARENT, dpToPx(52), true) {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(24), right = dpToPx(16))
        setPadding(dpToPx(16), 0, dpToPx(16), 0)
        setTextColor(Color.WHITE)
        setHintTextColor(getColorCompat(R.color.hint_text))
        textSize = 16f
        isSingleLine = true
        setHint(R.string.custom_name_hint)
        // Set before the listener below is added, so restoring the stored name writes nothing
        // back.
        setText(viewModel.modelName)
        setRoundedBackground(dpToPxFloat(16), getColorCompat(R.color.colorPrimary))
        // Every edit is kept in the view model, so the name outlives this view. Null text is
        // stored as "".
        doAfterTextChanged { viewModel.modelName = it?.toString().orEmpty() }
    }

    private val uploadButton = createLabel(R.string.custom_upload_start).apply {
        setMarginsWithDefaults(left = dpToPx(16), top = dpToPx(32), right = dpToPx(16))
        setOnDebouncedClickListener { viewModel.upload(true) }
    }

    init {
        // Restores an avatar picked before the view was recreated.
        viewModel.avatarUri?.let { showAvatar(it) }
    }

    fun setAvatarUri(uri: Uri?) {
        // A cancelled pick keeps the avatar chosen before.
        uri ?: return
        // Kept in the view model so init can show it again after recreation.
        viewModel.avatarUri = uri
        showAvatar(uri)
    }

    private fun showAvatar(uri: Uri) {
        Glide.with(avatarView).load(uri).into(avatarView)
    }

    override fun setupViews() {
        viewModel.uiState.observe(this) {
            // The null check keeps a single progress dialog however often the state repeats.
            if (it.id == 1 && progressView == null) {
                // Each upload, also the one a purchase starts again, shows its progress.
                progressView = UploadProgressView(context).also { view -> view.showDialogWithDefaults() }
            } else if (it == UploadState.IDLE && progressView != null && viewModel.remainSeconds <= 0) {
                // The balance check found no training time left: the custom voice purchase, whose
                // RESULT_OK runs the upload again (ActivityCallback type 4, the buy entry).
                progressView?.invokeDismissCallback()
                // Cleared so the upload that the purchase starts again gets a new dialog.
                progressView = null
                activity.pickContentLauncher.launch(Intent(activity, PurchaseActivity::class.java))
            } else if (it == UploadState.SUCCESS) {
                progressView?.invokeDismissCallback()
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed top to bottom, each from the bottom of the one above, so this order
        // must hold.
        backView.layoutWithGravity(backView.marginLeft, backView.marginTop, Gravity.START)
        // The title shares the back button's row.
        titleView.layoutWithGravity(0, backView.getCenterY() - titleView.getHalfMeasuredHeight(), Gravity.CENTER_HORIZONTAL)
        // Each later view's top is the previous view's bottom plus its own top margin.
        avatarView.layoutWithGravity(0, backView.bottom + avatarView.marginTop, Gravity.CENTER_HORIZONTAL)
        avatarHint.layoutWithGravity(0, avatarView.bottom + avatarHint.marginTop, Gravity.CENTER_HORIZONTAL)
        nameInput.layoutWithGravity(nameInput.marginLeft, avatarHint.bottom + nameInput.marginTop, Gravity.START)
        uploadButton.layoutWithGravity(uploadButton.marginLeft, nameInput.bottom + uploadButton.marginTop, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        for (child in children) measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    private companion object {
        const val MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
