package app.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text view the view factories build: an AppCompat text view, so tints and compat
 * attributes apply.
 */
open class TextViewHolder(context: Context) : AppCompatTextView(context)
