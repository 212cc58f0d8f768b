package ui.separation

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.children
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.recordings.ResultsAdapter
import app.ui.DismissCallbackDialog
import app.ui.support.DrawableUtils
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.getOuterHeight
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import com.cydetro.ralnerix.R
import kotlinx.coroutines.launch

/**
 * The separation library's title search, in a bottom sheet: the query box and the matching rows
 * (ResultsAdapter in search mode: no row menu); with no match, the header row that offers a new
 * separation (GuideClickHandler finds this sheet as that row's grandparent).
 */
class SeparationSheetContent(context: Context) : DismissCallbackDialog(context) {
    /**
     * 44 dp high with 16 dp margins on left, top and right; onMeasure measures it first.
     */
    val searchInput = ViewFactory.editText(this, 44.dpToPx()) {
        setMarginsWithDefaults(left = 16.dpToPx(), top = 16.dpToPx(), right = 16.dpToPx())
        setPadding(12.dpToPx(), 0, 12.dpToPx(), 0)
        setHint(R.string.separation_search_in_library)
        setHintTextColor(getColorCompat(R.color.gray_93))
        setTextColor(Color.WHITE)
        textSize = 14f
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        DrawableUtils.setRoundedBackground(this, 20.dpToPxFloat(), getColorCompat(R.color.color_theme_section_bg))
        setOnEditorActionListener(EditorActionListener(this))
    }

    val adapter = ResultsAdapter(inSearchMode = true)

    val list = ViewFactory.recyclerView(this) {
        setMarginsWithDefaults(top = 8.dpToPx())
        layoutManager = LinearLayoutManager(context)
        adapter = this@SeparationSheetContent.adapter
    }

    init {
        setBackgroundColor(getColorCompat(R.color.general_page_background_color))
        // Every change launches searchQuery; null text is searched as the empty query.
        searchInput.doAfterTextChanged { text ->
            val query = text?.toString().orEmpty()
            lifecycleScope.launch { searchQuery(query) }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(searchInput, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // searchInput must be measured first: its outer height is the used height, so the list
        // gets the rest.
        measureChildWithMargins(list, widthMeasureSpec, 0, heightMeasureSpec, searchInput.getOuterHeight())
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Stacks children top-down in child order at their left margin; every child needs
        // MarginLayoutParams or the cast throws.
        var top = 0
        for (child in children) {
            val params = child.layoutParams as MarginLayoutParams
            child.layoutWithGravity(params.leftMargin, top + params.topMargin, Gravity.START)
            // Advances by the outer height, margins included.
            top += child.getOuterHeight()
        }
    }
}
