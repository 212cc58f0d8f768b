package app.search

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.support.CardViewHolder
import app.ui.support.ItemDiffCallback
import app.ui.support.addTextView
import app.ui.support.applyRipple
import app.ui.support.dpToPx
import app.ui.support.setOnDebouncedClickListener
import app.ui.tag.RandomSong
import com.cydetro.ralnerix.R

/**
 * The search results: one row per song (title over artist); a tap makes the song the home prompt.
 * The LOADING marker shows while the search runs.
 */
class SearchResultAdapter : ListAdapter<RandomSong, CardViewHolder>(ItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(parent.addTextView(w = -1, h = dpToPx(56), attachToParent = false) {
            setPadding(dpToPx(16), 0, dpToPx(16), 0)
            setTextColor(Color.WHITE)
            textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            applyRipple()
        })

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val row = holder.itemView as android.widget.TextView
        val song = getItem(position)
        if (song == RandomSong.LOADING) {
            row.setText(R.string.common_processing)
            row.setOnClickListener(null)
            return
        }
        row.text = SpannableStringBuilder(song.title).apply {
            if (song.artist.isNotEmpty()) {
                val start = length
                append("\n").append(song.artist)
                setSpan(AbsoluteSizeSpan(12, true), start, length, 0)
                setSpan(ForegroundColorSpan(0x99FFFFFF.toInt()), start, length, 0)
            }
        }
        row.setOnDebouncedClickListener {
            generateSequence(row.parent) { it.parent }.filterIsInstance<SearchResultLayout>().firstOrNull()
                ?.selectSong(song)
        }
    }
}
