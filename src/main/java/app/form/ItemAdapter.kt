/*
 * Turns the array of form fields into FormFieldView rows and binds each one by position. An
 * integer payload changes only a field's hint color and skips the full rebind.
 */
package app.form

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydetro.ralnerix.R
import app.ui.support.CardViewHolder
import app.ui.support.getColorCompat

internal class ItemAdapter(val items: Array<FormField>) :
    RecyclerView.Adapter<CardViewHolder>() {
    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: CardViewHolder,
        position: Int
    ) {
        (holder.itemView as? FormFieldView)?.bindItem(items[position], position)
    }

    override fun onBindViewHolder(
        holder: CardViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val view = holder.itemView
        // An empty payload list means a full rebind of the label, the hint and the stored text.
        if (payloads.isEmpty()) {
            (view as? FormFieldView)?.bindItem(items[position], position)
        } else {
            // Only an Int first payload counts; for example, 1 sets the error hint color, while 2
            // or a non-Int payload changes nothing.
            val viewItem = payloads.getOrNull(0) as? Int
            // Bit 1 of the payload marks a field that was left empty.
            if (viewItem != null) {
                if (viewItem and 1 != 0) {
                    (view as? FormFieldView)?.editField?.setHintTextColor(view.getColorCompat(R.color.password_button_bg))
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CardViewHolder = CardViewHolder(FormFieldView(parent.context))
}
