/*
 * A tag chip. init fixes its size and text style, bind sets the background from the model's
 * selected flag, and a click asks the activity's MainViewModel to select the tag.
 */
package app.ui.tag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import com.cydetro.ralnerix.R
import app.ralnerix.room.TagModel
import app.ui.main.MainViewModel
import app.ui.support.DrawableUtils
import app.ui.support.dpToPx
import app.ui.support.dpToPxFloat
import app.ui.support.getColorCompat
import app.ui.support.launchFromContext
import app.ui.support.setFontWeight
import app.ui.support.setOnDebouncedClickListener
import app.widget.TextViewHolder

@SuppressLint("ViewConstructor")
class TagView(context: Context) :
    TextViewHolder(context)  {

    /**
     * The context must itself be a ComponentActivity, or this cast throws while the view is being
     * built. The view model comes from the activity's store, so every TagView in that activity
     * shares one instance.
     */
    private val viewModelLazy = (context as ComponentActivity).let { activity ->
        ViewModelLazy(MainViewModel::class, { activity.viewModelStore }, { activity.defaultViewModelProviderFactory }, { activity.defaultViewModelCreationExtras })
    }

    /**
     * Resolved on first access, which in this class is the first click.
     */
    private val viewModel: MainViewModel
        get() = viewModelLazy.value

    /**
     * Set by bind and read by the click handler; while it is null, a click does nothing.
     */
    var item : TagModel? = null

    init {
        // -2 is WRAP_CONTENT, so the width follows the text while the height stays fixed at 40dp.
        layoutParams = ViewGroup.MarginLayoutParams(-2, 40.dpToPx())
        setPadding(10.dpToPx(),0,10.dpToPx(),0)
        setTextSize(14f)
        setFontWeight(600)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)

        setOnDebouncedClickListener {
            item?.run {
                // Selecting an already selected tag does nothing
                if (!selected)
                    context.launchFromContext { viewModel.selectCategory(tagId) }
            }
        }
    }

    /**
     * Picks the background from the selection state. A selected tag gets the splash_gradient
     * colours with 12dp corners; any other tag gets a light gray fill.
     */
    fun bind(item: TagModel) {
        this.item = item
        if (item.selected){
            DrawableUtils.applyGradientBackground(this,
                12.dpToPxFloat(),
                context.resources.getIntArray(R.array.splash_gradient))
        }else{
            DrawableUtils.applyBackground(
                12.dpToPxFloat(),0, 6,this,null,getColorCompat(R.color.light_gray_1))
        }
    }
}
