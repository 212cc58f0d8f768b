/*
 * Builds a hand-laid-out form for submitting a voice clip: a header, tips, name and creator
 * inputs, cover and audio pickers, an agreement toggle and a submit button. The typed values and
 * picked URIs are held in UploadVoiceViewModel, which is shared with the host activity. The
 * pickers call the activity's launchers, and the view observes the view model's URIs to show the
 * chosen file names. submit checks the agreement and the required values, then runs the upload
 * through launchWithState. setupViews reacts to uploadState, while onMeasure and onLayout stack
 * the children top to bottom, each one below the bottom of the view before it.
 */
package app.ui.voiceupload

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.children
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.more.upload.UploadVoiceActivity
import com.cydetro.common.showToast
import com.cydetro.common.toast
import app.rating.LoadingDialog
import app.ui.createImageButton
import app.ui.createSubtitle
import app.media.MimeTypes
import app.media.getDisplayName
import app.viewmodel.launchWithState
import app.ui.support.LifecycleViewGroup
import app.ui.support.applyTouchFeedback
import app.ui.support.centerY
import app.ui.support.createImageView
import app.ui.support.createInput
import app.ui.createLabel
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.fontWeight
import app.ui.support.getColorCompat
import app.ui.support.getStringRes
import app.ui.support.halfMeasuredHeight
import app.ui.support.layoutAtStart
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.outerWidth
import app.ui.support.selectorDrawable
import app.ui.support.setBackgroundBorder
import app.ui.support.setBackgroundShape
import app.ui.support.setMargins
import app.ui.support.setOnDebouncedClickListener
import app.widget.TextViewHolder
import kotlin.math.max
import kotlin.math.min

class UploadVoiceView(context: Context) : LifecycleViewGroup(context) {

    /**
     * Scoped to the host activity through viewModels(), so the context must be a ComponentActivity
     * or the cast fails. It is resolved lazily, first when nameInput's initializer reads
     * viewModel.name.
     */
    private val viewModel: UploadVoiceViewModel by (getContext() as ComponentActivity).viewModels()

    /**
     * Shown while uploadState reports loading, and dismissed for any non-null state that is
     * neither loading nor success.
     */
    private val progressDialog = LoadingDialog(context)

    private val iconView = createImageButton(this, R.drawable.ic_upload_back)
    private val titleView = createSubtitle(this, R.string.upload_voice_title)
    private val labelView = createLabel(this, MATCH_PARENT) {
        setMargins(16.dpToPx, 24.dpToPx, 16.dpToPx)
        textSize = 12f
        setTextColor(getColorCompat(R.color.hint_text))
        fontWeight = 400
        setText(R.string.upload_voice_intro)
    }
    private val descriptionView = createLabel(this, MATCH_PARENT) {
        setMargins(16.dpToPx, 12.dpToPx, 16.dpToPx)
        textSize = 12f
        setTextColor(getColorCompat(R.color.status_done_text))
        fontWeight = 600
        setText(R.string.upload_voice_rules)
    }
    /**
     * The brand name is read once and passed to tip 2 (filling both of its placeholders) and to
     * tip 3. The array order matters because onLayout places nameInput under itemViews[3], the
     * fourth and last tip.
     */
    private val itemViews = getStringRes(R.string.brand_name).let { appName ->
        arrayOf(
            createTip(getStringRes(R.string.upload_voice_tip_1)),
            createTip(context.getString(R.string.upload_voice_tip_2, appName, appName)),
            createTip(context.getString(R.string.upload_voice_tip_3, appName)),
            createTip(getStringRes(R.string.upload_voice_tip_4))
        )
    }

    /**
     * The appended asterisk marks a required field, which submit enforces through viewModel.name.
     * This label's outer width also feeds the width that onMeasure reserves beside the inputs.
     */
    private val nameLabel = createLabel(this) {
        setMargins(start = 16.dpToPx, end = 54.dpToPx)
        setTextColor(Color.WHITE)
        textSize = 14f
        setText(R.string.upload_voice_name)
        append("*")
    }
    private val nameInput = createInput(this, WRAP_CONTENT) {
        setMargins(top = 16.dpToPx, end = 16.dpToPx)
        setPadding(16.dpToPx, 6.dpToPx, 16.dpToPx, 6.dpToPx)
        textSize = 12f
        setSingleLine(true)
        // Starts from the view model's value, so text already held there reappears when the view
        // is rebuilt. submit checks viewModel.name rather than this field's text.
        setText(viewModel.name)
        setBackgroundBorder(radius = 4.dpToPxFloat, strokeWidth = 0.5.dpToPx, strokeColor = getColorCompat(R.color.status_done_text))
        addTextChangedListener(NameTextWatcher(this@UploadVoiceView))
    }
    private val sourceLabel = createLabel(this) {
        setMargins(start = 16.dpToPx, end = 54.dpToPx)
        setTextColor(Color.WHITE)
        textSize = 14f
        setText(R.string.upload_voice_creator)
        append("*")
    }
    private val sourceInput = createInput(this, WRAP_CONTENT) {
        setMargins(top = 16.dpToPx, end = 16.dpToPx)
        setPadding(16.dpToPx, 6.dpToPx, 16.dpToPx, 6.dpToPx)
        textSize = 12f
        // Starts from viewModel.source, which is the value submit checks as the creator.
        setText(viewModel.source)
        setSingleLine(true)
        setBackgroundBorder(radius = 4.dpToPxFloat, strokeWidth = 0.5.dpToPx, strokeColor = getColorCompat(R.color.status_done_text))
        addTextChangedListener(CreatorTextWatcher(this@UploadVoiceView))
    }
    private val fileLabel = createLabel(this, MATCH_PARENT) {
        setMargins(16.dpToPx, 16.dpToPx, 16.dpToPx)
        setTextColor(Color.WHITE)
        textSize = 14f
        setText(R.string.upload_voice_cover)
        append("*")
    }
    /**
     * Picks the cover image and needs the context to be UploadVoiceActivity. The picked URI is
     * shown through the imageUri observer registered in init.
     */
    private val filePicker = createPicker {
        val coverPickLauncher = (context as UploadVoiceActivity).coverPickerLauncher
        coverPickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
    private val uploadHintLabel = createLabel(this, MATCH_PARENT) {
        setMargins(16.dpToPx, 16.dpToPx, 16.dpToPx)
        setTextColor(Color.WHITE)
        textSize = 14f
        setText(R.string.upload_voice_audio)
        append("*")
    }
    private val audioPicker = createPicker {
        val filePickLauncher = (context as UploadVoiceActivity).filePickerLauncher
        // Opens the system document picker for audio, passing MimeTypes.SUPPORTED_MIME_TYPES as
        // the list of accepted MIME types. The result arrives through the activity's
        // filePickerLauncher and is shown by the audioUri observer.
        Intent("android.intent.action.OPEN_DOCUMENT").apply {
            type = "audio/*"
            putExtra("android.intent.extra.MIME_TYPES", MimeTypes.SUPPORTED_MIME_TYPES)
        }.let(filePickLauncher::launch)
    }
    /**
     * The selected state of this image is the only record of agreement: it is kept in the view
     * rather than in the view model, and submit reads it directly.
     */
    private val agreementCheck = createImageView(this, 44.dpToPx, 44.dpToPx) {
        setMargins(6.dpToPx, 6.dpToPx)
        setImageDrawable(selectorDrawable(R.drawable.ic_agree_checked, R.drawable.ic_agree_unchecked))
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        applyTouchFeedback()
        setOnDebouncedClickListener {
            // Toggling isSelected switches the selector drawable between the checked and unchecked
            // images.
            isSelected = !isSelected
        }
    }
    private val agreementLabel = createLabel(this, MATCH_PARENT) {
        setMargins(top = 16.dpToPx, end = 16.dpToPx)
        textSize = 12f
        setTextColor(getColorCompat(R.color.hint_text))
        setText(R.string.upload_voice_agreement)
    }
    private val submitButton = createLabel(this, MATCH_PARENT, 50.dpToPx) {
        setMargins(start = 12.dpToPx, top = 44.dpToPx, end = 12.dpToPx, bottom = 32.dpToPx)
        setText(R.string.upload_voice_submit)
        textSize = 20f
        gravity = Gravity.CENTER
        setTextColor(getColorCompat(R.color.text_dark))
        fontWeight = 600
        setBackgroundShape(radius = 25.dpToPxFloat, strokeWidth = 0, color = Color.WHITE)
        // Debounced, so rapid repeated taps do not call submit once per tap.
        setOnDebouncedClickListener { submit() }
    }

    init {
        layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        val activity = context as UploadVoiceActivity
        // Both observers use the activity as lifecycle owner. Each new URI replaces the matching
        // picker's prompt with the file's display name.
        viewModel.audioUri.observe(activity) { showPickedFile(audioPicker, it) }
        viewModel.imageUri.observe(activity) { showPickedFile(filePicker, it) }
    }

    private fun createTip(tip: String) = createLabel(this, MATCH_PARENT, WRAP_CONTENT, HintTextStyle(tip))

    // A full-width row that runs the given action when tapped.
    private fun createPicker(onPick: () -> Unit) = createLabel(this, MATCH_PARENT, 40.dpToPx, ButtonTextStyle(onPick))

    /**
     * A null URI leaves the picker untouched, so its prompt and icon stay as they were. With a
     * URI, the icon is cleared, the text is left-aligned and set to the file's display name.
     */
    private fun showPickedFile(target: TextViewHolder, uri: Uri?) {
        if (uri != null) {
            with(target) {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                text = getDisplayName(context, uri)
            }
        }
    }

    internal fun submit() {
        // The agreement is checked first, so with nothing filled in and no agreement, only the
        // agreement toast appears.
        if (!agreementCheck.isSelected) {
            toast(R.string.upload_voice_agree_first)
            return
        }
        val name = viewModel.name
        val creator = viewModel.source
        val cover = viewModel.imageUri.value
        val audio = viewModel.audioUri.value
        // All four values are required. For example, a name of "" with both files picked still
        // stops here with the fill-all toast.
        if (audio == null || cover == null || name.isEmpty() || creator.isEmpty()) {
            showToast(R.string.upload_voice_fill_all);return
        }
        // uploadState is passed to launchWithState, and setupViews observes that same state. This
        // is how the progress dialog and the finish are driven.
        viewModel.launchWithState(viewModel.uploadState) {
            viewModel.uploadVoiceSuspend(name, creator, cover, audio)
        }
    }

    /**
     * Observes with this view as lifecycle owner. A loading state shows the dialog, a success
     * toasts and finishes the activity, and any other non-null state dismisses the dialog.
     */
    override fun setupViews() {
        
        viewModel.uploadState.observe(this) {
            if (it != null) {
                if (it.isLoading()) {
                    progressDialog.show()
                } else if (it.isSuccess()) {
                    toast(R.string.upload_voice_done)
                    (context as? ComponentActivity)?.finish()
                } else {
                    progressDialog.dismiss()
                }
            }
        }
    }

    /**
     * Places children from the top down, so each view must be laid out after the view whose bottom
     * it reads.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        iconView.layoutAtStart(0, 0)
        titleView.layoutWithGravity(0, 0, Gravity.CENTER_HORIZONTAL)
        val tips = mutableListOf<TextView>(titleView, labelView, descriptionView).also { list ->
            list.addAll(itemViews)
        }
        // The loop starts at 1 because the title is already placed at the top. Each following
        // view's top is the previous view's bottom plus its own top margin; with a title bottom of
        // 120 and a 48 px margin, labelView's top is 168.
        for (i in 1 until tips.size) {
            val tipView = tips[i]
            val lp = tipView.layoutParams as? MarginLayoutParams
            tipView.run {
                layoutWithGravity(
                    left = (lp?.leftMargin ?: 0),
                    top = ((lp?.topMargin ?: 0) + tips[i - 1].bottom),
                    gravity = Gravity.START
                )
            }
        }
        // Placed with END gravity, passing its right margin as the offset, below the last tip.
        // Changing the number of tips means changing the itemViews[3] index here.
        nameInput.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(
                left = (lp?.rightMargin ?: 0),
                top = ((lp?.topMargin ?: 0) + itemViews[3].bottom),
                gravity = Gravity.END)
        }
        // Vertically centers the label on the input: with the input's centre at 400 and a label 40
        // high, the label's top is 380.
        nameLabel.layoutWithGravity(
            (nameLabel.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0, nameInput.centerY - nameLabel.halfMeasuredHeight,
            gravity = Gravity.START
        )
        // Same scheme as nameInput, stacked below it.
        sourceInput.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(
                left = (lp?.rightMargin ?: 0),
                top = ((lp?.topMargin ?: 0) + nameInput.bottom),
                gravity = Gravity.END
            )
        }
        sourceLabel.layoutWithGravity(
            (sourceLabel.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
            sourceInput.centerY - sourceLabel.halfMeasuredHeight,
            gravity = Gravity.START
        )

        // From here down, the label, cover picker, audio label and audio picker stack in order at
        // the start edge.
        fileLabel.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(lp?.leftMargin ?: 0, (lp?.topMargin ?: 0) + sourceInput.bottom, gravity = Gravity.START)
        }
        filePicker.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(lp?.leftMargin ?: 0, (lp?.topMargin ?: 0) + fileLabel.bottom, gravity = Gravity.START)
        }
        uploadHintLabel.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(lp?.leftMargin ?: 0, (lp?.topMargin ?: 0) + filePicker.bottom, gravity = Gravity.START)
        }
        audioPicker.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(lp?.leftMargin ?: 0, (lp?.topMargin ?: 0) + uploadHintLabel.bottom, gravity = Gravity.START)
        }
        // The check box and the agreement text both start below audioPicker, sharing one row: the
        // check at the start, the text at the end.
        agreementCheck.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(lp?.leftMargin ?: 0, (lp?.topMargin ?: 0) + audioPicker.bottom, gravity = Gravity.START)
        }
        agreementLabel.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(lp?.rightMargin ?: 0, (lp?.topMargin ?: 0) + audioPicker.bottom, gravity = Gravity.END)
        }
        // Starts below whichever of the check box and the agreement text reaches lower.
        submitButton.run {
            val lp = layoutParams as? MarginLayoutParams
            layoutWithGravity(
                lp?.leftMargin ?: 0,
                (lp?.topMargin ?: 0) + max(agreementCheck.bottom, agreementLabel.bottom),
                gravity = Gravity.START
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val check = agreementCheck
        for (view in children) {
            // Inputs are measured beside their labels, the agreement text beside its check box.
            val width = when (view) {
                // Both inputs reserve the wider label's outer width, so they share one width. With
                // labels of 80 and 100 px, each input is measured with 100 px already used.
                nameInput, sourceInput -> max(nameLabel.outerWidth, sourceLabel.outerWidth)
                // The agreement text is measured in the width left after the check box's outer
                // width.
                agreementLabel -> check.outerWidth
                else -> 0
            }
            measureChildWithMargins(view, widthMeasureSpec, width, heightMeasureSpec, 0)
        }
        // These three views sit beside other views on the same rows, so their heights are counted
        // in the sum below but must not add to the total.
        val heightOne = listOf(iconView, nameLabel, sourceLabel).sumOf { it.outerHeight }
        val heightThree = heightOne + min(check.outerHeight, agreementLabel.outerHeight)
        var totalHeight = 0
        // Sums the outer height of every child, including those that share a row. The overlap is
        // taken back out through heightThree.
        for (view in children) {
            totalHeight += view.outerHeight
        }
        // Children were measured with margins, so outerHeight is assumed to include them.
        // Subtracting heightThree removes iconView, nameLabel and sourceLabel, which share the
        // title's and the inputs' rows, and the smaller of the check and the agreement text, which
        // share one row. For example, with iconView 44, both labels 41, check 50 and agreement
        // text 57, heightThree is 126 + 50 = 176 and the total shrinks by 176.
        setMeasuredDimension(widthMeasureSpec, resolveSize(totalHeight - heightThree, heightMeasureSpec))
    }
}
