/*
 * Builds the header of the voice upload screen: a title, a hint line, and two equal-width buttons
 * in one row that start recording or open an audio file picker. Each button takes its label, icon
 * and click action from the matching ActionItem. onMeasure splits the width between the buttons
 * before measuring the children, and onLayout stacks header, hint and button row from the top.
 */
package app.fenrania.ui

import app.analytics.EventLogger
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import com.cydetro.ralnerix.R
import com.cydetro.ralnerix.ui.custom.CustomVoiceActivity
import com.cydetro.ralnerix.ui.custom.record.RecordActivity
import app.debug.ActionItem
import app.media.FeatureFlags
import app.media.MimeTypes
import app.ui.support.createRoundedBackground
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.horizontalMargins
import app.ui.support.layoutWithGravity
import app.ui.support.outerHeight
import app.ui.support.setFontWeight
import app.ui.support.setGradientFromResources
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.textView
import app.ui.support.updateMarginsRelative
import app.ui.createHeading
import app.widget.TextViewHolder

class VoiceActionsView(context: android.content.Context) : ViewGroup(context) {

    val headerView = createHeading(R.string.heading_title_my_voices).apply {
        updateMarginsRelative(start = 16.dpToPx, top = 16.dpToPx)
        // The gradient is applied only when FeatureFlags.enabled is true; otherwise the heading
        // keeps whatever createHeading set.
        if (FeatureFlags.enabled) {
            setGradientFromResources(
                R.array.media_text_primary,
                R.array.media_text_secondary
            )
        }
    }

    val hintView: TextViewHolder = textView(
        width = ViewGroup.LayoutParams.MATCH_PARENT,
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        updateMarginsRelative(start = 16.dpToPx, top = 8.dpToPx, end = 16.dpToPx)
        setTextColor(getColorCompat(R.color.text_primary))
        textSize = 12f
        setText(R.string.you_can_record_about_10_min)
    }

    /**
     * This must stay declared above recordItem and uploadItem, because property initializers run
     * in source order and those views read entries 0 and 1 while they are built, so the list order
     * also decides which button gets which action.
     */
    private val actionItems = listOf(
        ActionItem(
            R.string.button_label_record_a_voice,
            R.drawable.ic_keyframe_mix
        ) {
            // This is a hard cast, so any host context other than CustomVoiceActivity throws
            // ClassCastException when the button is tapped.
            val activity = context as CustomVoiceActivity
            val intent = Intent(context, RecordActivity::class.java)
            activity.pickFileLauncher.launch(intent)
            // Analytics: Myvoice - Upload page - record button click
            EventLogger.logEvent("myVoice_uploadPage_record_click")
        },
        ActionItem(
            R.string.button_label_load_local_voice,
            R.drawable.ic_keyframe_load
        ) {
            val activity = context as CustomVoiceActivity
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "audio/*"
                putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.supportedMimeTypes)
            }
            activity.openDocumentLauncher.launch(intent)
            // Analytics: Myvoice - Upload page - upload button click
            EventLogger.logEvent("myVoice_uploadPage_upload_click")
        }
    )

    val recordItem: TextViewHolder = textView(
        width = ViewGroup.LayoutParams.WRAP_CONTENT,
        height = 48.dpToPx
    ) {
        val item = actionItems[0]
        setPadding(16.dpToPx, 0, 16.dpToPx, 0)
        setText(item.labelRes)
        setTextColor(Color.WHITE)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER_VERTICAL
        // The icon sits at the end of the label, relative to the layout direction.
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.iconRes, 0)
        createRoundedBackground(
            cornerRadius = 12.dpToPxFloat,
            solidColor = getColorCompat(R.color.surface_high)
        )
        setOnDebouncedClickListener {
            item.onClick(it.context)
        }
    }.apply {
        // The 8 dp end margin is the gap between the two buttons, and the 24 dp bottom margin lies
        // below the button row.
        updateMarginsRelative(start = 16.dpToPx, top = 20.dpToPx, end = 8.dpToPx, bottom = 24.dpToPx)
    }

    val uploadItem: TextViewHolder = textView(
        width = ViewGroup.LayoutParams.WRAP_CONTENT,
        height = 48.dpToPx
    ) {
        val item = actionItems[1]
        setPadding(16.dpToPx, 0, 16.dpToPx, 0)
        setText(item.labelRes)
        setTextColor(Color.WHITE)
        textSize = 16f
        setFontWeight(600)
        gravity = Gravity.CENTER_VERTICAL
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.iconRes, 0)
        createRoundedBackground(
            cornerRadius = 12.dpToPxFloat,
            solidColor = getColorCompat(R.color.surface_high)
        )
        setOnDebouncedClickListener {
            item.onClick(it.context)
        }
    }.apply {
        // It has only an end margin, because onLayout copies its top from recordItem and never
        // reads its own top margin.
        updateMarginsRelative(end = 16.dpToPx)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        headerView.layoutWithGravity(
            left = headerView.marginLeft,
            top = headerView.marginTop,
            horizontalGravity = Gravity.START
        )
        hintView.layoutWithGravity(
            left = hintView.marginLeft,
            top = headerView.bottom + hintView.marginTop,
            horizontalGravity = Gravity.START
        )
        recordItem.layoutWithGravity(
            left = recordItem.marginLeft,
            top = hintView.bottom + recordItem.marginTop,
            horizontalGravity = Gravity.START
        )

        // This button shares the row, since its top is copied from recordItem, so recordItem must
        // be laid out first.
        uploadItem.layoutWithGravity(
            left = uploadItem.marginRight,
            top = recordItem.top,
            horizontalGravity = Gravity.END
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Each button gets half of what remains after both buttons' horizontal margins, so a 1000
        // px spec with margins summing to 120 px gives 440 px each.
        val itemAvailableWidth = width - recordItem.horizontalMargins - uploadItem.horizontalMargins
        val itemWidth = itemAvailableWidth / 2
        // Writing the widths before measureChildren makes the children measure against them.
        recordItem.layoutParams.width = itemWidth
        uploadItem.layoutParams.width = itemWidth
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // The height stacks header, hint and the recordItem row; uploadItem is left out because it
        // sits in the same row.
        setMeasuredDimension(
            widthMeasureSpec,
            resolveSize(
                headerView.outerHeight + hintView.outerHeight + recordItem.outerHeight,
                heightMeasureSpec
            )
        )
    }
}
