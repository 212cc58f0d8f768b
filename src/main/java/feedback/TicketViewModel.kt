package feedback

import androidx.lifecycle.ViewModel

/**
 * What the ticket form's fields hold, shared by TicketView and its FieldViews through the
 * activity: type, e-mail and content, in that order.
 */
internal class TicketViewModel : ViewModel() {
    /**
     * Three empty strings, indexed 0 for type, 1 for e-mail and 2 for content.
     */
    val values: MutableList<String> = MutableList(3) { "" }
}
