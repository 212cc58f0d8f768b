/*
 * Supplies the onboarding pages: four video pages built from parallel video and title resource
 * arrays, followed by one completion page. getItemViewType gives position 4 type 4,
 * onCreateViewHolder turns that type into a TutorialCompleteView and any other type into a
 * VideoCardView, and onBindViewHolder fills only the video cards. The position 4 check must match
 * the array lengths, since binding indexes both arrays by position.
 */
package app.onboarding

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.support.getStringRes
import com.cydetro.ralnerix.R

class GuideAdapter(private val context: Context) :
    RecyclerView.Adapter<GuideAdapter.GuideViewHolder>() {
    /**
     * Indexed by adapter position, in step with titleResIds; its size plus one is the item count.
     */
    private val videoResIds = arrayOf(R.raw.guide_video_1, R.raw.guide_video_2, R.raw.guide_video_3, R.raw.guide_video_4)
    private val titleResIds = arrayOf(R.string.guide_title_create, R.string.guide_title_voices, R.string.guide_title_train, R.string.guide_title_share)

    class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemViewType(position: Int) = if (
        position == 4) 4 else 0

    /**
     * Four videos plus the completion page gives 5 items.
     */
    override fun getItemCount() = videoResIds.size + 1

    override fun onBindViewHolder(
        holder: GuideViewHolder,
        position: Int
    ) {
        // The completion page is not a VideoCardView, so the as? cast yields null and the let
        // block is skipped for it.
        val videoCardView = holder.itemView as? VideoCardView
        videoCardView?.let {
            // Only the first page sets a label and a later loop point; views are recycled, so
            // other pages clear both values an earlier bind may have left.
            if (position == 0) {
                val title = holder.itemView.getStringRes(R.string.brand_name)
                val label= holder.itemView.context.getString(R.string.guide_welcome, title)
                videoCardView.setLabel(label)
                videoCardView.seekPosition = 4500
            } else {
                videoCardView.setLabel("")
                videoCardView.seekPosition = 0
            }
            val videoResId = videoResIds[position]
            // Builds an android.resource URI from the package name and the raw resource id so the
            // video view can open the bundled file.
            val uri = Uri.parse("android.resource://" + context.packageName + "/" + videoResId)
            videoCardView.setUri(uri)
            val titleResId = titleResIds[position]
            val title = holder.itemView.getStringRes(titleResId)
            videoCardView.setTitle(title)

            // The last video page uses a larger title
            if (position == 3) {
                // Besides the size, this turns on all-caps and uniform auto-sizing from 16 up to
                // 48.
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
                // -1 is MATCH_PARENT on both sides; ViewPager2 requires each page to fill the
                // pager.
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
