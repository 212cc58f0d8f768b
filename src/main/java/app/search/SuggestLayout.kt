/*
 * Builds a search screen in code: a rounded search field with a clear button laid over its end, a
 * cancel label, and a suggestion list below the field. Typing goes through SearchTextWatcher,
 * which fills the adapter from the view model's cache or starts a request. setupViews observes
 * that request's result and submits it to the same adapter. onMeasure and onLayout place every
 * child by hand, and the input's width depends on tvCancel being measured first.
 */
package app.search

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.R
import app.ui.support.DrawableUtils
import app.ui.support.LifecycleViewGroup
import app.ui.support.ViewFactory
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getCenterY
import app.ui.support.getColorCompat
import app.ui.support.getEndOffset
import app.ui.support.getHalfMeasuredHeight
import app.ui.support.getOuterHeight
import app.ui.support.getOuterWidth
import app.ui.support.layoutWithGravity
import app.ui.support.setMarginsWithDefaults
import app.ui.support.setOnDebouncedClickListener
import app.ui.support.showKeyboardForEditText

class SuggestLayout(context: Context) : LifecycleViewGroup(context) {
    
    companion object {
        /**
         * Gives SearchTextWatcher access to the private view model it needs for launching
         * requests.
         */
        fun viewModelOf(layout: SuggestLayout) = layout.viewModel
    }
    
    /**
     * The context must be a ComponentActivity or the cast throws, and every SuggestLayout in one
     * activity shares this activity-scoped view model.
     */
    private val viewModel by (getContext() as ComponentActivity).viewModels<SuggestViewModel>()
    
    /**
     * Reading this during construction resolves the lazy view model at once, and it holds the view
     * model's own cache object, so entries written by requestSuggestions are seen here.
     */
    val suggestionCache = viewModel.cache
    
    val searchInput = ViewFactory.editText(this, dpToPx(40)) {
        setMarginsWithDefaults(left = dpToPx(16))
        setHint(R.string.search_hint)
        setIncludeFontPadding(false)
        textSize = 12f
        setTextColor(Color.WHITE)
        setHintTextColor(getColorCompat(R.color.HintTextCD))
        gravity = Gravity.CENTER_VERTICAL
        // The 48dp end padding keeps typed text from running under the clear button drawn over the
        // field's end.
        setPaddingRelative(dpToPx(16), 0, dpToPx(48), 0)
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_media_search, 0, 0, 0)
        compoundDrawablePadding = dpToPx(8)
        // Makes the keyboard report the action EditorActionListener waits for; the single-line
        // setting keeps Enter from inserting a newline instead.
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setSingleLine(true)
        background = DrawableUtils.roundedBackground(
            dpToPxFloat(20), 
            dpToPx(0.5), 
            getColorCompat(R.color.BorderF0), 
            getColorCompat(R.color.Transparent)
        )
        showKeyboardForEditText(this)
        setOnEditorActionListener(EditorActionListener(this@SuggestLayout, this))
        addTextChangedListener(SearchTextWatcher(this@SuggestLayout))
    }
    
    val clearButton: AppCompatImageView = ViewFactory.imageView(this) {
        setMarginsWithDefaults(right = dpToPx(8))
        setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
        setImageResource(R.drawable.ic_clear)
        DrawableUtils.applyRipple(this)
        // Clearing the text fires SearchTextWatcher with empty input, which empties the list as
        // well.
        setOnDebouncedClickListener(ClearClickAction(this@SuggestLayout))
    }
    
    val tvCancel = ViewFactory.textView(this, ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(40)) {
        setPaddingRelative(dpToPx(14), 0, dpToPx(16), 0)
        setText(android.R.string.cancel)
        setTextColor(Color.WHITE)
        textSize = 16f
        gravity = Gravity.CENTER
        DrawableUtils.applySelectableBackground(this)
    }
    
    val adapter = SuggestionAdapter()
    
    val suggestList: RecyclerView = ViewFactory.recyclerView(this) {
        setMarginsWithDefaults(top = dpToPx(8))
        adapter = this@SuggestLayout.adapter
        layoutManager = LinearLayoutManager(context)
        // Without an item animator, lists replaced on each keystroke swap instantly instead of
        // animating.
        setItemAnimator(null)
    }
    
    override fun setupViews() {
        // Only successful results reach the list. Resetting the value to null afterwards
        // redelivers null, which fails the success check, so a re-attached observer never
        // resubmits an old list.
        viewModel.suggestData.value.observe(this) { result ->
            if (result?.isSuccess() == true) {
                val response = result.data
                val suggestions = response?.suggestions
                // A null response or null suggestion list gives an empty list.
                val items = if (response != null && suggestions != null) {
                    ArrayList<String>(suggestions.size).apply {
                        for (item in suggestions) {
                            add(item.text)
                        }
                    }
                } else emptyList()
                // Cached suggestions for the current input win over the fresh response
                adapter.submitList(suggestionCache[searchInput.text.toString()] ?: items)
                viewModel.suggestData.value.setValue(null)
            }
        }
    }
    
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val input = searchInput
        val inputParams = input.layoutParams as? ViewGroup.MarginLayoutParams
        layoutWithGravity(input, inputParams?.leftMargin ?: 0, 0, Gravity.START)
        
        val clear = clearButton
        // x is the end offset minus the outer width, and y is the field center minus half the
        // height. For example, 300 and 40 give x 260, and 20 and 12 give y 8.
        layoutWithGravity(clear, input.getEndOffset() - clear.getOuterWidth(), input.getCenterY() - clear.getHalfMeasuredHeight(), Gravity.START)
        
        layoutWithGravity(tvCancel, 0, 0, Gravity.END)
        
        val list = suggestList
        // The list starts below the field by its 8dp top margin; a field bottom of 120px with a
        // 24px margin puts it at 144px.
        layoutWithGravity(list, 0, input.bottom + ((list.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0), Gravity.START)
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // tvCancel is measured first because its outer width is the space taken from the input's
        // width below. The clear button is not subtracted from that width because it overlays the
        // field.
        measureChild(tvCancel, widthMeasureSpec, heightMeasureSpec)
        measureChild(clearButton, widthMeasureSpec, heightMeasureSpec)
        
        val input = searchInput
        measureChildWithMargins(input, widthMeasureSpec, tvCancel.getOuterWidth(), heightMeasureSpec, 0)
        // The input's outer height is passed as used height, so the list gets only the space below
        // the field.
        measureChildWithMargins(suggestList, widthMeasureSpec, 0, heightMeasureSpec, input.getOuterHeight())
        
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }
}
