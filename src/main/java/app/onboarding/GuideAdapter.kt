package app.onboarding

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.getStringRes

class GuideAdapter(private val context: Context) :
    RecyclerView.Adapter<GuideAdapter.GuideViewHolder>() {
    /**
     * Video and title arrays must stay the same length and in the same order, because a position
     * indexes both.
     */
    private val videoResIds = arrayOf(2131820548, 2131820549, 2131820550, 2131820551)
    private val titleResIds = arrayOf(2131886214, 2131886225, 2131886485, 2131886255)

    class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Position 4 is the page after the four videos and gets the completion view type.
     */
    override fun getItemViewType(position: Int) = if (
        position == 4) 4 else 0

    /**
     * One extra item for the completion page.
     */
    override fun getItemCount() = videoResIds.size + 1

    override fun onBindViewHolder(
        holder: GuideViewHolder,
        position: Int
    ) {
        val videoCardView = holder.itemView as? VideoCardView
        videoCardView?.let {
            // Only the first page sets a label and a later loop point; views are recycled, so
            // other pages clear both values an earlier bind may have left.
            if (position == 0) {
                val title = holder.itemView.getStringRes(2131886115)
                val label= holder.itemView.context.getString(2131886588, title)
                videoCardView.setLabel(label)
                videoCardView.seekPosition = 4500
            } else {
                videoCardView.setLabel("")
                videoCardView.seekPosition = 0
            }
            // The completion page never reaches here because its view is not a VideoCardView;
            // otherwise index 4 would exceed the arrays.
            val videoResId = videoResIds[position]
            val uri = Uri.parse("android.resource://" + context.packageName + "/" + videoResId)
            videoCardView.setUri(uri)
            val titleResId = titleResIds[position]
            val title = holder.itemView.getStringRes(titleResId)
            videoCardView.setTitle(title)

            // The last video page uses a larger title
            if (position == 3) {
                // Other positions never reset the size, so a recycled card may keep this setting.
                videoCardView.setTitleSize(48)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GuideViewHolder {
        return if (viewType == 4) {
            val tutorialCompleteView = TutorialCompleteView(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
            }
            GuideViewHolder(tutorialCompleteView)
        } else {
            val videoCardView = VideoCardView(parent.context)
            videoCardView.layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
            GuideViewHolder(videoCardView)
        }
    }


}
